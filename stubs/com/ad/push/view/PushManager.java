// Stand-in for the push ad service: it logs the app key it is given; no network.
package com.ad.push.view;

import android.content.Context;
import android.util.Log;

public class PushManager {
    public static void init(Context context, String appKey) {
        Log.d("PushManager", "init " + appKey);
    }
}
