/*
 * Boots the app as the launcher would: the package manager's launch intent names the activity,
 * which is resolved by reflection and started with that same intent. The fixed five-second wait
 * then lets the row images load before the window is drawn.
 */
package com.velverix.matakiaarti;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command, not a test: the host's part under Robolectric. It launches the
 * manifest's launcher activity, prints each row's title and saves the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.velverix.matakiaarti");
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        RecyclerView list = activity.findViewById(R.id.aartiList);
        // getChildCount counts only the row views laid out on screen, not every item in the
        // adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println(((TextView) list.getChildAt(i).findViewById(R.id.aartiName)).getText());
        }
        View screen = activity.getWindow().getDecorView();
        // The condition is never met, so this always waits the full five seconds, giving Glide
        // time to put the row images in place.
        MainActivityTest.waitFor(() -> false);
        Bitmap shot = MainActivityTest.drawSettled(screen);
        // The target directory must already exist relative to the working directory, or
        // FileOutputStream throws FileNotFoundException.
        try (FileOutputStream png = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screen saved to target/start.png");
    }
}
