/*
 * Holds an item's position and a separate window position for a fragment, and keeps both across
 * recreation through the saved-state bundle ("siPos", "siWPos"). Before the subclass builds its
 * view in createContent, onCreateView makes sure a BaseItemListener is available: first from
 * setListener, otherwise from the parent fragment. The listener is held only through a weak
 * reference. onCreate also builds a touch listener that subclasses can attach to their views.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public abstract class BaseItemFragment extends Fragment {
    public interface BaseItemListener {
        void onItemChosen(GameSpeechFragment itemFragment);
        void onEnabledChanged(boolean enabled);

        WordEntry getItemAt(int index);
        void showPreviousPage(int currentPosition);
        void showNextPage(int currentPosition);
        int getCountFor(int difficulty);

        WordEntry getCurrentItem();
        void onRefresh();

        void onFavoriteChanged();
    }

    /**
     * Starts at -1 until setPosition runs; a non-null saved state in onCreate overwrites any value
     * set before it.
     */
    int position = -1;
    private int windowPosition = -1;
    View.OnTouchListener touchListener;
    /**
     * Weak, so this fragment does not keep the listener alive; if nothing else holds it strongly,
     * get() can return null and onCreateView falls back to the parent fragment.
     */
    WeakReference<BaseItemListener> listenerRef;

    public void setListener(BaseItemListener listener) {
        listenerRef = new WeakReference<>(listener);
    }
    public void setPosition(int position) {
        this.position = position;
    }
    public void setWindowPosition(int position) { this.windowPosition = position; }
    public int getWindowPosition() { return windowPosition; }

    /**
     * Empty hook that subclasses may override.
     */
    public void reset() {}


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("siPos");
            windowPosition = savedInstanceState.getInt("siWPos");
        }

        // Consumes the release only when the finger moved and was lifted outside the horizontally inset bounds
        touchListener = new View.OnTouchListener() {

            // Rebuilt on every ACTION_DOWN from the view's bounds, inset 30 px on the left and
            // right. For example, left 100 and right 400 give 130..370.
            Rect rect;
            boolean moved;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = false;
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    rect = new Rect(v.getLeft() + 30, v.getTop(), v.getRight() - 30, v.getBottom());
                    moved = false;
                }
                if (action == MotionEvent.ACTION_MOVE) {
                    moved = true;
                }
                // getX/getY are relative to the view, so adding getLeft/getTop puts the point in
                // the same parent coordinates as rect. With left 100 and getX 20 the point is 120,
                // outside 130..370, so the release is consumed if a move happened.
                if (action == MotionEvent.ACTION_UP && !rect.contains(v.getLeft() + (int)event.getX(), v.getTop() + (int)event.getY())) {
                    consumed = moved;
                }
                return consumed;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;

        if (listenerRef == null || listenerRef.get() == null) {
            try {
                // A null parent casts without error, so the reference can end up holding null and
                // createContent still runs.
                listenerRef = new WeakReference<>((BaseItemListener)getParentFragment());
            } catch (ClassCastException exc) {
                // The fragment then has no view.
                return view;
            }
        }
        view = createContent(inflater, container, savedInstanceState);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match the ones read back in onCreate.
        outState.putInt("siPos", position);
        outState.putInt("siWPos", windowPosition);
    }

    /**
     * Called only after onCreateView has tried to resolve listenerRef.
     */
    protected abstract View createContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
