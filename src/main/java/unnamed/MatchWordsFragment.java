package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

/**
 * Page of the match-the-words game: the words in the left column, their translations in the right
 * one. A matched pair leaves the board and the next words come in; a wrong pair shakes; the help
 * button matches a pair. The game ends when the board is empty.
 */
public class MatchWordsFragment extends GameFragment<PairGame> {
    /**
     * Time the last match stays before the game ends.
     */
    private static final int END_DELAY_MS = 500;
    private static final int SHAKE_MS = 400;

    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (gamePager == null || game == null) {
            AnalyticsTracker.logException(new RuntimeException((gamePager == null ? "leGame_" : "gameController_") + "is null"), false);
            return null;
        }
        final View root = inflater.inflate(R.layout.fragment_match_words, container, false);
        root.setTag(getPosition());

        leftLayout = (LinearLayout) root.findViewById(R.id.choice_left);
        rightLayout = (LinearLayout) root.findViewById(R.id.choice_right);

        final ImageButton helpButton = (ImageButton) root.findViewById(R.id.help_help_img);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                game.pickRandomPair(MatchWordsFragment.this);
            }
        });

        // Once the columns have their height, the buttons get fixed heights, so the others stay
        // in place when a pair leaves.
        leftLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (leftLayout != null && leftLayout.getHeight() > 0) {
                    leftLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    game.setHeight(leftLayout.getHeight());
                }
            }
        });

        game.refresh(this);
        if (game.isFinished(this)) {
            scheduleEnd();
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
        leftLayout = null;
        rightLayout = null;
    }

    public LinearLayout getLeftLayout() {
        return leftLayout;
    }

    public LinearLayout getRightLayout() {
        return rightLayout;
    }

    /**
     * A matched pair leaves the board, the next words take its place and the progress is reported.
     */
    public void onMatch(ToggleButton left, ToggleButton right) {
        left.setVisibility(View.GONE);
        right.setVisibility(View.GONE);
        game.fillButtons(this);
        onPageEvent(game.getTotal() - game.getRemaining(), game.getTotal());
        if (game.isFinished(this)) {
            scheduleEnd();
        }
    }

    /**
     * A wrong pair shakes.
     */
    public void onUnmatch(ToggleButton left, ToggleButton right) {
        left.startAnimation(createShake());
        right.startAnimation(createShake());
    }

    private Animation createShake() {
        final Animation shake = new TranslateAnimation(0, getResources().getDisplayMetrics().density * 8, 0, 0);
        shake.setDuration(SHAKE_MS);
        shake.setInterpolator(new CycleInterpolator(3));
        return shake;
    }

    private void scheduleEnd() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The board is the game's only page, so this ends the game.
                if (!gamePager.isCompleted() && !gamePager.nextPage()) {
                    gamePager.finishGame();
                }
            }
        }, END_DELAY_MS);
    }
}
