package unnamed;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.view.menu.SubMenuBuilder;

public class SubMenuImpl extends SubMenuBuilder
{
    public SubMenuImpl(Context context, MenuImpl parent, MenuItemImpl item)
    {
        super(context, parent, item);
    }

    @Override
    public void onItemsChanged(boolean structureChanged)
    {
        // Passes the change on to the parent menu, which must be a MenuBuilder.
        super.onItemsChanged(structureChanged);
        ((MenuBuilder) getParentMenu()).onItemsChanged(structureChanged);
    }
}
