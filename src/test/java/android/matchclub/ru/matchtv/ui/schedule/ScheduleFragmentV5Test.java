/*
 * Robolectric tests of the schedule screen that MainActivity opens, run against StubBackend. The
 * helpers read the fragment's adapter as a flat list of TimeHeader and ScheduleWeek items, read
 * the texts in the rv_menu grid, and move the menu selection so another channel's week loads.
 * Programs are clicked by their adapter index. The tests cover the menu headers, program statuses
 * and their change on a timer tick, and which click opens the player, the activate screen or the
 * purchase screen. They also cover how results from those screens reload the channels, and the
 * error and offline panels. Edits made through backend.data() affect only the requests that follow
 * them.
 */
package android.matchclub.ru.matchtv.ui.schedule;

import static android.matchclub.ru.matchtv.TestSupport.clickGridItem;
import static android.matchclub.ru.matchtv.TestSupport.waitFor;
import static android.matchclub.ru.matchtv.TestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.matchclub.ru.matchtv.R;
import android.matchclub.ru.matchtv.TestSupport;
import android.matchclub.ru.matchtv.preferences.PreferenceHelper;
import android.matchclub.ru.matchtv.rest.model.TimeHeader;
import android.matchclub.ru.matchtv.rest.model.shcedule.ScheduleWeek;
import android.matchclub.ru.matchtv.ui.MainActivity;
import android.matchclub.ru.matchtv.ui.activate.ActivateActivity;
import android.matchclub.ru.matchtv.ui.playerV2.player_ppv.PlaybackPPVActivityV2;
import android.matchclub.ru.matchtv.ui.variant_purchase.VariantProducts;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class ScheduleFragmentV5Test {

    private StubBackend backend;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test holds its own handle on the backend and can edit
        // its data or billing answer.
        backend = TestSupport.startBackend();
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first channel's week is expected to contain "Все на Матч!", so seeing it means the
        // initial load has finished.
        waitFor(() -> weekTitles().contains("Все на Матч!"));
    }

    private ScheduleFragmentV5 fragment() {
        // The fragment is looked up in R.id.container on every call, and the cast throws if
        // another fragment holds the container.
        return (ScheduleFragmentV5) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private List<Object> items() {
        List<Object> items = new ArrayList<>();
        // Copies the adapter's items by index into a plain list so they can be searched and
        // indexed; each call looks the fragment up again.
        for (int i = 0; i < fragment().getAdapter().size(); i++) items.add(fragment().getAdapter().get(i));
        return items;
    }

    private List<String> weekTitles() {
        List<String> titles = new ArrayList<>();
        // A null adapter, before the first load, gives an empty list, so waitFor conditions can
        // call this early without throwing.
        if (fragment().getAdapter() != null)
            for (Object item : items()) if (item instanceof ScheduleWeek) titles.add(((ScheduleWeek) item).title);
        return titles;
    }

    private VerticalGridView grid(int dock) {
        // Each dock, rv_menu or rv_grid, is a container, and the leanback browse_grid inside it is
        // the grid actually used.
        return activity.findViewById(dock).findViewById(androidx.leanback.R.id.browse_grid);
    }

    private List<String> menuTexts() {
        List<String> texts = new ArrayList<>();
        VerticalGridView menu = grid(R.id.rv_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            // A menu child is either a TextView itself or a row holding R.id.title. Only children
            // currently attached are read, so rows scrolled off screen are missed.
            TextView title = child instanceof TextView ? (TextView) child : child.findViewById(R.id.title);
            texts.add(title.getText().toString());
        }
        return texts;
    }

    /** Moves the menu's selection to a channel, as the remote's arrows do, and waits for its week. */
    private void selectChannel(int position, String program) {
        // Positions count the header rows. In the expected menu, 0 is "Бесплатно", 2 is "Матч!
        // Игра" and 4 is "Матч Премьер".
        grid(R.id.rv_menu).setSelectedPosition(position);
        waitFor(() -> weekTitles().contains(program));
    }

    private ScheduleWeek program(String title) {
        // Returns the first item with that title, or null if none matches; clickProgram then looks
        // up null and gets index -1.
        for (Object item : items())
            if (item instanceof ScheduleWeek && ((ScheduleWeek) item).title.equals(title)) return (ScheduleWeek) item;
        return null;
    }

    private void clickProgram(String title) {
        // The index counts the TimeHeader rows as well as the programs.
        clickGridItem(activity, items().indexOf(program(title)));
    }

    @Test
    public void menuHasHeadersAndTheFirstChannelsWeekHasDatesAndStatuses() {
        start();
        // one subscription header, before the first paid channel
        assertEquals(Arrays.asList("Бесплатно", "Матч ТВ", "Матч! Игра", "По подписке", "Матч Премьер", "Футбол"), menuTexts());

        List<Object> items = items();
        // A week is expected to open with a day header rather than a program.
        assertTrue(items.get(0) instanceof TimeHeader);
        List<Integer> statuses = new ArrayList<>();
        String onAirDay = null;
        for (Object item : items) {
            if (item instanceof TimeHeader) onAirDay = ((TimeHeader) item).getText();
            else statuses.add(((ScheduleWeek) item).getObjectType());
            // Statuses grow only on programs, so the loop stops on the third program, and onAirDay
            // then holds the last header before it, the on-air program's day.
            if (statuses.size() == 3 && onAirDay != null && !(item instanceof TimeHeader)) break;
        }
        // ended over a day ago, ended within the day, on air
        assertEquals(Arrays.asList(252, 250, 251), statuses);
        // The actual header text is passed as the failure message, so a mismatch shows what was
        // displayed.
        assertTrue(onAirDay, onAirDay.startsWith("Сегодня, "));
        List<Integer> all = new ArrayList<>();
        for (Object item : items) if (item instanceof ScheduleWeek) all.add(((ScheduleWeek) item).getObjectType());
        // Lists the statuses of all five programs of the first channel's week, in adapter order.
        assertEquals(Arrays.asList(252, 250, 251, 252, 252), all);
        // an unavailable program's texts are dimmed once the week has been added
        waitFor(() -> !grid(R.id.rv_grid).isAnimating());
        // Position 1 is the first program after the leading header; the delta of 0 demands exactly
        // 0.5.
        assertEquals(0.5f, grid(R.id.rv_grid).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.title).getAlpha(), 0);
    }

    @Test
    public void aProgramThatEndsWhileShownChangesStatusOnTheNextTick() {
        // The controller is kept so the activity can be paused and resumed later to restart the
        // timer.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> weekTitles().contains("Все на Матч!"));
        ScheduleWeek onAir = program("Все на Матч!");
        assertEquals(251, onAir.getObjectType());

        // the timer starts anew, its first tick 3 s on, and the program ends now
        controller.pause().resume();
        // This sets dt_finish on the very object the adapter holds, in the ISO offset format
        // StubBackend also sends. The status is therefore expected to change to 250 on a tick,
        // without any reload.
        onAir.dt_finish = OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
        waitFor(() -> onAir.getObjectType() == 250);
    }

    @Test
    public void endedProgramOfAFreeChannelPlaysItsWindowAFutureOneDoesNothing() {
        start();
        // Kept so its dt_start and dt_finish can be compared with the player's start and end
        // extras.
        ScheduleWeek ended = program("Хоккей. КХЛ");

        clickProgram("Хоккей. КХЛ");
        Intent player = waitForStart(activity, PlaybackPPVActivityV2.class);
        // Channel id 1 is the free channel whose ended program was clicked.
        assertEquals(1, player.getIntExtra("channel_id", 0));
        assertEquals(ended.dt_start, player.getStringExtra("start"));
        assertEquals(ended.dt_finish, player.getStringExtra("end"));

        clickProgram("Футбол. Премьер-лига");
        waitFor(() -> true);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void paidChannelSignedOutActivatesThenChecksSignedInPurchasesAndPlaysOn7() {
        start();
        selectChannel(4, "Футбол. РПЛ");
        clickProgram("Футбол. РПЛ");
        Intent activate = waitForStart(activity, ActivateActivity.class);
        // The activate screen is expected to be launched with code 2, and the same 2 is handed
        // back as its result code below.
        assertEquals(2, activate.getIntExtra("code", 0));

        // the sign-in screen returns its code: the menu reloads and the channel is checked
        new PreferenceHelper(activity).setLogin(true);
        // Login is set before the result arrives, so the reload and the channel check run as
        // signed in.
        shadowOf(activity).receiveResult(activate, 2, null);
        Intent purchase = waitForStart(activity, VariantProducts.class);
        // pids carries the channel's product ids, here only product 1.
        assertEquals(Arrays.asList(1), purchase.getIntegerArrayListExtra("pids"));

        // signed in, a click checks the channel and opens the purchase screen at once
        clickProgram("Футбол. РПЛ");
        purchase = waitForStart(activity, VariantProducts.class);
        // the purchase screen publishes its result too; after a sign-in, the result reloads
        fragment().mPresenter.purchaseFlowInteractor.publishPurchaseFlowResult(7);
        // Result 7 is published through the presenter's interactor before the activity result, and
        // the rename lets the wait below detect the reload.
        renameFirstChannel("Матч ТВ HD");
        shadowOf(activity).receiveResult(purchase, 7, null);
        Intent player = waitForStart(activity, PlaybackPPVActivityV2.class);
        // The player is expected to open on channel 3, the paid channel.
        assertEquals(3, player.getIntExtra("channel_id", 0));
        playsNoMoreAfterTheReloadShows("Матч ТВ HD");

        // a purchase elsewhere reloads the channels
        renameFirstChannel("Матч ТВ 2");
        // Result 13 stands for a purchase made elsewhere, and the rename makes the expected reload
        // visible in the menu.
        fragment().mPresenter.purchaseFlowInteractor.publishPurchaseFlowResult(13);
        waitFor(() -> menuTexts().contains("Матч ТВ 2"));
    }

    private void renameFirstChannel(String title) {
        // This edits the backend's in-memory data, so only later requests return the new title;
        // seeing it in the menu proves a reload happened.
        backend.data().getAsJsonArray("channels").get(0).getAsJsonObject().addProperty("title", title);
    }

    /** Waits for the reload that shows channel, and for what it does 100 ms on: no other screen. */
    private void playsNoMoreAfterTheReloadShows(String channel) {
        waitFor(() -> menuTexts().contains(channel));
        // Advances the main looper clock 300 ms, past the 100 ms delay named above, so any delayed
        // start has had time to happen before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void afterCancelTheMenuMovesOnAfterAPaidPurchaseTheChannelPlaysAtOnce() {
        // Login is set on the application's preferences before launch, so this test starts signed
        // in and never reaches the activate screen.
        new PreferenceHelper(RuntimeEnvironment.getApplication()).setLogin(true);
        start();
        selectChannel(4, "Футбол. РПЛ");
        clickProgram("Футбол. РПЛ");
        // 12 is the code the purchase screen's Cancel returns in PaymentResultFragmentTest; after
        // it the menu is still expected to respond to a selection change.
        shadowOf(activity).receiveResult(waitForStart(activity, VariantProducts.class), 12, null);
        selectChannel(2, "Баскетбол. Единая лига");

        selectChannel(4, "Футбол. РПЛ");
        clickProgram("Футбол. РПЛ");
        Intent purchase = waitForStart(activity, VariantProducts.class);
        // Marks product 1 purchased, as StubBackend's paid purchase would, so the reload sees the
        // channel as purchased.
        backend.data().getAsJsonArray("purchased_products").add(1);
        renameFirstChannel("Матч ТВ HD");
        shadowOf(activity).receiveResult(purchase, 7, null);
        // the result plays once: the reload's selection of the now purchased channel does not again
        waitForStart(activity, PlaybackPPVActivityV2.class);
        playsNoMoreAfterTheReloadShows("Матч ТВ HD");
        clickProgram("Футбол. РПЛ");
        // Once the channel is purchased, a click plays channel 3 directly without the purchase
        // screen.
        assertEquals(3, waitForStart(activity, PlaybackPPVActivityV2.class).getIntExtra("channel_id", 0));
    }

    @Test
    public void loadErrorShowsThePanelAndRetryReloads() throws Exception {
        // With "channels" removed, StubBackend iterates a null array, and the resulting exception
        // becomes a 500 JSON error that the screen is expected to show as the error panel.
        backend.data().remove("channels");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View panel = activity.findViewById(R.id.error_panel);
        waitFor(panel::isShown);
        // The message contains a line break between its two parts.
        assertEquals("Не удалось загрузить\nрасписание", ((TextView) activity.findViewById(R.id.error_message)).getText().toString());

        // The retry depends on this call bringing the removed "channels" list back.
        TestSupport.startBackend();
        activity.findViewById(R.id.btnRetry).performClick();
        waitFor(() -> menuTexts().contains("Матч ТВ"));
        assertTrue(!panel.isShown());
    }

    @Test
    public void goingOfflineShowsTheNetworkPanel() {
        start();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline, and the CONNECTIVITY_ACTION broadcast notifies
        // the screen of the change.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> activity.findViewById(R.id.error_network_panel).isShown());
    }

    @Test
    public void aPurchaseElsewhereReloadsTheChannels() {
        start();
        renameFirstChannel("Матч ТВ HD");
        // 13 is published with no purchase screen open, and the renamed channel in the menu shows
        // that a reload followed.
        fragment().mPresenter.purchaseFlowInteractor.publishPurchaseFlowResult(13);
        waitFor(() -> menuTexts().contains("Матч ТВ HD"));
    }
}
