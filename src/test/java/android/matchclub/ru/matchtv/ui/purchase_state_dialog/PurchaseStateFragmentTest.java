/*
 * Robolectric tests that open MainActivity with extras for the purchase_state screen and check the
 * texts, rows and Close behaviour for states 0, 1 and 2. Each state is built from a transaction
 * JSON. `start` launches the screen, and `text` and `shown` read views by id from the activity it
 * stored. The expected behaviour: Close finishes with RESULT_OK after success, finishes with
 * RESULT_CANCELED after an internal error, and acts as back when close is false.
 */
package android.matchclub.ru.matchtv.ui.purchase_state_dialog;

import static android.matchclub.ru.matchtv.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.matchclub.ru.matchtv.R;
import android.matchclub.ru.matchtv.ui.MainActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseStateFragmentTest {

    /**
     * Each start call replaces this field, so text and shown always read the most recently opened
     * activity.
     */
    private MainActivity activity;

    /** Opens the screen as MainActivity's screen=purchase_state does. */
    private void start(int state, String transaction, boolean close) {
        // The transaction JSON travels under the extra "json_date", and state selects which
        // outcome the screen renders.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("screen", "purchase_state").putExtra("state", state)
                .putExtra("json_date", transaction).putExtra("close", close);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
    }

    private String text(int id) {
        // The view is cast to TextView, so an id of another view type throws ClassCastException,
        // and an id absent from the layout gives a NullPointerException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        // Only VISIBLE counts, so INVISIBLE and GONE both read as not shown.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void successShowsTheDetailRowsAndCloseFinishesOk() {
        // State 0 with product_type "translation" is expected to label the row "Подписка:", show
        // offer.name in description1 and show amount 299 as "299 ₽".
        start(0, "{\"id\": 42, \"amount\": 299, \"product_type\": \"translation\", \"offer\": {\"name\": \"Матч Премьер\"}}", true);
        assertEquals("Успешная покупка", text(R.id.txtState));
        assertEquals("Подписка:", text(R.id.description));
        assertEquals("Матч Премьер", text(R.id.description1));
        assertEquals("299 ₽", text(R.id.txtSum));
        assertEquals("42", text(R.id.txtTransaction));
        assertTrue(shown(R.id.row1) && shown(R.id.row2) && shown(R.id.row3));

        activity.findViewById(R.id.close).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void internalErrorQuotesTheIdAndCloseFinishesCanceled() {
        // With product_type "ppv" the label becomes "Трансляция:", and the transaction id 77 is
        // expected at the end of the error1 text.
        start(1, "{\"id\": 77, \"amount\": 499, \"product_type\": \"ppv\", \"ppv_info\": {\"title\": \"Бой\"}}", true);
        assertEquals("Внутренняя ошибка", text(R.id.txtState));
        assertEquals("Трансляция:", text(R.id.description));
        assertTrue(text(R.id.error1).endsWith("В письме укажите номер ID 77"));
        assertTrue(shown(R.id.error1) && shown(R.id.row2));

        activity.findViewById(R.id.close).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorShowsTheMessageElseTheCancelTextAndCloseWithoutCloseGoesBack() {
        // This JSON carries both error.message and cancel_details.text, and the assertion below
        // expects error.message to win; the second start drops "error" to reach the cancel text.
        start(2, "{\"id\": 5, \"amount\": 199, \"product_type\": \"coins\", \"error\": {\"message\": \"Карта отклонена\"},"
                + " \"cancel_details\": {\"text\": \"Отменено банком\"}}", false);
        assertEquals("Ошибка", text(R.id.txtState));
        assertEquals("Карта отклонена", text(R.id.error));
        assertTrue(!shown(R.id.row1) && !shown(R.id.error1));

        // without close, Close is back: on the first screen, back asks before leaving
        activity.findViewById(R.id.close).performClick();
        idle();
        // With close=false the Close click is expected to act as back on the first screen, which
        // adds the fragment tagged "exit".
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("exit"));

        // This call replaces activity, so the next assertion reads the newly opened screen.
        start(2, "{\"id\": 6, \"amount\": 199, \"product_type\": \"coins\", \"cancel_details\": {\"text\": \"Отменено банком\"}}", false);
        assertEquals("Отменено банком", text(R.id.error));
    }
}
