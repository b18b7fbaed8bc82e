/*
 * Checks that BeepPlayer.createPlayer returns a MediaPlayer that is already playing, on a
 * Robolectric activity.
 */
package app.common;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class BeepPlayerTest {

    @Test
    public void beepPlaysTheScannerSound() {
        // The shadow player needs media info for its data source. This provider gives every source
        // a 200 ms duration and no preparation delay, so it can prepare and start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MediaPlayer player = new BeepPlayer(activity).createPlayer();
        assertNotNull(player);
        assertTrue(player.isPlaying());
    }
}
