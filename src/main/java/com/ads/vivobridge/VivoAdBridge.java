/*
 * Connects a Unity game to the vivo ad SDK. Unity passes in ad unit ids and JSON commands, and the
 * class loads and shows banner, native-express banner, interstitial and rewarded video ads,
 * sending each load, play, reward and purchase event back to Unity as a JSON message. One
 * instance, made by getInstance, holds all ad state; initWithOpenAdId must run first, and it polls
 * once a second until initAds is posted to the UI thread. The bottom slot switches between a plain
 * banner and a native banner: each show schedules refreshBanner 15 seconds later on a shared
 * thread pool, and a load failure falls back to the other kind after 10 seconds. Interstitial and
 * rewarded ads reload in preload mode, retrying failed loads with delays that double up to 64
 * seconds, and a stored premium flag stops banners and interstitials.
 */
package com.ads.vivobridge;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.gameanalytics.sdk.GameAnalytics;
import com.unity3d.player.Logger;
import com.unity3d.player.MyApplication;
import com.unity3d.player.SharedPreferencesUtils;
import com.unity3d.player.UnityPlayer;
import com.vivo.mobilead.model.BackUrlInfo;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAd;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAdListener;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAd;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAdListener;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAd;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdListener;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class VivoAdBridge {

    /**
     * The single instance, despite its name; getInstance creates it once, and several methods
     * reach the Activity through it rather than through this.activity.
     */
    private static VivoAdBridge mainActivity;

    // region 变量
    Activity activity;
    /**
     * Taken once when the instance is constructed and returned unchanged by getTimestamp.
     */
    long timestamp = System.currentTimeMillis();
    /**
     * Five-thread pool shared by the init poll, banner rotation timers and ad retry delays. Its
     * tasks run off the UI thread, so each step that touches views or calls loadAd or showAd is
     * posted back with runOnUiThread.
     */
    public ScheduledExecutorService service = Executors.newScheduledThreadPool(5);
    /**
     * Starts true and consent() only ever sets it true, so with the code shown the init poll waits
     * on paramFlag alone.
     */
    boolean consentFlag = true;//上报consent才表示能初始化广告
    /**
     * Set by initWithOpenAdId once the ad ids are stored; together with consentFlag it gates the
     * one-time initAds call.
     */
    boolean paramFlag = false;
    /**
     * Handle of the repeating init poll; the poll cancels it from inside its own task after
     * posting initAds.
     */
    ScheduledFuture initSf = null;
    /**
     * Last adPlace received by showAds; it is appended to the analytics event name sent when a
     * rewarded ad is shown, and it keeps its old value when a command has no adPlace.
     */
    String placement = "";
    boolean isNativeAdShowing = false;
    boolean isNativeAdAutoShow = false;
    int nativePos = -1;
    int nextInterId = 1;
    DecimalFormat df = new DecimalFormat("0.00");

    /**
     * Ad unit ids passed to the SDK builders; initWithOpenAdId overwrites all five before initAds
     * can run.
     */
    String bannerId = "YOUR_BANNER_AD_ID";
    String interstitialId = "YOUR_INTERSTITIAL_AD_ID";
    String rewardVideoId = "YOUR_REWARD_VIDEO_AD_ID";
    String nativeId = "";
    String nativeBannerSmallId = "YOUR_NATIVE_BANNER_AD_ID";

    /**
     * Makes initAds run its body once, even if the init poll or a caller reaches it again.
     */
    boolean isAdsInit = false;

    /**
     * Cached premium flag read from the "ffyyinfo" preferences. showAds and initAds only re-read
     * it while it is false, so once true it stays true there, while refreshBanner reloads it on
     * every call.
     */
    boolean isPremium = false;
    /**
     * When true, addBanner and showNativeBannerAd back out on the UI thread and clear
     * hasBannerShow instead of attaching a view.
     */
    boolean isNativeShowing = false;

    /**
     * 0 none 1 banner 3 nativeBanner
     */
    int showingIndex = 0;

    /**
     * Handle of the pending 15-second rotation; refreshBannerTask cancels it before scheduling a
     * new one, so only the latest timer from that path survives.
     */
    ScheduledFuture refreshBannerTaskSF = null;
    /**
     * 0 未load 1 banner load成功
     */
    int bannerLoadedStatus = 0;

    /**
     * Current banner SDK object and the View it delivered in onAdReady; addBanner attaches only
     * when both are non-null.
     */
    UnifiedVivoBannerAd vivoBannerAd = null;
    View vivoBannerAdView = null;

    /**
     * True from the moment a banner or native banner is being attached; onlyShowBanner returns
     * early on it, removeBanner needs it, and hideAds or the isNativeShowing check clear it.
     */
    boolean hasBannerShow = false;

    /**
     * Native banner views and their SDK objects keyed by ad unit id; in the code shown only
     * nativeBannerSmallId is used as a key. Entries are added in initNativeBannerAd and removed
     * only by removeNativeBannerAd with isFull true.
     */
    Map<String, VivoNativeExpressView> banners = new HashMap<>();
    Map<String, UnifiedVivoNativeExpressAd> bannersAd = new HashMap<>();

    /**
     * The one container the native banner is shown in; showNativeBannerAd builds a fresh one on
     * each show and removeNativeBannerAd detaches and drops it.
     */
    FrameLayout nativeBannerFrameLayout = null;

    UnifiedVivoInterstitialAd vivoInterstitialAd = null;
    /**
     * Set true when an interstitial finishes loading and cleared just before showAd, so each
     * loaded interstitial is shown at most once.
     */
    boolean isVivoInterstitialAdLoaded = false;
    /**
     * Count of interstitial load failures in a row, reset to 0 on a successful load; it sets the
     * retry delay in onAdFailed.
     */
    int interstitialRetryAttempt = 0;

    UnifiedVivoRewardVideoAd vivoRewardVideoAd = null;
    int rewardedRetryAttempt = 0;

    VivoNativeExpressView vivoNativeExpressView = null;
    UnifiedVivoNativeExpressAd nativeExpressAd = null;
    FrameLayout nativeFrameLayout=null;

    String lastOrderId=null;
    // endregion


    public static void SendMessage2u3d(String FuncName, String Msg) {
        // FuncName is only logged; every message goes to the Unity GameObject "sdk" and its
        // ReceiveMessage method, and the handler name travels inside the JSON as "function".
        Logger.d("", "SendMessage2u3d " + Msg);
        UnityPlayer.UnitySendMessage("sdk", "ReceiveMessage", Msg);
    }

    public void consent() {
        consentFlag = true;
    }

    /**
     * Synchronized so two first calls cannot create two instances. The Activity given on the first
     * call is kept; later calls get the same instance and their activity argument is ignored.
     */
    public static synchronized VivoAdBridge getInstance(Activity activity) {
        if (mainActivity == null) {
            mainActivity = new VivoAdBridge();
            mainActivity.activity = activity;
        }
        return mainActivity;
    }

    public void initWithOpenAdId(String bId, String iId, String rId, String openAdId, String nativeId, String nativeSmall, String nativeFull) {
        // openAdId is persisted in the "game_info" preferences through
        // UnityPlayer.currentActivity; it is not kept in a field here.
        SharedPreferencesUtils.setString(UnityPlayer.currentActivity, "game_info", "openAdId", openAdId);
        bannerId = bId;
        interstitialId = iId;
        rewardVideoId = rId;
        this.nativeId = nativeId;
        nativeBannerSmallId = nativeSmall;
        paramFlag = true;
        // Polls every second, first run one second from now. On the first run where both flags
        // hold, initAds is posted to the UI thread and the poll cancels itself; if a second run
        // slips in first, the isAdsInit guard in initAds makes it do nothing.
        initSf = service.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                if (paramFlag && consentFlag) {
                    mainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initAds();
                        }
                    });

                    // Cancelling from inside the running task lets the current run finish and
                    // stops the runs after it.
                    try {
                        if (initSf != null) {
                            initSf.cancel(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Sends msgType 10 with the order id as an integer, e.g. orderID "1234" and state 1 give payId
     * 1234 and payStatus 1. An orderID that does not parse as an int throws, is caught below, and
     * no message is sent.
     */
    public void buyResult(String orderID, int state) {
        try {
            JSONObject json = new JSONObject();
            json.put("msgType", 10);
            json.put("adType", 0);
            json.put("payId", Integer.parseInt(orderID));
            json.put("payStatus", state);
            json.put("function", "receivedAdMsg");
            SendMessage2u3d("ReceiveMessage", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * msgType 1 marks a granted reward; for a rewarded ad the listener sends adType 2 with reward
     * 1 from onRewardVerify.
     */
    public void adReward(int adType, int state) {//adType 1 插屏 2 激励
        try {
            JSONObject json = new JSONObject();
            json.put("msgType", 1);
            json.put("adType", adType);
            json.put("reward", state);
            json.put("function", "receivedAdMsg");
            SendMessage2u3d("receivedAdMsg", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * msgType 0 reports whether an ad is available; the payload is the same as adLoadedStatus.
     */
    public void adLoadStatus(int adType, int state) {//adType 1 插屏 2 激励
        try {
            JSONObject json = new JSONObject();
            json.put("msgType", 0);
            json.put("adType", adType);
            json.put("hasAd", state);
            json.put("function", "receivedAdMsg");
            SendMessage2u3d("ReceiveMessage", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param adType     1 插屏 2 激励
     * @param adPlatform 广告平台
     * @param state      0 关闭 1 开始播放
     */
    public void adStatus(int adType, int adPlatform, int state) {//adType 1 插屏 2 激励
        try {
            JSONObject json = new JSONObject();
            // msgType 2 is play status; the two-argument overload below sends the same message
            // with adPlatform fixed at 0.
            json.put("msgType", 2);
            json.put("adType", adType);
            json.put("adPlatform", adPlatform);
            json.put("adPlayStatus", state);
            json.put("function", "receivedAdMsg");
            SendMessage2u3d("ReceiveMessage", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //  adType 0 banner 1 插屏 2 激励
    public void showAds(String jsonStr) {
        try {
            Logger.d(this, "showAds " + jsonStr);
            // A missing or malformed adType throws into the catch below, so the command is dropped
            // without any reply to Unity.
            JSONObject json = new JSONObject(jsonStr);
            int adType = json.getInt("adType");
            // Read before the switch, so the placement is stored even for ad types that do
            // nothing.
            if (json.has("adPlace")) {
                placement = json.getString("adPlace");
            }
            // 播放广告
            switch (adType) {
                // Banner requests through showAds are ignored; banners are driven by
                // onlyShowBanner, hideAds and the rotation timers.
                case 0:
                    break;
                case 1: { // 插屏
                    // Premium is read lazily from the "ffyyinfo" preferences, and a true value is
                    // cached in the field.
                    if (!isPremium) {
                        isPremium = SharedPreferencesUtils.getBoolean(mainActivity.activity, "ffyyinfo", "isPremium");
                    }

                    // Premium users get an immediate close status for the interstitial (adType 1,
                    // state 0), so Unity sees it as already finished.
                    if (isPremium) {
                        adStatus(1, 0);
                        break;
                    }
                    // When nothing is loaded no ad is shown and no message is sent; the preload
                    // cycle started by initInterstitialAd(false) keeps loading in the background.
                    if (isVivoInterstitialAdLoaded) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // canShowSplash on the application object is set to 0 before the
                                // interstitial is shown; the flag is cleared first so a second
                                // showAds before onAdReady fires again cannot show the same ad
                                // twice.
                                MyApplication.myApplication.canShowSplash = 0;
                                isVivoInterstitialAdLoaded = false;
                                vivoInterstitialAd.showAd();
                                Logger.d(this, "show vivoInterstitialAd");
                            }
                        });
                    }
                    break;
                }
                case 2: { // 激励
                    // Each rewarded request creates a new ad in show mode, which shows itself when
                    // ready; hasAd 1 for adType 2 is sent right away, before that load finishes or
                    // fails.
                    initReward(true);
                    adLoadedStatus(2, 1);
                    break;
                }
                default: {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logEvent(String jsonStr) {
        try {
            Logger.d(this, "logEvent " + jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logGlb() {
        Logger.d(this, "glb");
    }

    public void submitLeaderboard(int leaderType, long score) {
        try {
            Logger.d(this, "lb");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed at construction, so it reports when the instance was made, not the current time.
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Fixed answers; the activity argument is not read.
     */
    public boolean isSupported(Activity activity) {
        return true;
    }

    public boolean isUnsupported() {
        return false;
    }

    public int getZeroValue() {
        return 0;
    }

    public void onStop() {

    }

    // region 广告
    public void adLoadedStatus(int adType, int state) {
        try {
            JSONObject json = new JSONObject();
            // Same payload as adLoadStatus: msgType 0 with hasAd for the given ad type.
            json.put("msgType", 0);
            json.put("adType", adType);
            json.put("hasAd", state);
            json.put("function", "receivedAdMsg");
            SendMessage2u3d("ReceiveMessage", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Play-status message with adPlatform 0; state 1 is sent from onAdShow and 0 from onAdClose.
     */
    public void adStatus(int adType, int state) {
        try {
            JSONObject json = new JSONObject();
            json.put("msgType", 2);
            json.put("adType", adType);
            json.put("adPlatform", 0);
            json.put("adPlayStatus", state);
            json.put("function", "receivedAdMsg");
            SendMessage2u3d("ReceiveMessage", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initAds() {
        // Runs once; the flag is set only after the preload calls are made, on the UI thread where
        // the init poll posts it.
        if (isAdsInit) {
            return;
        }

        if (!isPremium) {
            isPremium = SharedPreferencesUtils.getBoolean(mainActivity.activity, "ffyyinfo", "isPremium");
        }
        Logger.d(this, "huawei ad params " +
                "bannerId " + bannerId +
                " interstitialId " + interstitialId +
                " rewardVideoId " + rewardVideoId +
                " nativeId " + nativeId +
                " " + nativeBannerSmallId +
                " isPremium " + isPremium);
        // Premium users skip the native banner and interstitial preloads, but initialisation is
        // still marked done and rewarded availability is still reported.
        if (!isPremium) {
            // Starting with the native banner means the first successful load sets showingIndex to
            // 3, which the rotation in refreshBanner then builds on.
            initNativeBannerAd(nativeBannerSmallId);
            initInterstitialAd(false);
        }

        isAdsInit = true;

        // Rewarded ads are loaded only on demand in showAds, so availability is reported as 1
        // without any preload.
        adLoadedStatus(2, 1);
    }


    // second 秒后刷新banner
    public void refreshBannerTask(final int second) {
        Logger.d("", "refreshBannerTask second " + second + " ad now " + showingIndex);
        // Cancelling first keeps a single pending rotation from this path; the scheduled
        // refreshBanner runs on a pool thread and posts its own view work to the UI thread.
        cancelRefreshBannerTask();
        refreshBannerTaskSF = service.schedule(new Runnable() {
            @Override
            public void run() {
                refreshBanner();
            }
        }, second, TimeUnit.SECONDS);
    }

    public void cancelRefreshBannerTask() {
        // The handle is left in the field after cancel; cancel(true) may interrupt a refresh that
        // is already running.
        if (refreshBannerTaskSF != null
                && !refreshBannerTaskSF.isCancelled()) {
            refreshBannerTaskSF.cancel(true);
        }
    }

    public void onlyShowBanner() {
        // hasBannerShow is set synchronously by addBanner and by showNativeBannerAd when a view is
        // cached, so the check at the end sees the result of the branch below.
        if (hasBannerShow) {
            return;
        }

        // The plain banner keeps its loaded view, so it can be reattached without a new load;
        // index 3 needs a native view cached in banners or nothing is attached.
        if (showingIndex == 1) { //1不需要初始化
            addBanner();
        } else if (showingIndex == 3) {
            showNativeBannerAd(nativeBannerSmallId);
        }

        // Example: showingIndex 3 with no cached native view leaves hasBannerShow false, so
        // refreshBanner removes the native banner and loads a plain one. With showingIndex 0, as
        // before any banner has loaded, refreshBanner does nothing.
        if (!hasBannerShow) { //仍没有banner展示 那么就再加载一次
            Logger.d(this, "now no banner init now");
            refreshBanner();
        }
    }

    public void refreshBanner() {
        // Re-read on every call, without the lazy caching used elsewhere, so premium turned on
        // later stops the rotation at the next timer.
        isPremium = SharedPreferencesUtils.getBoolean(mainActivity.activity, "ffyyinfo", "isPremium");
        if (isPremium) {//专业版隐藏广告
            return;
        }

        // banner 与 nativeBanner 交替展示
        if (showingIndex == 1) {
            // Switching kinds fully destroys the current one first; the new load then calls
            // addBanner or showNativeBannerAd from its onAdReady, which schedules the next
            // 15-second switch.
            removeBanner(true);
            initNativeBannerAd(nativeBannerSmallId);
        } else if (showingIndex == 3) {
            removeNativeBannerAd(nativeBannerSmallId, true);
            initBanner();
        }
    }

    public void initBanner() {
        Logger.d(this, "initBanner");
        // The SDK's own refresh interval is set to 15 seconds; the swap between banner kinds is
        // handled separately by refreshBannerTask.
        AdParams.Builder builder = new AdParams.Builder(bannerId);
        builder.setRefreshIntervalSeconds(15);
        final AdParams adParams = builder.build();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any earlier banner object is destroyed before a new one replaces it, and its
                    // loaded bit is cleared.
                    if (vivoBannerAd != null) {
                        vivoBannerAd.destroy();
                        bannerLoadedStatus = 0;
                    }

                    vivoBannerAd = new UnifiedVivoBannerAd(activity, adParams, new UnifiedVivoBannerAdListener() {
                        @Override
                        public void onAdReady(View bannerView) {//广告加载成功回调，获取到View
                            Logger.d("Banner", "execute");
                            vivoBannerAdView = bannerView;
                            // Bitwise OR sets the lowest bit, so 0 becomes 1 and a repeated ready
                            // callback leaves it at 1.
                            bannerLoadedStatus = bannerLoadedStatus | 1;
                            addBanner();
                        }

                        @Override
                        public void onAdShow() {
                            Logger.d("Banner", "execute");
                        }

                        @Override
                        public void onAdClick() {
                            Logger.d("Banner", "execute");
                            // A click or close replaces the pending 15-second rotation with one 5
                            // seconds later; this schedule is not stored in refreshBannerTaskSF,
                            // so cancelRefreshBannerTask does not reach it.
                            cancelRefreshBannerTask();
                            service.schedule(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.d("Banner", "after 5s refreshBanner");
                                    refreshBanner();
                                }
                            }, 5, TimeUnit.SECONDS);
                        }

                        @Override
                        public void onAdClose() {
                            Logger.d("Banner", "execute");
                            cancelRefreshBannerTask();
                            service.schedule(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.d("Banner", "after 5s refreshBanner");
                                    refreshBanner();
                                }
                            }, 5, TimeUnit.SECONDS);
                        }

                        @Override
                        public void onAdFailed(VivoAdError vivoAdError) {
                            Logger.d("Banner", "execute " + vivoAdError.toString());
                            // On failure the plain banner is given up for this round: an analytics
                            // event is recorded and a native banner load starts 10 seconds later,
                            // whatever showingIndex is.
                            trackDesignEvent("Load_Ads_Fail_Banner", "");
                            service.schedule(new Runnable() {
                                @Override
                                public void run() {
                                    initNativeBannerAd(nativeBannerSmallId);
                                }
                            }, 10, TimeUnit.SECONDS);
                        }
                    });
                    vivoBannerAd.loadAd();
                } catch (Exception e) {
                    Logger.d(this, "error " + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }


    public void addBanner() {
        // Set before the UI work so a caller such as onlyShowBanner sees it as true right away;
        // the UI step clears it again if it has to back out.
        hasBannerShow = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (vivoBannerAd != null && vivoBannerAdView != null) {
                    // showingIndex becomes 1 even when isNativeShowing stops the attach, so the
                    // next rotation still switches to the native banner.
                    showingIndex = 1;

                    if (isNativeShowing) {
                        Logger.d(this, "show banner isNativeShowing " + isNativeShowing);
                        hasBannerShow = false;
                        return;
                    }
                    Logger.d("banner", "add banner to view");
                    // A new wrapper is added to the content view on each call, bottom-centred,
                    // with a top margin taken from the application's notchHeight.
                    FrameLayout frameLayout = new FrameLayout(activity);
                    frameLayout.addView(vivoBannerAdView);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    params.topMargin = MyApplication.myApplication.notchHeight;
                    activity.addContentView(frameLayout, params);
                }
            }
        });
        // Scheduled whether or not the UI step attached anything, so rotation continues even with
        // no loaded banner.
        refreshBannerTask(15);
    }

    public void removeBanner(final boolean isFull) {
        // With no banner marked as shown this does nothing at all, including not destroying the
        // SDK object.
        if (!hasBannerShow) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (vivoBannerAdView != null) {
                        ViewGroup parentView = (ViewGroup) vivoBannerAdView.getParent();
                        if (parentView != null) {
                            parentView.removeView(vivoBannerAdView);
                        }
                        // isFull false (used by hideAds) only detaches the view, keeping it and
                        // the SDK object so addBanner can attach them again; true also destroys
                        // the SDK object and forgets the view, as refreshBanner needs before
                        // loading the other kind.
                        if (isFull) {
                            vivoBannerAdView = null;
                            if (vivoBannerAd != null) {
                                vivoBannerAd.destroy();
                                bannerLoadedStatus = 0;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public void hideAds(String jsonStr) {
        try {
            Logger.d(this, "dd " + jsonStr);
            JSONObject json = new JSONObject(jsonStr);
            // Only adType 0 is handled; other types, or JSON without adType, do nothing.
            int adType = json.getInt("adType");
            switch (adType) {
                case 0: { // banner
                    // The current kind is detached without being destroyed, then marked hidden and
                    // its pending rotation cancelled, so a later onlyShowBanner can reattach the
                    // same ad.
                    if (showingIndex == 1) {
                        removeBanner(false);
                    } else if (showingIndex == 3) {
                        removeNativeBannerAd(nativeBannerSmallId, false);
                    }
                    hasBannerShow = false;
                    cancelRefreshBannerTask();
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackDesignEvent(String eventId, String adId) {
        try {
            // Only eventId is sent to GameAnalytics; the adId argument is not passed on, and
            // exceptions from the call are caught and logged.
            GameAnalytics.addDesignEvent(eventId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //  region native banner

    private void initNativeBannerAd(final String adId) {
        // The whole setup runs on the UI thread and first fully removes any earlier native banner
        // with this id, so the maps hold at most one entry per id.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    removeNativeBannerAd(adId, true);
                    AdParams.Builder builder = new AdParams.Builder(adId);
                    builder.setVideoPolicy(1);
                    builder.setNativeExpressWidth(230); //单位dp

                    UnifiedVivoNativeExpressAd mVivoNativeExpressAd = new UnifiedVivoNativeExpressAd(activity, builder.build(), new UnifiedVivoNativeExpressAdListener() {
                        @Override
                        public void onAdReady(VivoNativeExpressView vivoNativeExpressView) {
                            vivoNativeExpressView.setMediaListener(new MediaListener() {
                                @Override
                                public void onVideoStart() {
                                    Logger.d("NativeBannerExpressAd", "execute");
                                }

                                @Override
                                public void onVideoPause() {
                                    Logger.d("NativeBannerExpressAd", "execute");
                                }

                                @Override
                                public void onVideoPlay() {
                                    Logger.d("NativeBannerExpressAd", "execute");
                                }

                                @Override
                                public void onVideoError(VivoAdError vivoAdError) {
                                    Logger.d("NativeBannerExpressAd", "execute");
                                }

                                @Override
                                public void onVideoCompletion() {
                                    Logger.d("NativeBannerExpressAd", "execute");
                                }

                                @Override
                                public void onVideoCached() {
                                    Logger.d("NativeBannerExpressAd", "execute");
                                }
                            });
                            // Cached before showing because showNativeBannerAd reads the view from
                            // the map, not from this callback.
                            banners.put(adId, vivoNativeExpressView);
                            showNativeBannerAd(adId);
                        }

                        @Override
                        public void onAdFailed(VivoAdError vivoAdError) {
                            Logger.d("NativeBannerExpressAd", "execute " + vivoAdError.toString() + " " + adId);
                            service.schedule(new Runnable() {
                                @Override
                                public void run() {
                                    // Only a failure of the small native banner id falls back to a
                                    // plain banner, 10 seconds later.
                                    if (nativeBannerSmallId.equals(adId)) {
                                        initBanner();//nativeBanner加载失败改用banner
                                    }
                                }
                            }, 10, TimeUnit.SECONDS);
                        }

                        @Override
                        public void onAdShow(VivoNativeExpressView vivoNativeExpressView) {
                            Logger.d("NativeBannerExpressAd", "execute");
                        }

                        @Override
                        public void onAdClick(VivoNativeExpressView vivoNativeExpressView) {
                            Logger.d("NativeBannerExpressAd", "execute");
                            cancelRefreshBannerTask();
                            service.schedule(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.d("NativeExpressBannerAd", "after 5s refreshBanner");
                                    refreshBanner();
                                }
                            }, 5, TimeUnit.SECONDS);
                        }

                        @Override
                        public void onAdClose(VivoNativeExpressView vivoNativeExpressView) {
                            Logger.d("NativeBannerExpressAd", "execute");
                            // The closed view is destroyed and dropped from the cache;
                            // showingIndex stays 3, so the refresh 5 seconds later loads a plain
                            // banner.
                            removeNativeBannerAd(adId, true);
                            cancelRefreshBannerTask();
                            service.schedule(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.d("Banner", "after 5s refreshBanner");
                                    refreshBanner();
                                }
                            }, 5, TimeUnit.SECONDS);
                        }
                    });
                    //开始拉取广告
                    mVivoNativeExpressAd.loadAd();
                    // The SDK object stays referenced in bannersAd for as long as its id is in the
                    // map.
                    bannersAd.put(adId, mVivoNativeExpressAd);
                } catch (Exception e) {
                    Logger.d(this, "initNativeAd error " + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }


    public void removeNativeBannerAd(final String adId, final boolean isFull) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // The shared container is detached and emptied whatever adId is, which also
                    // frees the cached view of its parent so it can be attached again.
                    if (nativeBannerFrameLayout != null) {
                        ViewGroup parentView = (ViewGroup) nativeBannerFrameLayout.getParent();
                        if (parentView != null) {
                            parentView.removeView(nativeBannerFrameLayout);
                        }
                        nativeBannerFrameLayout.removeAllViews();
                        nativeBannerFrameLayout = null;
                    }

                    // isFull false keeps the cached view, now detached from the old container, so
                    // showNativeBannerAd can attach it again.
                    if (isFull) {
                        VivoNativeExpressView nativeBanner = banners.remove(adId);
                        if (nativeBanner != null) {
                            nativeBanner.destroy();
                        }
                        bannersAd.remove(adId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void showNativeBannerAd(final String adId) {
        VivoNativeExpressView nativeBanner = banners.get(adId);
        // With no cached view, nothing is marked shown and no rotation is scheduled, which lets
        // onlyShowBanner fall through to refreshBanner.
        if (nativeBanner == null) {
            return;
        }
        // Marked shown as in addBanner, so onlyShowBanner does not go on to refreshBanner.
        hasBannerShow = true;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the small native banner id sets showingIndex to 3, which lets
                    // refreshBanner switch away from it.
                    if (nativeBannerSmallId.equals(adId)) {
                        showingIndex = 3;
                    }

                    // As in addBanner, this check happens after showingIndex is set, so the
                    // rotation order is kept even when nothing is attached.
                    if (isNativeShowing) {
                        Logger.d(this, "show nativeNanner isNativeShowing " + isNativeShowing);
                        hasBannerShow = false;
                        return;
                    }

                    // Any previous container is detached before a new one replaces it, so at most
                    // one native banner container is in the content view from this path.
                    if (nativeBannerFrameLayout != null) {
                        ViewGroup parentView = (ViewGroup) nativeBannerFrameLayout.getParent();
                        if (parentView != null) {
                            parentView.removeView(nativeBannerFrameLayout);
                        }
                        nativeBannerFrameLayout = null;
                    }

                    // The container is bottom-centred with no notch margin, unlike the plain
                    // banner wrapper.
                    nativeBannerFrameLayout = new FrameLayout(activity);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    activity.addContentView(nativeBannerFrameLayout, params);
                    nativeBannerFrameLayout.removeAllViews();
                    nativeBannerFrameLayout.addView(nativeBanner);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Scheduled even if the UI step backs out, so the swap to a plain banner still happens 15
        // seconds later.
        refreshBannerTask(15);
    }
    // endregion

    // region 插屏 激励
    public void initInterstitialAd(final boolean showAds) {
        Logger.d(this, "initInterstitialAd");
        if (vivoInterstitialAd != null) {
            vivoInterstitialAd = null;
        }

        // A new SDK object is built on each call. With showAds true it shows itself as soon as it
        // loads, with no retry on failure; with false it only preloads, reloads after each close
        // and retries failed loads.
        AdParams.Builder builder = new AdParams.Builder(interstitialId);
        builder.setBackUrlInfo(new BackUrlInfo("vivobrowser://browser.vivo.com", "go"));
        AdParams adParams = builder.build();
        vivoInterstitialAd = new UnifiedVivoInterstitialAd(activity, adParams, new UnifiedVivoInterstitialAdListener() {
            @Override
            public void onAdReady() {
                Logger.d(this, "UnifiedVivoInterstitialAd execute");
                // Unity is told an interstitial is available before the loaded flag is set, in
                // both modes.
                adLoadStatus(1, 1);
                isVivoInterstitialAdLoaded = true;
                interstitialRetryAttempt = 0;
                if (showAds) {
                    MyApplication.myApplication.canShowSplash = 0;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isVivoInterstitialAdLoaded = false;
                            vivoInterstitialAd.showAd();
                        }
                    });
                }
            }

            @Override
            public void onAdShow() {
                Logger.d(this, "UnifiedVivoInterstitialAd execute");
                trackDesignEvent("Huawei_Show_Inter", "");
                adStatus(1, 1);
            }

            @Override
            public void onAdClick() {
                Logger.d(this, "UnifiedVivoInterstitialAd execute");
                trackDesignEvent("Click_Inter", "");
            }

            @Override
            public void onAdClose() {
                Logger.d(this, "UnifiedVivoInterstitialAd execute");
                // The close status is sent in both modes, but only preload mode loads the next
                // interstitial straight away.
                adStatus(1, 0);
                if (!showAds) {
                    initInterstitialAd(false);
                }
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                Logger.d(this, "UnifiedVivoInterstitialAd " + vivoAdError.toString());
                // A failed show-mode load sends nothing to Unity and is not retried.
                if (showAds) {
                    return;
                }

                // 重试
                interstitialRetryAttempt = interstitialRetryAttempt + 1;
                // Delay in seconds is 2 to the power of the failure count, capped at six: 1
                // failure gives 2 s, 2 give 4 s, 3 give 8 s, and 6 or more give 64 s. Powers of
                // two are exact, so the int cast loses nothing.
                final double retryDelay = Math.pow(2, Math.min(6, interstitialRetryAttempt));
                service.schedule(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            initInterstitialAd(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, (int) retryDelay, TimeUnit.SECONDS);

                trackDesignEvent("Load_Ads_Fail_Inter", "");
            }
        });
        vivoInterstitialAd.setMediaListener(new MediaListener() {
            @Override
            public void onVideoStart() {
            }

            @Override
            public void onVideoPause() {
            }

            @Override
            public void onVideoPlay() {
            }

            @Override
            public void onVideoError(VivoAdError vivoAdError) {
                Logger.d(this, "UnifiedVivoInterstitialAd execute " + vivoAdError.toString());
            }

            @Override
            public void onVideoCompletion() {
            }

            @Override
            public void onVideoCached() {
            }
        });
        // The object and its listeners are created on the calling thread, which may be a pool
        // thread during retries, while loadAd itself is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vivoInterstitialAd.loadAd();
            }
        });
    }

    public void initReward(final boolean showAds) {
        Logger.d(this, "initReward");
        if (vivoRewardVideoAd != null) {
            vivoRewardVideoAd = null;
        }

        AdParams.Builder builder = new AdParams.Builder(rewardVideoId);
        builder.setBackUrlInfo(new BackUrlInfo("vivobrowser://browser.vivo.com", "go"));
        AdParams adParams = builder.build();
        vivoRewardVideoAd = new UnifiedVivoRewardVideoAd(activity, adParams, new UnifiedVivoRewardVideoAdListener() {
            @Override
            public void onAdReady() {
                Logger.d("vivoRewardVideoAd", "execute");
                // Availability is reported on every successful load, and the failure count
                // restarts so the next backoff begins at 2 seconds.
                adLoadStatus(2, 1);
                rewardedRetryAttempt = 0;
                if (showAds) {
                    MyApplication.myApplication.canShowSplash = 0;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            vivoRewardVideoAd.showAd(activity);
                        }
                    });
                }
            }

            @Override
            public void onAdShow() {
                Logger.d("vivoRewardVideoAd", "execute");
                trackDesignEvent("Huawei_RewardPos_" + placement, "");
                adStatus(2, 1);
            }

            @Override
            public void onAdClick() {
                Logger.d("vivoRewardVideoAd", "execute");
            }

            @Override
            public void onAdClose() {
                Logger.d("vivoRewardVideoAd", "execute");

                // The close status is always sent; a show-mode ad is not replaced after closing,
                // since showAds creates a new one for each request.
                adStatus(2, 0);
                if (showAds) {
                    return;
                }

                initReward(false);
            }

            @Override
            public void onRewardVerify() {
                Logger.d("vivoRewardVideoAd", "execute");
                // The reward comes from the SDK's verify callback, separate from close, so Unity
                // can get reward 1 before the close status.
                adReward(2, 1);
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                Logger.d("vivoRewardVideoAd", "execute " + vivoAdError.toString());
                trackDesignEvent("Huawei_Load_Ads_Fail_Reward", "");
                // A failed show-mode load shows a "No Ads" toast and sends hasAd 1 for adType 2;
                // preload mode instead retries with the same doubling delay as the interstitial, 2
                // seconds up to 64.
                if (showAds) {
                    showToast("No Ads");
                    adLoadStatus(2, 1);
                } else {
                    // 重试
                    rewardedRetryAttempt = rewardedRetryAttempt + 1;
                    final double retryDelay = Math.pow(2, Math.min(6, rewardedRetryAttempt));
                    Logger.d("vivoRewardVideoAd", "retryDelay " + retryDelay + " " + rewardedRetryAttempt);
                    service.schedule(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                initReward(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, (int) retryDelay, TimeUnit.SECONDS);
                }
            }
        });
        vivoRewardVideoAd.setMediaListener(new MediaListener() {
            @Override
            public void onVideoStart() {
                Logger.d("vivoRewardVideoAd", "execute");
            }

            @Override
            public void onVideoPause() {
                Logger.d("vivoRewardVideoAd", "execute");
            }

            @Override
            public void onVideoPlay() {
                Logger.d("vivoRewardVideoAd", "execute");
            }

            @Override
            public void onVideoError(VivoAdError vivoAdError) {
                Logger.d("vivoRewardVideoAd", "execute");
            }

            @Override
            public void onVideoCompletion() {
                Logger.d("vivoRewardVideoAd", "execute");
            }

            @Override
            public void onVideoCached() {
                Logger.d("vivoRewardVideoAd", "execute");
            }
        });
        // As with the interstitial, only loadAd is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vivoRewardVideoAd.loadAd();
            }
        });
    }
    // endregion

    public void logPlacementId(String placementId) {
        Logger.d(this, "id " + placementId);
    }


    public void showToast(final String msg) {
        // Posted to the UI thread so the toast can be made from the pool threads that report
        // rewarded load failures; it uses the singleton's stored Activity.
        mainActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mainActivity.activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
