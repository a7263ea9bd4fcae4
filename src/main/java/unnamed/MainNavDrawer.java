/*
 * Builds a two-level drawer tree in loadItems: the top entries, and under settings a back row plus
 * three switch rows. Selections pass through onItemSelected, which first flips a switch row's
 * setting in UserSettings and then hands every item to the base class. getView draws each switch
 * from the stored value, so after a flip the adapter is told to redraw. The ids link the tree, the
 * views and the settings: isSettingOn and toggleSetting map only the three switch ids.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

/**
 * The launcher's navigation drawer: search, language, the settings sub-list (sound, notifications
 * and phonemes, kept in UserSettings), the achievements and the cloud save, the tutorial and the
 * promo code and rate dialogs. Switch rows store their setting at once; every other leaf goes to
 * the listener.
 */
public class MainNavDrawer extends NavDrawerController {
    /**
     * These are the top-level ids, and the settings children use 30 and up. findItem searches the
     * whole tree and stops at its first match, so an id used twice would resolve to whichever copy
     * is found first.
     */
    public static final int NAV_SEARCH = 1;
    public static final int NAV_LANGUAGE = 2;
    public static final int NAV_SETTINGS = 3;
    public static final int NAV_HELP = 4;
    public static final int NAV_PROMO_CODE = 5;
    public static final int NAV_RATE = 6;
    public static final int NAV_ACHIEVEMENTS = 7;
    public static final int NAV_CLOUD_LOAD = 8;
    public static final int NAV_SETTINGS_BACK = 30;
    public static final int NAV_SOUND = 31;
    public static final int NAV_NOTIFICATIONS = 32;
    public static final int NAV_PHONEMES = 33;

    public MainNavDrawer(Context context, NavDrawerListener listener) {
        super(context, listener);
    }

    /**
     * Joins the drawer and its list; the drawer's toggle is made first.
     */
    public void attach(Activity activity, DrawerLayout drawer, ListView listView) {
        setupToggle(activity, drawer, R.string.drawer_open, R.string.drawer_close);
        attachDrawer(drawer);
        attachListView(listView);
    }

    @Override
    protected void loadItems(NavItem root) {
        root.addChild(NAV_SEARCH, getString(R.string.drawer_item_search), R.drawable.ic_drawer_search, NavItem.ItemType.IT_DEFAULT, null);
        root.addChild(NAV_LANGUAGE, getString(R.string.drawer_item_language), R.drawable.ic_drawer_language, NavItem.ItemType.IT_DEFAULT, null);

        NavItem settings = root.addChild(NAV_SETTINGS, getString(R.string.drawer_item_settings), R.drawable.ic_drawer_settings, NavItem.ItemType.IT_DEFAULT, null);
        settings.addChild(NAV_SETTINGS_BACK, getString(R.string.label_back), 0, NavItem.ItemType.IT_BACK, null);
        settings.addChild(NAV_SOUND, getString(R.string.drawer_item_sound), 0, NavItem.ItemType.IT_SWITCH, null).setAction(NavItem.ItemAction.INM_STAY);
        settings.addChild(NAV_NOTIFICATIONS, getString(R.string.drawer_item_notifications), 0, NavItem.ItemType.IT_SWITCH, null).setAction(NavItem.ItemAction.INM_STAY);
        settings.addChild(NAV_PHONEMES, getString(R.string.drawer_item_phonemes), 0, NavItem.ItemType.IT_SWITCH, null).setAction(NavItem.ItemAction.INM_STAY);

        root.addChild(NAV_ACHIEVEMENTS, getString(R.string.drawer_item_achievements), R.drawable.ic_drawer_achievements, NavItem.ItemType.IT_DEFAULT, null);
        root.addChild(NAV_CLOUD_LOAD, getString(R.string.drawer_item_cloud_load), R.drawable.ic_drawer_cloud_load, NavItem.ItemType.IT_DEFAULT, null);

        root.addSeparator();
        root.addChild(NAV_HELP, getString(R.string.drawer_item_help), R.drawable.ic_drawer_help, NavItem.ItemType.IT_DEFAULT, null);
        root.addChild(NAV_PROMO_CODE, getString(R.string.drawer_item_promo_code), R.drawable.ic_drawer_promo_code, NavItem.ItemType.IT_DEFAULT, null);
        root.addChild(NAV_RATE, getString(R.string.drawer_item_rate), R.drawable.ic_drawer_rate, NavItem.ItemType.IT_DEFAULT, null);
    }

    /**
     * Searches the whole tree below the root.
     */
    @Override
    protected NavItem findItemById(int id) {
        return findItem(rootItem, id);
    }

    private static NavItem findItem(NavItem item, int id) {
        // A leaf, whose children are null, ends the search. Otherwise the direct children are
        // checked first, then each child's subtree in order. For NAV_PHONEMES (33) the root has no
        // direct match, so the search goes down through the children until settings yields it.
        if (item == null || item.children == null) {
            return null;
        }
        NavItem found = item.findChildById(id);
        for (int i = 0; found == null && i < item.getChildCount(); i++) {
            found = findItem(item.getChild(i), id);
        }
        return found;
    }

    @Override
    protected void onItemSelected(int id, NavItem item) {
        // The setting is flipped before the base class sees the selection, so whatever the base
        // class does with it already sees the new value.
        if (item.type == NavItem.ItemType.IT_SWITCH) {
            toggleSetting(id);
        }
        super.onItemSelected(id, item);
    }

    @Override
    public View getView(int itemId, View convertView, ViewGroup parent, NavItem.ItemType type) {
        View view = super.getView(itemId, convertView, parent, type);
        NavItem item = findItemById(itemId);
        // A null view from the base class, or an id not in the tree, is returned unchanged.
        if (view == null || item == null) {
            return view;
        }
        if (type == NavItem.ItemType.IT_SWITCH) {
            // Switch rows use a CompoundButton as their title view, so the label goes on the
            // switch itself.
            CompoundButton toggle = view.findViewById(R.id.title);
            toggle.setText(item.title);
            // The row handles the tap; the switch only shows the state.
            toggle.setClickable(false);
            toggle.setFocusable(false);
            // The state is read from the settings on every bind, so a reused row never keeps an
            // old switch state.
            toggle.setChecked(isSettingOn(itemId));
        }
        return view;
    }

    private boolean isSettingOn(int id) {
        UserSettings settings = AppGlobal.getInstance().getDataStore();
        switch (id) {
            case NAV_SOUND:
                return settings.isSoundEnabled();
            case NAV_NOTIFICATIONS:
                // Notifications are stored as an opt-out, so the switch shows its inverse: an
                // opt-out of true shows as off.
                return !settings.isNotificationOptout();
            case NAV_PHONEMES:
                return settings.isUsePhonemes();
            default:
                return false;
        }
    }

    private void toggleSetting(int id) {
        UserSettings settings = AppGlobal.getInstance().getDataStore();
        // on is the new value, the opposite of the current one. For notifications it is inverted
        // again when stored: a switch showing on (opt-out false) becomes opt-out true after a tap.
        boolean on = !isSettingOn(id);
        switch (id) {
            case NAV_SOUND:
                settings.setSoundEnabled(on);
                break;
            case NAV_NOTIFICATIONS:
                settings.setNotificationOptout(!on);
                break;
            case NAV_PHONEMES:
                settings.setUsePhonemes(on);
                break;
            default:
                // An id with no setting changes nothing and skips the redraw.
                return;
        }
        // Redrawing makes getView read the new value into each switch; without it the switch would
        // keep showing the old state.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
