/*
 * Re-exports httpmime's BROWSER_COMPATIBLE value so callers can use this package's name instead of
 * importing the library enum.
 */
package com.telterix.CheersApp.bases.uploadTool;

/**
 * multipart 模式（httpmime）
 */
public class HttpMultipartMode {

    public static final org.apache.http.entity.mime.HttpMultipartMode BROWSER_COMPATIBLE =
            org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE;
}
