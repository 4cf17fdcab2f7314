/*
 * Drives the Locations screen opened from MainActivity's menu. The screen has a list fragment of
 * viewed locations, a toolbar search box that queries after a pause, swipe-to-remove on viewed
 * entries, and a tap that selects a location and finishes the activity. The helpers reach the list
 * through the fragment's view and the adapter's organizations field, and search waits for that
 * field to be replaced or for a non-loading message. The tests check the pause before searching,
 * result and empty lists, retry after a failed search, and that a recreated activity keeps a
 * single list fragment.
 */
package com.briredex.app.ui.locations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.briredex.app.AppTest;
import com.briredex.app.Await;
import com.briredex.app.R;
import com.briredex.app.api.BriredexApi;
import com.briredex.app.ui.MainActivity;
import com.briredex.app.ui.UiSteps;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The Locations screen from MainActivity's menu, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationsTest extends AppTest {

    private ActivityController<LocationsActivity> openLocations(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_locations);
        // The menu starts LocationsActivity through an intent that the test captures and launches
        // itself.
        return UiSteps.launch(LocationsActivity.class, Await.nextStartedActivity(app));
    }

    private static LocationsFragment fragment(LocationsActivity locations) {
        return (LocationsFragment) locations.mFragmentManager.findFragmentByTag(LocationsFragment.TAG);
    }

    private static List<String> shown(LocationsActivity locations) {
        List<String> names = new ArrayList<>();
        View list = fragment(locations).mView.findViewById(R.id.list);
        for (int index = 0; index < ((android.view.ViewGroup) list).getChildCount(); index++) {
            names.add(((TextView) ((android.view.ViewGroup) list).getChildAt(index).findViewById(R.id.title)).getText().toString());
        }
        return names;
    }

    private static SearchView box(LocationsActivity locations) {
        android.widget.Toolbar toolbar = locations.findViewById(R.id.toolbar);
        return (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
    }

    /** Types into the search box and lets the pause before searching pass. */
    private static void search(LocationsActivity locations, String text) {
        SearchView box = box(locations);
        LocationsAdapter adapter = fragment(locations).adapter;
        // The adapter's current list is kept so that a new search result can be detected by a
        // change of reference.
        Object before = adapter.organizations;
        box.setQuery(text, false);
        // Advancing the clock 1000 ms gets past the pause before searching, so the query is sent.
        Await.advance(1000);
        // The wait ends when a new list arrives or a dialog other than loading_data appears, such
        // as try_again after a failure.
        Await.until(() -> adapter.organizations != before || UiSteps.message(locations.mFragmentManager) != null
                && !UiSteps.message(locations.mFragmentManager).equals(locations.getString(R.string.loading_data)));
    }

    private static void swipeLeft(LocationsActivity locations, int row) {
        View list = fragment(locations).mView.findViewById(R.id.list);
        View item = ((android.view.ViewGroup) list).getChildAt(row);
        // Swipes right to left along the row's vertical middle, from 90% to 5% of its width.
        float y = item.getTop() + item.getHeight() / 2f;
        UiSteps.swipe(list, item.getWidth() * 0.9f, item.getWidth() * 0.05f, y);
    }

    @Test
    public void searchingAndTappingALocationSelectsIt() {
        ActivityController<MainActivity> main = UiSteps.logIn(app);
        ActivityController<LocationsActivity> locations = openLocations(main.get());
        assertEquals(List.of("Harbour Office"), shown(locations.get()));

        // Clearing the box before the pause is over cancels the search typed so far.
        box(locations.get()).setQuery("harb", false);
        // Emptying the query within the pause means "harb" is never searched, so the list stays on
        // the viewed location.
        box(locations.get()).setQuery("", false);
        Await.advance(1000);
        Await.until(() -> UiSteps.message(locations.get().mFragmentManager) == null);
        assertEquals(List.of("Harbour Office"), shown(locations.get()));

        search(locations.get(), "harb");
        assertEquals(List.of("Harbour Office", "Harbour Depot"), shown(locations.get()));
        swipeLeft(locations.get(), 1);
        assertEquals("swiping does nothing on search results", 2, shown(locations.get()).size());

        ((android.view.ViewGroup) fragment(locations.get()).mView.findViewById(R.id.list)).getChildAt(1).performClick();
        // Tapping a result finishes the screen at once, while the selection changes asynchronously
        // and is awaited next.
        assertTrue(locations.get().isFinishing());
        BriredexApi api = BriredexApi.getInstance(app);
        Await.until(() -> api.getSelectedDevices() != null && api.getSelectedDevices().size() == 1);
        // Resuming MainActivity shows the newly selected location as its title.
        main.pause().resume();
        assertEquals("Harbour Depot", main.get().getTitle().toString());

        ActivityController<LocationsActivity> again = openLocations(main.get());
        // The newly chosen Harbour Depot is listed first; swiping the second row removes Harbour
        // Office, leaving one viewed location.
        assertEquals(List.of("Harbour Depot", "Harbour Office"), shown(again.get()));
        swipeLeft(again.get(), 1);
        assertEquals(List.of("Harbour Depot"), shown(again.get()));
        assertEquals(1, api.getViewedLocations().size());
    }

    @Test
    public void aSearchWithNoMatchListsNothingAndAFailedOneOffersRetry() {
        MainActivity main = UiSteps.logIn(app).get();
        // Turned, the screen keeps the one list restored with its state.
        LocationsActivity locations = openLocations(main).recreate().get();
        assertEquals(1, locations.mFragmentManager.getFragments().stream().filter(page -> page instanceof LocationsFragment).count());

        search(locations, "nowhere");
        assertEquals(0, shown(locations).size());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the search fails and shows try_again; once the network is
        // restored, tapping retry clears the dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        search(locations, "harb");
        assertEquals(locations.getString(R.string.try_again), UiSteps.message(locations.mFragmentManager));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        UiSteps.tapDialogButton(locations.mFragmentManager);
        assertEquals(null, UiSteps.message(locations.mFragmentManager));
    }
}
