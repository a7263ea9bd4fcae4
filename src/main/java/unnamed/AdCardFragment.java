/*
 * Shows a card whose body is a view supplied by the app's ad manager, with the same previous, next
 * and refresh buttons as the other cards. createContent picks one of two layouts depending on
 * whether the manager reports a wifi provider, then loadAdView puts the manager's view into the
 * card. onResume tries again when no view was placed, and pause and resume are passed on to the
 * manager's provider. The adLoaded flag keeps a placed view from being loaded again. Clicks go
 * through a listener that holds the fragment weakly and is cleared when the view is destroyed.
 */
package unnamed;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Card that shows a banner view from the ad manager in place of game content. It keeps the same
 * three navigation buttons as the game cards.
 */
public class AdCardFragment extends BaseItemFragment {
    private View  phonemesButton, speechButton;
    private View adView, adContainer;
    private CardView cardView;
    private FrameLayout adFrame;
    private ImageView adImage, logoImage;
    private Button actionButton;
    private TextView adTitle, adDescription, priceText;
    private View bottomBar, topBar;
    private RatingBar ratingBar;
    /**
     * Set to true only after an ad view has been added to cardView. loadAdView returns early while
     * it is true, and bindViews, onDestroyView and onDestroy set it back to false.
     */
    private boolean adLoaded = false;
    private WeakAdClickListener clickHandler;

    @Override
    public View createContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If asking the ad manager throws, the exception is dropped and the wifi-provider layout
        // is used.
        Boolean usesWifiProvider = true;
        try {
            usesWifiProvider = AppGlobal.getInstance().getAdManager().usesWifiProvider();
        } catch (Exception ignored) {}
        View view = inflater.inflate(usesWifiProvider ? R.layout.fragment_card_ad : R.layout.fragment_card_ad_wrap_design,
        container, false);

        clickHandler = new WeakAdClickListener(this);
        // Cleared before loading, so that when the manager is not connected and loadAdView returns
        // early, no view from an earlier creation stays referenced.
        adView = null;

        cardView = (CardView) view.findViewById(R.id.card_container);
        // cardView must already be bound here, because loadAdView empties it and refills it.
        loadAdView();

        phonemesButton = view.findViewById(R.id.button_phonemes);
        // The tags choose the branch in onButtonClicked: 0 shows the previous page, 1 shows the
        // next page and 2 refreshes.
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
        // The home button stays visible only in landscape.
        if (!AppUtils.isLandscape(getActivity()))
            homeButton.setVisibility(View.GONE);

        return view;
    }

    /**
     * Looks up the subviews inside the ad view returned by the manager, not inside the card
     * layout, and marks the ad as not yet loaded until loadAdView adds the view.
     */
    private void bindViews(View view) {
        adLoaded = false;
        adContainer = view.findViewById(R.id.ad_root);
        adFrame = (FrameLayout) view.findViewById(R.id.ad_container);
        bottomBar = view.findViewById(R.id.ad_bar);
        topBar = view.findViewById(R.id.top_bar);
        adImage = (ImageView) view.findViewById(R.id.ad_image);
        adTitle = (TextView) view.findViewById(R.id.ad_title);
        adDescription = (TextView) view.findViewById(R.id.ad_description);
        ratingBar = (RatingBar) view.findViewById(R.id.rating);
        priceText = (TextView) view.findViewById(R.id.price_text);
        actionButton = (Button) view.findViewById(R.id.ad_action);
        logoImage = (ImageView) view.findViewById(R.id.ad_logo);
    }

    /**
     * When the manager is not connected, the ad root from an earlier load is hidden and the card
     * is left as it is. Otherwise the card is emptied even if the manager returns no view, so a
     * failed load leaves an empty card with adLoaded false, and the next onResume tries again.
     */
    private void loadAdView() {
        if (adLoaded)
            return;
        AdManager bannerAds = AppGlobal.getInstance().getAdManager();
        if (!bannerAds.isConnected()) {
            if (adContainer != null)
                adContainer.setVisibility(View.INVISIBLE);
            adLoaded = false;
            return;
        }
        adView = bannerAds.getView(getActivity());
        // The subviews are bound and styled only when a view came and a reachability result exists.
        if (adView != null && bannerAds.hasReachabilityResult())
            populateAdViews();
        // Old content is removed first, so the card never holds two ad views at once.
        cardView.removeAllViews();
        if (adView != null) {
            cardView.addView(adView);
            adLoaded = true;
            cardView.invalidate();
        } else
            adLoaded = false;
    }

    private void populateAdViews() {
        bindViews(adView);

        boolean isTablet = (getActivity().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
        int textColor = AppUtils.getColorFromResources(getResources(), R.color.black);
        adTitle.setTextColor(textColor);
        adDescription.setTextColor(textColor);
        priceText.setTextColor(textColor);

        // COMPLEX_UNIT_PX is used because getDimension already returns scaled pixels, so the size
        // is not scaled a second time.
        adTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.font_size_text));
        adDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.font_size_small));
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.font_size_small));
        // A rating below 0.1 in absolute value, such as 0 for an ad without a rating, hides the
        // bar rather than showing empty stars.
        if (Math.abs(ratingBar.getRating()) < 0.1)
            ratingBar.setVisibility(View.GONE);
    }

    private void onButtonClicked(View v) {
        // The tag is unboxed to pick the action, and any tag other than 0, 1 or 2 does nothing.
        // The navigation listener comes from listenerRef.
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

    @Override
    public void onPause() {
        super.onPause();
        AppGlobal.getInstance().getAdManager().pauseProvider();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Placing the view is retried first, and the manager is enabled only if a view is now in
        // the card. The provider is resumed in every case.
        loadAdView();
        if (adLoaded)
            AppGlobal.getInstance().getAdManager().enable();
        AppGlobal.getInstance().getAdManager().resumeProvider();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (clickHandler != null) {
            // Clearing the weak reference makes any click that arrives after the view is gone do
            // nothing.
            clickHandler.release();
        clickHandler = null;
        }
        adLoaded = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adLoaded = false;
        if (adContainer != null)
            ((RelativeLayout) adContainer).removeAllViews();
        adImage = null;
        logoImage = null;
        adContainer = null;
        adFrame = null;
        actionButton = null;
        adTitle = null;
        adDescription = null;
        ratingBar = null;
        priceText = null;
        phonemesButton = null;
        speechButton = null;
    }

    /**
     * Holds the fragment only weakly, so views that keep this listener do not keep the fragment
     * alive. A click after release or after collection is ignored.
     */
    static final class WeakAdClickListener implements View.OnClickListener {
        private final WeakReference<AdCardFragment> parentRef;

        public WeakAdClickListener(AdCardFragment parent) {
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
