/*
 * Holds the server address, the signing key and the path pieces from which request URLs are built.
 * A full URL is baseUrl + version + one endpoint path. For the community list that is IP followed
 * by "/tools", "/1_0" and "/Community/List.ashx". IP is read once, when the class initialises,
 * from the system property api.ip, falling back to the built-in address. Setting the property
 * after that has no effect.
 */
package com.mc.util;

/**
 * key is never sent as a field. NormalParamsUtil puts it in front of the sorted, lowercased field
 * string before hashing, so changing it changes every sign produced while leaving the URLs the
 * same.
 */
public class API {

    // 接口地址 (the system property api.ip points it at another server)
    public static final String IP       = System.getProperty("api.ip", "http://203.0.113.10");

    // 接口秘钥
    public static final String key = "YOUR_API_KEY";

    // 版本
    public static final String version = "/1_0";

    // 接口路径
    public static final String baseUrl = IP + "/tools";

    // 登录
    public static final String login = "/Member/Login.ashx";

    // 绑定第三方号码
    public static final String bind = "/Member/Binding.ashx";

    // 找回密码
    public static final String findPwd = "/Member/LookForPwd.ashx";

    // 双向验证码
    public static final String getVerif = "/Member/Getverif.ashx";

    // 注册
    public static final String register = "/Member/Reg_v2.ashx";

    // 修改密码
    public static final String changePwd = "/Member/EditPwd.ashx";

    // 修改头像
    public static final String head = "/Member/EditPortrait.ashx";

    // VLove排行
    public static final String VLoveRank = "/Member/LoveTop.ashx";

    // 签到
    public static final String signin = "/SignIn/SignIn.ashx";

    // 活动列表
    public static final String activityList = "/Activity/List.ashx";

    // 活动详情
    public static final String activityDetail = "/Activity/Detail.ashx";

    // VLove报名
    public static final String VLoveSignUp = "/Activity/Aply_V.ashx";

    // 组织生活报名
    public static final String partySignUp = "/Activity/Aply_P.ashx";

    // 我的活动
    public static final String myActivity = "/Activity/MyList.ashx";

    // 首页Banner
    public static final String banner = "/Banner/List.ashx";

    // 志愿者注册
    public static final String volunteer = "/Volunteer/Aply.ashx";

    // 积分查询
    public static final String score = "/Point/UserInquire.ashx";

    // 政民互动提交
    public static final String consultSubmit = "/Question/Submit.ashx";

    // 问题列表
    public static final String consult = "/Question/List.ashx";

    // 政民互动我的列表
    public static final String myconsult = "/Question/MyList.ashx";

    // 政府处理列表
    public static final String govermentDeal = "/Question/Deal.ashx";

    // 评论列表
    public static final String CommentList = "/Question/CommentList.ashx";

    // 提交评论
    public static final String SubmitComment = "/Question/SubmitComment.ashx";

    // 社区
    public static final String community = "/Community/List.ashx";

    // 提交APP编码
    public static final String update = "/App/Update.ashx";

    // 新闻列表
    public static final String newslist = "/News/List.ashx";

    // 新闻详情
    public static final String newsdetail = "/News/Detail.ashx";

    // 新闻分类
    public static final String newsCategory = "/News/Category.ashx";

    // 走访提交
    public static final String interviewAdd = "/Visit/Add.ashx";

    // 走访列表
    public static final String interviewlist = "/Visit/List.ashx";

}
