/*
 * Drives MainActivity's shelf screen end to end against the stub backend. Each test builds the
 * activity with shelf extras and waits until the grid adapter fills or the error panel shows. It
 * then clicks grid positions and checks the screens started, their extras and the adapter's
 * contents. Tests change the backend's JSON through data() or setPaid before the request that
 * should see the change, and setUp's fresh backend keeps those changes within one test. The
 * activity field always holds the latest activity that start built, which adapter(), selectNow and
 * the click helpers read.
 */
package android.matchclub.ru.matchtv.ui.channels;

import static android.matchclub.ru.matchtv.TestSupport.clickGridItem;
import static android.matchclub.ru.matchtv.TestSupport.waitFor;
import static android.matchclub.ru.matchtv.TestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.matchclub.ru.matchtv.R;
import android.matchclub.ru.matchtv.TestSupport;
import android.matchclub.ru.matchtv.adapters.Option;
import android.matchclub.ru.matchtv.preferences.PreferenceHelper;
import android.matchclub.ru.matchtv.rest.model.shelves.ShelveData;
import android.matchclub.ru.matchtv.ui.MainActivity;
import android.matchclub.ru.matchtv.ui.activate.ActivateActivity;
import android.matchclub.ru.matchtv.ui.playerV1.PlaybackVitrinaActivity;
import android.matchclub.ru.matchtv.ui.playerV2.player_ppv.PlaybackPPVActivityV2;
import android.matchclub.ru.matchtv.ui.variant_purchase.VariantProducts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.VerticalGridView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class MoreContentFragmentV1Test {

    private StubBackend backend;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // A new backend per test means changes made by addProperty, add or setPaid never leak into
        // another test.
        backend = TestSupport.startBackend();
    }

    /** Opens shelf id as MainActivity's screen=shelf does, and waits for its first page. */
    private ObjectAdapter start(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("screen", "shelf").putExtra("id", id).putExtra("type", "video").putExtra("title", "");
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The wait ends on success or on failure, so start also serves the error test. An empty
        // shelf still satisfies it, because the screen shows an EMPTY card in that case.
        waitFor(() -> adapter().size() > 0 || activity.findViewById(R.id.error_panel).isShown());
        return adapter();
    }

    private ObjectAdapter adapter() {
        // The fragment is looked up again on every call, so it always follows the current activity
        // and whatever adapter the fragment holds now.
        return ((MoreContentFragmentV1) activity.getSupportFragmentManager().findFragmentById(R.id.container)).getAdapter();
    }

    private JsonObject shelf(int index) {
        return backend.data().getAsJsonArray("shelves").get(index).getAsJsonObject();
    }

    /** Moves the grid's selection at once, before the screen's pending answers arrive. */
    private void selectNow(int position) {
        VerticalGridView grid = activity.findViewById(R.id.rv_grid).findViewById(androidx.leanback.R.id.browse_grid);
        // Measuring and laying out at the grid's current size applies the selection synchronously,
        // without running the looper, so any answers still queued stay unprocessed.
        grid.setSelectedPosition(position);
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
    }

    private static int optionType(Object item) {
        // Items that are not Options map to 0, so any adapter item can be passed here.
        return item instanceof Option ? ((Option) item).type : 0;
    }

    @Test
    public void pagesOfFiftyWithALoadNextCardThenTheRestAndAnEmptyShelfsCard() {
        // Shelf 2's first page holds 50 items plus a LOAD_NEXT card at position 50, which makes
        // the size 51.
        ObjectAdapter items = start(2);
        waitFor(() -> ((TextView) activity.findViewById(R.id.title)).getText().toString().equals("Все видео"));
        assertEquals(51, items.size());
        assertEquals(Option.LOAD_NEXT, optionType(items.get(50)));

        clickGridItem(activity, 50);
        // Clicking the card fetches the rest: the card goes away and 10 more items arrive, giving
        // 60 in total, with the last at index 59.
        waitFor(() -> items.size() == 60);
        assertEquals("Видео 60", ((ShelveData) items.get(59)).data.title);

        ObjectAdapter empty = start(3);
        assertEquals(1, empty.size());
        // A shelf with no items shows a single EMPTY card instead of an empty grid.
        assertEquals(Option.EMPTY, optionType(empty.get(0)));

        // a last page of exactly 50: the next page is empty, and the items stay
        shelf(1).addProperty("generate", 50);
        // start builds a new activity, so the earlier adapters belong to the old screens; full is
        // the new screen's adapter.
        ObjectAdapter full = start(2);
        // the screen's progress view, beside the grid (the cards have their own)
        View progress = ((ViewGroup) activity.findViewById(R.id.grid_frame).getParent()).getChildAt(1);
        clickGridItem(activity, 50);
        // The item count does not change here, so the progress view going away is what marks the
        // next-page request as finished.
        waitFor(() -> !progress.isShown());
        // The empty next page removes the card and adds nothing, which leaves exactly the 50
        // items.
        assertEquals(50, full.size());
        assertEquals("Видео 50", ((ShelveData) full.get(49)).data.title);
    }

    @Test
    public void afterTheNextPageAPayPerViewCheckAndAnEarlierVitrinaItemStillWork() {
        // Logging in before start means a click on the pay-per-view item checks its purchase
        // instead of opening activation.
        new PreferenceHelper(RuntimeEnvironment.getApplication()).setLogin(true);
        // With the generated items, shelf 1's first page fills up to 50 and gets a load-next card
        // at position 50, while positions 1 and 2 keep the vitrina and pay-per-view items.
        shelf(0).addProperty("generate", 50);
        ObjectAdapter items = start(1);
        // the focus moves on to the load-next card before the event's check answers
        clickGridItem(activity, 2);
        selectNow(50);
        Intent purchase = waitForStart(activity, VariantProducts.class);
        // The purchase screen must get item 100, the one that was clicked, even though the
        // selection had already moved to the card. This shows the check's answer is bound to the
        // clicked item.
        assertEquals(100, JsonParser.parseString(purchase.getStringExtra("shelve_data")).getAsJsonObject()
                .getAsJsonObject("data").get("id").getAsInt());

        clickGridItem(activity, 50);
        // After the next page the shelf holds 56 items. The vitrina item at position 1 must still
        // start its player with its own link.
        waitFor(() -> items.size() == 56);
        clickGridItem(activity, 1);
        assertEquals("https://vitrina.example/android/301", waitForStart(activity, PlaybackVitrinaActivity.class).getStringExtra("link"));
    }

    @Test
    public void vitrinaItemPlaysItsAndroidLink() {
        start(1);
        clickGridItem(activity, 1);
        Intent player = waitForStart(activity, PlaybackVitrinaActivity.class);
        assertEquals("https://vitrina.example/android/301", player.getStringExtra("link"));
        // The vitrina player gets the item's id as an int extra, while the pay-per-view player
        // gets its id as a long.
        assertEquals(301, player.getIntExtra("id", 0));
    }

    @Test
    public void payPerViewItemsActivatePlayPurchaseOrSayTheyCannot() {
        start(1);
        clickGridItem(activity, 2);
        // Without a login, a pay-per-view item opens activation, and the test reads the int extra
        // code it passes, 8.
        assertEquals(8, waitForStart(activity, ActivateActivity.class).getIntExtra("code", 0));

        new PreferenceHelper(activity).setLogin(true);
        // free, then purchased: they play
        clickGridItem(activity, 3);
        // getNextStartedActivity consumes each started intent, so every waitForStart sees only the
        // screen started by the latest click.
        assertEquals(101, waitForStart(activity, PlaybackPPVActivityV2.class).getLongExtra("id", 0));
        clickGridItem(activity, 4);
        assertEquals(102, waitForStart(activity, PlaybackPPVActivityV2.class).getLongExtra("id", 0));

        // not purchased: the purchase screen with its pay-per-view offer; a paid result (8) plays it
        clickGridItem(activity, 2);
        Intent purchase = waitForStart(activity, VariantProducts.class);
        // The purchase screen receives the event's offer, product 5100 at 499.
        assertEquals(5100, purchase.getIntExtra("id_product", 0));
        assertEquals(499, purchase.getIntExtra("amount_product", 0));
        // The result code 8 is treated as a paid result, and the screen then plays item 100
        // without asking again.
        shadowOf(activity).receiveResult(purchase, 8, null);
        assertEquals(100, waitForStart(activity, PlaybackPPVActivityV2.class).getLongExtra("id", 0));

        // nothing to buy it with: a toast, and no screen
        clickGridItem(activity, 5);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // Because each earlier start was consumed, null here means this click started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void payPerViewItemPlaysOnceASubscriptionThatIncludesItIsBought() {
        new PreferenceHelper(RuntimeEnvironment.getApplication()).setLogin(true);
        start(1);
        clickGridItem(activity, 2);
        Intent purchase = waitForStart(activity, VariantProducts.class);
        // setPaid is set before the purchase screen is built, so that screen's requests see the
        // paid state.
        backend.setPaid(true);
        // The purchase screen is built as a separate activity from the captured intent, the way it
        // would start for real.
        VariantProducts screen = Robolectric.buildActivity(VariantProducts.class, purchase).setup().get();
        LinearLayout choices = screen.findViewById(R.id.list);
        // The wait expects the list to hold 3 children once the offers arrive, and the test picks
        // the one at index 1.
        waitFor(() -> choices.getChildCount() == 3);
        assertEquals("Матч Премьер, месяц: 299 ₽", ((TextView) choices.getChildAt(1)).getText().toString());
        choices.getChildAt(1).performClick();
        waitFor(() -> screen.findViewById(R.id.view_subs_ok1) != null && screen.findViewById(R.id.view_subs_ok1).isShown());

        // Clicking item 2 again must now start the player, because the bought subscription
        // includes the event.
        clickGridItem(activity, 2);
        assertEquals(100, waitForStart(activity, PlaybackPPVActivityV2.class).getLongExtra("id", 0));
    }

    @Test
    public void videoItemPlaysAndAPositivePlayerResultReloadsWithItsIdAndType() {
        start(1);
        clickGridItem(activity, 0);
        Intent player = waitForStart(activity, PlaybackPPVActivityV2.class);
        // A video item passes its id to the player as the string "201".
        assertEquals("201", player.getStringExtra("video_id"));

        // Result code 2 carrying type "video" is the positive result that makes the screen reload.
        shadowOf(activity).receiveResult(player, 2, new Intent().putExtra("type", "video"));
        // adapter() is read again on each check, so the wait holds whether the reload refills the
        // old adapter or a new one. The 51 cards with "Видео 1" first match shelf 2's first page
        // from the first test.
        waitFor(() -> adapter().size() == 51);
        assertEquals("Видео 1", ((ShelveData) adapter().get(0)).data.title);
    }

    @Test
    public void backClosesTheScreenWithCloseMore() {
        // The empty shelf is enough here, because only the back control is used.
        start(3);
        activity.findViewById(R.id.back).performClick();
        waitFor(activity::isFinishing);
    }

    @Test
    public void loadErrorShowsThePanelAndRetryReloads() {
        // No shelf has id 9 at this point, so the load fails and start returns once the error
        // panel shows.
        ObjectAdapter items = start(9);
        assertTrue(activity.findViewById(R.id.error_panel).isShown());
        assertNotNull(((TextView) activity.findViewById(R.id.error_message)).getText());

        // Adding shelf 9 to the live data lets the retry succeed without restarting the backend.
        backend.data().getAsJsonArray("shelves").add(JsonParser.parseString(
                "{\"id\": 9, \"title\": \"Новое\", \"type\": \"video\", \"items\": [{\"type\": \"video\", \"id\": 901, \"title\": \"Новинка\"}]}"));
        activity.findViewById(R.id.btnRetry).performClick();
        // The same adapter object that start returned receives the retried load's single item.
        waitFor(() -> items.size() == 1 && items.get(0) instanceof ShelveData);
        assertFalse(activity.findViewById(R.id.error_panel).isShown());
    }
}
