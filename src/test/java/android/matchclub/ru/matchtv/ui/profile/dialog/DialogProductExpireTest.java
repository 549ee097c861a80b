/*
 * Opens the product-expiry dialog through MainActivity's screen=product extras. It checks what the
 * dialog shows and what its cancel button does against the stub backend. start returns the dialog
 * of the fragment tagged "screen" after one looper idle. renewal reads a subscription's
 * auto_renewal flag back from the backend's JSON, so a test can confirm that a cancel changed the
 * server's data.
 */
package android.matchclub.ru.matchtv.ui.profile.dialog;

import static android.matchclub.ru.matchtv.TestSupport.idle;
import static android.matchclub.ru.matchtv.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.PictureDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.matchclub.ru.matchtv.R;
import android.matchclub.ru.matchtv.TestSupport;
import android.matchclub.ru.matchtv.ui.MainActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class DialogProductExpireTest {

    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
    }

    /** Opens the dialog as MainActivity's screen=product does. */
    private Dialog start(long id, boolean cancel) {
        // The image extra is an SVG address, so showing it goes through Glide's SVG support. The
        // dates and the sum are passed as ready-made text that the dialog shows as given.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("screen", "product").putExtra("id", id)
                .putExtra("img", "http://127.0.0.1:18080/logo.svg").putExtra("dateExpire", "17.01.2027")
                .putExtra("dateOperation", "17.12.2026").putExtra("sum", "199 ₽").putExtra("cancel", cancel);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling commits the transaction that adds the dialog fragment, so the lookup finds it
        // with its dialog created.
        idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("screen")).getDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private boolean renewal(int id) {
        // Subscriptions are matched by their integer id. An id with no match fails the test with
        // an AssertionError instead of returning a default.
        for (var s : backend.data().getAsJsonArray("subscriptions"))
            if (s.getAsJsonObject().get("id").getAsInt() == id) return s.getAsJsonObject().get("auto_renewal").getAsBoolean();
        throw new AssertionError(id);
    }

    @Test
    public void showsTheArgumentsAndItsSvgImageAndCancelTurnsRenewalOff() {
        Dialog dialog = start(10, true);
        assertEquals("17.01.2027", text(dialog, R.id.txtExpired));
        assertEquals("17.12.2026", text(dialog, R.id.txtOperation));
        assertEquals("199 ₽", text(dialog, R.id.txtSum));
        ImageView image = dialog.findViewById(R.id.imgProduct);
        // Glide may set the image directly or cross-fade into it through a TransitionDrawable,
        // whose layer 1 is the new image. Either form counts as loaded.
        waitFor(() -> image.getDrawable() instanceof PictureDrawable
                || (image.getDrawable() instanceof TransitionDrawable && ((TransitionDrawable) image.getDrawable()).getDrawable(1) instanceof PictureDrawable));

        dialog.findViewById(R.id.btnCancel).performClick();
        // The button hides only after the backend's answer is handled, so the test waits for that
        // before checking the layout.
        waitFor(() -> dialog.findViewById(R.id.btnCancel).getVisibility() == View.GONE);
        assertEquals("Автопродление отменено", text(dialog, R.id.txtOperation));
        assertEquals(View.GONE, dialog.findViewById(R.id.row3).getVisibility());
        // Checking the backend's data confirms that the cancel reached the server, not just that
        // the layout changed.
        assertFalse(renewal(10));
    }

    @Test
    public void cancellingAnAlreadyCancelledRenewalShowsTheErrorToast() {
        // For subscription 11 the backend's cancel fails, which the error toast shows. The button
        // stays visible, so the cancel can be tried again.
        Dialog dialog = start(11, true);
        dialog.findViewById(R.id.btnCancel).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Произошла ошибка при отмене подписки", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnCancel).getVisibility());
    }

    @Test
    public void withoutCancelTheCancelledLayoutShowsAtOnce() {
        // With cancel false, the cancelled layout is shown straight from the argument, with no
        // request, so no wait is needed before the checks.
        Dialog dialog = start(11, false);
        assertEquals("Автопродление отменено", text(dialog, R.id.txtOperation));
        assertTrue(dialog.findViewById(R.id.btnCancel).getVisibility() == View.GONE
                && dialog.findViewById(R.id.view3).getVisibility() == View.GONE);
    }
}
