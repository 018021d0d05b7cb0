/*
 * Launches the app's entry activity on the plain JVM under Robolectric and saves a picture of it.
 * main runs JUnit over the nested Host class and turns the result into the process exit code.
 * Host's single test resolves the app's launcher activity and starts it through create, start and
 * resume. It then drains the main looper, draws the decor view into a bitmap and writes that
 * bitmap as a PNG.
 */
package com.norvitia.staticmob.start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android would, with Robolectric as the host: the manifest's LAUNCHER
 * activity is launched, the main looper idled and a picture of the window written to
 * target/screenshots/start.png.
 */
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit code 1 lets a calling script detect any failure, including a missing launcher
        // activity, whose stack trace has already been printed above.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode makes draw produce real pixels; the qualifiers fix a 360×640 dp screen
     * at xhdpi, which is 720×1280 px at that density's 2× scale.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
    public static class Host {

        @Test
        public void launch() throws Exception {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // get(0) throws when no launcher activity exists for this package, and JUnit records
            // that as a failure; if there are several, the first one resolved is used.
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launcher, 0).get(0);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> activityClass =
                    (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
            // Idling runs messages the activity posted while starting, so their effects are in the
            // window before it is drawn.
            shadowOf(Looper.getMainLooper()).idle();

            View decor = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File dir = new File("target/screenshots");
            // The result of mkdirs is ignored, so a directory that already exists is fine.
            dir.mkdirs();
            File file = new File(dir, "start.png");
            try (OutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + activityClass.getName() + "; picture of the window: " + file.getAbsolutePath());
        }
    }
}
