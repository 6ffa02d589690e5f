/*
 * Posts text fields and files to one URL as a multipart form using the Apache HttpClient. The
 * constructor fixes the target, user agent, a LOGINKEY cookie and the timeouts. The setters then
 * replace the text map and the list of file parts, and upload assembles both into a UTF-8
 * multipart body, sends it and returns the status code and body text. The client's connection
 * manager is shut down at the end of every upload, whether it succeeded or failed.
 */
package com.telterix.CheersApp.bases.webUtils;

import com.telterix.CheersApp.bases.uploadTool.FilePart;
import com.telterix.CheersApp.bases.uploadTool.HttpMultipartMode;
import com.telterix.CheersApp.bases.uploadTool.MultipartBody;
import com.telterix.CheersApp.bases.uploadTool.StringPart;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * http 上传自定义工具
 */
public class UploadTool {
    /**
     * Either may be null, and upload then skips that kind of part.
     */
    private Map<String, String> textParams = null;
    private List<FormFile> fileParts = null;
    private HttpClient httpClient = null;
    private HttpPost httpPost = null;
    
    public UploadTool(String url,String usrAgent,String cookie) {
        this.httpClient = new DefaultHttpClient();
        this.textParams = new HashMap<String, String>();
        this.fileParts = new ArrayList<FormFile>();
        this.httpPost = new HttpPost(url);
        HttpParams httpParams = new BasicHttpParams();  
        // Connecting and waiting for data each time out after 60 000 ms, which surfaces as the
        // IOException handled in upload.
        HttpConnectionParams.setConnectionTimeout (httpParams, 60*1000);  
        HttpConnectionParams.setSoTimeout (httpParams, 60*1000);  
        HttpClientParams.setRedirecting(httpParams,true);
        HttpProtocolParams.setUserAgent(httpParams, usrAgent);//设置agent
        httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        this.httpPost.setParams(httpParams);
        // The cookie argument is sent only as the value of LOGINKEY.
        this.httpPost.setHeader("Cookie", "LOGINKEY="+cookie);
    }
    
    /**
     * 文本数据
     */
    public void setTextParams(Map<String, String> textParams){this.textParams = textParams;}
    
    /**
     * 待上传的文件路径
     * @param files 字段名到文件路径的映射
     */
    public void setFileParts(Map<String,String> files){
        // Null removes file parts altogether; otherwise the list is rebuilt from scratch, so
        // entries from an earlier call never accumulate.
        if(files == null){
            this.fileParts = null;
            return;
        }
        if(this.fileParts == null){this.fileParts = new ArrayList<FormFile>();}
        else{this.fileParts.clear();}
        Iterator<String> iterator = files.keySet().iterator();
        while (iterator.hasNext()) {
            // Each map key becomes the form field name and each value a file path; the stored file
            // name is the last path segment, e.g. /sdcard/a/b.jpg gives b.jpg.
            String fieldName = iterator.next();
            String filePath = files.get(fieldName);
            File file = new File(filePath);
            if (file != null) {
                FormFile formFile = new FormFile(file.getName(), file, fieldName);
                this.fileParts.add(formFile);
            } 
        } 
    }

    /**
     * 开始上传
     */
    public ResponseBody upload(){
        try {

            //定义消息实体
            MultipartBody multiBody = new MultipartBody(HttpMultipartMode.BROWSER_COMPATIBLE,null,Charset.forName("UTF-8"));//自定义上传工具
            // Text fields are added before files, and the order among text fields follows the
            // map's own iteration order.
            Set<String> textSet;
            if (textParams != null) {
                textSet = textParams.keySet();
                //定义文本参数， 赋值
                for(String textName : textSet){
                    StringPart strPart = new StringPart(textParams.get(textName));
                    multiBody.addPart(textName, strPart);
                }
            }

            //构造文件
            FilePart filePart;
            if(fileParts != null){
                // Every file goes out with its FormFile content type, which stays image/jpeg
                // because nothing here changes it.
                for(FormFile formFile : fileParts){
                    //定义相关参数
                    filePart = new FilePart(formFile.file, formFile.contentType);
                    multiBody.addPart(formFile.fieldName,filePart);
                }
            }
            httpPost.setEntity(multiBody);
            //发起http请求
            HttpResponse response = httpClient.execute(httpPost);
            // Status and body are read inside the try, before the finally block shuts the client
            // down.
            return new ResponseBody(response.getStatusLine().getStatusCode(),EntityUtils.toString(response.getEntity()));
        } catch (IOException e) {
            // Any IOException, not only a timeout, is reported as code 504 with a fixed message;
            // other exceptions propagate to the caller.
            return new ResponseBody(504,"request-time-out");
        }finally{
            shutdownClient();
        }
    }
    
    /**
     * 关闭http客户端连接
     */
    public void shutdownClient(){
        if(httpClient != null){
            httpClient.getConnectionManager().shutdown();
        }
    }
    
    /**
     * 报文体
     */
    public class ResponseBody implements Serializable{
        public int responseCode = 200;
        public String responseMsg = null;
        public String[] failedFileNames = null;
        public ResponseBody(int responseCode,String responseMsg){
            this.responseCode = responseCode;
            this.responseMsg = responseMsg;
        }
        @Override
        public String toString() {
            return "ResponseBody [responseCode=" + responseCode + ", responseMsg="
                    + responseMsg + ", sendFailedFileNames="
                    + Arrays.toString(failedFileNames) + "]";
        }
    }
    /**
     * 上传文件描述
     */
    public class FormFile{
        public String fieldName = "file";//post字段名
        public String contentType = "image/jpeg";//上传的文件类型
        public String fileName;//文件名称
        public File file;//待上传的文件
        /**
         * The third argument is stored as the post field name despite its parameter name.
         */
        public FormFile(String fileName,File file,String fileType) {
            this.fileName = fileName;
            this.fieldName = fileType;
            this.file = file;
        }
    }
}
