/*
 * Drives the android.hardware.Camera for scanning. startPreview opens the camera on the surface
 * recorded by onSurfaceChanged, and it retries through delayed MESSAGE_RETRY messages while no
 * surface exists or the open fails. Camera preview, error and autofocus callbacks are turned into
 * messages on this Handler, so frame handling, focus cycling and error reports run from its queue.
 * Each one-shot preview frame is downsampled into a shared static buffer and announced to the
 * ResultListener as code 4, and requestFrame arms the next frame. startPreview, stop and the focus
 * methods change their flags under ScanEngine.lock.
 */
package com.welvavik.products.inigma_sdk.SDK;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

public class CameraController extends Handler
implements Camera.PreviewCallback, Camera.ErrorCallback, Camera.AutoFocusCallback {

	// CONSTANTS

	static final int MESSAGE_FRAME = 1;
	/**
	 * Message kinds dispatched by handleMessage; stop removes all five so none of them runs after
	 * the camera is released.
	 */
	static final int MESSAGE_RETRY = 5;
	static final int MESSAGE_AUTOFOCUS = 4;
	static final int MESSAGE_ERROR = 2;
	static final int MESSAGE_END_FOCUS = 0;

	/**
	 * Delays in milliseconds: the first autofocus after the first frame, the gap between focus
	 * passes, and the wait between open retries.
	 */
	final int pollDelay = 100;
	final int focusDelay = 2000;
	final int retryDelay = 500;

	/**
	 * Default preview size, read once by loadPreviewSize and shared by all instances; it stays
	 * null while the camera cannot be opened.
	 */
	static PreviewSize cachedSize = null;

	// OBJECT

	static CameraController instance = null;
	
	Camera camera = null;
	int frameWidth = 0;  	// Width of the frameBuffer
	int frameHeight = 0; 	// Height of the frameBuffer
	/**
	 * Set by CameraView after each delivered frame; values 1 and 3 make onPreviewFrame also pass
	 * the copied frame to onFrame.
	 */
	int frameMode = 0;
	DeviceInfo config = null;
	ResultListener listener = null;
	Rect bounds = null;

	/**
	 * Filled during construction, so creating a controller briefly opens and releases the camera
	 * unless the size is already cached.
	 */
	final PreviewSize previewSize = loadPreviewSize();
	/**
	 * Upper limit on width*height of the copied frame; onPreviewFrame halves both sides until the
	 * product fits.
	 */
	int maxPixels = 86400;

	boolean flipped = false;
	boolean opened = false;		// Czy kamerka otwarta - uzywane do sprawdzania
	boolean paused = false;
	boolean previewActive = false;
	boolean firstFrame = false;
	/**
	 * True while a start request waits for a surface or a later retry; retryOpen does nothing
	 * while it is false.
	 */
	boolean retryPending = false;
	boolean busy = false;		// Czy jestem zajêty
	boolean autoFocusing = false;
	
	SurfaceHolder holder = null;

	/**
	 * Failed open attempts since the surface last changed or was destroyed; the fifth failure
	 * reports an error.
	 */
	int retries = 0;

	/**
	 * Shared by all instances and reused across frames, so an array obtained from getBuffer is
	 * overwritten by the next frame of the same size.
	 */
	static byte[] previewBuffer = null;


	// CONSTRUCTION

	public CameraController(

		Activity activity,
		ResultListener listener

	)
	{

		// Becomes the static instance that requestFrame uses, so the newest controller replaces
		// any earlier one.
		super();

		// Zpamiataj instancjê abstrakcyjnej kamerki
		instance = this;
		this.listener = listener;
		this.config = new DeviceInfo(activity);

		if (CameraView.debug) {
			ScanEngine.initialized = !ScanEngine.initialized;
		}
	}
	

	/**
	 * Sets one raw camera parameter by key and returns false instead of throwing when the camera
	 * rejects it, so configure can try keys a device may not support without aborting.
	 */
	private boolean  setParameter(String name, int value) {
		boolean sts = false;
			
		try {
			Camera.Parameters params = camera.getParameters();
			params.set(name, value);
			camera.setParameters(params);
			sts = true;
		}
		catch (Throwable z) {
			System.out.println("setCameraParameter("+name+","+value +"): "+z.toString());
		}

		return sts;
	}

	/**
	 * String-valued form of the setter above, with the same failure handling.
	 */
	private boolean setParameter(String name, String value) {
		boolean sts = false;

		try {
			Camera.Parameters params = camera.getParameters();
			params.set(name, value);
			camera.setParameters(params);
			sts = true;
		}
		catch (Throwable z) {
			System.out.println("setCameraParameter("+name+","+value +"): "+z.toString());
		}

		return sts;
	}

	/**
	 * Requires an opened camera. Each setting is applied in its own try so that one rejected
	 * setting does not stop the rest: NV21 format, flash off, a zoom capped by the device limit,
	 * 15 fps, and an orientation key on compat-mode devices.
	 */
	private void configure() {

		camera.getParameters().getPreviewSize();

		// Request the NV21 preview format
		try {

			Camera.Parameters params = camera.getParameters();
			params.setPreviewFormat(ImageFormat.NV21);
			camera.setParameters(params);
		
		}
		catch (Throwable z) {
		}
		setParameter("flash-value", 2);
		setParameter("flash-mode", "off");


		try {
			// Zoom is held in tenths. The default 40 means 4.0, and a reported max-zoom of 2.5
			// becomes 25 and lowers it, giving zoom "2.5" and taking-picture-zoom "25".
			int zoom = 40;
			Camera.Parameters params = camera.getParameters();
			String value = params.get("max-zoom");
			boolean found = false;

			if (value != null) {
				try {
					int z = (int)(Double.parseDouble(value)*10);
					if (zoom > z)
						zoom = z;
					found = true;
				}
				catch (Throwable z) {
					found = !CameraView.debug;
				}
			}

			// Fall back to the alternative zoom limit key
			if (!found) {
				value = params.get("max-zoom-value");
				if (value != null) {
					try {
						int z = (int)(Double.parseDouble(value)*10);
						if (zoom > z)
							zoom = z;
					}
					catch (Throwable z) {
					}
				}
			}

			setParameter("zoom", String.valueOf(zoom/10.0));
			setParameter("taking-picture-zoom", String.valueOf(zoom));
			setParameter("digi-zoom", String.valueOf(zoom/10.0));
		}
		catch (Throwable z) {
			System.out.println("zz4: "+z.toString());
		}



		setParameter("preview-frame-rate", "15");
		
		int orientation = orientation();
		// Only compat-mode devices get the orientation key: portrait when the screen is taller
		// than it is wide, landscape otherwise.
		if (this.config.compatMode) {
			switch (orientation) {
				case 2:
					setParameter("orientation", "portrait");
					if (!CameraView.debug)
						break;

				default:
					setParameter("orientation", "landscape");
					break;
			}
		}
	}

	/**
	 * Opens the camera once to read its default preview size and then releases it; if opening
	 * throws, null is returned and the next call tries again.
	 */
	public static PreviewSize loadPreviewSize() {
		if (cachedSize==null) {
			try {
				Camera camera = Camera.open();

				if (camera != null) {
					cachedSize = new PreviewSize();
					cachedSize.width = camera.getParameters().getPreviewSize().width;
					cachedSize.height = camera.getParameters().getPreviewSize().height;
					camera.release();
				}
			}
			catch (RuntimeException z) {
				// The camera is held elsewhere; the size stays unknown.
			}
		}

		return cachedSize;
	
	}
	
	/**
	 * Arms one more preview callback on the latest controller, but only while its camera is open,
	 * previewing and not busy; otherwise the call does nothing.
	 */
	public static void requestFrame() {
		System.out.println("AbstCamera.ObtainFrame");

		try
		{
			if (instance != null && instance.camera != null && instance.opened  && instance.previewActive && !instance.busy) {
				instance.camera.setOneShotPreviewCallback(instance);
			}
		}
		catch(Throwable z)
		{
			System.out.println("$$$$ObtainFrame: " + z.toString());
		}

	}

	/**
	 * @return 1 for a landscape screen, 2 for a portrait screen
	 */
	int orientation() {

		// Defaults to portrait, so a square screen counts as portrait; for example 800x480 gives 1
		// and 480x800 gives 2.
		int screenOrientation = 2;
		Rect screen = this.config.screenBounds;

		if (screen.width() > screen.height())
			screenOrientation = 1;

		return screenOrientation;
	}

	public void setFrameMode(int mode) {

		this.frameMode = mode;

	}

	/**
	 * Stores copies, so later changes to the caller's Rect do not move the scan area, and the copy
	 * also replaces the screen bounds that orientation reads.
	 */
	public void setBounds(Rect bounds) {

		this.bounds = new Rect(bounds);
		this.config.screenBounds = new Rect(this.bounds);
	}

	/**
	 * Records the new surface and resets the retry count; the camera is opened here only when the
	 * listener reports it is ready and a start is pending.
	 */
	public void onSurfaceChanged(SurfaceHolder holder, int width, int height) {

		System.out.println("AbstCamera.SurfaceCreated "+width+"x"+height);

		this.holder = holder;
		this.retries = 0;

		if (this.listener.isReady()) {
			retryOpen();
		}
	}

	void onFrame(byte[] buffer, int width, int height) {
	}

	/**
	 * Returns true when the camera is open, or when the start is deferred because no surface
	 * exists yet; in that case retryPending lets onSurfaceChanged or a MESSAGE_RETRY finish the
	 * open. A call made while the camera is already open returns true without reopening, and any
	 * failure during the open goes through stop and returns false.
	 */
	public boolean startPreview(boolean flipped) {

		this.flipped = flipped;

		
		try {
			synchronized (ScanEngine.lock){
				this.busy = false;

				// Devices without needsFix show the view and apply the bounds at once. needsFix
				// devices do so only once a surface exists, and while the surface is missing they
				// also schedule a retry instead of waiting for onSurfaceChanged.
				if (!this.config.needsFix) {
					this.listener.onToggle(true);
					this.listener.onBounds(this.bounds);
				}

				if (this.holder == null) {
					retryPending = true;
	
					if (this.config.needsFix) {
						this.sendMessageDelayed(obtainMessage(MESSAGE_RETRY), retryDelay);
						this.listener.onToggle(true);
					}
	
					return true;
				}
				else if (this.config.needsFix) {
					this.listener.onToggle(true);
					this.listener.onBounds(this.bounds);
				}

				this.retryPending = false;
			}

			if (this.opened) {
				return true;
			}

			this.camera = Camera.open();
			this.camera.setErrorCallback(this);
			this.camera.setPreviewDisplay(this.holder);
			this.camera.startPreview();
			
			configure();

			// One-shot: after this frame arrives, no further frame is delivered until requestFrame
			// arms the callback again.
			this.camera.setOneShotPreviewCallback(this);

			this.previewActive = true;
			// firstFrame makes handlePreviewFrame report code 1 and start the autofocus cycle once
			// per open.
			this.firstFrame = true;
			this.opened = true;
		}
		catch (Throwable z) {

			System.out.println("AbstCamera.Start: "+z.toString());
			stop();
		}

		return this.opened;
	}

	public void setMaxPixels(int n) {
		maxPixels = n;
	}

	/**
	 * Does nothing unless a start is pending. A failed start runs stop, which clears retryPending,
	 * so the flag is set again here. Failures one to four each retry after 500 ms; the fifth,
	 * about 2 s after the first, reports code 2 and schedules no further retry.
	 */
	void retryOpen() {

		System.out.println("AbstCamera.OpenRetry");
		try {
			if (this.retryPending && !startPreview(this.flipped)) {
				this.retryPending = true;
				this.busy = false;
				this.retries++;

				if (this.retries >= 5) {
					this.reportError();
					if (!CameraView.debug)
						return;
				}

				sendMessageDelayed(obtainMessage(MESSAGE_RETRY), this.retryDelay);
			}
		}
		catch (Throwable z) {

			System.out.println("AbstCamera.OpenRetry: "+z.toString());
			this.reportError();
		}
	}

	/**
	 * Releases the camera before dropping the holder; resetting retries gives the next surface a
	 * full five attempts.
	 */
	public void surfaceDestroyed() {
		System.out.println("AbstCamera.SurfaceDestroyed");
		stop();
		this.holder = null;
		this.retries = 0;
	}

	/**
	 * Can be called when already stopped, since the flags are reset each time, but code 8 goes to
	 * the listener only when a camera was actually released. If the release throws, the method
	 * returns early and code 8 is not sent.
	 */
	public void stop() {

		System.out.println("AbstCamera.Stop");

		boolean sts = false;
		try {
			synchronized (ScanEngine.lock) {
				this.listener.onToggle(false);
	
				// Removing every message kind keeps delayed retries, focus passes and frame events
				// from acting on a released camera.
				removeMessages(MESSAGE_FRAME);
				removeMessages(MESSAGE_END_FOCUS);
				removeMessages(MESSAGE_RETRY);
				removeMessages(MESSAGE_AUTOFOCUS);
				removeMessages(MESSAGE_ERROR);
	
				retryPending = false;
				previewActive = false;
				firstFrame = false;
				opened = false;
				busy = false;

				if (camera != null) {

					camera.stopPreview();
					camera.release();
					camera = null;
					autoFocusing = false;
					sts = true;
				}
			}
		}
		catch (Throwable z) {

			System.out.println("Stop: "+z.toString());
			return;
		}

		if (this.listener != null && sts) {
			this.listener.onCode(8);
		}
		System.out.println ("###################### end of closing while af");
	}

	/**
	 * Returns the shared array itself. The frame fills the first getFrameWidth*getFrameHeight
	 * bytes, while the array length is (width+2)*(height+2).
	 */
	public byte[] getBuffer(){
		return previewBuffer;
	}

	public int getFrameWidth(){
		return frameWidth;
	}
	public int getFrameHeight(){
		return frameHeight;
	}
	
	@Override
	public void handleMessage(Message msg) {

		System.out.println("CCamera.handleMessage");

		 // Each case first drops queued duplicates of its own kind, so a burst of identical
		 // messages is handled once.
		 switch (msg.what) {
			case MESSAGE_END_FOCUS:

				removeMessages(MESSAGE_END_FOCUS);
				onFocusEnd();
				if (!CameraView.debug)
			            break;

			case MESSAGE_FRAME:

				removeMessages(MESSAGE_FRAME);
				handlePreviewFrame();
				if (!CameraView.debug)
					break;

			case MESSAGE_ERROR:

				removeMessages(MESSAGE_ERROR);
				handleError();
				if (!CameraView.debug)
					break;

			case MESSAGE_RETRY:

				removeMessages(MESSAGE_RETRY);
				retryOpen();
				if (!CameraView.debug)
					break;

			case MESSAGE_AUTOFOCUS:

				removeMessages(MESSAGE_AUTOFOCUS);
				performAutoFocus();
				if (!CameraView.debug)
					break;

			default:
				super.handleMessage(msg);
		 }

		System.out.println("CCamera.handleMessage-done");

	}

	/**
	 * Starts a focus pass only when the camera is open, idle and not already focusing, so passes
	 * cannot overlap until onFocusEnd clears the flag. If autoFocus throws, the flag is cleared so
	 * that a later MESSAGE_AUTOFOCUS is not blocked.
	 */
	public void performAutoFocus() {

		synchronized (ScanEngine.lock) {
			try {
				if (this.opened && !this.autoFocusing && !this.busy) {
					this.autoFocusing = true;
					this.camera.autoFocus(this);
				}
			}
			catch (Throwable z) {
				this.autoFocusing = false;
				System.out.println("$$$$PerformAutoFocus: " + z.toString());
			}

		}

	}

	/**
	 * Closes a focus pass and schedules the next one focusDelay later, giving a focus attempt
	 * about every two seconds while the camera stays open; when busy is set, the camera is stopped
	 * instead.
	 */
	void onFocusEnd() {

		synchronized (ScanEngine.lock) {
			this.autoFocusing = false;
	
			if (this.busy) {
				stop();
				if (!CameraView.debug)
					return;
			}

			this.sendMessageDelayed(this.obtainMessage(MESSAGE_AUTOFOCUS), focusDelay);
		}

	}

	public void reportError() {
		synchronized (ScanEngine.lock) {
			if (this.listener != null) {
				this.listener.onCode(2);
			}
		}

	}

	/**
	 * Runs after onPreviewFrame has filled the buffer. The first frame after an open reports code
	 * 1 and starts autofocus 100 ms later; every frame then reports code 4, which CameraView
	 * answers by reading getBuffer and the frame size.
	 */
	void handlePreviewFrame() {

		System.out.println("AbstCamera.HanldePreviewFrame");

		if (this.opened && this.previewActive && !this.busy) {
			try {
				if (this.firstFrame) {
					firstFrame = false;
					if(this.listener != null) { 
						if (this.opened && !this.busy) {
							this.listener.onCode(1);
						}
					}
					
					this.sendMessageDelayed(obtainMessage(MESSAGE_AUTOFOCUS), pollDelay);
				}
				if(this.listener != null )	{
					System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ SCAN IMAGE READY");
					this.listener.onCode(4);
				}
			}
			catch (Throwable z) {
				System.out.println("$$$$HanldePreviewFrame: " + z.toString());
			}
		}
	}

	/**
	 * Error messages are ignored once the camera is closed or busy; otherwise the error is
	 * reported before stop releases the camera.
	 */
	void handleError() {

		System.out.println("AbstCamera.HanldeError");

		if (this.opened && !this.busy) {
			this.reportError();
			this.stop();
		}
	}

	/**
	 * Only posts MESSAGE_END_FOCUS so the focus bookkeeping runs through handleMessage; a failed
	 * focus is treated like a successful one and still leads to the next pass.
	 */
	@Override
	public void onAutoFocus (boolean success, Camera camera) {

		this.sendMessage(obtainMessage(MESSAGE_END_FOCUS));
		System.gc();

	}

	/**
	 * Turns the camera's asynchronous error into a MESSAGE_ERROR; the error number is only logged.
	 */
	@Override
	public void onError(int error, Camera camera) {

		System.out.println("CCamera.onError " + error);

		this.sendMessage(obtainMessage(MESSAGE_ERROR));
	}

	/**
	 * Accepts only NV21 or NV16 data; another format, empty data or an exception reports an error
	 * and stops the camera when it is open and idle. Otherwise the start of the data, which is the
	 * luminance plane in both formats, is sampled every subSample pixels into previewBuffer,
	 * mirrored horizontally unless flipped is set, and MESSAGE_FRAME is posted.
	 */
	@Override
	public void onPreviewFrame (byte[] imageData, Camera camera) {
		System.out.println("CCamera.onPreviewFrame");

		try {

			int format = camera.getParameters().getPreviewFormat();
			if (format != ImageFormat.NV21 && format != ImageFormat.NV16) {
				if (this.opened && !this.busy) {
					this.reportError();
					this.stop();
				}
				return;
			}
	
			else if (imageData == null || imageData.length == 0) {
				if (this.opened && !this.busy) {
					this.reportError();
					this.stop();
				}
				return;
			}
	
			if (this.opened && !this.busy) {
				Camera.Size sz = camera.getParameters().getPreviewSize();
				int subSample = 1;
				int width = sz.width;
				int height = sz.height;
	
	
				if (CameraView.debug) {
					width /= 2;
					height /= 2;
					subSample *= 2;
				}

				// For example, a 640x480 preview with maxPixels 86400 has 307200 pixels, which is
				// too many. One halving gives 320x240 = 76800, so subSample is 2 and the buffer
				// holds 322*242 = 77924 bytes.
				while (width*height > maxPixels) {
					width /= 2;
					height /= 2;
					subSample *= 2;
				}
	
				{
					int frameSize = 	(width+2)*(height+2);
					if (previewBuffer == null || previewBuffer.length != frameSize){
						 previewBuffer = new byte[frameSize];
					}
				}
	
				int d = 0;
				int s = 0;
				int y;
				int x;

				// Copy the rows unchanged
				if (flipped) {
					for (y=0; y<height || (CameraView.debug && y==0); y++) {
						for (x=0; x<width || (CameraView.debug && x==0); x++) {
							previewBuffer[d++] = imageData[s];
							s += subSample;
						}
						// After a row, s has advanced width*subSample, and the added
						// width*(subSample-1)*subSample skips the rows that are not sampled. With
						// 320 output columns and subSample 2 this is 640 + 640 = 1280 bytes,
						// exactly two 640-byte source rows.
						if(subSample > 1){
							s += (width*(subSample-1)*subSample);
						}
					}
				}

				// Mirror each row
				else {
					int rowStart = 0;
					s = 0;

					for (y=0; y<height || (CameraView.debug && y==0); y++) {
						// Each row is written right to left, from rowStart+width-1 down to
						// rowStart; d ends at rowStart, so rowStart = d + width moves to the next
						// row.
						d = rowStart + width;
						for (x=0; x<width || (CameraView.debug && x==0); x++) {
							previewBuffer[--d] =  imageData[s];
							s += subSample;
						}
						if (subSample > 1){
							s += (width*(subSample-1)*subSample);
						}
						rowStart = d + width;
					}
				}

				if (this.frameMode == 1 || this.frameMode == 3)
					this.onFrame(previewBuffer, width, height);

				// Updated only after the copy, so they match previewBuffer when handlePreviewFrame
				// reports code 4.
				frameWidth = width;
				frameHeight = height;

				if (this.opened && !this.busy) {
					this.sendMessage(obtainMessage(MESSAGE_FRAME));
				}
			}
			else {
				return;
			}
		}
		catch (Throwable z) {
			System.out.println("$$$$onPreviewFrame: " + z.toString());
			if (this.opened && !this.busy) {
				this.reportError();
				this.stop();
			}
			return;
		}
		System.out.println("CCamera.onPreviewFrame - done");
	}
}
