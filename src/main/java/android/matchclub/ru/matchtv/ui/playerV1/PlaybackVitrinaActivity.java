package android.matchclub.ru.matchtv.ui.playerV1;

import android.app.Activity;
import android.content.Intent;
import android.matchclub.ru.matchtv.ui.playerV2.player_ppv.PlaybackPPVActivityV2;

/**
 * Stand-in for the vitrina player, whose renderer can't be had here: like PlaybackPPVActivityV2
 * it shows, as text, what it was asked to play; back returns RESULT_CANCELED.
 */
public class PlaybackVitrinaActivity extends PlaybackPPVActivityV2 {

    /** The vitrina link of item id; gaid is the advertising id, null without Play services. */
    public static void startVideo(Activity activity, String link, int id, String gaid) {
        activity.startActivity(new Intent(activity, PlaybackVitrinaActivity.class)
                .putExtra("link", link).putExtra("id", id).putExtra("gaid", gaid));
    }
}
