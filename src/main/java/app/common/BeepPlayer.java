/*
 * Gives feedback by playing a short beep from a raw resource at low volume and, when enabled,
 * vibrating. Each beep builds a fresh MediaPlayer that stops and releases itself on completion or
 * on error, so beep discards the returned player. Sound is on and vibration off from construction,
 * and only sound has a setter here.
 */
package app.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import java.io.IOException;

public final class BeepPlayer {
   private static final String tag = "a2";
   private final Context context;
   private boolean soundEnabled = true;
   private boolean vibrateEnabled = false;

   public BeepPlayer(Activity activity) {
      // Hardware volume keys now adjust the music stream while this activity is in front, the same
      // stream the player uses.
      activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
      // Only the application context is kept, so the activity itself is not retained past
      // construction.
      this.context = activity.getApplicationContext();
   }

   public MediaPlayer createPlayer() {
      MediaPlayer mediaPlayer = new MediaPlayer();
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
         @Override
         public void onCompletion(MediaPlayer player) {
            player.stop();
            player.release();
         }
      });
      mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
         @Override
         public boolean onError(MediaPlayer player, int what, int extra) {
            Log.w(BeepPlayer.tag, "Failed to beep " + what + ", " + extra);
            player.stop();
            player.release();
            return true;
         }
      });

      try {
         AssetFileDescriptor descriptor = this.context.getResources().openRawResourceFd(RawResources.beep);
         try {
            // The descriptor can be closed once setDataSource returns, which the finally block
            // does even if setting the source throws.
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
         } finally {
            descriptor.close();
         }
         // Both channels play at a tenth of full volume.
         mediaPlayer.setVolume(0.1F, 0.1F);
         // Synchronous prepare on the calling thread, so the beep starts only once the resource is
         // loaded.
         mediaPlayer.prepare();
         mediaPlayer.start();
         return mediaPlayer;
      } catch (IOException e) {
         Log.w(tag, e);
         // On an I/O failure the unused player is released and null is returned, so callers must
         // allow for null.
         mediaPlayer.release();
         return null;
      }
   }

   @SuppressLint({"MissingPermission"})
   public synchronized void beep() {
      if (this.soundEnabled) {
         this.createPlayer();
      }

      if (this.vibrateEnabled) {
         // Vibrates for 200 ms, and the vibration is skipped when the system returns no vibrator
         // service.
         Vibrator vibrator = (Vibrator)this.context.getSystemService(Context.VIBRATOR_SERVICE);
         if (vibrator != null) {
            vibrator.vibrate(200L);
         }
      }

   }

   public void setSoundEnabled(boolean enabled) {
      this.soundEnabled = enabled;
   }
}
