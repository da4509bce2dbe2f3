/*
 * Shows an offscreen bitmap that is recreated whenever the view size changes; the bitmap, its
 * canvas and the paint are static and shared by all instances.
 */
package com.welvavik.products.inigma_sdk.SDK;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

public final class LicenseView extends View {

	// OBJECT

	static Canvas canvas = null;
	static Bitmap bitmap = null;
	static Paint paint = null;

	// CONSTRUCTION

	public LicenseView(Activity activity) {

		super(activity);
		
	}

	@Override
	public void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		
		try {
			// Here canvas is the onDraw parameter, which shadows the static field, so in effect
			// only the bitmap is checked.
			if(bitmap != null && canvas !=null)
				canvas.drawBitmap(bitmap, 0, 0, paint);
		}
		catch (Throwable z) {

			System.out.println("LicenseView.onDraw: "+z.toString());
		}
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		try{
			// Replaced only on a real size change; the text size is a tenth of the height, for
			// example 48 px for a view 480 px tall.
			if(bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height)
			{
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				canvas = new Canvas(bitmap);
				paint = new Paint();
				
				paint.setTypeface(Typeface.DEFAULT);
				paint.setTextSize(height/10);
				paint.setStyle(Paint.Style.FILL);
			}
		}catch (Throwable z) {
			System.out.println("LicenseView.onSizeChanged: "+z.toString());
		}
	}
}
