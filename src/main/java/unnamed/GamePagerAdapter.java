/*
 * Supplies game pages to a ViewPager and keeps every page fragment in the app-wide game cache,
 * keyed by game type and position. getItem reuses a cached page, or has the pager create one,
 * caches it and calls onLoad. instantiateItem records whatever fragment the state adapter hands
 * back. notifyDataSetChanged reloads each cached page and rereads the page count before the base
 * class refreshes.
 */
package unnamed;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

public class GamePagerAdapter extends FragmentStatePagerAdapter {
    private final GameCache cache;
    /**
     * Snapshot of the pager's item count; getCount keeps returning it until notifyDataSetChanged
     * rereads it.
     */
    private int count;
    private final ExpansionConstants.GameType gameType;
    private final GamePager<?> pager;

    public GamePagerAdapter(FragmentManager fm, GamePager<?> pager) {
        super(fm);

        this.pager = pager;
        this.count = this.pager.getItemCount();
        this.cache = AppGlobal.getInstance().getGameCache();
        this.gameType = pager.getGameType();
    }

    @Override
    public void notifyDataSetChanged() {
        loadCachedFragments();

        this.count = pager.getItemCount();

        super.notifyDataSetChanged();
    }

    private void loadCachedFragments() {
        for (int i = 0; i < cache.countPages(gameType); i++) {
            GameFragment<?> frag = cache.getPage(gameType, i);
            if (frag != null) {
                frag.onLoad();
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        GameFragment<?> page = cache.getPage(gameType, position);

        if (page == null) {
            page = pager.createPage(position);
            cache.putPage(gameType, position, page);
            page.onLoad();
        }

        return page;
    }

    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public Parcelable saveState() {
        return super.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GameFragment<?> page = (GameFragment<?>) super.instantiateItem(container, position);

        // Fragments restored from saved state bypass getItem, so caching here keeps the cache in
        // step with them.
        cache.putPage(gameType, position, page);

        return page;
    }
}
