/*
 * Screen that hosts LocationsFragment, applies the stored light theme, and passes search-box
 * typing to the fragment's adapter as a delayed search. Choosing a location, pressing back and
 * tapping up all leave with the same slide-out animation. onResume and onPause report foreground
 * and background state to BriredexApplication.
 */
package com.briredex.app.ui.locations;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.briredex.app.R;
import com.briredex.app.ui.BriredexApplication;

public class LocationsActivity extends AppCompatActivity implements SearchView.OnCloseListener, SearchView.OnQueryTextListener,
		LocationSelectionListener {
	private static final String TAG = LocationsActivity.class.getSimpleName();

	@Override
	public final void onLocationSelected() {
		finish();
		// Android expects overridePendingTransition right after finish(), so the slide animation
		// replaces the default exit animation.
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}

	@Override
	public boolean onClose() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences preferences = getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
		boolean lightTheme = preferences.getBoolean("light_theme", false);
		// setTheme has to run before setContentView so the layout is inflated with the light
		// theme. When the preference is missing, the default of false keeps the activity's
		// declared theme.
		if (lightTheme) {
			setTheme(R.style.AppTheme_Light_Blue);
		}

		setContentView(R.layout.activity_locations);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// getSupportActionBar can return null, so the up arrow is only enabled when an action bar
		// exists.
		if (getDelegate().getSupportActionBar() != null) {
			getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getDelegate().getSupportActionBar().show();
		}

		setTitle("Locations");

		// The fragment is added under LocationsFragment.TAG so onQueryTextChange can look it up
		// again by that tag; a re-created screen keeps the one restored with its state.
		if (savedInstanceState == null) {
			Fragment fragment = new LocationsFragment();
			mFragmentManager.beginTransaction().add(R.id.fragment_container, fragment, LocationsFragment.TAG).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_locations, menu);

		MenuItem searchItem = menu.findItem(R.id.search);
		SearchView searchView = (SearchView) searchItem.getActionView();
		if (searchView != null) {
			// Only text changes are listened for. onQueryTextSubmit returns false, so pressing
			// search leaves the SearchView to its default handling.
			searchView.setOnQueryTextListener(this);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			finish();
			overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
			return true;
		} else if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This pairs with markForeground in onResume, so the application sees this screen leave
		// the foreground.
		BriredexApplication.markBackground();
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// The lookup returns null if no fragment is registered under that tag, in which case
		// typing is ignored.
		LocationsFragment fragment = (LocationsFragment) mFragmentManager.findFragmentByTag(LocationsFragment.TAG);
		if (fragment != null) {
			LocationsAdapter adapter = fragment.adapter;
			// Clearing showingViewedLocations turns off swipe-to-remove while results are from a search;
			// loadViewedLocations sets it back to true.
			adapter.showingViewedLocations = false;

			// Debounce: each keystroke, clearing included, cancels the pending search; typed text
			// restarts a 1000 ms timer, so only a pause in typing triggers a request.
			adapter.handler.removeCallbacks(adapter.searchRunnable);
			// Example: typing "ber" and then deleting every character cancels the pending "ber"
			// search and restores the viewed list at once, with no delay.
			if (query == null || query.length() == 0) {
				adapter.loadViewedLocations();
			} else {
				adapter.query = query;
				adapter.handler.postDelayed(adapter.searchRunnable, 1000);
			}
		}
		// Returning false lets the SearchView still show any suggestions it has.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		BriredexApplication.markForeground();
	}
}
