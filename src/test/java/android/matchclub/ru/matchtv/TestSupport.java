package android.matchclub.ru.matchtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.function.BooleanSupplier;

import backend.StubBackend;

/** The backend, and a wait for its answers on Robolectric's paused main looper. */
public final class TestSupport {

    /**
     * Starts the backend with its data anew, and sets Robolectric's wall clock, which the app's
     * System.currentTimeMillis() reads, to the real time that the backend's times come from.
     */
    public static StubBackend startBackend() throws IOException {
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        return StubBackend.start();
    }

    /**
     * Runs the main looper, its clock moving on with the real one, until the backend's answer (or
     * Glide's) has arrived and the screen's delayed posts have run.
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in 5 s");
    }

    /**
     * Clicks the item at position of the screen's grid (rv_grid), as the remote's OK does once the
     * user has got there: after the screen's own delayed selections and with the grid at rest.
     */
    public static void clickGridItem(Activity activity, int position) {
        VerticalGridView grid = activity.findViewById(R.id.rv_grid).findViewById(androidx.leanback.R.id.browse_grid);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> grid.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        grid.scrollToPosition(position);
        waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null && grid.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Waits for activity to start another screen, which must be screen. */
    public static Intent waitForStart(Activity activity, Class<?> screen) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
