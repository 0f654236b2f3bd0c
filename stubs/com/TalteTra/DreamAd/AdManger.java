// Stand-in for the DreamAd SDK's manager: it sets up the push ad once and disposes of it; no network.
package com.TalteTra.DreamAd;

import android.app.Activity;
import android.util.Log;

import com.TalteTra.DreamAd.PushAd.bayiPush;

public class AdManger {
    public static final AdManger Instance = new AdManger();

    private AbsPushAd pushAd;

    public void Init(Activity activity) {
        if (pushAd == null) {
            pushAd = new bayiPush();
            pushAd.InitAd(activity);
        }
    }

    public void Dispose() {
        pushAd = null;
        Log.d("AdManger", "disposed");
    }
}
