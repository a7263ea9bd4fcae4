/*
 * A BaseView filled with the background color resource and nothing else.
 */
package unnamed;

import android.content.Context;

public class ColorView extends BaseView
{
    public ColorView(Context context)
    {
        super(context);
        this.setFillColor(context.getResources().getColor(R.color.background));
    }
}
