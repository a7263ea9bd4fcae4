package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.funeasylearn.base.ui.components.UserViewPager;

public final class PlainGamePager extends GamePager<PlainGame> {

    public PlainGamePager(int pageId, IndexBuilder callbacks) {
        super(pageId, callbacks);
    }

    @Override
    protected void configurePager(UserViewPager pager) {
        super.configurePager(pager);
        // Swiping is disabled, so pages change only through nextPage or setCurrentItem.
        pager.setPagingEnabled(false);
    }

    @Override
    protected GameFragment<PlainGame> createPageFragment(int pageIndex, Bundle args) {
        final PlainGameFragment view = new PlainGameFragment();
        return view;
    }

    @Override
    protected PlainGame createGame(Context context, int level) {
        return newGame(context, level);
    }

    protected PlainGame newGame(Context context, int level) {
        return new PlainGame(this, context, getPageId(), callbacks, level);
    }

    @Override
    protected void prepareViewport(int width, int height) {
        // Square viewport on the shorter side, e.g. 1080x1920 gives 1080x1080.
        final int finalWidth = Math.min(width, height);
        setViewport(finalWidth, finalWidth);
    }

    @Override
    public int getPageCount() {
        return 4;
    }
}
