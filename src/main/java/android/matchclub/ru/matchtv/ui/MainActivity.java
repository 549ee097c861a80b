/*
 * Picks the first screen from the launching intent. createScreen maps the "screen" extra to a
 * fragment, which gets all the extras as its arguments. An unknown or missing value falls back to
 * the schedule with no arguments. Dialog screens are shown by tag, and other screens replace the
 * container. Both happen only on a fresh start, since after recreation the fragment manager
 * restores the screens itself. A "close_more" result finishes the activity.
 */
package android.matchclub.ru.matchtv.ui;

import android.matchclub.ru.matchtv.R;
import android.matchclub.ru.matchtv.ui.channels.MoreContentFragmentV1;
import android.matchclub.ru.matchtv.ui.profile.dialog.DialogExit;
import android.matchclub.ru.matchtv.ui.profile.dialog.DialogProductExpire;
import android.matchclub.ru.matchtv.ui.purchase_state_dialog.PurchaseStateFragment;
import android.matchclub.ru.matchtv.ui.schedule.ScheduleFragmentV5;
import android.matchclub.ru.matchtv.ui.translations.PaymentResultFragment;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/**
 * The launcher. Shows the schedule, or the screen named by the "screen" extra with the intent's
 * extras as its arguments. Back with an empty back stack asks before leaving.
 */
public class MainActivity extends AppCompatActivity {

    public static final String SCREEN = "screen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The shelf's back closes the app's screen with this result.
        getSupportFragmentManager().setFragmentResultListener("close_more", this, (key, result) -> finish());
        if (savedInstanceState == null) {
            // getExtras returns null when the intent carries none. In that case getString gives
            // its default, which matches no case, so the schedule opens.
            Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            Fragment screen = createScreen(extras.getString(SCREEN, ""));
            if (screen == null) screen = ScheduleFragmentV5.getInstance(0, 0);
            else screen.setArguments(extras);
            // A DialogFragment is shown under tag SCREEN and leaves the container behind it empty.
            if (screen instanceof DialogFragment)
                ((DialogFragment) screen).show(getSupportFragmentManager(), SCREEN);
            else
                getSupportFragmentManager().beginTransaction().replace(R.id.container, screen).commit();
        }
    }

    private Fragment createScreen(String screen) {
        switch (screen) {
            case "shelf":
                return new MoreContentFragmentV1();
            case "payment_result":
                return new PaymentResultFragment();
            case "purchase_state":
                return new PurchaseStateFragment();
            case "product":
                return new DialogProductExpire();
            default:
                return null;
        }
    }

    @Override
    public void onBackPressed() {
        // With entries on the back stack, the default handling pops one instead of asking to
        // leave.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }
        DialogExit dialog = new DialogExit();
        dialog.setCallback(this::finish);
        dialog.show(getSupportFragmentManager(), "exit");
    }
}
