/*
 * Wraps an in-app billing helper (BillingHelper2) to set up the billing connection, find out which
 * premium and remove-ads products are owned, launch purchases and report results to weakly held
 * listeners. The caller runs startSetup first, and onSetupComplete sets setupDone. Only after that
 * does checkPurchases query the inventory instead of answering with unknown states. Inventory and
 * purchase callbacks update the cached PremiumState and RemoveAdsState, the price details and the
 * app's data store flags. The nested PremiumUtils keeps a static table of dated promotions, built
 * once and extended from saved data; today's discount from that table picks the premium SKU
 * offered and the labels shown.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingHelper implements BillingHelper2.QueryInventoryFinishedListener, BillingHelper2.PurchaseFinishedListener, BillingHelper2.SetupFinishedListener {
	private final Context context;
	/**
	 * Both states start as UNKNOWN, which checkPurchases reads as having no cached answer; they
	 * become PURCHASED or NOT_YET only in a successful query or purchase callback.
	 */
	private PremiumState premiumState = PremiumState.IPS_UNKNOWN;
	private RemoveAdsState removeAdsState = RemoveAdsState.IRS_UNKNOWN;
	/**
	 * Listeners are held weakly, so each callback checks both the reference and its referent
	 * before calling; a listener that has been collected is skipped without notice.
	 */
	private WeakReference<InventoryListener> inventoryListener = null;
	private WeakReference<PremiumPurchaseListener> premiumListener = null;
	private WeakReference<SetupListener> setupListener = null;
	private WeakReference<RemoveAdsPurchaseListener> raListener = null;
	/**
	 * Filled by a successful inventory query: promoPurchase2 holds details for today's discounted
	 * SKU, premiumPurchase for the base premium SKU; until then the price getters return an empty
	 * string.
	 */
	private SkuDetails promoPurchase2 = null;
	private SkuDetails premiumPurchase = null;
	private SkuDetails removeAdsPurchase = null;
	private boolean setupDone = false;
	/**
	 * Null before startSetup, after a failed setup and after dispose; most public methods return
	 * early while it is null.
	 */
	private BillingHelper2 promoPurchase;

	public BillingHelper(Context context) {
		this.context = context;
		// initPromotions does nothing once the table exists, so constructing several helpers
		// builds the static promotion table only once per process.
		PremiumUtils.initPromotions();
	}

	public boolean isSetupDone() {
		return setupDone;
	}

	public PremiumState getPremiumState() {
		return premiumState;
	}

	public RemoveAdsState getRemoveAdsState() {
		return removeAdsState;
	}

	public String getPromoPrice() {
		return promoPurchase2 != null ? promoPurchase2.getPrice() : "";
	}

	public String getPremiumPrice() {
		return premiumPurchase != null ? premiumPurchase.getPrice() : "";
	}

	public String getRemoveAdsPrice() {
		return removeAdsPurchase != null ? removeAdsPurchase.getPrice() : "";
	}

	public boolean isPromoAvailable() {
		// A promotion is offered only while the data store does not report the update as unlocked
		// and today has a promotion with a non-zero discount.
		return !AppGlobal.getInstance().getDataStore().isUnlockedUpdate()
			&& PremiumUtils.getCurrentDiscount() != 0;
	}

	public String getPromoLabel() {
		int discount = PremiumUtils.getCurrentDiscount();
		String label;
		// Falls back to the plain premium title when there is no discount today or
		// getDiscountLabel has no label for it, for example a discount code of 6.
		if (discount == 0) {
			label = context.getString(R.string.pmi_premium);
		} else {
			String dl = PremiumUtils.getDiscountLabel(context, discount);
			label = dl == null ? context.getString(R.string.pmi_premium)
				: String.format(context.getString(R.string.promo_title), dl);
		}

		return label;
	}


	public String getPromoMessage(){
		String label = null;
		int discount = PremiumUtils.getCurrentDiscount();
		// Returns null rather than a default when there is no promotion today or its discount code
		// has no label.
		if (discount != 0) {
			String dl = PremiumUtils.getDiscountLabel(context, discount);
			if (dl != null) {
				label = String.format(context.getString(R.string.overlay_pmi_sale), dl);
			}
		}

		return label;
	}

	public String getPromoName() {
		return PremiumUtils.getPromoName(context);
	}

	/**
	 * Persists the promotion by default; the overload below lets callers keep it in memory only.
	 */
	public void addPromotion(PremiumUtils.PromoType type, int discount, int year, int month, int day) {
		PremiumUtils.addPromotion(type, discount, year, month, day, true);
	}

	public void addPromotion(PremiumUtils.PromoType type, int discount, int year, int month, int day, boolean save) {
		PremiumUtils.addPromotion(type, discount, year, month, day, save);
	}

	public void checkPurchases(InventoryListener listener) {
		checkPurchases(listener, false);
	}

	public void checkPurchases(InventoryListener listener, boolean ignoreCache) {
		// Does nothing, not even a callback, before startSetup, after dispose or after a failed
		// setup.
		if (listener == null || promoPurchase == null) {
			return;
		}

		// Setup is still running, so the listener gets unknown states instead of a query.
		if (!setupDone) {
			listener.onHasPurchased(PremiumState.IPS_UNKNOWN, RemoveAdsState.IRS_UNKNOWN);
			return;
		}

		// The cached answer is reused only when both states are known; one unknown state forces a
		// fresh query.
		if (!ignoreCache &&
			premiumState != PremiumState.IPS_UNKNOWN && removeAdsState != RemoveAdsState.IRS_UNKNOWN) {
			listener.onHasPurchased(premiumState, removeAdsState);
			return;
		}

		// Stored before the query so that onQueryInventoryFinished can reach the listener.
		inventoryListener = new WeakReference<>(listener);

		List<String> skus = new ArrayList<>();
		skus.add(PremiumUtils.getPromoSku());
		skus.add(PremiumUtils.getRemoveAdsSku());
		// During a promotion the base premium SKU is queried as well, so its details are refreshed
		// alongside the discounted SKU.
		if (isPromoAvailable()) {
			skus.add(PremiumUtils.getPremiumSku());
		}
		try {
			promoPurchase.queryInventory(true, skus, this);
		} catch(IllegalStateException e) {
			AnalyticsTracker.logException(e, false);
			try {
				promoPurchase.endAsyncOperation();
				promoPurchase.queryInventory(true, skus, this);
			} catch(Exception e1) {
				onQueryInventoryFinished(null, null);
			}
		}
	}

	public void startPremiumPurchase(Activity activity, PremiumPurchaseListener listener) {
		if (promoPurchase == null) {
			Log.w("iabm", "startPremiumPurchaseFlow >> helper already dismissed");
			return;
		}
		Log.i("iabm", "startPremiumPurchaseFlow >> starting purchase flow for " + PremiumUtils.getPromoSku());
		// Replaces any earlier premium listener; onPurchaseFinished reports through whichever
		// listeners are set at that time.
		premiumListener = new WeakReference<>(listener);
		String payload = getPayload();
		try {
			// Request code 1042 marks premium purchases and 1043 remove-ads purchases;
			// handleActivityResult forwards activity results to the helper and returns false while
			// there is none.
			promoPurchase.launchPurchaseFlow(activity, PremiumUtils.getPromoSku(), 1042, this, payload);
		} catch(IllegalStateException e) {
			AnalyticsTracker.logException(e, false);
		}
	}

	public void startRemoveAdsPurchase(Activity activity, RemoveAdsPurchaseListener listener) {
		if (promoPurchase == null) {
			return;
		}
		raListener = new WeakReference<>(listener);

		String payload = getPayload();
		try {
			promoPurchase.launchPurchaseFlow(activity, PremiumUtils.getRemoveAdsSku(), 1043, this, payload);
		} catch(IllegalStateException e) {
			AnalyticsTracker.logException(e, false);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return promoPurchase != null && promoPurchase.handleActivityResult(requestCode, resultCode, data);
	}

	public void startSetup(Activity activity, SetupListener listener) {
		// With a helper already present the listener is told at once, yet setup continues and
		// replaces that helper, so the listener can hear onIABSetupFinished again from
		// onSetupComplete.
		if(promoPurchase != null)
			listener.onIABSetupFinished();

		// Reset so that checkPurchases answers with unknown states until the new setup reports
		// back.
		setupDone = false;
		setupListener = new WeakReference<>(listener);

		// The string is passed through unscrambleKey before it reaches the helper constructor.
		String base64EncodedPublicKey =
			PremiumUtils.unscrambleKey("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAeIj0C9wCU+3LaYPK5wUrHq4PxadyYSJZh9Stge1lnzQLpVTgTTRIsNctBxg+AoejZKZ2JNHuGwNTfk2jPy0VqHNIFZZI3gC4MFZveD4gz33EJkgoHsAxIeO64ZvZe+6AH+c4ivqHhuqMKhE0LbBBz/TjYgNGA9M09EKhTWLpIIAAonmoHyjNgDEuFonl9d6JogJMK/s2A+QHWi55U4jCyr/KT5dkIMeuMsJ4lpSrQRW1eFvSpS3JXzY0FH9VEKvfdYOIpVE6WrvLQj/tGjNz1+BPG05aAPeJfW+whyV8ttEycFLbjln7HZZeHmLaAsQamEwEvgLR6pmnsGd56nun3dCRYFEH");
		promoPurchase = new BillingHelper2(activity.getApplicationContext(), base64EncodedPublicKey);

		promoPurchase.enableDebugLogging(false, "iabm");

		// Completion arrives in onSetupComplete, which sets setupDone and notifies setupListener.
		promoPurchase.startSetup(this);
	}

	public void dispose() {
		// The helper is released only after a finished setup; after a failed setup,
		// onSetupComplete has already nulled it. The remove-ads and setup listeners stay in place.
		if (setupDone) {
			if (promoPurchase != null) {
				promoPurchase.dispose();
				promoPurchase = null;
			}

			premiumListener = null;
			inventoryListener = null;
		}
	}

	private String getPayload() {
		return "";
	}

	/**
	 * Handles both real query results and the (null, null) call made when the retry in
	 * checkPurchases fails; that call lands in the error branch.
	 */
	@Override
	public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
		if (result != null && !result.isFailure()) {
			promoPurchase2 = inventory.getSkuDetails(PremiumUtils.getPromoSku());
			// premiumPurchase is refreshed only while a promotion runs, because only then was the
			// base SKU in the query; otherwise it keeps its earlier value.
			if (isPromoAvailable()) {
				premiumPurchase = inventory.getSkuDetails(PremiumUtils.getPremiumSku());
			}
			removeAdsPurchase = inventory.getSkuDetails(PremiumUtils.getRemoveAdsSku());

			// hasPremium and hasRemoveAds also count the data store's own unlock flags besides
			// store purchases, and each result is written back to the data store.
			boolean p = PremiumUtils.hasPremium(inventory);
			premiumState = p ? PremiumState.IPS_PURCHASED : PremiumState.IPS_NOT_YET;
			AppGlobal.getInstance().getDataStore().setUpdateAvailable(p);

			boolean ra = PremiumUtils.hasRemoveAds(inventory);
			removeAdsState = ra ? RemoveAdsState.IRS_PURCHASED : RemoveAdsState.IRS_NOT_YET;
			AppGlobal.getInstance().getDataStore().setRemoveAdsPurchased(ra);

			if (inventoryListener != null && inventoryListener.get() != null)
				inventoryListener.get().onHasPurchased(premiumState, removeAdsState);
		} else {
			// The error goes only to the inventory listener: the result text when a result exists,
			// a fixed message when it is null.
			if (inventoryListener != null && inventoryListener.get() != null)
				if (result != null)
					inventoryListener.get().onInventoryError(new RuntimeException(result.toString()));
				else
					inventoryListener.get().onInventoryError(new RuntimeException("failed to query inventory"));
		}
	}

	/**
	 * A failure is reported to both the premium and the remove-ads listener if either is still
	 * set, since the SKU of a failed purchase is not checked.
	 */
	@Override
	public void onPurchaseFinished(BillingResult result, final Purchase info) {
		if (result.isFailure() || info == null) {
			if (premiumListener != null && premiumListener.get() != null) {
				premiumListener.get().onPremiumPurchaseError(new RuntimeException(result.toString()));
			}
			if (raListener != null && raListener.get() != null) {
				raListener.get().onRAPurchaseError(new RuntimeException(result.toString()));
			}
		} else {
			final boolean bought = PremiumUtils.isPurchased(info);
			boolean done = false;
			// Any SKU other than the remove-ads one counts as a premium purchase, including every
			// discounted premium SKU.
			if (!info.getSku().equals(PremiumUtils.getRemoveAdsSku())) {
				done = true;
				// State and data store are updated at once; only the listener call is deferred.
				AppGlobal.getInstance().getDataStore().setUpdateAvailable(bought);
				premiumState = bought ? PremiumState.IPS_PURCHASED : PremiumState.IPS_NOT_YET;

				// new Handler() binds to the calling thread's Looper, so the listener runs later
				// on that thread, after this callback has returned.
				Handler h = new Handler();
				h.post(new Runnable() {
					@Override
					public void run() {
						if (premiumListener != null && premiumListener.get() != null) {
							premiumListener.get().onPremiumPurchaseResult(bought);
						}
					}
				});
			}
			// done stays false only for the remove-ads SKU.
			if (!done) {
				AppGlobal.getInstance().getDataStore().setRemoveAdsPurchased(bought);
				removeAdsState = bought ? RemoveAdsState.IRS_PURCHASED : RemoveAdsState.IRS_NOT_YET;

				Handler h = new Handler();
				h.post(new Runnable() {
					@Override
					public void run() {
						if (raListener != null && raListener.get() != null) {
							raListener.get().onRAPurchaseResult(bought);
						}
					}
				});
			}
		}
	}

	@Override
	public void onSetupComplete(BillingResult result) {
		// A failed setup drops the helper, so later calls return early until startSetup runs
		// again.
		if (!result.isSuccess()) {
			setupDone = false;
			promoPurchase = null;
			if (setupListener != null && setupListener.get() != null) {
				setupListener.get().onIABSetupError(new RuntimeException(result.toString()));
			}
		} else {
			setupDone = true;
			if (setupListener != null && setupListener.get() != null) {
				setupListener.get().onIABSetupFinished();
			}
		}
	}

	/**
	 * Receives the result of checkPurchases, either at once or after an inventory query.
	 */
	public interface InventoryListener {
		void onHasPurchased(PremiumState pstate, RemoveAdsState rastate);

		void onInventoryError(Exception e);
	}

	public interface PremiumPurchaseListener {
		void onPremiumPurchaseResult(boolean success);

		void onPremiumPurchaseError(Exception e);
	}


	public interface RemoveAdsPurchaseListener {
		void onRAPurchaseResult(boolean success);

		void onRAPurchaseError(Exception e);
	}

	public interface SetupListener {
		void onIABSetupFinished();

		void onIABSetupError(Exception e);
	}

	/**
	 * IPS_UNKNOWN and IRS_UNKNOWN mean there is no answer yet, not that nothing was bought.
	 */
	public enum PremiumState {
		IPS_NOT_YET,
		IPS_UNKNOWN,
		IPS_PURCHASED
	}

	public enum RemoveAdsState {
		IRS_NOT_YET,
		IRS_UNKNOWN,
		IRS_PURCHASED
	}

	/**
	 * All state is static and shared by every BillingHelper in the process. initPromotions must
	 * run before any other method, because the promotion map and lists are null until then.
	 */
	public static class PremiumUtils {
		/**
		 * Offsets cycled by unscrambleKey, negated before use.
		 */
		private static final int[] keyOffsets = new int[]{
			178, -19, -84, -90, 102, 145, 4, -124, 91, 159};

		private static final String[] removeAdsSkus = new String[]{
			"sku_funeasylearn_remove_ads"
		};

		/**
		 * The index is the promotion's discount code: 0 is the base SKU, 1 to 3 the sale SKUs, and
		 * 4 and 5 the offer SKUs, matching the 30/50/70 labels chosen in getDiscountLabel.
		 */
		private static final String[] premiumSkus = new String[]{
			"sku_funeasylearn_premium",
			"sku_funeasylearn_premium30",
			"sku_funeasylearn_premium50",
			"sku_funeasylearn_premium70",
			"sku_funeasylearn_offer30",
			"sku_funeasylearn_offer50",
		};

		/**
		 * The map serves discount lookups by date key and the list serves getPromoName.
		 * savedPromotions holds only promotions added with save set, and it is what gets
		 * persisted.
		 */
		private static Map<Long, Promotion> promotionsByKey = null;
		private static List<Promotion> promotions = null;
		private static List<Promotion> savedPromotions = null;

		public static void initPromotions() {
			// Guarded by the map, so repeat calls keep promotions added at runtime.
			if (promotionsByKey == null) {
				Map<Long, Promotion> promos = new HashMap<>();

				// Built-in promotions carry fixed years, so each one matches only its own day.
				Promotion blackFriday = new Promotion(PromoType.PD_BLACK_FRIDAY, 3, 2017, 11, 24);
				Promotion christmas = new Promotion(PromoType.PD_CHRISTMAS, 1, 2017, 12, 25);
				Promotion newYear = new Promotion(PromoType.PD_NEW_YEAR, 2, 2018, 1, 1);
				Promotion valentine = new Promotion(PromoType.PD_VALENTINE_DAY, 4, 2017, 2, 14);
				Promotion womenDay = new Promotion(PromoType.PD_WOMEN_DAY, 4, 2017, 3, 8);

				promos.put(blackFriday.getKey(), blackFriday);
				promos.put(christmas.getKey(), christmas);
				promos.put(newYear.getKey(), newYear);
				promos.put(valentine.getKey(), valentine);
				promos.put(womenDay.getKey(), womenDay);
				promotionsByKey = promos;

				List<Promotion> promotions2 = new ArrayList<>();
				promotions2.add(blackFriday);
				promotions2.add(christmas);
				promotions2.add(newYear);
				promotions2.add(valentine);
				promotions2.add(womenDay);
				promotions = promotions2;

				// Saved promotions are merged after the built-ins. One with the same date key
				// replaces the built-in in the map, but both stay in the list.
				loadSavedPromotions();
			}
		}

		public static void addPromotion(PromoType type, int discount, int year, int month, int day, boolean save) {
			Promotion newPromotion = new Promotion(type, discount, year, month, day);
			// A duplicate date key overrides the map entry, so getCurrentDiscount sees the newest
			// promotion, while findPromotion over the list still returns the earlier one.
			promotionsByKey.put(newPromotion.getKey(), newPromotion);
			promotions.add(newPromotion);

			if (save)
				savePromotion(newPromotion);
		}

		private static void loadSavedPromotions() {
			String lspd = AppGlobal.getInstance().getDataStore().getSharedPromos();

			savedPromotions = parsePromotions(lspd);
			for (Promotion pd : savedPromotions) {
				promotionsByKey.put(pd.getKey(), pd);
				promotions.add(pd);
			}
		}

		private static void savePromotion(Promotion promo) {
			// The index steps back after each removal so the element shifted into slot i is
			// checked too. A new promotion that is already expired is dropped here but stays in
			// memory.
			savedPromotions.add(promo);
			for (int i = 0; i < savedPromotions.size(); i++) {
				if (savedPromotions.get(i).isExpired()) {
					savedPromotions.remove(i);
					i--;
				}
			}

			// Persisted in ArrayList.toString form, which parsePromotions reads back.
			AppGlobal.getInstance().getDataStore().setSharedPromos(savedPromotions.toString());
		}

		private static List<Promotion> parsePromotions(String data) {
			// Reverses ArrayList.toString by stripping the brackets and splitting on ", ". An
			// empty stored string yields one empty piece, which is skipped, giving an empty list.
			data = data.replace("[", "").replace("]", "");
			String[] str = data.split(", ");

			List<Promotion> arr = new ArrayList<>();
			for (String s : str) {
				if (!s.isEmpty())
					arr.add(new Promotion(s));
			}

			return arr;
		}

		private static Promotion findPromotion(List<Promotion> promos, int year, int month, int day) {
			// Linear scan that returns the first match, or null.
			long lpd = Promotion.toKey(year, month, day);

			Promotion p = null;
			for (Promotion pp : promos) {
				if (pp.getKey() == lpd) {
					p = pp;
					break;
				}
			}

			return p;
		}

		// Shifts every letter after the first 44 characters back by the cycling offset table.
		public static String unscrambleKey(String s0) {
			StringBuilder sb = new StringBuilder(s0);

			// Characters before index 44 are kept. The offset index wraps to 0 after the tenth
			// character, so character 54 reuses the first offset.
			for (int i = 44, off = 0; i < s0.length(); i++, off++) {
				if (off >= keyOffsets.length)
					off = 0;
				// Negating the offset undoes a forward shift by the same amount.
				sb.setCharAt(i, shiftChar(s0.charAt(i), -keyOffsets[off]));
			}

			return sb.toString();
		}

		// Rotates a letter within a-z, keeping its case; other characters pass unchanged.
		private static char shiftChar(char c, int off) {
			char lc = Character.toLowerCase(c);
			if (lc >= 'a' && lc <= 'z') {
				// off % 26 keeps a negative offset negative, for example -3, so c0 may fall below
				// 'a' (97) or rise above 'z' (122).
				int c0 = (lc + off % 26);
				// Wraps past 'z': 'y' (121) shifted by 3 gives 124, then 124 - 122 - 1 + 97 = 98,
				// which is 'b'.
				if (c0 > 122) {
					c0 -= 122;
					c0--;
					c0 += 97;
				}
				// Wraps below 'a': 'b' (98) shifted by -3 gives 95, then 122 - (97 - 95 - 1) =
				// 121, which is 'y'.
				if (c0 < 97) {
					c0 = 122 - (97 - c0 - 1);
				}
				// Restores upper case when the input letter was upper case.
				if (lc != c) {
					c0 = Character.toUpperCase(c0);
				}
				return (char) c0;
			} else {
				return c;
			}
		}

		public static int getCurrentDiscount() {
			GregorianCalendar gc = new GregorianCalendar();
			int year = gc.get(GregorianCalendar.YEAR);
			// Calendar months are zero-based, so 1 is added to match the key format.
			int month = 1 + gc.get(GregorianCalendar.MONTH);
			int day = gc.get(GregorianCalendar.DAY_OF_MONTH);

			long lpd = Promotion.toKey(year, month, day);
			// Uses the device's local date; a missing entry means no discount.
			Promotion pd = promotionsByKey.get(lpd);
			int discount = pd != null ? pd.getDiscount() : 0;
			return discount;
		}

		public static String getDiscountLabel(Context context, int discount) {
			int res = 0;
			// Codes outside 1 to 5, including 0, leave res at 0, and the method returns null.
			switch (discount) {
				case 1:
				case 4:
					res = R.string.discount_label_30;
					break;
				case 2:
				case 5:
					res = R.string.discount_label_50;
					break;
				case 3:
					res = R.string.discount_label_70;
					break;
			}
			return res != 0 ? context.getString(res) : null;
		}

		public static String getPromoName(Context context) {
			int res = 0;
			GregorianCalendar gc = new GregorianCalendar();
			int year = gc.get(GregorianCalendar.YEAR);
			int month = 1 + gc.get(GregorianCalendar.MONTH);
			int day = gc.get(GregorianCalendar.DAY_OF_MONTH);
			// Searches the list, not the map, so for duplicate dates the earliest added promotion
			// names the sale.
			Promotion pd = findPromotion(promotions, year, month, day);

			if (pd != null) {
				// PD_LIKE has no case, so such a promotion gives a null name; PD_TEST shares the
				// Black Friday text.
				switch (pd.type) {
					case PD_CHRISTMAS:
						res = R.string.promo_christmas;
						break;
					case PD_NEW_YEAR:
						res = R.string.promo_ny;
						break;
					case PD_VALENTINE_DAY:
						res = R.string.promo_valentines;
						break;
					case PD_WOMEN_DAY:
						res = R.string.promo_women;
						break;
					case PD_TEST:
					case PD_BLACK_FRIDAY:
						res = R.string.promo_bf;
						break;
					case PD_PLUSONE:
						res = R.string.promo_plus;
						break;
					case PD_FIRST_LAUNCH:
						res = R.string.promo_sweet_discount;
						break;
				}
			}

			return res != 0 ? context.getString(res) : null;
		}

		public static String getPromoSku() {
			// The discount code indexes premiumSkus directly, so codes must stay within 0 to 5;
			// with no promotion today this returns the base SKU.
			int discount = getCurrentDiscount();
			return premiumSkus[discount];
		}

		public static String getPremiumSku() {
			return premiumSkus[0];
		}

		public static String getRemoveAdsSku() {
			return removeAdsSkus[0];
		}

		public static boolean hasPremium(Inventory inventory) {
			boolean owned = false;

			// Every premium SKU is checked, so owning any discounted variant counts as premium.
			for (String sku : premiumSkus) {
				Purchase purchase = inventory.getPurchase(sku);
				if (purchase != null && isPurchased(purchase)) {
					owned = true;
				}
			}

			return owned || AppGlobal.getInstance().getDataStore().isUnlockedUpdate();
		}

		public static boolean hasRemoveAds(Inventory inventory) {
			Purchase removeAdsPurchase = inventory.getPurchase(getRemoveAdsSku());

			boolean owned = removeAdsPurchase != null && isPurchased(removeAdsPurchase);

			return owned || AppGlobal.getInstance().getDataStore().isHasOpenedAds();
		}

		public static boolean isPurchased(Purchase purchase) {
			// Purchase state 0 is the only state counted as purchased; a null purchase counts as
			// not bought.
			return purchase != null && purchase.getPurchaseState() == 0;
		}

		/**
		 * An immutable promotion for one day; its date key is how it is matched and how it
		 * expires.
		 */
		static class Promotion {
			private final PromoType type;
			private final int discount;
			private final int year;
			private final int month;
			private final int day;

			Promotion(PromoType type, int discount, int year, int month, int day) {
				this.type = type;
				this.discount = discount;
				this.year = year;
				this.month = month;
				this.day = day;
			}

			// Parses the form written by toString().
			Promotion(String src) {
				// Fields are type ordinal, discount, year, month and day joined by '-'. For
				// example "1-2-3-4-5" gives PD_CHRISTMAS, discount 2, year 3, month 4 and day 5.
				String[] data = src.split("-");

				this.type = PromoType.values()[Integer.valueOf(data[0], 10)];
				this.discount = Integer.valueOf(data[1], 10);
				this.year = Integer.valueOf(data[2], 10);
				this.month = Integer.valueOf(data[3], 10);
				this.day = Integer.valueOf(data[4], 10);
			}

			@Override
			public String toString() {
				// The output must contain no ", " or brackets, since parsePromotions splits the
				// saved list on them.
				return String.valueOf(type.ordinal()) + '-'
					+ discount + '-'
					+ year + '-'
					+ month + '-'
					+ day;
			}

			public int getDiscount() {
				return discount;
			}

			public boolean isExpired() {
				// A promotion for today is not yet expired; only earlier days are.
				return getKey() < getTodayKey();
			}

			public long getKey() {
				return toKey(this.year, this.month, this.day);
			}

			// Encodes a date as yyyymmdd.
			public static long toKey(int year, int month, int day) {
				// For example, year 1, month 2 and day 3 give 10000 + 200 + 3 = 10203; with month
				// and day below 100, keys sort in the same order as dates.
				return day + (year * 10000 + month * 100);
			}

			private static long getTodayKey() {
				// Same computation as toKey, applied to today's local date.
				GregorianCalendar gc = new GregorianCalendar();
				int year = gc.get(GregorianCalendar.YEAR);
				int month = 1 + gc.get(GregorianCalendar.MONTH);
				int day = gc.get(GregorianCalendar.DAY_OF_MONTH);

				return day + (year * 10000 + month * 100);
			}
		}

		/**
		 * Ordinals are written into saved promotions, so reordering these values changes what
		 * stored data means; new types belong at the end.
		 */
		public enum PromoType {
			PD_BLACK_FRIDAY,
			PD_CHRISTMAS,
			PD_NEW_YEAR,
			PD_VALENTINE_DAY,
			PD_WOMEN_DAY,
			PD_PLUSONE,
			PD_TEST,
			PD_FIRST_LAUNCH,
			PD_LIKE
		}
	}
}
