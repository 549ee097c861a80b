/*
 * Robolectric tests of the VariantProducts purchase screen and the PaymentResultFragment it shows,
 * run against StubBackend. `open` starts VariantProducts from a plain AppCompatActivity through a
 * registered launcher, builds the screen from the intent that caller started, and waits until the
 * offer list has the expected length. `choose` clicks an offer and waits for a result view. The
 * backend answers unpaid until setPaid(true), so the tests see the error view first, then retry or
 * reach the paid views, and check the result code and the purchased lists in backend.data(). The
 * renewal test opens MainActivity on payment_result directly and compares its text with a date
 * computed here.
 */
package android.matchclub.ru.matchtv.ui.translations;

import static android.matchclub.ru.matchtv.TestSupport.idle;
import static android.matchclub.ru.matchtv.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.matchclub.ru.matchtv.R;
import android.matchclub.ru.matchtv.TestSupport;
import android.matchclub.ru.matchtv.rest.model.ProductSubscribe;
import android.matchclub.ru.matchtv.ui.MainActivity;
import android.matchclub.ru.matchtv.ui.variant_purchase.VariantProducts;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class PaymentResultFragmentTest {

    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
    }

    /** Opens VariantProducts as start does from a caller's launcher, and waits for its choices. */
    private VariantProducts open(BiConsumer<AppCompatActivity, ActivityResultLauncher<Intent>> start, int choices) {
        // The caller only provides an ActivityResultRegistry; its result callback is empty because
        // the tests read result codes from the screen itself.
        AppCompatActivity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        start.accept(caller, caller.getActivityResultRegistry()
                .register("pay", new ActivityResultContracts.StartActivityForResult(), result -> { }));
        // The screen is built from the intent the start method launched from the caller, which
        // Robolectric records rather than starting.
        VariantProducts screen = Robolectric.buildActivity(VariantProducts.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        LinearLayout list = screen.findViewById(R.id.list);
        // choices is the number of offer rows expected before any click.
        waitFor(() -> list.getChildCount() == choices);
        return screen;
    }

    /** As the schedule does for a paid channel of product 1: its two yookassa offers. */
    private VariantProducts startChannel(int strategy) {
        ProductSubscribe product = new ProductSubscribe();
        // Only id 1 is set on the product handed to startChannel.
        product.id = 1;
        // 3 is the channel id, and the paid test expects strategy back as both the result code and
        // the published value.
        return open((caller, launcher) -> VariantProducts.startChannel(caller, launcher,
                Collections.singletonList(product), 3, strategy), 2);
    }

    private static void choose(VariantProducts screen, int index, int shownView) {
        LinearLayout list = screen.findViewById(R.id.list);
        list.getChildAt(index).performClick();
        // findViewById can give null before the result view exists, so the null check comes before
        // isShown.
        waitFor(() -> screen.findViewById(shownView) != null && screen.findViewById(shownView).isShown());
    }

    @Test
    public void unpaidSubscriptionFailsRetryListsAgainCancelReturns12() {
        // the yookassa offers only, the google one is left out
        VariantProducts screen = startChannel(7);
        LinearLayout list = screen.findViewById(R.id.list);
        assertEquals("Матч Премьер, месяц: 299 ₽", ((TextView) list.getChildAt(0)).getText().toString());

        // Unpaid, StubBackend's transaction carries an "error", and the error view is expected
        // with the subscription header text.
        choose(screen, 0, R.id.view_error);
        assertEquals("не удалось оформить подписку", ((TextView) screen.findViewById(R.id.header1)).getText().toString());

        screen.findViewById(R.id.btnRetry).performClick();
        idle();
        assertTrue(list.isShown());

        // The second offer fails the same way because the backend is still unpaid.
        choose(screen, 1, R.id.view_error);
        screen.findViewById(R.id.btnCancel).performClick();
        // 12 is the result code for Cancel; purchased_products stays empty because an unpaid
        // purchase adds nothing.
        assertEquals(12, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        assertEquals(0, backend.data().getAsJsonArray("purchased_products").size());
    }

    @Test
    public void paidSubscriptionPlaysWithTheStrategyAndPublishesIt() {
        // Set before opening, so the first purchase succeeds and StubBackend appends product 1 to
        // purchased_products.
        backend.setPaid(true);
        VariantProducts screen = startChannel(7);
        choose(screen, 0, R.id.view_subs_ok1);
        List<Integer> published = new ArrayList<>();
        PaymentResultFragment fragment = (PaymentResultFragment) screen.getSupportFragmentManager().getFragments().get(0);
        // Subscribes to the interactor the fragment holds, so the value published on Play is
        // recorded in published.
        fragment.purchaseFlowInteractor.subscribe(published::add);

        screen.findViewById(R.id.btnPlay11).performClick();
        assertEquals(7, shadowOf(screen).getResultCode());
        // The value published is the strategy 7, the same number as the result code.
        assertEquals(Collections.singletonList(7), published);
        assertEquals(1, backend.data().getAsJsonArray("purchased_products").get(0).getAsInt());
    }

    @Test
    public void broadcastOfferUnpaidFailsPaidPlaysWith8() {
        // Three rows are expected, and the first row combines the title and the 499 passed here.
        VariantProducts screen = open((caller, launcher) -> VariantProducts.startPPV(caller, launcher,
                new ArrayList<>(Collections.singletonList(1)), 5100, 7, 499, "Бой за титул", "", false, null, 0), 3);
        assertEquals("Бой за титул: 499 ₽", ((TextView) ((LinearLayout) screen.findViewById(R.id.list)).getChildAt(0)).getText().toString());
        choose(screen, 0, R.id.view_error);
        assertEquals("не удалось купить трансляцию", ((TextView) screen.findViewById(R.id.header1)).getText().toString());

        backend.setPaid(true);
        screen.findViewById(R.id.btnRetry).performClick();
        idle();
        // After setPaid(true) and Retry, the same offer is expected to reach view_ok.
        choose(screen, 0, R.id.view_ok);
        screen.findViewById(R.id.btnPlay).performClick();
        // 8 is the result code expected when a broadcast is played.
        assertEquals(8, shadowOf(screen).getResultCode());
        // Index 1 because the list already holds one entry before this paid ppv purchase appends
        // the found event's id.
        assertEquals(100, backend.data().getAsJsonArray("purchased_events").get(1).getAsInt());
    }

    @Test
    public void renewalShowsTheYookassaOfferOfThePeriodAndItsDate() {
        // The product has a google offer and two yookassa offers; the expected texts use the
        // yookassa amount for the requested period, never the google year's 100.
        String product = "{\"id\":1,\"name\":\"P\",\"logo\":{\"url\":\"\"},\"offers\":["
                + "{\"store\":\"google\",\"period_kind\":\"year\",\"amount\":100},"
                + "{\"store\":\"yookassa\",\"period_kind\":\"month\",\"amount\":299},"
                + "{\"store\":\"yookassa\",\"period_kind\":\"year\",\"amount\":2990}]}";
        assertEquals("Подписка продлится автоматически " + inOne(Calendar.YEAR)
                + " с карты спишется 2990 ₽. Отменить автопродление можно в любой момент.", renewal("year", product));
        assertEquals("Подписка продлится автоматически " + inOne(Calendar.MONTH)
                + " с карты спишется 299 ₽. Отменить автопродление можно в любой момент.", renewal("month", product));
    }

    private static String renewal(String period, String product) {
        // The amount extra is 1, yet the expected texts show 2990 and 299, the amounts of the
        // product's offers.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("screen", "payment_result").putExtra("type", 4).putExtra("period", period)
                .putExtra("amount", 1).putExtra("product", product);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        // Type 4 is expected to show view_subs_ok1, which holds the renewal text.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_subs_ok1).getVisibility());
        return ((TextView) activity.findViewById(R.id.description21)).getText().toString();
    }

    private static String inOne(int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(field, 1);
        // Formats today plus one unit of the given field as dd.MM.yyyy; Calendar.add clamps the
        // day when the following month is shorter.
        return new SimpleDateFormat("dd.MM.yyyy").format(calendar.getTime());
    }
}
