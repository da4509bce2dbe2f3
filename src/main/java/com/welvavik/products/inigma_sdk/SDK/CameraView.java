/*
 * Hosts the camera preview surface and passes its lifecycle to a CameraController that it creates,
 * which reports back through the ResultListener methods here. Surface events set or clear the
 * holder the controller uses, and startPreview resets the frame count before asking the controller
 * to open the camera. Controller codes are mapped onto the FrameCallback: codes 2 and 3 are
 * forwarded, code 4 delivers the current frame, and other codes are ignored.
 */
package com.welvavik.products.inigma_sdk.SDK;

import android.app.Activity;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class CameraView extends SurfaceView
implements SurfaceHolder.Callback, ResultListener {

	// CONSTANTS

	public static boolean debug = false;


	// OBJECT

	Activity activity = null;
	Rect bounds = null;
	SurfaceHolder holder = null;
	CameraController controller=null;
	int frameCount=0;
	FrameCallback callback=null;


	public CameraView(Activity activity, FrameCallback callback) {
		super(activity);

		this.activity = activity;

		this.callback=callback;

		holder = getHolder();
		
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		controller = new CameraController(activity, this);

	}

	@Override
	public void onCode(int code){

		
		switch (code) {
		case 2:
			this.callback.onResultCode(2);
			if (debug)
				this.callback.onResultCode(3);
			return;
		
		 case 3:
			 this.callback.onResultCode(3);
			 return ;
		 // Hands the shared frame to the callback; a false return stops the camera and reports
		 // result 1. frameCount%5 then becomes the controller's frame mode, so the first frame
		 // gives mode 1, the fifth gives mode 0 and the sixth gives mode 1 again.
		 case 4:
			 byte[] buf = controller.getBuffer();
			 int w = controller.getFrameWidth();
			 int h = controller.getFrameHeight();
			 boolean flag=callback.onFrame(buf, w, h);
			 if(!flag)
			 {
				 if(controller!=null)controller.stop();
				 callback.onResultCode(1);
			 }
			 
			 frameCount++;
			 switch(frameCount%5){
			 default :
				 controller.setFrameMode(0);
				 if (!debug)
					 return;
			 case 1 :
				 controller.setFrameMode(1);
				 if (!debug)
					 return;
			 case 2 :
				 controller.setFrameMode(2);
				 if (!debug)
					 return;
			 case 3 :
				 controller.setFrameMode(3);
				 if (!debug)
					 return;
			 case 4 :
				 controller.setFrameMode(4);
				 if (!debug)
					 return;
			 }

			this.callback.onResultCode(2);
			this.callback.onResultCode(3);
			return;
		}

			return;

	}

	public void setBounds(int left, int top, int right, int bottom) {

		if(controller != null ) {
			this.bounds = new Rect(left, top, right, bottom);
			controller.setBounds(this.bounds);
		}
	}

	@Override
	public void onBounds(Rect bounds) {

		LayoutTask task = new LayoutTask(this, bounds);
		this.activity.runOnUiThread(task);
	}

	@Override
	public void onToggle(boolean show) {

		this.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public boolean isReady() {

		return this.isShown();
	}

	public void stop() {

			if(controller != null ) {
				controller.stop();
			}
		
	}

	public void setMaxPixels(int n) {
		if (controller != null)
			controller.setMaxPixels(n);
	}

	public void startPreview(boolean flipped) {

		frameCount=0;
		if (controller!=null){
			controller.setFrameMode(0);
			controller.startPreview(flipped);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		if (holder == this.holder)
			this.controller.onSurfaceChanged(holder, width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		this.holder = holder;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		this.controller.surfaceDestroyed();
		this.holder = null;
	}
}
