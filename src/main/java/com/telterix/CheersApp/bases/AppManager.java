/*
 * Tracks open activities on a static stack so they can all be finished together when the app
 * exits. Activities call pushActivity to register. popActivity only unregisters, while
 * finishActivity unregisters and also finishes. exitApp clears the app-open flag, deletes saved
 * gallery images, finishes every registered activity and then ends the process.
 */
package com.telterix.CheersApp.bases;

import android.app.Activity;
import android.content.Context;

import com.telterix.CheersApp.bases.cu.GalleryImageSaver;

import java.util.Stack;

/**
 * Activity管理
 *
 */
public class AppManager {
    /**
     * Static, so every caller shares one stack no matter which instance it uses.
     */
    private static Stack<Activity> activityStack = new Stack<Activity>();
    private static AppManager instance;

    private AppManager() {
    }

    /**
     * 单例模式
     */
    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 退出应用程序
     */
    public void exitApp(Context context) {
        APLike.appIsOpen = false;
        GalleryImageSaver.deleteGalleryImages(context);
        finishAllActivities();
        // Terminates the process, so nothing placed after exitApp runs.
        System.exit(0);
    }

    /**
     * 添加Activity到堆栈
     */
    public void pushActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
    }

    /**
     * 移除Activity栈,系统自动销毁
     */
    public void popActivity(Activity activity) {
        // Removes the first matching entry without finishing it, for activities that are already
        // being destroyed.
        if (activity != null) {
            activityStack.remove(activity);
        }
    }

    /**
     * 结束指定的Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            activity.finish();
        }
    }


    /**
     * 结束所有Activity
     */
    public void finishAllActivities() {
        // The size is read once because pop shrinks the stack. With three activities the loop pops
        // three times, and each popped activity is finished.
        int size = activityStack.size();
        for (int i = 0; i < size; i++) {
            finishActivity(activityStack.pop());
        }
    }

}
