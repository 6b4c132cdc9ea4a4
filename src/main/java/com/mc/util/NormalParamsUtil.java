/*
 * Builds the shared request fields and their signature. Both entry points append format=json and
 * the current timestamp to the caller's lists and sort the keys in place. They then join each key
 * with its value, lowercase the whole string, prefix API.key and hash it with MD5.getMD5.
 * getNormalParams returns these as a query string starting with "&timestamp="; addNormalParams
 * instead appends a "sign" pair to the lists for a POST form.
 */
package com.mc.util;

import java.util.Date;
import java.util.List;

public class NormalParamsUtil {

    public static String TIMESTAMP = "&timestamp=";
    public static final String FORMAT    = "&format=";
    public static final String SIGN      = "&sign=";

    public static final String format = "format";
    public static final String timestamp = "timestamp";

    /**
     * 参数
     * 
     * @param key
     * @param value
     * @return
     */
    @SuppressWarnings("unchecked")
    public static String getNormalParams(List<String> key, List<Object> value) {
        // The caller's lists are changed: they gain two entries and end up sorted, so they cannot
        // be reused for a second call.
        key.add(NormalParamsUtil.format);
        key.add(NormalParamsUtil.timestamp);
        String f = "json";
        String t = Util.getStampFormat().format(new Date());
        value.add(f);
        value.add(t);
        Object[] map = Util.sortByInitial(key, value);
        List<String> k = (List<String>) map[0];
        List<Object> v = (List<Object>) map[1];
        String sign = "";
        // Example: keys id, format, timestamp with values 5, json, T sort to format, id, timestamp
        // and give "formatjsonid5timestampT". Lowercasing then affects the values too.
        for (int i = 0; i < k.size(); i++) {
            sign += k.get(i) + v.get(i).toString();
        }
        sign = sign.toLowerCase();
        sign = API.key + sign;
        String params = "";
        if (k.size() == 0) {
            params = TIMESTAMP.substring(0) + t + FORMAT + f + SIGN + MD5.getMD5(sign);
        } else {
            params = TIMESTAMP + t + FORMAT + f + SIGN + MD5.getMD5(sign);
        }
        return params;
    }

    /**
     * Adds format, timestamp and the sign of all the fields, for a form sent by POST.
     */
    public static void addNormalParams(List<String> key, List<Object> value) {
        key.add(format);
        key.add(timestamp);
        value.add("json");
        value.add(getTimestamp());
        String sign = getSign(key, value);
        // Added after signing, so the sign is never part of its own hash.
        key.add("sign");
        value.add(sign);
    }

    /**
     * 签名
     * 
     * @param key
     * @param value
     * @return
     */
    @SuppressWarnings("unchecked")
    public static String getSign(List<String> key, List<Object> value) {
        Object[] map = Util.sortByInitial(key, value);
        List<String> k = (List<String>) map[0];
        List<Object> v = (List<Object>) map[1];
        String sign = "";
        for (int i = 0; i < k.size(); i++) {
            sign += k.get(i) + v.get(i).toString();
        }
        sign = sign.toLowerCase();
        sign = API.key + sign;
        sign = MD5.getMD5(sign);
        return sign;
    }

    /**
     * 获取时间戳
     * 
     * @return
     */
    public static String getTimestamp() {
        String t = Util.getStampFormat().format(new Date());
        return t;
    }
}
