/* Stand-in for Umeng's com.umeng.analytics.MobclickAgent (usage statistics): keeps the events it is given. */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Event ids from onEvent stay in memory; onResume and onPause are empty, unlike Umeng's, which
 * track sessions.
 */
public class MobclickAgent {
    private static final List<String> events = new ArrayList<String>();

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
        synchronized (events) {
            events.add(eventId);
        }
    }

    public static List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<String>(events);
        }
    }
}
