package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.text.Spanned;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Static helpers of the app: text and locales of the course language ("pt") and of the user's
 * language, views and screen, list ordering, and the files of the downloaded packs.
 */
public final class AppUtils {
    /** The course language. */
    private static final String COURSE_LANGUAGE = "pt";
    /** Request code of the accounts permission; PlayGamesManager.onRequestPermissionsResult handles it. */
    private static final int REQUEST_ACCOUNTS = 2;

    private static final Random RANDOM = new Random();

    private AppUtils() {
    }

    // Text ------------------------------------------------------------------------------------

    /**
     * Lower case by the rules of the course language, for its words. Null stays null.
     */
    public static String toLowerCasePt(String text) {
        return text == null ? null : text.toLowerCase(getPortugueseLocale());
    }

    /**
     * Lower case by the rules of the user's language, for the texts written in it. Null stays null.
     */
    public static String toLowerCaseForLanguage(String text) {
        return text == null ? null : text.toLowerCase(getCurrentLocale());
    }

    /**
     * Drops the accents, e.g. "ação" becomes "acao". Null stays null.
     */
    public static String stripAccents(String text) {
        if (text == null) {
            return null;
        }
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * The app's code for a language code of the device: lower case, with the codes the language
     * table uses for Hebrew (iw), Indonesian (in), Yiddish (yi), Norwegian (no) and Filipino (tl).
     * Null or an empty code gives null.
     */
    public static String toLanguageCode(String code) {
        if (code == null) {
            return null;
        }
        code = code.trim().toLowerCase(Locale.US);
        if (code.isEmpty()) {
            return null;
        }
        switch (code) {
            case "he":
                return "iw";
            case "id":
                return "in";
            case "ji":
                return "yi";
            case "nb":
            case "nn":
                return "no";
            case "fil":
                return "tl";
            default:
                return code;
        }
    }

    /**
     * count random letters a-z, e.g. for a user id.
     */
    public static String randomLetters(int count) {
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            sb.append((char) ('a' + RANDOM.nextInt(26)));
        }
        return sb.toString();
    }

    @SuppressWarnings("deprecation")
    public static Spanned htmlToSpanned(String html) {
        if (html == null) {
            html = "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /**
     * A raw resource read as UTF-8 text, e.g. the course language's word list.
     */
    public static String readRawText(Context context, int rawId) throws IOException {
        InputStream in = context.getResources().openRawResource(rawId);
        try {
            return new String(readAllBytes(in), "UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * The name of a level, 1 to 3: beginner, intermediate, advanced.
     */
    public static String getLevelTitle(Context context, int level) {
        int res;
        switch (level) {
            case 1:
                res = R.string.lblbeginner;
                break;
            case 2:
                res = R.string.lblintermediate;
                break;
            default:
                res = R.string.lblrandom;
                break;
        }
        return context.getString(res);
    }

    /**
     * The levels the user has unlocked (StatsTable.computeLevel, 1 to 3), at most maxLevel;
     * zeroBased gives 0 to maxLevel - 1 instead.
     */
    public static int getUnlockedLevels(int maxLevel, boolean zeroBased) {
        int levels = Math.min(maxLevel, AppGlobal.getInstance().getStatsTable().computeLevel());
        return zeroBased ? levels - 1 : levels;
    }

    // Locales ---------------------------------------------------------------------------------

    /**
     * The locale of the user's language, or the device's while none is chosen. A code with a
     * region, such as "es-rMX", gives that region.
     */
    public static Locale getCurrentLocale() {
        String code = AppGlobal.getInstance().getDataStore().getLanguageCode();
        if (code == null) {
            return Locale.getDefault();
        }
        int region = code.indexOf("-r");
        return region < 0 ? new Locale(code) : new Locale(code.substring(0, region), code.substring(region + 2));
    }

    public static Locale getPortugueseLocale() {
        return new Locale(COURSE_LANGUAGE);
    }

    /**
     * The course language's row of the language table; null until the languages are loaded.
     */
    public static Language getPortugueseLanguage() {
        return Language.LanguageFinder.find(AppGlobal.getInstance().getLanguageDataManager().getLanguages(), COURSE_LANGUAGE);
    }

    // Views and screen ------------------------------------------------------------------------

    /**
     * Enables or disables a view and the views inside it.
     */
    public static void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setViewEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isViewRtl(View view) {
        return ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    /**
     * The screen size class, one of Configuration.SCREENLAYOUT_SIZE_SMALL to _XLARGE.
     */
    public static int getScreenLayoutSize(Context context) {
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    /**
     * The display size in pixels.
     */
    public static Point getScreenSize(Activity activity) {
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static float pxToDp(Context context, int px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Letter spacing in ems, where the platform has it (API 21).
     */
    public static void setLetterSpacingCompat(TextView view, float spacing) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setLetterSpacing(spacing);
        }
    }

    /**
     * Draws the view in software before API 19, where web content in hardware layers can fail.
     */
    public static void disableViewHwaOnOldSdk(View view, boolean disable) {
        if (disable && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public static int getColorFromResources(Resources resources, int colorId) {
        return ResourcesCompat.getColor(resources, colorId, null);
    }

    public static int getColorCompat(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    /**
     * Null without a context, as for a fragment that has gone.
     */
    public static Drawable getDrawableCompat(Context context, int drawableId) {
        return context == null ? null : ContextCompat.getDrawable(context, drawableId);
    }

    /**
     * Whether (x, y), in the view's own coordinates, lies within the view grown by slop on each
     * side.
     */
    public static boolean isPointInView(View view, float x, float y, float slop) {
        return x >= -slop && y >= -slop && x < view.getWidth() + slop && y < view.getHeight() + slop;
    }

    /**
     * Lets the activity's window take touches again, or ignore them all.
     */
    public static void setActivityInteractive(Activity activity, boolean interactive) {
        if (activity == null) {
            return;
        }
        if (interactive) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Shows the screen's tutorial steps that are waiting (TutorialManager.start); force starts it
     * even with none waiting, which then reports the tutorial finished.
     */
    public static void showPendingTutorial(Activity activity, TutorialManager.ScreenType screen,
                                        TutorialManager.TutorialListener listener, boolean force) {
        TutorialManager manager = AppGlobal.getInstance().getTutorialManager();
        if (force || manager.hasPendingSteps(screen)) {
            manager.start(activity, screen, listener);
        }
    }

    /**
     * True when the app may read the accounts; otherwise asks for the permission (request code 2)
     * and returns false.
     */
    public static boolean ensureAccountsPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(activity,
                Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.GET_ACCOUNTS}, REQUEST_ACCOUNTS);
        return false;
    }

    public static void openUrl(String url, Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            AnalyticsTracker.logException(e, false);
        }
    }

    // Lists -----------------------------------------------------------------------------------

    /**
     * Orders items by weight, lowest first; weights.get(i) is the weight of items.get(i) and is
     * left as it is. Items of equal weight come in random order.
     */
    public static <T> void sortByWeight(List<T> items, final List<Integer> weights, Random random) {
        int count = items.size();
        List<Integer> indices = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            indices.add(i);
        }
        Collections.shuffle(indices, random);
        Collections.sort(indices, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return weights.get(a).compareTo(weights.get(b));
            }
        });
        List<T> sorted = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            sorted.add(items.get(indices.get(i)));
        }
        for (int i = 0; i < count; i++) {
            items.set(i, sorted.get(i));
        }
    }

    public static <T> void shuffleList(List<T> list, Random random) {
        Collections.shuffle(list, random);
    }

    /**
     * Shuffles each run of chunkSize items in place, so an item stays within its run: the first
     * chunkSize items stay among the first chunkSize. The runs are shuffled with a generator drawn
     * from random and mixed with seed.
     */
    public static <T> void shuffleChunks(List<T> list, int chunkSize, int seed, Random random) {
        if (chunkSize <= 1) {
            return;
        }
        Random chunkRandom = new Random(random.nextLong() ^ seed);
        for (int start = 0; start < list.size(); start += chunkSize) {
            int end = Math.min(list.size(), start + chunkSize);
            Collections.shuffle(list.subList(start, end), chunkRandom);
        }
    }

    /**
     * Removes the references whose object is gone.
     */
    public static <W extends Reference<?>> void removeClearedReferences(List<W> references) {
        for (int i = references.size() - 1; i >= 0; i--) {
            if (references.get(i) == null || references.get(i).get() == null) {
                references.remove(i);
            }
        }
    }

    // Files -----------------------------------------------------------------------------------

    /**
     * The app's folder of that name on external storage, made if needed; null when external
     * storage is not mounted or the folder cannot be made.
     */
    public static File getExternalFilesDirectory(String name, Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = context.getExternalFilesDir(name);
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return null;
        }
        return dir;
    }

    /**
     * The app's folder of that name in internal storage, made if needed.
     */
    public static File getInternalFilesDirectory(String name, Context context) {
        File dir = new File(context.getFilesDir(), name);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Whether the storage holding path has at least bytes free.
     */
    public static boolean hasFreeSpace(String path, long bytes) {
        StatFs stat = new StatFs(path);
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() >= bytes;
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * The MD5 of the file, as 32 lower-case hex digits.
     */
    public static String computeMd5(String path) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        InputStream in = new FileInputStream(path);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        StringBuilder sb = new StringBuilder(32);
        for (byte b : digest.digest()) {
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Reads the stream to its end; a read failure is thrown unchecked.
     */
    public static byte[] readAllBytes(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
