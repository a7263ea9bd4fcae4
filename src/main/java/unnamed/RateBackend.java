/*
 * Plays sounds through one MediaPlayer with an adjustable speed. loadAtSpeed stores a speed and
 * raises a pending flag, then calls load, which prepares synchronously. onPrepared applies the
 * stored speed once, clears the flag and starts playback. createPlayer and stop clear the flag,
 * and release frees the player.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

/**
 * Backend for API 23 and up. setPlaybackParams needs API 23, and the float from loadAtSpeed is
 * the playback speed.
 */
@TargetApi(Build.VERSION_CODES.M)
final class RateBackend extends SoundBackend
implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener
{
	private MediaPlayer player;
	/**
	 * Set by loadAtSpeed and consumed in onPrepared. createPlayer and stop clear it.
	 */
	private boolean speedPending;
	/**
	 * loadAtSpeed overwrites this before the flag is raised, so onPrepared always reads the speed
	 * most recently requested.
	 */
	private float speed = 0.5f;
	
	RateBackend(Context context)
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
		// A new player starts with no pending speed.
		speedPending = false;
	}
	
	@Override
	void stop()
	{
		if (player != null)
		{
			try
			{
				player.stop();
				player.reset();
			}
			catch (Exception ex)
			{
				unnamed.AnalyticsTracker.logException(ex, false);
			}
			// The flag is cleared only when a player exists.
			speedPending = false;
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
				player = null;
			}
		}
	}
	
	@Override
	boolean supportsSpeed()
	{
		return true;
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
				// prepare blocks until ready, and onPrepared runs after it to apply any pending
				// speed.
				player.prepare();
			}
		}
		catch (Exception ex)
		{
			if (player != null) player.release();
			player = null;
			unnamed.AnalyticsTracker.logException(ex, false);
		}
	}
	
	@Override
	void loadAtSpeed(IndexReader soundSource, int soundId, float speed)
	{
		// The speed must be stored before load, because onPrepared reads it when preparation
		// completes. The player is built first, because createPlayer clears the flag.
		if (player == null) createPlayer();
		speedPending = true;
		this.speed = speed;
		load(soundSource, soundId);
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		unnamed.AnalyticsTracker.logException(new Exception("MediaPlayer error: what=" + what + "; extra=" + extra), false);
		// stop resets the player and clears the pending speed. Returning false leaves the error
		// unhandled.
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
				if (speedPending)
				{
					// Copies the current parameters and changes only the speed, so 1.5 plays 50%
					// faster. The flag is cleared right after, so one call affects one sound.
					player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
					speedPending = false;
				}
				
				player.start();
			}
			catch (Exception ex)
			{
				// Any failure here, including a rejected speed, drops the reference, and nothing
				// plays until the next load rebuilds the player.
				player = null;
			}
		}
	}
}
