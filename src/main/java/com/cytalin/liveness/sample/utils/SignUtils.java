package com.cytalin.liveness.sample.utils;

import com.telterix.CheersApp.bases.utils.SignUtil;

import java.util.Map;

/**
 * Signs the liveness requests the same way as the app's other requests (SignUtil).
 */
public class SignUtils {

    public static String sign(Map<String, String> params) throws Exception {
        return SignUtil.getSign(params);
    }
}
