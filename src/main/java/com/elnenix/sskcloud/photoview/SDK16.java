package com.elnenix.sskcloud.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * Holds the calls that need API level 16.
 */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

    /**
     * Callers must check the running API level first; the annotation only silences lint for calls
     * below API 16.
     */
    public static void postOnAnimation(View view, Runnable r) {
        view.postOnAnimation(r);
    }

}
