/*
 * Chains billing setup, the purchase check, database initialization and the language index load
 * through callbacks, and runs a separate results load that fills the shared stats table. Each
 * async step's callback starts the next one: onIABSetupFinished asks for purchases, onHasPurchased
 * calls loadLanguageList, onInitFinished starts the index load, and onLanguagesLoaded stores the
 * list. Both listeners are held weakly, and every forward is skipped when a listener was never set
 * or has been collected, so a result that arrives with no listener is only stored.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Runs billing setup, then database initialization, then the language list load, and separately
 * loads the user's results.
 */
public class LanguageDataManager implements MatchResult.ResultsLoader.ResultsLoadListener, Language.LanguageIndex.LanguageLoadCallback,
	DatabaseInitializer.InitListener, BillingHelper.InventoryListener, BillingHelper.SetupListener{
/** Holds the state of loading the language list and the user's results.
 */

	private Context context;
	private WeakReference<LanguageListener> languageListener;	
	private WeakReference<UserListener> userListener;
	private boolean resultsLoadStarted;
	private boolean databaseReady;
	/**
	 * Set to true when the index load starts, not when it ends, so it blocks a second load while
	 * one is running; this is why hasLanguages also needs the list to be non-null.
	 */
	private boolean languagesLoaded;
	private List<Language> languages;
	private List<MatchResult> userResults;
	
	public LanguageDataManager(Context context){
		languageListener = null;
		userListener = null;
		languages = null;
		// Only the application context is kept, so the context passed in is not retained by this
		// manager.
		this.context = context.getApplicationContext();
		languagesLoaded = false;
		resultsLoadStarted = false;
		databaseReady = false;
		userResults = null;
	}
	
	public void setLanguageListener(LanguageListener listener){
		languageListener = new WeakReference<LanguageListener>(listener);
	}
	
	public void setUserListener(UserListener listener){
		userListener = new WeakReference<UserListener>(listener);
	}
	
	public void bindBilling(Activity activity){
		AppGlobal global = AppGlobal.getInstance();
		BillingHelper progress = global.getUserProgress();
		progress.startSetup(activity, this);
		// the setup result arrives in onIABSetupFinished, which checks purchases;
		// onHasPurchased then loads the language list
	}
	
	public boolean hasLanguages(){
		// Both checks are needed: during a load the flag is already true before any list arrives,
		// and after onLanguagesError the flag stays true while the list is null.
		return languagesLoaded && languages != null;
	}
	
	public List<Language> getLanguages(){
		return languages;
	}
	
	public void loadUserResults(){
		// When a load has already started and the stats table holds results, they are reported
		// at once without reloading.
		if (resultsLoadStarted && AppGlobal.getInstance().getStatsTable().isLoaded()){
			onResultsLoaded(null);
		} else{
			resultsLoadStarted = true;
			MatchResult.ResultsLoader.loadResults(this);
		}
	}
	
	public void loadLanguageList(){
		// The loaded list is reused only when initialization succeeded and the list has loaded.
		if (databaseReady && hasLanguages()){
			onLanguagesLoaded(languages);
		} else{
			// Clearing the flag lets onInitFinished start a fresh index load once initialization
			// succeeds.
			languagesLoaded = false;
			DatabaseInitializer.initialize(this);
		}
	}

	@Override
	public void onInitFinished(Exception e){
		// On failure the listener hears of the error first, then both flags are cleared so the
		// next loadLanguageList initializes again from scratch.
		if (e!= null){
			if (languageListener != null && languageListener.get() != null)
				languageListener.get().onLanguageListLoaded(e);
			databaseReady = false;
			languagesLoaded = false;
		}else{
			databaseReady = true;
			// A second successful initialization while a load is already running starts no
			// duplicate load.
			if(!languagesLoaded){
				languagesLoaded = true;
				Language.LanguageIndex.load(this);
			}
		}
	}

	@Override
	public void onInitProgress(int percentage) {
		// progress is not tracked
	}

	@Override
	public void onLanguagesLoaded(List<Language> listLang) {
		languages = listLang;
		if (languageListener == null || languageListener.get() == null) return;
		languageListener.get().onLanguageListLoaded(null);
		
	}

	@Override
	public void onLanguagesProgress(int progress, int max) {
		if (languageListener == null || languageListener.get() == null) return;
		languageListener.get().onLanguageListProgress(progress, max);
	}

	@Override
	public Context getContext() {
		// application context handed to the language list loader
		return context;
	}

	@Override
	public void onLanguagesError(Exception e) {
		// languagesLoaded stays true here, but hasLanguages still returns false because the list
		// is null, so the next loadLanguageList goes back through initialization.
		languages = null;
		if (languageListener == null || languageListener.get() == null) return;
		languageListener.get().onLanguageListLoaded(e);
	}
	

	@Override
	public void onResultsLoaded(List<MatchResult> list) {
		// A null list leaves the stats table's results unchanged.
		if (list != null){
			AppGlobal.getInstance().getStatsTable().loadStats(list);
		}
		if (userListener == null || userListener.get() == null) return;
		// Results live in the stats table rather than being handed to the listener, which only
		// gets a null error as its done signal.
		userListener.get().onUserResultsLoaded(null);		
	}

	@Override
	public void onResultsProgress(int progress, int max) {
		if (userListener == null || userListener.get() == null) return;
		userListener.get().onUserResultsProgress(progress, max);		
	}
	

	@Override
	public void onResultsError(Exception e) {
		userResults = null;
		AppGlobal.getInstance().getStatsTable().clearStats();
		if (userListener == null || userListener.get() == null) return;
		userListener.get().onUserResultsLoaded(e);
	}
	
	@Override
	public void onIABSetupFinished(){
		AppGlobal global = AppGlobal.getInstance();
		BillingHelper progress = global.getUserProgress();
		
		// checkPurchases answers through onHasPurchased or onInventoryError, and both of those
		// paths end in loadLanguageList.
		progress.checkPurchases(this);
	}
	
	@Override
	public void onIABSetupError(Exception exception){		
		AnalyticsTracker.logException(exception, false);
		// A failed setup still continues the chain with unknown purchase states, so the language
		// list loads even without billing.
		onHasPurchased(BillingHelper.PremiumState.IPS_UNKNOWN, BillingHelper.RemoveAdsState.IRS_UNKNOWN);
	}
	
	@Override
	public void onHasPurchased(BillingHelper.PremiumState hasPremium, BillingHelper.RemoveAdsState hasRemoveAds){
		// The purchase states are not used here; the list load is started first and the billing
		// helper is disposed afterwards, on both the success and the error paths.
		loadLanguageList();
		BillingHelper up = AppGlobal.getInstance().getUserProgress();
		up.dispose();
	}
	
	@Override
	public void onInventoryError(Exception exception) {
		AnalyticsTracker.logException(exception, false);
		onHasPurchased(BillingHelper.PremiumState.IPS_UNKNOWN, BillingHelper.RemoveAdsState.IRS_UNKNOWN);
	}

	public interface LanguageListener{
		void onLanguageListProgress(int progress, int max);
		void onLanguageListLoaded(Exception e);
	}
	
	public interface UserListener{
		void onUserResultsProgress(int progress, int max);
		void onUserResultsLoaded(Exception e);
	}
	
}
