/*
 * Draws aiming bars centred in the bounds set through setBounds. The bars are built once into a
 * static list on a 0–100 grid, and onDraw scales them to a square whose side is 70% of the shorter
 * side of the bounds. The paint and an offscreen bitmap are static and are recreated in
 * onSizeChanged, so drawing needs both a size change and setBounds to have happened.
 */
package com.welvavik.products.inigma_sdk.SDK;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.util.Vector;

public final class FinderOverlay extends View {

	// OBJECT

	static Canvas canvas = null;
	static Bitmap bitmap = null;
	static Paint paint = null;

	int sizePercent = 0;
	int color = 0;

	Rect bounds = null;

	Activity activity = null;
	/**
	 * Built once for all instances; later overlays reuse the same segment list.
	 */
	static Vector segments = null;


	// CONSTRUCTION

	public FinderOverlay(Activity activity) {

		super(activity);

		this.activity = activity;
		
		setupSegments();
	}

	/**
	 * Bars are rectangles on a 0–100 grid: groups of three along each edge at offsets 0, 40 and
	 * 80, each 20 long and 3 thick, where 97 plus 3 reaches the far edge at 100, and four ticks of
	 * length 10 near the midpoint 48.
	 */
	void setupSegments() {

		try {
			if (segments == null) {

				int x0 = 0;
				int x1 = 97;
				int x2 = 40;
				int x3 = 80;
				int y0 = 0;
				int y1 = 97;
				int y2 = 40;
				int y3 = 80;
				int d = 3;
				int w = 20;
				int q = 10;

				segments = new Vector();

				segments.add(new Bounds(this, x0, y0, d, w));
				segments.add(new Bounds(this, x0, y2, d, w));
				segments.add(new Bounds(this, x0, y3, d, w));

				segments.add(new Bounds(this, x1, y0, d, w));
				segments.add(new Bounds(this, x1, y2, d, w));
				segments.add(new Bounds(this, x1, y3, d, w));

				segments.add(new Bounds(this, x0, y0, w, d));
				segments.add(new Bounds(this, x2, y0, w, d));
				segments.add(new Bounds(this, x3, y0, w, d));

				segments.add(new Bounds(this, x0, y1, w, d));
				segments.add(new Bounds(this, x2, y1, w, d));
				segments.add(new Bounds(this, x3, y1, w, d));

				segments.add(new Bounds(this, x0, 48, q, d));
				segments.add(new Bounds(this, 90, 48, q, d));

				segments.add(new Bounds(this, 48, x0, d, q));
				segments.add(new Bounds(this, 48, 90, d, q));
			}

			// Size and colour are set on every instance, even when the shared list already exists.
			sizePercent = 70;
			color = 0xc93232;

		}
		catch (Throwable z) {

			System.out.println("AimView.SetViewfinder: "+z.toString());
		}

	}

	/**
	 * Stores a new Rect rather than changing the old one, then posts a LayoutRunnable for this
	 * view to the UI thread.
	 */
	public void setBounds(int left, int top, int right, int bottom) {

		this.bounds = new Rect(left, top, right, bottom);
		LayoutRunnable redraw = new LayoutRunnable(this);
		this.activity.runOnUiThread(redraw);

	}

	@Override
	public void onDraw(Canvas canvas) {
		System.out.println("onDraw");

		try {
			super.onDraw(canvas);

			// For example, bounds of 1000x600 give size 600*70/100 = 420, so the square starts
			// 500-210 = 290 px right of bounds.left, and a bar at x=97 with width 3 spans 407 to
			// 420 px into it.
			if (sizePercent > 0 && segments != null && segments.size() > 0 && bounds != null) {
				int size = bounds.width();
	
				if (size > bounds.height())
					size = bounds.height();
	
				size = size*sizePercent/100;

				// ORing in 0xff000000 makes the colour fully opaque, since color holds only the
				// RGB bits.
				paint.setColor(0xff000000 |  color);
				paint.setStyle(Paint.Style.FILL);
	
				int iSegment = 0;

				// The body runs before the bound test, which the size check above makes valid for
				// element 0.
				while (true) {

					Bounds bar = (Bounds)segments.elementAt(iSegment);
					
					canvas.drawRect(
						bounds.left + bounds.width()/2 - size/2 + bar.x*size/100,
						bounds.top + bounds.height()/2 - size/2 + bar.y*size/100,
						bounds.left + bounds.width()/2 - size/2 + (bar.x+bar.width)*size/100,
						bounds.top + bounds.height()/2 - size/2 + (bar.y+bar.height)*size/100,
						paint);

					iSegment++;

					if (iSegment >= segments.size())
						break;
				}
	
				canvas.drawBitmap(bitmap, 0, 0, paint);

			}
		}
		catch (Throwable z) {
			System.out.println("$$$$onDraw: " + z.toString());
		}
		System.out.println("onDraw-done");
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		try{
			// Recreated only when the size differs; because bitmap, canvas and paint are static,
			// resizing one overlay replaces them for every instance.
			if(bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height)
			{
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				canvas = new Canvas(bitmap);
				paint = new Paint();									
			}
		}catch (Throwable z) {
			System.out.println("AimView.onSizeChanged: "+z.toString());
		}
	}

}
