/*
 * Download-and-install screen for a new APK, driven by the url, description and status extras,
 * where status true (also the default) means forced. Pressing OK starts a worker thread that saves
 * the file from the url to AppConfig.apkPath and sends progress messages to progressHandler, which
 * updates the bar and the "received/total" size text on the main thread. When progress reaches
 * 100, OK turns into an install button that hands the APK to the system installer and exits the
 * app. In forced mode both cancel and back exit the whole app.
 */
package com.telterix.CheersApp.bases.upgrade.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.AppConfig;
import com.telterix.CheersApp.bases.SoftActivityCache;
import com.telterix.CheersApp.bases.utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Title: 下载任务
 */
public class UIAppUpdate extends Activity implements View.OnClickListener {

    private String url = "";        //升级url
    private boolean forceUpdate; //是否强制升级
    private String description;

    private ProgressBar progressBar;       //升级进度条
    private TextView sizeView;             //已下载大小/总大小
    private TextView descriptionView;
    /**
     * Becomes true when the handler sees 100%; from then on the OK button installs instead of
     * downloading.
     */
    private boolean downloadFinished = false;        //是否下载完成
    private boolean cancelled = false;               //是否取消了下载

    //处理下载进度
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // arg1 is the percentage and obj the ready-made size text, for example
                    // "1.50M/3.00M"; a null object shows "0M/0M".
                    int total_rate = msg.arg1;
                    String currentSize = msg.obj == null? "0M/0M": (String) msg.obj;
                    sizeView.setText(currentSize);
                    progressBar.setProgress(total_rate);
                    // At 100 the OK button is relabelled install and enabled again.
                    if (100 == total_rate) {
                        downloadFinished = true;

                        ((TextView)findViewById(R.id.update_btn_ok)).setText("安装");
                        findViewById(R.id.update_btn_ok).setEnabled(true);
                    }
                    break;
                case 2:
                    // The OK button is enabled again with its download label, so pressing it
                    // retries the whole download.
                    CommonUtils.showToast(UIAppUpdate.this, "下载失败，请重试", Toast.LENGTH_SHORT);
                    findViewById(R.id.update_btn_ok).setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    };

    private int progress = 0;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        setContentView(R.layout.update);

        //获取升级信息
        url = getIntent().getStringExtra("url");
        description = getIntent().getStringExtra("description");
        // Without a status extra the update is treated as forced.
        forceUpdate = getIntent().getBooleanExtra("status", true);

        //初始化界面
        initViews();

    }

    //初始化界面
    private void initViews() {
        findViewById(R.id.update_btn_cancel).setOnClickListener(this);
        findViewById(R.id.update_btn_ok).setOnClickListener(this);

        progressBar = (ProgressBar)findViewById(R.id.update_progressbar);
        descriptionView = (TextView)findViewById(R.id.update_qz);
        sizeView = (TextView)findViewById(R.id.update_size);

        // The description is shown in both modes; forced mode also renames the cancel button to
        // exit.
        if (forceUpdate) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(description);
            ((TextView)findViewById(R.id.update_btn_cancel)).setText("退出");
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(description);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_btn_cancel:
                // Forced mode closes this screen and exits the app; optional mode just closes the
                // screen.
                if (forceUpdate) {
                    finish();
                    SoftActivityCache.getInstance().finishAllAndExit();
                } else {
                    finish();
                }
                break;
            case R.id.update_btn_ok:
                // The button stays disabled while downloading, and only a progress or failure
                // message enables it again.
                if (!downloadFinished) {
                    startDownload();
                    findViewById(R.id.update_btn_ok).setEnabled(false);
                }else{
                    installApk();
                }
                break;
            default:
                break;
        }
    }

    //安装新版本apk
    private void installApk() {
        File newApk = new File(AppConfig.apkPath);
        if (newApk.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + newApk.toString()), "application/vnd.android.package-archive");
            this.startActivity(intent);
            SoftActivityCache.getInstance().finishAllAndExit();
        }
    }

    /**
     * 启动下载任务
     */
    private void startDownload() {
        new Thread() {
            public void run() {
                int size_total = 0;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    // Runs off the main thread; the only way it touches the UI is through
                    // progressHandler.
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    //设置 Accept-Encoding为identity，防止服务器压缩文件，确保 getContentLength() 拿到正确的文件大小
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    conn.connect();
                    //读取整个下载文件的大小
                    size_total = conn.getContentLength();
                    // Bytes to megabytes, for example 3145728 bytes gives "3.00". A missing length
                    // arrives as -1 from getContentLength.
                    double size = size_total / 1024.0 / 1024.00;
                    String totalSize = String.format("%.2f", size);
                    is = conn.getInputStream();
                    File downloadFile = getDownloadFile();
                    fos = new FileOutputStream(downloadFile);

                    byte[] buf = new byte[1024];
                    int received_size = 0;
                    // Send message to show progress of downloading
                    while (!cancelled) {
                        int rd = is.read(buf);
                        // End of stream is an error if a length was given or nothing was received.
                        // Otherwise the received count becomes the total, for example 500000
                        // bytes, and this pass reports 100% and ends the loop.
                        if (rd == -1) {
                            //服务器未给出大小时读完即下载完成, 否则下载中断
                            if (size_total > 0 || received_size == 0) {
                                throw new IOException("下载中断: " + received_size + "/" + size_total);
                            }
                            size_total = received_size;
                            rd = 0;
                        }
                        received_size += rd;
                        // For example, 1048576 received of 2097152 gives (0.5) * 100 = 50.
                        int rate = (int)(((float)received_size / (float)size_total) * 100);
                        double size_p = received_size/1024.0/1024.00;
                        String currentSize = String.format("%.2f", size_p);
                        // The size text carries both numbers, for example "1.50M/3.00M".
                        CommonUtils.sendMessage(progressHandler, 1, rate, currentSize +"M/"+totalSize+"M");
                        fos.write(buf, 0, rd);
                        // A known length ends the loop as soon as the byte count matches, and the
                        // final rate is sent a second time.
                        if (received_size == size_total) {
                            CommonUtils.sendMessage(progressHandler, 1, rate, currentSize +"M/"+totalSize+"M");
                            break;
                        }
                    }
                    fos.flush();
                    is.close();
                    fos.close();
                } catch (Exception e) {
                    // Closes whatever streams were opened, ignoring close errors, then deletes the
                    // partial APK and sends message 2 so the user can retry.
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e1) {
                    }
                    //删除未下载完的文件, 提示失败并可重新下载
                    new File(AppConfig.apkPath).delete();
                    CommonUtils.sendMessage(progressHandler, 2);
                }
            }
        }.start();
    }

    private File getDownloadFile() {
        File updateDir = new File(AppConfig.updateDir);
        // The parent directory is created when missing; the returned file is AppConfig.apkPath,
        // which installApk reads later.
        if (!updateDir.exists()) {
            updateDir.mkdirs();
        }
        return new File(AppConfig.apkPath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued progress updates are removed once the screen is destroyed.
        progressHandler.removeMessages(1);
        progressHandler = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In forced mode back exits the app; the default back handling still runs afterwards.
            if (forceUpdate) {
                SoftActivityCache.getInstance().finishAllAndExit();
            }
        }
        return super.onKeyDown(keyCode,event);
    }
}
