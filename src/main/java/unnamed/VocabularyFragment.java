package unnamed;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.funeasylearn.base.GameActivity;
import com.funeasylearn.base.StoreActivity;
import com.funeasylearn.base.ui.components.DynamicPosLayout;
import com.funeasylearn.base.ui.components.HintLayout;
import com.funeasylearn.base.ui.components.UserViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Speech practice screen built on a ViewPager with one item page per lesson, plus loading and
 * error pages. It also acts as the pager's page listener and transformer, the handler for the
 * movable play buttons, and the listener for item page events.
 */
public class VocabularyFragment extends GameFragment<PagerGame> implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer, DynamicPosLayout.EventHandler, BaseItemFragment.BaseItemListener
{
    // click action tags
    private static final int ACTION_HEAR_IT = 2;
    private static final int ACTION_PHONEMES = 3;
    private static final int ACTION_PREVIOUS = 4;
    private static final int ACTION_NEXT = 5;
    private static final int ACTION_STORE = 6;
    private static final int ACTION_SPEECH = 7;
    private static final int ACTION_EXIT = 8;
    private static final int ACTION_HEAR_IT_SP = 9;

    private LessonPagerAdapter pagerAdapter;
    private UserViewPager viewPager;
    private TextView titleView = null;
    private TextView phonemeView = null;
    private ImageButton hearButton = null;
    private ImageButton repeatButton = null;
    private ImageButton speechButton = null;
    private View prevArrow, nextArrow;
    private Handler handler;
    private ClickHandler clickHandler;
    private int swipeCount;
    private int currentPage = 0;
    private boolean ready;
    private boolean restarted;
    private boolean autoPlaying;
    private boolean speechAvailable;
    private boolean showFirstHint;
    private boolean showPracticeHint;
    private boolean hintShown;
    private boolean actionLocked;
    private Button primaryButton;
    private Button secondaryButton;
    private CheckBox autoPlayCheckBox;
    private View errorView, loadingView, controlsView;
    //per page flag, set to 1 once a speech result was processed for that page
    private ArrayList<Integer> playedFlags;
    private DynamicPosLayout draggableLayout;
    private HintLayout hintView;
    private View checkToggle;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
        {
            currentPage = savedInstanceState.getInt("siLUP");
            autoPlaying = savedInstanceState.getBoolean("siSAP");
            playedFlags = savedInstanceState.getIntegerArrayList("siVRR");
            hintShown = savedInstanceState.getBoolean("siSH");
        } else
        {
            currentPage = 0;
            autoPlaying = false;
            playedFlags = null;
            hintShown = false;
        }

        ready = true;
        handler = new Handler();
        swipeCount = 0;
        actionLocked = false;

        AppGlobal.getInstance().getAdManager().connect(getActivity().getApplicationContext());
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View result = inflater.inflate(R.layout.fragment2_game, container, false);
        result.setTag(getPosition());

        // Without its controllers the fragment reports the problem and returns no view.
        // onDestroyView checks the same pair before touching anything.
        if (gamePager == null || game == null)
        {
            AnalyticsTracker.logException(new RuntimeException((gamePager == null ? "leGame_" : "gameController_") + "is null"), false);

            return null;
        }

        clickHandler = new ClickHandler(this);

        bindViews(result);

        // Fresh screens compute both hint flags. Recreated screens keep the saved flags, so a hint
        // already used up is not offered again.
        if (savedInstanceState == null)
        {
            showFirstHint = shouldShowSpeechHint();
            showPracticeHint = shouldShowPracticeHint();
        } else
        {
            showFirstHint = savedInstanceState.getBoolean("siCSNA");
            showPracticeHint = savedInstanceState.getBoolean("siCSOA");
        }

        setupPager(result, showFirstHint, showPracticeHint, savedInstanceState);

        int page = getCurrentPosition();

        if (pagerAdapter.isLoadingPage(page))
        {
            showLoadingState();
        }
        else if (pagerAdapter.isErrorPage(page))
        {
            showErrorState();
        } else
        {
            showDefaultState();
            showContentState();
            game.loadPage(this, false);
        }

        // Built only when no saved list was restored: one 0 entry per adapter page at creation
        // time. onLoad later clears the entries but keeps the size.
        if (playedFlags == null)
        {
            playedFlags = new ArrayList<Integer>(pagerAdapter.getCount());

            for (int i = 0; i < pagerAdapter.getCount(); i++)
            {
                playedFlags.add(0);
            }
        }

        return result;
    }

    /**
     * check if the speech hint can be shown, based on device capabilities, settings,
     * connection and screen size
     *
     * @return true if should show
     */
    private boolean shouldShowSpeechHint()
    {
        Point size = AppUtils.getScreenSize(getActivity());

        // Every condition must hold. The size check uses the shorter screen side, so a 360 x 640
        // dp screen passes and a 320 x 480 dp one fails.
        return !BitmapDecoder.getCacheSize(getActivity()).equals(BitmapDecoder.ImageCacheSize.LOW) &&
                !AppGlobal.getInstance().getDataStore().isHintsDisabled() &&
                !AppGlobal.getInstance().getDataStore().isPopupsDisabled() &&
                AppGlobal.getInstance().getAdManager().isEnabled() &&
                NetworkUtils.isConnected(getActivity()) &&
                AppUtils.pxToDp(getActivity(), Math.min(size.x, size.y)) >= 340;
    }

    /**
     * check if the practice mode hint can be shown, based on the stored settings,
     * the current lesson and the user's progress
     *
     * @return true if should show the hint, false otherwise
     */
    private boolean shouldShowPracticeHint()
    {
        // Shown only until three practice sessions are counted, only outside word lessons, and
        // only while fewer than 3 levels are unlocked.
        return !AppGlobal.getInstance().getDataStore().isSpeechAutoPlay() &&
                AppGlobal.getInstance().getDataStore().getSpeechPracticeCount() < 3 &&
                !WordEntry.WordListUtils.isWordId(gamePager.getLessonId()) &&
                !AppGlobal.getInstance().getDataStore().isHintsDisabled() &&
                !AppGlobal.getInstance().getDataStore().isPopupsDisabled() &&
                AppUtils.getUnlockedLevels(3, false) < 3;
    }

    private void bindViews(View result) {
        titleView = (TextView) result.findViewById(R.id.game_title);
        // Holds the pager position whose state is currently bound. onPageScrolled compares against
        // it.
        titleView.setTag(currentPage);
        phonemeView = (TextView) result.findViewById(R.id.game_phoneme);
        phonemeView.setTag(R.id.tutorial_tag, TutorialManager.ViewTag.VT_PHONEME);
        prevArrow = result.findViewById(R.id.game_viewpager_prev);
        nextArrow = result.findViewById(R.id.game_viewpager_next);
        setControlsVisible(false);

        prevArrow.setTag(ACTION_PREVIOUS);
        nextArrow.setTag(ACTION_NEXT);
        nextArrow.setOnClickListener(clickHandler);
        prevArrow.setOnClickListener(clickHandler);

        hearButton = (ImageButton) result.findViewById(R.id.game_hear_it);
        hearButton.setTag(ACTION_HEAR_IT);
        hearButton.setOnClickListener(clickHandler);

        speechButton = (ImageButton) result.findViewById(R.id.game_speech);
        speechButton.setTag(ACTION_SPEECH);
        speechButton.setTag(R.id.tutorial_tag, TutorialManager.ViewTag.VT_SPEECH_RECOGNITION);
        speechButton.setOnClickListener(clickHandler);

        repeatButton = (ImageButton) result.findViewById(R.id.game_hear_it_SP);
        repeatButton.setTag(ACTION_HEAR_IT_SP);
        repeatButton.setOnClickListener(clickHandler);

        updateSpeechButton();

        // hide the phoneme view
        phonemeView.setVisibility(View.GONE);

        loadingView = result.findViewById(R.id.game_loading_ctrl);
        controlsView = result.findViewById(R.id.game_controls);
        loadingView.setVisibility(View.GONE);

        errorView = result.findViewById(R.id.game_no_connection);
        primaryButton = (Button) result.findViewById(R.id.view_error_btn);
        primaryButton.setTag(ACTION_EXIT);
        primaryButton.setOnClickListener(clickHandler);

        secondaryButton = (Button) result.findViewById(R.id.view_error_btn_second);
        secondaryButton.setTag(ACTION_NEXT);
        secondaryButton.setOnClickListener(clickHandler);
        errorView.setVisibility(View.GONE);

        checkToggle = result.findViewById(R.id.game_check_this);
        checkToggle.setTag(ACTION_PHONEMES);
        checkToggle.setClickable(true);
        checkToggle.setOnClickListener(clickHandler);
        checkToggle.setVisibility(View.INVISIBLE);

        autoPlayCheckBox = (CheckBox) result.findViewById(R.id.check_box_speech_auto_play);
        autoPlayCheckBox.setVisibility(View.VISIBLE);
        autoPlayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                AppGlobal.getInstance().getDataStore().setSpeechAutoPlay(isChecked);
                // The vocabulary pager's pause runs the auto-play, its resume stops it.
                if (isChecked) gamePager.pause(); else gamePager.resume();
            }
        });
        // The listener is attached first, so setting the stored value writes that same value back.
        autoPlayCheckBox.setChecked(AppGlobal.getInstance().getDataStore().isSpeechAutoPlay());

        draggableLayout = (DynamicPosLayout) result.findViewById(R.id.draggable_area);

        SoundPlayer.init(getContext());

        // Slow play needs float parameters from the sound player. Without them the slow button is
        // removed and no long click or drag handling is set.
        if (!SoundPlayer.getInstance().supportsSpeed())
        {
            //hide the slow_item play button if it's not supported
            draggableLayout.removeView(repeatButton);
        } else
        {
            View.OnLongClickListener longClickListener = new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    // A long press moves the pressed button to the right side of the draggable
                    // area and hides the hint.
                    draggableLayout.moveChild(v, DynamicPosLayout.Direction.D_RIGHT, true);
                    hideHint();
                    return true;
                }
            };

            repeatButton.setOnLongClickListener(longClickListener);
            hearButton.setOnLongClickListener(longClickListener);

            // The first child carries the slow play tutorial tag, and the hint bubble also anchors
            // to it.
            draggableLayout.getChildAt(0).setTag(R.id.tutorial_tag, TutorialManager.ViewTag.VT_SLOW_PLAY);
            draggableLayout.setEventHandler(this);
        }

        hintView = (HintLayout) result.findViewById(R.id.hint_view);
    }

    private void setupPager(View result, boolean canShowNextArrow, boolean canShowOptions, Bundle savedInstanceState) {
        viewPager = (UserViewPager) result.findViewById(R.id.fragment_game_ntrol);
        pagerAdapter = new LessonPagerAdapter(this.getChildFragmentManager(), game, this, canShowNextArrow, canShowOptions);

        if (savedInstanceState != null)
        {
            // Restored before setAdapter so the adapter lays out pages with the saved ad index.
            pagerAdapter.setNextAdIndex(savedInstanceState.getInt("siNAP"));
        }

        viewPager.setAdapter(pagerAdapter);
        // Keeps two pages on each side alive. getFragment may still return null for pages further
        // away, so loops over all pages check for null.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);
        // The title tag was already set to this page in bindViews, so the first scroll callback
        // does not rebind it.
        viewPager.setCurrentItem(currentPage);

        PagerUtils.configure(viewPager);
    }

    @Override
    public void onLoad()
    {
        super.onLoad();

        if (playedFlags != null)
        {
            for (int i = 0; i < playedFlags.size(); i++)
            {
                playedFlags.set(i, 0);
            }
        }

        // Restarting the lesson: all pages count as unplayed, and the pager jumps to page 0
        // without animation.
        currentPage = 0;
        restarted = true;

        if (pagerAdapter != null && viewPager != null)
        {
            viewPager.setCurrentItem(currentPage, false);

            pagerAdapter.notifyDataSetChanged();

            // auto play is on; show the practice hint
            if (AppGlobal.getInstance().getDataStore().isSpeechAutoPlay() && showPracticeHint)
            {
                // The practice hint is handed to the adapter at most once, and only while auto
                // play is stored as on.
                pagerAdapter.enablePracticeHint();

                // make sure we don't show this again
                showPracticeHint = false;
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        scheduleShowControls();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if(handler != null) handler.removeCallbacks(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // These keys must match the reads in onCreate, onCreateView and setupPager.
        outState.putInt("siLUP", currentPage);
        if (pagerAdapter != null) outState.putInt("siNAP", pagerAdapter.getNextAdIndex());
        outState.putBoolean("siCSNA", showFirstHint);
        outState.putBoolean("siCSOA", showPracticeHint);
        outState.putBoolean("siSAP", autoPlaying);
        outState.putIntegerArrayList("siVRR", playedFlags);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        if (gamePager != null && game != null)
        {
            if (clickHandler != null)
            {
                clickHandler.clearReference();
            }

            if(viewPager != null) viewPager.clearOnPageChangeListeners();

        }

    }

    public void onSpeechResult(final ArrayList<String> words)
    {
        // A returned result allows the next speech request without waiting for the 3 second delay.
        ready = true;

        final GameSpeechFragment fragment = getSpeechPage(getCurrentPosition());

        // Also false when the current position is a loading or error page, which yields null.
        if (fragment instanceof GameSpeechFragment)
        {
            int pagerIndex = getCurrentPosition();
            //if it's the first time the result is processed
            final boolean firstPlay = playedFlags.get(pagerIndex) == 0;

            playedFlags.set(pagerIndex, 1);

            //delay the showing of speech text
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    fragment.showSpeech(words, firstPlay);
                }
            }, 50);
        }
    }

    @Override
    public void transformPage(View page, float position)
    {
        super.transformPage(page, position);

        applyPageAnimation(page, position);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void applyPageAnimation(View page, float position)
    {
        if (hearButton != null)
        {
            animatePageCompat(page, position);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void animatePageCompat(View page, float position)
    {

    }

    public void setTitle(CharSequence title)
    {
        if (titleView != null)
        {
            titleView.setText(title);
        }
    }

    public void setPhonemeVisible(boolean visible)
    {
        if (phonemeView == null)
        {
            return;
        }
        // The phonemes control shows while the page shows its phonemes, or when the user wants them.
        checkToggle.setVisibility(visible || AppGlobal.getInstance().getDataStore().isUsePhonemes() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onItemChosen(GameSpeechFragment item)
    {
        game.attachFragment(item);
    }

    /**
     * get current fragment from view pager if available
     *
     * @return current fragment's position, if available
     */
    public int getCurrentPosition()
    {
        // Returns -1 before the pager exists.
        return (viewPager == null) ? -1 : viewPager.getCurrentItem();
    }

    /**
     * get a speech base item fragment if available
     *
     * @param position position of the fragment to get, position in pager, not data set
     * @return speech base item fragment if the pager has one for this position, null otherwise
     */
    private GameSpeechFragment getSpeechPage(int position)
    {
        // current fragment is not a regular page, exit!
        return pagerAdapter.isLoadingPage(position) || pagerAdapter.isErrorPage(position) ? null : (GameSpeechFragment) pagerAdapter.getFragment(position);
    }

    /**
     * get the current lesson index
     *
     * @return the lesson index for this page
     */
    public int getCurrentLessonIndex()
    {
        // Returns -1 when there is no pager. Otherwise it maps the pager position to a lesson
        // index through the adapter.
        return viewPager == null ? -1 : pagerAdapter.getLessonIndex(viewPager.getCurrentItem());
    }

    /**
     * get the page for the current lesson
     *
     * @param lessonIndex lesson index whose page to be retrieved
     * @return the fragment of the page for this lesson
     */
    public GameSpeechFragment getPageForLesson(int lessonIndex)
    {
        return (GameSpeechFragment) pagerAdapter.getFragment(pagerAdapter.getPagePosition(lessonIndex));
    }

    /**
     * utility method that plays the current word with relevant responses
     *
     * @param slow should play in slow mode
     */
    private void playCurrentWord(boolean slow)
    {
        // Allows at most one play per second. Scrolling or selecting a page clears the lock early,
        // so a new page can be played at once.
        if (actionLocked)
        {
            return;
        }

        actionLocked = true;

        game.playWord(this, true, slow);

        if (gamePager.isMessageShowing())
        {
            gamePager.hideMessage();
        }

        showHintBubble(slow);

        //make sure we don't spam with clicks
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                actionLocked = false;
            }
        }, 1000);
    }

    @Override
    public void showPreviousPage(int currentCount)
    {
        if (currentCount > 0)
        {
            // Moves back one page. Position 0, or -1 with no pager, stays put.
            viewPager.setCurrentItem(currentCount - 1);
        }
    }

    @Override
    public void showNextPage(int currentIndex)
    {
        // Any page but the last moves forward one. The last page instead collapses its phonemes
        // and speech, resets every page fragment the adapter still holds, and then ends the game.
        if (currentIndex < pagerAdapter.getCount() - 1)
        {
            viewPager.setCurrentItem(currentIndex + 1);
        } else
        {
            if (!pagerAdapter.isLoadingPage(currentIndex) && !pagerAdapter.isErrorPage(currentIndex))
            {
                GameSpeechFragment fragment = (GameSpeechFragment) pagerAdapter.getFragment(currentIndex);

                if (fragment != null && fragment.isPhonemesShown())
                {
                    fragment.togglePhonemes(true);
                }
                if (fragment != null && fragment.isSpeechShown())
                {
                    fragment.hideSpeech(true);
                }
            }

            for (int i = 0; i < pagerAdapter.getCount(); i++)
            {
                BaseItemFragment fragment = pagerAdapter.getFragment(i);

                if (fragment != null)
                {
                    fragment.reset();
                }
            }

            gamePager.finishGame();
        }
    }

    @Override
    public void onRefresh()
    {
        ((GameActivity) getActivity()).refreshControls();
    }

    @Override
    public int getCountFor(int difficulty)
    {
        return game == null ? 0 : game.getItemCount(difficulty);
    }

    @Override
    public WordEntry getCurrentItem()
    {
        return gamePager == null ? null : gamePager.getLesson();
    }

    @Override
    public WordEntry getItemAt(int position)
    {
        return (game != null && pagerAdapter != null) ? game.getPage(position) : null;
    }

    @Override
    public void onFavoriteChanged()
    {
        game.toggleMark(this);
    }

    @Override
    public void onEnabledChanged(boolean enabled)
    {
        ready = true;

        // Auto play turns on only while a message is showing, and turns off when disabled if it
        // was on. Either change refreshes the activity controls.
        if (enabled && gamePager.isMessageShowing())
        {
            autoPlaying = true;

            onRefresh();
        }

        if (!enabled && autoPlaying)
        {
            autoPlaying = false;

            onRefresh();
        }
    }

    /**
     * hide the hint
     */
    @Override
    public void onTouchStarted()
    {
        hideHint();
    }

    /**
     * handler for click actions
     *
     * @param view clicked view
     */
    private void handleClick(View view)
    {
        //hide the hint after click
        hideHint();

        if (view == null || view.getTag() == null)
        {
            return;
        }

        // Every clickable view bound here carries an Integer action tag. Views without a tag are
        // ignored.
        switch ((Integer) view.getTag())
        {
            case ACTION_HEAR_IT:
            {
                playCurrentWord(false);

                break;
            }
            case ACTION_PHONEMES:
            {
                togglePhonemes();

                break;
            }
            case ACTION_HEAR_IT_SP:
            {
                playCurrentWord(true);

                break;
            }
            case ACTION_SPEECH:
            {
                if (ready)
                {
                    if (startSpeechRecognition() != true)
                    {
                        gamePager.showDialogMessage(MessageDialog.MessageType.MDT_ERROR, getString(R.string.droNoNet), "");
                    }
                }

                break;
            }
            case ACTION_PREVIOUS:
            {
                showPreviousPage(getCurrentPosition());

                break;
            }
            case ACTION_NEXT:
            {
                showNextPage(getCurrentPosition());

                break;
            }
            case ACTION_EXIT:
            {
                showNextPage(getCurrentPosition());

                break;
            }
            case ACTION_STORE:
            {
                Intent store = new Intent(getActivity(), StoreActivity.class);

                store.putExtra("pSource", ExpansionConstants.PurchaseType.NATIVE_AD);

                // Store results return to the activity under request code 15.
                getActivity().startActivityForResult(store, 15);

                break;
            }
            default:
            {
                break;
            }
        }
    }

    private void setSpeakerIcon(boolean shown)
    {
        // Index 2 is the right hand drawable. The cast requires that drawable to be an
        // AnimationDrawable.
        phonemeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, shown ? R.drawable.ic_volume_mute_animate : R.drawable.ic_volume_mute, 0);

        ((AnimationDrawable) phonemeView.getCompoundDrawables()[2]).start();
    }

    /**
     * show or hide the phonemes of the current page
     */
    private void togglePhonemes()
    {
        try
        {
            // Loading and error positions give no page here. Any exception thrown in this block
            // ends the evaluation without changing the state.
            boolean shown = getSpeechPage(getCurrentPosition()).togglePhonemes(true);

            // start auto-play on show and stop auto play on hide
            if (shown && gamePager.isMessageShowing())
            {
                autoPlaying = true;
                onRefresh();
            }

            if (!shown && autoPlaying)
            {
                autoPlaying = false;
                onRefresh();
            }

            setSpeakerIcon(shown);

            //hide the hint after evaluate
            hideHint();
        } catch (Exception e)
        {
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        // Ending or settling a drag starts the last page overscroll count over, so only one
        // continuous drag can trigger the finish.
        if (state != ViewPager.SCROLL_STATE_DRAGGING)
        {
            swipeCount = 0;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        actionLocked = false;

        //hide the hint if the user's swiping
        hideHint();

        // check if the user's reached the end of the pages
        if (position == pagerAdapter.getCount() - 1)
        {
            // Counts scroll callbacks while the pager sits on the last page. The third one within
            // a single drag finishes the game through showNextPage. Leaving the dragging state
            // resets the count.
            swipeCount++;

            // move on after repeated swipes on the last page
            if (swipeCount > 2)
            {
                swipeCount = 0;
                showNextPage(position);
            }
        } else
        {
            swipeCount = 0;
        }

        // always hide the arrows on swipe
        setControlsVisible(false);

        int titleTag = (Integer) titleView.getTag();

        // The bound page switches once the drag passes halfway, and the title tag records which
        // page is bound so each scroll frame does not rebind it. For example, position 3 at offset
        // 0.6 binds page 4, and dropping back to 0.4 binds page 3 again.
        if (positionOffset > 0.5f && titleTag != position + 1)
        {
            int lessonNo = pagerAdapter.getLessonIndex(position + 1);
            titleView.setTag(position + 1);

            if (pagerAdapter.isLoadingPage(position + 1))
            {
                showLoadingState();
            } else if (pagerAdapter.isErrorPage(position + 1))
            {
                showErrorState();
            } else
            {
                showDefaultState();
                showContentState();
                game.bindItem(this, lessonNo);
            }
        } else if (positionOffset <= 0.5f && titleTag != position)
        {
            int lessonNo = pagerAdapter.getLessonIndex(position);
            titleView.setTag(position);

            if (pagerAdapter.isLoadingPage(position))
            {
                showLoadingState();
            } else if (pagerAdapter.isErrorPage(position))
            {
                showErrorState();
            } else
            {
                showDefaultState();
                showContentState();
                game.bindItem(this, lessonNo);
            }
        }
    }

    private void showLoadingState()
    {
        //hide the hint when showing loading view
        hideHint();
        controlsView.setVisibility(View.INVISIBLE);
        draggableLayout.setVisibility(View.INVISIBLE);
        speechButton.setVisibility(View.INVISIBLE);
        checkToggle.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }


    private void showDefaultState()
    {
        controlsView.setVisibility(View.VISIBLE);
        draggableLayout.setVisibility(View.VISIBLE);
        speechButton.setVisibility(speechAvailable ? View.VISIBLE : View.INVISIBLE);
        setPhonemeVisible(false);

        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    private void showErrorState()
    {
        //hide the hint if showing error msg
        hideHint();
        controlsView.setVisibility(View.INVISIBLE);
        draggableLayout.setVisibility(View.INVISIBLE);
        speechButton.setVisibility(View.INVISIBLE);
        checkToggle.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void showContentState()
    {
        showDefaultState();
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void onPageSelected(int position)
    {
        // hide the hint if user has navigated to next page
        hideHint();

        // reset user control
        actionLocked = false;
        ready = true;

        // track page event
        onPageEvent(position, pagerAdapter.getCount());

        // load the current item if it's a regular page
        if (currentPage != position && !pagerAdapter.isLoadingPage(position) && !pagerAdapter.isErrorPage(position))
        {
            game.playWord(this, false, false);
        }

        //clear the callbacks and start for the new page
        if(handler != null) handler.removeCallbacksAndMessages(null);

        //hide all controls if not previously hidden
        setControlsVisible(false);
        scheduleShowControls();

        // reset the phonemes and speech shown on other pages
        for (int i = 0; i < pagerAdapter.getCount(); i++)
        {
            if (!pagerAdapter.isLoadingPage(i) && !pagerAdapter.isErrorPage(i))
            {
                GameSpeechFragment fragment = (GameSpeechFragment) pagerAdapter.getFragment(i);

                if (fragment != null && i != position && fragment.isPhonemesShown())
                {
                    fragment.togglePhonemes(true);
                }
                if (fragment != null && i != position && fragment.isSpeechShown())
                {
                    fragment.hideSpeech(true);
                }
            }
        }

        // only call onRefresh if autoplay is enabled and current page was not updated
        if (currentPage != position)
        {
            if (autoPlaying)
            {
                onRefresh();
            }

            autoPlaying = false;
            currentPage = position;
        }

        //hide message from last page if it is still showing
        if (gamePager != null && gamePager.isMessageShowing())
        {
            gamePager.clearMessage();
            gamePager.hideMessage();
        }

        updateSpeechButton();
    }

    /**
     * calling this will show the page arrows after a delay
     */
    private void scheduleShowControls()
    {
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                setControlsVisible(true);
            }
        }, 5000);
    }

    /**
     * show or hide the page arrows
     *
     * @param visible true to show the arrows
     */
    public void setControlsVisible(boolean visible)
    {
        // don't show the arrows while a message is showing
        if (!visible || gamePager == null || !gamePager.isMessageShowing())
        {
            // first item has no previous arrow
            prevArrow.setVisibility(visible && getCurrentPosition() > 0 ? View.VISIBLE : View.INVISIBLE);
            // The previous arrow stays hidden on the first page.
            nextArrow.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * start speech recognition on request
     */
    private boolean startSpeechRecognition()
    {
        // Runs before the checks, so a request that later fails can still switch auto play on
        // while a message is showing.
        onEnabledChanged(true);

        Language language = AppUtils.getPortugueseLanguage();

        // do not start unless speech is supported and there is a connection
        if (language == null || !language.supportsSpeech || !NetworkUtils.isConnected(getActivity()))
        {
            return false;
        }

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language.speechLocale);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speak_now));

        // check if we have any speech recognizing intents
        try
        {
            // The result comes back to the activity under request code 18. A device with no
            // recognizer lands in the catch and reports failure.
            getActivity().startActivityForResult(intent, 18);
        } catch (ActivityNotFoundException e)
        {
            Log.e("GFV", "Exception:" + e.toString());

            return false;
        }

        // attempt a new command after delay to avoid double clicks to open 2 dialogs
        ready = false;

        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                ready = true;
            }
        }, 3000);

        return true;
    }

    /**
     * set speech button visible if the current page should have speech enabled
     */
    private void updateSpeechButton()
    {
        Language language = AppUtils.getPortugueseLanguage();

        // disable the speech button if speech is not supported or no connection
        speechAvailable = true;

        // The speech button needs a language that supports speech and a live connection. With a
        // pager but no regular page in view, its visibility is left unchanged.
        if (language == null || !language.supportsSpeech || !NetworkUtils.isConnected(getContext()))
        {
            speechAvailable = false;
            speechButton.setVisibility(View.INVISIBLE);
        } else if (pagerAdapter != null)
        {
            GameSpeechFragment fragment = getSpeechPage(getCurrentPosition());

            if (fragment != null)
            {
                speechButton.setVisibility(View.VISIBLE);
            }
        } else
        {
            speechButton.setVisibility(View.VISIBLE);
        }

        // The speech recognition tutorial is requested only when speech is usable.
        if (speechAvailable)
        {
            AppGlobal.getInstance().getTutorialManager().queueStep(getActivity(), TutorialManager.ScreenType.AT_GAME,
                    TutorialManager.ViewTag.VT_SPEECH_RECOGNITION);
        }
    }

    /**
     * show the hint bubble if it was not shown yet in this screen
     * and it was shown less than 3 times
     *
     * @param hearIt picks the text for the slow or the regular play button
     */
    private void showHintBubble(boolean hearIt)
    {
        // Shows at most once per screen instance, and not at all once the stored count reaches 3.
        if (hintShown || AppGlobal.getInstance().getDataStore().getUserHelpShows() >= 3)
        {
            return;
        } else
        {
            //show the hint
            hintView.setVisibility(View.VISIBLE);
        }

        // Looked up in the activity, not in this fragment's view.
        final View anchor = getActivity().findViewById(R.id.fragment_game_hint_anchor);
        //pick correct text for play button
        final String text = getString(hearIt ? R.string.hearHintSP : R.string.hearHint);

        //get a view observer to wait until the hint layout is ready to run some calculations
        final ViewTreeObserver observer = hintView.getViewTreeObserver();

        // A nonzero width means the hint layout is measured, so it can be positioned now.
        // Otherwise positioning waits for the next global layout.
        if (hintView.getWidth() > 0)
        {
            hintView.showHint(draggableLayout.getChildAt(0), anchor, text);
            hintShown = true;

            //store the number of times the hint was shown
            AppGlobal.getInstance().getDataStore().incrementUserHelpShows();
        }
        // wait for the hint to be ready
        else
        {
            if (observer.isAlive())
            {
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        ViewTreeObserver currentObserver = hintView.getViewTreeObserver();

                        hintView.showHint(draggableLayout.getChildAt(0), anchor, text);
                        hintShown = true;

                        //store the number of times the hint was shown
                        AppGlobal.getInstance().getDataStore().incrementUserHelpShows();

                        //release the current observer
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        {
                            // The listener removes itself after the first layout, so the hint is
                            // shown and counted once.
                            currentObserver.removeOnGlobalLayoutListener(this);
                        } else
                        {
                            currentObserver.removeGlobalOnLayoutListener(this);
                        }
                    }
                });

                hintView.requestLayout();
            }
        }
    }

    /**
     * hide the hint bubble
     */
    private void hideHint()
    {
        hintView.setVisibility(View.GONE);
    }

    /**
     * Used to avoid memory leaks
     */
    static final class ClickHandler implements View.OnClickListener
    {
        /**
         * Views hold this listener, so only a weak link to the fragment is kept. After
         * clearReference, clicks do nothing.
         */
        private final WeakReference<VocabularyFragment> reference;

        public ClickHandler(VocabularyFragment object)
        {
            reference = new WeakReference<VocabularyFragment>(object);
        }

        @Override
        public void onClick(View v)
        {
            if (reference.get() != null)
            {
                reference.get().handleClick(v);
            }
        }

        public void clearReference()
        {
            reference.clear();
        }
    }
}
