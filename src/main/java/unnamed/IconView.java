/*
 * A BaseView filled with the background color, with the icon drawable drawn on top at offset (30,
 * -5) on each draw.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

public class IconView extends BaseView
{
	private Context context;

	public IconView(Context context)
	{
		super(context);
		this.context = context;
		this.setFillColor(context.getResources().getColor(R.color.background));
	}

	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		// The icon is decoded again on every draw call, and any exception leaves only the fill.
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 uses two bytes per pixel and has no alpha.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(),
					R.drawable.icon, options);
			if (bitmap != null)
			{
				canvas.drawBitmap(bitmap, 30, -5, null);
			}
		}
		catch (Exception ex)
		{
		}
	}
}
