/*
 * Shows one word of the current game with its phonemes underneath. newInstance stores the page
 * index in the arguments, onCreate reads it back, and onCreateView takes the word from that page
 * of the current PagerGame. The phonemes then load in a PhonemeTask, which hands its text back
 * through showPhoneme only while the fragment and its view still exist. Without a current
 * PagerGame, both texts stay as the layout left them.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Panel of a word card that shows the word with its phonemes. The word is the one at the given
 * lesson index of the vocabulary game; its phonemes are read from the word database.
 */
public class PhonemeFragment extends Fragment {
    /**
     * Stays -1 until onCreate reads the argument, so the fragment has to be made through
     * newInstance.
     */
    private int windowIndex = -1;
    private TextView wordText;
    private TextView phonemeText;

    public static PhonemeFragment newInstance(int windowIndex) {
        PhonemeFragment fragment = new PhonemeFragment();
        Bundle args = new Bundle();
        // This key must match the one onCreate reads.
        args.putInt("arg0", windowIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        windowIndex = getArguments().getInt("arg0");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phoneme, container, false);
        wordText = view.findViewById(R.id.phoneme_word);
        phonemeText = view.findViewById(R.id.phoneme_text);

        GamePager<?> pager = AppGlobal.getInstance().getSessionManager().getCurrentGame();
        // Only a PagerGame has pages to index, so any other game type leaves the view blank.
        if (pager != null && pager.getGame() instanceof PagerGame) {
            WordEntry entry = ((PagerGame) pager.getGame()).getPage(windowIndex);
            wordText.setText(entry.word);
            // Only a positive id starts the phoneme lookup; an id of 0 or below leaves the phoneme
            // text as it is.
            if (entry.wordId > 0) {
                new PhonemeTask(this).execute(entry.wordId);
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulled so that a task finishing after the view is gone finds phonemeText null in
        // showPhoneme and writes nothing.
        wordText = null;
        phonemeText = null;
    }

    private void showPhoneme(String phoneme) {
        if (phonemeText != null) {
            phonemeText.setText(phoneme);
        }
    }

    /**
     * Reads the word's phonemes in the background.
     */
    static final class PhonemeTask extends BackgroundTask<Integer, Integer, String> {
        /**
         * Held weakly so that a running task does not keep a closed fragment in memory.
         */
        private final java.lang.ref.WeakReference<PhonemeFragment> fragmentRef;

        PhonemeTask(PhonemeFragment fragment) {
            fragmentRef = new java.lang.ref.WeakReference<PhonemeFragment>(fragment);
        }

        @Override
        public String runInBackground(Integer... wordIds) {
            Set<Integer> ids = new HashSet<Integer>();
            // Only the first id passed to execute is looked up.
            ids.add(wordIds[0]);
            WordDatabase db = WordDatabase.getInstance(null);
            db.open();
            List<WordEntry> words = db.getWordsByIds(ids, true, false, true);
            db.close();
            // A word with no database row gets empty phoneme text.
            if (words.isEmpty()) {
                return "";
            }
            WordEntry entry = words.get(0);
            // In reversed mode the phonemes take the word's place.
            return AppGlobal.getInstance().getDataStore().isReversed() ? entry.word : entry.note;
        }

        @Override
        public void onResult(String phoneme) {
            // The fragment may already have been collected by the time the result arrives.
            if (fragmentRef.get() != null) {
                fragmentRef.get().showPhoneme(phoneme);
            }
        }

        @Override
        public void handleException(Exception e) {
            AnalyticsTracker.logException(e, false);
        }
    }
}
