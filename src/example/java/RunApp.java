/*
 * Starts the app under Robolectric, its host here, from its launcher activity (Splashscreen).
 * It does the host's part only: runs the main looper while the app works, launches each activity
 * the app starts, then prints the activity and fragment reached with their view tree and writes
 * target/screen.png. Not part of the test run: start it as the README says.
 */
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvaria.Splashscreen;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import static org.robolectric.Shadows.shadowOf;

/**
 * RobolectricTestRunner runs this method inside a simulated Android device. NATIVE graphics mode
 * makes root.draw paint real pixels, so the PNG shows the screen. The qualifiers fix a 360 by 640
 * dp screen at xhdpi, which is twice the base density, so the window is 720 by 1280 pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    @Test
    public void run() throws Exception {
        // With the choreographer paused, frame callbacks run only when the looper clock moves, so
        // each idleFor step below also steps layout and animations.
        ShadowChoreographer.setPaused(true);
        // setup() takes the activity through create, start, resume and visible, so the first
        // screen is drawn before the loop begins.
        Activity activity = Robolectric.buildActivity(Splashscreen.class).setup().get();
        // The run is bounded by wall-clock time, not simulated time. -Drun.seconds=20 gives 20
        // seconds; unset, it runs 8.
        long end = System.currentTimeMillis() + Long.getLong("run.seconds", 8) * 1000;
        while (System.currentTimeMillis() < end) {
            // Moves the main looper's clock forward 50 ms and runs every message and callback that
            // is due by then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // This real pause gives background threads, such as network replies, time to post
            // their results to the main looper before the next step.
            Thread.sleep(20);
            // Takes one recorded start per step; null means the current activity started nothing
            // new.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                // The intent is passed along so the new activity gets its extras. From here on,
                // the new activity is the one watched, printed and drawn.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
        }
        System.out.println("Activity: " + activity.getClass().getName());
        if (activity instanceof AppCompatActivity) {
            // Only AppCompatActivity has the support fragment manager. getFragments lists the
            // top-level fragments only, not child fragments such as pager pages.
            for (Fragment f : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
                System.out.println("Fragment: " + f.getClass().getName());
            }
        }
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // The bitmap takes the decor view's laid-out size. createBitmap throws if the width or
        // height is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is resolved against the working directory, and FileOutputStream throws if the
        // target folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }

    /**
     * Prints depth first, adding two spaces per level. A view that is not VISIBLE is skipped
     * together with its whole subtree.
     */
    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id (NO_ID, which is -1) print no name.
        String id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
