/*
 * Checks WebActivity's privacy page and DotsProgressBar under Robolectric with native graphics.
 * The web test reads the WebView's last load and its client through shadows, and reads started
 * intents through the activity's shadow. For the dots, the dots helper builds a laid-out bar 300
 * px wide. active renders it and finds the one white dot by sampling each computed centre, and the
 * main looper's clock is stepped in 300 ms ticks between samples.
 */
package com.alvovan.crazyphotoeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.View.MeasureSpec;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.alvovan.crazyphotoeditor.activities.DotsProgressBar;
import com.alvovan.crazyphotoeditor.activities.WebActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.NetworkChecker;

/** The privacy page (WebActivity) and the dots progress control. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebAndDotsTest {

    @Test
    public void privacyPageLoadsUnderToolbarLinksLeaveAndHomeArrowCloses() throws Exception {
        WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();
        WebView page = web.findViewById(R.id.webview);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(NetworkChecker.privacyPolicyUrl, url);
        assertTrue(url.startsWith("file:///android_asset/"));
        assertTrue(web.getAssets().open(url.substring(22)).read() > 0);
        Toolbar toolbar = web.findViewById(R.id.toolbar);
        assertEquals("Privacy Policy", toolbar.getTitle().toString());

        WebViewClient client = shadowOf(page).getWebViewClient();
        // false lets the WebView load web links itself, so no activity starts.
        assertFalse(client.shouldOverrideUrlLoading(page, "https://example.com/"));
        assertNull(shadowOf(web).getNextStartedActivity());
        // Other schemes are handed to an ACTION_VIEW intent carrying the URL as its data.
        assertTrue(client.shouldOverrideUrlLoading(page, "mailto:privacy@example.com"));
        Intent mail = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:privacy@example.com", mail.getDataString());
        // A link that no app handles leaves the page open.
        shadowOf(web.getApplication()).checkActivities(true);
        // From here startActivity throws when nothing resolves the intent; the client still
        // reports the link handled, and the page stays open.
        assertTrue(client.shouldOverrideUrlLoading(page, "nosuchapp:page"));
        // A load error's description is shown as a toast.
        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "https://example.com/");
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());

        assertFalse(web.isFinishing());
        // The toolbar's navigation arrow is its ImageButton child; clicking it finishes the
        // activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) child.performClick();
        }
        assertTrue(web.isFinishing());
    }

    private static DotsProgressBar dots(int count) {
        DotsProgressBar bar = new DotsProgressBar(RuntimeEnvironment.getApplication());
        bar.setDotsCount(count);
        // Exactly 300 px wide and unspecified in height, so the bar picks its own height.
        bar.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
        bar.layout(0, 0, 300, bar.getMeasuredHeight());
        return bar;
    }

    /** Draws the bar and tells which dot shows the active (white) colour. */
    private static int active(DotsProgressBar bar, int count) {
        Bitmap drawn = Bitmap.createBitmap(300, bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(drawn));
        // For example, five dots span 5 × 20 + 4 × 4 = 116 px, which starts the row at (304 − 120)
        // / 2 = 92 and puts the centres at 102, 126, 150, 174 and 198; y = 10 is the centre row.
        int found = -1;
        for (int i = 0; i < count; i++) {
            // Dot centres: radius 10, spacing 4, the row centred in 300 px.
            if (drawn.getPixel((304 - 24 * count) / 2 + 10 + 24 * i, 10) == Color.WHITE) {
                // More than one white dot fails; no white dot leaves -1.
                assertEquals(-1, found);
                found = i;
            }
        }
        return found;
    }

    @Test
    public void activeDotBouncesEvery300msAndStaysWithOneDot() {
        DotsProgressBar five = dots(5);
        DotsProgressBar one = dots(1);
        List<Integer> seenFive = new ArrayList<>();
        List<Integer> seenOne = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs anything posted at start-up before the first sample.
        looper.idle();
        for (int step = 0; step < 9; step++) {
            seenFive.add(active(five, 5));
            seenOne.add(active(one, 1));
            looper.idleFor(Duration.ofMillis(300));
        }
        // The active dot moves one step every 300 ms and turns back at each end.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 3, 2, 1, 0), seenFive);
        // A single dot stays at index 0.
        assertEquals(Collections.nCopies(9, 0), seenOne);
        // Off its window the bar stops.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // After attaching and detaching, 900 ms, or three ticks, must leave the same dot white.
        host.setContentView(five);
        ((ViewGroup) five.getParent()).removeView(five);
        int stopped = active(five, 5);
        looper.idleFor(Duration.ofMillis(900));
        assertEquals(stopped, active(five, 5));
    }
}
