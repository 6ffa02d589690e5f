/*
 * Passes the file and MIME type straight to httpmime's FileBody and adds no behaviour of its own.
 */
package com.telterix.CheersApp.bases.uploadTool;

import org.apache.http.entity.mime.content.FileBody;

import java.io.File;

/**
 * 文件参数，文件名为文件本身的名称
 */
public class FilePart extends FileBody {

    public FilePart(File file, String mimeType) {
        super(file, mimeType);
    }
}
