/*
 * Shows a game card with the word's image and title, and can swap the main card for an overlay
 * holding either a phoneme panel or a word-list panel. phonemesShown and speechShown record which
 * overlay is open; they are saved in the instance state and used by createContent to restore
 * visibility. Both panels are child fragments tagged by window position, so an existing one is
 * reused instead of being added again. Switching animates between the main container and the
 * toggle container. The favorite star mirrors the item's selected flag and tells the listener when
 * it changes, and the content container's size is passed to the ad manager once it is laid out.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GameSpeechFragment extends BaseItemFragment implements WordListFragment.WordListListener {
    /**
     * After togglePhonemes or showSpeech, at most one of the two overlay flags is true. favorite
     * holds the star's current state.
     */
    private boolean speechShown, phonemesShown, favorite;
    private WeakClickListener clickHandler;
    private ImageButton favoriteButton;
    private View phonemesButton, speechButton;
    private ImageView gameImage = null;
    private TextView titleText = null;
    private ViewGroup mainContainer, toggleContainer, speechContainer, phonemeContainer;
    /**
     * Set only when this fragment creates the word list itself. A restored word list is reached
     * through its tag instead.
     */
    private WeakReference<WordListFragment> wordListFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // The keys match those written in onSaveInstanceState, so an open overlay survives
            // recreation.
            phonemesShown = savedInstanceState.getBoolean("siPhonemes");
            speechShown = savedInstanceState.getBoolean("siSpeech");
        } else {
            phonemesShown = false;
            speechShown = false;
        }
    }

    /**
     * Works only after createContent has bound the title view, because the field is null before
     * that.
     */
    public void setTitleText(CharSequence text) {
        titleText.setText(text);
    }

    public void setGameImage(Bitmap image) {
        gameImage.setImageBitmap(image);
    }

    @Override
    public View createContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        clickHandler = new WeakClickListener(this);
        View view = inflater.inflate(R.layout.fragment_overlay_game, container, false);
        bindViews(view);

        // For the language code "pt", the title is hidden and the text_mat view is shown in its
        // place.
        if (AppGlobal.getInstance().getDataStore().getLanguageCode().equals("pt")) {
            titleText.setVisibility(View.GONE);
            view.findViewById(R.id.text_mat).setVisibility(View.VISIBLE);
        }
        // If either overlay was open, the main card is hidden and the toggle container is shown
        // without animation. Only the speech container's visibility is restored here.
        boolean hasContainer = (phonemesShown || speechShown);
        mainContainer.setVisibility(hasContainer ? View.INVISIBLE : View.VISIBLE);
        toggleContainer.setVisibility(hasContainer ? View.VISIBLE : View.INVISIBLE);
        if (speechShown) {
            speechContainer.setVisibility(View.VISIBLE);
        }

        // The listener is told about this item before its selected flag is read for the star.
        listenerRef.get().onItemChosen(this);
        favorite = (listenerRef.get().getItemAt(getWindowPosition()).getSelected());
        // The field was just set to the same value, so this only refreshes the star icon and does
        // not tell the listener.
        setFavorite(favorite);

        // A word list recreated by the child fragment manager would otherwise have no listener for
        // onSubmit and getWordEntry.
        restoreWordList();

        return view;
    }

    private void bindViews(View view) {
        titleText = (TextView) view.findViewById(R.id.text_title);
        gameImage = (ImageView) view.findViewById(R.id.image_main);
        mainContainer = (ViewGroup) view.findViewById(R.id.card_container);
        phonemeContainer = (ViewGroup) view.findViewById(R.id.container_phoneme);
        speechContainer = (ViewGroup) view.findViewById(R.id.container_speech);
        toggleContainer = (ViewGroup) view.findViewById(R.id.control_container);

        phonemesButton = view.findViewById(R.id.button_phonemes);
        // Tags 0, 1 and 2 map to previous page, next page and refresh in onButtonClicked.
        phonemesButton.setTag(Integer.valueOf(0));
        phonemesButton.setOnClickListener(clickHandler);

        speechButton = view.findViewById(R.id.button_speech);
        speechButton.setTag(Integer.valueOf(1));
        speechButton.setOnClickListener(clickHandler);

        View homeButton = view.findViewById(R.id.back_button);
        homeButton.setTag(Integer.valueOf(2));
        homeButton.setOnClickListener(clickHandler);
        if (!AppUtils.isLandscape(getActivity()))
            homeButton.setVisibility(View.GONE);

        favoriteButton = (ImageButton) view.findViewById(R.id.bt_favorite);
        // Each tap flips the star through setFavorite, which tells the listener because the value
        // changes.
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFavorite(!favorite);
            }
        });
        favoriteButton.setVisibility(View.VISIBLE);

        // The tag lets the tutorial manager find this button for the favorite step queued on the
        // game screen.
        favoriteButton.setTag(R.id.tutorial_tag, TutorialManager.ViewTag.VT_FAVORITE);
        AppGlobal.getInstance().getTutorialManager().queueStep(getActivity(), TutorialManager.ScreenType.AT_GAME, TutorialManager.ViewTag.VT_FAVORITE);

        phonemesButton.setOnTouchListener(touchListener);
        speechButton.setOnTouchListener(touchListener);

        // The ad manager receives the size of the content container once it has been laid out.
        observeLayout(view.findViewById(R.id.content_container));
    }

    /**
     * Adds a one-shot layout listener that removes itself on its first call and then passes the
     * anchor's width and height to the ad manager. The removal method is chosen by API level
     * because removeOnGlobalLayoutListener exists only from Jelly Bean on. If the observer is not
     * alive, no size is reported.
     */
    private void observeLayout(final View anchor) {
        ViewTreeObserver vto = anchor.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        anchor.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    else
                        anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int width = anchor.getWidth();
                    int height = anchor.getHeight();
                    AppGlobal.getInstance().getAdManager().setSize(width, height);
                }
            });
        }
    }

    @Override
    public void reset() {
        super.reset();

        phonemesShown = false;
        speechShown = false;

        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onItemChosen(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("siPhonemes", phonemesShown);
        outState.putBoolean("siSpeech", speechShown);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (clickHandler != null)
            clickHandler.release();
    }

    public boolean isPhonemesShown() {
        return phonemesShown;
    }

    public boolean isSpeechShown() {
        return speechShown;
    }

    /**
     * Flips the phoneme flag. Opening from a card with no overlay shows the panel and fades the
     * overlay in. Opening while speech is open only swaps panels, because the overlay is already
     * visible. Closing returns to the main card, and animate applies only to closing. An exception
     * from the fragment transaction is logged and the flag stays flipped. For example, with speech
     * open, the phoneme flag becomes true, the phoneme container is shown, the speech container is
     * hidden and speechShown turns false.
     */
    public boolean togglePhonemes(boolean animate) {
        boolean wasHidden = !phonemesShown && !speechShown;
        phonemesShown = !phonemesShown;
        if (phonemesShown) {
            try {
                showPhonemeFragment();
            } catch (Exception e) {
                AnalyticsTracker.logException(e, false);
            }
            if (wasHidden)
                animateOverlayIn();
        } else
            animateToMain(animate);
        if (phonemesShown)
            speechShown = false;

        return phonemesShown;
    }

    /**
     * Always marks speech as shown and returns true, even if adding the word list failed and was
     * only logged. The overlay fades in only if nothing was open, and animate is passed to the
     * word list's refresh.
     */
    public boolean showSpeech(ArrayList<String> soundList, boolean animate) {
        boolean wasHidden = !phonemesShown && !speechShown;
        speechShown = true;

        try {
            showWordListFragment(soundList, animate);
        } catch (Exception e) {
            AnalyticsTracker.logException(e, false);
        }
        if (wasHidden)
            animateOverlayIn();
        phonemesShown = false;

        return speechShown;
    }

    /**
     * Does nothing unless speech is shown, and leaves the phoneme flag as it is.
     */
    public void hideSpeech(boolean animate) {
        if (!speechShown)
            return;
        speechShown = false;
        animateToMain(animate);
    }

    /**
     * The listener is notified only when the value actually changes and a listener is present; the
     * icon is then updated in every case. The listener is called before the field changes.
     */
    public void setFavorite(boolean favorite) {
        if (favorite != this.favorite && listenerRef != null && listenerRef.get() != null)
            listenerRef.get().onFavoriteChanged();
        this.favorite = favorite;
        favoriteButton.setImageResource(
                favorite ? R.drawable.ic_star_white : R.drawable.ic_star_border);
    }

    @Override
    public void onSubmit() {
        if (listenerRef != null && listenerRef.get() != null)
            listenerRef.get().onEnabledChanged(false);
        hideSpeech(true);
    }

    @Override
    public WordEntry getWordEntry() {
        if (listenerRef != null && listenerRef.get() != null)
            return listenerRef.get().getItemAt(getWindowPosition());
        return null;
    }

    /**
     * The panel is tagged "pf_" plus the window position, so each page gets its own instance and
     * reuses it later. executePendingTransactions runs the add right away, before the containers
     * swap visibility.
     */
    private void showPhonemeFragment() {
        Fragment df;
        int windowIndex = getWindowPosition();
        String tag = "pf" + "_" + windowIndex;
        FragmentManager fm = getChildFragmentManager();

        df = fm.findFragmentByTag(tag);
        if (df == null) {
            df = PhonemeFragment.newInstance(windowIndex);

            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(phonemeContainer.getId(), df, tag);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            fm.executePendingTransactions();
        }

        phonemeContainer.setVisibility(View.VISIBLE);
        speechContainer.setVisibility(View.GONE);
    }

    /**
     * The word list is tagged "vf_" plus the window position. A new instance gets this fragment as
     * its listener, and any existing or new instance is refreshed with the given sound list on
     * every call.
     */
    private void showWordListFragment(ArrayList<String> soundList, boolean animate) {
        Fragment df;
        int windowIndex = getWindowPosition();
        String tag = "vf" + "_" + windowIndex;
        FragmentManager fm = getChildFragmentManager();

        df = fm.findFragmentByTag(tag);
        if (df == null) {
            df = WordListFragment.newInstance(windowIndex);
            wordListFragment = new WeakReference<>(((WordListFragment) df));
            ((WordListFragment) df).setListener(this);

            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(speechContainer.getId(), df, tag);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            fm.executePendingTransactions();
        }
        ((WordListFragment) df).refresh(soundList, true, animate);

        phonemeContainer.setVisibility(View.GONE);
        speechContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Reattaches only the listener. The weak field is left unset for a restored word list.
     */
    private void restoreWordList() {
        String tag = "vf" + "_" + getWindowPosition();
        FragmentManager fm = getChildFragmentManager();

        Fragment df = fm.findFragmentByTag(tag);
        if (df != null)
            ((WordListFragment) df).setListener(this);
    }

    /**
     * The toggle container is made visible before it fades in. The main card fades out and is set
     * invisible when the fade ends, and fillAfter keeps it faded until then. mainContainer is
     * checked for null because the callback runs later.
     */
    private void animateOverlayIn() {
        toggleContainer.setVisibility(View.VISIBLE);
        Animation inAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.phoneme_fade_in);
        Animation outAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.phoneme_fade_out);
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mainContainer != null)
                    mainContainer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        outAnim.setFillAfter(true);

        mainContainer.setAnimation(outAnim);
        toggleContainer.setAnimation(inAnim);
        inAnim.start();
        outAnim.start();
    }

    /**
     * The main card is made visible at once. Without smooth, the toggle container is hidden
     * immediately; with smooth, both fade and the toggle container is hidden when its fade ends.
     */
    private void animateToMain(boolean smooth) {
        mainContainer.setVisibility(View.VISIBLE);
        if (!smooth) {
            if (toggleContainer != null)
                toggleContainer.setVisibility(View.INVISIBLE);
        } else {
            Animation inAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.main_fade_in);
            Animation outAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.toggle_fade_out);
            outAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (toggleContainer != null)
                        toggleContainer.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mainContainer.setAnimation(inAnim);
            toggleContainer.setAnimation(outAnim);
            inAnim.start();
            outAnim.start();
        }
    }

    private void onButtonClicked(View v) {
        // The tag is unboxed to pick previous page, next page or refresh; other tags do nothing.
        switch ((Integer) v.getTag()) {
            case 0:
                listenerRef.get().showPreviousPage(position);
                break;
            case 1:
                listenerRef.get().showNextPage(position);
                break;
            case 2:
                listenerRef.get().onRefresh();
                break;
        }
    }

    /**
     * Keeps the fragment only weakly so that button listeners do not keep it alive. After release,
     * clicks are ignored.
     */
    static final class WeakClickListener implements View.OnClickListener {
        private final WeakReference<GameSpeechFragment> parentRef;

        public WeakClickListener(GameSpeechFragment parent) {
            parentRef = new WeakReference<GameSpeechFragment>(parent);
        }

        @Override
        public void onClick(View v) {
            if (parentRef.get() != null) {
                parentRef.get().onButtonClicked(v);
            }
        }

        public void release() {
            parentRef.clear();
        }
    }
}
