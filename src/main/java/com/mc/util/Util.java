/*
 * Small helpers: the timestamp formatter used for signing, a key sort that keeps values paired,
 * and a phone-number check.
 */
package com.mc.util;

import java.text.SimpleDateFormat;
import java.util.List;

public class Util {

    /**
     * 获取时间格式
     * 
     * @return
     */
    public static SimpleDateFormat getStampFormat() {
        // A new formatter per call, so no SimpleDateFormat instance is shared. It uses the default
        // time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf;
    }

    /**
     * 按字符首字母排序
     * 
     * @param key
     * @param value
     */
    public static Object[] sortByInitial(List<String> key, List<Object> value) {

        // Swaps pairs in place by String.compareTo, so uppercase sorts before lowercase. The value
        // list must be at least as long as the key list.
        for (int i = 0; i < key.size(); i++) {
            for (int j = i + 1; j < key.size(); j++) {
                int ret = key.get(i).compareTo(key.get(j));
                if (ret > 0) {
                    String tempk = key.get(i);
                    Object tempv = value.get(i);
                    key.set(i, key.get(j));
                    value.set(i, value.get(j));
                    key.set(j, tempk);
                    value.set(j, tempv);
                }
            }
        }
        Object[] map = new Object[2];
        map[0] = key;
        map[1] = value;
        return map;
    }

    /**
     * 验证手机号码
     * 
     * @param str
     * @return
     */
    public static boolean isMobile(String str) {
        // Only a length of 11 and a leading '1' are checked; a null string throws.
        if (str.length() != 11) {
            return false;
        } else if (str.charAt(0) != '1') {
            return false;
        } else {
            return true;
        }
    }

}
