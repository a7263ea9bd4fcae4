/*
 * Shows the candidate words for one page of the current pager game, coloring the parts of each
 * that match the expected word. The expected WordEntry comes from a listener passed to
 * setListener, and refresh builds the list only once it is set. refresh can first put at the top
 * the closest entry from a caller-supplied result list, scored by edit distance with a cap for a
 * different first letter. The items survive recreation through the instance state, and the submit
 * button calls the listener, which is held weakly.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.text.Normalizer;
import java.util.ArrayList;

public class WordListFragment extends Fragment {

    public interface WordListListener {
        WordEntry getWordEntry();
        void onSubmit();
    }

    /**
     * Page index from the arguments; -1 until onCreate reads it.
     */
    private int position = -1;
    private PagerGame session = null;

    private ArrayList<String> items;
    private ListView listView;
    private Button button;
    private WordListAdapter adapter;
    private WordEntry wordEntry;
    /**
     * Held weakly so this fragment does not keep the listener alive; onSubmitClicked tolerates it
     * being gone.
     */
    private WeakReference<WordListListener> listenerRef;

    /**
     * The index goes in the arguments because the framework recreates fragments through the empty
     * constructor and keeps only their arguments.
     */
    public static WordListFragment newInstance(int position) {
        WordListFragment fragment = new WordListFragment();

        Bundle args = new Bundle();

        args.putInt("arg0", position);
        fragment.setArguments(args);

        return fragment;
    }

    public WordListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes creation through newInstance; without arguments getArguments returns null and
        // this throws.
        this.position = getArguments().getInt("arg0");
        if(savedInstanceState != null){
            // List restored from the bundle written in onSaveInstanceState.
            this.items = savedInstanceState.getStringArrayList("arg1");
        }
        else{
            this.items = new ArrayList<>();
        }

        GameSessionManager sessionManager = AppGlobal.getInstance().getSessionManager();

        // Needs an active session whose game is a PagerGame, or the cast fails.
        session = (PagerGame)sessionManager.getCurrentGame().getGame();
        session.getPage(this.position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_word_list, container, false);

        listView = rootView.findViewById(R.id.list_view);
        button = rootView.findViewById(R.id.submit_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WordListFragment.this.onSubmitClicked(view);
            }
        });

        listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);

        // Shows the restored items after recreation if setListener has already run.
        refresh(this.items, false, false);

        return rootView;
    }

    public void refresh(ArrayList<String> mlResults, boolean useML, boolean rebuildList){
        // Until setListener has supplied wordEntry, refresh does nothing, including the call from
        // onCreateView.
        if(wordEntry != null){
            // Starting from an empty list means that with useML only the best match is shown, and
            // without it the list is empty.
            if(rebuildList){
                this.items = new ArrayList<>();
            }

            if(useML){
                insertBestMatch(mlResults, wordEntry.word);
            }

            // Clearing the field first means a new adapter is always built and bound to the
            // current items list.
            adapter = null;

            if(adapter == null){
                adapter = new WordListAdapter(getActivity(), this.items, wordEntry);
                listView.setAdapter(adapter);
            }
            else{
                adapter.notifyDataSetChanged();
            }
        }


    }

    public void setListener(WordListListener listener){
        if(listener == null) {
            this.listenerRef = null;
        }
        else{
            this.listenerRef = new WeakReference<>(listener);

            // wordEntry is read only here, so a later change on the listener needs another
            // setListener call.
            this.wordEntry = listener.getWordEntry();
        }

    }

    /**
     * The parameter shadows the field: the parameter list is scanned, and the winner goes to the
     * front of this.items. The strict greater-than keeps the earliest of tied scores, and if every
     * score is 0 the first result wins. Without a rebuild, repeated calls keep adding to the
     * front, so the same word can appear more than once.
     */
    private void insertBestMatch(ArrayList<String> items, String word){
        int bestIdx = 0;
        double bestScore = 0;

        if(items == null || items.size() == 0){
            Log.w("PGF", "ur >> invalid results");
        }
        else{
            for(int i=0; i<items.size(); i++){
                double score = similarity(word, items.get(i));
                if(score > bestScore) {
                    bestScore = score;
                    bestIdx = i;
                }
            }

            this.items.add(0, items.get(bestIdx));
        }
    }

    /**
     * Scores from 0 to 1, relative to w2's length. A word equal ignoring case scores 1. Otherwise
     * an edit distance of 1 against a 4-letter w2 gives (4-1)/4 = 0.75, lowered to 0.3 when the
     * first letters differ.
     */
    private double similarity(String  w1, String w2) {

        double score = 0;

        if (w1.equalsIgnoreCase(w2)){
            score = 1;
        }
        else {

            int ed = EditDistance.compute(w1, w2);
            score = 1d*(w2.length() - ed)/w2.length();

            // A different first letter caps the score; an empty text has no first letter
            if(!w1.isEmpty() && !w2.isEmpty() && Character.toLowerCase(w1.charAt(0)) != Character.toLowerCase(w2.charAt(0))){
                score = Math.min(score, 0.3);
            }
            // Clamps negatives, as when the distance exceeds w2's length: distance 5 against 2
            // letters gives -1.5, then 0. An empty w2 divides by zero in floating point, so a
            // positive distance gives negative infinity, which also becomes 0.
            score = Math.max(0, Math.min(score, 1));
        }

        return score;

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("arg1", items);
    }

    /**
     * Keeps the list reference it is given, so it shows the same list the fragment held when
     * refresh built it.
     */
    static class WordListAdapter extends BaseAdapter {
        private ArrayList<String> items;
        private WordEntry wordEntry;
        private int color;

        public WordListAdapter(Context context, ArrayList<String> items, WordEntry wordEntry) {
            this.items = items;
            this.wordEntry = wordEntry;
            this.color = AppUtils.getColorCompat(context, R.color.ply_main_white);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.simple_item_cb_list, parent, false);
            }

            TextView tv = (TextView) convertView;
            // wordEntry is non-null here because refresh only builds an adapter once it is set.
            tv.setText(highlight(items.get(position), wordEntry.word));

            return convertView;
        }

        private Spannable highlight(String name, String inputs) {
            Spannable spannable = new SpannableString(name);

            // Splits on runs of non-word characters; a leading separator yields an empty first
            // token, which the length check below skips.
            String[] splittedName = name.split("\\W+");
            String[] splittedInput = inputs.split("\\W+");

            if (splittedName != null && splittedInput != null) {
                int indexOffset = 0;
                for (String sn : splittedName) {
                    // Each token is found after the one before it, so a match marks its own
                    // token, not the same letters inside an earlier one.
                    indexOffset = name.indexOf(sn, indexOffset);

                    for (String si : splittedInput) {
                        if (matches(sn, si)) {
                            // indexOf returns -1 when a token is not found, which skips the span.
                            if (indexOffset > -1 && sn.length() > 0) {

                                spannable.setSpan(
                                        new ForegroundColorSpan(color),
                                        indexOffset,
                                        indexOffset + sn.length(),
                                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            }
                        }
                    }
                    indexOffset += sn.length();
                }
            }

            return spannable;
        }

        private static boolean matches(String s1, String s2) {
            if (s1 != null && s2 != null) {
                String ns1 = normalize(s1);
                String ns2 = normalize(s2);

                return ns1.equalsIgnoreCase(ns2);
            }

            return false;
        }

        public static String normalize(String string) {
            // NFKD separates accented letters into a base letter plus combining marks, which are
            // then removed, so "é" matches "e"; matches ignores case afterwards.
            String norm = Normalizer.normalize(string, Normalizer.Form.NFKD).replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");

            if ("pt".equals("ar")) {
                norm = norm.replaceAll("[\\p{M}]", "");
            }

            return norm;
        }
    }

    private void onSubmitClicked(View view) {
        // Does nothing if no listener was set or it has been garbage collected.
        if(this.listenerRef != null && this.listenerRef.get() != null){
            this.listenerRef.get().onSubmit();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the session and listener so the destroyed fragment keeps neither.
        this.session = null;
        this.listenerRef = null;
    }
}
