/*
 * Runs an in-app tutorial that highlights one tagged view at a time over a tutorial frame,
 * separately for the main, game and search screens. Static step tables give each step a tag, a
 * highlight shape, a text and an order value. The order value is both the step's queue priority
 * and its id within its screen. TutorialState keeps a priority queue of orders for each screen,
 * persists the orders already shown and a per-screen active flag in shared preferences, and
 * decides whether a screen may show a step. Callers queue steps with queueStep and then call
 * start, which waits for layout and calls display; display pulls a step, highlights its view and
 * routes clicks through onStepDone, which either reschedules start or hides the frame.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.funeasylearn.base.ui.components.TutorialLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

public class TutorialManager {

    /**
     * Values are stored on views under the key R.id.tutorial_tag and are matched with equals by
     * findViewsByTag.
     */
    public enum ViewTag {
        VT_SETTINGS, VT_SPEECH_RECOGNITION, VT_AUTO_PLAY, VT_FAVORITE,
        VT_SEARCH_ITEM, VT_NEXT_GAME, VT_SHUFFLE, VT_HELP, VT_SEARCH,
        VT_SLOW_PLAY, VT_PLAY, VT_PHONEME, VT_SEARCH_SEARCH
    }

    public enum ScreenType {
        AT_MAIN, AT_GAME, AT_SEARCH
    }

    /**
     * Passed unchanged to TutorialLayout.setActiveElement together with the highlight bounds.
     */
    public enum ViewShape {
        VS_NONE, VS_ROUND_RECT, VS_CIRCLE, VS_RECT
    }

    /**
     * Held weakly. Gets visibility true when a step is drawn; hideTutorial sends visibility false
     * and then onTutorialFinished.
     */
    public interface TutorialListener {
        void onTutorialFinished();
        void onTutorialVisibilityChanged(boolean visible);
    }

    /**
     * Orders must be unique within a screen, because TutorialState stores and finds steps by order
     * alone. Every entry in these tables is manual, so a step reaches a queue only through
     * queueStep.
     */
    private static List<TutorialStep> mainSteps = new ArrayList<>();
    static {
        mainSteps.add(new TutorialStep(ViewTag.VT_SETTINGS, ViewShape.VS_CIRCLE,
                ScreenType.AT_MAIN, R.string.tutorial_main_settings, 1, true));
        mainSteps.add(new TutorialStep(ViewTag.VT_SHUFFLE, ViewShape.VS_CIRCLE,
                ScreenType.AT_MAIN, R.string.tutorial_main_shuffle, -1, true));
        mainSteps.add(new TutorialStep(ViewTag.VT_SEARCH, ViewShape.VS_CIRCLE,
                ScreenType.AT_MAIN, R.string.tutorial_main_search, 2, true));
    }

    private static List<TutorialStep> searchSteps;
    static {
        searchSteps = new ArrayList<>();
        searchSteps.add(new TutorialStep(ViewTag.VT_SEARCH_SEARCH, ViewShape.VS_ROUND_RECT,
                ScreenType.AT_SEARCH, R.string.tutorial_search_search, -2, true));
        searchSteps.add(new TutorialStep(ViewTag.VT_SEARCH_ITEM, ViewShape.VS_ROUND_RECT,
                ScreenType.AT_SEARCH, R.string.tutorial_search_item, -1, true));
    }

    /**
     * Queues are ascending by order, so if all of these were queued they would come out as -4, -3,
     * -2, -1, 1, 2, 3, 4.
     */
    private static List<TutorialStep> gameSteps;
    static {
        gameSteps = new ArrayList<>();
        gameSteps.add(new TutorialStep(ViewTag.VT_SPEECH_RECOGNITION, ViewShape.VS_CIRCLE,
                ScreenType.AT_GAME, R.string.tutorial_game_sp_recognition, 1, true));
        gameSteps.add(new TutorialStep(ViewTag.VT_NEXT_GAME, ViewShape.VS_CIRCLE,
                ScreenType.AT_GAME, R.string.tutorial_game_next, -1, true));
        gameSteps.add(new TutorialStep(ViewTag.VT_PLAY, ViewShape.VS_CIRCLE,
                ScreenType.AT_GAME, R.string.tutorial_game_play, -2, true));
        gameSteps.add(new TutorialStep(ViewTag.VT_AUTO_PLAY, ViewShape.VS_CIRCLE,
                ScreenType.AT_GAME, R.string.tutorial_game_auto_play, 2, true));
        gameSteps.add(new TutorialStep(ViewTag.VT_PHONEME, ViewShape.VS_ROUND_RECT,
                ScreenType.AT_GAME, R.string.tutorial_game_phoneme, 3, true));
        gameSteps.add(new TutorialStep(ViewTag.VT_FAVORITE, ViewShape.VS_CIRCLE,
                ScreenType.AT_GAME, R.string.tutorial_game_favorite, 4, true));
        gameSteps.add(new TutorialStep(ViewTag.VT_SLOW_PLAY, ViewShape.VS_CIRCLE,
                ScreenType.AT_GAME, R.string.tutorial_game_slow_play, -3, true));
        gameSteps.add(new TutorialStep(ViewTag.VT_HELP, ViewShape.VS_CIRCLE,
                ScreenType.AT_GAME, R.string.tutorial_game_help, -4, true));
    }

    /**
     * Read by markShown for its step count and by both findStep helpers; a screen with no entry
     * makes display return early.
     */
    private static Map<ScreenType, List<TutorialStep>> stepsByScreen;
    static {
        stepsByScreen = new HashMap<>();
        stepsByScreen.put(ScreenType.AT_MAIN, mainSteps);
        stepsByScreen.put(ScreenType.AT_SEARCH, searchSteps);
        stepsByScreen.put(ScreenType.AT_GAME, gameSteps);
    }

    /**
     * In display, the highlight bounds of steps with these tags grow by tutor_circle_padding on
     * all four sides. This set is separate from negative orders.
     */
    private static Set<ViewTag> forcedTags = new HashSet<>();
    static {
        forcedTags.add(ViewTag.VT_SHUFFLE);
        forcedTags.add(ViewTag.VT_AUTO_PLAY);
        forcedTags.add(ViewTag.VT_SEARCH);
        forcedTags.add(ViewTag.VT_SETTINGS);
        forcedTags.add(ViewTag.VT_SPEECH_RECOGNITION);
    }

    /**
     * In display, the highlight bounds of steps with these tags grow by the padding on the left
     * and right only.
     */
    private static Set<ViewTag> insetTags = new HashSet<>();
    static {
        insetTags.add(ViewTag.VT_PHONEME);
    }

    private TutorialState state;
    private Context context;

    /**
     * Weak references keep the manager from holding the activity or listener alive. onStepDone
     * reads them back later and may hand null to start, which then returns without doing anything.
     */
    private WeakReference<Activity> activityRef;
    private ScreenType screen;
    private WeakReference<TutorialListener> listenerRef;
    /**
     * The step now on screen. Null means the next display call pulls a fresh step from state;
     * hideTutorial and onStepDone clear it.
     */
    private TutorialStep step;

    public TutorialManager(Context context) {
        this.context = context;
        // This preferences file holds the TVI_ and TVR_ keys that TutorialState reads and writes.
        initState(context.getSharedPreferences("TutorialPreferences", Activity.MODE_PRIVATE));
    }

    private void initState(final SharedPreferences prefs) {
        step = null;
        state = new TutorialState(prefs);
    }

    public void start(final Activity rootActivity, final ScreenType screenType, final TutorialListener l) {
        if (l == null || rootActivity == null) {
            return;
        }

        final View tutorialView = rootActivity.findViewById(R.id.tutorial_frame);
        final ViewTreeObserver observer = tutorialView.getViewTreeObserver();

        // A width of zero means the frame has not been measured yet, and display needs laid-out
        // views to compute the highlight bounds.
        if (tutorialView.getWidth() > 0) {  // already laid out
            display(rootActivity, screenType, l);
        } else if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The observer is fetched again because the one captured earlier may no longer
                    // be alive. The listener removes itself after one call, so display runs once
                    // for each start.
                    final ViewTreeObserver liveObserver = tutorialView.getViewTreeObserver();

                    display(rootActivity, screenType, l);

                    // removeOnGlobalLayoutListener exists from API 16; older releases only have
                    // the deprecated name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        liveObserver.removeOnGlobalLayoutListener(this);
                    } else {
                        liveObserver.removeGlobalOnLayoutListener(this);
                    }
                }
            });
            // Forces a layout pass so that the global layout callback fires.
            tutorialView.requestLayout();
        } else {
            // When no layout pass can be observed, the tutorial is reported finished without
            // showing anything.
            l.onTutorialFinished();
        }
    }

    public void display(final Activity rootActivity, final ScreenType screenType, final TutorialListener l) {
        activityRef = new WeakReference<>(rootActivity);
        screen = screenType;
        listenerRef = new WeakReference<>(l);

        List<TutorialStep> steps = stepsByScreen.get(screenType);
        if (steps == null) {
            return;
        }

        final View tutorialView = rootActivity.findViewById(R.id.tutorial_frame);
        if (tutorialView == null) {
            return;
        }

        // init records that a new step was pulled from state. When display is called again while a
        // step is still set, it redraws that step without calling prepare and without dequeuing
        // another.
        boolean init = false;
        if (step == null) {
            init = true;
            step = state.nextStep(screenType);
        }

        if (step == null) {
            hideTutorial();
            return;
        }

        View root = rootActivity.findViewById(android.R.id.content);
        // The target is looked up under the content root and must be shown on screen. Otherwise
        // the else branch hides the tutorial, which also clears step.
        View target = TutorialViews.findViewByTag((ViewGroup) root, step.tag);
        if(target != null && !target.isShown()) {
            target = null;
        }

        final TutorialLayout tutorialLayout = (TutorialLayout) tutorialView;
        final View clickTarget = target;
        if (target != null && tutorialLayout != null && step != null) {
            l.onTutorialVisibilityChanged(true);
            tutorialLayout.bringToFront();
            if (init) {
                tutorialLayout.prepare();
            }
            View backView = tutorialLayout.findViewById(R.id.tutorial_click_layer);
            // The bounds are in the content root's coordinates. Example: with a padding of 8 and
            // bounds (100,200,148,248), forced tags give (92,192,156,256) and inset tags give
            // (92,200,156,248).
            Rect bounds = TutorialViews.getRelativeRect(target, root);
            if(forcedTags.contains(step.tag)) {
                int padding = rootActivity.getResources().getDimensionPixelSize(R.dimen.tutor_circle_padding);
                bounds.inset(-padding, -padding);
            } else if(insetTags.contains(step.tag)) {
                int padding = rootActivity.getResources().getDimensionPixelSize(R.dimen.tutor_circle_padding);
                bounds.inset(-padding, 0);
            }
            tutorialLayout.setActiveElement(bounds, step.shape, backView);
            View v = rootActivity.findViewById(R.id.tutorial_text_layout);
            tutorialLayout.setTextLayout(v);
            bindStep(tutorialLayout, step);
            tutorialView.setVisibility(View.VISIBLE);
            // The step is marked shown as soon as it is drawn, before any click. If it was the
            // screen's last unshown step, the screen turns inactive here.
            state.markShown(screenType, step);
            // While the screen is active, a click on the click layer advances to the next step.
            // Once the screen is inactive, the tutorial hides and the click is forwarded to the
            // real target.
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (handleCompletion()) {
                        clickTarget.callOnClick();
                    }
                }
            });
        } else {
            hideTutorial();
        }
    }

    /**
     * Looks the step up by tag on that screen. Unknown tags are ignored, and enqueue skips orders
     * that are already queued or already shown.
     */
    public void queueStep(Activity activity, ScreenType type, ViewTag viewTag) {
        TutorialStep step = TutorialViews.findStep(type, viewTag);
        if (step != null) {
            state.enqueue(type, step);
        }
    }

    /**
     * Forgets the shown and queued steps of every screen and makes each screen active again; the
     * current step field is not touched.
     */
    public void reset() {
        state.reset();
    }

    /**
     * A pending screen may pull from its queue even when it is inactive and has no negative order
     * queued. nextStep clears the flag after it dequeues.
     */
    public void setPending(ScreenType screenType, boolean pending) {
        state.setPending(screenType, pending);
    }

    /**
     * Continues only while the screen is active or its queue head is negative. The restart is
     * posted to the current thread's looper, so it runs after the current click returns and reads
     * the weak references at that later time.
     */
    public void onStepDone() {
        if (state.isActive(screen) || state.hasForcedStep(screen)) {
            step = null;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    start(activityRef.get(), screen, listenerRef.get());
                }
            });
        } else {
            hideTutorial();
        }
    }

    /**
     * Returns false whenever canShow rejects the screen, even if orders are queued.
     */
    public boolean hasPendingSteps(ScreenType screen) {
        return state.hasPendingSteps(screen);
    }

    /**
     * Returns true only when the screen is no longer active, which tells the click layer to pass
     * the click on to the highlighted view.
     */
    private boolean handleCompletion() {
        boolean result = false;
        if (!state.isActive(screen)) {
            result = true;
            hideTutorial();
        } else {
            onStepDone();
        }
        return result;
    }

    /**
     * Clears step so that the next display starts from the queue. The listener is notified only
     * when both the activity and the frame are still found.
     */
    private void hideTutorial() {
        step = null;

        Activity a = activityRef.get();
        if (a != null) {
            View tutorialView = a.findViewById(R.id.tutorial_frame);
            if (tutorialView != null) {
                tutorialView.setVisibility(View.GONE);
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onTutorialVisibilityChanged(false);
                    listenerRef.get().onTutorialFinished();
                }
            }
        }
    }

    /**
     * Both the button and the whole layout advance the tutorial. Clicks are ignored while
     * layout.isBusy() returns true.
     */
    private void bindStep(final TutorialLayout layout, TutorialStep step) {
        TextView textView = layout.findViewById(R.id.tutorial_text);
        Button button = layout.findViewById(R.id.tutorial_got_it);
        textView.setText(step.textRes);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!layout.isBusy()) {
                    onStepDone();
                }
            }
        };

        button.setOnClickListener(listener);
        layout.setOnClickListener(listener);
    }

    public static class TutorialStep {

        final ViewTag tag;
        final ViewShape shape;
        final ScreenType screen;
        final int textRes;
        /**
         * Priority (smallest first) and per-screen id stored in the shown sets; a negative value
         * lets the step show on an inactive screen.
         */
        final int order;
        /**
         * buildQueue skips manual steps, so they enter a queue only through queueStep.
         */
        final boolean manual;

        public TutorialStep(ViewTag t, ViewShape s, ScreenType sc, int textIdRes, int o, boolean m) {
            tag = t;
            shape = s;
            screen = sc;
            textRes = textIdRes;
            order = o;
            manual = m;
        }
    }

    /**
     * Non-static, so it reads the enclosing class's static step tables directly.
     */
    class TutorialState {

        /**
         * For each screen, the orders still to show; the comparator from initQueues makes the
         * smallest order come out first.
         */
        private Map<ScreenType, PriorityQueue<Integer>> queues;
        /**
         * For each screen, the orders already displayed, persisted as TVI_ plus the screen's
         * ordinal.
         */
        private Map<ScreenType, Set<Integer>> shownIds;
        /**
         * True while the screen still has unshown steps; persisted as TVR_ plus the screen's
         * ordinal.
         */
        private Map<ScreenType, Boolean> activeFlags;
        /**
         * Not persisted; starts true for every screen on each new TutorialState.
         */
        private Map<ScreenType, Boolean> pendingFlags;

        private SharedPreferences prefs;

        /**
         * The order matters here: queues and shown sets must exist before removeShown runs, and
         * the active and pending maps must be filled before isActive or canShow unbox them.
         */
        public TutorialState(SharedPreferences prefs) {
            this.prefs = prefs;

            initQueues();

            initShown();
            removeShown();

            initActive();
            initPending();
        }

        /**
         * An order that is already queued or already shown is not added, so a step that has been
         * shown is not queued again until reset.
         */
        public void enqueue(ScreenType screenType, TutorialStep step) {
            PriorityQueue<Integer> queue = queues.get(screenType);
            Set<Integer> actualShown = shownIds.get(screenType);

            if(!queue.contains(step.order) && !actualShown.contains(step.order)) {
                queue.add(step.order);
            }
        }

        /**
         * Only counts are compared. Example: main has three steps, so once orders 1, -1 and 2 are
         * in its set the size reaches 3 and main becomes inactive.
         */
        public void markShown(ScreenType screenType, TutorialStep step) {
            Set<Integer> actualShown = shownIds.get(screenType);
            actualShown.add(step.order);
            saveShownIds(screenType);

            List<TutorialStep> mappedSteps = stepsByScreen.get(screenType);
            if (mappedSteps.size() == actualShown.size()) {
                activeFlags.put(screenType, false);
                saveActiveFlags();
            }
        }

        /**
         * Dequeues the smallest order. The pending flag is cleared only when something was
         * actually dequeued.
         */
        public TutorialStep nextStep(ScreenType screen) {

            TutorialStep result = null;
            if (!canShow(screen)) {
                return result;
            }

            PriorityQueue<Integer> queue = queues.get(screen);
            if (queue != null && !queue.isEmpty()) {
                result = findStep(screen, queue.remove());
                pendingFlags.put(screen, false);
            }

            return result;
        }

        public boolean hasPendingSteps(ScreenType screen) {
            if (!canShow(screen)) {
                return false;
            }
            PriorityQueue<Integer> queue = queues.get(screen);
            return queue != null && !queue.isEmpty();
        }

        /**
         * Also replaces every queue with a new one, which drops all queued orders; because every
         * table entry is manual, the new queues start empty.
         */
        public void reset() {
            for (int i = 0; i < ScreenType.values().length; i++) {
                ScreenType type = ScreenType.values()[i];
                Set<Integer> set = shownIds.get(type);
                if (set != null) {
                    set.clear();
                    saveShownIds(type);
                    activeFlags.put(type, true);
                }
            }

            initQueues();
            saveActiveFlags();
        }

        public void setPending(ScreenType sType, boolean p) {
            pendingFlags.put(sType, p);
        }

        /**
         * Unboxes the stored flag, so every ScreenType needs an entry; initActive and reset supply
         * one.
         */
        public boolean isActive(ScreenType screenType) {
            return activeFlags.get(screenType);
        }

        /**
         * Only the head is checked. Because the queue is ascending, a negative head means at least
         * one negative order is queued.
         */
        public boolean hasForcedStep(ScreenType sType) {
            PriorityQueue<Integer> queue = queues.get(sType);
            return (queue != null && !queue.isEmpty() && queue.peek() < 0); //all forced steps have a negative order value
        }

        /**
         * Example: a screen that is inactive, no longer pending and has only order 2 queued gives
         * false; with -1 queued it gives true.
         */
        private boolean canShow(ScreenType screen) {
            boolean result = pendingFlags.get(screen);
            if (!result) {
                result = isActive(screen);
            }
            if (!result) {
                result = hasForcedStep(screen);
            }
            return result;
        }

        private void initPending() {
            pendingFlags = new HashMap<>(ScreenType.values().length);
            for (int i = 0; i < ScreenType.values().length; i++) {
                ScreenType type = ScreenType.values()[i];
                pendingFlags.put(type, true);
            }
        }

        private void initActive() {
            activeFlags = new HashMap<>(ScreenType.values().length);

            loadActiveFlag(ScreenType.AT_MAIN);
            // Every ScreenType must be loaded here, because isActive unboxes the stored value.
            loadActiveFlag(ScreenType.AT_SEARCH);
            loadActiveFlag(ScreenType.AT_GAME);
        }

        private void loadActiveFlag(ScreenType type) {
            String key = "TVR_" + type.ordinal();
            // A missing key reads as true, the value reset writes: no step of the screen has been
            // shown yet.
            boolean isActive = prefs.getBoolean(key, true);

            activeFlags.put(type, isActive);
        }

        /**
         * Writes the flag of every screen each time, and apply commits asynchronously.
         */
        private void saveActiveFlags() {
            SharedPreferences.Editor editor = prefs.edit();

            for (int i = 0; i < ScreenType.values().length; i++) {
                ScreenType type = ScreenType.values()[i];
                String key = "TVR_" + type.ordinal();
                boolean isActive = activeFlags.get(type);
                editor.putBoolean(key, isActive);
            }

            editor.apply();
        }

        /**
         * Linear search by order. It returns null when no step of the screen has that order, and
         * nextStep passes that null on to display.
         */
        private TutorialStep findStep(ScreenType screen, int order) {
            List<TutorialStep> mappedSteps = stepsByScreen.get(screen);

            for (TutorialStep s : mappedSteps) {
                if (s.order == order) {
                    return s;
                }
            }

            return null;
        }

        /**
         * Removes persisted shown orders from the freshly built queues. A screen missing from
         * either map is logged and skipped.
         */
        private void removeShown() {
            for (int i = 0; i < ScreenType.values().length; i++) {
                ScreenType screenType = ScreenType.values()[i];
                Set<Integer> alreadyShown = shownIds.get(screenType);
                PriorityQueue<Integer> queue = queues.get(screenType);

                if (alreadyShown == null || queue == null) {
                    Log.e("TT", "invalid maped data");
                    continue;
                }

                for (Integer id : alreadyShown) {
                    queue.remove(id);
                }
            }
        }

        private void initShown() {
            shownIds = new HashMap<>(ScreenType.values().length);

            loadShownIds(ScreenType.AT_MAIN);
            loadShownIds(ScreenType.AT_SEARCH);
            loadShownIds(ScreenType.AT_GAME);
        }

        /**
         * A missing key reads as an empty string, which parses to an empty set.
         */
        private void loadShownIds(ScreenType type) {
            String key = "TVI_" + type.ordinal();

            String shown = prefs.getString(key, "");
            Set<Integer> ids = parseIds(shown);

            shownIds.put(type, ids);
        }

        private void saveShownIds(ScreenType type) {
            String key = "TVI_" + type.ordinal();

            String value = joinIds(shownIds.get(type));

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);

            editor.apply();
        }

        /**
         * Example: "-1;2" gives {-1, 2}. A part that is not an integer makes Integer.valueOf throw
         * NumberFormatException.
         */
        private Set<Integer> parseIds(String ids) {
            Set<Integer> values = new HashSet<>();
            if (ids == null || ids.isEmpty()) {
                return values;
            }
            String[] parts = ids.split(";");
            for (String i : parts) {
                values.add(Integer.valueOf(i));
            }
            return values;
        }

        /**
         * The separator goes before every value except the first. The output follows the set's
         * iteration order, which parseIds does not depend on.
         */
        private String joinIds(Set<Integer> ids) {
            if (ids == null || ids.isEmpty()) {
                return "";
            }

            StringBuilder builder = new StringBuilder();
            Integer[] itmp = new Integer[ids.size()];
            ids.toArray(itmp);
            String sep = "";
            for (Integer i : itmp) {
                builder.append(sep).append(Integer.toString(i));
                sep = ";";
            }
            return builder.toString();
        }

        /**
         * A raw Comparator that orders by subtraction, so the queues are ascending and the most
         * negative order comes out first.
         */
        private void initQueues() {
            queues = new HashMap<>(ScreenType.values().length);

            Comparator comp = new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareValues((Integer) lhs, (Integer) rhs);
                }

                public int compareValues(Integer o1, Integer o2) {
                    return o1 - o2;
                }
            };

            buildQueue(mainSteps, ScreenType.AT_MAIN, comp);
            buildQueue(searchSteps, ScreenType.AT_SEARCH, comp);
            buildQueue(gameSteps, ScreenType.AT_GAME, comp);
        }

        /**
         * The initial capacity is the size of the table. Only non-manual steps are added, so with
         * the tables above each queue starts empty.
         */
        private void buildQueue(List<TutorialStep> steps, ScreenType screen, Comparator<Integer> comp) {
            PriorityQueue<Integer> queue = new PriorityQueue<Integer>(steps.size(), comp);

            for (int i = 0; i < steps.size(); i++) {
                if (!steps.get(i).manual) {
                    queue.add(steps.get(i).order);
                }
            }

            queues.put(screen, queue);
        }
    }

    public static class TutorialViews {

        /**
         * Returns the first step on the screen with the tag, or null when the screen's table is
         * missing, empty or has no match.
         */
        public static TutorialStep findStep(ScreenType screen, ViewTag tag) {
            List<TutorialStep> stepList = stepsByScreen.get(screen);
            if (stepList == null || stepList.isEmpty()) {
                return null;
            }

            for (TutorialStep s : stepList) {
                if (s.tag.equals(tag)) {
                    return s;
                }
            }
            return null;
        }

        /**
         * Sums getLeft and getTop up the parent chain, so only layout positions count; scroll
         * offsets and translations are left out. Example: a 48x48 view at left 10 inside a group
         * at left 40 whose parent is the root gives left 50 and right 98.
         */
        public static Rect getRelativeRect(View child, View parent) {
            int left = getLeftOffset(child, parent);
            int top = getTopOffset(child, parent);
            return new Rect(left, top, left + child.getWidth(), top + child.getHeight());
        }

        public static int getLeftOffset(View child, View parent) {
            if (child.getParent() == parent) {
                return child.getLeft();
            }

            // Recurses until the direct parent is the given view, so parent must be an ancestor of
            // child.
            return child.getLeft() + getLeftOffset((View) child.getParent(), parent);
        }

        public static int getTopOffset(View child, View parent) {
            if (child.getParent() == parent) {
                return child.getTop();
            }

            return child.getTop() + getTopOffset((View) child.getParent(), parent);
        }

        /**
         * Returns the first match, or null when there is none, and logs a warning when several
         * views carry the tag.
         */
        public static View findViewByTag(ViewGroup parent, ViewTag tag) {
            View result = null;
            ArrayList<View> list = findViewsByTag(parent, tag);
            if (list != null && list.size() >= 1) {
                if (list.size() > 1) {
                    Log.w("TT", "fvbt >> more than one view with tag " + tag);
                }
                result = list.get(0);
            }
            return result;
        }

        /**
         * A group's descendants are collected before the group itself is checked, so a nested
         * match comes ahead of a tagged container.
         */
        public static ArrayList<View> findViewsByTag(ViewGroup parent, ViewTag tag) {
            ArrayList<View> result = new ArrayList<>();
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if (child instanceof ViewGroup) {
                    result.addAll(findViewsByTag((ViewGroup) child, tag));
                }

                // Views are matched by a ViewTag stored under the key R.id.tutorial_tag.
                final Object rawTag = child.getTag(R.id.tutorial_tag);
                if (rawTag != null && rawTag.equals(tag)) {
                    result.add(child);
                }
            }
            return result;
        }
    }
}
