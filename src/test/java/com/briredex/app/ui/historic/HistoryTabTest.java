/*
 * Checks the History tab, a pager of three period graph pages. Each page draws the current period
 * in blue over the previous one in gray, with a legend that reports the percentage change.
 * assertPeriod recomputes that percentage from the chart's own entries and compares it with the
 * legend's text, colour and arrow image. The other two tests empty the device selection or cut the
 * network, then resume MainActivity and check the message shown in the page's child fragment
 * manager, and that retry loads the chart again.
 */
package com.briredex.app.ui.historic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.briredex.app.AppTest;
import com.briredex.app.Await;
import com.briredex.app.R;
import com.briredex.app.api.BriredexApi;
import com.briredex.app.api.models.Device;
import com.briredex.app.ui.MainActivity;
import com.briredex.app.ui.UiSteps;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The History tab through MainActivity, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTabTest extends AppTest {

    private static HistoricPagerFragment history(MainActivity main) {
        return (HistoricPagerFragment) main.getSupportFragmentManager().findFragmentByTag(HistoricPagerFragment.TAG);
    }

    /** The graph page of a period, once its pager has added it. */
    private static HistoricGraphFragment page(MainActivity main, int position) {
        // The tag combines the pager's view id and the page position; the fragment exists only
        // once the pager has instantiated that position, so this waits for it first.
        Await.until(() -> history(main).getSupportChildFragmentManager().findFragmentByTag("page:" + R.id.pager + ":" + position) != null);
        return (HistoricGraphFragment) history(main).getSupportChildFragmentManager().findFragmentByTag("page:" + R.id.pager + ":" + position);
    }

    private static LineChart chart(HistoricGraphFragment page) {
        return page.mView.findViewById(R.id.chart);
    }

    private static String text(HistoricGraphFragment page, int id) {
        return ((TextView) page.mView.findViewById(id)).getText().toString();
    }

    private static LineDataSet set(LineChart chart, String label) {
        for (LineDataSet set : chart.getData().getDataSets()) {
            // The data set's label is read by field name through Await.field, and a chart without
            // the label yields null.
            if (Await.<String>field(set, "label").equals(label)) {
                return set;
            }
        }
        return null;
    }

    @Test
    public void eachPeriodIsDrawnOverTheLastWithTheChangeInTheLegend() {
        MainActivity main = UiSteps.logIn(app).get();
        UiSteps.selectTab(main, 1);
        assertEquals("Main Incomer, Kitchen", ((TextView) history(main).mView.findViewById(R.id.titleLabel)).getText().toString());
        // All three pages must have chart data before any period is checked.
        for (int position = 0; position < 3; position++) {
            HistoricGraphFragment page = page(main, position);
            Await.until(() -> chart(page).getData() != null);
        }

        // Week and Month end on today's bucket, in the location's zone; tomorrow's is left out
        // of both the line and the legend.
        LocalDate today = LocalDate.now(ZoneId.of("Europe/London"));
        // ISO numbering makes Monday 1, so on a Wednesday the week has 3 entries; on the 12th of a
        // month, the month has 12.
        assertPeriod(main, 1, today.getDayOfWeek().getValue(), "THIS WEEK", "LAST WEEK");
        assertPeriod(main, 2, today.getDayOfMonth(), "THIS MONTH", "LAST MONTH");
    }

    private static void assertPeriod(MainActivity main, int position, int days, String label, String comparisonLabel) {
        UiSteps.selectPeriodTab(history(main).mView, position);
        HistoricGraphFragment period = page(main, position);
        assertEquals(position, ((ViewPager) history(main).mView.findViewById(R.id.pager)).getCurrentItem());
        LineDataSet current = set(chart(period), "this_period");
        LineDataSet comparison = set(chart(period), "comp_period");
        assertEquals(main.getColor(R.color.blue), current.getColor());
        assertEquals(main.getColor(R.color.gray), comparison.getColor());
        // One entry per day so far with x indices 0 to days-1; the last index being days-1 shows
        // tomorrow's bucket is not drawn.
        assertEquals(days, current.getEntries().size());
        assertEquals(days - 1, current.getEntries().get(days - 1).getXIndex());

        float used = 0;
        float before = 0;
        for (Entry entry : current.getEntries()) {
            used += entry.getVal();
        }
        for (Entry entry : comparison.getEntries()) {
            // Only comparison entries inside the same index range count, so the previous period is
            // summed over as many days as the current one; with days 3 that is last Monday to
            // Wednesday.
            before += entry.getXIndex() < days ? entry.getVal() : 0;
        }
        // A positive percent means less was used than before. For example, before 200 and used 150
        // gives 25, shown as "25%" in green with the less image and the legend_less wording.
        float percent = 100 * (before - used) / before;
        // The legend fades in, so an alpha above zero shows its values have been filled in.
        Await.until(() -> period.mView.findViewById(R.id.legendHolder).getAlpha() > 0);
        assertEquals(String.format("%.0f%%", Math.abs(percent)), text(period, R.id.changeTxt));
        boolean less = percent > 0;
        assertEquals(main.getColor(less ? R.color.green : R.color.red), ((TextView) period.mView.findViewById(R.id.changeTxt)).getCurrentTextColor());
        assertEquals(less ? R.drawable.less : R.drawable.more,
                shadowOf(((ImageView) period.mView.findViewById(R.id.changeImg)).getDrawable()).getCreatedFromResId());
        assertEquals(label + " used " + main.getString(less ? R.string.legend_less : R.string.legend_more) + " than " + comparisonLabel,
                text(period, R.id.legend));
    }

    @Test
    public void withNoSelectedDeviceThePageSaysSo() {
        ActivityController<MainActivity> controller = UiSteps.logIn(app);
        MainActivity main = controller.get();
        HistoricGraphFragment today = page(main, 0);
        // Waits until the today page has recorded a load before the selection is changed.
        Await.until(() -> today.lastLoading != null);
        BriredexApi api = BriredexApi.getInstance(app);
        // The loop iterates over a copy because excludeDevice changes the selected list while it
        // runs.
        for (Device device : new ArrayList<Device>(api.getSelectedDevices())) {
            api.excludeDevice(device);
        }

        // Pausing and resuming makes the page load again, this time with an empty selection.
        controller.pause().resume();
        UiSteps.selectTab(main, 1);

        Await.until(() -> main.getString(R.string.no_devices).equals(UiSteps.message(today.getSupportChildFragmentManager())));
        assertEquals(main.getString(R.string.no_devices), ((TextView) history(main).mView.findViewById(R.id.titleLabel)).getText().toString());
    }

    @Test
    public void retryLoadsAgainAfterAnError() {
        ActivityController<MainActivity> controller = UiSteps.logIn(app);
        MainActivity main = controller.get();
        HistoricGraphFragment today = page(main, 0);
        Await.until(() -> today.lastLoading != null);
        BriredexApi api = BriredexApi.getInstance(app);
        // Excluding only the first device leaves one, which is the count checked after retry.
        api.excludeDevice((Device) api.getSelectedDevices().get(0));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the load fail; the old NetworkInfo is kept so it can be
        // restored before retrying.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        controller.pause().resume();
        Await.until(() -> main.getString(R.string.unable_to_load_historic_data).equals(UiSteps.message(today.getSupportChildFragmentManager())));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Retry must replace the loader's result object, so the old reference is captured and
        // compared by identity.
        Object before = today.thisPeriodLoader.result;
        UiSteps.tapDialogButton(today.getSupportChildFragmentManager());
        Await.until(() -> UiSteps.message(today.getSupportChildFragmentManager()) == null && today.thisPeriodLoader.result != before
                && chart(today).getData() != null);
        assertEquals(1, today.devices.size());
    }
}
