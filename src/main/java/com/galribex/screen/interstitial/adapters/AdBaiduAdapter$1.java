package com.galribex.screen.interstitial.adapters;

import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.galribex.core.AdLog;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.screen.AdReportManager;
import com.galribex.screen.interstitial.AdInstlManager;

class AdBaiduAdapter$1 implements InterstitialAdListener {
  final AdBaiduAdapter this$0;

  AdBaiduAdapter$1(AdBaiduAdapter adapter) {
    this.this$0 = adapter;
  }

  @Override
  public void onAdClick(InterstitialAd ad) {
    // The report manager is created lazily on the first click.
    if (this.this$0.adReportManager == null)
      this.this$0.adReportManager = new AdReportManager((AdInstlManager)this.this$0.adInstlMgr.get());
    this.this$0.adReportManager.reportClick(this.this$0.ration);
  }

  @Override
  public void onAdDismissed() {
    ((AdInstlManager)this.this$0.adInstlMgr.get()).AdDismiss();
  }

  @Override
  public void onAdFailed(String errorCode) {
    AdLog.logError("baidu failure, ErrorCode=" + errorCode);
    // Only the reference itself is null-checked; get() may still return null.
    if (this.this$0.adInstlMgr == null)
      return;
    ((AdInstlManager)this.this$0.adInstlMgr.get()).rotateThreadedPri();
  }

  @Override
  public void onAdPresent() {
  }

  @Override
  public void onAdReady() {
    // Marks the ad as loaded before notifying the manager, so a later showInstl can display it.
    this.this$0.isRecieved = true;
    ((AdInstlManager)this.this$0.adInstlMgr.get()).AdReceiveAd(this.this$0.ration.type, null);
    // If a show was already requested, show now and clear both flags so the ad is shown only once.
    if (AdViewAdapter.isShow) {
      this.this$0.isRecieved = false;
      AdViewAdapter.isShow = false;
      this.this$0.show();
    }
  }
}
