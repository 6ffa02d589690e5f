/*
 * Static helpers shared across the app: posting Handler messages, showing dialogs and toasts,
 * loading a local error page into a WebView, reading streams, checking network and storage,
 * validating phone numbers and Luhn digits, Base64 round-tripping of serialized ad lists,
 * unzipping, listing files and opening links. State lives in static fields: one reused Toast, the
 * current progress and add dialogs (shown via the activity's UI thread, cleared by synchronized
 * dismiss methods), and a file list that recursive listing appends to. Dismiss methods null their
 * field, so the next show call always builds a new dialog.
 */
package com.telterix.CheersApp.bases.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.file.zip.ZipEntry;
import com.file.zip.ZipFile;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.ui.dialog.AddDialog;
import com.telterix.CheersApp.models.home.network.respmodel.ADInfo;
import com.telterix.CheersApp.models.home.ui.dialog.RealNameDialog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

    /**
     * One Toast is reused for every call, so a new message replaces the text of the one on screen
     * instead of queuing behind it.
     */
    private static Toast toast;


    /**
     * Volatile because the field is written inside runOnUiThread runnables and read or cleared by
     * the synchronized dismiss methods, which may run on another thread.
     */
    private static volatile ProgressDialog progressDialog;
    private static volatile AddDialog addDialog;

    /**
     * WebView error codes counted as network failures by isErrorCode; every other code gets the
     * server-error picture.
     */
    private static int[] errorCodes = new int[5];

    static {
        errorCodes[0] = WebViewClient.ERROR_CONNECT;
        errorCodes[1] = WebViewClient.ERROR_HOST_LOOKUP;
        errorCodes[2] = WebViewClient.ERROR_TIMEOUT;
        errorCodes[3] = WebViewClient.ERROR_UNKNOWN;
        errorCodes[4] = WebViewClient.ERROR_UNSUPPORTED_SCHEME;
    }

    /**
     * Only ever appended to here, so every call of listFilesRecursively returns this same list,
     * including paths added by earlier calls.
     */
    private static ArrayList<String> fileList = new ArrayList<String>();

    /**************************************************************************
     * 方法
     *************************************************************************/
    public static void sendMessage(Handler handler, int what, Object obj) {

        // A null handler drops the message silently; the same holds for both overloads below.
        if (handler != null) {

            // Message.obtain takes a message from the shared pool instead of allocating one.
            Message message = Message.obtain();
            message.what = what;
            message.obj = obj;

            handler.sendMessage(message);
        }
    }

    public static void sendMessage(Handler handler, int what) {

        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    public static void sendMessage(Handler handler, int what, int arg1, Object obj) {

        if (handler != null) {

            Message message = Message.obtain();
            message.what = what;
            message.arg1 = arg1;
            message.obj = obj;

            handler.sendMessage(message);
        }
    }

    public static void initDisplaySize(Activity activity) {
        // Measures only while either cached dimension is still zero, so later calls keep the first
        // values stored in APLike.
        if (APLike.getDisplayWidth() == 0 || APLike.getDisplayHeight() == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

            APLike.setDisplayWidth(activity, dm.widthPixels);
            APLike.setDisplayHeight(activity, dm.heightPixels);
        }
    }

    /***
     * 显示消息提示框
     *
     * @param activity
     * @param message
     */
    public static void showMessageDialog(Activity activity, int message) {

        showMessageDialog(activity, activity.getResources().getString(message));
    }

    public static void showMessageDialog(Activity activity, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Not cancelable, so back and outside taps do nothing and only the OK button closes it.
        builder.setCancelable(false);

        builder.create();
        builder.show();
    }

    /**
     * 加载错误页面
     *
     * @param webView
     */
    public static void loadErrorPage(Activity activity, WebView webView, int errorCode) {

        String errorHTML;

        try {

            errorHTML = readStreamToString(activity.getAssets().open("error.html"), "UTF-8");
        } catch (IOException ex) {

            errorHTML = null;
        }

        // Fills the page's #Error-Pic# placeholder: ERROR_TIMEOUT gives net_error.png, while a
        // code outside errorCodes, such as ERROR_BAD_URL, gives server_error.png.
        if (isErrorCode(errorCode)) {

            errorHTML = errorHTML.replace("#Error-Pic#", "net_error.png");
        } else {

            errorHTML = errorHTML.replace("#Error-Pic#", "server_error.png");
        }

        // The asset base URL lets the bare image names in the page resolve to files in the assets
        // folder.
        webView.loadDataWithBaseURL("file:///android_asset/", errorHTML, "text/html", "utf-8", null);
    }

    /**
     * 是否网络错误
     *
     * @param errorCode
     * @return
     */
    private static boolean isErrorCode(int errorCode) {

        boolean flag = false;

        for (int i = 0; i < errorCodes.length; i++) {

            if (errorCodes[i] == errorCode) {

                flag = true;
                break;
            }
        }

        return flag;
    }

    /**
     * 读取流
     *
     * @param inputStream
     * @param charset
     */
    public static String readStreamToString(InputStream inputStream, String charset) {

        // Reads the whole stream into memory in 1 KB chunks, closes it on success and returns null
        // on an IOException.
        String str = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int len = -1;
        byte[] buf = new byte[1024];


        try {

            while ((len = inputStream.read(buf)) != -1) {

                baos.write(buf, 0, len);
            }

            // buf is reused to hold the complete content before decoding.
            buf = baos.toByteArray();

            baos.close();
            inputStream.close();

            // An unknown charset name throws UnsupportedEncodingException, an IOException, so it
            // also yields null.
            str = new String(buf, charset);
        } catch (IOException ex) {

            str = null;
        }


        return str;
    }

    /**
     * 判断网络是否可用
     *
     * @return
     */
    public static boolean isNetworkAvailable(Context ctx) {
        boolean bResult = false;

        // A null context, or no active network, gives false.
        if (ctx != null) {

            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();

            if (ni != null) {

                bResult = ni.isAvailable();
            }
        }

        return bResult;
    }

    public static void showToast(Context context,
                                 int resId, int duration) {

        // The first call builds the toast with the given duration; later calls reuse it, changing
        // the text and setting LENGTH_SHORT.
        if (toast == null) {
            toast = Toast.makeText(context, resId, duration);
        } else {
            toast.setText(resId);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public static void showToast(Context context,
                                 String text, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context, text, duration);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        // True only for MEDIA_MOUNTED, so read-only or removed storage gives false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    public static long getAvailableStorageMb() {
        StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = fs.getBlockSize();
        long availableBlocks = fs.getAvailableBlocks();
        // Integer division truncates: 1000 free blocks of 4096 bytes are 4,096,000 bytes, 4000 KB,
        // and 3 MB rather than 3.9.
        return availableBlocks * blockSize / 1024 / 1024;
    }

    /**
     * Each call builds a fresh dialog; the first branch only drops the old reference, so the
     * result is never null. The dialog can be cancelled with back but not by touching outside it.
     */
    private static ProgressDialog createProgressDialog(final Activity activity) {
        if (progressDialog != null || (activity.isFinishing())) {
            progressDialog = null;
        }

            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.waiting));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;


    }


    public static void showProgressDialog(final Activity activity) {
        // Posting to the UI thread lets callers on background threads show the dialog, since
        // dialogs must be created and shown on the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = createProgressDialog(activity);
                // Skips show when the activity is finishing, since adding a dialog window for a
                // finishing activity can throw a BadTokenException.
                if (progressDialog != null && (!activity.isFinishing())) {
                    progressDialog.show();
                }
            }
        });


    }

    /**
     * cancel() fires any cancel listener before dismissing; clearing the field makes the next show
     * build a new dialog.
     */
    public synchronized static void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            progressDialog = null;
        }
    }

    public static void showAddDialog(final Activity activity) {
        if (addDialog != null) {
            addDialog = null;
        }
        // The dialog is created and shown on the UI thread with the add_dialog style and ignores
        // outside taps; dismissAddDialog clears it the same way as the progress dialog.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addDialog = new AddDialog(activity, R.style.add_dialog);
                addDialog.setCanceledOnTouchOutside(false);
                addDialog.show();
            }
        });

    }

    public synchronized static void dismissAddDialog() {
        if (addDialog != null) {
            if (addDialog.isShowing()) {
                addDialog.cancel();
            }
            CommonUtils.addDialog = null;
        }
    }

    public static String getVersionName(Activity activity) {
        // Stays "1.0.0" when the package lookup throws.
        String versionName = "1.0.0";
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {

        }
        return versionName;
    }

    /**
     * 验证手机格式
     */
    public static boolean isValidPhone(String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) {
            return false;
        } else {
            // An optional "+" and two-digit prefix with optional hyphen, then 1, any digit and
            // nine more digits: "13812345678" and "+86-13812345678" match, "23812345678" does not.
            String regExp = "^(\\+?\\d{2}-?)?(1[0-9])\\d{9}$";
            Pattern p = Pattern.compile(regExp);
            Matcher m = p.matcher(phoneNum);
            return m.matches();
        }
    }

    /***
     * 将输入流转化为字节数组
     */
    public static byte[] readStream(InputStream inputStream) {
        // Returns the stream's full bytes, closing it on success; any exception gives null.
        byte[] buffer = null;
        try {

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int len;
            while ((len = inputStream.read(data)) != -1) {
                bos.write(data, 0, len);
            }
            inputStream.close();
            buffer = bos.toByteArray();
        } catch (Exception e) {
            buffer = null;
        }
        return buffer;
    }

    /**
     * 检查实名认证状态，true:已实名认证成功
     */
    public static boolean checkRealNameStatus(Context context, Handler handler) {
        boolean bResult = false;

        // INIT and REJECT both open the real-name dialog, AUDITING shows a waiting toast, null or
        // any other value shows a refresh hint, and only SUCCESS returns true.
        if ("INIT".equals(APLike.realNameStatus)) {
            RealNameDialog realNameDialog = RealNameDialog.create(context);
            realNameDialog.show();
        } else if ("AUDITING".equals(APLike.realNameStatus)) {
            CommonUtils.showToast(context, "认证审核中，请您耐心等待", Toast.LENGTH_SHORT);
        } else if ("SUCCESS".equals(APLike.realNameStatus)) {
            bResult = true;
        } else if ("REJECT".equals(APLike.realNameStatus)) {
            RealNameDialog realNameDialog = RealNameDialog.create(context);
            realNameDialog.show();
        } else {
            CommonUtils.showToast(context, "查询未成功，请在主页下拉刷新", Toast.LENGTH_SHORT);
        }

        return bResult;
    }

    /**
     * luhn校验规则，计算校验码<br>
     *
     * <pre>
     * 计算步骤如下：
     * 1.从最后一位数字开始逆向编号（从0开始），偶数位数字先乘以2（如果乘积为两位数，将个位十位数字相加），奇数位数字直接相加。
     * 2.用10减去总和的个位数即为校验码，个位数为0时校验码为0。
     * </pre>
     *
     * @param lastBankNumber 不含校验位的卡号
     * @return 返回校验码，输入为空或非数字时返回N
     */
    public static char getLuhnCheckDigit(final String lastBankNumber) {
        char checkDigit = 'N';

        if (lastBankNumber != null && lastBankNumber.trim().length() != 0) {
            // The digits-only test runs on the untrimmed string, so input with surrounding spaces,
            // like " 12", fails and gives 'N'.
            if(lastBankNumber.matches("\\d+")){
                char[] digits = lastBankNumber.trim().toCharArray();// 将字符以单个字符填入字符数组

            int sumOdd = 0; // 奇数位总和
            int sumEven = 0; // 偶数位总和
            int sumSelf = 0; // 当前位数字

            int skip = 0; // 定位奇偶位
            // Walks right to left; the rightmost digit (skip 0) sits next to the future check
            // digit, so it is the one doubled.
            for (int i = digits.length - 1; i >= 0; i--) {

                    sumSelf = digits[i] - '0'; // 字符数字还原为数字，并获得从右向左的每个数字

                    // 偶数位置相加时，先乘以2
                    if (skip % 2 == 0) {
                        sumSelf *= 2;
                        // A doubled digit over 9 is reduced by adding its two digits: 7 gives 14,
                        // then 1+4=5.
                        sumSelf = sumSelf / 10 + sumSelf % 10; // 将两位的结果拆分计算
                        sumEven += sumSelf;
                    } else {
                        // 奇数位置直接相加
                        sumOdd += sumSelf;
                    }

                    skip++;
                }// end for i

                // For "12": 2 doubled is 4, plus 1 makes 5, so the check digit is 10-5=5; a total
                // ending in 0 gives '0'.
                int luhn = (sumEven + sumOdd) % 10;

                if (luhn == 0) {
                    checkDigit = '0';
                } else {
                    checkDigit = (char) ((10 - luhn) + '0'); // 还原为正确的字符
                }// end if
        }
        }else{
            checkDigit = 'N';
        }


        return checkDigit;
    }

    /**
     * 1.Object序列化为String 2.Object反序列化
     */
    public static String encodeAdList(List<ADInfo> objList)
            throws IOException {

        // Serializes the list with Java serialization, so every element must be Serializable, then
        // Base64-encodes it with DEFAULT, which wraps lines; any failure returns the empty string
        // instead of throwing.
        String ret = "";
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            ObjectOutputStream objectOutputStream = new ObjectOutputStream(
                    byteArrayOutputStream);

            objectOutputStream.writeObject(objList);

            byte[] bytes = byteArrayOutputStream.toByteArray();

            ret = new String(Base64.encode(bytes, Base64.DEFAULT));

            objectOutputStream.close();
        } catch (Exception e) {

        }


        return ret;
    }

    public static List<ADInfo> decodeAdList(String data)
            throws StreamCorruptedException, IOException, ClassNotFoundException {


        // Reverses encodeAdList: Base64 DEFAULT decoding accepts the line breaks it added, and any
        // decoding or class error propagates to the caller.
        byte[] bytes = Base64.decode(data.getBytes(), Base64.DEFAULT);

        ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(bytes);

        ObjectInputStream objectInputStream = new ObjectInputStream(
                arrayInputStream);

        List<ADInfo> adInfoList = (List<ADInfo>) objectInputStream.readObject();

        objectInputStream.close();

        return adInfoList;
    }

    //解压缩功能.
    //将zipFile文件解压到folderPath目录下.
    public static void unzipFile(String zipFile, String folderPath) {

        try {

            // Entry names inside the archive are decoded as GBK.
            ZipFile zipFile2 = new ZipFile(zipFile, "GBK");

            // Canonical target path used by isInsideFolder to check every entry.
            String basePath = new File(folderPath, ".").getCanonicalPath();

            Enumeration entrys = zipFile2.getEntries();

            ZipEntry entry;
            String entryName;

            byte[] buffer = new byte[1024*8];
            int length;

            InputStream inputStream;

            OutputStream outputStream;
            BufferedOutputStream bufferedOutputStream;


            File file;
            while (entrys.hasMoreElements()) {
                entry = (ZipEntry) entrys.nextElement();
                // Directory entries are skipped; folders are created from each file's parent path
                // instead.
                if(!entry.isDirectory()) {
                    entryName = entry.getName();

                    file = new File(folderPath, entryName);

                    // Entries whose canonical path falls outside the target, such as "../x", are
                    // skipped without error.
                    if (!isInsideFolder(basePath, file)) {
                        continue;
                    }

                    inputStream = zipFile2.getInputStream(entry);

                    if (!file.getParentFile().exists()) {

                        file.getParentFile().mkdirs();
                    }

                    // Copies in 8 KB chunks; FileOutputStream overwrites a file that already
                    // exists.
                    outputStream = new FileOutputStream(file);
                    bufferedOutputStream = new BufferedOutputStream(outputStream);

                    while ((length = inputStream.read(buffer)) != -1) {

                        bufferedOutputStream.write(buffer, 0, length);
                    }

                    bufferedOutputStream.close();
                    inputStream.close();
                }
            }

            zipFile2.close();

        } catch (Exception e) {

            // Any exception stops the rest of the extraction; files already written stay on disk.
            AppConfig.logErrorWithThrowable("解压出现异常",e);
        }
    }

    private static boolean isInsideFolder(String basePath, File file) throws IOException {
        String path = file.getCanonicalPath();
        // The trailing separator keeps a base of "/data/out" from accepting "/data/out2/x".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return path.startsWith(prefix);
    }

    public static ArrayList<String> listFilesRecursively(String directoryName) {
        try {
            String latestFilePath = "";
            File directory = new File(directoryName);
            // listFiles returns null for a missing path or a non-directory; the loop then throws,
            // the error is logged, and the current list is returned.
            File[] fList = directory.listFiles();
            for (File file : fList) {
                if (file.isDirectory()) {
                    latestFilePath = file.getAbsolutePath();
                    // Children are added before the directory's own path; the recursive result is
                    // ignored because all calls share fileList.
                    listFilesRecursively(latestFilePath);
                    fileList.add(file.getAbsolutePath());

                } else {
                    latestFilePath = file.getAbsolutePath();
                    fileList.add(latestFilePath);
                }

            }
        } catch (Exception e) {
            AppConfig.logError("getFile---error---" + e.getMessage());
        }

        return fileList;

    }


    public static boolean openLink(Context context, String link) {

        boolean bResult = false;

        try {


            // A null or empty link returns false without starting anything.
            if (!TextUtils.isEmpty(link)) {

                Uri uri = Uri.parse(link);

                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));

                bResult = true;
            }

        } catch (Exception ex) {

            // Any failure, such as no app handling the URI, shows a toast and returns false.
            CommonUtils.showToast(context, "请安装U聊", Toast.LENGTH_SHORT);
        }

        return bResult;
    }

}
