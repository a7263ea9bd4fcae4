package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * Pages of the vocabulary game: one word card per lesson word, with an ad card and a store card
 * between the words. Ad slots stand every AD_STEP words from nextAdIndex, store and ad cards in
 * turn. Before the words are loaded there is one loading page, and a lesson without words has one
 * error page.
 */
public class LessonPagerAdapter extends FragmentStatePagerAdapter {
    /** Words between two ad slots. */
    private static final int AD_STEP = 3;

    private final PagerGame game;
    private final VocabularyFragment host;
    private final boolean adCardEnabled;
    private boolean storeCardEnabled;
    /** Pager position of the first ad slot. */
    private int nextAdIndex = AD_STEP;
    private final SparseArray<WeakReference<Fragment>> fragments = new SparseArray<WeakReference<Fragment>>();

    public LessonPagerAdapter(FragmentManager fm, PagerGame game, VocabularyFragment host, boolean showAdCard, boolean showStoreCard) {
        super(fm);
        this.game = game;
        this.host = host;
        this.adCardEnabled = showAdCard;
        this.storeCardEnabled = showStoreCard;
    }

    public int getNextAdIndex() {
        return nextAdIndex;
    }

    public void setNextAdIndex(int nextAdIndex) {
        this.nextAdIndex = nextAdIndex;
    }

    /**
     * Lets the store card (the practice offer) appear from the next layout on.
     */
    public void enablePracticeHint() {
        storeCardEnabled = true;
        notifyDataSetChanged();
    }

    private int wordCount() {
        return game.isLoaded() ? game.getCount() : 0;
    }

    public boolean isLoadingPage(int position) {
        return !game.isLoaded();
    }

    public boolean isErrorPage(int position) {
        return game.isLoaded() && game.getCount() == 0;
    }

    private boolean hasAds() {
        return adCardEnabled || storeCardEnabled;
    }

    /**
     * Number of ad slots before the given position; a slot needs a word after it.
     */
    private int slotsBefore(int position) {
        if (!hasAds()) {
            return 0;
        }
        int slots = 0;
        int words = wordCount();
        for (int p = nextAdIndex; p < position && p - slots < words; p += AD_STEP + 1) {
            slots++;
        }
        return slots;
    }

    /**
     * The ad slot number at this position, or -1 if the page holds a word.
     */
    private int slotAt(int position) {
        if (!hasAds() || position < nextAdIndex || (position - nextAdIndex) % (AD_STEP + 1) != 0) {
            return -1;
        }
        int slot = (position - nextAdIndex) / (AD_STEP + 1);
        return position - slot < wordCount() ? slot : -1;
    }

    @Override
    public int getCount() {
        if (isLoadingPage(0) || isErrorPage(0)) {
            return 1;
        }
        int words = wordCount();
        return words + slotsBefore(Integer.MAX_VALUE);
    }

    /**
     * The lesson index of the word shown at a pager position, -1 for other pages.
     */
    public int getLessonIndex(int position) {
        if (isLoadingPage(position) || isErrorPage(position) || slotAt(position) >= 0) {
            return -1;
        }
        return position - slotsBefore(position);
    }

    /**
     * The pager position of a lesson index.
     */
    public int getPagePosition(int lessonIndex) {
        int position = lessonIndex;
        while (getLessonIndex(position) != lessonIndex && position < getCount()) {
            position++;
        }
        return position;
    }

    /**
     * The word card at a pager position, or null when it is not built or the page is not a word.
     */
    public BaseItemFragment getFragment(int position) {
        WeakReference<Fragment> ref = fragments.get(position);
        Fragment fragment = ref == null ? null : ref.get();
        return fragment instanceof GameSpeechFragment ? (BaseItemFragment) fragment : null;
    }

    @Override
    public Fragment getItem(int position) {
        if (isLoadingPage(position) || isErrorPage(position)) {
            return new Fragment();
        }
        BaseItemFragment page;
        int slot = slotAt(position);
        if (slot < 0) {
            page = new GameSpeechFragment();
            page.setWindowPosition(getLessonIndex(position));
        } else if (storeCardEnabled && (slot % 2 == 0 || !adCardEnabled)) {
            page = new StoreAdFragment();
        } else {
            page = new AdCardFragment();
        }
        page.setPosition(position);
        page.setListener(host);
        return page;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        fragments.put(position, new WeakReference<Fragment>((Fragment) item));
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Every page is built again after a change, since a restart puts other words at the
     * positions.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
