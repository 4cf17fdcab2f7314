/*
 * Runs as a Robolectric test that starts the app from its manifest launcher entry. During three
 * seconds of real time it keeps launching each activity the app asks for. It then prints the
 * visible texts of the final screen and renders that screen to a PNG. Whatever screen was started
 * last is the one reported.
 */
package com.briredex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): with the API and meter stand-ins running, launches the launcher
 * activity that the manifest names, follows the activities it opens, then prints what the screen
 * shows and saves it as target/screen.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first match is taken; if there is no launcher activity, get(0) throws and the run
        // fails.
        ResolveInfo found = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Activity screen = launch(Class.forName(found.activityInfo.name), launcher);
        long settle = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < settle) {
            // A condition that already holds just idles the main looper once, which lets posted
            // replies and started activities come through.
            Await.until(() -> true);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                // Each started activity is built through its full lifecycle and becomes the screen
                // reported at the end.
                screen = launch(Class.forName(next.getComponent().getClassName()), next);
            }
            Thread.sleep(50);
        }

        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        print(root);
        // The bitmap takes the decor view's laid-out size; a width or height of zero makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Class<?> activity, Intent intent) {
        return Robolectric.buildActivity((Class<Activity>) activity, intent).setup().get();
    }

    private static void print(View view) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty texts show their hint in brackets. "[null]" means there is neither text nor
            // hint, and such views are not printed.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            if (!shown.equals("[null]")) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
                print(((ViewGroup) view).getChildAt(index));
            }
        }
    }
}
