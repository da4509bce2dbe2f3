package com.lorrenia.HarvestMark;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric from its launcher activity, as Android would, and prints what
 * the main screen shows once the splash has faded: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
	@Test public void start()
	{
		Scan scan = Host.launch();
		System.out.println("== " + scan.getTitle() + " (" + scan.getClass().getSimpleName() + ") ==");
		print(scan.getWindow().getDecorView().findViewById(android.R.id.content));
	}

	private static void print(View view)
	{
		if (view instanceof TextView)
			System.out.println((view instanceof android.widget.Button ? "[" : "") + ((TextView) view).getText() + (view instanceof android.widget.Button ? "]" : ""));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
	}
}
