package android.matchclub.ru.matchtv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the paused main looper until the backend's answer (or Glide's) has arrived. */
public final class TestSupport {

    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 250; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in 5 s");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
