/*
 * Plays sounds through a single MediaPlayer. createPlayer registers this class as the listener,
 * load sets an entry's byte range and prepares synchronously, and onPrepared then starts playback.
 * stop resets the player for reuse, release frees it, and loadAtSpeed forwards to load.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

/**
 * Backend for API 15 and below. The speed passed to loadAtSpeed is ignored, matching
 * supportsSpeed.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
final class LegacyBackend extends SoundBackend implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener
{
	
	/**
	 * Null before createPlayer, after release and after a failure in load or onPrepared. load
	 * rebuilds it when it is null.
	 */
	private MediaPlayer player;
	
	LegacyBackend(Context context)
	{
		super(context);
	}
	
	@Override
	void createPlayer()
	{
		try
		{
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnPreparedListener(this);
			player.setOnErrorListener(this);
		}
		catch (Exception ex)
		{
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
				// reset returns the player to idle, which the next setDataSource requires.
				player.reset();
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
	}
	
	@Override
	boolean supportsSpeed()
	{
		return false;
	}
	
	@Override
	void load(IndexReader soundSource, int soundId)
	{
		if (player == null) createPlayer();
		try
		{
			IndexReader.EntryInfo source = soundSource.openEntry(soundId);
			if ((player != null) && (source != null))
			{
				// Only the entry's offset and length within the descriptor are played.
				player.setDataSource(source.fileDescriptor, source.offset, source.length);
				source.close();
				// prepare blocks until the player is ready, and onPrepared then starts the sound.
				player.prepare();
			}
		}
		catch (Exception ex)
		{
			// Any failure releases and drops the player so the next load builds a new one.
			if (player != null) player.release();
			player = null;
			unnamed.AnalyticsTracker.logException(ex, false);
		}
	}
	
	@Override
	void loadAtSpeed(IndexReader soundSource, int soundId, float speed)
	{
		load(soundSource, soundId);
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		unnamed.AnalyticsTracker.logException(new Exception("MediaPlayer error: what=" + what + "; extra=" + extra), false);
		// stop resets the player for the next load. Returning false leaves the error unhandled
		// under MediaPlayer's contract.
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
				player.start();
			}
			catch (Exception ex)
			{
				// If start throws, the reference is dropped and the next load builds a new player.
				player = null;
			}
		}
	}
	
}
