/*
 * Passes mode, boundary and charset unchanged to httpmime's MultipartEntity; parts are added
 * through the inherited methods.
 */
package com.telterix.CheersApp.bases.uploadTool;

import org.apache.http.entity.mime.MultipartEntity;

import java.nio.charset.Charset;

/**
 * multipart/form-data 报文体（httpmime）
 */
public class MultipartBody extends MultipartEntity {

    public MultipartBody(org.apache.http.entity.mime.HttpMultipartMode mode, String boundary, Charset charset) {
        super(mode, boundary, charset);
    }
}
