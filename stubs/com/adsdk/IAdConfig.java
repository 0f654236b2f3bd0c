// Stand-in for the ad SDK's settings interface: the methods that com.selnotor.ads.AdConfig overrides.
package com.adsdk;

public interface IAdConfig {
    String getAnalyticsId();
    boolean isFullscreen();
    int getBannerHeightDp();
    boolean isTestMode();
    String getAdNetworkKey(String network);
    String getAdUnitId(String network, String adKey);
    String getScreenName();
    String getAdText(String key);
    void onAdDismissed();
    void onAdFailed(String error);
    void onAdReady();
    String getExtraParams();
    String getBannerPosition();
    boolean isAdEnabled();
    int getRetryCount();
    long getInterstitialIntervalMs();
    long getBannerDelayMs();
    String getTrackingId(String key);
    String getHomeActivityName();
    void onPauseAd();
    void onResumeAd();
    String getVipMessage(int requiredCount);
}
