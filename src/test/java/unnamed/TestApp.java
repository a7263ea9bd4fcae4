package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowActivity;

/**
 * What the tests share: a fresh app as a new process has it, and the driver that starts the
 * launcher, taps through it and lets the time pass.
 */
final class TestApp {

    /** The activity whose frames run() draws. */
    static Activity shown;

    private TestApp() {
    }

    /**
     * Forgets the process-wide state a previous test left, as a new start of the app does: the
     * singletons are made again on first use (they would otherwise keep the previous test's
     * context and state), and their open databases are closed.
     */
    static void resetApp() throws Exception {
        StartAppTest.settle(0);
        shown = null;
        set(AppGlobal.InstanceHolder.instance, "initialized", false);

        WordDatabase words = WordDatabase.SingletonHolder.INSTANCE;
        Object helper = get(words, WordDatabase.class, "mdatabase");
        if (helper != null) {
            ((WordsDatabaseHelper) helper).close();
        }
        set(words, "initialized", false);
        set(get(null, Class.forName("unnamed.SoundPlayer$Holder"), "instance"), "initialized", false);

        Object session = get(null, ProgressSession.class, "instance");
        if (session != null) {
            ((DatabaseWrapper) get(session, ProgressSession.class, "wrapper")).close();
        }
        setStatic(ProgressSession.class, "instance", null);
        setStatic(ProgressSession.class, "openCount", 0);
        setStatic(DatabaseInitializer.class, "initialized", false);
        setStatic(LocalGamesStore.class, "instance", null);
    }

    static Object get(Object target, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    // the launcher -----------------------------------------------------------------------------

    /** Starts the launcher as the system does. */
    static FragmentActivity launch() throws Exception {
        shown = StartAppTest.launch();
        return (FragmentActivity) shown;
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

    /** Shuffles until the play button shows, then plays: the lesson's first game, loaded. */
    static GamePager<?> play(Activity activity) throws InterruptedException {
        waitFor("the reels", () -> activity.findViewById(1) != null || activity.findViewById(2) != null);
        for (int i = 0; i < 5 && activity.findViewById(1) == null; i++) {
            activity.findViewById(2).performClick();
            run(3000);
        }
        activity.findViewById(1).performClick();
        waitFor("the game", () -> loaded() && activity.findViewById(R.id.fragment_game_ntrol) != null);
        return game();
    }

    static GamePager<?> game() {
        return AppGlobal.getInstance().getSessionManager().getCurrentGame();
    }

    static boolean loaded() {
        GamePager<?> game = game();
        return game != null && game.getGame() != null && game.getGame().isLoaded();
    }

    static void openDrawer(Activity activity) throws InterruptedException {
        activity.findViewById(R.id.main_menu_button).performClick();
        waitFor("the drawer", () -> drawerOpen(activity));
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

    /** The next activity started for result, past the permission requests. */
    static ShadowActivity.IntentForResult nextStartedForResult(Activity activity) {
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(activity).getNextStartedActivityForResult();
            assertNotNull("nothing started for result", next);
        } while (next.intent.getComponent() == null && next.intent.getAction() != null
                && next.intent.getAction().endsWith("REQUEST_PERMISSIONS"));
        return next;
    }

    // the time -----------------------------------------------------------------------------------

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
}
