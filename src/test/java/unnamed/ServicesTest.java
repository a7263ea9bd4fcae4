/*
 * Runs the launcher under Robolectric and checks, test by test, what reaches each outside service
 * and what the screens show in return. Each test starts from resetApp and a fresh local promo-code
 * server; its URL and port reach the app through system properties. Results are read back rather
 * than observed live: sent analytics hits, the next started activity, locally stored achievements
 * and snapshots, and the texts of message dialogs found among the support fragments. Teardown
 * points the properties away, empties the owned SKUs and clears the cached promotions, so one
 * test's purchases or server never leak into the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.TestApp.click;
import static unnamed.TestApp.drawerOpen;
import static unnamed.TestApp.find;
import static unnamed.TestApp.nextStartedForResult;
import static unnamed.TestApp.openDrawer;
import static unnamed.TestApp.reelsFilled;
import static unnamed.TestApp.resetApp;
import static unnamed.TestApp.run;
import static unnamed.TestApp.setStatic;
import static unnamed.TestApp.startFirstRun;
import static unnamed.TestApp.waitFor;
import static unnamed.TestApp.waitForFragment;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.funeasylearn.base.GameActivity;
import com.funeasylearn.base.StoreActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.android.gms.plus.PlusOneButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import unnamed.ExpansionConstants.GameType;
import unnamed.LearningState.WslState;

/**
 * The outside services as the launcher joins them: analytics and crash reports, purchases through
 * the billing stand-in, ads, Play Games (sign-in, achievements, cloud save), the promo code against
 * the stand-in server on 127.0.0.1, and the +1 and like rewards of the unlock dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Created fresh for each test in the setup method and stopped in teardown; tests read the
     * promo codes it received from it.
     */
    private PromoCodeServer server;

    @Before
    public void freshApp() throws Exception {
        // Must come first, so the static reset below and the new server apply to a clean app
        // rather than being overwritten by the reset.
        resetApp();
        // Clears the static promotions map, so promotions computed during an earlier test are not
        // reused when this one reads them.
        setStatic(BillingHelper.PremiumUtils.class, "promotionsByKey", null);
        // a new process has no crash handler yet
        Thread.setDefaultUncaughtExceptionHandler(null);
        // the promo-code server and the internet probe are this machine
        server = new PromoCodeServer(0).start();
        // The server's URL and port are read after start rather than fixed, so both properties
        // must be set only after start returns.
        System.setProperty("unnamed.promo.url", server.getUrl());
        System.setProperty("unnamed.probe.port", String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() throws Exception {
        // Points both properties away from the server about to stop, so app code still running
        // after this test cannot reach it.
        System.setProperty("unnamed.promo.url", "http://127.0.0.1:9/isvalid");
        System.setProperty("unnamed.probe.port", "9");
        server.stop();
        // Owned SKUs are static and shared by every test; a test that adds one would otherwise
        // start the next one already paid.
        BillingHelper2.ownedSkus.clear();
        setStatic(BillingHelper.PremiumUtils.class, "promotionsByKey", null);
    }

    @Test
    public void startSetsUpAnalyticsThatRecordsScreensEventsAndCrashes() throws Exception {
        FragmentActivity activity = startFirstRun();
        // Hits are compared as whole maps by the hit helper, so only exact parameter sets match.
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(activity).getSentHits();
        assertTrue(hits.contains(hit("&t", "screenview", "&cd", GameActivity.class.getName())));
        assertTrue("the language chosen", hits.contains(hit("&t", "event", "&ec", "user-preferences", "&ea", "upref-language", "&el", "en")));
        // Only the first logged Firebase event is checked, so app_open must be logged before any
        // other event at startup.
        assertEquals("app_open", FirebaseAnalytics.getInstance(activity).getLoggedEvents().get(0).first);

        // The setup method cleared the default handler, so whatever is installed now was installed
        // by the app start.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof ExceptionReporter);
        assertTrue(((ExceptionReporter) handler).getExceptionParser() instanceof CrashReporter.StackTraceFormatter);

        // a crash on a worker thread is sent as a fatal exception: thread, short frames, cause
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("boom", new IOException("disk full"));
            }
        }, "worker-7");
        // Joining waits until the uncaught exception has gone through the default handler, so the
        // hit is already recorded when the loop below reads it.
        worker.start();
        worker.join();
        String description = null;
        // Keeps the description of the last exception hit flagged fatal (&exf equal to 1);
        // non-fatal exception hits are ignored.
        for (Map<String, String> sent : GoogleAnalytics.getInstance(activity).getSentHits()) {
            if ("exception".equals(sent.get("&t")) && "1".equals(sent.get("&exf"))) {
                description = sent.get("&exd");
            }
        }
        assertNotNull("a fatal exception hit", description);
        // The expected text is the thread name after an at sign, the exception line, then frames
        // as class and method only; the anonymous Runnable here is ServicesTest$1.
        assertTrue(description, description.startsWith("@worker-7 >> java.lang.IllegalStateException: boom\nat unnamed.ServicesTest$1.run"));
        assertTrue(description, description.contains("\nCause: java.io.IOException: disk full"));
        // A frame with file and line would contain a parenthesis, so none may appear anywhere in
        // the description.
        assertFalse("frames without file and line", description.contains("("));
    }

    @Test
    public void purchasesEndUnpaidThroughTheBillingStandIn() throws Exception {
        FragmentActivity activity = startFirstRun();
        BillingHelper billing = AppGlobal.getInstance().getUserProgress();
        assertEquals(BillingHelper.PremiumState.IPS_NOT_YET, billing.getPremiumState());
        assertEquals(BillingHelper.RemoveAdsState.IRS_NOT_YET, billing.getRemoveAdsState());

        // the locked third level leads to the store
        openDrawer(activity);
        // The tbRand button stands for the locked third level; tapping it while locked shows the
        // unlock dialog instead of switching.
        activity.findViewById(R.id.tbRand).performClick();
        UnlockDialog unlock = waitForFragment(activity, UnlockDialog.class);
        unlock.getDialog().findViewById(R.id.But_Cancel).performClick();
        // The store is only recorded by the shadow, not started, so the test builds it below from
        // the same intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StoreActivity.class.getName(), started.intent.getComponent().getClassName());

        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, started.intent).setup().get();
        Button premium = store.findViewById(R.id.store_premium_button);
        Button removeAds = store.findViewById(R.id.store_remove_ads_button);
        // The buttons stay disabled until the products arrive asynchronously, hence the wait
        // rather than an immediate click.
        waitFor("the store's products", premium::isEnabled);
        String notBought = store.getString(R.string.store_not_bought);
        premium.performClick();
        // A purchase that ends unpaid shows the not-bought text in the message view; remove-ads
        // must then still be usable.
        waitFor("the premium purchase to end", () -> notBought.equals(text(store, R.id.store_message)));
        assertTrue(removeAds.isEnabled());
        removeAds.performClick();
        // Remove-ads is given a fixed half second rather than a wait, because the message already
        // shows the not-bought text and would match at once.
        run(500);
        assertEquals(notBought, text(store, R.id.store_message));
        assertTrue(GoogleAnalytics.getInstance(activity).getSentHits().contains(
                hit("&t", "event", "&ec", "user-action", "&ea", "ua-purchase", "&el", "DIALOG")));

        store.findViewById(R.id.store_close_button).performClick();
        ShadowActivity closed = shadowOf(store);
        assertEquals(Activity.RESULT_CANCELED, closed.getResultCode());
        assertFalse(closed.getResultIntent().getBooleanExtra("purchased", true));
        // The store was built on its own, so its result must be handed to the launcher by hand for
        // the launcher's result handling to run.
        shadowOf(activity).receiveResult(started.intent, closed.getResultCode(), closed.getResultIntent());
        run(200);
        UserSettings settings = AppGlobal.getInstance().getDataStore();
        assertFalse(settings.isUpdateAvailable());
        assertFalse(settings.isAdFree());
        // Level 1 means nothing was unlocked by the cancelled purchase.
        assertEquals(1, AppGlobal.getInstance().getStatsTable().computeLevel());
    }

    @Test
    public void unpaidUsersSeeThePlaceholderInTheBannerAndTheAdCard() throws Exception {
        FragmentActivity activity = startFirstRun();
        ViewGroup banner = activity.findViewById(R.id.main_banner);
        // The banner's AdView is added after start, so the test waits for a child before reading
        // it.
        waitFor("the top banner", () -> banner.getChildCount() > 0);
        assertTrue(showsPlaceholder((AdView) banner.getChildAt(0)));

        // a game starts the native ad provider; once its probe answers, its card holds an ad
        play(activity);
        // With a banner placeholder shown, the promo icon in its place stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.main_banner_promo).getVisibility());
        assertTrue("the bottom banner under the game", showsPlaceholder((AdView) ((ViewGroup) activity.findViewById(R.id.game_banner)).getChildAt(0)));
        AdManager ads = AppGlobal.getInstance().getAdManager();
        // isEnabled is meaningful only once the provider's reachability probe has a result; the
        // probe targets the local server's port.
        waitFor("the ad provider's probe", ads::hasReachabilityResult);
        assertTrue(ads.isEnabled());
        View card = ads.getView(activity);
        ViewGroup container = card.findViewById(R.id.ad_container);
        // The ad is the last child of the card's container, so earlier children are not inspected.
        assertTrue(showsPlaceholder((AdView) container.getChildAt(container.getChildCount() - 1)));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void noAdsOncePaid() throws Exception {
        // a device on which ad cards show between the words
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(64);
        // Owning the premium SKU before startFirstRun makes the app read it as purchased during
        // start.
        BillingHelper2.ownedSkus.add(BillingHelper.PremiumUtils.getPremiumSku());
        FragmentActivity activity = startFirstRun();
        assertEquals(BillingHelper.PremiumState.IPS_PURCHASED, AppGlobal.getInstance().getUserProgress().getPremiumState());
        assertTrue(AppGlobal.getInstance().getDataStore().isUpdateAvailable());

        play(activity);
        // Gives any delayed banner or ad-card insertion time to happen, so the zero counts below
        // are not checked too early.
        run(1000);
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.main_banner)).getChildCount());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.game_banner)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.main_banner_promo).getVisibility());
        assertFalse(AppGlobal.getInstance().getAdManager().isEnabled());
        LessonPagerAdapter pages = (LessonPagerAdapter) ((ViewPager) activity.findViewById(R.id.fragment_game_ntrol)).getAdapter();
        // Every pager position must map to a lesson index of zero or more; an ad card page would
        // fail this.
        for (int position = 0; position < pages.getCount(); position++) {
            assertTrue("page " + position + " holds a word, no ad card", pages.getLessonIndex(position) >= 0);
        }

        // removing the ads alone keeps the levels locked but shows no banner either
        resetApp();
        BillingHelper2.ownedSkus.clear();
        BillingHelper2.ownedSkus.add(BillingHelper.PremiumUtils.getRemoveAdsSku());
        Activity later = StartAppTest.launch();
        waitFor("the reels", () -> reelsFilled(later));
        run(1000);
        assertTrue(AppGlobal.getInstance().getDataStore().isAdFree());
        // Remove-ads alone leaves the level at 1, unlike premium, which marks an update as
        // available.
        assertEquals(1, AppGlobal.getInstance().getStatsTable().computeLevel());
        assertEquals(0, ((ViewGroup) later.findViewById(R.id.main_banner)).getChildCount());
    }

    @Test
    public void playGamesSignsInCountsAchievementsAndKeepsTheCloudSave() throws Exception {
        FragmentActivity activity = startFirstRun();
        PlayGamesManager games = AppGlobal.getInstance().getPlayGames();
        // the user allows the accounts permission that the sign-in asks for
        assertEquals(Manifest.permission.GET_ACCOUNTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.GET_ACCOUNTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor("the sign-in", () -> games.getStatus() == PlayGamesManager.GpsStatus.GPS_SIGNED_IN);
        assertTrue(games.isConnected());

        // the lesson's first game played to its end counts toward the achievements
        GamePager<?> game = play(activity);
        // The word's category is read before the game is played to its end, while the pager still
        // refers to this lesson.
        int category = AppGlobal.getInstance().getSessionManager().getGameDatabase().getGameData().getCategory(game.getLesson().wordId);
        playToTheEnd(activity);
        Map<String, LocalAchievement> achievements = achievements(activity);
        LocalAchievement allGames = achievements.get(activity.getString(R.string.ach_all_games_d1));
        // One finished game type out of seven counts as 100 / 7, which integer division truncates
        // to 14 steps.
        assertEquals("1 of 7 game types", 14, allGames.getCurrentSteps());
        assertEquals(LocalAchievement.STATE_REVEALED, allGames.getState());
        String categoryGoal = activity.getResources().getString(
                activity.getResources().getIdentifier("ach_category_" + category + "_d1", "string", activity.getPackageName()));
        // The category goal's string id is built from the category number, so a category without
        // such a resource would fail in getIdentifier's lookup.
        assertTrue(achievements.get(categoryGoal).getCurrentSteps() > 0);
        // Back leaves the finished game so the drawer is reachable again.
        activity.onBackPressed();
        run(500);

        // the achievements screen
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // the permission request came first
        }
        openDrawer(activity);
        click((ListView) activity.findViewById(R.id.nav_drawer_list), MainNavDrawer.NAV_ACHIEVEMENTS);
        waitFor("the achievements screen", () -> !drawerOpen(activity));
        run(200);
        // Play Games screens are started for a result and only recorded by the shadow, so the
        // action is checked on that intent.
        Intent shown = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shown.getAction());
        assertTrue(GoogleAnalytics.getInstance(activity).getSentHits().contains(
                hit("&t", "event", "&ec", "user-action", "&ea", "ua-game_center", "&el", "")));

        // the cloud save is written, and read back into the local progress
        SparseArray<LearningState> records = AppGlobal.getInstance().getUserDataManager().getRecords();
        // Stays at -1 unless some record has its vocabulary state correct; the loop keeps the last
        // such key.
        int played = -1;
        for (int i = 0; i < records.size(); i++) {
            if (records.valueAt(i).getState(GameType.GAMETYPE_VOCABULARY) == WslState.WSL_CORRECT) {
                played = records.keyAt(i);
            }
        }
        assertTrue(played > 0);
        // Writes the current progress as the snapshot named Snapshot-pt; the wait below polls
        // local storage until it appears.
        games.saveGame((GameActivity) activity);
        waitFor("the snapshot", () -> LocalGamesStore.get(activity).readSnapshot("Snapshot-pt") != null);
        assertNotNull(new SaveGameData(LocalGamesStore.get(activity).readSnapshot("Snapshot-pt")).getDescription());
        // Removing the record locally means only a cloud load can bring it back, which is what the
        // final assertion proves.
        records.remove(played);
        // Message dialogs left open would be counted by the restored-message wait, so they are
        // closed first.
        closeMessages(activity);
        openDrawer(activity);
        click((ListView) activity.findViewById(R.id.nav_drawer_list), MainNavDrawer.NAV_CLOUD_LOAD);
        String restored = activity.getString(R.string.cloud_load_done);
        waitFor("the restored message", () -> messages(activity).contains(restored));
        assertEquals(WslState.WSL_CORRECT, records.get(played).getState(GameType.GAMETYPE_VOCABULARY));
    }

    @Test
    public void aPromoCodeReachesTheServerAndIsRefused() throws Exception {
        FragmentActivity activity = startFirstRun();
        // The code holds a space and is still sent as typed; the server received exactly this
        // string.
        assertEquals(activity.getString(R.string.promo_code_invalid), submitPromoCode(activity, "SPRING 24"));
        assertEquals(Collections.singletonList("SPRING 24"), server.getReceivedCodes());
        UserSettings settings = AppGlobal.getInstance().getDataStore();
        assertFalse(settings.isUnlockedUpdate());
        assertFalse(settings.isAdFree());
        // A refused code changes neither the update, the ad-free flag nor the level.
        assertEquals(1, AppGlobal.getInstance().getStatsTable().computeLevel());

        // Done pressed twice on the keyboard while the check runs sends the code once
        closeMessages(activity);
        openDrawer(activity);
        click((ListView) activity.findViewById(R.id.nav_drawer_list), MainNavDrawer.NAV_PROMO_CODE);
        EditText field = waitForFragment(activity, PromoCodeDialog.class).getDialog().findViewById(R.id.code_field);
        // A different code from the first, so the received list shows whether this one was sent
        // once or twice.
        field.setText("SPRING 25");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("the answer", () -> !messages(activity).isEmpty());
        // Waits on after the first answer so a second request, if one were made, would have time
        // to reach the server before the count is checked.
        run(1000);
        // Exactly two codes in total: one from the first submit and one from both presses of Done.
        assertEquals(Arrays.asList("SPRING 24", "SPRING 25"), server.getReceivedCodes());
    }

    @Test
    public void theCloudSaveOutlivesItsCallerAndAConflictKeepsBothSides() throws Exception {
        FragmentActivity activity = startFirstRun();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // a save asked for before the sign-in, by a screen that is gone when the sign-in comes
        PlayGamesManager games = new PlayGamesManager(activity);
        games.signIn(activity);
        games.saveGame((GameActivity) activity);
        ((WeakReference<?>) TestApp.get(games, PlayGamesManager.class, "saveCallback")).clear();
        // Starting the activity carries on with the sign-in; the save must then go ahead although
        // its caller reference is empty.
        games.onActivityStart(activity);
        run(200);
        assertTrue(games.isConnected());

        // a conflict whose remote copy is the longer: the merged save keeps the local word too
        Method resolve = PlayGamesManager.class.getDeclaredMethod("resolveConflicts", Snapshots.OpenSnapshotResult.class, int.class);
        resolve.setAccessible(true);
        // Local copy holds word 1, the conflicting remote copy words 2 and 3; merged they give
        // three learned words.
        resolve.invoke(games, new Snapshots.OpenSnapshotResult(new GamesStatus(4004), new Snapshot("Snapshot-pt", save(1), ""), "conflict",
                new Snapshot("Snapshot-pt", save(2, 3), "")), 0);
        assertEquals("3 words learned", new SaveGameData(LocalGamesStore.get(activity).readSnapshot("Snapshot-pt")).getDescription());
    }

    @Test
    public void withoutANetworkNoAdNoPlusOneAndThePromoCodeSaysNoInternet() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network from before start, so every network check made at startup sees none.
        shadowOf(network).setActiveNetworkInfo(null);
        FragmentActivity activity = startFirstRun();
        // Lets any delayed banner load run before checking that none was added.
        run(1000);
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.main_banner)).getChildCount());
        // in its place the promo icon, which opens the store
        View promo = activity.findViewById(R.id.main_banner_promo);
        assertEquals(View.VISIBLE, promo.getVisibility());
        assertNotNull(((ImageView) activity.findViewById(R.id.main_banner_icon)).getDrawable());
        assertEquals(activity.getString(R.string.banner_caption), text(activity, R.id.main_banner_caption));
        promo.performClick();
        // The promo icon starts the store for a result, like the unlock dialog's cancel button.
        assertEquals(StoreActivity.class.getName(), nextStartedForResult(activity).intent.getComponent().getClassName());

        // Without a network the dialog answers with the no-internet text before any request, so
        // the server's list stays empty.
        assertEquals(activity.getString(R.string.droNoNet), submitPromoCode(activity, "SPRING"));
        assertTrue(server.getReceivedCodes().isEmpty());
        // Back closes the message dialog so the drawer can be opened.
        activity.onBackPressed();
        run(200);

        openDrawer(activity);
        activity.findViewById(R.id.tbRand).performClick();
        UnlockDialog unlock = waitForFragment(activity, UnlockDialog.class);
        // The +1 button of the unlock dialog is hidden but keeps its space when there is no
        // network.
        assertEquals(View.INVISIBLE, unlock.getDialog().findViewById(R.id.ulfLike).getVisibility());
    }

    @Test
    public void unlockDialogRewardsALikeAndAPlusOne() throws Exception {
        FragmentActivity activity = startFirstRun();
        UserSettings settings = AppGlobal.getInstance().getDataStore();
        openDrawer(activity);

        // a like opens the page and unlocks the second level for a week
        activity.findViewById(R.id.tbIntermediate).performClick();
        UnlockDialog like = waitForFragment(activity, UnlockDialog.class);
        like.getDialog().findViewById(R.id.ulfLikeBtn).performClick();
        run(200);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("www.facebook.com", page.getData().getHost());
        assertFalse(settings.isLikePromptPending());
        // The like reward lasts seven days, kept as the expiry in days, and raises the level to 2.
        assertEquals(7, settings.getInfoExpiryDays());
        assertEquals(2, AppGlobal.getInstance().getStatsTable().computeLevel());
        assertTrue(GoogleAnalytics.getInstance(activity).getSentHits().contains(
                hit("&t", "event", "&ec", "user-action", "&ea", "ua-like", "&el", "yes")));
        // The dialog closes on its own after the like; the second tap comes once it is gone, so it
        // switches the difficulty instead.
        waitFor("the dialog to close", () -> find(activity, UnlockDialog.class) == null);
        activity.findViewById(R.id.tbIntermediate).performClick();
        run(200);
        assertEquals(2, settings.getDifficulty());

        // a +1 for the third level brings the day's discount
        activity.findViewById(R.id.tbRand).performClick();
        UnlockDialog plus = waitForFragment(activity, UnlockDialog.class);
        PlusOneButton plusOne = plus.getDialog().findViewById(R.id.ulfLike);
        assertEquals(View.VISIBLE, plusOne.getVisibility());
        // The +1 view's first child receives the click, which starts a view intent for a result.
        plusOne.getChildAt(0).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10, sent.requestCode);
        assertEquals(Intent.ACTION_VIEW, sent.intent.getAction());
        // Delivering RESULT_OK by hand is what grants the reward: the trial dialog, the discount
        // and the promo.
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, null);
        TrialDialog trial = waitForFragment(activity, TrialDialog.class);
        assertNotNull(trial);
        // The +1 offer is used up once rewarded.
        assertFalse(settings.isPlusPromo());
        assertEquals(4, BillingHelper.PremiumUtils.getCurrentDiscount());
        assertTrue(AppGlobal.getInstance().getUserProgress().isPromoAvailable());
    }

    @Test
    public void anAchievementReachingItsTargetIsUnlockedOnceAndStaysUnlocked() throws Exception {
        // signedIn gives the tracker a connected player, so unlocks reach the local achievement
        // store.
        FragmentActivity activity = signedIn(startFirstRun());
        AchievementTracker tracker = AppGlobal.getInstance().getAchievementTracker();
        String id = activity.getString(R.string.ach_all_games_d1);
        // GAMETYPE_INVALID is skipped by the loop below, so it is not counted as a type.
        int types = GameType.values().length - 1;

        // each game type played at difficulty 1 sends only the growth of its percent
        int played = 0;
        for (GameType type : GameType.values()) {
            if (type == GameType.GAMETYPE_INVALID) {
                continue;
            }
            // The same word at difficulty 1 for each type; refreshGoals then moves the counted
            // progress into the stored achievement.
            tracker.recordGameProgress(1000, type, 1);
            tracker.refreshGoals();
            played++;
            LocalAchievement goal = achievements(activity).get(id);
            // Integer percent of types played: with 7 types the steps go 14, 28, 42, 57, 71, 85,
            // then 100 at the last.
            assertEquals(played * 100 / types, goal.getCurrentSteps());
            // The goal unlocks only at the last type, never earlier.
            assertEquals(played == types, goal.getState() == LocalAchievement.STATE_UNLOCKED);
        }
        // After the refreshes nothing is left queued for sending.
        assertFalse(tracker.hasPendingUpdates());
        // a word of no category with goals leaves the category goals be
        tracker.recordGameProgress(1, GameType.GAMETYPE_VOCABULARY, 1);
        // Word 1 changes no goal, so nothing is queued.
        assertFalse(tracker.hasPendingUpdates());
        tracker.recordGameProgress(1000, GameType.GAMETYPE_VOCABULARY, 1);
        // The all-games goal is already unlocked, so new progress on it is not queued again.
        assertFalse("an unlocked goal is not sent again", pending(tracker).contains(id));

        // a later start learns the unlock from the snapshot and does not count the goal again
        resetApp();
        Activity later = StartAppTest.launch();
        waitFor("the reels", () -> reelsFilled(later));
        signedIn(later);
        tracker = AppGlobal.getInstance().getAchievementTracker();
        tracker.recordGameProgress(1000, GameType.GAMETYPE_VOCABULARY, 1);
        assertFalse(pending(tracker).contains(id));
        // Steps stay at 100 rather than being counted up a second time after the restart.
        assertEquals(100, achievements(later).get(id).getCurrentSteps());
    }

    // helpers ----------------------------------------------------------------------------------

    /** The user allows the accounts permission; the local player signs in. */
    private static <A extends Activity> A signedIn(A activity) throws InterruptedException {
        // Grants the permission and delivers the result with request code 2, as the app's own
        // request would receive, then waits for the signed-in status.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.GET_ACCOUNTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor("the sign-in", () -> AppGlobal.getInstance().getPlayGames().getStatus() == PlayGamesManager.GpsStatus.GPS_SIGNED_IN);
        // Gives the code run on sign-in time to finish before the caller reads achievements.
        run(200);
        return activity;
    }

    /** Shuffle until the play button shows, then play: the lesson's first game. */
    private static GamePager<?> play(Activity activity) throws InterruptedException {
        GamePager<?> game = TestApp.play(activity);
        // Lets the game's pages and banner settle before the caller inspects them.
        run(500);
        return game;
    }

    /** Taps "Next" on every page of the vocabulary game; the last one ends it. */
    private static void playToTheEnd(Activity activity) throws InterruptedException {
        GamePager<?> game = AppGlobal.getInstance().getSessionManager().getCurrentGame();
        // At most 20 taps, each followed by a second; the loop stops as soon as the session holds
        // a different game, and the assertion fails if none came.
        for (int i = 0; i < 20 && AppGlobal.getInstance().getSessionManager().getCurrentGame() == game; i++) {
            ViewPager pages = activity.findViewById(R.id.fragment_game_ntrol);
            // instantiateItem returns the fragment already shown at the current position, from
            // which the speech button is tapped.
            Fragment page = (Fragment) pages.getAdapter().instantiateItem(pages, pages.getCurrentItem());
            page.getView().findViewById(R.id.button_speech).performClick();
            run(1000);
        }
        assertTrue("the game ended", AppGlobal.getInstance().getSessionManager().getCurrentGame() != game);
    }

    /** Types the code into the drawer's promo-code dialog and submits it; the message shown. */
    private static String submitPromoCode(FragmentActivity activity, String code) throws InterruptedException {
        openDrawer(activity);
        click((ListView) activity.findViewById(R.id.nav_drawer_list), MainNavDrawer.NAV_PROMO_CODE);
        PromoCodeDialog dialog = waitForFragment(activity, PromoCodeDialog.class);
        ((EditText) dialog.getDialog().findViewById(R.id.code_field)).setText(code);
        Button submit = dialog.getDialog().findViewById(R.id.bOK);
        // The submit button must be enabled once text is present; a disabled one would make the
        // click do nothing.
        assertTrue(submit.isEnabled());
        submit.performClick();
        waitFor("the answer", () -> !messages(activity).isEmpty());
        // Submitting closes the promo-code dialog before the answer appears.
        assertNull(find(activity, PromoCodeDialog.class));
        // The first message shown is taken as the answer; callers close messages first when
        // earlier ones may be open.
        return messages(activity).get(0);
    }

    /** The user closes the message dialogs shown. */
    private static void closeMessages(FragmentActivity activity) throws InterruptedException {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Fragments whose dialog is null are not shown and are skipped.
            if (fragment instanceof MessageDialog && ((MessageDialog) fragment).getDialog() != null) {
                ((MessageDialog) fragment).getDialog().findViewById(R.id.bOK).performClick();
            }
        }
        // Polls until no message dialog remains, so a close that finishes later is still awaited.
        waitFor("the messages to close", () -> messages(activity).isEmpty());
    }

    /** The texts of the message dialogs shown. */
    private static List<String> messages(FragmentActivity activity) {
        // Collected in the fragment manager's order, which callers rely on when taking the first
        // text.
        List<String> texts = new java.util.ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MessageDialog && ((MessageDialog) fragment).getDialog() != null) {
                texts.add(text(((MessageDialog) fragment).getDialog(), R.id.messageText));
            }
        }
        return texts;
    }

    /** A cloud save in which the words are learned in every game type. */
    private static byte[] save(int... words) {
        SparseArray<LearningState> records = new SparseArray<>();
        for (int word : words) {
            records.put(word, new LearningState(word, 0, 0x11111110));
        }
        // Only the learning records are filled; the other four parts of the save are passed as
        // null.
        return new SaveGameData(records, null, null, null, null).toBytes();
    }

    /**
     * A later achievement with the same id replaces an earlier one in the map.
     */
    private static Map<String, LocalAchievement> achievements(Activity activity) {
        Map<String, LocalAchievement> byId = new HashMap<>();
        for (LocalAchievement achievement : LocalGamesStore.get(activity).loadAchievements()) {
            byId.put(achievement.getAchievementId(), achievement);
        }
        return byId;
    }

    /**
     * Reads the tracker's pending queue field directly, keeping only the achievement ids.
     */
    private static List<String> pending(AchievementTracker tracker) {
        List<String> ids = new java.util.ArrayList<>();
        for (AchievementGoal goal : tracker.pendingUpdates) {
            ids.add(goal.getAchievementId());
        }
        return ids;
    }

    private static boolean showsPlaceholder(AdView ad) {
        // An ad showing the placeholder has exactly one child, described as "ad"; contentEquals
        // returns false for a null description.
        return ad.getChildCount() == 1 && "ad".contentEquals(ad.getChildAt(0).getContentDescription());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Map<String, String> hit(String... keysAndValues) {
        Map<String, String> hit = new HashMap<>();
        // Keys and values alternate, so an odd count throws at the missing value; a repeated key
        // keeps its last value. A sent hit matches only when its map holds exactly these pairs and
        // no others.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            hit.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return hit;
    }
}
