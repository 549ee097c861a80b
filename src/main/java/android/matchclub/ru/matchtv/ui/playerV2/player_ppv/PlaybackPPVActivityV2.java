package android.matchclub.ru.matchtv.ui.playerV2.player_ppv;

import android.app.Activity;
import android.content.Intent;
import android.matchclub.ru.matchtv.R;
import android.os.Bundle;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import java.util.TreeSet;

/**
 * Stand-in for the video player, whose renderer can't be had here: it shows, as text, what it was
 * asked to play; back returns RESULT_CANCELED.
 */
public class PlaybackPPVActivityV2 extends AppCompatActivity {

    public static void playChannel(Activity activity, int channelId, String start, String end,
                                   int position, int repeat, ActivityResultLauncher<Intent> launcher) {
        launcher.launch(new Intent(activity, PlaybackPPVActivityV2.class)
                .putExtra("channel_id", channelId).putExtra("start", start).putExtra("end", end)
                .putExtra("position", position).putExtra("repeat", repeat));
    }

    /** A shelf's video; shelfId is the shelf it was chosen on. */
    public static void playVideo(Activity activity, String videoId, int shelfId, ActivityResultLauncher<Intent> launcher) {
        launcher.launch(new Intent(activity, PlaybackPPVActivityV2.class)
                .putExtra("video_id", videoId).putExtra("shelf_id", shelfId));
    }

    /** A pay-per-view event from start to end; time is the server's time now. */
    public static void playPPV(Activity activity, long id, String channel, String description,
                               long start, long end, long time) {
        activity.startActivity(ppvIntent(activity, id, channel, description, start, end, time));
    }

    /** The same, its result going to launcher. */
    public static void playPPV1(Activity activity, long id, String channel, String description,
                                long start, long end, long time, int eventId, ActivityResultLauncher<Intent> launcher) {
        launcher.launch(ppvIntent(activity, id, channel, description, start, end, time).putExtra("event_id", eventId));
    }

    private static Intent ppvIntent(Activity activity, long id, String channel, String description,
                                    long start, long end, long time) {
        return new Intent(activity, PlaybackPPVActivityV2.class).putExtra("id", id)
                .putExtra("channel", channel).putExtra("description", description)
                .putExtra("start", start).putExtra("end", end).putExtra("time", time);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stand_in);
        findViewById(R.id.button).setVisibility(android.view.View.GONE);
        ((TextView) findViewById(R.id.text)).setText(describe(getIntent()));
    }

    /** "Воспроизведение" and each extra of the intent as "key: value", in key order. */
    public static String describe(Intent intent) {
        StringBuilder text = new StringBuilder("Воспроизведение");
        if (intent.getExtras() != null)
            for (String key : new TreeSet<>(intent.getExtras().keySet()))
                text.append('\n').append(key).append(": ").append(intent.getExtras().get(key));
        return text.toString();
    }
}
