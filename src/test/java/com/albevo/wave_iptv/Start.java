/*
 * Walks the program's screens one by one. start() resolves the launcher intent and then loops:
 * each pass loads the activity class through activityClass, builds and shows the activity, and
 * saves a snapshot through save. It then takes the next started activity from the activity's
 * shadow or, if there is none, from the application's. The loop ends when no activity was started
 * or after MAX_SCREENS passes, so screens that keep starting one another cannot loop forever.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start under Robolectric: boots the application of the manifest, launches the
 * manifest's launcher activity, follows the activities that each screen starts and saves a
 * screenshot of each under target/screens/. Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class Start {
    /**
     * Cap on passes of the loop in start(): with 8, at most screens 1 to 8 are saved.
     */
    private static final int MAX_SCREENS = 8;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.albevo.wave_iptv.MyApplication", app.getClass().getName());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        assertNotNull("the manifest declares no launcher activity", launcher);
        // Copies main and pins it to the resolved class, so the first pass has an explicit
        // component for getComponent() to read.
        Intent next = new Intent(main).setClassName(app, launcher.activityInfo.name);
        for (int screen = 1; next != null && screen <= MAX_SCREENS; screen++) {
            String name = next.getComponent().getClassName();
            Class<? extends Activity> type = activityClass(name);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup().visible();
            // Runs the tasks that setup queued on the main looper, so the screen's posted work is
            // done before it is drawn.
            ShadowLooper.idleMainLooper();
            Activity activity = controller.get();
            System.out.println("start: screen " + screen + ": " + name);
            // The screen number prefix keeps files apart when the same activity type shows up
            // twice, for example 2-MainActivity and 5-MainActivity.
            save(activity, screen + "-" + type.getSimpleName());
            // A start made through the application context is recorded on the application's
            // shadow, not the activity's, hence the fallback below.
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(app).getNextStartedActivity();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            // fail throws an AssertionError, so the null return is never reached.
            fail("start: " + name + " is not in the build yet (see excluded-sources.txt)");
            return null;
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        // createBitmap throws on a zero width or height; this assertion fails first and names the
        // screen instead.
        assertTrue(name + " has no size", root.getWidth() > 0 && root.getHeight() > 0);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + name + ".png");
        // Creates target/screens on the first save; a later run writes over files with the same
        // name.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream));
        }
    }
}
