package com.briredex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.briredex.app.Await;
import com.briredex.app.R;
import com.briredex.app.api.BriredexApi;
import com.briredex.app.ui.devices.DeviceFragment;
import com.briredex.app.ui.historic.HistoricGraphFragment;
import com.briredex.app.ui.historic.HistoricPagerFragment;
import com.briredex.app.ui.devices.DevicesActivity;
import com.briredex.app.ui.overlay.MessageDialog;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Steps a user takes, shared by the UI tests.
 */
public final class UiSteps {

    private UiSteps() {
    }

    public static <T extends android.app.Activity> ActivityController<T> launch(Class<T> activity, Intent intent) {
        // setup() runs the activity through create, start and resume before anything waits on it.
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        Await.until(() -> true);
        return controller;
    }

    /** The login screen that the launcher opens when there is no session. */
    public static LoginActivity loginScreenFromLauncher(Application app) {
        // Without a session the launcher starts LoginActivity; that intent is only recorded, so
        // the login screen is launched by hand below.
        ActivityController<MainActivity> launcher = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        Intent login = Await.nextStartedActivity(app);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The History pages of the screen left behind retry the account three times each, then
        // end the session; a user types slower than that, so let them finish first.
        Await.until(() -> launcher.get().getSupportFragmentManager().findFragmentByTag(HistoricPagerFragment.TAG).getSupportChildFragmentManager().getFragments().stream()
                .allMatch(page -> !(page instanceof HistoricGraphFragment) || (int) Await.field(page, "retryCount") > 3));
        // The launcher is destroyed before the login screen is built, so its fragments end their
        // lifecycle first.
        launcher.pause().stop().destroy();
        return launch(LoginActivity.class, login).get();
    }

    /** Waits until every History page has drawn its first load, so none of its requests is in flight. */
    public static void historyLoaded(MainActivity main) {
        FragmentManager pages = main.getSupportFragmentManager().findFragmentByTag(HistoricPagerFragment.TAG).getSupportChildFragmentManager();
        // Ready only when all three History pages exist and each has set lastLoading; a missing
        // page counts as not loaded.
        Await.until(() -> pages.getFragments().stream().filter(page -> page instanceof HistoricGraphFragment).count() == 3
                && pages.getFragments().stream().allMatch(page -> !(page instanceof HistoricGraphFragment) || Await.field(page, "lastLoading") != null));
    }

    public static void submit(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // Validation and any request start from this click, not from the typed text.
        login.findViewById(R.id.login).performClick();
    }

    /** Logs in as a user would, from the launcher, and returns the main screen it opens. */
    public static ActivityController<MainActivity> logIn(Application app) {
        return logIn(app, "alice@example.com", "energy123");
    }

    /**
     * Needs no session beforehand: it always goes through the launcher and the login screen.
     */
    public static ActivityController<MainActivity> logIn(Application app, String email, String password) {
        LoginActivity login = loginScreenFromLauncher(app);
        submit(login, email, password);
        Intent main = Await.nextStartedActivity(app);
        // A successful login finishes the login screen as it starts the main one.
        assertTrue(login.isFinishing());
        ActivityController<MainActivity> controller = launch(MainActivity.class, main);
        // Done only once the splash is gone and the device list is loaded, so callers can open
        // Devices at once.
        Await.until(() -> controller.get().findViewById(R.id.splash).getVisibility() == View.GONE
                && BriredexApi.getInstance(app).getAvailableDevices() != null);
        return controller;
    }

    /** The main screen's tab bar (the History tab holds another TabLayout of the same id). */
    public static TabLayout mainTabs(MainActivity main) {
        // Found by position, not by id: the last child of the toolbar's parent column. Moving the
        // tab bar in the layout breaks this.
        ViewGroup column = (ViewGroup) main.findViewById(R.id.toolbar).getParent();
        return (TabLayout) column.getChildAt(column.getChildCount() - 1);
    }

    /** Taps a tab of the main screen. */
    public static void selectTab(MainActivity main, int position) {
        mainTabs(main).getTabAt(position).select();
        Await.until(() -> true);
    }

    /** Taps a period tab of the History tab. */
    public static void selectPeriodTab(View history, int position) {
        ((TabLayout) history.findViewById(R.id.tabs)).getTabAt(position).select();
        Await.until(() -> true);
    }

    /** Opens the Devices screen from the main screen's menu. */
    public static ActivityController<DevicesActivity> openDevices(MainActivity main, Application app) {
        // The menu tap only records an intent; the Devices screen is launched from it and waits
        // until a known row is listed.
        shadowOf(main).clickMenuItem(R.id.action_devices);
        ActivityController<DevicesActivity> devices = launch(DevicesActivity.class, Await.nextStartedActivity(app));
        Await.until(() -> row(devices.get(), "Main Incomer") != null);
        return devices;
    }

    /** The row of the device list showing that name, or null. */
    public static View row(DevicesActivity devices, String name) {
        ViewGroup list = devices.findViewById(R.id.list);
        // A list not yet laid out gives null here, the same as a name that is not shown.
        for (int index = 0; list != null && index < list.getChildCount(); index++) {
            View row = list.getChildAt(index);
            // Names must match exactly; the first matching row wins.
            if (name.equals(((TextView) row.findViewById(R.id.meter_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** Opens a device's screen from its row and checks an address there. */
    public static DeviceFragment checkAddress(DevicesActivity devices, String name, String address) {
        // Throws if no row shows that name.
        row(devices, name).findViewById(R.id.configure).performClick();
        Await.until(() -> devices.mFragmentManager.findFragmentByTag(DeviceFragment.TAG) != null);
        DeviceFragment device = (DeviceFragment) devices.mFragmentManager.findFragmentByTag(DeviceFragment.TAG);
        ((EditText) device.mView.findViewById(R.id.ip_address)).setText(address);
        // Only starts the check; callers wait for its outcome themselves.
        device.mView.findViewById(R.id.check_connection).performClick();
        return device;
    }

    /** Links the named device's meter through the Devices screen, as a user would. */
    public static void configureMeter(MainActivity main, Application app, String name, String address) {
        ActivityController<DevicesActivity> devices = openDevices(main, app);
        checkAddress(devices.get(), name, address);
        // The check is taken as done once the device screen has left the stack.
        Await.until(() -> devices.get().mFragmentManager.findFragmentByTag(DeviceFragment.TAG) == null);
        devices.pause().stop().destroy();
        Await.until(() -> true);
    }

    /** A finger drawn across a view from one point to another. */
    public static void swipe(View view, float fromX, float toX, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        // Down, one move halfway, then up, 50 ms apart on one time base; a swipe from x 100 to 300
        // moves through x 200.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_UP, toX, y, 0));
        Await.until(() -> true);
    }

    /** The message dialog a manager shows, or null. */
    public static MessageDialog dialog(FragmentManager manager) {
        return (MessageDialog) manager.findFragmentByTag(MessageDialog.TAG);
    }

    public static String message(FragmentManager manager) {
        MessageDialog dialog = dialog(manager);
        // Null both when no dialog is shown and when its view is not created yet.
        return dialog == null || dialog.mView == null ? null : ((TextView) dialog.mView.findViewById(R.id.message)).getText().toString();
    }

    /** Taps the dialog's button. */
    public static void tapDialogButton(FragmentManager manager) {
        // Throws if no dialog is shown.
        dialog(manager).mView.findViewById(R.id.btn).performClick();
        Await.until(() -> true);
    }
}
