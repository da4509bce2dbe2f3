/*
 * Drives the screens under Robolectric against the trace service process that Host starts.
 * Robolectric records started intents without starting them, so press clicks a button and then
 * starts the recorded activity by hand. Lookups run in an AsyncTask, so enterCode waits for the
 * next started screen before returning it. Globals are static and outlive a test, so a test that
 * changes serviceUrl relies on the @Before for the next test, and exitButtonPushed is reset by its
 * own test.
 */
package com.lorrenia.HarvestMark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
	/**
	 * Runs before each test, so a test that points serviceUrl at a dead port doesn't affect the
	 * next one.
	 */
	@Before public void pointAtTraceService() throws Exception
	{
		Host.useTraceService();
	}

	/**
	 * Only for buttons that start an activity: startNext throws an AssertionError when none was
	 * started.
	 */
	static Activity press(Activity screen, int button)
	{
		screen.findViewById(button).performClick();
		return Host.startNext(screen);
	}

	/** Enters a code from the given main screen and returns the screen that the lookup opens. */
	static Activity enterCode(Scan scan, String code)
	{
		Enter enter = (Enter) press(scan, R.id.btnEnter);
		((EditText) enter.findViewById(R.id.EditText01)).setText(code);
		enter.findViewById(R.id.goodEntry).performClick();
		// Waits up to ten seconds for the background lookup to start Product or Error.
		return TraceTest.nextScreen(enter);
	}

	static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test public void mainScreenButtonsOpenTheirScreens()
	{
		Scan scan = Host.launch();
		assertEquals(Scanner.class, press(scan, R.id.btnScan).getClass());
		assertEquals(Enter.class, press(scan, R.id.btnEnter).getClass());
		Activity web = press(scan, R.id.btnItsTraceable);
		// btnItsTraceable sets producerId to "HOME", and the test expects Web to load webImageUrl
		// for it.
		assertEquals(Globals.webImageUrl, TraceTest.loadedUrl(web));
	}

	@Test public void knownCodeShowsTheProductAndItsPage()
	{
		Activity product = enterCode(Host.launch(), "ABCDEFGHIJKLMNOP");
		assertEquals(Product.class, product.getClass());
		assertEquals("Gala Apples, 3 lb bag", text(product, R.id.productText));
		ListView lines = product.findViewById(R.id.ListView01);
		assertEquals(5, lines.getAdapter().getCount());
		// Lines are padded by %-20s, with the entered code as item 0 and Origin as item 3.
		assertEquals(String.format("%-20s %s", "HarvestMark Code", "ABCDEFGHIJKLMNOP"), lines.getAdapter().getItem(0));
		assertEquals(String.format("%-20s %s", "Origin", "Yakima, WA"), lines.getAdapter().getItem(3));

		Activity web = press(product, R.id.moreInfo);
		assertEquals("http://morp.example/orchard-hill/101", TraceTest.loadedUrl(web));
		// Back finishes the web screen without starting another.
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(web.isFinishing());
		assertNull(shadowOf(web).getNextStartedActivity());

		product.findViewById(R.id.btnTrace).performClick();
		assertTrue(product.isFinishing());
	}

	@Test public void unknownCodeShowsErrorAndContactUs()
	{
		Activity error = enterCode(Host.launch(), "NOSUCHCODE");
		assertEquals(Error.class, error.getClass());
		assertEquals("You entered: NOSUCHCODE", text(error, R.id.youEntered));

		error.findViewById(R.id.contactUs).performClick();
		// The contact layout replaces the whole error layout, so youEntered is gone until Cancel
		// runs showError again with the same BAD_CODE.
		assertNull(error.findViewById(R.id.youEntered));
		error.findViewById(R.id.btnCancelEmail).performClick();
		assertEquals("You entered: NOSUCHCODE", text(error, R.id.youEntered));

		// Enter set previousScreenName to "Enter", so Try again reopens Enter and finishes Error.
		assertEquals(Enter.class, press(error, R.id.tryAgain).getClass());
		assertTrue(error.isFinishing());
	}

	@Test public void emptyCodeIsLookedUpAsItStands()
	{
		// Enter sends the empty code as it stands; the answer has no producer, so Error opens and
		// BAD_CODE is the empty string.
		assertEquals(Error.class, enterCode(Host.launch(), "").getClass());
		assertEquals("", Globals.BAD_CODE);
	}

	@Test public void unreachableServiceShowsCommunicationsError()
	{
		// Nothing is expected to answer on port 1, so the lookup returns "NG" and Enter shows its
		// alert instead of finishing.
		RequestProcessor.serviceUrl = "http://127.0.0.1:1/";
		Enter enter = (Enter) press(Host.launch(), R.id.btnEnter);
		enter.findViewById(R.id.goodEntry).performClick();
		Host.waitFor(() -> "Communications Error".equals(Host.alertTitle()), 10000);
		assertFalse(enter.isFinishing());
	}

	@Test public void lastTraceIsLookedUpAgain()
	{
		// Scan reads this key for btnLastTrace and passes it as the code extra, so Enter starts
		// the lookup in onCreate without a click.
		PreferenceHelper.saveStringToPreferences("lastTraceCode", "1111222233334444", RuntimeEnvironment.getApplication());
		Activity enter = press(Host.launch(), R.id.btnLastTrace);
		Activity product = TraceTest.nextScreen(enter);
		assertEquals("Romaine Hearts", text(product, R.id.productText));
	}

	@Test public void webProtoShowsTheHomePageAndMovesOn()
	{
		// The test expects TraceButton to open Scan while producerId is "1" and Web while it is
		// "27".
		Globals.productData.producerId = "1";
		Activity proto = Host.start(new Intent(RuntimeEnvironment.getApplication(), WebProto.class));
		assertEquals(Globals.webImageUrl, TraceTest.loadedUrl(proto));
		assertEquals(Scan.class, press(proto, R.id.TraceButton).getClass());
		Globals.productData.producerId = "27";
		assertEquals(Web.class, press(proto, R.id.TraceButton).getClass());
	}

	@Test public void exitClosesEveryScreen()
	{
		Scan scan = Host.launch();
		Activity web = press(scan, R.id.btnItsTraceable);
		// Cancel only closes the menu; the screen stays open.
		shadowOf(scan).clickMenuItem(R.id.cancel);
		assertFalse(scan.isFinishing());
		assertTrue(shadowOf(scan).clickMenuItem(R.id.exit));
		try
		{
			assertTrue(scan.isFinishing());
			assertNotNull(web);
			// Resuming web by hand checks that it finishes once the exit flag is set.
			new android.app.Instrumentation().callActivityOnResume(web);
			assertTrue(web.isFinishing());
		}
		finally
		{
			// Without this reset the static flag would make screens in later tests finish as they
			// resume.
			Globals.exitButtonPushed = false;
		}
	}
}
