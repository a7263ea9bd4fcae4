package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.funeasylearn.base.ui.components.MaterialButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Page of the listen-and-write game, on the write-word screen: the picture place is a play
 * button, the word shows its missing letters, the letter buttons write them and the help button
 * gives the next letter. Once the word is written out the page moves on after the word's time.
 */
public class ListenWriteFragment extends GameFragment<ListenWriteGame> {
    /**
     * Delay before a page found complete on resume moves on.
     */
    private static final int RESUME_ADVANCE_MS = 250;

    public ImageView bannerImage;
    public TextView messageText;
    public TextView hintText;
    public List<MaterialButton> buttons = null;
    private ImageButton helpButton;
    private Handler handler;
    /**
     * An advance is pending; the page has moved on (at most once until reloaded).
     */
    private boolean advanceScheduled, advanced;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (game == null || gamePager == null) {
            AnalyticsTracker.logException(new RuntimeException((gamePager == null ? "leGame_" : "gameController_") + "is null"), false);
            return null;
        }
        final View root = inflater.inflate(R.layout.fragment_select, container, false);
        root.setTag(getPosition());

        buttons = new ArrayList<>(WriteWordFragment.buttonIds.length);
        final View.OnClickListener letterListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLetterClicked((MaterialButton) v);
            }
        };
        for (int id : WriteWordFragment.buttonIds) {
            final MaterialButton button = (MaterialButton) root.findViewById(id);
            button.setOnClickListener(letterListener);
            button.setIsSquare(true);
            buttons.add(button);
        }
        messageText = (TextView) root.findViewById(R.id.label_text);
        hintText = (TextView) root.findViewById(R.id.clue_info_text);
        root.findViewById(R.id.clue_info_layout).setVisibility(View.VISIBLE);

        // No picture here: its place plays the word again.
        bannerImage = (ImageView) root.findViewById(R.id.banner_image);
        bannerImage.setImageResource(android.R.drawable.ic_lock_silent_mode_off);
        bannerImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                game.playWord(ListenWriteFragment.this, true);
            }
        });

        helpButton = (ImageButton) root.findViewById(R.id.help_help_img);
        helpButton.setImageResource(R.drawable.help_button);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giveLetter();
            }
        });
        helpButton.setTag(R.id.tutorial_tag, TutorialManager.ViewTag.VT_HELP);

        game.showCard(this);
        return root;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        advanceScheduled = advanced = false;
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A word written out while the page was paused (its timer dropped) moves on now.
        if (buttons != null && !advanced && game.peekLetter(this) == null) {
            advanceScheduled = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    advance();
                }
            }, RESUME_ADVANCE_MS);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        advanceScheduled = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (buttons != null) {
            for (Button button : buttons)
                button.setOnClickListener(null);
        }
    }

    private void onLetterClicked(MaterialButton button) {
        // Disabled buttons are ignored, including the clicks of the help button.
        if (!button.isEnabled() || advanced)
            return;
        if (game.onLetterPressed(this, button)) {
            button.playAnimation(R.drawable.flipple_background, -1, 1000, null, true);
            game.setTitle(this);
            game.updateButtons(this);
            if (game.useHint(this))
                onWordWritten();
        } else {
            button.playAnimation(R.drawable.flipple_background_wrong, -1, 1000, null, true);
        }
    }

    /**
     * The help button presses the button of the next missing letter.
     */
    private void giveLetter() {
        final Character letter = game.takeLetter(this);
        if (letter == null)
            return;
        final String wanted = AppUtils.toLowerCasePt(letter.toString());
        for (MaterialButton button : buttons) {
            if (AppUtils.toLowerCasePt(button.getText().toString()).contains(wanted)) {
                onLetterClicked(button);
                break;
            }
        }
    }

    private void onWordWritten() {
        helpButton.setImageResource(R.drawable.help_button_on);
        if (!advanceScheduled) {
            advanceScheduled = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    advance();
                }
            }, game.getHintCost(this));
        }
    }

    /**
     * Reports the progress and moves on once; the last page ends the game.
     */
    private void advance() {
        advanceScheduled = false;
        if (advanced)
            return;
        advanced = true;
        onPageEvent(getPosition() + 1, game.getCount());
        if (!gamePager.isCompleted() && !gamePager.nextPage())
            gamePager.finishGame();
    }
}
