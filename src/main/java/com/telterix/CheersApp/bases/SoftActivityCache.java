/*
 * Caches activities by class name through soft references so they can all be finished before the
 * process exits. putActivity and putPendingActivity each write to their own map. finishAllAndExit
 * walks only activitiesByName, finishes each activity still reachable and then calls System.exit.
 */
package com.telterix.CheersApp.bases;

import android.app.Activity;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 以软引用按类名缓存Activity，用于统一结束并退出应用。
 */
public class SoftActivityCache {
    /**
     * Keys are fully qualified class names, so a second instance of the same activity class
     * replaces the first entry.
     */
    private static HashMap<String, SoftReference<Activity>> activitiesByName = new HashMap<String, SoftReference<Activity>>();
    private static HashMap<String, SoftReference<Activity>> pendingActivitiesByName = new HashMap<String, SoftReference<Activity>>();

    private static SoftActivityCache instance;
    private SoftActivityCache() {

    }

    public static SoftActivityCache getInstance() {
        if (null == instance) {
            instance = new SoftActivityCache();
        }
        return instance;
    }

    public void putActivity(Activity act) {
        // A null act throws NullPointerException from getClass().
        activitiesByName.put(act.getClass().getName(), new SoftReference<Activity>(act));
    }

    public void putPendingActivity(Activity act) {
        pendingActivitiesByName.put(act.getClass().getName(), new SoftReference<Activity>(act));
    }

    public void finishAllAndExit() {
        for (String key : activitiesByName.keySet()) {
            SoftReference<Activity> softRef = activitiesByName.get(key);
            if (null != softRef) {
                // The garbage collector may already have cleared a soft reference, so get() can
                // return null, and such entries are skipped.
                Activity activity = softRef.get();
                if (null != activity) {
                    activity.finish();
                }
            }
        }

        System.exit(0);
    }
}
