package unnamed;

import android.content.Context;

public class ToggleItem extends SettingsItem
{
    public ToggleItem(Context context, MenuImpl parent, ItemCallback callback)
    {
        super(context, parent, callback);
    }

    @Override
    public void setSelectedState(boolean selected)
    {
        // Keeps the switch in step with selection. getItemView must be a SettingsToggle.
        super.setSelectedState(selected);
        ((SettingsToggle) getItemView()).setChecked(selected);
    }
}
