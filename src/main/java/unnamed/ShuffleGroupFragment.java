/*
 * Hosts three child pages, one per level, in fixed containers, along with a shuffle button, a
 * looping help animation and a landscape prompt. A change in one level's item cascades down
 * through the Callback methods: level 1 sets the parent of level 2, and level 2 sets the parent of
 * level 3. After each change, the shuffle button's state is recomputed. The button's view id is
 * reused as a state flag: 1 means play the shown level 2/3 pair, and 2 means shuffle the unsettled
 * levels. Page creation runs at once when the fragment is resumed; otherwise it waits in
 * levelsPending until onResume. The flags levelsPending, buttonVisible and delayAnim survive
 * recreation through the saved state bundle.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ShuffleGroupFragment extends Fragment implements LoopPageFragment.Callback {
    /**
     * Weak reference to the host activity, set in onAttach; the play click checks both the
     * reference and its target before notifying.
     */
    private WeakReference<GroupListener> listener;
    /**
     * Game data taken from the session's database; setupLevels creates pages only while this is
     * non-null, and releaseLevels sets it back to null.
     */
    private GameDataSource.GameData controller;
    /**
     * Level-to-page map, filled by getLevelFragment and by onFragmentAttached; it stays null until
     * one of them or setupLevels runs.
     */
    private Map<GameDataSource.Level, LoopPageFragment> levelFragments;
    /**
     * levelsPending asks onResume to create the pages; resumed is true only between onResume and
     * onPause, and decides whether updateLevels builds pages now or defers.
     */
    private boolean levelsPending, resumed;
    private ImageView animationView;
    private ShuffleClickListener clickHandler;
    private ImageButton shuffleButton;
    /**
     * Whether the shuffle button is shown. showShuffle animates the button in only while this is
     * false, and getLevelFragment resets it to false when it creates a new page.
     */
    private boolean buttonVisible;
    private View promptView;
    /**
     * True after a fresh create or a play click; the next onResume then waits 5000 ms before the
     * help animation instead of 0, and clears the flag.
     */
    private boolean delayAnim;

    /**
     * The animate flag is stored under "animate"; onCreate reads it back and hands it to the level
     * fragments, which keep it under the same key.
     */
    public static ShuffleGroupFragment newInstance(int wordID, boolean showFragments, boolean animate) {
        ShuffleGroupFragment fragment = new ShuffleGroupFragment();
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putInt("wordID", wordID);
        args.putBoolean("showFr", showFragments);
        args.putBoolean("animate", animate);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With all three pages present, a new dataset resyncs their central items, while otherwise
     * each page is moved to the stored selected index and refreshed. A missing map or any missing
     * page marks the set dirty and triggers a full setup, either now or on the next resume.
     */
    public void updateLevels(boolean newDataset) {
        boolean dirty = false;
        GameDataSource source = AppGlobal.getInstance().getSessionManager().getGameDatabase();
        //make sure the game data source is setup in order to spawn some fragments
        if (source != null) {
            controller = source.getGameData();
        }
        //ensure the fragments are created and updated
        if (levelFragments == null) {
            dirty = true;
        } else {
            LoopPageFragment l1 = levelFragments.get(GameDataSource.Level.IS_L1);
            LoopPageFragment l2 = levelFragments.get(GameDataSource.Level.IS_L2);
            LoopPageFragment l3 = levelFragments.get(GameDataSource.Level.IS_L3);
            if (l1 != null && l2 != null && l3 != null) {
                if (newDataset) {
                    // Level 2 is synced only when l1.syncCentralItem() returns false. Level 3 is always
                    // synced and then refreshed.
                    if (!l1.syncCentralItem()) {
                        l2.syncCentralItem();
                    }
                    l3.syncCentralItem();
                    l3.refresh();
                } else {
                    //update the fragments reusing everything
                    int selectedIndex = AppGlobal.getInstance().getDataStore().getSelectedIndex();
                    refreshLevel(l1, selectedIndex);
                    refreshLevel(l2, selectedIndex);
                    refreshLevel(l3, selectedIndex);
                }
            } else {
                //recreate all the fragments
                dirty = true;
            }
        }
        if (dirty) {
            if (resumed) {
                setupLevels(true);
            } else {
                //load the levels as soon as the fragment becomes visible
                levelsPending = true;
            }
        }
        hidePrompt();
    }

    /**
     * Recenters each level page that exists, skipping any that are absent.
     */
    public void stopLevels() {
        if (levelFragments != null) {
            LoopPageFragment l1 = levelFragments.get(GameDataSource.Level.IS_L1);
            if (l1 != null) {
                l1.recenter();
            }
            LoopPageFragment l2 = levelFragments.get(GameDataSource.Level.IS_L2);
            if (l2 != null) {
                l2.recenter();
            }
            LoopPageFragment l3 = levelFragments.get(GameDataSource.Level.IS_L3);
            if (l3 != null) {
                l3.recenter();
            }
        }
    }

    /**
     * Clearing controller makes setupLevels a no-op until updateLevels or onCreate fetches game
     * data again; each present page also drops its data.
     */
    public void releaseLevels() {
        controller = null;
        if (levelFragments != null) {
            LoopPageFragment l1 = levelFragments.get(GameDataSource.Level.IS_L1);
            if (l1 != null) {
                l1.clearData();
            }
            LoopPageFragment l2 = levelFragments.get(GameDataSource.Level.IS_L2);
            if (l2 != null) {
                l2.clearData();
            }
            LoopPageFragment l3 = levelFragments.get(GameDataSource.Level.IS_L3);
            if (l3 != null) {
                l3.clearData();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the context implements GroupListener; the host
        // is told of this fragment straight away.
        listener = new WeakReference<>((GroupListener) context);
        listener.get().onISGroupFragmentAttached(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameDataSource source = AppGlobal.getInstance().getSessionManager().getGameDatabase();
        //make sure the game data source is setup in order to spawn some fragments
        if (source != null) {
            controller = source.getGameData();
        }
        // On recreation no pages are set up here; the pending flag is restored, and
        // getLevelFragment later reuses any page already in a container.
        if (savedInstanceState != null) {
            levelsPending = savedInstanceState.getBoolean("cons");
            buttonVisible = savedInstanceState.getBoolean("rp_anim");
            delayAnim = savedInstanceState.getBoolean("delay_anim", false);
        } else {
            levelsPending = false;
            // "showFr" defaults to true when absent; when false, pages wait for updateLevels.
            if (getArguments().getBoolean("showFr", true)) {
                setupLevels(getArguments().getBoolean("animate"));
            }
            buttonVisible = false;
            delayAnim = true;
        }
        resumed = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only logged: the view is still built, but no pages can be created until game data
        // exists.
        if (controller == null) {
            Log.w("isrvg", "onCreateView >> null controller");
        }
        View view = inflater.inflate(R.layout.ls_is_group_fragment, container, false);
        clickHandler = new ShuffleClickListener(this);
        shuffleButton = view.findViewById(R.id.group_shuffle_button);
        animationView = view.findViewById(R.id.shuffle_animation_view);
        animationView.setVisibility(View.GONE);
        shuffleButton.setTag(R.id.tutorial_tag, TutorialManager.ViewTag.VT_SHUFFLE);
        shuffleButton.setOnClickListener(clickHandler);
        // Initial button state: when levels 2 and 3 are both done, the button gets id 1 with the
        // loop image; otherwise it gets id 2 with the logo.
        boolean l2l3done = AppGlobal.getInstance().getEventLogger().isLevelDone(GameDataSource.Level.IS_L2) && AppGlobal.getInstance().getEventLogger().isLevelDone(GameDataSource.Level.IS_L3);
        shuffleButton.setImageResource(l2l3done ? R.drawable.is_shuffle_loop : R.drawable.is_shuffle_logo);
        // Replacing the layout id means the button can no longer be found by
        // R.id.group_shuffle_button; the ids 1 and 2 are read by handleClick, showShuffle and
        // updateShuffleState.
        shuffleButton.setId(l2l3done ? 1 : 2);
        if (buttonVisible) {
            shuffleButton.setVisibility(View.VISIBLE);
        } else {
            shuffleButton.setVisibility(View.INVISIBLE);
        }
        promptView = view.findViewById(R.id.group_shuffle_prompt);
        // The prompt is hidden only in landscape, once it has been seen or shuffle has been used;
        // in portrait, the layout's visibility is kept.
        if (AppUtils.isLandscape(getActivity())) {
            if (AppGlobal.getInstance().getDataStore().isPromptSeen() || AppGlobal.getInstance().getDataStore().isShuffleUsed()) {
                promptView.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reapplies buttonVisible, which may have changed since onCreateView, for example when
        // getLevelFragment created a page.
        if (buttonVisible) {
            shuffleButton.setVisibility(View.VISIBLE);
        } else {
            shuffleButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing when detached, finishing or in portrait; it can only hide the prompt and never
     * shows it again.
     */
    public void hidePrompt() {
        if (getActivity() != null && !getActivity().isFinishing() && AppUtils.isLandscape(getActivity())) {
            if (promptView != null && promptView.getVisibility() != View.GONE) {
                if (AppGlobal.getInstance().getDataStore().isShuffleUsed() || AppGlobal.getInstance().getDataStore().isPromptSeen()) {
                    promptView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Runs a setup deferred by updateLevels or restored from saved state, always with
        // animation.
        if (levelsPending) {
            setupLevels(true);
        }
        // The button is shown once any page is known; showShuffle does nothing if the button is
        // already visible.
        if (levelFragments != null && levelFragments.size() > 0) {
            showShuffle(true);
        }
        // The help animation is hidden on every resume and restarts only while shouldAnimate
        // holds.
        animationView.setVisibility(View.GONE);
        if (shouldAnimate()) {
            //play the shuffle help animation
            Handler handler = new Handler();
            // Posted to the main thread's handler: for example, the first resume after creation or
            // after a play click waits 5000 ms, and later resumes play at once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playAnimation();
                }
            }, delayAnim ? 5000 : 0);//add 5s delay to play the animation
            delayAnim = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the reads in onCreate, where "delay_anim" defaults to false if missing.
        outState.putBoolean("cons", levelsPending);
        outState.putBoolean("rp_anim", buttonVisible);
        outState.putBoolean("delay_anim", delayAnim);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the click listener's weak reference, so any later click on the button reaches no
        // fragment.
        clickHandler.clear();
    }

    //end flow control section

    private void playAnimation() {
        // The drawable is cast to AnimationDrawable and set to loop endlessly; it keeps running
        // until a later onResume hides the view.
        Drawable tempDrawable = AppUtils.getDrawableCompat(getContext(), R.drawable.is_shuffle_help);
        if (tempDrawable != null) {
            animationView.setVisibility(View.VISIBLE);
            animationView.setImageDrawable(tempDrawable);
            AnimationDrawable tempAnim = (AnimationDrawable) tempDrawable;
            tempAnim.setOneShot(false);
            tempAnim.start();
        }
    }

    private boolean shouldAnimate() {
        // The help animation plays only while the help-show count is below 3; for example, counts
        // 0, 1 and 2 play and 3 does not. The count is not changed here.
        return AppGlobal.getInstance().getDataStore().getUserHelpShows() < 3;
    }

    //internal

    private static void refreshLevel(LoopPageFragment fragment, int index) {
        // A null page is skipped; the index is set before refresh so that the refresh uses it.
        if (fragment != null) {
            fragment.setIndex(index);
            fragment.refresh();
        }
    }

    private void setupLevels(boolean animate) {
        if (levelFragments == null) {
            // Sized to the number of levels. Without game data the map stays empty and the button
            // is not shown.
            levelFragments = new HashMap<>(GameDataSource.Level.values().length);
        }
        if (controller != null) {
            getLevelFragment(GameDataSource.Level.IS_L1, R.id.ls_list_1, animate);
            getLevelFragment(GameDataSource.Level.IS_L2, R.id.ls_list_2, animate);
            getLevelFragment(GameDataSource.Level.IS_L3, R.id.ls_list_3, animate);
            showShuffle(true);
        }
    }

    private LoopPageFragment getLevelFragment(GameDataSource.Level l, int id, boolean animate) {
        LoopPageFragment f = levelFragments.get(l);
        // Lookup order is the map first, then the child fragment manager's findFragmentById(id) for this
        // container, which covers pages restored after recreation. Only if both are empty is a new
        // page created, with word id 0.
        if (f == null) {
            f = (LoopPageFragment) getChildFragmentManager().findFragmentById(id);
            if (f == null) {
                f = createLevelFragment(l, 0, animate);
                addFragment(f, id);
                // Resetting the flag lets the next showShuffle call animate the button in again
                // for the new pages.
                buttonVisible = false;
            }
            // Cached whether the page was found in a container or newly created, so later lookups
            // skip the fragment manager.
            levelFragments.put(l, f);
        }
        return f;
    }

    private void addFragment(Fragment f, int id) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(id, f);
        // commit() schedules the transaction, so the page is attached later, not by the time this
        // returns.
        transaction.commit();
    }

    private static LoopPageFragment createLevelFragment(GameDataSource.Level l, int wordId, boolean animate) {
        // Level 1, 2 and 3 map to depths 1, 2 and 3. Any other level gets depth 0.
        int depth = 0;
        switch (l) {
            case IS_L1:
                depth = 1;
                break;
            case IS_L2:
                depth = 2;
                break;
            case IS_L3:
                depth = 3;
                break;
        }
        return LoopPageFragment.newInstance(wordId, depth, l, animate);
    }

    private void showShuffle(boolean animate) {
        // Needs the view and a hidden button. Id 2 picks the logo and any other id the loop image;
        // animate picks reward_view_in, otherwise shuffle_end_animation, with the duration forced
        // to 500 ms.
        if (shuffleButton != null && !buttonVisible) {
            buttonVisible = true;
            shuffleButton.setVisibility(View.VISIBLE);
            shuffleButton.setImageResource(shuffleButton.getId() == 2 ? R.drawable.is_shuffle_logo : R.drawable.is_shuffle_loop);
            Animation shuffleAnim = AnimationUtils.loadAnimation(getActivity(), animate ? R.anim.reward_view_in : R.anim.shuffle_end_animation);
            shuffleAnim.setDuration(500);
            shuffleButton.startAnimation(shuffleAnim);
        }
    }

    private void handleClick(View view) {
        if (view.getId() == 1) {
            // The level 3 and level 2 items are captured now, before the posted task runs, so the
            // pair sent is the one shown at click time.
            final WordEntry l3Item = levelFragments.get(GameDataSource.Level.IS_L3).getCurrentItem();
            final WordEntry l2Item = levelFragments.get(GameDataSource.Level.IS_L2).getCurrentItem();
            delayAnim = true;
            // Interaction is off until the posted task runs on a later main-loop pass, re-enables
            // it and then notifies the listener. Setting delayAnim makes the next resume wait 5 s
            // before the help animation.
            AppUtils.setActivityInteractive(getActivity(), false);
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AppUtils.setActivityInteractive(getActivity(), true);
                    if (listener != null && listener.get() != null) {
                        listener.get().onISGroupGameSelected(l3Item, l2Item);
                    }
                }
            });
            buttonVisible = true;
        }
        // The first branch leaves the id unchanged, so only one branch runs per click; in shuffle
        // state, only the unsettled level 2 and 3 pages spin to a random item.
        if (view.getId() == 2) {
            LoopPageFragment mediumFragment = levelFragments.get(GameDataSource.Level.IS_L2);
            LoopPageFragment resultFragment = levelFragments.get(GameDataSource.Level.IS_L3);
            if (!mediumFragment.isSettled()) {
                mediumFragment.scrollToRandom(true);
            }
            if (!resultFragment.isSettled()) {
                resultFragment.scrollToRandom(true);
            }
        }
    }

    /**
     * Computes state 1 when both level 3 and level 2 are settled, else state 2. For example, a
     * settled level 3 with level 2 still moving gives 2, and if the id was 1,
     * shuffle_turned_to_solid plays. The transition animation plays only on a change, but state 2
     * queues and shows the shuffle tutorial step every time, which requires the activity to be a
     * TutorialListener.
     */
    private void updateShuffleState() {
        int currentState = shuffleButton.getId();
        int newState;
        if (levelFragments.get(GameDataSource.Level.IS_L3).isSettled() && levelFragments.get(GameDataSource.Level.IS_L2).isSettled()) {
            newState = 1;
        } else {
            newState = 2;
        }
        if (currentState != newState) {
            shuffleButton.setId(newState);
            shuffleButton.setImageResource(newState == 2 ? R.drawable.shuffle_turned_to_solid : R.drawable.shuffle_solid_to_turned);
            ((AnimationDrawable) shuffleButton.getDrawable()).start();
        }
        if (newState == 2) {
            AppGlobal.getInstance().getTutorialManager().queueStep(getActivity(), TutorialManager.ScreenType.AT_MAIN, TutorialManager.ViewTag.VT_SHUFFLE);
            TutorialManager.TutorialListener tutListener = (TutorialManager.TutorialListener) getActivity();
            AppUtils.showPendingTutorial(getActivity(), TutorialManager.ScreenType.AT_MAIN, tutListener, false);
        }
    }

    // LoopPageFragment.Callback (Fragment Events) ---------------------------------------------------------------------------------

    @Override
    public void onFragmentAttached(LoopPageFragment fragment, GameDataSource.Level type) {
        // Pages may attach before setupLevels has built the map, as after recreation; registering
        // them here lets getLevelFragment reuse them.
        if (levelFragments == null) {
            levelFragments = new HashMap<>(GameDataSource.Level.values().length);
        }
        levelFragments.put(type, fragment);
    }

    @Override
    public void onItemChanged(GameDataSource.Level curLevel, WordEntry newData, boolean checked, LevelAdapter.ChangeDirection direction, boolean centered) {
        // A null item stops the cascade and leaves the shuffle state as it is.
        if (newData == null) {
            return;
        }
        LoopPageFragment mediumFragment = levelFragments.get(GameDataSource.Level.IS_L2);
        LoopPageFragment finalFragment = levelFragments.get(GameDataSource.Level.IS_L3);
        // The IS_L1 case has no break. A level 1 change updates level 2 and then falls through to
        // update level 3. A level 2 change updates only level 3. A level 3 change only updates the
        // shuffle state. Level 3 always receives centered as false.
        switch (curLevel) {
            case IS_L1:
                mediumFragment.setParentId(newData.wordId, direction, centered);
            case IS_L2:
                finalFragment.setParentId(newData.wordId, direction, false);
                break;
        }
        // Runs after every non-null change, including level 3 changes, which cascade nothing.
        updateShuffleState();
    }

    @Override
    public void onLevelSelected(GameDataSource.Level l, WordEntry item) {
        // Only a level 2 selection acts, scrolling level 1 with animation to the item's group;
        // selections at other levels are ignored.
        LoopPageFragment topFragment = levelFragments.get(GameDataSource.Level.IS_L1);
        if (l == GameDataSource.Level.IS_L2) {
            topFragment.scrollToIndex(item.group, true);
        }
    }

    /**
     * The host activity must implement this interface, since onAttach casts its context to it.
     */
    public interface GroupListener {

        /**
         * Called by Group Fragment when it is attached to it's Activity that implements this Listener.
         */
        void onISGroupFragmentAttached(ShuffleGroupFragment fragment);

        /**
         * Notifies the associated activity that the user clicked on the last play button, selecting the displayed level 2/3 combination.
         */
        void onISGroupGameSelected(WordEntry level3, WordEntry level2);
    }

    /**
     * Holds the fragment only through a weak reference, so a click after clear(), or after the
     * fragment has been collected, does nothing.
     */
    static final class ShuffleClickListener implements View.OnClickListener {
        private final WeakReference<ShuffleGroupFragment> fragmentRef;

        public ShuffleClickListener(ShuffleGroupFragment fragment) {
            fragmentRef = new WeakReference<ShuffleGroupFragment>(fragment);
        }

        @Override
        public void onClick(View view) {
            if (fragmentRef.get() != null) {
                fragmentRef.get().handleClick(view);
            }
        }

        public void clear() {
            fragmentRef.clear();
        }
    }
}
