/*
 * Activity base class whose event hooks only write a debug log line of the form "category:action"
 * under the tag "Event".
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.activity;

import android.app.Activity;

import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.Logger;

/**
 * The screens' common base. The analytics service is not rebuilt here: an event is recorded in the log.
 */
public class BaseActivity extends Activity {

    /**
     * Logs an analytics event under its category.
     */
    public void trackEvent(String category, String action) {
        Logger.d("Event", category + ":" + action);
    }

    /**
     * Same as trackEvent; both names lead to the one log call.
     */
    public void logEvent(String category, String action) {
        trackEvent(category, action);
    }
}
