package unnamed;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.view.menu.SubMenuBuilder;

public class ToggleItem extends SubMenuBuilder
{
    public ToggleItem(Context context, MenuImpl parent, MenuItemImpl callback)
    {
        super(context, parent, callback);
    }

    @Override
    public void onItemsChanged(boolean selected)
    {
        // Passes the change on to the parent menu, which must be a MenuBuilder.
        super.onItemsChanged(selected);
        ((MenuBuilder) getParentMenu()).onItemsChanged(selected);
    }
}
