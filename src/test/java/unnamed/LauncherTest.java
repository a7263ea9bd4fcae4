/*
 * Drives the app's launcher through Robolectric as a user would: the first-run language chooser,
 * the reels, shuffle and play, the difficulty row, the navigation drawer and the tutorial. Each
 * test starts from resetApp and a loopback server socket whose port is handed to the ad probe
 * through a system property, so the banner path has something to reach. The static TestApp helpers
 * (launch, startFirstRun, run, waitFor, click and others) advance the main looper and find views
 * and fragments. The paid state is shared through BillingHelper2.ownedSkus, a static collection,
 * which is why it is cleared after every test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.TestApp.choose;
import static unnamed.TestApp.click;
import static unnamed.TestApp.drawerOpen;
import static unnamed.TestApp.find;
import static unnamed.TestApp.launch;
import static unnamed.TestApp.openDrawer;
import static unnamed.TestApp.reelsFilled;
import static unnamed.TestApp.resetApp;
import static unnamed.TestApp.rowOf;
import static unnamed.TestApp.run;
import static unnamed.TestApp.startFirstRun;
import static unnamed.TestApp.titles;
import static unnamed.TestApp.waitFor;
import static unnamed.TestApp.waitForFragment;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher as a user drives it: the start flow, the main screen's reels, shuffle and play, the
 * difficulty, the drawer and the tutorial.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Listening socket on a free loopback port; the tests never call accept, so any connection the
     * probe makes can only complete through the OS backlog.
     */
    private ServerSocket adServer;

    /**
     * Runs before every test: clears the app's state, then opens the ad server. The port property
     * is set only after the socket is bound, since port 0 lets the OS pick the number.
     */
    @Before
    public void freshApp() throws Exception {
        resetApp();
        // The ad reachability probe asks a local port instead of the internet.
        adServer = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        System.setProperty("unnamed.probe.port", String.valueOf(adServer.getLocalPort()));
    }

    @After
    public void closeAdServer() throws Exception {
        // Points the property away from the port of the server that closes next, so a later test
        // does not reuse it.
        System.setProperty("unnamed.probe.port", "9");
        adServer.close();
        // The owned SKUs are static, so a paid state added by one test would otherwise carry into
        // the next.
        BillingHelper2.ownedSkus.clear();
    }

    /**
     * Two launches against one stored state: the first must pass through the language chooser, and
     * the second, after resetApp, reads the stored language and goes straight to the reels.
     */
    @Test
    public void firstRunAsksForTheLanguageALaterRunGoesStraightToTheReels() throws Exception {
        FragmentActivity first = launch();
        LanguageDialogFragment chooser = waitForFragment(first, LanguageDialogFragment.class);
        // Back on the chooser of a first run: it stays, as a language is needed
        chooser.getDialog().onBackPressed();
        // Gives the dialog 500 ms to react, so the same-instance and still-showing checks below
        // would catch a delayed dismissal.
        run(500);
        assertSame(chooser, find(first, LanguageDialogFragment.class));
        assertTrue(chooser.getDialog().isShowing());
        assertNull("no main screen before a language is chosen", find(first, ShuffleGroupFragment.class));

        choose(chooser, "en");
        waitFor("the reels", () -> reelsFilled(first));
        assertEquals("en", AppGlobal.getInstance().getDataStore().getLanguageCode());
        // Checked by containment, so extra categories or a different order on the first reel do
        // not fail the test; the second reel only has to be non-empty.
        assertTrue(titles(first.findViewById(R.id.ls_list_1)).containsAll(Arrays.asList("Animais", "Comida", "Casa")));
        assertFalse(titles(first.findViewById(R.id.ls_list_2)).isEmpty());
        // the learning records were read on the way (favourites and achievements need them)
        assertNotNull(AppGlobal.getInstance().getUserDataManager().getRecords());
        assertNotNull(AppGlobal.getInstance().getUserDataManager().getWordStats());
        // an unpaid user gets the top banner once the ad server answers
        waitFor("the banner", () -> ((ViewGroup) first.findViewById(R.id.main_banner)).getChildCount() > 0);
        assertTrue(((ViewGroup) first.findViewById(R.id.main_banner)).getChildAt(0) instanceof AdView);

        // a later start of the app, with the stored settings
        resetApp();
        FragmentActivity later = launch();
        waitFor("the reels of the later run", () -> reelsFilled(later));
        // The stored language code from the first run is what keeps the chooser away here.
        assertNull(find(later, LanguageDialogFragment.class));
        // Back soon after the start: the shuffle help, due 5 s later, finds the main screen gone
        later.onBackPressed();
        assertTrue(later.isFinishing());
        // Takes the activity through pause, stop and destroy via StartAppTest's controller. The
        // 6000 ms run then passes the 5 s help delay, so the delayed help fires after the main
        // screen is gone and must not throw.
        StartAppTest.controller.pause().stop().destroy();
        run(6000);
    }

    /**
     * A paid user, set up before the launch, picks the top difficulty, shuffles and plays. The
     * game must carry the lesson shown on the second reel at that level, with no banner.
     */
    @Test
    public void shuffleThenPlayStartsTheLessonAtTheChosenDifficulty() throws Exception {
        // a paid user: every level is open, and no banner
        AppGlobal.getInstance(RuntimeEnvironment.getApplication());
        // The promotions are set up before their SKUs are read; both the promo and premium SKUs
        // are then marked as owned, all before startFirstRun, so the launch already sees the
        // purchases.
        BillingHelper.PremiumUtils.initPromotions();
        BillingHelper2.ownedSkus.add(BillingHelper.PremiumUtils.getPromoSku());
        BillingHelper2.ownedSkus.add(BillingHelper.PremiumUtils.getPremiumSku());
        FragmentActivity activity = startFirstRun();

        openDrawer(activity);
        activity.findViewById(R.id.tbRand).performClick();
        run(100);
        // Level 3 is accepted at once here, whereas the same button opens the unlock dialog for
        // the unpaid user of the next test.
        assertEquals(3, AppGlobal.getInstance().getDataStore().getDifficulty());
        activity.onBackPressed();
        waitFor("the drawer to close", () -> !drawerOpen(activity));

        activity.findViewById(2).performClick(); // shuffle
        // The play view is looked up only once it exists, so the shuffle's result has settled
        // before the lesson is read.
        waitFor("the reels to settle", () -> activity.findViewById(1) != null);
        Fragment main = find(activity, ShuffleGroupFragment.class);
        // The lesson is taken from the second reel's page fragment before play, so it can be
        // compared with the lesson the game loads.
        WordEntry lesson = ((LoopPageFragment) main.getChildFragmentManager().findFragmentById(R.id.ls_list_2)).getCurrentItem();
        activity.findViewById(1).performClick(); // play
        GameSessionManager sessions = AppGlobal.getInstance().getSessionManager();
        waitFor("the game", () -> sessions.getCurrentGame() != null && sessions.getCurrentGame().getGame() != null
                && sessions.getCurrentGame().getGame().isLoaded());

        GamePager<?> game = sessions.getCurrentGame();
        assertEquals(ExpansionConstants.GameType.GAMETYPE_VOCABULARY, game.getGameType());
        assertEquals(lesson.wordId, game.getLesson().wordId);
        assertEquals(3, game.getCurrentLevel());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.game_container).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.main_title)).getText().toString().startsWith(lesson.word));
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.main_banner)).getChildCount());
        // the first game asks once about the phonemes
        PhonemeDialog phonemes = waitForFragment(activity, PhonemeDialog.class);
        // Turning phonemes on must both store the choice and clear the flag that shows this
        // dialog, so it is asked once.
        phonemes.getDialog().findViewById(R.id.phoneme_on_button).performClick();
        run(100);
        assertTrue(AppGlobal.getInstance().getDataStore().isUsePhonemes());
        assertFalse(AppGlobal.getInstance().getDataStore().isPhonemeDialog());
    }

    /**
     * An unpaid user taps the locked intermediate and advanced levels. Each tap opens the unlock
     * dialog and leaves beginner (difficulty 1) selected.
     */
    @Test
    public void aLockedDifficultyOpensTheUnlockDialogAndStaysUnchosen() throws Exception {
        FragmentActivity activity = startFirstRun();
        openDrawer(activity);

        activity.findViewById(R.id.tbIntermediate).performClick();
        UnlockDialog unlock = waitForFragment(activity, UnlockDialog.class);
        // The dialog's needed field must read exactly "1000" as text.
        assertEquals("1000", ((TextView) unlock.getDialog().findViewById(R.id.UdFrag_Needed)).getText().toString());
        assertEquals(1, AppGlobal.getInstance().getDataStore().getDifficulty());
        assertTrue(((CompoundButton) activity.findViewById(R.id.tbBeginner)).isChecked());
        assertFalse(((CompoundButton) activity.findViewById(R.id.tbIntermediate)).isChecked());
        // The intermediate level's dialog shows its like button; the advanced one below shows
        // neither like button.
        assertTrue(unlock.getDialog().findViewById(R.id.ulfInterLikeBtn).isShown());

        // the advanced level's dialog has no like, so it offers none
        unlock.getDialog().onBackPressed();
        waitFor("the dialog to close", () -> find(activity, UnlockDialog.class) == null);
        activity.findViewById(R.id.tbRand).performClick();
        UnlockDialog advanced = waitForFragment(activity, UnlockDialog.class);
        assertFalse(advanced.getDialog().findViewById(R.id.ulfLikeBtn).isShown());
        assertFalse(advanced.getDialog().findViewById(R.id.ulfInterLikeBtn).isShown());

        // the row's view made again, as from the back stack: a tap still reaches the activity
        advanced.getDialog().onBackPressed();
        waitFor("the dialog to close", () -> find(activity, UnlockDialog.class) == null);
        Fragment row = activity.getSupportFragmentManager().findFragmentById(R.id.difficulty_container);
        // Detaching and then attaching the row with commitNow destroys and rebuilds its view at
        // once. The tap that follows therefore exercises listeners bound to the new view, not the
        // old one.
        activity.getSupportFragmentManager().beginTransaction().detach(row).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(row).commitNow();
        activity.findViewById(R.id.tbIntermediate).performClick();
        waitForFragment(activity, UnlockDialog.class);
    }

    /**
     * The drawer lists eight titled top items; Settings swaps the list for its sub-items; the
     * sound switch flips the stored setting and its own check state and leaves the drawer open;
     * Back restores the top list.
     */
    @Test
    public void drawerShowsItsItemsAndASwitchChangesTheSetting() throws Exception {
        FragmentActivity activity = startFirstRun();
        openDrawer(activity);

        ListView list = (ListView) activity.findViewById(R.id.nav_drawer_list);
        assertEquals(Arrays.asList("Search", "Language", "Settings", "Achievements", "Restore progress",
                "Tutorial", "Promo code", "Rate the app"), items(list));
        // click targets an item by its MainNavDrawer position constant, not by its title; the
        // waits below then poll the titles until the list has been swapped.
        click(list, MainNavDrawer.NAV_SETTINGS);
        waitFor("the settings", () -> titles(list).contains("Sound"));
        assertEquals(Arrays.asList("Back", "Sound", "Word of the day", "Phonemes"), items(list));

        assertTrue(AppGlobal.getInstance().getDataStore().isSoundEnabled());
        click(list, MainNavDrawer.NAV_SOUND);
        run(100);
        assertFalse(AppGlobal.getInstance().getDataStore().isSoundEnabled());
        // The row's title view is itself the CompoundButton, so its check state must follow the
        // stored setting.
        assertFalse(((CompoundButton) rowOf(list, MainNavDrawer.NAV_SOUND).findViewById(R.id.title)).isChecked());
        assertTrue("a switch leaves the drawer open", drawerOpen(activity));

        click(list, MainNavDrawer.NAV_SETTINGS_BACK);
        waitFor("the top items", () -> titles(list).contains("Search"));
    }

    /**
     * The first start plays three tutorial steps, over the menu, shuffle and search buttons. Once
     * they end the drawer is unlocked, and the drawer's tutorial item replays only the menu and
     * search steps.
     */
    @Test
    public void tutorialHighlightsTheTaggedViewsAndComesBackFromTheDrawer() throws Exception {
        FragmentActivity activity = startFirstRun();
        View menu = activity.findViewById(R.id.main_menu_button);
        // the first start: the menu, the shuffle step and the search
        showsSteps(activity, new int[]{R.string.tutorial_main_settings, R.string.tutorial_main_shuffle,
                R.string.tutorial_main_search}, new View[]{menu, activity.findViewById(2),
                activity.findViewById(R.id.main_search_button)});
        // Checked after the last step, so the drawer opens again once the tutorial has hidden.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED,
                ((DrawerLayout) activity.findViewById(R.id.game_root)).getDrawerLockMode(GravityCompat.START));

        // the drawer's tutorial item shows every step again
        menu.performClick();
        waitFor("the drawer", () -> drawerOpen(activity));
        click((ListView) activity.findViewById(R.id.nav_drawer_list), MainNavDrawer.NAV_HELP);
        showsSteps(activity, new int[]{R.string.tutorial_main_settings, R.string.tutorial_main_search},
                new View[]{menu, activity.findViewById(R.id.main_search_button)});
    }

    /** Each step's text shows with the tap area over its view; "Got it" moves on; then it hides. */
    private static void showsSteps(Activity activity, int[] texts, View[] targets) throws Exception {
        View frame = activity.findViewById(R.id.tutorial_frame);
        TextView text = (TextView) activity.findViewById(R.id.tutorial_text);
        // texts and targets are paired by index, so both arrays must have the same length. Each
        // step must be visible with the tap layer over its view before its text is checked, and
        // the 200 ms run after Got it lets the next step appear.
        for (int i = 0; i < texts.length; i++) {
            View target = targets[i];
            waitFor("step " + i, () -> frame.isShown() && highlights(activity, target));
            assertEquals(activity.getString(texts[i]), text.getText().toString());
            activity.findViewById(R.id.tutorial_got_it).performClick();
            run(200);
        }
        assertFalse(frame.isShown());
    }

    // helpers ---------------------------------------------------------------------------------

    /** The titles of the drawer's current items. */
    private static List<String> items(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            NavDrawerController.NavItem item = (NavDrawerController.NavItem) list.getItemAtPosition(i);
            // Items without a title are left out, so only titled rows are compared.
            if (item.title != null) {
                out.add(item.title);
            }
        }
        return out;
    }

    /** The tutorial's tap area lies over the view. */
    private static boolean highlights(Activity activity, View target) {
        Rect hole = new Rect(), view = new Rect();
        View layer = activity.findViewById(R.id.tutorial_click_layer);
        // getGlobalVisibleRect returns false for a view with nothing visible, so a hidden layer or
        // target fails the check. The target's visible rectangle must then lie wholly inside the
        // layer's.
        return layer.getGlobalVisibleRect(hole) && target.getGlobalVisibleRect(view) && hole.contains(view);
    }
}
