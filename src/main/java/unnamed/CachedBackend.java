/*
 * Plays a sound from an IndexReader entry with one of two players. createPlayer builds a
 * MediaPlayer with this class as its listener: load prepares it synchronously from the entry's
 * byte range, and onPrepared then starts it. loadAtSpeed copies the entry's stream into the app
 * cache, and playUri plays that file through an ExoPlayer that is built once and kept. stop acts
 * on both players and leaves them reusable, while release frees them. The weakly held context
 * gates createPlayer, writeToCache and playUri.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 * Backend for API 16 to 22. load plays through MediaPlayer. loadAtSpeed copies the sound to a
 * cache file and plays it through ExoPlayer at the given speed.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
final class CachedBackend extends SoundBackend
implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener
{
	/**
	 * Held weakly. createPlayer and loadAtSpeed do nothing once this context has been
	 * collected.
	 */
	private WeakReference<Context> contextRef;
	/**
	 * Null until createPlayer succeeds, and cleared again by release or by any failure in load or
	 * onPrepared.
	 */
	private MediaPlayer player;
	/**
	 * Built lazily by playUri and reused across sounds until release.
	 */
	private SimpleExoPlayer exoPlayer;
	
	CachedBackend(Context context)
	{
		super(context);
		// The base class keeps the application context, while this reference keeps the context
		// that was passed in.
		contextRef = new WeakReference<>(context);
	}
	
	@Override
	void createPlayer()
	{
		// With no context no player is built, so load finds player null and plays nothing.
		if (contextRef.get() == null) return;
		
		try
		{
			// Registering this class as the listener lets onPrepared start playback after prepare,
			// and lets onError stop both players.
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnPreparedListener(this);
			player.setOnErrorListener(this);
		}
		catch (Exception ex)
		{
			// A failed construction leaves player null, and the next load retries createPlayer.
			player = null;
		}
	}
	
	@Override
	void stop()
	{
		if (player != null)
		{
			try
			{
				player.stop();
				// reset returns the MediaPlayer to idle, which the next setDataSource in load
				// requires.
				player.reset();
			}
			catch (Exception ex)
			{
				unnamed.AnalyticsTracker.logException(ex, false);
			}
		}
		
		if (exoPlayer != null)
		{
			try
			{
				// ExoPlayer is only stopped here, so playUri can prepare the same instance with
				// the next file.
				exoPlayer.stop();
			}
			catch (Exception ex)
			{
				unnamed.AnalyticsTracker.logException(ex, false);
			}
		}
	}
	
	@Override
	void release()
	{
		if (player != null)
		{
			try
			{
				player.stop();
				player.reset();
				player.release();
			}
			catch (Exception ex)
			{
				unnamed.AnalyticsTracker.logException(ex, false);
			}
			finally
			{
				// Cleared in finally even when a call above throws, so the next load builds a
				// fresh player.
				player = null;
			}
		}
		
		if (exoPlayer != null)
		{
			try
			{
				exoPlayer.stop();
				exoPlayer.release();
				// The field is cleared only after release returns, and the next playUri then
				// builds a new instance.
				exoPlayer = null;
			}
			catch (Exception ex)
			{
				unnamed.AnalyticsTracker.logException(ex, false);
			}
		}
	}
	
	@Override
	boolean supportsSpeed()
	{
		// Speed goes through ExoPlayer's playback parameters in playUri.
		return true;
	}
	
	@Override
	void load(IndexReader soundSource, int soundId)
	{
		// Rebuilds the player after release, or after an earlier failure dropped it.
		if (player == null) createPlayer();
		try
		{
			IndexReader.EntryInfo source = soundSource.openEntry(soundId);
			if ((player != null) && (source != null))
			{
				// Only the entry's slice (offset, length) of the shared file descriptor is played.
				player.setDataSource(source.fileDescriptor, source.offset, source.length);
				// MediaPlayer lets the caller close the descriptor once setDataSource returns.
				source.close();
				// prepare blocks until the player is ready, and the onPrepared callback then
				// starts playback.
				player.prepare();
			}
		}
		catch (Exception ex)
		{
			// Any failure releases and drops the player, and the next load builds a new one.
			if (player != null) player.release();
			player = null;
			unnamed.AnalyticsTracker.logException(ex, false);
		}
	}
	
	@Override
	void loadAtSpeed(IndexReader soundSource, int soundId, float speed)
	{
		// Both the cache directory and ExoPlayer need the context, so nothing happens once it has
		// been collected.
		if (contextRef.get() == null) return;
		
		// Stops the previous ExoPlayer sound before it is reused.
		if (exoPlayer != null)
		{
			try
			{
				exoPlayer.stop();
			}
			catch (Exception ex)
			{
				unnamed.AnalyticsTracker.logException(ex, false);
			}
		}
		
		try
		{
			// A null URI means writing the cache file failed, and playback is then skipped without
			// logging.
			Uri soundFileUri = writeToCache(soundSource.openStream(soundId));
			if (soundFileUri != null)
				playUri(soundFileUri, speed);
		}
		catch (Exception ex)
		{
			unnamed.AnalyticsTracker.logException(ex, false);
		}
	}
	
	/**
	 * Copies the stream in 1024-byte chunks into one fixed cache file, so each call overwrites the
	 * previous sound. Both streams are closed in finally, and any exception returns null.
	 */
	private Uri writeToCache(InputStream soundSource)
	{
		try
		{
			File soundFile = new File(contextRef.get().getCacheDir(), "sound.mp3");
			OutputStream outStream = new FileOutputStream(soundFile);
			byte[] buffer = new byte[1024];
			int len;
			try
			{
				while ((len = soundSource.read(buffer)) != -1)
				{
					outStream.write(buffer, 0, len);
				}
				outStream.flush();
			}
			finally
			{
				outStream.close();
				soundSource.close();
			}
			return Uri.fromFile(soundFile);
		}
		catch (Exception ex)
		{
			return null;
		}
	}
	
	/**
	 * Reuses the kept ExoPlayer, sets the speed and starts playback as soon as the file is
	 * prepared. Failures are logged.
	 */
	public void playUri(Uri soundFileUri, final float speed)
	{
		try
		{
			// The ExoPlayer is built once. The speed is applied to each sound.
			if (exoPlayer == null)
			{
				exoPlayer = ExoPlayerFactory.newSimpleInstance(contextRef.get(), new DefaultTrackSelector());
			}
			// The second argument is pitch: with 1.0 the pitch stays the same, so speed 0.5 plays
			// at half tempo with normal pitch.
			PlaybackParameters playbackParameters = new PlaybackParameters(speed, 1.0f);
			exoPlayer.setPlaybackParameters(playbackParameters);
			
			DataSpec dataSpec = new DataSpec(soundFileUri);
			final FileDataSource fileDataSource = new FileDataSource();
			// getUri below reads the URI from this source after it has been opened.
			fileDataSource.open(dataSpec);
			
			// The factory hands back the same data source every time it is asked.
			DataSource.Factory dataSourceFactory = new DataSource.Factory()
			{
				@Override
				public DataSource createDataSource()
				{
					return fileDataSource;
				}
			};
			
			// The two nulls are the event handler and listener, so no media-source events are
			// delivered.
			ExtractorMediaSource mediaSource = new ExtractorMediaSource(fileDataSource.getUri(),
					dataSourceFactory, new DefaultExtractorsFactory(), null, null);
			exoPlayer.prepare(mediaSource);
			// Playback begins as soon as preparation completes.
			exoPlayer.setPlayWhenReady(true);
		}
		catch (Exception ex)
		{
			unnamed.AnalyticsTracker.logException(ex, false);
		}
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		// Returning false leaves the error unhandled under MediaPlayer's contract, and stop has
		// already reset both players.
		unnamed.AnalyticsTracker.logException(new Exception("MediaPlayer error: what=" + what + "; extra=" + extra), false);
		stop();
		return false;
	}
	
	@Override
	public void onPrepared(MediaPlayer mp)
	{
		if (player != null)
		{
			try
			{
				// If start throws, the reference is dropped and the next load builds a new player.
				player.start();
			}
			catch (Exception ex)
			{
				player = null;
			}
		}
	}
}
