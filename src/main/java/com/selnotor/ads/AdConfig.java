/*
 * Supplies fixed ad SDK settings through IAdConfig: a 90 dp banner at the bottom that is not
 * fullscreen, ads enabled, test mode off, no retries, and unit ids chosen by ad key. The
 * dismissal, failure, ready, pause and resume callbacks do nothing, and several lookups return
 * empty strings.
 */
package com.selnotor.ads;

import com.adsdk.IAdConfig;
import com.es.ESSetting;

public class AdConfig implements IAdConfig {

    @Override public String getAnalyticsId() {
        return "YOUR_ANALYTICS_TRACKING_ID";
    }

    @Override public boolean isFullscreen(){return false;}

    @Override public int getBannerHeightDp() { return 90; }

    @Override public boolean isTestMode() { return false; }

    @Override public String getAdNetworkKey(String network) { return ""; }

    @Override
    public String getAdUnitId(String network, String adKey) {
        // Only the banner and interstitial keys get a unit id. rewardedVideo and unknown keys get
        // an empty string, and a null adKey throws.
        if(adKey.equals("banner"))
        {
            return "YOUR_BANNER_AD_UNIT_ID";
        }else if(adKey.equals("interstitial"))
            return "YOUR_INTERSTITIAL_AD_UNIT_ID";
        else if(adKey.equals("rewardedVideo"))
            return "";
        return "";
    }

    @Override public String getScreenName() { return "CoTuong3 Screen"; }

    @Override public String getAdText(String key) { return ""; }

    @Override public void onAdDismissed() { }

    @Override public void onAdFailed(String error) { }

    @Override public void onAdReady() { }

    @Override public String getExtraParams() { return ""; }

    @Override public String getBannerPosition() { return "bottom"; }


    @Override public boolean isAdEnabled() { return true; }

    @Override public int getRetryCount() { return 0; }

    /**
     * 1800 * 1000 ms is 30 minutes between interstitials.
     */
    @Override public long getInterstitialIntervalMs() {return 1800 * 1000; }

    /**
     * The banner waits 20 seconds.
     */
    @Override public long getBannerDelayMs() { return 20 * 1000; }

    @Override public String getTrackingId(String key) {return ""; }

    @Override public String getHomeActivityName() { return "com.selnotor.HomeActivity";}

    @Override public void onPauseAd() { }
    @Override public void onResumeAd() { }

    @Override public String getVipMessage(int requiredCount) {
        // Any language other than "vi" gets the English text, and the count is inserted in both
        // versions.
        if (!ESSetting.currentLanguage.equals("vi"))
            return "You need to watch " + requiredCount + " videos to become VIP! Do you want to watch video now?";
        return "Bạn cần phải xem " + requiredCount + " video để trở thành VIP! Bạn có muốn xem video ngay?";
    }
}
