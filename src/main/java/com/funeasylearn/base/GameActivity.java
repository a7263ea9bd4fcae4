/*
 * Runs the app in one activity, from a cold start through lesson play. On a fresh launch, startApp
 * begins a chain of asynchronous callbacks: the billing bind and language list, a language chooser
 * on the first run, content indexing with the expansion-pack check, the user's results, then the
 * learning records. At the end of that chain, openCourse builds the course database and shows the
 * main screen. A chosen lesson becomes a GamePager held in currentGame: showGame starts it,
 * onLoadingDataFinished attaches it to the ViewPager, and onGameOver asks the session manager for
 * the next game until none is left. Whether currentGame is null decides what the top bar, drawer
 * lock, back key and speech results do, while the dialog callbacks feed back into settings, the
 * store and the main screen's levels.
 */
package com.funeasylearn.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.funeasylearn.base.ui.components.UserViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import unnamed.AdManager;
import unnamed.AnalyticsTracker;
import unnamed.AppGlobal;
import unnamed.BillingHelper;
import unnamed.CrashReporter;
import unnamed.DifficultyFragment;
import unnamed.ExpansionConstants;
import unnamed.ExpansionFileChecker;
import unnamed.GameDataSource;
import unnamed.GameFragment;
import unnamed.GamePager;
import unnamed.GameSessionManager;
import unnamed.IndexBuilder;
import unnamed.LanguageDataManager;
import unnamed.LanguageDialogFragment;
import unnamed.LikeDialog;
import unnamed.MainNavDrawer;
import unnamed.MessageDialog;
import unnamed.NavDrawerController;
import unnamed.PhonemeDialog;
import unnamed.PlayGamesManager;
import unnamed.PremiumDialog;
import unnamed.PromoCodeDialog;
import unnamed.R;
import unnamed.RateDialog;
import unnamed.UserDataManager;
import unnamed.SearchFragment;
import unnamed.ShuffleGroupFragment;
import unnamed.TrialDialog;
import unnamed.TutorialManager;
import unnamed.UnlockDialog;
import unnamed.UserSettings;
import unnamed.VocabularyFragment;
import unnamed.WordEntry;

/**
 * The launcher. It starts the app (billing check, language list, the language chooser on the
 * first run, the content index, the user's progress, then the main screen), hosts the main screen
 * with its drawer and difficulty choice, and plays the chosen lesson's games in its pager.
 */
public class GameActivity extends FragmentActivity implements ShuffleGroupFragment.GroupListener,
        TutorialManager.TutorialListener, LanguageDataManager.LanguageListener, LanguageDataManager.UserListener,
        IndexBuilder.IndexListener, GamePager.LoadingListener, GamePager.GameListener,
        DifficultyFragment.OnDiffSelectedListener, NavDrawerController.NavDrawerListener,
        LanguageDialogFragment.OnLangSelectedListener, MessageDialog.MessageResultListener,
        LikeDialog.LikeListener, PhonemeDialog.PhonemeListener, PremiumDialog.PremiumListener,
        PromoCodeDialog.PromoCodeListener, RateDialog.RateResultHandler, TrialDialog.TrialDialogListener,
        UnlockDialog.UnlockResultHandler, SearchFragment.SearchListener, UserDataManager.UserDataListener,
        AdManager.BannerAdListener, PlayGamesManager.LoadCallback, PlayGamesManager.SaveCallback {

    // request codes of the activities and dialogs started here
    private static final int RC_SPEECH = 18;
    /**
     * The two purchase codes are passed to the user-progress billing handler in onActivityResult.
     * The codes must stay distinct, since onActivityResult switches on them and
     * onMessageDialogResult finishes the activity only for RC_START_ERROR.
     */
    private static final int RC_PURCHASE_PREMIUM = 1042;
    private static final int RC_PURCHASE_REMOVE_ADS = 1043;
    private static final int RC_GAME_MESSAGE = 20;
    private static final int RC_START_ERROR = 21;
    private static final int RC_STORE = 15;
    private static final int RC_PLUS_ONE = 10;
    private static final int RC_PROMO_MESSAGE = 22;
    private static final int RC_ACHIEVEMENTS = 23;
    private static final int RC_CLOUD_MESSAGE = 24;
    // the discount that a +1 brings for the day (BillingHelper.PremiumUtils: 4 = the 30% offer)
    private static final int PLUS_ONE_DISCOUNT = 4;
    private static final String LIKE_URL = "https://www.facebook.com/ExampleApp";

    /**
     * Saved-state key that holds whether a game was on screen; onCreate reads it to show the
     * session's current game again after a recreation.
     */
    private static final String SI_GAME_SHOWN = "siGame";

    private DrawerLayout drawerLayout;
    private MainNavDrawer navDrawer;
    private UserViewPager gamePager;
    private View gameContainer;
    private View progressView;
    private TextView titleView;
    private View searchButton;
    private View restartButton;
    private View bannerPromo;
    /**
     * Posts the game-over step and the game tutorial to run after the current event; onDestroy
     * clears every pending runnable so none runs on a destroyed activity.
     */
    private final Handler handler = new Handler();

    /**
     * Null while the main screen shows; otherwise the game on screen, which reports to this
     * activity through its listener.
     */
    private GamePager<?> currentGame;
    /**
     * Progress counter for the title, reset to 0 in showGame, so the title shows no "n/m" until
     * the first onGameProgress with a maximum above zero.
     */
    private int gameProgress, gameProgressMax;
    // true while the start flow waits for the language chooser
    private boolean waitingForLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The managers come first: fragments restored by super.onCreate already use them.
        AppGlobal.getInstance(getApplicationContext());
        AnalyticsTracker.init(getApplicationContext());
        CrashReporter.install();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        drawerLayout = findViewById(R.id.game_root);
        gamePager = findViewById(R.id.game_pager);
        gameContainer = findViewById(R.id.game_container);
        progressView = findViewById(R.id.launcher_progress);
        titleView = findViewById(R.id.main_title);
        searchButton = findViewById(R.id.main_search_button);
        restartButton = findViewById(R.id.main_restart_button);
        bannerPromo = findViewById(R.id.main_banner_promo);
        View menuButton = findViewById(R.id.main_menu_button);

        // These tags are how the tutorial finds the views for the two AT_MAIN steps that
        // showMainTutorial queues.
        menuButton.setTag(R.id.tutorial_tag, TutorialManager.ViewTag.VT_SETTINGS);
        searchButton.setTag(R.id.tutorial_tag, TutorialManager.ViewTag.VT_SEARCH);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navDrawer.openDrawer();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartLesson();
            }
        });
        bannerPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The promo icon opens the store without starting a purchase, with VOCAB_OUR_AD as
                // the source.
                openStore(ExpansionConstants.PurchaseType.VOCAB_OUR_AD, false);
            }
        });

        // The drawer must exist before any button click reaches it and before onPostCreate calls
        // syncState; it restores its own state from the bundle.
        navDrawer = new MainNavDrawer(this, this);
        navDrawer.attach(this, drawerLayout, findViewById(R.id.nav_drawer_list));
        navDrawer.restoreState(savedInstanceState);

        // On a recreation the fragment manager brings back the earlier difficulty fragment, so one
        // is added only when none is found; otherwise two would stack in the container.
        if (getSupportFragmentManager().findFragmentById(R.id.difficulty_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.difficulty_container, createDifficultyFragment())
                    .commit();
        }

        // The silent cloud load in showMainScreen and the achievements item depend on this
        // sign-in.
        if (AppGlobal.getInstance().getPlayGames().isAvailable()) {
            AppGlobal.getInstance().getPlayGames().signIn(this);
        }

        GameSessionManager sessions = AppGlobal.getInstance().getSessionManager();
        // Both a saved bundle and an open game database are needed to skip the start flow. When
        // the session manager has no database, the full start flow runs again even though a bundle
        // exists.
        if (savedInstanceState != null && sessions.getGameDatabase() != null) {
            // Recreated: the course is open and the fragments come back by themselves.
            if (savedInstanceState.getBoolean(SI_GAME_SHOWN) && sessions.getCurrentGame() != null) {
                showGame(sessions.getCurrentGame());
            }
            refreshControls();
        } else {
            startApp();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after restoreState, so the drawer indicator matches the restored open or closed
        // state.
        navDrawer.syncState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.onActivityStart(this);
        AppGlobal.getInstance().getPlayGames().onActivityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppGlobal.getInstance().getPlayGames().onActivityResume(this);
        // Resumed here and paused in onPause, before super, so the banners stop while the activity
        // is not in front.
        AppGlobal.getInstance().getAdManager().resumeTopBanner();
        AppGlobal.getInstance().getAdManager().resumeBanner(R.id.game_banner);
    }

    @Override
    protected void onPause() {
        AppGlobal.getInstance().getAdManager().pauseTopBanner();
        AppGlobal.getInstance().getAdManager().pauseBanner(R.id.game_banner);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppGlobal.getInstance().getPlayGames().onActivityStop();
        AnalyticsTracker.onActivityStop(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        navDrawer.saveState(outState);
        outState.putBoolean(SI_GAME_SHOWN, currentGame != null);
    }

    @Override
    protected void onDestroy() {
        // Pending posts are dropped first, then the listener is removed, so the game kept by the
        // session manager no longer calls back into this instance.
        handler.removeCallbacksAndMessages(null);
        if (currentGame != null) {
            currentGame.removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back goes in this order: close the drawer, then leave a game when no fragment is on the
        // back stack (a stacked fragment is popped first by the default), and otherwise the
        // default handling.
        if (navDrawer.isDrawerOpen()) {
            navDrawer.closeDrawer();
        } else if (currentGame != null && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            closeGame();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Play Games sees every result before the switch, so its own request codes need no case
        // here.
        AppGlobal.getInstance().getPlayGames().onActivityResult(this, requestCode, resultCode, data);

        switch (requestCode) {
            case RC_SPEECH: {
                // The result goes to the vocabulary page shown now. If the game closed or another
                // page is current, getSpeechPage returns null and the recognised words are
                // dropped.
                VocabularyFragment page = getSpeechPage();
                if (page != null && resultCode == RESULT_OK && data != null) {
                    ArrayList<String> words = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (words != null) {
                        page.onSpeechResult(words);
                    }
                }
                break;
            }
            case RC_PURCHASE_PREMIUM:
            case RC_PURCHASE_REMOVE_ADS: {
                // The billing side owns the purchase flow, so it gets the raw code, result and
                // data.
                AppGlobal.getInstance().getUserProgress().handleActivityResult(requestCode, resultCode, data);
                break;
            }
            case RC_STORE: {
                // The store has already written a purchase to the settings.
                if (resultCode == RESULT_OK) {
                    // Any other result code leaves the levels as they were.
                    onLevelsChanged();
                }
                break;
            }
            case RC_PLUS_ONE: {
                // A +1 ends the +1 offers and brings the day's +1 discount, offered at once.
                if (resultCode == RESULT_OK) {
                    AppGlobal.getInstance().getDataStore().disablePlusPromo();
                    // Calendar.MONTH counts from zero, hence the + 1 below. In March, for example,
                    // get(MONTH) gives 2 and the promotion is stored with month 3.
                    GregorianCalendar today = new GregorianCalendar();
                    AppGlobal.getInstance().getUserProgress().addPromotion(BillingHelper.PremiumUtils.PromoType.PD_PLUSONE,
                            PLUS_ONE_DISCOUNT, today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
                    TrialDialog.show(this, PLUS_ONE_DISCOUNT);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppGlobal.getInstance().getPlayGames().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    // start flow -----------------------------------------------------------------------------

    /**
     * Billing check, then the language list; the rest follows from onLanguageListLoaded.
     */
    private void startApp() {
        // The progress view stays up until the chooser, failStart or showMainScreen hides it.
        showProgress(true);
        LanguageDataManager languages = AppGlobal.getInstance().getLanguageDataManager();
        // The listener is set before bindBilling, so the loaded callback has somewhere to go when
        // it arrives.
        languages.setLanguageListener(this);
        languages.bindBilling(this);
    }

    @Override
    public void onLanguageListProgress(int progress, int max) {
    }

    @Override
    public void onLanguageListLoaded(Exception e) {
        if (e != null) {
            // A failed list ends in the start error dialog, whose dismissal finishes the activity.
            failStart(e);
        } else if (AppGlobal.getInstance().getDataStore().getLanguageCode() == null) {
            // First run: the user's language is chosen before any word is read.
            waitingForLanguage = true;
            showProgress(false);
            // The null code means no language is preselected. waitingForLanguage lets
            // applyLanguage tell this first-run answer from a later change made from the drawer.
            LanguageDialogFragment.show(this, null, true);
        } else {
            loadContent();
        }
    }

    /**
     * The language chooser's result: stores the language and goes on with the start, or reopens
     * the course in the new language. Without a code, a first run asks again.
     */
    public void applyLanguage(String langCode) {
        UserSettings settings = AppGlobal.getInstance().getDataStore();
        // A null code means the chooser closed without a choice; this is harmless once a language
        // is stored, but a first run cannot go on without one.
        if (langCode == null) {
            if (settings.getLanguageCode() == null) {
                // The chooser being dismissed holds its tag until its removal has run.
                getSupportFragmentManager().executePendingTransactions();
                LanguageDialogFragment.show(this, null, true);
            }
            return;
        }
        // Compared before setLangCode overwrites the stored code; computed after it, changed would
        // always be false.
        boolean changed = !langCode.equals(settings.getLanguageCode());
        settings.setLangCode(langCode);
        if (waitingForLanguage) {
            waitingForLanguage = false;
            loadContent();
        } else if (changed && AppGlobal.getInstance().getSessionManager().getGameDatabase() != null) {
            if (currentGame != null) {
                closeGame();
            }
            openCourse();
        }
    }

    private void loadContent() {
        showProgress(true);
        // The listener is added before indexing starts, so onISPIndexFinished or
        // onISPIndexException reach this activity.
        IndexBuilder store = AppGlobal.getInstance().getStore();
        store.addListener(this);
        ExpansionFileChecker packs = AppGlobal.getInstance().getExpansionFileChecker();
        store.startIndexing(packs.getVersion(), null);
        // The packs' check: what it lists missing goes to the downloader.
        packs.loadFiles(packs.getVersion(), AppGlobal.getInstance().getFileDownload());
    }

    @Override
    public void onISPIndexProgress(int progress, int total) {
    }

    @Override
    public void onISPIndexException(Exception e) {
        failStart(e);
    }

    @Override
    public void onISPIndexFinished() {
        // User results load only after the index has finished, through onUserResultsLoaded.
        LanguageDataManager languages = AppGlobal.getInstance().getLanguageDataManager();
        languages.setUserListener(this);
        languages.loadUserResults();
    }

    @Override
    public void onUserResultsProgress(int progress, int max) {
    }

    @Override
    public void onUserResultsLoaded(Exception e) {
        // Without the user's progress the course still opens, as for a new user.
        if (e != null) {
            AnalyticsTracker.logException(e, false);
        }
        // Then the learning records and favourites; the course opens once they are in.
        UserDataManager lessons = AppGlobal.getInstance().getUserDataManager();
        lessons.setListener(this);
        // reset starts the load of the records, which is answered by onUserDataLoaded.
        lessons.reset();
    }

    @Override
    public void onUserDataLoaded(Exception error) {
        // Without them, too, the course opens as for a new user.
        if (error != null) {
            AnalyticsTracker.logException(error, false);
        }
        // The achievements get the learning records here and the course source in openCourse,
        // which always runs after this line.
        AppGlobal.getInstance().getAchievementTracker().setLearningStates(AppGlobal.getInstance().getUserDataManager().getRecords());
        openCourse();
    }

    /**
     * Reads the course tree, hands it to the stats and achievements, and shows the main screen.
     */
    private void openCourse() {
        GameSessionManager sessions = AppGlobal.getInstance().getSessionManager();
        // Any database still open, as on a language change, is released before the new one is
        // created, so only one stays open.
        sessions.releaseDatabase();
        GameDataSource source = sessions.createDatabase(this, 0);
        if (!source.getContent().isReady()) {
            // An unreadable course goes to failStart, whose dialog ends the activity.
            failStart(new IllegalStateException("course data not readable"));
            return;
        }
        // The averages come from the new source, so a language change recomputes them for the new
        // course.
        AppGlobal.getInstance().getStatsTable().computeAverages(source);
        AppGlobal.getInstance().getAchievementTracker().setGameDataSource(source);
        showMainScreen();
    }

    private void failStart(Exception e) {
        AnalyticsTracker.logException(e, false);
        showProgress(false);
        // RC_START_ERROR makes the dialog's dismissal finish the activity in
        // onMessageDialogResult.
        MessageDialog.show(this, MessageDialog.MessageType.MDT_ERROR, getString(R.string.app_name),
                getString(R.string.launcher_load_error), RC_START_ERROR);
    }

    // main screen ----------------------------------------------------------------------------

    private void showMainScreen() {
        showProgress(false);
        FragmentManager fm = getSupportFragmentManager();
        ShuffleGroupFragment main = (ShuffleGroupFragment) fm.findFragmentById(R.id.main_container);
        if (main == null) {
            // This runs from asynchronous callbacks that can arrive after onSaveInstanceState; a
            // plain commit would throw then, so state loss is allowed.
            fm.beginTransaction()
                    .add(R.id.main_container, ShuffleGroupFragment.newInstance(0, true, true))
                    .commitAllowingStateLoss();
        } else {
            // When the main fragment already exists, as when the course reopens after a language
            // change, only its levels are refreshed.
            main.updateLevels(true);
        }
        refreshControls();
        showMainTutorial();
        // Unpaid users get the banner once the ad server answers; the cloud save is read (silently)
        // as soon as the player is signed in.
        AppGlobal.getInstance().getAdManager().configureRequest(this);
        // A silent load: onLoadingGameSuccess refreshes the levels without a message, and errors
        // stay quiet.
        AppGlobal.getInstance().getPlayGames().loadGame(this, true);
    }

    /**
     * The top banner, and the bottom one under the games; where no ad can show, the promo icon.
     */
    @Override
    public void onBannerAdAvailable(boolean available) {
        // onBannerAdAvailable either shows both banners or falls back to the promo icon;
        // bannerPromo's visibility is the opposite of available.
        if (available) {
            AppGlobal.getInstance().getAdManager().showTopBanner(R.id.main_banner, this);
            AppGlobal.getInstance().getAdManager().showBottomBanner(R.id.game_banner, this);
        } else {
            AdManager.showIcon(this, false, findViewById(R.id.main_banner_icon), findViewById(R.id.main_banner_caption));
        }
        bannerPromo.setVisibility(available ? View.GONE : View.VISIBLE);
    }

    /**
     * A purchase or promo code that ends the ads takes the banners and the promo icon away.
     */
    private void refreshBanner() {
        UserSettings settings = AppGlobal.getInstance().getDataStore();
        // This only ever hides; nothing here shows the banners again once either flag is set.
        if (settings.isUpdateAvailable() || settings.isAdFree()) {
            AppGlobal.getInstance().getAdManager().hideBanner(R.id.main_banner, this);
            AppGlobal.getInstance().getAdManager().removeBanner(R.id.game_banner, R.id.game_banner, this);
            bannerPromo.setVisibility(View.GONE);
        }
    }

    // cloud save -----------------------------------------------------------------------------

    /**
     * The saved progress has joined the local one: the main screen shows it. A load the user asked
     * for says so.
     */
    @Override
    public void onLoadingGameSuccess(Boolean silent) {
        onLevelsChanged();
        // A load asked for from the drawer is not silent and is confirmed with a message.
        if (!silent) {
            MessageDialog.show(this, MessageDialog.MessageType.MDT_MESSAGE, getString(R.string.drawer_item_cloud_load),
                    getString(R.string.cloud_load_done), RC_CLOUD_MESSAGE);
        }
    }

    @Override
    public void onLoadingGameError(String message, Boolean silent) {
        if (!silent) {
            MessageDialog.show(this, MessageDialog.MessageType.MDT_ERROR, getString(R.string.drawer_item_cloud_load),
                    getString(R.string.cloud_load_error, message), RC_CLOUD_MESSAGE);
        }
    }

    @Override
    public void onSavingGameSuccess() {
    }

    @Override
    public void onSavingGameError(String message) {
        // A failed cloud save is only logged; the user is not told.
        AnalyticsTracker.logException(new Exception("cloud save: " + message), false);
    }

    private void showMainTutorial() {
        TutorialManager tutorial = AppGlobal.getInstance().getTutorialManager();
        // Steps are queued before start; their tags match the ones set on the views in onCreate.
        tutorial.queueStep(this, TutorialManager.ScreenType.AT_MAIN, TutorialManager.ViewTag.VT_SETTINGS);
        tutorial.queueStep(this, TutorialManager.ScreenType.AT_MAIN, TutorialManager.ViewTag.VT_SEARCH);
        tutorial.start(this, TutorialManager.ScreenType.AT_MAIN, this);
    }

    private ShuffleGroupFragment getMainScreen() {
        return (ShuffleGroupFragment) getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Override
    public void onISGroupFragmentAttached(ShuffleGroupFragment fragment) {
    }

    /**
     * Play: the lesson of the second list (level2), in its category, at the chosen difficulty.
     */
    @Override
    public void onISGroupGameSelected(WordEntry level3, WordEntry level2) {
        // With no second-list entry, the tap does nothing.
        if (level2 != null) {
            playLesson(level2.wordId, level2.group);
        }
    }

    /**
     * Starts the lesson's games, from the vocabulary, with the user's difficulty.
     */
    public void playLesson(int lessonId, int categoryId) {
        // Only one game at a time: while a game shows, a further lesson request from the list or
        // the search is ignored.
        if (currentGame != null) {
            return;
        }
        navDrawer.closeDrawer(false);
        ShuffleGroupFragment main = getMainScreen();
        if (main != null) {
            // The main screen's levels are stopped before the game covers it.
            main.stopLevels();
        }
        // The difficulty is read at every start, so a change takes effect from the next lesson on.
        int difficulty = AppGlobal.getInstance().getDataStore().getDifficulty();
        showGame(AppGlobal.getInstance().getSessionManager().startGame(
                ExpansionConstants.GameType.GAMETYPE_VOCABULARY, lessonId, categoryId, difficulty));
        // The first game asks once whether the phonemes are wanted.
        if (AppGlobal.getInstance().getDataStore().isPhonemeDialog()) {
            PhonemeDialog.show(this);
        }
    }

    private void openSearch() {
        navDrawer.closeDrawer(false);
        SearchFragment.show(this, R.id.search_container);
    }

    // games ----------------------------------------------------------------------------------

    private void showGame(GamePager<?> game) {
        // The counter is reset and the listener added before start, so the callbacks that start
        // may trigger find the new game.
        currentGame = game;
        gameProgress = 0;
        gameProgressMax = 0;
        game.addListener(this);
        gameContainer.setVisibility(View.VISIBLE);
        refreshControls();
        showProgress(true);
        View area = findViewById(R.id.main_container);
        // The game gets the main area's current size. A false result is handled as a load failure:
        // the game closes and an error message shows.
        if (!game.start(this, area.getWidth(), area.getHeight())) {
            onLoadingDataException(new IllegalStateException("game not created"));
        } else if (game.getGame() != null && game.getGame().isLoaded()) {
            // already loaded (a recreated activity)
            onLoadingDataFinished();
        }
    }

    /**
     * The top bar's restart: the lesson plays again from its vocabulary.
     */
    private void restartLesson() {
        if (currentGame != null) {
            unbindGame();
            // The old pager is unbound first, so it stops reporting before the session manager
            // hands back the restarted lesson.
            showGame(AppGlobal.getInstance().getSessionManager().restartLesson());
        }
    }

    @Override
    public void onLoadingDataProgress(int progress, int maxProgress) {
    }

    @Override
    public void onLoadingDataFinished() {
        showProgress(false);
        // A finish that arrives after the game was closed only hides the progress.
        if (currentGame == null) {
            return;
        }
        // Only now is the pager given the game's pages; until then the progress view covers the
        // game area.
        currentGame.bindPager(gamePager, getSupportFragmentManager());
        // The pager does not report its first page; the game learns it here.
        currentGame.onPageSelected(gamePager.getCurrentItem());
        refreshControls();
        // Posted and checked again, because the game may close before the runnable runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (currentGame != null) {
                    AppGlobal.getInstance().getTutorialManager().start(GameActivity.this, TutorialManager.ScreenType.AT_GAME, GameActivity.this);
                }
            }
        });
    }

    @Override
    public void onLoadingDataException(Exception e) {
        AnalyticsTracker.logException(e, false);
        // The game closes before the message; RC_GAME_MESSAGE does not finish the activity, so the
        // main screen stays.
        closeGame();
        MessageDialog.show(this, MessageDialog.MessageType.MDT_ERROR, getString(R.string.app_name),
                getString(R.string.launcher_load_error), RC_GAME_MESSAGE);
    }

    @Override
    public void onGameProgress(int progress, int maxProgress) {
        gameProgress = progress;
        gameProgressMax = maxProgress;
        // For example, progress 3 of 10 in the lesson "cat" makes the title "cat 3/10".
        refreshControls();
    }

    @Override
    public void onBeforeGameOver() {
    }

    /**
     * The next game of the session follows; after the last one the session's video plays and the
     * main screen comes back. Posted, so the page that ended the game finishes its click first.
     */
    @Override
    public void onGameOver() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Back may have closed the game between the post and this run.
                if (currentGame == null) {
                    return;
                }
                unbindGame();
                // A null next game means the session's games are used up.
                GamePager<?> next = AppGlobal.getInstance().getSessionManager().nextGame();
                if (next != null) {
                    showGame(next);
                } else {
                    closeGame();
                    // The finished session is saved to the cloud before the video starts; a
                    // failure is only logged.
                    AppGlobal.getInstance().getPlayGames().saveGame(GameActivity.this);
                    startActivity(new Intent(GameActivity.this, VideoActivity.class));
                    showPendingPrompt();
                }
            }
        });
    }

    @Override
    public void onShowDialogMessage(MessageDialog.MessageType messageType, String message, String title) {
        MessageDialog.show(this, messageType, title, message, RC_GAME_MESSAGE);
    }

    /**
     * Detaches the current game from the pager and clears its pages.
     */
    private void unbindGame() {
        // currentGame is cleared first, so every check made during the teardown sees no game on
        // screen.
        GamePager<?> game = currentGame;
        currentGame = null;
        game.removeListener(this);
        // Dropping the adapter clears the pager's pages; reset runs only when the pager has
        // created a game.
        gamePager.setAdapter(null);
        if (game.getGame() != null) {
            game.reset();
        }
    }

    /**
     * Leaves the games for the main screen, which shows the lesson last played.
     */
    private void closeGame() {
        if (currentGame != null) {
            unbindGame();
        }
        // This still runs when currentGame was already unbound, as on the last game over, so the
        // session's game is released either way.
        GamePager<?> game = AppGlobal.getInstance().getSessionManager().getCurrentGame();
        if (game != null && game.getGame() != null) {
            AppGlobal.getInstance().getSessionManager().releaseGame();
        }
        gameContainer.setVisibility(View.GONE);
        showProgress(false);
        ShuffleGroupFragment main = getMainScreen();
        if (main != null) {
            // Refreshing the levels makes the main screen show the results of the lesson just
            // played.
            main.updateLevels(true);
        }
        refreshControls();
    }

    private VocabularyFragment getSpeechPage() {
        if (currentGame == null) {
            return null;
        }
        // The page at the pager's current item is the one the user spoke to; any other page type
        // gets no speech result.
        GameFragment<?> page = currentGame.getPage(gamePager.getCurrentItem());
        return page instanceof VocabularyFragment ? (VocabularyFragment) page : null;
    }

    /**
     * Brings the top bar in line with the screen: the lesson, its progress and the restart during a
     * game, the search on the main screen. The drawer stays closed during a game.
     */
    public void refreshControls() {
        boolean inGame = currentGame != null;
        searchButton.setVisibility(inGame ? View.GONE : View.VISIBLE);
        restartButton.setVisibility(inGame ? View.VISIBLE : View.GONE);
        String title = getString(R.string.app_name);
        // Outside a game, or without a lesson, the title is the app name.
        if (inGame && currentGame.getLesson() != null) {
            title = currentGame.getLesson().word;
            if (gameProgressMax > 0) {
                title += " " + gameProgress + "/" + gameProgressMax;
            }
        }
        titleView.setText(title);
        // During a game the drawer is locked closed, so its items cannot act while a game is
        // shown.
        drawerLayout.setDrawerLockMode(inGame ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    private void showProgress(boolean show) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // tutorial -------------------------------------------------------------------------------

    @Override
    public void onTutorialFinished() {
    }

    @Override
    public void onTutorialVisibilityChanged(boolean visible) {
        // The drawer is not opened from under the overlay.
        drawerLayout.setDrawerLockMode(visible || currentGame != null
                ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    // difficulty -----------------------------------------------------------------------------

    private DifficultyFragment createDifficultyFragment() {
        // The arguments are read once, when the fragment is created; on recreation the restored
        // fragment keeps its own, so this builder is not called again.
        DifficultyFragment fragment = new DifficultyFragment();
        Bundle args = new Bundle();
        args.putInt("sfd0", 3);
        args.putIntArray("sfd1", new int[]{1, 2, 3});
        args.putBooleanArray("sfd2", new boolean[]{false, false, false});
        // The stored difficulty goes in under sfd3.
        args.putInt("sfd3", AppGlobal.getInstance().getDataStore().getDifficulty());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the chosen difficulty. A level not unlocked yet (StatsTable.computeLevel) is not
     * taken: the unlock dialog shows what it needs and the choice goes back.
     */
    @Override
    public void onCurrentDiffSelected(int difficulty, boolean fromUserAction) {
        UserSettings settings = AppGlobal.getInstance().getDataStore();
        // A level above the one computeLevel grants is refused. For example, with level 1 granted,
        // choosing 2 shows the review-icon dialog built on the tier-1 count, and any higher choice
        // shows the random-icon dialog built on the tier-2 count.
        if (difficulty > AppGlobal.getInstance().getStatsTable().computeLevel()) {
            if (difficulty == 2) {
                UnlockDialog.show(this, AppGlobal.getInstance().getStatsTable().getCount(1), 1000,
                        R.drawable.ic_action_bar_review, difficulty,
                        settings.shouldShowLikePrompt() ? UnlockDialog.UnlockType.UDT_INTER_LIKE : UnlockDialog.UnlockType.UDT_INTER);
            } else {
                UnlockDialog.show(this, AppGlobal.getInstance().getStatsTable().getCount(2), 500,
                        R.drawable.ic_action_bar_random, difficulty,
                        settings.isPlusPromo() ? UnlockDialog.UnlockType.UDT_ADV_PLUS : UnlockDialog.UnlockType.UDT_ADV);
            }
            DifficultyFragment fragment = (DifficultyFragment) getSupportFragmentManager().findFragmentById(R.id.difficulty_container);
            if (fragment != null) {
                // The buttons are set back to the stored difficulty, so the refused level does not
                // stay selected.
                fragment.updateButtonState(settings.getDifficulty(), true);
            }
            return;
        }
        // The difficulty is stored only when it changed.
        if (difficulty != settings.getDifficulty()) {
            settings.setDifficulty(difficulty);
        }
    }

    // drawer ---------------------------------------------------------------------------------

    @Override
    public void onNavDrawerOpened() {
    }

    @Override
    public void onNavDrawerClosed() {
    }

    @Override
    public void onNavDrawerListOptionSelected(int id) {
        switch (id) {
            case MainNavDrawer.NAV_SEARCH:
                openSearch();
                break;
            case MainNavDrawer.NAV_LANGUAGE:
                // The current code is passed as the preselection, with false. Since
                // waitingForLanguage is false by then, applyLanguage reopens the course only if
                // the code differs.
                LanguageDialogFragment.show(this, AppGlobal.getInstance().getDataStore().getLanguageCode(), false);
                break;
            case MainNavDrawer.NAV_HELP:
                // Resetting the tutorial lets steps the user has already seen show again.
                AppGlobal.getInstance().getTutorialManager().reset();
                showMainTutorial();
                break;
            case MainNavDrawer.NAV_PROMO_CODE:
                PromoCodeDialog.show(this);
                break;
            case MainNavDrawer.NAV_RATE:
                RateDialog.show(this);
                break;
            case MainNavDrawer.NAV_ACHIEVEMENTS:
                AppGlobal.getInstance().getPlayGames().showAchievements(this, RC_ACHIEVEMENTS);
                break;
            case MainNavDrawer.NAV_CLOUD_LOAD:
                // A load asked for here is not silent, so both its success and its error are
                // reported.
                AppGlobal.getInstance().getPlayGames().loadGame(this, false);
                break;
            default:
                break;
        }
    }

    // dialogs --------------------------------------------------------------------------------

    /**
     * After a session at most one prompt shows, the first that is due: rating, like, premium, the
     * day's discount, then the +1 offer. Each is due from the tier-1 count that UserSettings
     * measures it by.
     */
    private void showPendingPrompt() {
        UserSettings settings = AppGlobal.getInstance().getDataStore();
        // One tier-1 count drives every check. For example, if shouldShowRate(count) holds, only
        // the rating dialog shows and the other prompts wait for a later session.
        int count = AppGlobal.getInstance().getStatsTable().getCount(1);
        // Both premium prompts are skipped for a user who has either flag.
        boolean premium = settings.isUpdateAvailable() || settings.isUnlockedUpdate();
        if (settings.shouldShowRate(count)) {
            RateDialog.show(this);
        } else if (settings.shouldShowLike(count)) {
            // The count at which the prompt was shown is stored, so the next due check measures
            // from it.
            settings.setLikeMessageCount(count);
            LikeDialog.show(this);
        } else if (!premium && settings.shouldShowPremium(count)) {
            settings.setPremiumPromptShown(count);
            PremiumDialog.show(this);
        } else if (!premium && settings.shouldShowPromo() && AppGlobal.getInstance().getUserProgress().isPromoAvailable()) {
            settings.markPromoShown();
            TrialDialog.show(this, BillingHelper.PremiumUtils.getCurrentDiscount());
        } else if (settings.shouldShowPromoMessage(count)) {
            settings.setLastPromoMessage(count);
            UnlockDialog.show(this, AppGlobal.getInstance().getStatsTable().getCount(2), 500,
                    R.drawable.ic_action_bar_random, 3, UnlockDialog.UnlockType.UDT_ADV_PLUS);
        }
    }

    /**
     * Opens the store; it answers under RC_STORE.
     */
    private void openStore(ExpansionConstants.PurchaseType source, boolean startPurchase) {
        Intent intent = new Intent(this, StoreActivity.class);
        // The store reads the purchase source and whether to start the purchase at once from these
        // extras.
        intent.putExtra("pSource", source);
        intent.putExtra("startIAB", startPurchase);
        startActivityForResult(intent, RC_STORE);
    }

    private void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Unlocked levels changed (a purchase, a promo code, a like): the main screen shows them.
     */
    private void onLevelsChanged() {
        ShuffleGroupFragment main = getMainScreen();
        if (main != null) {
            main.updateLevels(true);
        }
        refreshControls();
        refreshBanner();
    }

    @Override
    public void onLangSelected(String langCode) {
        applyLanguage(langCode);
    }

    @Override
    public void onLangActive(String langCode) {
        // Only a marked row: the language counts once OK is pressed.
    }

    @Override
    public void onLangError() {
        failStart(new IllegalStateException("no language list"));
    }

    @Override
    public void onMessageDialogResult(int requestCode) {
        // Without its data the app cannot go on.
        if (requestCode == RC_START_ERROR) {
            finish();
        }
    }

    @Override
    public void onLikeButtonPressed(boolean like) {
        if (like) {
            AnalyticsTracker.trackUserAction(AnalyticsTracker.UserAction.EUA_LIKE, "yes");
            // After a like, the like count is set to -1 before the page opens.
            AppGlobal.getInstance().getDataStore().setLikeMessageCount(-1);
            openUrl(LIKE_URL);
        }
    }

    @Override
    public void onPhonemeDialogClosed() {
        // The top bar is refreshed before the page rebinds.
        refreshControls();
        // The page shown binds again, with the phonemes control as chosen.
        if (currentGame != null) {
            currentGame.closeCurrentPage();
        }
    }

    @Override
    public void onPurchasePremiumSelected(ExpansionConstants.PurchaseType purchaseType) {
        openStore(purchaseType, true);
    }

    @Override
    public void onPromoCodeDialogResult(PromoCodeDialog.PromoCodeResult result) {
        UserSettings settings = AppGlobal.getInstance().getDataStore();
        int message;
        // Each known result picks its message; any other value returns with no dialog.
        switch (result) {
            case PCR_UNLOCK_LEVELS:
                // A valid unlock code sets the flag, then refreshes the levels and banner through
                // onLevelsChanged.
                settings.setUnlockedUpdate(true);
                onLevelsChanged();
                message = R.string.promo_code_unlocked;
                break;
            case PCR_REMOVE_ADS:
                settings.setRemoveAdsPurchased(true);
                refreshBanner();
                message = R.string.promo_code_ads_removed;
                break;
            case PCR_INVALID:
                message = R.string.promo_code_invalid;
                break;
            case PCR_ALREADY_USED:
                message = R.string.promo_code_used;
                break;
            case PCR_NO_INTERNET:
                message = R.string.droNoNet;
                break;
            default:
                return;
        }
        // Only the two successes are shown as plain messages; the invalid, used and offline
        // results are shown as errors.
        MessageDialog.MessageType type = result == PromoCodeDialog.PromoCodeResult.PCR_UNLOCK_LEVELS
                || result == PromoCodeDialog.PromoCodeResult.PCR_REMOVE_ADS
                ? MessageDialog.MessageType.MDT_MESSAGE : MessageDialog.MessageType.MDT_ERROR;
        MessageDialog.show(this, type, getString(R.string.drawer_item_promo_code), getString(message), RC_PROMO_MESSAGE);
    }

    /**
     * Rating opens the app's store page, feedback an e-mail; both end the prompt for good, while
     * "not now" and a cancel let it come back later.
     */
    @Override
    public void onRateDialogResult(RateDialog.RateResult result) {
        UserSettings settings = AppGlobal.getInstance().getDataStore();
        // The choice is stored with the current tier-1 count, so the due check in
        // showPendingPrompt measures from it.
        int count = AppGlobal.getInstance().getStatsTable().getCount(1);
        switch (result) {
            case EP_OK:
                AnalyticsTracker.trackUserAction(AnalyticsTracker.UserAction.EUA_RATE, "yes");
                settings.setUserAskedRate(true);
                settings.setRatePrompt(UserSettings.RateChoice.E_RATED, count);
                openUrl("https://play.google.com/store/apps/details?id=" + getPackageName());
                break;
            case EP_FEEDBACK:
                settings.setRatePrompt(UserSettings.RateChoice.E_NEVER, count);
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + getString(R.string.feedback_subject));
                startActivity(mail);
                break;
            case EP_NEVER:
                settings.setRatePrompt(UserSettings.RateChoice.E_NEVER, count);
                break;
            default:
                // Anything other than the three explicit choices counts as "not now".
                settings.setRatePrompt(UserSettings.RateChoice.E_NOT_NOW, count);
                break;
        }
    }

    @Override
    public void onTrialDialogOfferAccepted() {
        // Accepting the offer opens the store with the purchase started at once.
        openStore(ExpansionConstants.PurchaseType.DIALOG, true);
    }

    @Override
    public void onTrialDialogOfferRenounced() {
        // The offer stays for the day; the dialog comes back tomorrow at the earliest.
    }

    /**
     * The store button opens the store; a like has already opened the page and may have unlocked
     * a level; a +1 answers under RC_PLUS_ONE.
     */
    @Override
    public void onUnlockDialogResult(UnlockDialog.UnlockResult result, int resultCode) {
        switch (result) {
            case UD_STORE:
                // The store opens without starting a purchase, unlike an accepted trial offer.
                openStore(ExpansionConstants.PurchaseType.DIALOG, false);
                break;
            case UD_LIKE:
                // A like may have unlocked a level, so the main screen, top bar and banner are
                // refreshed.
                onLevelsChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSearchGameSelected(WordEntry wordEntry, int categoryId) {
        // This goes through playLesson, so a result picked while a game is on screen is ignored.
        playLesson(wordEntry.group, categoryId);
    }
}
