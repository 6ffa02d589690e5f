// Stands in for the TalkingData analytics SDK: there is no analytics service here, so events and
// page views are dropped.
package com.tendcloud.tenddata;

import android.content.Context;

public class TCAgent {

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }
}
