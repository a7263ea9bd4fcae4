/*
 * Base fragment for one page of a game pager: onCreate reads the page position from the arguments,
 * falling back to the value saved under "frPos" by onSaveInstanceState, then fetches the session's
 * current GamePager and registers itself there at that position. When no pager exists and argument
 * "ba1" is set, the fragment removes itself at once. pageActive follows the lifecycle: it is set
 * in onStart and onResume and cleared in onPause. The empty hooks are for subclasses to override.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

public abstract class GameFragment<GC extends GameBase> extends Fragment {
	protected GamePager<GC> gamePager;
	protected GC game;
	protected String languageCode;

	protected GameFragment() {
		Log.i("GF", "constructor >> this = " + this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.languageCode = AppGlobal.getInstance().getDataStore().getLanguageCode();

		final Bundle args = this.getArguments();

		// Bundle.getInt gives 0 for a missing key, so the saved-state fallback below only runs
		// when the argument was explicitly negative.
		this.position = args.getInt("ba0");
		boolean removeWithoutPager = args.getBoolean("ba1");

		if (this.position < 0) {
			// fall back to the position saved with the instance state
			if (savedInstanceState != null) {
				this.position = savedInstanceState.getInt("frPos");
			}
		}

		// A position that is still negative has no page slot, so creation fails here before any
		// pager registration.
		if (this.position < 0) {
			throw new RuntimeException("invalid fragmentPosition_");
		}

		this.gamePager = (GamePager<GC>)AppGlobal.getInstance().getSessionManager().getCurrentGame();

		if (this.gamePager != null) {
			this.game = gamePager.getGame();
		}
		else {
			this.game = null;
		}

		// Registering with the pager lets it reach this fragment by position; without a pager and
		// with the flag set, the fragment is dropped instead of staying as an orphan.
		if (this.gamePager != null) {
			this.gamePager.putPage(this.position, this);
		} else if (removeWithoutPager) {
			FragmentTransaction transaction = this.getActivity().getSupportFragmentManager().beginTransaction();
			transaction.remove(this);
			transaction.commit();
		}
	}

	public void onLoad() {

	}

	public void onUnload() {

	}

	private int position = -1;

	private boolean pageActive = false;

	/**
	 * Fades a page in as x goes from -0.15 to 0: at x = -0.1 the result is (0.15 - 0.1) * 6.667 ≈
	 * 0.33; at -0.15 or below it is 0, and from 0 upward it is 1.
	 */
	protected static float computeAlpha(float x) {
		return x <= -1.0f ? 0.0f : x < 1.0f
				? (x < 0.0f ? (float) Math.max(0.0, (0.14999998F + x) * 6.666667726304964) : 1.0f) : 1.0f;
	}

	public int getPosition() {
		return position;
	}

	public boolean isPageActive() {
		return this.pageActive;
	}

	public void transformPage(View view, float position) {
	}

	public void onReady() {
	}

	@Override
	public void onPause() {
		super.onPause();
		this.pageActive = false;
	}

	@Override
	public void onStart() {
		super.onStart();
		this.pageActive = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		this.pageActive = true;
	}

	protected void onPageEvent(int pos, int total) {
		this.gamePager.onProgress(pos, total);
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored so that a recreated fragment whose "ba0" argument is negative can still recover
		// its position in onCreate.
		outState.putInt("frPos", position);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
