/*
 * Shared constants compared against server fields, plus the app-wide current user.
 */
package com.mc.util;

import com.mc.bean.User;

public class StaticMember {

    /**
     * SUCCESS, UPDATE, GOVERMENT, POLICY and CONSULTATION are all 1, so a value alone does not
     * tell which of these a caller meant.
     */
    public static final int SUCCESS = 1;
    public static final int UPDATE = 1;
    public static final int COMMUNITY = 81;
    public static final int RESIDENT = 0;
    public static final int GOVERMENT = 1;
    public static final int SUPERVISE = 2;
    public static final int POLICY = 1;
    public static final int NOTICE = 9;
    public static final int CONSULTATION = 1;
    public static final int PRECRUIT = 73;
    public static final int PSHOW = 74;
    public static final int VSHOW = 76;
    public static final int OLD = 77;
    public static final int GUARD = 78;
    public static final int YOUNG = 79;

    public static final String format = "json";

    /**
     * Static and mutable, shared by the whole process; null until some code assigns it.
     */
    public static User user;
}
