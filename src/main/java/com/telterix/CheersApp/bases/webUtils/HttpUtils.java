package com.telterix.CheersApp.bases.webUtils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.utils.Validator;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * Class that represents http response utility access
 * 
 */
public class HttpUtils {

    /**
     * Validate string
     * 
     * @param data - data
     * @return data
     * @throws WSError error defined
     */
    public static String validate(String data) throws WSError {
        // Any rejection or exception from Validator becomes the same WSError(513, "515"), so
        // callers cannot tell a rejected body from a validator failure. A null body from readText
        // reaches the validator as is.
        try {
            Validator va = new Validator();
            if (!va.isValid(data)) {
                WSError wse = new WSError(513, "515");
                throw wse;
            }
        } catch (Exception e) {
            WSError wse = new WSError(513, "515");
            throw wse;
        }
        return data;
    }

    /**
     * Fetch text from specified URI
     * 
     * @param loginKey - not used by the request
     * @param uri - full address to request info
     * @return result string
     */
    public static String fetchText(String loginKey, String uri) throws WSError {
        // getStream never puts loginKey on the request; only the POST path sends it.
        InputStream stream = getStream(loginKey, "Android", uri);
        String data = readText(stream);
        return validate(data);
    }

    /**
     * Post text to specified URI
     * 
     * @param params - The parameter list to upload
     * @param loginKey - value sent as the loginKey header
     * @param uri - full address to request info
     * @return result string
     */
    public static String postText(Map<String, String> params, String loginKey, String uri)
            throws WSError {
        // A non-200 status or an empty entity makes postStream return null, which readText turns
        // into a null string before validation.
        InputStream stream = postStream(params, loginKey, "Android", uri);
        String data = readText(stream);
        return validate(data);
    }

    /**
     * Executes a HTTP Post
     * 
     * @param params - The parameter list to upload
     * @param loginKey - value sent as the loginKey header
     * @param userAgent - the user agent string to give to the server
     * @param uri - the address to post to
     * @return InputStream containing content
     */
    public static InputStream postStream(Map<String, String> params, String loginKey,
            String userAgent, String uri) throws WSError {
        InputStream netStream = null;
        // Pairs follow the map's key iteration order. A null map gives an empty form body, not an
        // error.
        List<NameValuePair> valueparams = new ArrayList<NameValuePair>();
        if (params != null) {
            for (Iterator<String> it = params.keySet().iterator(); it.hasNext();) {
                String key = it.next();
                BasicNameValuePair pair = new BasicNameValuePair(key, params.get(key));
                valueparams.add(pair);
            }
        }
        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(valueparams, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e1) {
            // UTF-8 support is guaranteed by the Java platform, so this branch is not expected to
            // run.
            throw new AssertionError(e1);
        }
        HttpPost httppost = new HttpPost(uri);
        // The entity's content type is the form-urlencoded type with charset=UTF-8, matching the
        // encoding used above.
        httppost.addHeader(entity.getContentType());
        // setHeader replaces any earlier header with the same name.
        httppost.setHeader("loginKey", loginKey);
        httppost.setHeader(HTTP.USER_AGENT, userAgent);
        httppost.setEntity(entity);
        HttpParams httpParameters = new BasicHttpParams();
        HttpProtocolParams.setUserAgent(httpParameters, userAgent);
        // 60000 ms = 60 s, for the connect and for each wait on socket data. Only a connect
        // timeout maps to 514; a read timeout falls into the generic catch and becomes 513.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
        HttpConnectionParams.setSoTimeout(httpParameters, 60000);
        // A new client is built per call, so no connection is reused between calls. The caller
        // must read and close the returned stream.
        HttpClient httpClient = new DefaultHttpClient(httpParameters);
        try {
            HttpResponse response = httpClient.execute(httppost);
            // Only status 200 yields content; any other status returns null without throwing.
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                final HttpEntity responseEntity = response.getEntity();
                if (responseEntity != null) {
                    netStream = responseEntity.getContent();
                }
            }
        } catch (ConnectTimeoutException re) {
            WSError wse = new WSError(514, "");
            throw wse;
        } catch (Exception re) {
            WSError wse = new WSError(513, "");
            throw wse;
        }
        return netStream;
    }

    /**
     * Executes a HTTP Get
     * 
     * @param loginKey - not used by the request
     * @param userAgent - the user agent string to give to the server
     * @param uri - the address to download
     * @return InputStream containing content
     */
    public static InputStream getStream(String loginKey, String userAgent, String uri)
            throws WSError {
        // Create client and set our specific user-agent string
        HttpGet request = null;
        try {
            // A URI with illegal characters retries with spaces turned into '+'. If other illegal
            // characters remain, HttpGet(String) throws IllegalArgumentException, and this happens
            // outside the WSError mapping.
            URI realUri = new URI(uri);
            request = new HttpGet(realUri);
        } catch (URISyntaxException e) {
            String realUri = uri.replace(' ', '+');
            request = new HttpGet(realUri);
            e.printStackTrace();
        }
        HttpParams httpParameters = new BasicHttpParams();
        HttpProtocolParams.setUserAgent(httpParameters, userAgent);
        HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
        HttpConnectionParams.setSoTimeout(httpParameters, 60000);
        HttpClient httpClient = new DefaultHttpClient(httpParameters);
        InputStream netStream = null;
        try {
            // 处理cookies
            request.setHeader("Cookie", "");
            HttpResponse response = httpClient.execute(request);
            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                final HttpEntity responseEntity = response.getEntity();
                if (responseEntity != null) {
                    netStream = responseEntity.getContent();
                }
            }
        } catch (ConnectTimeoutException re) {
            WSError wse = new WSError(514, "");
            throw wse;
        } catch (Exception re) {
            WSError wse = new WSError(513, "");
            throw wse;
        }
        return netStream;
    }

    /**
     * Execute read stream as text
     * 
     * @param stream - input stream
     * @return the text representation of stream
     */
    private static String readText(InputStream stream) {
        // A null stream gives null, not an empty string.
        if (stream == null) {
            return null;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder stringBuffer = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // Every line, including the last, gets a trailing "\n", and "\r\n" endings are
                // normalised to "\n". Without a charset, the reader uses the platform default.
                stringBuffer.append(line + "\n");
            }
        } catch (IOException e) {
            // On a read error the text gathered so far is still returned.
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Reads an InputStream and converts it to binary format
     * 
     * @param inputStream
     * @return A binary representation of the inputStream's content
     */
    public static byte[] readBytes(InputStream inputStream) {
        // Reads in 1024-byte chunks until end of stream. If reading fails this returns null. A
        // failure only while closing still returns the collected bytes.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] byteBuffer = new byte[1024];
        byte[] byteData = null;
        int nLength = 0;
        try {
            while ((nLength = inputStream.read(byteBuffer)) != -1) {
                outputStream.write(byteBuffer, 0, nLength);
            }
            byteData = outputStream.toByteArray();
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
        }
        return byteData;
    }

    /**
     * get device wifi addr.
     * 
     * @param context
     * @return
     */
    public static String getWifiIp(Context context) {
        String result = null;
        try {
            // Any failure returns a human-readable error message instead of an address, so the
            // result is never null.
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiinfo = wifiManager.getConnectionInfo();
            result = intToIp(wifiinfo.getIpAddress());
        } catch (Exception e) {

            result = " 获取IP出错鸟!!!!请保证是WIFI,或者请重新打开网络!\n" + e.getMessage();
        }
        return result;
    }

    /**
     * Convert int ip address to String(1.1.1.1)
     * 
     * @param wifiInt int ip address
     * @return String ip address
     */
    public static String intToIp(int wifiInt) {
        StringBuilder sbBuffer = new StringBuilder();
        sbBuffer.append((wifiInt & 0xFF)).append(".");
        sbBuffer.append(((wifiInt >> 8) & 0xFF)).append(".");
        sbBuffer.append(((wifiInt >> 16) & 0xFF)).append(".");
        sbBuffer.append(((wifiInt >> 24) & 0xFF));
        return sbBuffer.toString();
    }

    /**
     * Process system date time
     * 
     * @return String
     */
    public static String getTimestamp() {
        Date d = new Date();
        // The result is 14 digits in the order day, month, four-digit year, hour, minute, second.
        // "hh" is a 12-hour clock with no AM/PM marker, so morning and afternoon times give
        // identical strings. It uses the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyhhmmss");
        String timestamp = sdf.format(d);

        return timestamp;
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order. It returns null
     * if none is found or if enumeration throws SocketException.
     */
    public static String getDeviceIp() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface
                    .getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
                        if (isIPv4) {
                            return sAddr;
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            AppConfig.logInfo(ex.toString());
        }
        return null;
    }
}
