package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.ref.WeakReference;

/**
 * Rows of the navigation drawer: the children of the current item. An item with children opens
 * its own list in place; an IT_BACK row goes back to the list above. The row views come from the
 * listener, by item id and type.
 */
public class NavListAdapter extends BaseAdapter {

    public interface NavListAdapterListener {
        View getView(int itemId, View convertView, ViewGroup parent, NavDrawerController.NavItem.ItemType type);
    }

    private final WeakReference<NavListAdapterListener> listenerRef;
    private final NavDrawerController.NavItem root;
    private NavDrawerController.NavItem currentItem;

    public NavListAdapter(NavListAdapterListener listener, NavDrawerController.NavItem root) {
        this.listenerRef = new WeakReference<>(listener);
        this.root = root;
        this.currentItem = root;
    }

    public NavDrawerController.NavItem getCurrentItem() {
        return currentItem;
    }

    /**
     * Shows the list above the current one. False at the root.
     */
    public boolean navigateBack() {
        if (currentItem == root || currentItem.parent == null) {
            return false;
        }
        currentItem = currentItem.parent;
        notifyDataSetChanged();
        return true;
    }

    /**
     * Opens the item's list when it has children, or goes back for an IT_BACK row; both return
     * true. Any other item (a leaf, or null) changes nothing and returns false.
     */
    public boolean setCurrentItem(NavDrawerController.NavItem item) {
        if (item == null) {
            return false;
        }
        if (item.type == NavDrawerController.NavItem.ItemType.IT_BACK) {
            return navigateBack();
        }
        if (item.children == null || item.getChildCount() == 0) {
            return false;
        }
        if (item != currentItem) {
            currentItem = item;
            notifyDataSetChanged();
        }
        return true;
    }

    @Override
    public int getCount() {
        return currentItem.children == null ? 0 : currentItem.getChildCount();
    }

    @Override
    public NavDrawerController.NavItem getItem(int position) {
        return currentItem.getChild(position);
    }

    @Override
    public long getItemId(int position) {
        NavDrawerController.NavItem item = getItem(position);
        return item == null ? -1 : item.id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return NavDrawerController.NavItem.ItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type.ordinal();
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).type != NavDrawerController.NavItem.ItemType.IT_SEPARATOR;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavDrawerController.NavItem item = getItem(position);
        NavListAdapterListener listener = listenerRef.get();
        return listener == null ? convertView : listener.getView(item.id, convertView, parent, item.type);
    }
}
