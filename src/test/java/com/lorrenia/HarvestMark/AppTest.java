/*
 * Checks that launching from the splash ends on the main screen, with a screen width recorded and
 * the version title filled.
 */
package com.lorrenia.HarvestMark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest
{
	@Test public void splashEndsInTheMainScreen()
	{
		// launch gives the splash four seconds of looper time and starts the Scan it queued.
		Scan scan = Host.launch();
		assertTrue(Globals.screenWidth > 0);
		assertEquals("Version 1.0", ((TextView) scan.findViewById(R.id.versiontitle)).getText().toString());
	}
}
