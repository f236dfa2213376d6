/*
 * Tracks whether the app has any visible activity by counting activity starts and stops through
 * lifecycle callbacks, and keeps a list of registered activities that can all be finished at once.
 * The counter goes up on each start and down on each stop, and only a stop recomputes the
 * background flag, from count == 0. onCreate sets the static context, sets the flag to true and
 * creates the activity list, so setAct and removeAct do nothing before it runs.
 */
package jp.co.beltelio.np.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The NPApp manage Application
 */

public class NPApp extends Application {
  private static final String TAG = "NPApp";
    /**
     * Holds the application context from onCreate; it stays null until onCreate has run.
     */
    private static Context context;

    /**
     * Started activities minus stopped ones; zero means none is on screen.
     */
    private int count;

    private boolean isFirstTab;
    private boolean mInBackground;
    private List<Activity> actList;

    public NPApp() {
        this.isFirstTab = true;
        this.count = 0;
        this.actList = null;
    }

    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        this.mInBackground = true;
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                NPApp.this.count++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                NPApp.this.count--;
                // Example: going from A to B starts B before A stops, so the count goes 1, 2, 1
                // and the flag stays false; pressing home then stops B, the count reaches 0 and
                // the flag becomes true.
                NPApp.this.setInBackground(NPApp.this.isRunInBackground());
            }
        });
        // Created after the callbacks are registered; activities passed to setAct before this
        // point are not recorded.
        this.actList = new ArrayList<Activity>();
    }

    public static Context getContext() {
        return context;
    }

    public boolean isRunInBackground() {
        return this.count == 0;
    }

    public boolean getInBackground() {
        return this.mInBackground;
    }

    public void setInBackground(boolean inBackground) {
        this.mInBackground = inBackground;
    }

    public boolean isFirstTab() {
        return this.isFirstTab;
    }

    public void setFirstTab(boolean isFirstTab) {
        this.isFirstTab = isFirstTab;
    }

    public List<Activity> getActList() {
        return this.actList;
    }

    /**
     * ArrayList.add allows duplicates, so an activity registered twice is listed twice.
     */
    public void setAct(Activity activity) {
        if (this.actList != null) {
            this.actList.add(activity);
        }
    }

    public void removeAct(Activity activity) {
        if (this.actList != null) {
            this.actList.remove(activity);
        }
    }

    /**
     * Finishes each listed activity that is non-null and not already finishing, but leaves the
     * list as it is; entries go only when removeAct is called, as NPTabActivity does in onDestroy.
     */
    public void clearAllAct() {
        Iterator<Activity> itr = this.actList.iterator();
        while (itr.hasNext()) {
            Activity act = itr.next();
            if (act != null && !act.isFinishing()) {
                act.finish();
            }
        }
    }
}
