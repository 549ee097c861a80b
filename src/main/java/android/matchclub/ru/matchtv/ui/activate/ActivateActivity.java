/*
 * startEx puts the caller's code in the intent and launches this activity through the caller's
 * ActivityResultLauncher. The button sets the login flag through the injected PreferenceHelper,
 * returns that code as the result code and finishes.
 */
package android.matchclub.ru.matchtv.ui.activate;

import android.app.Activity;
import android.content.Intent;
import android.matchclub.ru.matchtv.App;
import android.matchclub.ru.matchtv.R;
import android.matchclub.ru.matchtv.preferences.PreferenceHelper;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import javax.inject.Inject;

/**
 * Stand-in for the sign-in screen, whose service can't be had here: its button signs the user in
 * and returns the code the screen was started with; back returns RESULT_CANCELED.
 */
public class ActivateActivity extends AppCompatActivity {

    private static final String CODE = "code";

    @Inject
    PreferenceHelper preferences;

    public static void startEx(Activity activity, int code, ActivityResultLauncher<Intent> launcher) {
        launcher.launch(new Intent(activity, ActivateActivity.class).putExtra(CODE, code));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection comes first so that preferences is set before the button's handler can use it.
        App.getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stand_in);
        ((TextView) findViewById(R.id.text)).setText(R.string.sign_in_stand_in);
        Button button = findViewById(R.id.button);
        button.setText(R.string.sign_in);
        button.setOnClickListener(v -> {
            preferences.setLogin(true);
            // The code itself becomes the result code, not an extra. A missing extra gives 0,
            // which equals RESULT_CANCELED, so the caller would read it as a cancel.
            setResult(getIntent().getIntExtra(CODE, 0));
            finish();
        });
        button.requestFocus();
    }
}
