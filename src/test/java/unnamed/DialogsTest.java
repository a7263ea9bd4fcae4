/*
 * Robolectric tests drive the launcher as a user would: each starts from TestApp.resetApp, gets
 * the first-run activity and then clicks views, types into the search field or hands back activity
 * and permission results. After each step, TestApp.waitFor holds the test until the UI or the
 * app's global state reaches the expected shape. The row, tap and waitForView helpers find views
 * in the shown lists by their texts, and tap calls run(1000) first so the list has settled.
 * Results of the store and other screens go back through the Robolectric shadow, which exercises
 * the launcher's result handling without a real second activity.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.TestApp.click;
import static unnamed.TestApp.drawerOpen;
import static unnamed.TestApp.nextStartedForResult;
import static unnamed.TestApp.openDrawer;
import static unnamed.TestApp.run;
import static unnamed.TestApp.startFirstRun;
import static unnamed.TestApp.titles;
import static unnamed.TestApp.waitFor;
import static unnamed.TestApp.waitForFragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;
import com.funeasylearn.base.StoreActivity;
import com.funeasylearn.base.VideoActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Search, the dialogs and the activities the launcher opens, with their results coming back to it.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Runs before each test, so every test starts from the state TestApp.resetApp leaves, whatever
     * order the tests run in.
     */
    @Before
    public void freshApp() throws Exception {
        TestApp.resetApp();
        // without a reachable ad server, no banner is asked for
        System.setProperty("unnamed.probe.port", "1");
    }

    /**
     * Overwrites the probe port after each test, so the value freshApp sets does not carry into
     * tests that never set it.
     */
    @After
    public void clearProbe() {
        System.setProperty("unnamed.probe.port", "9");
    }

    @Test
    public void searchFromTheDrawerFiltersTheWords() throws Exception {
        // startFirstRun gives the launcher activity; the whole test works on this one instance.
        FragmentActivity activity = startFirstRun();
        openDrawer(activity);
        // Picking the search item of the drawer list by its MainNavDrawer position shows the
        // search screen; the test then expects the drawer to have closed by itself.
        click((ListView) activity.findViewById(R.id.nav_drawer_list), MainNavDrawer.NAV_SEARCH);
        View words = waitForView(activity, R.id.search_words);
        // Waiting for "cat" rather than just the view makes sure the word list has filled before
        // any filter is typed.
        waitFor("the words", () -> titles(words).contains("cat"));
        assertFalse(drawerOpen(activity));
        ViewGroup categories = (ViewGroup) activity.findViewById(R.id.search_categories);
        // a word opens on a tap and stays open while filters hide it
        row(words, "cat").findViewById(R.id.list_row_view).performClick();

        EditText field = (EditText) activity.findViewById(R.id.search_field);
        // "rabbit" matches a word the user can't open yet, so the list shows that word's lesson as
        // three texts instead of word rows: its title, the level label and the word count.
        field.setText("rabbit");
        waitFor("the lesson of a locked word", () -> titles(words).equals(Arrays.asList("Pets",
                activity.getString(R.string.normal_level), "2 words")));
        // "gat" matches "cat" on its translation side ("gato"), so only the Pets lesson shows,
        // with just that word.
        field.setText("gat");
        waitFor("the filtered words", () -> titles(words).equals(Arrays.asList("Pets", "cat", "gato")));
        // A word of another category narrows both lists: the words show only Fruit's grape, and
        // the category list shows only Food.
        field.setText("grape");
        waitFor("a word of another category", () -> titles(words).equals(Arrays.asList("Fruit", "grape", "uva")));
        waitFor("its category, though as many rows as before", () -> titles(categories).equals(Arrays.asList("Food")));
        // Opening Food while the filter is on still shows its lessons, Fruit among them.
        tap(categories, "Food");
        waitFor("the lessons of Food", () -> titles(categories).contains("Fruit"));
        // Clearing the field brings every word back, and the cat row opened earlier must still
        // show its expanded content, so the filters hid the row without closing it.
        field.setText("");
        waitFor("every word again", () -> titles(words).containsAll(Arrays.asList("Pets", "dog", "cat")));
        assertTrue(row(words, "cat").findViewById(R.id.list_row_expandable_content).isShown());
        // the first category opens (nothing stays open from the filter), also when a frame lays
        // the list out before the posted work runs
        tap(categories, "Animals");
        // Measuring and laying out the list at its current size right after the tap acts like a
        // frame drawn before the work the tap posted; the list must still end with Animals open.
        categories.requestLayout();
        categories.measure(View.MeasureSpec.makeMeasureSpec(categories.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(categories.getHeight(), View.MeasureSpec.EXACTLY));
        categories.layout(categories.getLeft(), categories.getTop(), categories.getRight(), categories.getBottom());
        waitFor("the lessons of Animals", () -> titles(categories).contains("Pets"));
        // After a second to settle, Animals' lessons (Pets, Farm animals) sit below it, and no
        // Food lesson stays open from the filtered state.
        run(1000);
        assertEquals(Arrays.asList("Animals", "Pets", "Farm animals", "Food", "Home"), titles(categories));

        // a category opens on its lessons, and the rows keep their height: every category stays
        // in reach
        tap(categories, "Food");
        // Opening Food closes Animals: the list reads Animals, Food, its two lessons and Home,
        // five rows as with Animals open.
        waitFor("the lessons of Food", () -> titles(categories).contains("Fruit"));
        run(1000);
        assertEquals(Arrays.asList("Animals", "Food", "Fruit", "Groceries", "Home"), titles(categories));
    }

    /** The shown row of the list whose texts hold the text. */
    private static View row(View list, String text) {
        // Scans only the list's current children, so a row not laid out is never found; the first
        // child with a text equal to the given one wins, since contains on the list of titles
        // compares whole strings.
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            if (titles(((ViewGroup) list).getChildAt(i)).contains(text)) {
                return ((ViewGroup) list).getChildAt(i);
            }
        }
        // Fails the test instead of returning null, so callers can chain findViewById on the
        // result.
        throw new AssertionError("no row " + text);
    }

    /** Taps the category row once the list has settled. */
    private static void tap(ViewGroup categories, String title) throws InterruptedException {
        // Letting queued work run first means the row clicked comes from the list after its last
        // change.
        run(1000);
        row(categories, title).findViewById(R.id.touchTarget).performClick();
    }

    @Test
    public void aMessageKeepsTheNegativeButtonSetWhileShownWhenTheScreenIsMadeAgain() throws Exception {
        FragmentActivity activity = startFirstRun();
        MessageDialog message = MessageDialog.show(activity, MessageDialog.MessageType.MDT_MESSAGE, "Title", "Text", 1);
        // run(100) lets the dialog come up, so the negative button is changed on a dialog that is
        // already shown.
        run(100);
        message.setNegativeButton("Later", 2);
        // Recreating the activity through StartAppTest's controller rebuilds the screen; the
        // MessageDialog is then looked up again in the new activity.
        StartAppTest.controller.recreate();
        // TestApp.shown is pointed at the recreated activity, since the one held before is no
        // longer the live screen.
        TestApp.shown = StartAppTest.controller.get();
        MessageDialog again = waitForFragment((FragmentActivity) TestApp.shown, MessageDialog.class);
        TextView negative = (TextView) again.getDialog().findViewById(R.id.no_button);
        assertTrue(negative.isShown());
        assertEquals("Later", negative.getText().toString());
    }

    @Test
    public void unlockDialogStoreLinkOpensTheStoreWhichReturnsUnpaid() throws Exception {
        FragmentActivity activity = startFirstRun();
        openDrawer(activity);
        // On a first run, tapping the intermediate level button in the drawer brings up the unlock
        // dialog.
        activity.findViewById(R.id.tbIntermediate).performClick();
        UnlockDialog unlock = waitForFragment(activity, UnlockDialog.class);

        unlock.getDialog().findViewById(R.id.ulfStoreBtn).performClick();
        run(100);
        // The store must be started for a result, with request code 15 and a pSource extra naming
        // the dialog as where the purchase began.
        ShadowActivity.IntentForResult started = nextStartedForResult(activity);
        assertEquals(StoreActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(15, started.requestCode);
        assertEquals(ExpansionConstants.PurchaseType.DIALOG, started.intent.getSerializableExtra("pSource"));

        // the store, as the user sees it: buying premium fails (unpaid), then close
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, started.intent).setup().get();
        View premium = store.findViewById(R.id.store_premium_button);
        // The premium button is clicked only once it is enabled, so the click reaches a store that
        // is ready.
        waitFor("the store", premium::isEnabled);
        premium.performClick();
        // In the test environment the purchase does not go through, and the store shows its
        // not-bought text.
        waitFor("the failed purchase", () -> titles(store.findViewById(android.R.id.content))
                .contains(store.getString(R.string.store_not_bought)));
        store.findViewById(R.id.store_close_button).performClick();
        assertTrue(store.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(store).getResultCode());
        Intent result = shadowOf(store).getResultIntent();
        // The default of true makes the check fail if the extra is missing, so the store must
        // report purchased as false itself.
        assertFalse(result.getBooleanExtra("purchased", true));

        // The store's result code and intent are handed back to the launcher as if the store had
        // just finished.
        shadowOf(activity).receiveResult(started.intent, shadowOf(store).getResultCode(), result);
        run(100);
        // An unpaid return must leave no update pending and the level still at 1.
        assertFalse(AppGlobal.getInstance().getDataStore().isUpdateAvailable());
        assertEquals(1, AppGlobal.getInstance().getStatsTable().computeLevel());
    }

    @Test
    public void permissionAndActivityResultsReachTheClassesThatWaitForThem() throws Exception {
        FragmentActivity activity = startFirstRun();
        PlayGamesManager games = AppGlobal.getInstance().getPlayGames();
        // Play Games asked for the accounts permission; granting it signs the player in
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.GET_ACCOUNTS), Arrays.asList(asked.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // The permission is granted on the shadow application before onRequestPermissionsResult is
        // called, so it is already held when the callback runs, as on a device.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor("the sign-in", () -> games.getStatus() == PlayGamesManager.GpsStatus.GPS_SIGNED_IN);

        // the drawer's achievements item opens the achievements screen
        openDrawer(activity);
        click((ListView) activity.findViewById(R.id.nav_drawer_list), MainNavDrawer.NAV_ACHIEVEMENTS);
        run(100);
        // The achievements screen is started for a result with request code 23.
        assertEquals(23, nextStartedForResult(activity).requestCode);

        // a +1 from the unlock dialog of the locked random level brings the day's discount
        openDrawer(activity);
        activity.findViewById(R.id.tbRand).performClick();
        UnlockDialog unlock = waitForFragment(activity, UnlockDialog.class);
        ViewGroup plusOne = (ViewGroup) unlock.getDialog().findViewById(R.id.ulfLike);
        assertTrue(plusOne.isShown());
        // The first child of the +1 container is clicked; this starts an activity for a result
        // with request code 10.
        plusOne.getChildAt(0).performClick();
        run(100);
        ShadowActivity.IntentForResult started = nextStartedForResult(activity);
        assertEquals(10, started.requestCode);
        // A RESULT_OK with no data is enough for the launcher to show the trial dialog and turn
        // off the plus promo.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        TrialDialog trial = waitForFragment(activity, TrialDialog.class);
        assertNotNull(trial.getDialog());
        assertFalse(AppGlobal.getInstance().getDataStore().isPlusPromo());
    }

    @Test
    public void videoActivityFinishesWhenTheVideoIsClosed() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class);
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        VideoDialogFragment video = waitForFragment(activity, VideoDialogFragment.class);
        // The replay button starts hidden while the video has not ended.
        View replay = video.getView().findViewById(R.id.btn_replay);
        assertFalse(replay.isShown());

        // the video plays to its end: the continue button shows; a tap ends the activity
        VideoView player = (VideoView) video.getView().findViewById(R.id.video_view);
        // Calling the registered completion listener directly plays the video's end; the listener
        // gets a null player, so it must not rely on that argument.
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        assertTrue(replay.isShown());
        assertFalse(activity.isFinishing());
        replay.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void colorAndIconViewsDrawTheirFillColour() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The expected fill is the background colour resource, read from the same activity's
        // resources.
        int fill = activity.getResources().getColor(R.color.background);
        for (View view : new View[]{new ColorView(activity), new IconView(activity)}) {
            view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
            // Both views get exactly 200x100, so a full fill must cover (0,0,200,100).
            view.layout(0, 0, 200, 100);
            // the canvas keeps the rectangles drawn with a fill (works on every machine)
            final List<String> filled = new ArrayList<>();
            // Recording drawRect calls on a Canvas subclass checks what the views draw rather than
            // the pixels.
            view.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                    if (paint.getStyle() == Paint.Style.FILL) {
                        // Each filled rectangle is recorded as the RectF's text plus the paint
                        // colour in hex, so a whole-view fill in the background colour gives one
                        // string equal to the expected one.
                        filled.add(new RectF(left, top, right, bottom) + " " + Integer.toHexString(paint.getColor()));
                    }
                    // Calling super keeps the real drawing on the bitmap.
                    super.drawRect(left, top, right, bottom, paint);
                }
            });
            // Exactly one filled rectangle is expected per view; the class name labels the
            // failure.
            assertEquals(view.getClass().getSimpleName(),
                    Arrays.asList(new RectF(0, 0, 200, 100) + " " + Integer.toHexString(fill)), filled);
        }
    }

    private static View waitForView(Activity activity, int id) throws InterruptedException {
        // findViewById runs again after the wait, since the view may not exist yet when the wait
        // begins.
        waitFor("view " + id, () -> activity.findViewById(id) != null && activity.findViewById(id).isShown());
        return activity.findViewById(id);
    }
}
