package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start, as its host does it: the activity that the manifest names as launcher is
 * launched and brought to resumed; what the screen shows is printed (README's start command), with
 * a dialog on top. On a first run the language chooser is on top: the first language is chosen and
 * the main screen printed. Under Robolectric's native graphics (the pom's native-graphics profile,
 * on for the start command) the screen is saved as target/screen.png and the dialog as
 * target/dialog.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void launcherStartsAndShowsItsScreen() throws Exception {
        Activity activity = launch();
        settle(3000);
        View root = activity.getWindow().getDecorView();
        StringBuilder screen = new StringBuilder();
        describe(root, 0, screen);
        System.out.println("=== Screen of " + activity.getClass().getName() + "\n" + screen);
        savePng(root, new File("target/screen.png"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            StringBuilder shown = new StringBuilder();
            describe(dialog.getWindow().getDecorView(), 0, shown);
            System.out.println("=== Dialog on top\n" + shown);
            savePng(dialog.getWindow().getDecorView(), new File("target/dialog.png"));
            ListView languages = dialog.findViewById(R.id.lvLanguages);
            if (languages != null) {
                // First run: the user picks the first language and taps OK, as a user would.
                languages.performItemClick(languages.getChildAt(0), 0, languages.getItemIdAtPosition(0));
                dialog.findViewById(R.id.btnOK).performClick();
                settle(3000);
                screen.setLength(0);
                describe(root, 0, screen);
                System.out.println("=== After choosing the first language\n" + screen);
                savePng(root, new File("target/screen.png"));
            }
        }
        assertTrue(screen.length() > 0);
    }

    /** The launched activity's controller, to take it on through its life as the system does. */
    static ActivityController<? extends Activity> controller;

    /** Starts the MAIN/LAUNCHER activity of the manifest and brings it to resumed. */
    static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no launcher activity in the manifest", intent);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** Runs posted work and lets background tasks post their results, for up to the given time. */
    static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void describe(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(Integer.toHexString(view.getId()));
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append(line).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    static void savePng(View root, File file) {
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            return;
        }
        try {
            int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("=== Saved " + file);
        } catch (Exception | LinkageError e) {
            System.out.println("=== No picture: " + e);
        }
    }
}
