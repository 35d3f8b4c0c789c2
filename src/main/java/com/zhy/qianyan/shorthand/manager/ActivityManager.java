/*
 * Keeps a process-wide list of open activities in the order they were pushed. This lets the most
 * recent one be fetched and all of them be finished at once. Callers must push and pop each
 * activity themselves.
 */
package com.zhy.qianyan.shorthand.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的Activity栈管理
 */
public class ActivityManager {
    private static final ActivityManager sInstance = new ActivityManager();
    private final List<Activity> mActivities = new ArrayList<>();

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        return sInstance;
    }

    public void pushOneActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void popOneActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * 最后打开的Activity，没有时为null
     */
    public Activity getLastActivity() {
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
    }

    public void finishAllActivity() {
        // Iterates over a copy, since finishing an activity may lead to popOneActivity changing
        // the list during the loop.
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivities.clear();
    }
}
