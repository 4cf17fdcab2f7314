/*
 * Opens the Tips tab (tab index 3) and waits until the pager has pages or a message other than
 * loading is shown. Pages are TipFragments found by the tag the pager adapter gives them, "page:"
 * + pager id + ":" + position. The tests check each article's HTML and image, the arrows and "n of
 * m" indicator, the reset to page 1 on returning to the tab, the arrow drawables' shapes and a
 * failed load followed by Retry.
 */
package com.briredex.app.ui.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.briredex.app.AppTest;
import com.briredex.app.Await;
import com.briredex.app.R;
import com.briredex.app.ui.MainActivity;
import com.briredex.app.ui.UiSteps;
import com.briredex.app.ui.views.DynamicImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The Tips tab through MainActivity, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TipsTabTest extends AppTest {

    private static TipsFragment openTips(MainActivity main) {
        UiSteps.selectTab(main, 3);
        TipsFragment tips = (TipsFragment) main.getSupportFragmentManager().findFragmentByTag(TipsFragment.TAG);
        // && binds tighter than ||, so this waits for either some pages or a non-null message
        // other than the loading one.
        Await.until(() -> tips.pager.getChildCount() > 0 || UiSteps.message(tips.getSupportChildFragmentManager()) != null
                && !UiSteps.message(tips.getSupportChildFragmentManager()).equals(main.getString(R.string.loading_data)));
        return tips;
    }

    private static TipFragment page(TipsFragment tips, int position) {
        // Waits first because the page fragment is added by a commit that may still be pending.
        Await.until(() -> tips.getSupportChildFragmentManager().findFragmentByTag("page:" + R.id.pager + ":" + position) != null);
        return (TipFragment) tips.getSupportChildFragmentManager().findFragmentByTag("page:" + R.id.pager + ":" + position);
    }

    private static String indicator(TipsFragment tips) {
        return ((TextView) tips.mView.findViewById(R.id.pageIndicator)).getText().toString();
    }

    @Test
    public void eachTipShowsItsArticleAndTheArrowsFollowThePage() {
        MainActivity main = UiSteps.logIn(app).get();
        TipsFragment tips = openTips(main);
        Await.until(() -> tips.pager.getChildCount() == 2);
        assertEquals("1 of 2", indicator(tips));
        // On the first page the previous arrow is invisible.
        assertEquals(View.INVISIBLE, tips.mView.findViewById(R.id.prev_arrow).getVisibility());

        TipFragment first = page(tips, 0);
        // The base URL is the assets folder, so the relative tips.css link in the HTML loads from
        // the app's assets. The assertion prints the HTML on failure.
        ShadowWebView.LoadDataWithBaseURL shown = shadowOf((WebView) first.mView.findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", shown.baseUrl);
        assertTrue(shown.data, shown.data.startsWith("<link href=\"tips.css\" type=\"text/css\" rel=\"stylesheet\"><h1>Switch off at night</h1><p>"));
        DynamicImageView image = first.mView.findViewById(R.id.imageView);
        Await.until(() -> image.imageView.getDrawable() != null);
        // Once the image is set, its progress bar is gone.
        assertEquals(View.GONE, image.progressBar.getVisibility());

        // After the last page, the next arrow hides and the previous arrow shows.
        tips.mView.findViewById(R.id.next_arrow).performClick();
        Await.until(() -> true);
        assertEquals(1, tips.pager.getCurrentItem());
        assertEquals("2 of 2", indicator(tips));
        assertEquals(View.INVISIBLE, tips.mView.findViewById(R.id.next_arrow).getVisibility());
        assertEquals(View.VISIBLE, tips.mView.findViewById(R.id.prev_arrow).getVisibility());
        assertTrue(shadowOf((WebView) page(tips, 1).mView.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("<h1>Watch the peaks</h1>"));

        // Back on the tab, the articles reload and the pager shows the first page again.
        UiSteps.selectTab(main, 0);
        UiSteps.selectTab(main, 3);
        // Waits for the reload message to clear before checking the reset state.
        Await.until(() -> UiSteps.message(tips.getSupportChildFragmentManager()) == null);
        assertEquals(0, tips.pager.getCurrentItem());
        assertEquals("1 of 2", indicator(tips));
        assertEquals(View.INVISIBLE, tips.mView.findViewById(R.id.prev_arrow).getVisibility());
        assertEquals(View.VISIBLE, tips.mView.findViewById(R.id.next_arrow).getVisibility());
    }

    /** Where a drawable's opaque pixels reach the edge of their box: the arrow's back. */
    private boolean backOnTheLeft(int drawable) {
        // Counts pixels with alpha above 128 in the left third and in the right third, ignoring
        // the middle. For a 30-pixel-wide image, x < 10 counts left and x >= 20 counts right. It
        // returns true only when the left has more.
        Bitmap arrow = BitmapFactory.decodeResource(app.getResources(), drawable);
        int left = 0;
        int right = 0;
        for (int y = 0; y < arrow.getHeight(); y++) {
            for (int x = 0; x < arrow.getWidth(); x++) {
                if (Color.alpha(arrow.getPixel(x, y)) > 128) {
                    left += x < arrow.getWidth() / 3 ? 1 : 0;
                    right += x >= arrow.getWidth() * 2 / 3 ? 1 : 0;
                }
            }
        }
        return left > right;
    }

    @Test
    public void thePreviousArrowPointsLeftAndTheNextRight() {
        // The previous arrow has no more opaque pixels on its left than on its right, and the next
        // arrow has more.
        assertFalse(backOnTheLeft(R.drawable.prev_arrow));
        assertTrue(backOnTheLeft(R.drawable.next_arrow));
    }

    @Test
    public void aFailedLoadShowsTheErrorWithRetry() throws Exception {
        MainActivity main = UiSteps.logIn(app).get();
        UiSteps.historyLoaded(main);
        // Tokens expire before the tab is opened, so the first load fails. The wait goes through
        // AppTest's failWithExpiredTokens until the tips load error is shown.
        server.expireTokens();
        UiSteps.selectTab(main, 3);
        TipsFragment tips = (TipsFragment) main.getSupportFragmentManager().findFragmentByTag(TipsFragment.TAG);
        failWithExpiredTokens(() -> main.getString(R.string.tips_load_error).equals(UiSteps.message(tips.getSupportChildFragmentManager())));

        // Retry then loads both pages and clears the message.
        UiSteps.tapDialogButton(tips.getSupportChildFragmentManager());
        Await.until(() -> tips.pager.getChildCount() == 2 && UiSteps.message(tips.getSupportChildFragmentManager()) == null);
        assertEquals("1 of 2", indicator(tips));
    }
}
