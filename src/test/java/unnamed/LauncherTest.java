package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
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
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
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

    private ServerSocket adServer;

    @Before
    public void freshApp() throws Exception {
        resetApp();
        // The ad reachability probe asks a local port instead of the internet.
        adServer = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        System.setProperty("unnamed.probe.port", String.valueOf(adServer.getLocalPort()));
    }

    @After
    public void closeAdServer() throws Exception {
        System.setProperty("unnamed.probe.port", "9");
        adServer.close();
        BillingHelper2.ownedSkus.clear();
    }

    @Test
    public void firstRunAsksForTheLanguageALaterRunGoesStraightToTheReels() throws Exception {
        FragmentActivity first = launch();
        LanguageDialogFragment chooser = waitForFragment(first, LanguageDialogFragment.class);
        assertNull("no main screen before a language is chosen", find(first, ShuffleGroupFragment.class));

        choose(chooser, "en");
        waitFor("the reels", () -> reelsFilled(first));
        assertEquals("en", AppGlobal.getInstance().getDataStore().getLanguageCode());
        assertTrue(titles(first.findViewById(R.id.ls_list_1)).containsAll(Arrays.asList("Animais", "Comida", "Casa")));
        assertFalse(titles(first.findViewById(R.id.ls_list_2)).isEmpty());
        // the learning records were read on the way (favourites and achievements need them)
        assertNotNull(AppGlobal.getInstance().getLessonManager().getRecords());
        assertNotNull(AppGlobal.getInstance().getLessonManager().getWordStats());
        // an unpaid user gets the top banner once the ad server answers
        waitFor("the banner", () -> ((ViewGroup) first.findViewById(R.id.main_banner)).getChildCount() > 0);
        assertTrue(((ViewGroup) first.findViewById(R.id.main_banner)).getChildAt(0) instanceof AdView);

        // a later start of the app, with the stored settings
        resetApp();
        FragmentActivity later = launch();
        waitFor("the reels of the later run", () -> reelsFilled(later));
        assertNull(find(later, LanguageDialogFragment.class));
    }

    @Test
    public void shuffleThenPlayStartsTheLessonAtTheChosenDifficulty() throws Exception {
        // a paid user: every level is open, and no banner
        AppGlobal.getInstance(RuntimeEnvironment.getApplication());
        BillingHelper.PremiumUtils.initPromotions();
        BillingHelper2.ownedSkus.add(BillingHelper.PremiumUtils.getPromoSku());
        BillingHelper2.ownedSkus.add(BillingHelper.PremiumUtils.getPremiumSku());
        FragmentActivity activity = startFirstRun();

        activity.findViewById(R.id.main_menu_button).performClick();
        waitFor("the drawer", () -> drawerOpen(activity));
        activity.findViewById(R.id.tbRand).performClick();
        run(100);
        assertEquals(3, AppGlobal.getInstance().getDataStore().getDifficulty());
        activity.onBackPressed();
        waitFor("the drawer to close", () -> !drawerOpen(activity));

        activity.findViewById(2).performClick(); // shuffle
        waitFor("the reels to settle", () -> activity.findViewById(1) != null);
        Fragment main = find(activity, ShuffleGroupFragment.class);
        WordEntry lesson = ((LoopPageFragment) main.getChildFragmentManager().findFragmentById(R.id.ls_list_2)).getCurrentItem();
        activity.findViewById(1).performClick(); // play
        GameSessionManager sessions = AppGlobal.getInstance().getSessionManager();
        waitFor("the game", () -> sessions.getCurrentGame() != null && sessions.getCurrentGame().getGame() != null
                && sessions.getCurrentGame().getGame().isLoaded());

        GamePager<?> game = sessions.getCurrentGame();
        assertEquals(ExpansionConstants.GameType.GAMETYPE_VOCABULARY, game.getGameType());
        assertEquals(lesson.wordId, game.getHelper().wordId);
        assertEquals(3, game.getCurrentLevel());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.game_container).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.main_title)).getText().toString().startsWith(lesson.word));
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.main_banner)).getChildCount());
        // the first game asks once about the phonemes
        PhonemeDialog phonemes = waitForFragment(activity, PhonemeDialog.class);
        phonemes.getDialog().findViewById(R.id.phoneme_on_button).performClick();
        run(100);
        assertTrue(AppGlobal.getInstance().getDataStore().isUsePhonemes());
        assertFalse(AppGlobal.getInstance().getDataStore().isPhonemeDialog());
    }

    @Test
    public void aLockedDifficultyOpensTheUnlockDialogAndStaysUnchosen() throws Exception {
        FragmentActivity activity = startFirstRun();
        activity.findViewById(R.id.main_menu_button).performClick();
        waitFor("the drawer", () -> drawerOpen(activity));

        activity.findViewById(R.id.tbIntermediate).performClick();
        UnlockDialog unlock = waitForFragment(activity, UnlockDialog.class);
        assertEquals("1000", ((TextView) unlock.getDialog().findViewById(R.id.UdFrag_Needed)).getText().toString());
        assertEquals(1, AppGlobal.getInstance().getDataStore().getDifficulty());
        assertTrue(((CompoundButton) activity.findViewById(R.id.tbBeginner)).isChecked());
        assertFalse(((CompoundButton) activity.findViewById(R.id.tbIntermediate)).isChecked());
    }

    @Test
    public void drawerShowsItsItemsAndASwitchChangesTheSetting() throws Exception {
        FragmentActivity activity = startFirstRun();
        activity.findViewById(R.id.main_menu_button).performClick();
        waitFor("the drawer", () -> drawerOpen(activity));

        ListView list = (ListView) activity.findViewById(R.id.nav_drawer_list);
        assertEquals(Arrays.asList("Search", "Language", "Settings", "Achievements", "Restore progress",
                "Tutorial", "Promo code", "Rate the app"), items(list));
        click(list, MainNavDrawer.NAV_SETTINGS);
        waitFor("the settings", () -> titles(list).contains("Sound"));
        assertEquals(Arrays.asList("Back", "Sound", "Word of the day", "Phonemes"), items(list));

        assertTrue(AppGlobal.getInstance().getDataStore().isSoundEnabled());
        click(list, MainNavDrawer.NAV_SOUND);
        run(100);
        assertFalse(AppGlobal.getInstance().getDataStore().isSoundEnabled());
        assertFalse(((CompoundButton) rowOf(list, MainNavDrawer.NAV_SOUND).findViewById(R.id.title)).isChecked());
        assertTrue("a switch leaves the drawer open", drawerOpen(activity));

        click(list, MainNavDrawer.NAV_SETTINGS_BACK);
        waitFor("the top items", () -> titles(list).contains("Search"));
    }

    @Test
    public void tutorialHighlightsTheTaggedViewsAndComesBackFromTheDrawer() throws Exception {
        FragmentActivity activity = startFirstRun();
        View menu = activity.findViewById(R.id.main_menu_button);
        // the first start: the menu, then the forced shuffle step; the search waits for later
        showsSteps(activity, new int[]{R.string.tutorial_main_settings, R.string.tutorial_main_shuffle},
                new View[]{menu, activity.findViewById(2)});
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
        for (int i = 0; i < texts.length; i++) {
            View target = targets[i];
            waitFor("step " + i, () -> frame.isShown() && highlights(activity, target));
            assertEquals(activity.getString(texts[i]), text.getText().toString());
            activity.findViewById(R.id.tutorial_got_it).performClick();
            run(200);
        }
        assertFalse(frame.isShown());
    }

    // helpers shared with DialogsTest ------------------------------------------------------

    /** The activity whose frames run() draws. */
    static Activity shown;

    /** Starts the launcher as the system does. */
    static FragmentActivity launch() throws Exception {
        shown = StartAppTest.launch();
        return (FragmentActivity) shown;
    }

    /** Forgets the process-wide state a previous test left, as a new start of the app does. */
    static void resetApp() throws Exception {
        shown = null;
        setField(Class.forName("unnamed.AppGlobal$InstanceHolder"), "instance", "initialized", false);
        setField(Class.forName("unnamed.WordDatabase$SingletonHolder"), "INSTANCE", "initialized", false);
        setField(Class.forName("unnamed.SoundPlayer$Holder"), "instance", "initialized", false);
        setStatic(ProgressSession.class, "instance", null);
        setStatic(ProgressSession.class, "openCount", 0);
        setStatic(DatabaseInitializer.class, "initialized", false);
        setStatic(LocalGamesStore.class, "instance", null);
    }

    /** The first run up to the main screen, English chosen. */
    static FragmentActivity startFirstRun() throws Exception {
        FragmentActivity activity = launch();
        choose(waitForFragment(activity, LanguageDialogFragment.class), "en");
        waitFor("the reels", () -> reelsFilled(activity));
        return activity;
    }

    static void choose(LanguageDialogFragment chooser, String code) {
        ListView languages = (ListView) chooser.getDialog().findViewById(R.id.lvLanguages);
        for (int i = 0; i < languages.getCount(); i++) {
            if (code.equals(((Language) languages.getItemAtPosition(i)).code)) {
                languages.performItemClick(languages.getChildAt(i), i, languages.getItemIdAtPosition(i));
            }
        }
        chooser.getDialog().findViewById(R.id.btnOK).performClick();
    }

    static boolean reelsFilled(Activity activity) {
        View reel = activity.findViewById(R.id.ls_list_3);
        return reel != null && !titles(reel).isEmpty();
    }

    static boolean drawerOpen(Activity activity) {
        return ((DrawerLayout) activity.findViewById(R.id.game_root)).isDrawerOpen(GravityCompat.START);
    }

    /** Taps the drawer row of the item. */
    static void click(ListView list, int itemId) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemIdAtPosition(i) == itemId) {
                list.performItemClick(rowOf(list, itemId), i, itemId);
                return;
            }
        }
        fail("no drawer item " + itemId);
    }

    static View rowOf(ListView list, int itemId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getItemIdAtPosition(list.getFirstVisiblePosition() + i) == itemId) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The titles of the drawer's current items. */
    static List<String> items(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            NavDrawerController.NavItem item = (NavDrawerController.NavItem) list.getItemAtPosition(i);
            if (item.title != null) {
                out.add(item.title);
            }
        }
        return out;
    }

    /** The texts of the shown text views below the view, in order. */
    static List<String> titles(View view) {
        List<String> out = new ArrayList<>();
        if (view == null || !view.isShown()) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(titles(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The tutorial's tap area lies over the view. */
    static boolean highlights(Activity activity, View target) {
        Rect hole = new Rect(), view = new Rect();
        View layer = activity.findViewById(R.id.tutorial_click_layer);
        return layer.getGlobalVisibleRect(hole) && target.getGlobalVisibleRect(view) && hole.contains(view);
    }

    static <T> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    static <T> T waitForFragment(FragmentActivity activity, Class<T> type) throws InterruptedException {
        waitFor(type.getSimpleName(), () -> find(activity, type) != null);
        return find(activity, type);
    }

    /** Lets time pass (the main looper's clock too) until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what);
            }
            run(50);
        }
    }

    /**
     * Runs the main looper for the given time of its clock, letting background tasks post, and
     * draws the shown activity's frames (the drawer's and pagers' scrolling moves on in draw).
     */
    static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (shown != null) {
                shown.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
            }
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setField(Class<?> holder, String holderField, String name, Object value) throws Exception {
        Field f = holder.getDeclaredField(holderField);
        f.setAccessible(true);
        Object target = f.get(null);
        Field g = target.getClass().getDeclaredField(name);
        g.setAccessible(true);
        g.set(target, value);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
