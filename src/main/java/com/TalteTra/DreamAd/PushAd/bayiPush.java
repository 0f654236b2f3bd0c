/*
 * Connects the push service to the ad base class: InitAd passes the activity and a fixed app key
 * to PushManager.init, and ShowAd does nothing.
 */
package com.TalteTra.DreamAd.PushAd;

import android.app.Activity;

import com.TalteTra.DreamAd.AbsPushAd;
import com.ad.push.view.PushManager;

public class bayiPush extends AbsPushAd {
    private String appKey="YOUR_PUSH_APP_KEY";

    @Override
    public void ShowAd() {

    }

    @Override
    public void InitAd(Activity parentActivity) {
        PushManager.init(parentActivity, appKey);
    }
}
