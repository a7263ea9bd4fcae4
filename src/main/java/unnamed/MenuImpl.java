package unnamed;

import android.content.Context;
import android.view.SubMenu;

public class MenuImpl extends SettingsToggle {

	public MenuImpl(Context c) {
		super(c);
	}
	
	/**
	 * Creates the plain item first, then links it to a ToggleItem returned as the submenu; addItem
	 * must yield an ItemCallback for the cast.
	 */
	@Override
    public SubMenu addSubMenu (int groupId, int itemId, int order, CharSequence title) {
    	ItemCallback item = (ItemCallback) this.addItem(groupId, itemId, order, title);
    	ToggleItem subMenu = new ToggleItem(this.getContext(), this, item);
    	item.setSubMenu(subMenu);
    	return subMenu;
    }
	
	
}
