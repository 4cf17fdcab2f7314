/*
 * Shows one line chart of energy readings for a current period against a previous one, with a
 * legend giving the percentage change. On resume it loads the account, and AccountLoadCallback
 * then calls loadData. loadData sends two queries, one per period, whose callbacks are the two
 * ReadingsLoader fields. Whichever query answers last draws the chart and legend from both
 * loaders' results. lastLoading throttles repeat loads, and the devices copy lets onResume notice
 * a changed selection, while failures show a dialog in the overlay whose retry button reloads.
 */
package com.briredex.app.ui.historic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briredex.app.R;
import com.briredex.app.api.BriredexApi;
import com.briredex.app.api.models.Device;
import com.briredex.app.api.models.Reading;
import com.briredex.app.api.query.Aggregation;
import com.briredex.app.api.query.DateRange;
import com.briredex.app.api.query.Interval;
import com.briredex.app.api.query.ReadingProperty;
import com.briredex.app.api.query.ReadingsQuery;
import com.briredex.app.ui.overlay.LoadingOverlay;
import com.briredex.app.ui.overlay.MessageDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class HistoricGraphFragment extends Fragment {
    private static final String TAG = HistoricGraphFragment.class.getSimpleName();
    /**
     * The period drawn in blue and the one drawn in gray for comparison, both read from the
     * arguments in onCreate.
     */
    private DateRange datePeriod;
    private DateRange comparisonPeriod;
    /**
     * The parent fragment, cast in onCreate; RetryClickListener calls it after a retry.
     */
    GraphListener graphListener;
    /**
     * Time the last pair of results was drawn, set by ReadingsLoader and null until a first draw.
     * loadData skips loads less than five minutes after it, and onResume compares it with a
     * thirty-minute window.
     */
    Date lastLoading;
    /**
     * Copy of the devices selected at the last load; ReadingsLoader compares its error count with
     * this size, and onResume() compares it with the current selection.
     */
    final ArrayList<Device> devices = new ArrayList<>();

    private TextView legendText;
    private TextView changeText;
    private ImageView changeArrow;
    private LineChart chart;
    /**
     * Milliseconds used for both the chart's x animation and the legend fade-in.
     */
    private final int animationDuration = 1000;
    private LoadingOverlay overlay;

    private ViewGroup legendHolder;
    BriredexApi api;
    /**
     * One loader per query; each keeps its own result, and the draw waits until both are non-null.
     */
    final ReadingsLoader thisPeriodLoader = new ReadingsLoader(this);
    final ReadingsLoader comparisonLoader = new ReadingsLoader(this);

    /**
     * Both ranges are passed as arguments and read back in onCreate(Bundle), so the fragment keeps them
     * across re-creation.
     */
    public static HistoricGraphFragment newInstance(final DateRange datePeriod, final DateRange comparisonPeriod) {
        final HistoricGraphFragment fragment = new HistoricGraphFragment();
        final Bundle args = new Bundle();

        args.putSerializable("datePeriod", datePeriod);
        args.putSerializable("comparisonPeriod", comparisonPeriod);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Maps each named range to its localized string; any other value falls back to the enum's
     * toString().
     */
    private String periodLabel(final DateRange period) {
        String label;
        switch (period) {
            case Yesterday:
                label = mActivity.getResources().getString(R.string.yesterday);
                break;
            case Today:
                label = mActivity.getResources().getString(R.string.today);
                break;
            case LastWeek:
                label = mActivity.getResources().getString(R.string.last_week);
                break;
            case ThisWeek:
                label = mActivity.getResources().getString(R.string.this_week);
                break;
            case LastMonth:
                label = mActivity.getResources().getString(R.string.last_month);
                break;
            case ThisMonth:
                label = mActivity.getResources().getString(R.string.this_month);
                break;
            default:
                label = period.toString();
        }

        return label;
    }

    /**
     * Puts a loading message in the overlay until hideLoading() clears it.
     */
    private void showLoading() {
        final MessageDialog loadingMsg = MessageDialog.newInstance(getResources().getString(R.string.loading_data));
        overlay.show(loadingMsg);
    }

    /**
     * Shows the warning dialog used when data can't be shown; its retry button forces a fresh load
     * through RetryClickListener.
     */
    void showError(final String errorMsg) {
        final MessageDialog messageDialog = MessageDialog.newInstance(R.drawable.ic_action_warning, errorMsg);

        messageDialog.setButton(getResources().getString(R.string.retry), new RetryClickListener(this));

        overlay.show(messageDialog);
    }

    final void hideLoading() {
        overlay.clear();
    }

    /**
     * Cut-off: start of the previous hour for Today, otherwise the start of today in the
     * location's zone (the device's if that lookup throws), where the daily buckets start; a
     * bucket starting at the cut-off is kept.
     */
    private Date cutOff() {
        Calendar cal = new GregorianCalendar();
        try {
            cal.setTimeZone(api.getSelectedLocation().getTimeZone());
        } catch (Exception e) {
        }
        // The zone is set before the time, so the hour fields below are in the location's zone;
        // seconds and minutes are zeroed, milliseconds are left as they are.
        cal.setTime(new Date());
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);

        // Example: at 14:37, Today gives 13:00 and any other period gives 00:00 of the same day.
        if (datePeriod == DateRange.Today) {
            cal.add(Calendar.HOUR, -1);

        } else {
            cal.set(Calendar.HOUR_OF_DAY, 0);
        }
        return cal.getTime();
    }

    /**
     * Turns both loaders' readings into chart data: one x label per this-period reading, a blue
     * set of this-period values up to the cut-off, and a gray set of comparison values at the same
     * x indices.
     */
    final void buildChart() {
        final ArrayList xValues = new ArrayList<>();
        final ArrayList thisPeriodSet = new ArrayList<>();
        final ArrayList comparisonPeriodSet = new ArrayList<>();

        // Label pattern by period: hour and minute for Today, day name for ThisWeek, day of month
        // for ThisMonth, and day of year otherwise.
        String labelFormat = "D";
        switch (datePeriod) {
            case Today:
                labelFormat = "HH:mm";
                break;
            case ThisWeek:
                labelFormat = "EEEEE";
                // Draws every weekday label instead of letting the axis skip some.
                chart.getXAxis().setLabelsToSkip(0);
                break;
            case ThisMonth:
                labelFormat = "d";
                break;
        }

        // Locale.UK keeps day names in English, and the zone matches cutOff() so labels and the
        // cut-off agree.
        final SimpleDateFormat labelDateFormat = new SimpleDateFormat(labelFormat, Locale.UK);
        try {
            labelDateFormat.setTimeZone(api.getSelectedLocation().getTimeZone());

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Holds the cut-off from cutOff(), which for Today is an hour boundary rather than the
        // start of the day.
        final Date today = cutOff();

        if (thisPeriodLoader.result.getReadings() != null) {
            // counter is the x index shared by labels and entries; it advances once per reading,
            // whichever branch is taken.
            int counter = 0;
            for (final Reading reading : thisPeriodLoader.result.getReadings()) {
                try {
                    final Date readingDate = reading.getDate();
                    xValues.add(labelDateFormat.format(readingDate));

                    // Readings after the cut-off keep their label but get no point, so the axis
                    // spans the whole period while the blue line stops at the cut-off.
                    if (readingDate.getTime() > today.getTime()) {
                        counter++;
                        continue;
                    }
                } catch (Exception e) {
                    // A reading whose date can't be read or formatted is labelled with its index
                    // instead.
                    xValues.add(Integer.toString(counter));
                    counter++;
                    continue;
                }

                try {
                    // An unreadable value leaves a gap at this index but keeps its label.
                    thisPeriodSet.add(new Entry(reading.getField(ReadingProperty.Sys_Energy), counter));
                } catch (Exception e) {
                }

                counter++;
            }
        }

        // Comparison values go at the same indices as this period's labels, with 0 when a value
        // can't be read.
        if (comparisonLoader.result.getReadings() != null) {
            int i = 0;
            for (final Reading reading : comparisonLoader.result.getReadings()) {
                try {
                    comparisonPeriodSet.add(new Entry(reading.getField(ReadingProperty.Sys_Energy), i));
                } catch (Exception e) {
                    comparisonPeriodSet.add(new Entry(0, i));
                }

                i++;
                // Stops once the gray set reaches the label count; for example, 20 labels against
                // 24 comparison readings keeps the first 20.
                if (i >= xValues.size()) {
                    break;
                }
            }
        }

        final ArrayList<LineDataSet> dataSetList = new ArrayList<>();
        // Each set is added only when it has points; the gray comparison set is listed first, the
        // blue one second.
        if (comparisonPeriodSet.size() > 0) {
            LineDataSet set = new LineDataSet(comparisonPeriodSet, "comp_period");
            set.setLineWidth(3f);
            set.setColor(getResources().getColor(R.color.gray));
            set.setDrawValues(false);
            set.setDrawCircles(false);
            set.setDrawCubic(true);
            set.setCubicIntensity(0.05f);

            dataSetList.add(set);
        }

        if (thisPeriodSet.size() > 0) {
            LineDataSet set = new LineDataSet(thisPeriodSet, "this_period");
            set.setLineWidth(3f);
            set.setColor(getResources().getColor(R.color.blue));
            set.setDrawValues(false);
            set.setDrawCircles(true);
            set.setCircleSize(1.5f);
            set.setCircleColor(getResources().getColor(R.color.blue));
            set.setCircleColorHole(getResources().getColor(R.color.blue));
            set.setDrawCubic(true);
            set.setCubicIntensity(0.05f);

            dataSetList.add(set);
        }

        try {
            // Neither set having points leads to the same error dialog as a chart failure.
            if (dataSetList.size() <= 0) {
                throw new Exception("No Data");
            }

            final LineData data = new LineData(xValues, dataSetList);

            chart.setData(data);
            // The x animation runs for animationDuration each time the chart is rebuilt.
            chart.animateX(animationDuration);

        } catch (Exception e) {
            e.printStackTrace();
            showError(getString(R.string.unable_to_load_historic_data));
        }
    }

    /**
     * Counts consecutive failed account loads; AccountLoadCallback raises it and resets it on
     * success.
     */
    int retryCount = 0;
    /**
     * Starts a load by refreshing the account first; the callback then calls loadData(reload). If
     * sending the request throws, readings are loaded straight away.
     */
    void loadAccount(final boolean reload) {
        try {
            showLoading();
            api.loadAccount(new AccountLoadCallback(this, reload));
        } catch (Exception e) {
            loadData(reload);
        }
    }

    void loadData(final boolean reload) {
        // Loads only when nothing was drawn yet, when forced, or when the last draw is at least 5
        // minutes (300,000 ms) old; otherwise the chart already shown stays.
        if (lastLoading == null || reload || new Date().getTime() - lastLoading.getTime() >= 5 * 60 * 1000) {
            if (reload) {
                // A forced reload blanks the chart and hides the legend until new results arrive.
                chart.clear();
                legendHolder.setAlpha(0.0f);
            }

            // Clearing both results makes ReadingsLoader wait for fresh answers to both queries
            // before drawing.
            thisPeriodLoader.reset();
            comparisonLoader.reset();

            Interval interval;
            // Today is fetched hourly, every other range daily, matching the hour or day
            // boundaries cutOff() returns.
            switch (datePeriod) {
                case Today:
                    interval = Interval.OneHour;
                    break;
                default:
                    interval = Interval.OneDay;
            }

            // Rebuilt before the requests go out, since ReadingsLoader compares its error count
            // with this size as errors arrive.
            devices.clear();
            final List<Device> deviceList = api.getSelectedDevices();
            if (deviceList != null) {
                for (final Device device : deviceList) {
                    devices.add(device);
                }
            }

            if (devices.size() > 0) {
                // Both queries ask for the same property, aggregation and interval and differ only
                // in range; buildChart and updateLegend pair their readings by index.
                final ReadingsQuery thisPeriod = new ReadingsQuery();
                thisPeriod.addProperty(ReadingProperty.Sys_Energy);
                thisPeriod.setDateRange(datePeriod);
                thisPeriod.setAggregation(Aggregation.Standard);
                thisPeriod.setInterval(interval);

                final ReadingsQuery comparisonPeriod = new ReadingsQuery();
                comparisonPeriod.addProperty(ReadingProperty.Sys_Energy);
                comparisonPeriod.setDateRange(this.comparisonPeriod);
                comparisonPeriod.setAggregation(Aggregation.Standard);
                comparisonPeriod.setInterval(interval);

                // The loading message stays until the second loader to answer draws the chart, or
                // until an error dialog is shown.
                showLoading();

                api.loadHistoricReadings(thisPeriod, thisPeriodLoader);
                api.loadHistoricReadings(comparisonPeriod, comparisonLoader);

            } else {
                showError(getString(R.string.no_devices));
            }
        }
    }

    /**
     * Sums both periods' energy up to the cut-off and shows the percentage change as an arrow, a
     * colored figure and wording in the legend.
     */
    final void updateLegend() {
        if (legendText != null) {
            // Hex strings for the HTML legend: toHexString of an opaque color such as 0xFF336699
            // gives ff336699, and substring(2) drops the alpha to leave 336699.
            String blueColor = Integer.toHexString(getResources().getColor(R.color.blue)).substring(2);
            String grayColor = Integer.toHexString(getResources().getColor(R.color.gray)).substring(2);

            final Date today = cutOff();

            float thisPeriodTotal = 0;
            float comparisonPeriodTotal = 0;
            Reading comparison;
            Date readingDate;
            int counter;

            final List<Reading> thisPeriod = thisPeriodLoader.result.getReadings();
            final List<Reading> comparisonPeriod = comparisonLoader.result.getReadings();
            if (thisPeriod != null) {
                counter = 0;
                for (final Reading reading : thisPeriod) {
                    // Each this-period reading is paired with the comparison reading at the same
                    // index, so both totals cover the same span.
                    comparison = (comparisonPeriod != null && comparisonPeriod.size() > counter ? comparisonPeriod.get(counter) : null);
                    counter++;

                    try {
                        readingDate = reading.getDate();
                        // The first reading after the cut-off ends both sums, so a partial hour or
                        // day counts in neither total; a reading without a date is skipped
                        // together with its comparison partner.
                        if (readingDate.after(today)) {
                            break;
                        }
                    } catch (Exception e) {
                        continue;
                    }

                    try {
                        thisPeriodTotal += reading.getField(ReadingProperty.Sys_Energy);
                    } catch (Exception e) {
                    }

                    try {
                        // A missing or unreadable comparison value adds nothing.
                        comparisonPeriodTotal += (comparison != null) ? comparison.getField(ReadingProperty.Sys_Energy) : 0;
                    } catch (Exception e) {
                    }
                }
            }

            // Positive when this period used less than the comparison period
            final float difference = comparisonPeriodTotal - thisPeriodTotal;
            // Example: comparison 200 and this period 150 give difference 50 and 25, shown as 25%
            // less in green. Both totals 0 give NaN and hide the legend. Comparison 0 with this
            // period 10 gives negative infinity, which hides the arrow and figure but still shows
            // the legend with the more wording.
            final float percent = 100 * (difference / comparisonPeriodTotal);

            if (Float.isNaN(percent)) {
                legendHolder.setAlpha(0.0f);

            } else {
                if (Float.isInfinite(percent)) {
                    changeArrow.setVisibility(View.INVISIBLE);
                    changeText.setVisibility(View.INVISIBLE);

                } else {
                    changeArrow.setVisibility(View.VISIBLE);
                    changeText.setVisibility(View.VISIBLE);
                }

                String verb;
                if (percent > 0) {
                    verb = getResources().getString(R.string.legend_less);
                    changeArrow.setImageResource(R.drawable.less);
                    changeText.setTextColor(getResources().getColor(R.color.green));
                } else {
                    verb = getResources().getString(R.string.legend_more);
                    changeArrow.setImageResource(R.drawable.more);
                    changeText.setTextColor(getResources().getColor(R.color.red));
                }
                // %.0f rounds the absolute change to a whole number.
                changeText.setText(String.format("%.0f%%", Math.abs(percent)));

                // The legend string takes, in order, the blue color, this period's label, the gray
                // color, the comparison label and the verb.
                final Spanned legend = Html.fromHtml(String.format(mActivity.getResources().getString(R.string.legend), blueColor, periodLabel(this.datePeriod).toUpperCase(), grayColor, periodLabel(this.comparisonPeriod).toUpperCase(),
                        verb));
                legendText.setText(legend);

                // Fades the legend in only while it is hidden, so a redraw doesn't restart the
                // animation.
                if (legendHolder.getAlpha() == 0.0f) {
                    legendHolder.animate().alpha(1.0f).setDuration(animationDuration);
                }
            }
        }
    }

    /**
     * Builds the view and sets up a static chart: touch, both y axes and the chart legend are off,
     * and the no-data texts are empty, so an empty chart shows nothing.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        final TypedValue typedValue = new TypedValue();
        // The x-axis label color comes from the theme's defaultTextColor attribute, so it follows
        // the active theme.
        mActivity.getTheme().resolveAttribute(R.attr.defaultTextColor, typedValue, true);

        final int labelTextColor = typedValue.data;

        final View view = inflater.inflate(R.layout.fragment_graph, container, false);

        legendText = (TextView) view.findViewById(R.id.legend);
        changeText = (TextView) view.findViewById(R.id.changeTxt);
        changeArrow = (ImageView) view.findViewById(R.id.changeImg);

        chart = (LineChart) view.findViewById(R.id.chart);

        legendHolder = (ViewGroup) view.findViewById(R.id.legendHolder);
        // The legend starts hidden; updateLegend fades it in.
        legendHolder.setAlpha(0.0f);

        chart.setDescription("");
        chart.setTouchEnabled(false);
        chart.setNoDataText("");
        chart.setNoDataTextDescription("");

        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getLegend().setEnabled(false);

        chart.setDrawGridBackground(true);
        chart.setViewPortOffsets(80, 50, 80, 80);
        // A fully transparent grid background.
        chart.setGridBackgroundColor(0x00000000);

        final XAxis axis = chart.getXAxis();
        axis.setPosition(XAxis.XAxisPosition.BOTTOM);
        axis.setTextColor(labelTextColor);
        axis.setTextSize(14);
        axis.setDrawAxisLine(false);

        return view;
    }

    /**
     * Reads the two ranges from the arguments, gets the API instance and requires the parent
     * fragment to implement GraphListener.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built before any view exists; dialogs go into the R.id.overlay container through the
        // child fragment manager.
        overlay = new LoadingOverlay(getSupportChildFragmentManager(), R.id.overlay);

        if (mArguments != null) {
            this.datePeriod = (DateRange) mArguments.getSerializable("datePeriod");
            this.comparisonPeriod = (DateRange) mArguments.getSerializable("comparisonPeriod");
        }

        api = BriredexApi.getInstance(mActivity.getApplicationContext());

        try {
            // A parent that doesn't implement GraphListener fails here with a message naming it.
            graphListener = (GraphListener) mParentFragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(mParentFragment.toString()
                    + " must implement GraphListener");
        }
    }

    @Override
    public final void onStop() {
        super.onStop();

        // Dialogs are cleared when the fragment stops, so none is left showing.
        overlay.clear();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Within 30 minutes (1,800,000 ms) of the last draw, data is reloaded only if the selected
        // devices changed. Otherwise, or if nothing has been drawn, a normal load runs and the age
        // check in loadData lets it through.
        if (lastLoading != null && lastLoading.getTime() >= new Date().getTime() - 30 * 60 * 1000) {
            boolean reload = false;
            final List<Device> selectedDevices = api.getSelectedDevices();
            // Same size and every selected id found among the loaded devices counts as unchanged,
            // and a lookup that throws counts as no match. For example, loaded A and B with
            // selected A and C finds no C and forces a reload.
            if (selectedDevices != null && devices != null && selectedDevices.size() == devices.size()) {
                for (final Device selectedDevice : selectedDevices) {
                    boolean found = false;
                    for (final Device loadedDevice : devices) {
                        try {
                            if (selectedDevice.getId() == loadedDevice.getId()) {
                                found = true;
                                break;
                            }
                        } catch (Exception e) {
                        }
                    }

                    if (!found) {
                        reload = true;
                        break;
                    }
                }

            } else {
                reload = true;
            }

            if (reload) {
                loadAccount(true);
            }
        } else {
            loadAccount(false);
        }
    }
}
