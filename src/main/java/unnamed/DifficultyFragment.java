/*
 * Shows one toggle button for each difficulty key (1 to 3), lets the user pick one of them and
 * reports each pick to the host activity. onCreate reads the key list, the initial flags and the
 * default key from the arguments into sparse arrays keyed by difficulty. initButtons then binds
 * each layout button to its key through the view tag and through the index order those arrays
 * share. Button changes go through DifficultyCheckListener into onButtonChecked, which unchecks
 * the other buttons and calls OnDiffSelectedListener. onDestroyView cuts both callbacks, and
 * onCreateView builds them again.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import java.lang.ref.WeakReference;

public class DifficultyFragment
	extends Fragment
{
	// args
	private SparseArray<String> itemNames;
	private SparseArray<String> itemDescriptions;
	/**
	 * Per-key flag taken from the arguments (sfd2). setItemChecked updates it and isSelectable
	 * reads it; the buttons' own checked state is kept apart from it.
	 */
	private SparseBooleanArray checkedStates;
	private int defaultKey;
	/**
	 * Number of keys. Every loop walks indexes 0 to itemCount-1 through keyAt, so each array must
	 * hold exactly this many entries.
	 */
	private int itemCount;
	// ui
	private SparseArray<ToggleButton> buttons;
	// callbacks
	private WeakReference<OnDiffSelectedListener> listener;
	/**
	 * A single listener is shared by every button, and it holds on to the fragment until release()
	 * is called.
	 */
	private DifficultyCheckListener checkListener;
	
	// life cycle events
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Bundle args;
		int[] keys;
		boolean[] values;
		
		args = getArguments();
		// sfd1 and sfd2 must hold at least itemCount entries, paired by index. Each key must lie
		// in 1..3, because getItemName and getItemDescription index a three-entry table with key -
		// 1.
		itemCount = args.getInt("sfd0");
		keys = args.getIntArray("sfd1");
		values = args.getBooleanArray("sfd2");
		defaultKey = args.getInt("sfd3");
		checkedStates = new SparseBooleanArray(itemCount);
		buttons = new SparseArray<>(itemCount);
		itemNames = new SparseArray<>(itemCount);
		itemDescriptions = new SparseArray<>(itemCount);
		for (int i = 0; i < itemCount; i++)
		{
			checkedStates.append(keys[i], values[i]);
			itemNames.append(keys[i], getItemName(keys[i], getActivity()));
			itemDescriptions.append(keys[i], getItemDescription(keys[i], getActivity()));
			// A null placeholder per key gives buttons the same keys, in the same ascending order,
			// as checkedStates. This lets initButtons fill the slots by index with setValueAt.
			buttons.append(keys[i], null);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// inflate and return the layout
		View v = inflater.inflate(R.layout.fragment_difficulty, container, false);
		
		// The host activity receives the choice; onDestroyView drops it again, and the check
		// listener with it, so a view made again from the back stack gets both anew.
		listener = new WeakReference<>((OnDiffSelectedListener) getActivity());
		checkListener = new DifficultyCheckListener(this);

		initButtons(v);
		
		return v;
	}
	
	private void initButtons(View root)
	{
		int key;
		ToggleButton tb;
		String name;
		// Level from the stats table. Items whose position is below it get the active icon; the
		// rest get the inactive one.
		int connectState = AppGlobal.getInstance().getStatsTable().computeLevel();
		
		for (int i = 0; i < itemCount; i++)
		{
			// keyAt walks the keys in ascending order. buttons uses the same order, so index i
			// names the same key in both arrays.
			key = checkedStates.keyAt(i);
			
			// store reference
			tb = root.findViewById(getButtonId(key));
			// The tag is read back in onButtonChecked to learn which key changed.
			tb.setTag(key);
			buttons.setValueAt(i, tb);
			
			// The initial state is set before the listener is attached. Checking the default
			// button here therefore neither runs onButtonChecked nor notifies the host.
			updateButtonState(key, key == defaultKey);
			
			tb.setOnCheckedChangeListener(checkListener);
			
			name = itemNames.get(key) +
					" (" + itemDescriptions.get(key) + ")";
			
			// The random entry (key 3) gets the remaining count appended, but only while its
			// achievement is not yet earned and the count is above zero.
			if (key == 3 &&
					!AppGlobal.getInstance().getDataStore().hasRandomAchievement())
			{
				int toGain = AppGlobal.getInstance().getDataStore().getRandomAchievementRemaining();
				
				if (toGain > 0)
				{
					name += " " + String.format(
							getString(R.string.lblrandom_achvmnt),
							toGain);
				}
			}
			
			tb.setText(name);
			// Using the same label for both states keeps the text unchanged when the button
			// toggles.
			tb.setTextOn(name);
			tb.setTextOff(name);
			
			// Icons follow position, not key. With a level of 2, positions 0 and 1 take the active
			// icons at indexes 1 and 2, and position 2 takes the inactive one at index 3.
			tb.setCompoundDrawablesWithIntrinsicBounds(
					getIconRes(i + 1, i < connectState),
                    0,
                    0,
                    0);
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		if (checkListener != null)
		{
			checkListener.release();
		}
		
		listener = null;
	}
	
	/**
	 * Records the flag for a key and, if that key's button exists, switches the button to the
	 * active icon for that key. Before onCreate has built the arrays it does nothing. The key
	 * indexes the icon table directly, so it must lie in 0..3.
	 */
	public void setItemChecked(int key, boolean value)
	{
		if (checkedStates != null)
		{
			checkedStates.put(key, value);
			
			ToggleButton tb = buttons.get(key);
			
			if (tb != null)
			{
				tb.setCompoundDrawablesWithIntrinsicBounds(
						getIconRes(key, true),
	                    0,
	                    0,
	                    0);
			}
		}
	}
	
	/**
	 * A checked button turns lime and is disabled, so the user cannot toggle the current choice
	 * off by tapping it. An unchecked button turns white and is enabled again. A key with no
	 * button yet is skipped.
	 */
	public void updateButtonState(int key, boolean checked)
	{
		if (buttons != null)
		{
			ToggleButton tb = buttons.get(key);
			
			if (tb != null)
			{
				tb.setChecked(checked);
				if (checked)
				{
					tb.setTextColor(
							AppUtils.getColorFromResources(
									getResources(),
									R.color.clrLime));
				}
				else
				{
					tb.setTextColor(
							AppUtils.getColorFromResources(
									getResources(),
									R.color.clrWhite));
				}
				tb.setEnabled(!checked);
			}
		}
	}
	
	private boolean isButtonChecked(int key)
	{
		boolean ret = false;
		
		if (buttons != null)
		{
			ToggleButton tb = buttons.get(key);
			
			ret = (tb != null && tb.isChecked());
		}
		
		return ret;
	}
	
	/**
	 * Returns false before onCreate. After that, a key whose stored flag is false is selectable; a
	 * key that is absent also reads as false and so is selectable too.
	 */
	public boolean isSelectable(int key)
	{
		boolean ret;
		Boolean b;
		
		if (buttons == null)
		{
			ret = false;
		}
		else
		{
			b = checkedStates.get(key);
			ret = b == null || !b;
		}
		
		return ret;
	}
	
	/**
	 * Maps a key to the view id of its toggle button; any other key gives 0.
	 */
	private static int getButtonId(int key)
	{
		int ret;
		
		switch (key)
		{
			case 1:
				ret = R.id.tbBeginner;
				break;
			case 2:
				ret = R.id.tbIntermediate;
				break;
			case 3:
				ret = R.id.tbRand;
				break;
			default:
				ret = 0;
				break;
		}
		
		return ret;
	}
	
	private static String getItemName(int key, Context c)
	{
		String ret;
		int[] ids = new int[]
		{
			R.string.lblbeginner,
			R.string.lblintermediate,
			R.string.lblrandom
		};
		
		ret = c.getResources().getString(ids[key - 1]);
		
		return ret;
	}
	
	private static String getItemDescription(int key, Context c)
	{
		String ret;
		int[] ids = new int[]
		{
			R.string.lblbeginner_details,
			R.string.lblintermediate_details,
			R.string.lblrandom_details
		};
		
		ret = c.getResources().getString(ids[key - 1]);
		
		return ret;
	}
	
	/**
	 * Index 0 in both tables is 0, which passes no drawable to
	 * setCompoundDrawablesWithIntrinsicBounds. Indexes 1..3 pick the active or inactive icon.
	 */
	private static int getIconRes(int idx, boolean enabled)
	{
		int[] enabledIds = new int[] { 0, R.drawable.ic_action_bar_list, R.drawable.ic_action_bar_review, R.drawable.ic_action_bar_random };
		int[] disabledIds = new int[] { 0, R.drawable.ic_action_bar_list_inactive, R.drawable.ic_action_bar_review_inactive, R.drawable.ic_action_bar_random_inactive };
		
		return (enabled)
				? enabledIds[idx]
				: disabledIds[idx];
	}
	
	private void onButtonChecked(ToggleButton button, boolean buttonState)
	{
		int key = (Integer)button.getTag();
		
		// Turning a button off matters only when no other button is still checked; in that case
		// this button is checked again below.
		if (!buttonState)
		{
			boolean otherChecked = false;
			int ckeyAt;
			
			for (int i = 0; i < itemCount; i++)
			{
				ckeyAt = checkedStates.keyAt(i);
				if (ckeyAt == key)
				{
					continue;
				}
				if (isButtonChecked(ckeyAt))
				{
					otherChecked = true;
					break;
				}
			}
			
			// keep at least one button checked
			if (!otherChecked)
			{
				updateButtonState(key, true);
			}
		}
		else
		{
			int ckeyAt;
			
			// Selecting a key checks it and unchecks the rest. Each setChecked(false) that changes
			// a button fires this method again with false. The selected button is already checked,
			// so that nested call finds a checked button and does nothing.
			for (int i = 0; i < itemCount; i++)
			{
				ckeyAt = checkedStates.keyAt(i);
				if (ckeyAt != key)
				{
					updateButtonState(ckeyAt, false);
				}
				else
				{
					updateButtonState(ckeyAt, true);
				}
			}
			
			// The host is called only here, always with fromUserAction true. The call is skipped
			// if the weak reference has been cleared.
			if (listener != null && listener.get() != null)
			{
				listener.get().onCurrentDiffSelected(key, true);
			}
		}
	}
	
	public interface OnDiffSelectedListener
	{
		void onCurrentDiffSelected(int difficulty, boolean fromUserAction);
	}
	
	/**
	 * A static nested class, so it reaches the fragment only through its field. release() clears
	 * that field when the view is destroyed.
	 */
	static class DifficultyCheckListener
		implements CompoundButton.OnCheckedChangeListener
	{
		private DifficultyFragment fragment;
		
		public DifficultyCheckListener(DifficultyFragment frag)
		{
			this.fragment = frag;
		}
		
		public void release()
		{
			this.fragment = null;
		}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			fragment.onButtonChecked((ToggleButton)buttonView, isChecked);
		}
	}
}
