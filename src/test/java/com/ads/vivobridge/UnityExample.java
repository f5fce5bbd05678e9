/*
 * Scripts one printed walk-through of the bridge. Each step makes a call on a fresh thread and
 * joins it, pumps the main looper for a fixed time so posted and scheduled work can run, then
 * prints what changed. report keeps a cursor into the shared Robolectric log, so each step prints
 * only lines logged since the previous one, then names the ad found at the bottom. The helpers are
 * static because VivoAdBridgeTest reuses them.
 */
package com.ads.vivobridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does Unity's part under Robolectric, the Android host. It calls the bridge from a
 * thread of its own, as Unity does, pumps the main looper while the bridge's scheduled work runs,
 * and prints each message Unity receives, each design event sent and the ad at the bottom.
 * Run with: mvn -q test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    /**
     * Index of the first log entry not yet printed; report moves it to the end of the log each
     * time.
     */
    private int printed = 0;
    private Activity activity;

    @Test
    public void run() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Assigned before the bridge is created, so it is in place before any bridge call runs.
        UnityPlayer.currentActivity = activity;
        VivoAdBridge bridge = VivoAdBridge.getInstance(activity);

        call("initWithOpenAdId", 2500, () -> bridge.initWithOpenAdId("banner-id", "interstitial-id",
                "reward-id", "open-ad-id", "native-id", "native-small-id", "native-full-id"));
        call("showAds interstitial", 1000, () -> bridge.showAds("{\"adType\":1}"));
        call("showAds rewarded video", 1000, () -> bridge.showAds("{\"adType\":2,\"adPlace\":\"level_end\"}"));
        call("hideAds banner", 1000, () -> bridge.hideAds("{\"adType\":0}"));
        call("onlyShowBanner", 1000, bridge::onlyShowBanner);
        System.out.println("== 15 s later, the banner rotates");
        // A predicate that never holds makes pumpUntil run the whole 15000 ms.
        pumpUntil(() -> false, 15000);
        report();
        call("buyResult", 500, () -> bridge.buyResult("1001", 1));
        // Stops the bridge's executor so its scheduled tasks do not keep running after the test.
        bridge.service.shutdownNow();
    }

    private void call(String what, long pumpMs, Runnable unityCall) throws InterruptedException {
        System.out.println("== " + what);
        fromUnity(unityCall);
        pumpUntil(() -> false, pumpMs);
        report();
    }

    private void report() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // Starts from printed, not 0, because ShadowLog keeps every entry logged during the test.
        for (; printed < logs.size(); printed++) {
            ShadowLog.LogItem item = logs.get(printed);
            if (item.tag.equals("UnityPlayer") || item.tag.equals("GameAnalytics")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        View ad = adAtBottom(activity);
        System.out.println("at the bottom: " + (ad == null ? "no ad"
                : ad instanceof VivoNativeExpressView ? "native banner" : "banner"));
    }

    /**
     * The ad view that the bridge has attached at the bottom of the activity, or null.
     */
    static View adAtBottom(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            // Expects every child of content to be a ViewGroup with FrameLayout params; any other
            // child would throw ClassCastException.
            ViewGroup container = (ViewGroup) content.getChildAt(i);
            int gravity = ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity;
            // Gravity is tested as a mask, so BOTTOM combined with a horizontal gravity still
            // matches; an empty container is skipped, so a hidden ad reads as null.
            if (container.getChildCount() > 0 && (gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                return container.getChildAt(0);
            }
        }
        return null;
    }

    /**
     * Makes the call from a thread of its own, as Unity does.
     */
    static void fromUnity(Runnable unityCall) throws InterruptedException {
        Thread unityThread = new Thread(unityCall);
        unityThread.start();
        // join holds the test thread until the call returns, so all its posts are queued before
        // pumping; a call that waited on the main looper would hang, since that looper runs only
        // when pumped here.
        unityThread.join();
    }

    /**
     * Runs the main looper's tasks until done answers true or timeoutMs have passed; returns done.
     */
    static boolean pumpUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // idle runs the tasks queued on the main looper so far; sleeping between passes lets
            // wall-clock time advance.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final idle drains work posted during the last sleep. done is checked before the clock,
        // so when it already holds the method returns without sleeping.
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }
}
