/*
 * Sends form-encoded POST or query-string GET requests built from the non-null declared fields of
 * a request object, through one OkHttpClient held by a lazily created singleton. sendRequest
 * checks connectivity, shows a loading dialog unless it is hidden, and routes to post or get; both
 * end in requestContent, which enqueues the call. On OkHttp's worker thread the dialog is
 * dismissed, and a Handler on the main looper delivers either a parsed model to onResponse or a
 * message to onError. The client, dialog controller and hide flag are shared by every request made
 * through the instance.
 */
package com.telterix.CheersApp.bases.okhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.telterix.CheersApp.bases.okhttp.callback.RequestCallback;
import com.telterix.CheersApp.bases.ui.dialog.DialogController;
import com.telterix.CheersApp.bases.utils.ModelParser;
import com.telterix.CheersApp.bases.utils.NetworkUtil;
import com.telterix.CheersApp.bases.utils.CommonUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/***
 * OKHTTP网络请求工具类，单例
 */
public class OkHttpUtil {

    /**
     * sendRequest compares mode with these strings exactly, including case.
     */
    public static final String HTTP_REQUEST_POST = "Post";//post请求
    public static final String HTTP_REQUEST_GET = "Get";//get请求

    private static OkHttpUtil okHttpUtil;
    /**
     * The client is built once with a 30-second connect timeout; the other timeouts keep OkHttp's
     * defaults.
     */
    public final OkHttpClient okHttpClient;
    private DialogController dlgManager;
    /**
     * This is one flag for the whole singleton, so setting it affects every later request until it
     * is changed again.
     */
    private boolean isHideRequestDialog;//是否隐藏请求过程当中的对话显示

    private OkHttpUtil() {

        okHttpClient = new OkHttpClient()
                .newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .build();
        dlgManager = new DialogController();
    }

    public static OkHttpUtil getInstance() {

        // With double-checked locking, the outer test skips the lock once the instance exists. The
        // inner test stops two threads that both saw null from creating two instances.
        if (okHttpUtil == null) {
            synchronized (OkHttpUtil.class) {
                if (okHttpUtil == null) {
                    okHttpUtil = new OkHttpUtil();
                }
            }
        }

        return okHttpUtil;
    }

    /**
     * 发送请求的方法
     *
     * @param mode    请求方式  post/get
     * @param reqObj            请求对象
     * @param requestCallback   回调
     * @throws Exception
     */
    public void sendRequest(String mode, Context context, Object reqObj, final String url, final RequestCallback requestCallback) throws Exception {

        // When the network type reads unknown, only a toast is shown; no dialog opens and the
        // callback is never called.
        if ("unknown".equals(NetworkUtil.getNetworkType(context))) {

            CommonUtils.showToast(context, "网络异常，请检查网络", Toast.LENGTH_SHORT);
        } else {

            if (!isHideRequestDialog) {
                dlgManager.show(context, 0);//显示加载进度条
            }
            int reqStatus = 0;

            // Any mode other than the two constants maps to -1, and no request is sent.
            switch (mode) {

                case HTTP_REQUEST_POST:
                    reqStatus = 0;
                    break;
                case HTTP_REQUEST_GET:
                    reqStatus = 1;
                    break;
                default:
                    reqStatus = -1;
                    break;

            }

            switch (reqStatus) {

                case 0:
                    post(context, reqObj, url, requestCallback);
                    break;

                case 1:
                    get(context, reqObj, url, requestCallback);
                    break;

                default:
            }

        }
    }

    /**
     * 发送post请求
     *
     * @param reqObj            请求对象
     * @param requestCallback   回调
     * @throws Exception
     */
    public void post(Context context, Object reqObj, String url, final RequestCallback requestCallback) throws Exception {
        this.context = context;

        // The body comes from setFormBody, so each non-null field of reqObj becomes one form pair.
        Request request = new Request.Builder()
                .url(url)
                .post(setFormBody(reqObj))
                .build();

        requestContent(request, requestCallback);
    }


    /**
     * 设置okhttp请求返回的内容
     *
     * @param baseCallback 作为返回使用
     * @throws Exception
     */
    private void requestContent(Request request, final RequestCallback baseCallback) throws Exception {

        // enqueue returns at once, and the callbacks below run on an OkHttp worker thread, which
        // is why results are posted through the main-thread handler.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override//只要执行下面无论执行什么程序都要dismiss诶
            public void onFailure(final Call call, IOException e) {

                Log.e("Okhttp", "请求失败,onFailure");
                // 每个请求各自的错误信息, 同时失败的请求互不覆盖
                String errorMsg = null;
                try {

                    // Matching uses exact class equality, so a subclass of one of these types gets
                    // the generic message. If e has no cause, getCause() returns null, the call
                    // throws, and the catch supplies the Exception message.
                    if (e.getCause().getClass().equals(SocketTimeoutException.class)) {
                        errorMsg = "SocketTimeoutException 连接超时异常";
                    } else if (e.getCause().getClass().equals(SocketException.class)) {
                        errorMsg = "SocketException  连接超时异常";
                    } else if (e.getCause().getClass().equals(ConnectException.class)) {
                        errorMsg = "ConnectException 连接异常";
                    } else if (e.getCause().getClass().equals(UnknownServiceException.class)) {
                        errorMsg = "UnknownServiceException 异常";
                    } else if (e.getCause().getClass().equals(UnknownHostException.class)) {
                        errorMsg = "UnknownHostException 异常";
                    } else if (e.getCause().getClass().equals(ProtocolException.class)) {
                        errorMsg = "ProtocolException 异常";

                    } else {
                        errorMsg = "网络异常,没有捕捉到异常信息";
                    }

                } catch (Exception ex) {
                    errorMsg = "网络异常,Exception";
                } finally {
                    // The finally block closes the dialog and reports the error even when
                    // classifying the cause throws.
                    Log.e("Okhttp", "请求失败------>" + errorMsg);
                    dlgManager.dismiss();
                    postError(call, errorMsg);
                }


            }

            @Override//收到服务器响应时调用
            public void onResponse(final Call call, Response response) throws IOException {
                Log.e("Okhttp", "请求成功,onResponse");
                // The dialog closes before the status check, so it disappears for success and
                // error statuses alike.
                dlgManager.dismiss();


                // For a non-2xx status the dialog closes and onError gets the status code.
                if (response.isSuccessful()) {//成功
                    try {

                        // The body can be read only once, and string() reads it fully on this
                        // worker thread before anything is posted.
                        final String data = response.body().string();//返回的数据
                        Log.e("Okhttp", "请求成功," + "url--------->" + call.request().url() + "   data--------->" + data);

                        // getType needs a callback whose class extends a parameterized
                        // RequestCallback. A null callback, or one without a generic superclass,
                        // throws here; the catch only logs it, and neither onResponse nor onError
                        // is called.
                        final Type type = getType(baseCallback);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A null callback or an empty body is only logged, and no callback
                                // method runs.
                                if (baseCallback != null && !TextUtils.isEmpty(data)) {
                                    baseCallback.onResponse(call.request(), ModelParser.toModel(data, type));
                                } else {
                                    Log.e("Okhttp", "请求成功,但是response.body().toString()返回的是空字符串");
                                }
                            }
                        });

                    } catch (Exception e) {
                        Log.e("Okhttp", "请求成功,Exception--------->" + e.getMessage());
                    }
                } else {
                    postError(call, "服务器异常,状态码" + response.code());
                }


            }

            // 在主线程把错误交给回调
            private void postError(final Call call, final String msg) {
                // Both failure paths go through here, so onError always runs on the main thread; a
                // null callback is skipped.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (baseCallback != null) {
                            baseCallback.onError(call.request(), msg);
                        }
                    }
                });
            }
        });
    }

    private FormBody setFormBody(Object object) throws Exception {

        FormBody.Builder builder = new FormBody.Builder();
        // getDeclaredFields returns only fields declared on the object's own class, not inherited
        // ones, and includes static fields. Java does not fix their order, so the order of the
        // pairs can vary.
        Field[] fields = object.getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            field.setAccessible(true);//允许访问private属性得字段
            Object obj = field.get(object);
            // Null fields are left out and the rest are sent through String.valueOf. For fields
            // name "a", age 3 and note null, the body is name=a&age=3.
            if (obj != null) {
                String key = field.getName();// 获取变量的名词
                String value = String.valueOf(obj); //获取变量的值
                builder.add(key, value);
            }
        }
        return builder.build();
    }


    private Context context;
    /**
     * The handler is bound to the main looper, so runnables posted to it run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    public Type getType( RequestCallback baseCallback) {

        // The type is read from the callback's class declaration. For example, an anonymous new
        // RequestCallback<User>() gives User, and the cast fails if the superclass is not
        // parameterized.
        Type superclass = baseCallback.getClass().getGenericSuperclass();

        ParameterizedType parameterizedType = (ParameterizedType) superclass;

        Type type = parameterizedType.getActualTypeArguments()[0];  // 取第一个泛型参数的类型

        return type;
    }

    /**
     * 使用Get请求数据的方式,请求时通过构造url的方式添加参数到服务器
     *
     * @param reqObj            请求实体
     * @param requestCallback   回调
     * @throws Exception
     */
    public void get(Context context, Object reqObj, String url, final RequestCallback requestCallback) throws Exception {

        // Parameters come from the non-null fields of reqObj, just as in setFormBody, but they are
        // appended to the URL instead of forming a body.
        HttpUrl httpUrl = setGetParameter(reqObj, url);

        Log.e("okhttputil","httpUrl=="+httpUrl.toString());

        // 新建一个请求对象
        Request request = new Request.Builder()
                .url(httpUrl.toString())
                .build();

        requestContent(request, requestCallback);
    }

    private HttpUrl setGetParameter(Object object, String url) throws IllegalAccessException {

        // HttpUrl.parse returns null for a string it cannot parse as an http or https URL, and
        // newBuilder then throws a NullPointerException.
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        Field[] fields = object.getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            field.setAccessible(true);//允许访问private属性得字段
            Object obj = field.get(object);
            if (obj != null) {
                String key = field.getName();// 获取变量的名词
                String value = String.valueOf(obj); //获取变量的值
                // addQueryParameter percent-encodes the key and value, so a value containing
                // spaces or & stays a single parameter.
                builder.addQueryParameter(key, value);
            }
        }
        return builder.build();

    }


    /*
    是否隐藏进度条
     */
    public void setHideRequestDialog(boolean hideRequestDialog) {
        isHideRequestDialog = hideRequestDialog;
    }
}
