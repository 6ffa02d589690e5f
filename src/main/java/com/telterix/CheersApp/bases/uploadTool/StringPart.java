/*
 * Builds a text part with the charset fixed to UTF-8. The checked exception only comes from the
 * StringBody constructor's signature.
 */
package com.telterix.CheersApp.bases.uploadTool;

import org.apache.http.entity.mime.content.StringBody;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * 文本参数（UTF-8）
 */
public class StringPart extends StringBody {

    public StringPart(String text) throws UnsupportedEncodingException {
        super(text, Charset.forName("UTF-8"));
    }
}
