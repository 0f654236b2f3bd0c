// Stand-in for the ES ad SDK's ad manager: it shows no ad and reaches no network. It reads the app's
// ad settings (the class ads.AdConfig in the app's package) and logs each banner and interstitial asked for.
package com.es.ads;

import android.app.Activity;
import android.util.Log;

import com.adsdk.IAdConfig;

public class AdsManager {
    private static final String TAG = "AdsManager";
    private static IAdConfig config;

    public static void init(Activity activity) {
        if (config != null) {
            return;
        }
        try {
            config = (IAdConfig) Class.forName(activity.getPackageName() + ".ads.AdConfig")
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            Log.w(TAG, "no ad settings", e);
        }
    }

    public static void createBannerView(Activity activity) {
        request("banner");
    }

    public static void showInterstitial() {
        request("interstitial");
    }

    private static void request(String adKey) {
        if (config == null || !config.isAdEnabled()) {
            Log.d(TAG, adKey + " off");
            return;
        }
        Log.d(TAG, adKey + " " + config.getAdUnitId("admob", adKey));
    }
}
