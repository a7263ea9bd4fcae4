/*
 * The contract SoundPlayer drives: createPlayer once, then stop before each load or loadAtSpeed,
 * and release at teardown. The stored context is the application context.
 */
package unnamed;

import android.content.Context;

abstract class SoundBackend
{
	protected Context context;
	
	SoundBackend(Context context)
	{
		this.context = context.getApplicationContext();
	}
	
	abstract void createPlayer();
	
	abstract void stop();
	
	abstract void release();
	
	abstract boolean supportsSpeed();
	
	abstract void load(IndexReader soundSource, int soundId);
	
	abstract void loadAtSpeed(IndexReader soundSource, int soundId, float speed);
}
