/*
 * Tests the lookup both directly through RequestProcessor and along the scan path through Scanner.
 * scannerHandedDecode opens Scanner, takes the result request it made of the SDK activity, and
 * hands back an Intent with a type and content bytes as that activity's result. Each test then
 * reads the outcome off Globals, the next started screen, the latest alert or the stored last
 * trace code. Tests that point serviceUrl elsewhere rely on the @Before to restore it for the next
 * test.
 */
package com.lorrenia.HarvestMark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TraceTest
{
	/**
	 * Restores serviceUrl before each test, after tests that point it at a closed or silent port.
	 */
	@Before public void pointAtTraceService() throws Exception
	{
		Host.useTraceService();
	}

	@Test public void knownCodeFillsProductData()
	{
		// A successful lookup replaces Globals.productData with the parsed answer.
		assertEquals("OK", new RequestProcessor().getMORPandRelatedData("ABCDEFGHIJKLMNOP", RuntimeEnvironment.getApplication()));
		ProductData data = Globals.productData;
		assertEquals("Gala Apples, 3 lb bag", data.productInfo);
		assertEquals("27", data.producerId);
		assertEquals("ABCDEFGHIJKLMNOP", data.productCode);
		// Four attributes take indices 1 to 4; index 0 is left unused.
		assertEquals(4, data.attributeCount);
		assertEquals("Variety", data.attributeName[1]);
		assertEquals("Orchard Hill Farms", data.attributeValue[4]);
		assertEquals("http://morp.example/orchard-hill/101", Globals.MORP_URL);
	}

	@Test public void unknownCodeLeavesNoProducer()
	{
		// A known code first fills producerId and MORP_URL, so the second lookup shows that both
		// are cleared rather than carried over.
		new RequestProcessor().getMORPandRelatedData("ABCDEFGHIJKLMNOP", RuntimeEnvironment.getApplication());
		assertEquals("OK", new RequestProcessor().getMORPandRelatedData("NOSUCHCODE000000", RuntimeEnvironment.getApplication()));
		assertNull(Globals.productData.producerId);
		assertNull(Globals.MORP_URL);
	}

	@Test public void unreachableServiceGivesNG()
	{
		// Port 1 is not expected to answer, so the connection fails and the call returns "NG".
		RequestProcessor.serviceUrl = "http://127.0.0.1:1/";
		assertEquals("NG", new RequestProcessor().getMORPandRelatedData("ABCDEFGHIJKLMNOP", RuntimeEnvironment.getApplication()));
	}

	/** Opens Scanner from the main screen and hands it a decode as the SDK activity returns one. */
	static Scanner scannerHandedDecode(int type, String content)
	{
		Scanner scanner = Host.openScanner();
		ShadowActivity.IntentForResult request = Host.request(scanner);
		// The request must carry the SDK's action, as Scanner asks for it.
		assertEquals(i_nigma_sdk_interface.sdk_full_path, request.intent.getAction());
		Intent data = new Intent().putExtra("type", type).putExtra("content", content.getBytes());
		// Delivers the decode to Scanner as a RESULT_OK answer to its request.
		shadowOf(scanner).receiveResult(request.intent, Activity.RESULT_OK, data);
		return scanner;
	}

	static Activity nextScreen(Activity from)
	{
		// Idles the main looper meanwhile, so the lookup's onPostExecute can run and start the
		// screen, up to ten seconds.
		Host.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 10000);
		return Host.startNext(from);
	}

	static String loadedUrl(Activity web)
	{
		return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test public void traceLinkOpensTheProductsMorpPage()
	{
		// The test expects a link whose path ends in the code to open that product's MORP page and
		// to save the code as the last trace.
		Activity web = nextScreen(scannerHandedDecode(4, "http://trace.example/ABCDEFGHIJKLMNOP"));
		assertEquals("http://morp.example/orchard-hill/101", loadedUrl(web));
		assertEquals("ABCDEFGHIJKLMNOP", PreferenceHelper.getStringFromPreferences("lastTraceCode", web));
	}

	@Test public void producerOneOpensItsPage()
	{
		// The test expects this code to open its producer's own page with the code in the path.
		Activity web = nextScreen(scannerHandedDecode(4, "http://trace.example/1111222233334444"));
		assertEquals("http://www.producer-one.example/1111222233334444", loadedUrl(web));
	}

	@Test public void lotCodeLosesItsPrefix()
	{
		// The test expects the lookup to use this type 2 decode without its C_ prefix.
		Activity web = nextScreen(scannerHandedDecode(2, "C_LOT2026A"));
		assertEquals("http://morp.example/valley-vine/330", loadedUrl(web));
	}

	@Test public void unknownCodeOpensError()
	{
		Activity error = nextScreen(scannerHandedDecode(4, "NOSUCHCODE000000"));
		assertEquals(Error.class, error.getClass());
		assertEquals("NOSUCHCODE000000", Globals.BAD_CODE);
		// Error's Try again reopens Scanner because previousScreenName is "Scanner".
		assertEquals("Scanner", Globals.previousScreenName);
	}

	@Test public void unreachableServiceShowsCommunicationsError()
	{
		RequestProcessor.serviceUrl = "http://127.0.0.1:1/";
		scannerHandedDecode(4, "http://trace.example/ABCDEFGHIJKLMNOP");
		// Passes once the alert appears; waitFor throws after ten seconds otherwise.
		Host.waitFor(() -> "Communications Error".equals(Host.alertTitle()), 10000);
	}

	@Test public void cancelInTheWaitDialogStopsTheScan() throws Exception
	{
		// The socket accepts connections but never answers, so the lookup waits on its twenty
		// second read timeout while the test presses the wait dialog's button.
		try (java.net.ServerSocket silent = new java.net.ServerSocket(0))
		{
			RequestProcessor.serviceUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/";
			Scanner scanner = scannerHandedDecode(4, "ABCDEFGHIJKLMNOP");
			Host.idle();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Host.idle();
			// The button finishes Scanner, which then asks the SDK activity for a result.
			assertTrue(scanner.isFinishing());
			// runForResult starts the requested activity, waits for it to finish and hands its
			// result back to Scanner; the test expects action 5, a cancelled result and no code
			// extra.
			Activity sdk = Host.runForResult(scanner, 10000);
			assertEquals(5, sdk.getIntent().getIntExtra("action", 0));
			assertEquals(Activity.RESULT_CANCELED, shadowOf(sdk).getResultCode());
			assertFalse(shadowOf(sdk).getResultIntent().hasExtra("code"));
		}
		// Back on the main screen, a code entered after the cancel shows its product.
		Host.useTraceService();
		// A Scan built directly, without the splash, checks that the cancel doesn't stop a later
		// entered code.
		Activity product = ScreensTest.enterCode(org.robolectric.Robolectric.buildActivity(Scan.class).setup().get(), "ABCDEFGHIJKLMNOP");
		assertEquals("Gala Apples, 3 lb bag", ScreensTest.text(product, R.id.productText));
	}

	@Test public void otherLinksAreNotLookedUp()
	{
		// An http link that the test expects not to be looked up asks first; Yes starts a view of
		// the same URL.
		Scanner prompting = scannerHandedDecode(4, "http://elsewhere.example/page");
		Host.idle();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("This QR Code does not contain a HarvestMark Code, would you like to open the URL in your browser?", shadowOf(prompt).getMessage().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals("http://elsewhere.example/page", shadowOf(prompting).getNextStartedActivity().getDataString());

		// An https link gets only a message, and no activity starts.
		Scanner scanner = scannerHandedDecode(4, "https://elsewhere.example/page");
		Host.idle();
		assertEquals("This QR Code does not contain a HarvestMark Code.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(scanner).getNextStartedActivity());
	}
}
