/*
 * Shows a card that offers a purchase, with the same navigation buttons as the game cards plus a
 * store button that opens StoreActivity. bindViews builds the title and description from the value
 * of the stats table's computeLevel, with 3 as the upper bound. The title shows a word count
 * chosen by that value, and the description sums the item counts of the levels above it. Every
 * button goes through one weakly held listener that branches on the view's tag.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.funeasylearn.base.StoreActivity;

import java.lang.ref.WeakReference;

public class StoreAdFragment extends BaseItemFragment {
    private View  phonemesButton, speechButton;
    private CardView cardView;
    private ImageView iconImage;
    private TextView titleText, descriptionText;
    private Button storeButton;
    private WeakStoreClickListener clickHandler;

    @Override
    public View createContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_store_ad, container, false);

        clickHandler = new WeakStoreClickListener(this);
        cardView = (CardView) view.findViewById(R.id.card_container);
        // bindViews must run after clickHandler is created, because it attaches the handler to the
        // store button.
        bindViews(view);

        phonemesButton = view.findViewById(R.id.button_phonemes);
        phonemesButton.setTag(Integer.valueOf(0));
        phonemesButton.setOnClickListener(clickHandler);

        speechButton = view.findViewById(R.id.button_speech);
        speechButton.setTag(Integer.valueOf(1));
        speechButton.setOnClickListener(clickHandler);

        phonemesButton.setOnTouchListener(touchListener);
        speechButton.setOnTouchListener(touchListener);

        View homeButton = view.findViewById(R.id.back_button);
        homeButton.setTag(Integer.valueOf(2));
        homeButton.setOnClickListener(clickHandler);
        if (!AppUtils.isLandscape(getActivity()))
            homeButton.setVisibility(View.GONE);

        return view;
    }

    private void bindViews(View view) {
        iconImage = (ImageView) view.findViewById(R.id.store_ad_image);
        titleText = (TextView) view.findViewById(R.id.store_ad_title);
        descriptionText = (TextView) view.findViewById(R.id.store_ad_description);
        storeButton = (Button) view.findViewById(R.id.store_ad_action);
        // Tag 4 selects the store branch in onButtonClicked.
        storeButton.setTag(Integer.valueOf(4));
        storeButton.setOnClickListener(clickHandler);

        // At 3 or more, both the title and the description are hidden.
        int boughtNumber = AppGlobal.getInstance().getStatsTable().computeLevel();
        WordEntry wordEntry = null;
        if (listenerRef.get() != null)
            wordEntry = listenerRef.get().getCurrentItem();
        // The description needs a value below 3, a live listener and a current item. It sums
        // getCountFor over each level from the value plus one up to 3; for example, a value of 1
        // adds the counts for levels 2 and 3. A sum of 0 hides the text but keeps its space.
        if (boughtNumber < 3 && listenerRef.get() != null && wordEntry != null) {
            int totalNumber = 0;
            for (int i = boughtNumber + 1; i <= 3; ++i) {
                totalNumber += listenerRef.get().getCountFor(i);
            }
            if (totalNumber > 0) {
                // The format receives the summed count and the current entry's reading, using the
                // app's current locale.
                descriptionText.setText(String.format(
                        AppUtils.getCurrentLocale(),
                        getString(R.string.text_ad_desc_free_old),
                        totalNumber, wordEntry.reading));
                descriptionText.setVisibility(View.VISIBLE);
            } else
                descriptionText.setVisibility(View.INVISIBLE);
        } else {
            descriptionText.setVisibility(View.INVISIBLE);
        }
        if (boughtNumber < 3) {
            // Yields 3000 for a value of 2, 5000 for 1 and 6000 for 0 or below, because the second
            // step adds 1000 on top of 5000.
            int wordCount = 3000;
            if (boughtNumber < 2)
                wordCount = 5000;
            if (boughtNumber < 1)
                wordCount += 1000;
            // The word count is passed as a string, together with the title of level 3.
            titleText.setText(String.format(
                    AppUtils.getCurrentLocale(),
                    getString(R.string.title_ad_buy),
                    Integer.toString(wordCount), AppUtils.getLevelTitle(getActivity(), 3)));
        } else {
            titleText.setVisibility(View.INVISIBLE);
        }
    }

    private void onButtonClicked(View v) {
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
            case 4:
                // Opens the store with the purchase source and the startIAB flag. The activity
                // starts it, so the result for request code 15 goes to the activity, not to this
                // fragment.
                Intent intent = new Intent(getActivity(), StoreActivity.class);
                intent.putExtra("pSource", ExpansionConstants.PurchaseType.VOCAB_OUR_AD);
                intent.putExtra("startIAB", true);
                getActivity().startActivityForResult(intent, 15);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the weak reference makes late clicks do nothing, and nulling the field lets the
        // next view create a fresh listener.
        if (clickHandler != null) {
            clickHandler.release();
            clickHandler = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        iconImage = null;
        titleText = null;
        descriptionText = null;
        storeButton = null;
        phonemesButton = null;
        speechButton = null;
    }

    static final class WeakStoreClickListener implements View.OnClickListener {
        private final WeakReference<StoreAdFragment> parentRef;

        public WeakStoreClickListener(StoreAdFragment parent) {
            parentRef = new WeakReference<>(parent);
        }

        @Override
        public void onClick(View v) {
            if (parentRef.get() != null)
                parentRef.get().onButtonClicked(v);
        }

        public void release() {
            parentRef.clear();
        }
    }
}
