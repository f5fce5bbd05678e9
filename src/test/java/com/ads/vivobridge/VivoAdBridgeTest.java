/*
 * Tests the bridge under Robolectric by making its public calls and reading back their effects.
 * Messages to Unity and design events are parsed from ShadowLog, where UnityPlayer and
 * GameAnalytics write them, and the ad on screen is found with adAtBottom. setUp clears the
 * bridge's static mainActivity by reflection before calling getInstance, and tearDown stops the
 * bridge's executor. StandInAd fails to load when the position id is empty and loads for any other
 * id, so each test picks its failures through the ids it passes to init. Delays are measured on
 * the wall clock.
 */
package com.ads.vivobridge;

import static com.ads.vivobridge.UnityExample.adAtBottom;
import static com.ads.vivobridge.UnityExample.fromUnity;
import static com.ads.vivobridge.UnityExample.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.unity3d.player.MyApplication;
import com.unity3d.player.UnityPlayer;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the bridge as Unity does: getInstance on an activity, public calls from a thread of its
 * own, and what UnityPlayer receives read back from the log.
 */
@RunWith(RobolectricTestRunner.class)
public class VivoAdBridgeTest {

    private Activity activity;
    private VivoAdBridge bridge;
    /**
     * Wall-clock time just before getInstance; the test expects getTimestamp to fall between this
     * and the moment it is asserted.
     */
    private long created;

    @Before
    public void setUp() throws Exception {
        Field single = VivoAdBridge.class.getDeclaredField("mainActivity");
        single.setAccessible(true);
        // Passing a null target sets a static field; if mainActivity were an instance field, set
        // would throw.
        single.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        created = System.currentTimeMillis();
        bridge = VivoAdBridge.getInstance(activity);
    }

    @After
    public void tearDown() {
        // shutdownNow drops pending scheduled work, so retries and banner rotations from one test
        // cannot run into the next.
        bridge.service.shutdownNow();
    }

    // region helpers

    private void init(String bannerId, String interstitialId, String rewardId, String nativeSmallId) throws Exception {
        // The open-ad, native and native-full ids are fixed. Tests pass an empty string for any of
        // the other four to make that slot's loads fail.
        fromUnity(() -> bridge.initWithOpenAdId(bannerId, interstitialId, rewardId, "open-ad", "native", nativeSmallId, "native-full"));
    }

    private VivoNativeExpressView nativeBannerShown() throws Exception {
        // Waits up to 5 s; a regular banner at the bottom, or none at all, keeps it waiting.
        assertTrue(pumpUntil(() -> adAtBottom(activity) instanceof VivoNativeExpressView, 5000));
        return (VivoNativeExpressView) adAtBottom(activity);
    }

    /**
     * What Unity received, each message as "field adType=value".
     */
    private static List<String> sent() {
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            try {
                // Parses the JSON after the first space, dropping the "sdk.ReceiveMessage "
                // prefix; a message that is not JSON fails the test and shows the raw text.
                JSONObject json = new JSONObject(item.msg.substring(item.msg.indexOf(' ') + 1));
                // One message can add several entries, in this field order; for example
                // {"adType":1,"adPlayStatus":1} gives "adPlayStatus 1=1". A payment message has
                // none of these fields, so it adds nothing.
                for (String field : new String[]{"hasAd", "reward", "adPlayStatus"}) {
                    if (json.has(field)) {
                        sent.add(field + " " + json.getInt("adType") + "=" + json.getInt(field));
                    }
                }
            } catch (JSONException e) {
                throw new AssertionError(item.msg, e);
            }
        }
        return sent;
    }

    private static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameAnalytics")) {
            // Leaves only the event id after the prefix that GameAnalytics writes.
            events.add(item.msg.replace("design event ", ""));
        }
        return events;
    }

    private static long count(List<String> list, String value) {
        // Counts exact matches, so a test can wait for a message that repeats, such as a second
        // interstitial preload.
        return list.stream().filter(value::equals).count();
    }

    /**
     * Scheduled work runs on real time: allows a little early and a slow machine's lag.
     */
    private static void assertSecondsSince(int seconds, long start) {
        long elapsed = System.currentTimeMillis() - start;
        // The accepted window is seconds*1000-300 to seconds*1000+1500 ms; for 2 s that is 1700 to
        // 3500 ms.
        assertTrue(elapsed + " ms", elapsed >= seconds * 1000L - 300 && elapsed <= seconds * 1000L + 1500);
    }

    private void setPremium() {
        // commit stores the flag synchronously, so it is saved before init runs.
        activity.getSharedPreferences("ffyyinfo", Context.MODE_PRIVATE).edit().putBoolean("isPremium", true).commit();
    }

    // endregion

    @Test
    public void initShowsTheNativeBannerAtTheBottomAndPreloadsTheInterstitial() throws Exception {
        init("banner", "interstitial", "reward", "native-small");
        // The interstitial's message comes last, so waiting for it means both preloads have
        // answered.
        assertTrue(pumpUntil(() -> sent().contains("hasAd 1=1"), 5000));
        // Exactly two messages are expected, rewarded availability before the interstitial;
        // showing the native banner sends nothing to Unity.
        assertEquals(List.of("hasAd 2=1", "hasAd 1=1"), sent());
        // The view at the bottom must be the very object the bridge stored under the native-small
        // id.
        assertSame(bridge.banners.get("native-small"), nativeBannerShown());
        // init is expected to save the open-ad id under game_info.
        assertEquals("open-ad", activity.getSharedPreferences("game_info", Context.MODE_PRIVATE).getString("openAdId", null));
    }

    @Test
    public void premiumUserGetsNoAdsAndAnInterstitialClosesAtOnce() throws Exception {
        setPremium();
        init("banner", "interstitial", "reward", "native-small");
        assertTrue(pumpUntil(() -> sent().contains("hasAd 2=1"), 5000));
        // With the premium flag, an interstitial request should get only a closed status,
        // "adPlayStatus 1=0", and onlyShowBanner should create no banner at all.
        fromUnity(() -> bridge.showAds("{\"adType\":1}"));
        fromUnity(bridge::onlyShowBanner);
        pumpUntil(() -> false, 500);
        assertEquals(List.of("hasAd 2=1", "adPlayStatus 1=0"), sent());
        assertNull(adAtBottom(activity));
        assertNull(bridge.vivoBannerAd);
    }

    @Test
    public void interstitialIsShownOnceLoadedThenTheNextIsPreloaded() throws Exception {
        // Before init there is no interstitial, so this request must send nothing.
        fromUnity(() -> bridge.showAds("{\"adType\":1}"));
        pumpUntil(() -> false, 300);
        assertEquals(List.of(), sent());

        init("banner", "interstitial", "reward", "native-small");
        assertTrue(pumpUntil(() -> sent().contains("hasAd 1=1"), 5000));
        fromUnity(() -> bridge.showAds("{\"adType\":1}"));
        // Two "hasAd 1=1" entries are expected: the first preload, and the preload made after the
        // shown ad closes.
        assertTrue(pumpUntil(() -> count(sent(), "hasAd 1=1") == 2, 2000));
        // The sequence traced is rewarded ready, interstitial ready, shown (1=1), closed (1=0),
        // then interstitial ready again.
        assertEquals(List.of("hasAd 2=1", "hasAd 1=1", "adPlayStatus 1=1", "adPlayStatus 1=0", "hasAd 1=1"), sent());
        assertEquals(List.of("Huawei_Show_Inter"), events());
        // Showing the interstitial is expected to leave canShowSplash at 0.
        assertEquals(0, MyApplication.myApplication.canShowSplash);
    }

    @Test
    public void failedInterstitialPreloadIsRetriedAfter2ThenAfter4Seconds() throws Exception {
        // An empty interstitial id makes every interstitial load fail.
        init("banner", "", "reward", "native-small");
        assertTrue(pumpUntil(() -> count(events(), "Load_Ads_Fail_Inter") == 1, 5000));
        // Each timestamp is taken when a failure is seen, so the gaps measure the retry delays: 2
        // s, then 4 s.
        long first = System.currentTimeMillis();
        assertTrue(pumpUntil(() -> count(events(), "Load_Ads_Fail_Inter") == 2, 5000));
        assertSecondsSince(2, first);
        long second = System.currentTimeMillis();
        // The 7000 ms limit covers the 4 s delay plus the 1.5 s of lag that assertSecondsSince
        // accepts.
        assertTrue(pumpUntil(() -> count(events(), "Load_Ads_Fail_Inter") == 3, 7000));
        assertSecondsSince(4, second);
        assertFalse(sent().contains("hasAd 1=1"));
    }

    @Test
    public void rewardedVideoIsReportedAtOnceThenShownRewardedAndClosed() throws Exception {
        init("banner", "interstitial", "reward", "native-small");
        assertTrue(pumpUntil(() -> sent().contains("hasAd 1=1"), 5000));
        fromUnity(() -> bridge.showAds("{\"adType\":2,\"adPlace\":\"level_end\"}"));
        // Checked just after the call joins, with no pumping, so the second availability report
        // must be sent on the calling thread itself.
        assertEquals(2, count(sent(), "hasAd 2=1"));
        assertTrue(pumpUntil(() -> sent().contains("adPlayStatus 2=0"), 2000));
        List<String> sent = sent();
        // Only the last four messages are compared, because the init reports come before them.
        assertEquals(List.of("hasAd 2=1", "adPlayStatus 2=1", "reward 2=1", "adPlayStatus 2=0"), sent.subList(sent.size() - 4, sent.size()));
        // The adPlace value from the JSON becomes part of the event id.
        assertEquals(List.of("Huawei_RewardPos_level_end"), events());
    }

    @Test
    public void failedRewardedLoadToastsNoAdsAndStillReportsAvailable() throws Exception {
        // An empty reward id makes every rewarded load fail.
        init("banner", "interstitial", "", "native-small");
        assertTrue(pumpUntil(() -> sent().contains("hasAd 1=1"), 5000));
        fromUnity(() -> bridge.showAds("{\"adType\":2}"));
        assertTrue(pumpUntil(() -> "No Ads".equals(ShadowToast.getTextOfLatestToast()), 2000));
        // Three rewarded availability reports are expected even though the load fails, with no
        // play status or reward.
        assertEquals(List.of("hasAd 2=1", "hasAd 1=1", "hasAd 2=1", "hasAd 2=1"), sent());
        assertEquals(List.of("Huawei_Load_Ads_Fail_Reward"), events());
    }

    @Test
    public void bannerFormatsAlternateEvery15SecondsAndAClickRefreshesIn5() throws Exception {
        init("banner", "interstitial", "reward", "native-small");
        VivoNativeExpressView nativeBanner = nativeBannerShown();
        long shown = System.currentTimeMillis();
        fromUnity(bridge::onlyShowBanner);
        // While the native banner is up, onlyShowBanner should keep that same view and create no
        // regular banner.
        pumpUntil(() -> false, 300);
        assertSame(nativeBanner, adAtBottom(activity));
        assertNull(bridge.vivoBannerAd);

        // 18 s allows for the 15 s rotation plus lag.
        assertTrue(pumpUntil(() -> adAtBottom(activity) != null && !(adAtBottom(activity) instanceof VivoNativeExpressView), 18000));
        assertSecondsSince(15, shown);
        // The replaced native view must be detached from the window, not just covered.
        assertFalse(nativeBanner.isAttachedToWindow());

        View banner = adAtBottom(activity);
        // Hiding and then showing again must bring back the same banner object rather than load a
        // new one.
        fromUnity(() -> bridge.hideAds("{\"adType\":0}"));
        pumpUntil(() -> false, 300);
        assertNull(adAtBottom(activity));
        fromUnity(bridge::onlyShowBanner);
        pumpUntil(() -> false, 300);
        assertSame(banner, adAtBottom(activity));

        long clicked = System.currentTimeMillis();
        banner.performClick();
        // A click on the regular banner is expected to bring back the native format after 5 s.
        assertTrue(pumpUntil(() -> adAtBottom(activity) instanceof VivoNativeExpressView, 8000));
        assertSecondsSince(5, clicked);
    }

    @Test
    public void hiddenNativeBannerStaysHiddenThenTheSameViewComesBack() throws Exception {
        init("banner", "interstitial", "reward", "native-small");
        VivoNativeExpressView nativeBanner = nativeBannerShown();
        fromUnity(() -> bridge.hideAds("{\"adType\":0}"));
        // 16 s is longer than one 15 s rotation, so a hidden banner must stay out of view even
        // when a rotation falls due.
        pumpUntil(() -> false, 16000);
        assertNull(adAtBottom(activity));
        assertNull(bridge.vivoBannerAd);

        fromUnity(bridge::onlyShowBanner);
        pumpUntil(() -> false, 300);
        // The same native view object is expected to be reattached, not a new load.
        assertSame(nativeBanner, adAtBottom(activity));
        assertTrue(nativeBanner.isAttachedToWindow());
    }

    @Test
    public void closedNativeBannerGoesAtOnceAndAFailedBannerFallsBackToNativeAfter10Seconds() throws Exception {
        // An empty banner id makes the regular banner fail, while the native banner still loads.
        init("", "interstitial", "reward", "native-small");
        VivoNativeExpressView nativeBanner = nativeBannerShown();
        long closed = System.currentTimeMillis();
        // Child 0 is the "Close" control, the only child StandInAdView adds.
        nativeBanner.getChildAt(0).performClick();
        pumpUntil(() -> false, 300);
        assertNull(adAtBottom(activity));

        // About 5 s after the close, the regular banner is tried and fails.
        assertTrue(pumpUntil(() -> events().contains("Load_Ads_Fail_Banner"), 8000));
        assertSecondsSince(5, closed);
        long failed = System.currentTimeMillis();
        // 10 s after that failure, the native banner is expected to come back.
        assertTrue(pumpUntil(() -> adAtBottom(activity) instanceof VivoNativeExpressView, 12000));
        assertSecondsSince(10, failed);
    }

    @Test
    public void failedNativeBannerFallsBackToTheRegularBannerAfter10Seconds() throws Exception {
        // An empty native-small id makes the native banner fail; the regular banner is expected
        // about 11 s after init, which means 10.7 to 12.5 s.
        init("banner", "interstitial", "reward", "");
        long started = System.currentTimeMillis();
        assertTrue(pumpUntil(() -> adAtBottom(activity) != null, 14000));
        assertFalse(adAtBottom(activity) instanceof VivoNativeExpressView);
        assertSecondsSince(11, started);
    }

    @Test
    public void buyResultSendsThePaymentOnlyForADecimalOrderId() throws Exception {
        // "1001" is a decimal number and "order-7" is not, so only the first call may send
        // anything.
        fromUnity(() -> bridge.buyResult("1001", 1));
        fromUnity(() -> bridge.buyResult("order-7", 1));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UnityPlayer");
        assertEquals(1, logs.size());
        // payId is expected as a JSON number, not a string.
        assertEquals("sdk.ReceiveMessage {\"msgType\":10,\"adType\":0,\"payId\":1001,\"payStatus\":1,\"function\":\"receivedAdMsg\"}", logs.get(0).msg);
    }

    @Test
    public void messagesToUnityCarryTheirTypeAndFields() {
        // These calls run on the test thread, and the log is read with no pumping, so each must
        // send its message synchronously.
        bridge.adLoadStatus(1, 0);
        bridge.adLoadedStatus(2, 1);
        bridge.adStatus(1, 3, 1);
        bridge.adStatus(2, 0);
        bridge.adReward(2, 1);
        VivoAdBridge.SendMessage2u3d("ReceiveMessage", "{}");
        List<String> received = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            received.add(item.msg);
        }
        assertEquals(List.of(
                "sdk.ReceiveMessage {\"msgType\":0,\"adType\":1,\"hasAd\":0,\"function\":\"receivedAdMsg\"}",
                "sdk.ReceiveMessage {\"msgType\":0,\"adType\":2,\"hasAd\":1,\"function\":\"receivedAdMsg\"}",
                "sdk.ReceiveMessage {\"msgType\":2,\"adType\":1,\"adPlatform\":3,\"adPlayStatus\":1,\"function\":\"receivedAdMsg\"}",
                "sdk.ReceiveMessage {\"msgType\":2,\"adType\":2,\"adPlatform\":0,\"adPlayStatus\":0,\"function\":\"receivedAdMsg\"}",
                "sdk.ReceiveMessage {\"msgType\":1,\"adType\":2,\"reward\":1,\"function\":\"receivedAdMsg\"}",
                "sdk.ReceiveMessage {}"), received);
    }

    @Test
    public void trackDesignEventSendsADesignEvent() throws Exception {
        fromUnity(() -> bridge.trackDesignEvent("Level_Start", "ad"));
        assertEquals(List.of("Level_Start"), events());
    }

    @Test
    public void logCallsWriteLinesAndPlainAnswersHold() throws Exception {
        fromUnity(() -> {
            bridge.logEvent("{\"e\":1}");
            bridge.logGlb();
            bridge.submitLeaderboard(1, 20L);
            bridge.logPlacementId("p1");
            // onStop adds no line, so four calls give four lines.
            bridge.onStop();
        });
        List<String> lines = new ArrayList<>();
        // The bridge's own lines are read under its class name as the tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(VivoAdBridge.class.getName())) {
            lines.add(item.msg);
        }
        assertEquals(List.of("logEvent {\"e\":1}", "glb", "lb", "id p1"), lines);
        // getTimestamp must lie between creation time and now.
        assertTrue(bridge.getTimestamp() >= created && bridge.getTimestamp() <= System.currentTimeMillis());
        assertTrue(bridge.isSupported(activity));
        assertFalse(bridge.isUnsupported());
        assertEquals(0, bridge.getZeroValue());
    }

    @Test
    public void showToastShowsTheMessage() throws Exception {
        fromUnity(() -> bridge.showToast("Saved"));
        assertTrue(pumpUntil(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()), 1000));
    }
}
