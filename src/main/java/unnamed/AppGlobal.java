package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.funeasylearn.base.global.FileDownload;
import com.funeasylearn.base.global.Notifications;

/**
 * Process-wide holder for the app's managers. They are all built once, from the first Context
 * passed to getInstance(Context). Contexts passed on later calls are ignored.
 */
public class AppGlobal
{



    /**
     * The JVM initializes this nested class on first access, so the instance is created lazily and
     * exactly once without extra locking.
     */
    static class InstanceHolder
    {
        static final AppGlobal instance = new AppGlobal();
    }



    private Context context;
    
    private boolean initialized = false;

    private GameSessionManager sessionManager;
    private IndexBuilder store;
    private UserSettings dataStore;
    private LanguageDataManager settings;
    private FileDownload fileDownload;
    private AdManager soundManager;
    private Notifications notifications;
    private BillingHelper userProgress;
    private RmDataManager lessonManager;
    private WordListLoader rewardManager;
    private GameCache gameCache;
    private StatsTable tracker;
    private EventLogger eventLogger;
    private BitmapDecoder.ImageCacheSize billing;
    private ExpansionFileChecker analytics;
    private PlayGamesManager playGames;
    private AchievementTracker adManager;
    private SupportHelper syncManager;
    private StatisticsManager purchaseManager;
    private TutorialManager messageManager;

    private String appVersion;


    /**
     * Every manager stays null until getInstance(Context) runs initialize.
     */
    private AppGlobal()
    {
        this.initialized = false;

        this.sessionManager = null;
        this.store = null;
        this.dataStore = null;
        this.settings = null;
        this.fileDownload = null;
        this.soundManager = null;
        this.notifications = null;
        this.userProgress = null;
        this.lessonManager = null;
        this.rewardManager = null;
        this.gameCache = null;
        this.tracker = null;
        this.analytics = null;
        this.adManager = null;
        this.syncManager = null;
        this.purchaseManager = null;
        this.messageManager = null;
    }



    /**
     * The flag is set before initialize runs. A constructor that calls getInstance() on the same
     * thread therefore gets this instance, because the lock is reentrant, rather than an exception
     * or a second initialize. Managers not yet constructed at that point are still null.
     */
    public static synchronized AppGlobal getInstance(Context context)
    {
        if (!InstanceHolder.instance.initialized)
        {
            InstanceHolder.instance.initialized = true;

            InstanceHolder.instance.initialize(context);
        }

        return InstanceHolder.instance;
    }


    /**
     * Throws until getInstance(Context) has been called once.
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
     * Order matters here. A manager constructor that reads AppGlobal sees only the managers
     * assigned above it.
     */
    private void initialize(Context context)
    {
        this.context = context;

        this.sessionManager = new GameSessionManager();
        this.dataStore = new UserSettings(context);
        this.settings = new LanguageDataManager(context);
        this.store = new IndexBuilder(context);
        this.fileDownload = new FileDownload(context);
        this.soundManager = new AdManager(context);
        this.notifications = new Notifications(context);
        this.userProgress = new BillingHelper(context);
        this.lessonManager = new RmDataManager(context);
        this.rewardManager = new WordListLoader(context);
        this.gameCache = new GameCache();
        this.tracker = new StatsTable();
        this.eventLogger = new EventLogger(context);
        this.billing = BitmapDecoder.getCacheSize(context);
        this.analytics = new ExpansionFileChecker(context);
        this.playGames = new PlayGamesManager(context);
        this.adManager = new AchievementTracker(context);
        this.syncManager = new SupportHelper(context);
        this.purchaseManager = new StatisticsManager(context);
        this.messageManager = new TutorialManager(context);

        // Set before the lookup, so a failed lookup leaves an empty version rather than null.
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

    public LanguageDataManager getSettings()
    {
        return this.settings;
    }

    public FileDownload getFileDownload()
    {
        return this.fileDownload;
    }

    public AdManager getSoundManager()
    {
        return this.soundManager;
    }

    public Notifications getNotifications()
    {
        return this.notifications;
    }

    public BillingHelper getUserProgress()
    {
        return this.userProgress;
    }

    public RmDataManager getLessonManager()
    {
        return this.lessonManager;
    }

    public WordListLoader getRewardManager()
    {
        return this.rewardManager;
    }

    public GameCache getGameCache()
    {
        return this.gameCache;
    }

    public StatsTable getTracker()
    {
        return this.tracker;
    }

    public EventLogger getEventLogger()
    {
        return this.eventLogger;
    }

    public String getAppVersion() { return this.appVersion; }

    public BitmapDecoder.ImageCacheSize getBilling() { return this.billing; }

    public ExpansionFileChecker getAnalytics() { return this.analytics; }

    public PlayGamesManager getPlayGames() { return this.playGames; }

    public AchievementTracker getAdManager() { return this.adManager; }

    public SupportHelper getSyncManager() { return this.syncManager; }

    public StatisticsManager getPurchaseManager() { return this.purchaseManager; }

    public TutorialManager getMessageManager() { return this.messageManager; }
}
