/*
 * JSONTokener.nextValue reads only the first value, so text after a complete object, as in "{}x",
 * still passes. Bare values such as "42" or a quoted string parse but fail the instanceof test.
 */
package com.telterix.CheersApp.bases.utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 校验服务器返回的报文：非空，且为JSON对象或数组
 */
public class Validator {

    public boolean isValid(String data) {
        if (data == null || data.trim().length() == 0) {
            return false;
        }
        try {
            Object value = new JSONTokener(data.trim()).nextValue();
            return value instanceof JSONObject || value instanceof JSONArray;
        } catch (Exception e) {
            return false;
        }
    }
}
