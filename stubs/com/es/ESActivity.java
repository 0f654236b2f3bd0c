// Stand-in for the ES ad SDK's activity hooks: it shows no ad and reaches no network.
// onCreate reads the device's language, finds the app's ad settings and sets up the push ad once.
package com.es;

import android.app.Activity;
import android.util.Log;

import com.TalteTra.DreamAd.AdManger;
import com.es.ads.AdsManager;

import java.util.Locale;

public class ESActivity {
    private static final String TAG = "ESActivity";

    public static void onCreate(Activity activity) {
        ESSetting.currentLanguage = Locale.getDefault().getLanguage();
        AdsManager.init(activity);
        AdManger.Instance.Init(activity);
        Log.d(TAG, "onCreate " + activity.getLocalClassName());
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause " + activity.getLocalClassName());
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume " + activity.getLocalClassName());
    }

    public static void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy " + activity.getLocalClassName());
    }
}
