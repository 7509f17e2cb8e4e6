package ie.velvinor.lx.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 * Plays one raw audio resource in a loop. Started (by CustomActivity) with the resource id and
 * label as extras, so playback goes on after the screen unbinds; bound to let the screen stop the
 * music and ask whether it is playing.
 */
public class AudioService extends Service {

	private static final String AUDIO_RESOURCE_ID = "ie.velvinor.lx.service.AudioService.AUDIO_RESOURCE_ID";
	private static final String AUDIO_LABEL = "ie.velvinor.lx.service.AudioService.AUDIO_LABEL";

	private final IBinder mBinder = new LocalBinder();

	/** The player of the current track; null when nothing plays. */
	private MediaPlayer mMediaPlayer;

	/**
	 * Binder handed to clients in this process.
	 */
	public class LocalBinder extends Binder {
		public AudioService getService() {
			return AudioService.this;
		}
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return mBinder;
	}

	/**
	 * Stops any track already playing, then plays the requested one in a loop.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// A missing extra gives id 0, which names no resource, so nothing plays.
		final int audioResourceId = intent.getIntExtra(AUDIO_RESOURCE_ID, 0);
		final String label = intent.getStringExtra(AUDIO_LABEL);

		// The old player is released first so a new start never leaves two tracks playing.
		stopMusic();
		try {
			// create returns null if the resource cannot be played.
			mMediaPlayer = MediaPlayer.create(this, audioResourceId);
			if (mMediaPlayer != null) {
				mMediaPlayer.setLooping(true);
				mMediaPlayer.start();
			}
		} catch (Exception e) {
			Log.w("LX", "Cannot play " + label, e);
			// Releases a player that was created but failed afterwards, e.g. in start().
			stopMusic();
		}
		// NOT_STICKY means a killed process does not restart the service, so onStartCommand never
		// gets a null restart intent.
		return START_NOT_STICKY;
	}

	/**
	 * Stops and releases the current player, if any.
	 */
	public void stopMusic() {
		if (mMediaPlayer != null) {
			try {
				// stop() throws IllegalStateException in some player states. The exception is
				// caught so release() still runs.
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				Log.w("LX", "stopMusic", e);
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	public boolean isPlaying() {
		// False when nothing was created or the player has stopped.
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	@Override
	public void onDestroy() {
		// Releases the player before the service goes away.
		stopMusic();
		super.onDestroy();
	}
}
