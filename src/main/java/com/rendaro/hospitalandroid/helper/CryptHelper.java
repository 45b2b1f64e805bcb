/*
 * Returns Util.toMD5 of the string, the same digest BaseRequest uses for its request token.
 */
package com.rendaro.hospitalandroid.helper;

import com.rendaro.hospitalandroid.util.Util;

/**
 * 加密
 */
public class CryptHelper {

    public static String md5(String string) {
        return Util.toMD5(string);
    }
}
