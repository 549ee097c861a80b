/*
 * Checks MainActivity's exit confirmation. Back shows a dialog fragment tagged "exit"; cancel
 * removes it and keeps the activity running; exit finishes it. pressBack drives back and the main
 * looper, then returns the showing dialog, so each round starts from a fresh dialog.
 */
package android.matchclub.ru.matchtv.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.matchclub.ru.matchtv.R;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void backAsksBeforeExitCancelStaysExitFinishes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        DialogFragment dialog = pressBack(activity);
        dialog.getDialog().findViewById(R.id.btnCancel).performClick();
        // Idling runs the posted dismissal, so findFragmentByTag reflects that the fragment is
        // gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("exit"));
        assertFalse(activity.isFinishing());

        // A second back must produce a new showing dialog, which proves that cancelling left back
        // working.
        pressBack(activity).getDialog().findViewById(R.id.btnExit).performClick();
        // finish() marks the activity as finishing at once, so no looper idle is needed before
        // this check.
        assertTrue(activity.isFinishing());
    }

    private static DialogFragment pressBack(MainActivity activity) {
        activity.onBackPressed();
        // Showing the dialog fragment goes through a transaction posted to the main looper, and
        // idling commits it before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("exit");
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }
}
