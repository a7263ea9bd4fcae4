/*
 * Drives a navigation drawer whose entries form a tree of NavItem nodes, which a subclass fills
 * through loadItems and then hands to a NavListAdapter as its root. A list click travels through
 * ItemClickListener to handleItemClick, which looks the item up by id and asks the adapter to make
 * it current. When the adapter reports false, the selection is posted to the thread's Handler, and
 * onItemSelected then notifies the weakly held NavDrawerListener and applies the item's action.
 * Drawer events are forwarded to the optional ActionBarDrawerToggle and to the listener, and each
 * close puts the adapter back at the root. setupToggle has to run before attachDrawer.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class NavDrawerController implements DrawerLayout.DrawerListener,
        NavListAdapter.NavListAdapterListener {
    /**
     * Bundle key under which saveState stores the current item's id and from which restoreState
     * reads it back.
     */
    private static final String SI_NDL_POS = "siNDLPos";

    /**
     * Tree node for one drawer entry; the no-argument constructor makes a separator, and the other
     * constructors make regular nodes with a child list.
     */
    public static final class NavItem {
        public enum ItemType {
            IT_DEFAULT,
            IT_SWITCH,
            IT_SEPARATOR,
            IT_BACK;
        }

        /**
         * What onItemSelected does after a selection: close the drawers, return the adapter to the
         * root, or leave everything as it is.
         */
        public enum ItemAction {
            INM_CLOSE,
            INM_RETURN,
            INM_STAY;
        }

        public final int id;
        public final String title;
        public final int iconRes;

        /**
         * Null only on separators; every other constructor leaves a list here, possibly empty.
         */
        public List<NavItem> children;
        public NavItem parent;
        public ItemType type;
        public ItemAction action;

        /**
         * Every node built here starts with no parent, an empty child list and the INM_CLOSE
         * action.
         */
        public NavItem(int id, String title, int iconRes, ItemType type) {
            parent = null;
            this.id = id;
            this.title = title;
            this.iconRes = iconRes;
            this.type = type;
            children = new ArrayList<NavItem>();
            action = ItemAction.INM_CLOSE;
        }

        public NavItem(int id, String title, int iconRes) {
            this(id, title, iconRes, ItemType.IT_DEFAULT);
        }

        /**
         * The given list is stored itself rather than copied, and each of its entries gets this
         * node as parent; a null list leaves the empty list made by the chained constructor.
         */
        public NavItem(int id, String title, int iconRes, List<NavItem> children) {
            this(id, title, iconRes, ItemType.IT_DEFAULT);

            if (children != null) {
                this.children = children;
            } else {
                this.children.clear();
            }

            final int count = this.children.size();
            for (int i = 0; i < count; ++i) {
                this.children.get(i).parent = this;
            }
        }

        /**
         * children stays null here; findChildById checks for that and returns null, while the
         * other child accessors expect a list.
         */
        public NavItem() {
            this.type = ItemType.IT_SEPARATOR;

            this.id = -1;
            this.title = null;
            this.parent = null;
            this.iconRes = 0;
            this.children = null;
            action = ItemAction.INM_CLOSE;
        }

        /**
         * Builds the node through the list constructor, so the given children are re-parented to
         * it, then overrides the type and returns the node so the caller can add grandchildren.
         */
        public NavItem addChild(int id, String title, int iconRes, ItemType type, List<NavItem> children) {
            NavItem item = new NavItem(id, title, iconRes, children);
            item.parent = this;
            item.type = type;
            this.children.add(item);
            return item;
        }

        public void addSeparator() {
            NavItem item = new NavItem();
            item.parent = this;
            this.children.add(item);
        }

        public void setAction(ItemAction action)
        {
            this.action = action;
        }

        public int getChildCount() {
            return children.size();
        }

        /**
         * An out-of-range position gives null instead of an exception, e.g. position 3 when there
         * are three children.
         */
        public NavItem getChild(int position) {
            if (position >= 0 && position < children.size()) {
                return children.get(position);
            }

            return null;
        }

        /**
         * Looks only at direct children, not deeper levels, and returns the first one whose id
         * matches.
         */
        public NavItem findChildById(int id) {
            if (children != null) {
                for (NavItem child : children) {
                    if (child != null && child.id == id) {
                        return child;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Holds the controller through a weak reference, so a list view that outlives it does not keep
     * it alive; clicks that arrive after collection are dropped.
     */
    static final class ItemClickListener implements AdapterView.OnItemClickListener {
        public final WeakReference<NavDrawerController> navDrawer;

        public ItemClickListener(NavDrawerController navDrawer) {
            this.navDrawer = new WeakReference<NavDrawerController>(navDrawer);
        }

        @Override
        public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
            // The row id, not the position, is handed on, and handleItemClick treats it as a
            // NavItem id.
            if (navDrawer != null && navDrawer.get() != null) {
                navDrawer.get().handleItemClick(id, v);
            }
        }
    }

    private final Context context;
    public ActionBarDrawerToggle drawerToggle;

    protected NavItem rootItem;

    protected NavListAdapter adapter;
    private DrawerLayout drawerLayout;

    /**
     * Weak, so the listener (often an activity) can be collected; every use checks get() for null.
     */
    private final WeakReference<NavDrawerListener> listenerRef;

    protected Context getContext() {
        return context;
    }

    /**
     * Must be called before attachDrawer, which calls syncState on the toggle without a null
     * check.
     */
    public void setupToggle(Activity activity, DrawerLayout drawerLayout, int openResId, int closeResId) {
        drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, openResId, closeResId);
    }

    public interface NavDrawerListener {
        void onNavDrawerOpened();
        void onNavDrawerClosed();
        void onNavDrawerListOptionSelected(int id);
    }

    /**
     * loadItems runs inside this constructor, before any field initializers of the subclass have
     * run, so an override can rely only on state set up here.
     */
    public NavDrawerController(Context context, NavDrawerListener listener) {
        this.listenerRef = new WeakReference<NavDrawerListener>(listener);
        this.context = context;
        this.drawerToggle = null;

        this.rootItem = new NavItem(0, "", -1);

        loadItems(this.rootItem);
        adapter = new NavListAdapter(this, this.rootItem);
    }

    /**
     * Registers this controller for drawer callbacks and keeps the layout so openDrawer,
     * closeDrawer and onItemSelected can act on it.
     */
    protected void attachDrawer(DrawerLayout drawer) {
        drawer.addDrawerListener(this);
        this.drawerLayout = drawer;
        drawerToggle.syncState();
    }

    /**
     * The click listener goes in first so the list never holds the adapter without a click route
     * back to this controller.
     */
    protected void attachListView(ListView listView) {
        listView.setOnItemClickListener(new ItemClickListener(this));
        listView.setAdapter(adapter);
    }

    /**
     * Builds a fresh tree and a fresh adapter, so whatever item the old adapter had made current
     * is lost.
     */
    protected void resetListView(ListView listView) {
        this.rootItem = new NavItem(0, "", -1);

        loadItems(this.rootItem);
        adapter = new NavListAdapter(this, this.rootItem);

        listView.setAdapter(adapter);
    }

    protected abstract void loadItems(NavItem item);
    protected abstract NavItem findItemById(int id);

    public void setListEnabled(ListView listView, boolean enabled) {
        listView.setEnabled(enabled);
    }

    /**
     * Home is first offered to adapter.navigateBack; only when that returns false does the toggle
     * get the item, and with no toggle the result is false.
     */
    public boolean onMenuItemSelected(MenuItem item) {
        return (item.getItemId() == android.R.id.home && adapter.navigateBack()) ? true : (drawerToggle != null ? drawerToggle.onOptionsItemSelected(item) : false);
    }

    public void syncState() {
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Stores only the id of the adapter's current item, so adapter must not have been cleared by
     * release.
     */
    public void saveState(Bundle savedInstanceState) {
        savedInstanceState.putInt(SI_NDL_POS, adapter.getCurrentItem().id);
    }

    /**
     * A missing key reads as -1 and is ignored, and so is id 0, the id of the root built in the
     * constructor; findItemById's result is passed on even when it is null.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            int itemId = savedInstanceState.getInt(SI_NDL_POS, -1);

            if (itemId > 0) {
                NavItem item = findItemById(itemId);

                adapter.setCurrentItem(item);
            }
        }
    }

    /**
     * After this, openDrawer and closeDrawer do nothing and isDrawerOpen returns false, since each
     * checks drawerLayout for null.
     */
    protected void release() {
        this.adapter = null;
        this.drawerToggle = null;
        this.drawerLayout = null;
    }

    public void openDrawer() {
        openDrawer(true);
    }

    public void openDrawer(boolean animate) {
        if (drawerLayout != null) {
            // START and LEFT are combined so the drawer on the leading edge is addressed.
            drawerLayout.openDrawer(Gravity.START | Gravity.LEFT, animate);
            syncState();
        }
    }

    public void closeDrawer() {
        closeDrawer(true);
    }

    public void closeDrawer(boolean animate) {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START | Gravity.LEFT, animate);
            syncState();
        }
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null ? drawerLayout.isDrawerOpen(Gravity.START | Gravity.LEFT) : false;
    }

    /**
     * Posting to a Handler made on the current thread delays onItemSelected until the click
     * handling has returned.
     */
    protected void postSelection(final NavItem item, View v) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                onItemSelected(item.id, item);
            }
        });
    }

    /**
     * Items that findItemById cannot resolve are ignored.
     */
    private void handleItemClick(long id, View v) {
        NavItem item = findItemById((int)id);

        if (item != null) {
            // When setCurrentItem returns true the click counts as a reselection and goes to the
            // onItemReselected hook; otherwise the selection is posted.
            boolean opened = adapter.setCurrentItem(item);

            if (!opened) {
                postSelection(item, v);
            } else {
                onItemReselected(item);
            }
        }
    }

    /**
     * Hook for subclasses; it does nothing by default.
     */
    protected void onItemReselected(NavItem item) {
    }

    /**
     * The listener hears about the selection before the item's action runs.
     */
    protected void onItemSelected(int id, NavItem item) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onNavDrawerListOptionSelected(id);
        }

        // INM_RETURN puts the adapter back at the root while the drawer stays open, and INM_STAY
        // changes nothing.
        switch (item.action)
        {
            case INM_CLOSE: {
                if (drawerLayout != null) {
                    drawerLayout.closeDrawers();
                }
            } break;

            case INM_RETURN: {
                if (adapter != null) {
                    adapter.setCurrentItem(this.rootItem);
                }
            } break;

            case INM_STAY: break;

            default: {
                if (drawerLayout != null) {
                    drawerLayout.closeDrawers();
                }
            } break;
        }
    }

    protected String getString(int id) {
        return context.getString(id);
    }

    /**
     * Inflates a layout chosen by row type only when there is no view to reuse, and fills in
     * content only for IT_DEFAULT rows.
     */
    @Override
    public View getView(int itemId, View convertView, ViewGroup parent, NavItem.ItemType type) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int resId = -1;

            switch (type) {
                case IT_DEFAULT:
                    resId = R.layout.layout_list_row_nav_drawer;
                    break;

                case IT_SEPARATOR:
                    resId = R.layout.layout_list_separator;
                    break;

                case IT_SWITCH:
                    resId = R.layout.layout_list_row_nav_drawer_switch;
                    break;

                case IT_BACK:
                    resId = R.layout.layout_list_nav_back;
                    break;

                default:
                    break;
            }

            convertView = inflater.inflate(resId, parent, false);
        }

        // Separator, switch and back rows are returned exactly as inflated or reused, with no
        // content set here.
        if (type == NavItem.ItemType.IT_DEFAULT) {
            NavItem item = findItemById(itemId);

            if (item == null) {
                // An id that findItemById cannot resolve yields a null view.
                convertView = null;
            } else {
                ImageView icon = convertView.findViewById(R.id.nav_icon);
                TextView title = convertView.findViewById(R.id.title);
                ImageView indicator = convertView.findViewById(R.id.indicator);

                icon.setImageResource(item.iconRes);
                title.setText(item.title);
                // Every default row gets the same Accent title color, whatever the item.
                title.setTextColor(AppUtils.getColorCompat(context, R.color.Accent));
                indicator.setImageResource(R.drawable.list_item_arrow);
                // The arrow is only shown for items that open a sub-list
                indicator.setVisibility(item.getChildCount() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        }

        return convertView;
    }

    @Override
    public void onDrawerClosed(View view) {
        // The adapter is reset before the toggle and listener hear of the close, so the next open
        // always starts at the root.
        adapter.setCurrentItem(this.rootItem);

        if (drawerToggle != null) {
            drawerToggle.onDrawerClosed(view);
        }

        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onNavDrawerClosed();
        }
    }

    @Override
    public void onDrawerOpened(View view) {
        if (drawerToggle != null) {
            drawerToggle.onDrawerOpened(view);
        }

        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onNavDrawerOpened();
        }
    }

    @Override
    public void onDrawerSlide(View view, float slideOffset) {
        if (drawerToggle != null) {
            drawerToggle.onDrawerSlide(view, slideOffset);
        }
    }

    /**
     * Drawer state changes are not needed here.
     */
    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
