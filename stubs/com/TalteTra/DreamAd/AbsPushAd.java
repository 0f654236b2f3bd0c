// Stand-in for the DreamAd SDK's push ad base class.
package com.TalteTra.DreamAd;

import android.app.Activity;

public abstract class AbsPushAd {
    public abstract void ShowAd();

    public abstract void InitAd(Activity parentActivity);
}
