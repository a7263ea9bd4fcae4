/*
 * Plays one sound at a time through a SoundPool, loading each sample from an IndexReader entry on
 * a background task. play cancels the previous task and starts a PlayTask, which loads the entry
 * into the pool, waits and retries play until the pool returns a stream. The task then unloads the
 * sample and reports the finish to the listener. The constructor builds a single-stream pool that
 * every task shares, and release frees it.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.io.IOException;
import java.lang.ref.WeakReference;

public final class SoundPoolPlayer
{
	public interface PlaybackListener
	{
		void onException(Exception ex);

		void onPlayingSoundFinished(int soundId);

		Context getContext();
	}

	final class SoundSpec
	{
		final int soundId;
		final float rate;
		private final AudioManager audioManager;

		SoundSpec(int soundId, float rate, AudioManager audioManager)
		{
			this.soundId = soundId;
			this.rate = rate;
			this.audioManager = audioManager;
		}

		public float getVolume()
		{
			// A fixed level on SoundPool's 0.0 to 1.0 scale, used for both channels.
			return 0.99f;
		}
	}

	final class PlayTask extends BackgroundTask<SoundSpec, Integer, Integer>
	{
		/**
		 * Held weakly, so a pending task does not keep the listener alive. Callbacks are skipped
		 * once it has been collected.
		 */
		private final WeakReference<PlaybackListener> listenerRef;
		private final IndexReader soundSource;

		/**
		 * cancel clears this, and the retry loop checks it to stop early.
		 */
		private boolean playing;

		public PlayTask(PlaybackListener listener, IndexReader soundSource)
		{
			listenerRef = new WeakReference<>(listener);
			this.soundSource = soundSource;
			playing = true;
		}

		public void cancel()
		{
			playing = false;
		}

		@Override
		public Integer runInBackground(SoundSpec... specs)
		{
			if (specs == null) return null;
			SoundSpec spec = specs[0];

			IndexReader.EntryInfo source;
			try
			{
				source = soundSource.openEntry(spec.soundId);
			}
			catch (IOException ex)
			{
				// Rethrown unchecked because runInBackground declares no checked exceptions.
				throw new RuntimeException(ex);
			}
			// Priority 1. The returned ID is the pool's own sample ID, which differs from
			// spec.soundId.
			int soundId = soundPool.load(source.fileDescriptor, source.offset, source.length, 1);

			try
			{
				source.close();
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}

			// 50 is published once the load is queued, and 100 after the play loop ends.
			publishProgress(50);

			final long sleepTime = 500;
			int elapsed = 0, streamId = 0;
			try
			{
				// SoundPool.load is asynchronous, and play returns 0 until the sample is ready, so
				// the first wait gives loading 500 ms.
				Thread.sleep(sleepTime);
			}
			catch (InterruptedException e)
			{
			}
			// retry until the sample is ready to play, for at most 2 seconds
			while ((streamId == 0) && (elapsed < 2_000) && (playing))
			{
				// Arguments are left and right volume, priority 1, 0 repeats and the rate. Each
				// try adds 30 ms, so at most 67 tries run (1980 is still below 2000).
				streamId = soundPool.play(soundId, spec.getVolume(), spec.getVolume(), 1, 0, spec.rate);

				final long delay = 30;
				elapsed += delay;
				try
				{
					Thread.sleep(delay);
				}
				catch (InterruptedException e)
				{
				}
			}
			publishProgress(100);
			// The sample is unloaded once the loop ends, whether or not play returned a stream.
			soundPool.unload(soundId);


			// The caller's entry ID is returned rather than the pool's sample ID.
			return spec.soundId;
		}

		@Override
		public void onResult(Integer soundId)
		{
			super.onResult(soundId);
			if (listenerRef.get() != null)
				listenerRef.get().onPlayingSoundFinished(soundId);
		}

		@Override
		public void handleException(Exception ex)
		{
			super.handleException(ex);
			if (listenerRef.get() != null)
				listenerRef.get().onException(ex);
		}

		@Override
		public void onProgressValues(Integer... values)
		{
			super.onProgressValues(values);
		}
	}

	private volatile SoundPool soundPool = null;
	private PlayTask playTask = null;

	public SoundPoolPlayer()
	{
		initSoundPool();
	}

	public void play(PlaybackListener listener, IndexReader soundSource, int soundId)
	{
		if (playTask != null)
		{
			try
			{
				playTask.cancel();
				// cancel() clears the flag that the retry loop checks. Exceptions here are
				// ignored, so a new task always starts.
				playTask.cancel(true);
			}
			catch (Exception ex)
			{
			}
		}

		playTask = new PlayTask(listener, soundSource);

		// The listener must be non-null, since its context supplies the AudioManager.
		AudioManager audioManager = (AudioManager) listener.getContext().getSystemService(Context.AUDIO_SERVICE);
		// A rate of 1.0 plays at normal speed.
		SoundSpec spec = new SoundSpec(soundId, 1.0f, audioManager);
		playTask.execute(spec);
	}

	public void release()
	{
		if (soundPool != null)
			synchronized (soundPool)
			{
				soundPool.release();
				soundPool = null;
			}
	}

	private void initSoundPool()
	{
		// A pool that already exists is released before a new one is built.
		if (soundPool != null) release();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			createLegacySoundPool();
		else
			createSoundPool();
	}

	@SuppressWarnings("deprecation")
	private void createLegacySoundPool()
	{
		// One stream, and a source quality of 0, which is SoundPool's default.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void createSoundPool()
	{
		SoundPool.Builder poolBuilder = new SoundPool.Builder();
		// With one stream, SoundPool makes room for a new play by stopping the sound already
		// playing.
		poolBuilder.setMaxStreams(1);
		AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
		attrBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH);
		attrBuilder.setUsage(AudioAttributes.USAGE_GAME);
		poolBuilder.setAudioAttributes(attrBuilder.build());
		soundPool = poolBuilder.build();
	}
}
