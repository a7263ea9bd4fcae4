package unnamed;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.SubMenu;

public class MenuImpl extends MenuBuilder {

	public MenuImpl(Context c) {
		super(c);
	}
	
	/**
	 * Creates the plain item first, then links it to a SubMenuImpl returned as the submenu; addInternal
	 * must yield a MenuItemImpl for the cast.
	 */
	@Override
    public SubMenu addSubMenu (int groupId, int itemId, int order, CharSequence title) {
    	MenuItemImpl item = (MenuItemImpl) this.addInternal(groupId, itemId, order, title);
    	SubMenuImpl subMenu = new SubMenuImpl(this.getContext(), this, item);
    	item.setSubMenu(subMenu);
    	return subMenu;
    }
	
	
}
