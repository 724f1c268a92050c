// Stand-in for the Umeng analytics SDK's event API (MobclickAgent), not the real SDK.
package com.umeng.analytics;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

/** Records event ids in memory, in the order they came, instead of sending them. */
public final class MobclickAgent {

    private static final List<String> RECORDED_EVENTS = new ArrayList<>();

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        synchronized (RECORDED_EVENTS) {
            RECORDED_EVENTS.add(eventId);
        }
    }

    /** A copy of the event ids recorded so far. */
    public static List<String> getRecordedEvents() {
        synchronized (RECORDED_EVENTS) {
            return new ArrayList<>(RECORDED_EVENTS);
        }
    }
}
