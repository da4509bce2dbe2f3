package com.lorrenia.HarvestMark;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** What Android and the machine do around the app: start activities, wait, run the stand-ins. */
public final class Host
{
	/** Launches the app from its launcher activity and runs the splash's fade to its end. */
	public static Scan launch()
	{
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		return (Scan) startNext(splash);
	}

	/** Launches the app and presses the main screen's Scan button. */
	public static Scanner openScanner()
	{
		Scan scan = launch();
		scan.findViewById(R.id.btnScan).performClick();
		return (Scanner) startNext(scan);
	}

	/** Starts the activity that the given one started last, as Android would. */
	public static Activity startNext(Activity from)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) throw new AssertionError("no activity was started by " + from);
		return start(intent);
	}

	/** Starts the activity that answers an intent, resolved through the package manager. */
	public static Activity start(Intent intent)
	{
		try
		{
			String name = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
			return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
		}
		catch (ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
	}

	/** Takes the caller's next request for a result off the started activities. */
	public static ShadowActivity.IntentForResult request(Activity caller)
	{
		ShadowActivity.IntentForResult request;
		do request = shadowOf(caller).getNextStartedActivityForResult();
		while (request != null && request.requestCode < 0);
		if (request == null) throw new AssertionError("no result was asked for by " + caller);
		Intent started;
		do started = shadowOf(caller).getNextStartedActivity();
		while (started != null && !started.filterEquals(request.intent));
		return request;
	}

	/** Starts the activity the caller asked a result of, waits until it finishes, and hands its result back. */
	public static Activity runForResult(Activity caller, long timeoutMillis)
	{
		ShadowActivity.IntentForResult request = request(caller);
		Activity callee = start(new Intent(request.intent));
		waitFor(callee::isFinishing, timeoutMillis);
		shadowOf(caller).receiveResult(request.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		idle();
		return callee;
	}

	public static String alertTitle()
	{
		android.app.AlertDialog alert = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		return alert == null ? null : shadowOf(alert).getTitle().toString();
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while background threads go on. */
	public static void waitFor(BooleanSupplier condition, long timeoutMillis)
	{
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true)
		{
			idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
	}

	private static StandIn traceService = null;

	/** Points the app at the trace service's stand-in, started once for all tests. */
	public static void useTraceService() throws Exception
	{
		if (traceService == null)
		{
			traceService = new StandIn("TraceService");
			Runtime.getRuntime().addShutdownHook(new Thread(traceService::close));
		}
		RequestProcessor.serviceUrl = traceService.url;
	}

	/** A stand-in from stubs/ running in its own process on a free port of this machine. */
	public static final class StandIn implements AutoCloseable
	{
		public final Process process;
		public final String url;

		public StandIn(String name) throws Exception
		{
			String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
			process = new ProcessBuilder(java, "stubs/" + name + ".java", "0").redirectErrorStream(true).start();
			String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
			if (line == null || !line.contains("http://")) throw new AssertionError(name + " did not start: " + line);
			url = line.substring(line.indexOf("http://"));
		}

		@Override public void close()
		{
			process.destroy();
		}
	}
}
