/*
 * Builds a launch intent from the extras property and takes MainActivity through its full
 * lifecycle. It then lets the main looper and real time run together for about two seconds, so
 * backend answers and images can arrive. Finally it picks the window to inspect, preferring a
 * showing dialog's over the activity's, prints that window's visible texts depth-first and draws
 * it into a bitmap saved as PNG.
 */
package android.matchclub.ru.matchtv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.matchclub.ru.matchtv.ui.MainActivity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as its host does: the stubs/ backend, then MainActivity launched under Robolectric
 * on a TV-sized screen; prints the texts its first screen shows and saves a screenshot to
 * target/screenshot.png.
 * Not a test: the README's start command runs it. -Dextras="screen=shelf;id=1;type=video" puts
 * extras into the launch intent (whole numbers as int, "5L" as long, true/false as boolean).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class AppStart {

    @Test
    public void start() throws Exception {
        // The backend must be up before the activity is built, because setup() already runs the
        // screen's creation.
        TestSupport.startBackend();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Each pair is split at its first "=", so a value may itself contain "=". Pieces with no
        // "=", such as the empty string left when the property is unset, are skipped.
        for (String pair : System.getProperty("extras", "").split(";")) {
            if (!pair.contains("=")) continue;
            String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
            // The checks run in order: "12" becomes int 12, "-3" int -3, "5L" long 5, "true" a
            // boolean, and anything else such as "12.5" stays a string. A whole number beyond int
            // range makes parseInt throw.
            if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
            else if (value.matches("-?\\d+L")) intent.putExtra(key, Long.parseLong(value.replace("L", "")));
            else if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else intent.putExtra(key, value);
        }
        // setup() runs create, start, resume and visible, so the first screen is laid out before
        // the wait.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The loop runs 40 rounds of 50 ms, so both the paused looper's clock and the real clock
        // move about 2 s. This lets callbacks from real network threads post back and lets delayed
        // posts run.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        // If several dialog fragments have a dialog, the last one in the manager's list wins; if
        // none has, root stays the activity's decor view.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null)
                root = ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        printTexts(root);
        // The bitmap takes the root's laid-out size, and a root with zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE stops the walk for its whole subtree, so texts inside hidden
        // containers are never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
