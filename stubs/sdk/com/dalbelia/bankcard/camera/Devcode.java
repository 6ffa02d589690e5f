// Stands in for the OCR SDK's Devcode: holds the developer code the app hands to the SDK.
package com.dalbelia.bankcard.camera;

public class Devcode {
    public static String devCode;

    public static void setDevCode(String code) {
        devCode = code;
    }
}
