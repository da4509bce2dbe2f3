/*
 * Drives the SDK's scan activity in Robolectric from the request intent that the host Scanner
 * sends, and sets the engine's fields and feature flags directly so that no licence fetch is made.
 * It then pushes drawn NV21 preview frames through the shadow camera and checks the result intent
 * that the activity finishes with. engineBehindLicence copies the intent's right, bottom, flags
 * and timeout extras onto the engine and calls startEngine. showPreview then builds the preview
 * surface, and only after that can frame deliver bytes. Some tries also hand the result back to
 * the scanner to check what the host does with it.
 */
package com.welvavik.products.inigma_sdk.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.telephony.TelephonyManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.lorrenia.HarvestMark.Host;
import com.lorrenia.HarvestMark.PreferenceHelper;
import com.lorrenia.HarvestMark.Scanner;
import com.welvavik.products.inigma_sdk.SDK.Core.FieldTable;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Tries that begin behind the licence check: the engine starts as a passed check starts it. */
@RunWith(RobolectricTestRunner.class)
public class DecoderTest
{
	Scanner scanner;
	ShadowActivity.IntentForResult request;
	sdk_interface sdk;

	/** Scanner asks for a scan; the SDK activity starts from its intent, and its engine starts behind the licence. */
	ScanEngine engineBehindLicence()
	{
		scanner = Host.openScanner();
		request = Host.request(scanner);
		// The action extra is set to 0 here for every try, while SdkTest's revoke try starts the
		// activity with 6.
		Intent intent = new Intent(request.intent).putExtra("action", 0);
		sdk = (sdk_interface) Host.start(intent);
		ScanEngine engine = sdk.controller;
		// Each missing extra defaults to 0, so a request without right and bottom gives a 0 by 0
		// rectangle, and the same rectangle later sizes the surface.
		Rect rect = new Rect(0, 0, intent.getIntExtra("right", 0), intent.getIntExtra("bottom", 0));
		engine.reader.updateBounds(rect);
		engine.enabledMask = intent.getIntExtra("flags", 0);
		engine.scanTimeout = intent.getIntExtra("timeout", 0);
		engine.featureFlags = 0x18; // QR and DataMatrix, as a licence that holds them sets
		engine.startEngine();
		return showPreview(engine, rect);
	}

	/** The host makes the preview's surface. */
	static ScanEngine showPreview(ScanEngine engine, Rect rect)
	{
		Host.idle();
		CameraView view = engine.reader.preview;
		// Surface callbacks come in the order Android gives them, created before changed, and the
		// surface size is taken from the rectangle's width and height.
		view.surfaceCreated(view.getHolder());
		view.surfaceChanged(view.getHolder(), PixelFormat.OPAQUE, rect.width(), rect.height());
		return engine;
	}

	/** The camera hands one preview frame on; a one-shot callback is then spent. */
	static void frame(ScanEngine engine, byte[] nv21)
	{
		Camera camera = engine.reader.preview.controller.camera;
		// The bytes go to whatever preview callback the engine last registered with this camera.
		shadowOf(camera).invokePreviewCallback(nv21);
		// Android drops a one-shot callback after one frame, so clearing it here copies that
		// behaviour: a later frame reaches the engine only if it registers again, which
		// emptyFrameAsksForTheNextOne relies on.
		camera.setOneShotPreviewCallback(null);
		Host.idle();
	}

	/**
	 * A 640 by 480 NV21 buffer has a luma plane of 307200 bytes followed by 153600 bytes of
	 * interleaved chroma, 460800 bytes in all. Filling it with 255 makes the luma white, and a
	 * null format returns that blank frame.
	 */
	static byte[] frameHolding(BarcodeFormat format, String text) throws Exception
	{
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		Arrays.fill(nv21, (byte) 255);
		if (format == null) return nv21;
		// The loops below use the matrix's own width and height. Each dark module at (x, y) is
		// written as luma 0 at row 100 + y, column 200 + x. For example, module (0, 0) lands at
		// index 64000 + 200 = 64200, inside the luma plane.
		BitMatrix code = new MultiFormatWriter().encode(text, format, 240, 240);
		for (int y = 0; y < code.getHeight(); y++)
			for (int x = 0; x < code.getWidth(); x++)
				if (code.get(x, y)) nv21[(100 + y) * 640 + 200 + x] = 0;
		return nv21;
	}

	void assertResult(int type, String content)
	{
		// The wait ends once the activity finishes, with 10000 as the limit passed to
		// Host.waitFor. A missing type extra would read as 0, and the content bytes are decoded
		// with the default charset.
		Host.waitFor(sdk::isFinishing, 10000);
		Intent result = shadowOf(sdk).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(sdk).getResultCode());
		assertEquals(type, result.getIntExtra("type", 0));
		assertEquals(content, new String(result.getByteArrayExtra("content")));
	}

	@Test public void qrFrameReachesTheAppAsADecode() throws Exception
	{
		ScanEngine engine = engineBehindLicence();
		frame(engine, frameHolding(BarcodeFormat.QR_CODE, "http://trace.example/ABCDEFGHIJKLMNOP"));
		assertResult(4, "http://trace.example/ABCDEFGHIJKLMNOP");
		// When the result is passed back to the scanner, the URL's last path segment,
		// ABCDEFGHIJKLMNOP, should end up saved as lastTraceCode.
		shadowOf(scanner).receiveResult(request.intent, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
		Host.waitFor(() -> "ABCDEFGHIJKLMNOP".equals(PreferenceHelper.getStringFromPreferences("lastTraceCode", scanner)), 10000);
	}

	@Test public void dataMatrixFrameGivesType5() throws Exception
	{
		ScanEngine engine = engineBehindLicence();
		frame(engine, frameHolding(BarcodeFormat.DATA_MATRIX, "C_LOT2026A"));
		assertResult(5, "C_LOT2026A");
	}

	@Test public void emptyFrameAsksForTheNextOne() throws Exception
	{
		ScanEngine engine = engineBehindLicence();
		frame(engine, frameHolding(null, null));
		// The blank frame must leave the activity running, and the QR frame that follows is then
		// decoded, so the engine asked for another frame.
		assertFalse(sdk.isFinishing());
		frame(engine, frameHolding(BarcodeFormat.QR_CODE, "1111222233334444"));
		assertResult(4, "1111222233334444");
	}

	/** A scan asking for EAN-13, behind a key that holds it, reads EAN-13, also with the engine that an earlier scan made. */
	@Test public void scanLooksForTheTypesItAsksFor() throws Exception
	{
		engineBehindLicence();
		SdkTest.grantPermissions();
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("355000000000001");
		// These fields pass each rule that licenceCheckRules stops at: a signature, project
		// 7442379, an IMEI equal to the device id given to the telephony shadow just above, and a
		// far-off expiry. EAN13 is also set to 1.
		FieldTable.install(ScanEngine.keyStore, Map.of("LICENSE", "s", "PROJECT", "7442379", "IMEI", "355000000000001", "EXPIRY", "31/12/2099", "EAN13", "1"));
		Intent intent = new Intent(request.intent).putExtra("flags", 2); // Decode_EAN13
		sdk = (sdk_interface) Host.start(intent);
		// The new activity's controller is only given a preview and is not started again, so the
		// decode runs on the engine that the earlier scan set up.
		frame(showPreview(sdk.controller, new Rect(0, 0, intent.getIntExtra("right", 0), intent.getIntExtra("bottom", 0))), frameHolding(BarcodeFormat.EAN_13, "4006381333931"));
		assertResult(2, "4006381333931");
	}

	@Test public void idleScanTimesOut()
	{
		engineBehindLicence().idleCounter = 1; // one second of the scan's timeout left
		Host.waitFor(sdk::isFinishing, 10000);
		// A timed-out scan ends with code -2 in its result intent, and handing that result to the
		// scanner brings up a Scanner Error alert whose message is Timeout.
		assertEquals(-2, shadowOf(sdk).getResultIntent().getIntExtra("code", 0));
		shadowOf(scanner).receiveResult(request.intent, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
		assertEquals("Scanner Error", Host.alertTitle());
		assertEquals("Timeout", SdkTest.message());
	}
}
