/*
 * Holds one shared set of app-wide services. The first getInstance(Context) builds every manager
 * with that context and reads the app's version name, and later code fetches the managers through
 * the plain getters. The instance itself is created lazily through the nested holder class. Setup
 * is guarded by the initialized flag under the class lock, and getInstance() with no context
 * throws until a call that takes a context has run once.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.funeasylearn.base.global.FileDownload;
import com.funeasylearn.base.global.Notifications;

public class AppGlobal
{



    /**
     * Holder idiom: the JVM creates the instance only when this class is first touched, which
     * happens on the first getInstance call, and class initialisation guarantees that creation
     * runs once.
     */
    static class InstanceHolder
    {
        static final AppGlobal instance = new AppGlobal();
    }



    /**
     * The context passed to the first getInstance(Context); contexts given on later calls are
     * ignored.
     */
    private Context context;
    
    /**
     * Raised before initialize() runs and never lowered again, so setup happens at most once.
     */
    private boolean initialized = false;

    private GameSessionManager sessionManager;
    private IndexBuilder store;
    private UserSettings dataStore;
    private LanguageDataManager languageDataManager;
    private FileDownload fileDownload;
    private AdManager adManager;
    private Notifications notifications;
    private BillingHelper userProgress;
    private UserDataManager userDataManager;
    private WordListLoader wordListLoader;
    private GameCache gameCache;
    private StatsTable statsTable;
    private EventLogger eventLogger;
    private BitmapDecoder.ImageCacheSize imageCacheSize;
    private ExpansionFileChecker expansionFileChecker;
    private PlayGamesManager playGames;
    private AchievementTracker achievementTracker;
    private SupportHelper supportHelper;
    private StatisticsManager statisticsManager;
    private TutorialManager tutorialManager;

    private String appVersion;


    /**
     * Private so the holder is the only source of an instance; each service field stays null until
     * initialize() assigns it.
     */
    private AppGlobal()
    {
        this.initialized = false;

        this.sessionManager = null;
        this.store = null;
        this.dataStore = null;
        this.languageDataManager = null;
        this.fileDownload = null;
        this.adManager = null;
        this.notifications = null;
        this.userProgress = null;
        this.userDataManager = null;
        this.wordListLoader = null;
        this.gameCache = null;
        this.statsTable = null;
        this.expansionFileChecker = null;
        this.achievementTracker = null;
        this.supportHelper = null;
        this.statisticsManager = null;
        this.tutorialManager = null;
    }



    /**
     * Synchronized on the class, so two threads racing on first use cannot both run initialize().
     * Example: the first call with an Activity builds all managers with that Activity, and a
     * second call with another context returns the same instance untouched.
     */
    public static synchronized AppGlobal getInstance(Context context)
    {
        if (!InstanceHolder.instance.initialized)
        {
            // The flag is raised before initialize() so that a getInstance() call made while the
            // managers are being built returns the partly built instance rather than throwing or
            // starting setup again. Java monitors are re-entrant, so the same thread can re-enter.
            InstanceHolder.instance.initialized = true;

            InstanceHolder.instance.initialize(context);
        }

        return InstanceHolder.instance;
    }


    /**
     * For code that runs after setup; it throws IllegalStateException if no getInstance(Context)
     * has run yet.
     */
    public static synchronized AppGlobal getInstance()
    {
        if (!InstanceHolder.instance.initialized)
        {
            throw new IllegalStateException("no context provided");
        }

        return InstanceHolder.instance;
    }


    /**
     * Builds the managers in the order written, so a constructor that calls back into
     * getInstance() sees the managers above it already set and those below it still null.
     */
    private void initialize(Context context)
    {
        this.context = context;

        this.sessionManager = new GameSessionManager();
        this.dataStore = new UserSettings(context);
        this.languageDataManager = new LanguageDataManager(context);
        this.store = new IndexBuilder(context);
        this.fileDownload = new FileDownload(context);
        this.adManager = new AdManager(context);
        this.notifications = new Notifications(context);
        this.userProgress = new BillingHelper(context);
        this.userDataManager = new UserDataManager(context);
        this.wordListLoader = new WordListLoader(context);
        this.gameCache = new GameCache();
        this.statsTable = new StatsTable();
        this.eventLogger = new EventLogger(context);
        // The cache size is derived once here from the context and stored, not recomputed on each
        // getter call.
        this.imageCacheSize = BitmapDecoder.getCacheSize(context);
        this.expansionFileChecker = new ExpansionFileChecker(context);
        this.playGames = new PlayGamesManager(context);
        this.achievementTracker = new AchievementTracker(context);
        this.supportHelper = new SupportHelper(context);
        this.statisticsManager = new StatisticsManager(context);
        this.tutorialManager = new TutorialManager(context);

        // An empty string stays as the version when the package lookup fails, so a failed lookup
        // leaves a blank version rather than an unset one.
        this.appVersion = "";
        try
        {
            this.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException ex)
        {
            Log.e("AppGlobal", "setupUIElements >> package name not found");
        }

    }

    
    public GameSessionManager getSessionManager()
    {
        return this.sessionManager;
    }
    
    public IndexBuilder getStore()
    {
        return this.store;
    }

    public UserSettings getDataStore()
    {
        return this.dataStore;
    }

    public LanguageDataManager getLanguageDataManager()
    {
        return this.languageDataManager;
    }

    public FileDownload getFileDownload()
    {
        return this.fileDownload;
    }

    public AdManager getAdManager()
    {
        return this.adManager;
    }

    public Notifications getNotifications()
    {
        return this.notifications;
    }

    public BillingHelper getUserProgress()
    {
        return this.userProgress;
    }

    public UserDataManager getUserDataManager()
    {
        return this.userDataManager;
    }

    public WordListLoader getWordListLoader()
    {
        return this.wordListLoader;
    }

    public GameCache getGameCache()
    {
        return this.gameCache;
    }

    public StatsTable getStatsTable()
    {
        return this.statsTable;
    }

    public EventLogger getEventLogger()
    {
        return this.eventLogger;
    }

    public String getAppVersion() { return this.appVersion; }

    public BitmapDecoder.ImageCacheSize getImageCacheSize() { return this.imageCacheSize; }

    public ExpansionFileChecker getExpansionFileChecker() { return this.expansionFileChecker; }

    public PlayGamesManager getPlayGames() { return this.playGames; }

    public AchievementTracker getAchievementTracker() { return this.achievementTracker; }

    public SupportHelper getSupportHelper() { return this.supportHelper; }

    public StatisticsManager getStatisticsManager() { return this.statisticsManager; }

    public TutorialManager getTutorialManager() { return this.tutorialManager; }
}
