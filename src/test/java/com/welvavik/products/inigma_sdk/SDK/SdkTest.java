package com.welvavik.products.inigma_sdk.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lorrenia.HarvestMark.Host;
import com.lorrenia.HarvestMark.Scanner;
import com.sun.net.httpserver.HttpServer;
import com.welvavik.products.inigma_sdk.SDK.Core.FieldTable;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SdkTest
{
	static Host.StandIn licenseServer;

	@BeforeClass public static void startLicenseServer() throws Exception
	{
		licenseServer = new Host.StandIn("LicenseServer");
	}

	@AfterClass public static void stopLicenseServer()
	{
		licenseServer.close();
	}

	@Before public void pointAtLicenseServer()
	{
		// This is reset before each test because scanAgainst replaces the static URL. The URL ends
		// in proj=, so whatever is appended to it becomes that parameter's value.
		ScanEngine.licenseUrl = licenseServer.url + "lic/codekey.aspx?proj=";
	}

	static void grantPermissions()
	{
		// Without these three grants, startWithoutPermissionsIsASecurityError shows the scan
		// ending with code -7.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE);
	}

	static int code(Activity sdk)
	{
		// Every refusal here must end as RESULT_CANCELED before its code is read, and a missing
		// code extra reads as 0.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(sdk).getResultCode());
		return shadowOf(sdk).getResultIntent().getIntExtra("code", 0);
	}

	static String message()
	{
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test public void startWithoutPermissionsIsASecurityError()
	{
		Scanner scanner = Host.openScanner();
		assertEquals(-7, code(Host.runForResult(scanner, 10000)));
		assertEquals("Scanner Error", Host.alertTitle());
	}

	@Test public void licenceServerRefusesTheScan()
	{
		grantPermissions();
		Scanner scanner = Host.openScanner();
		sdk_interface sdk = (sdk_interface) Host.runForResult(scanner, 10000);
		assertEquals(-6, code(sdk));
		assertEquals(View.VISIBLE, sdk.controller.reader.status.getVisibility());
		assertEquals("LicenseNotAcquired", message());
	}

	/** Runs a scan against a licence server that answers every request with the given text, or never. */
	static int scanAgainst(String answer) throws Exception
	{
		grantPermissions();
		if (answer == null)
		{
			// A socket bound to port 0 gets a free port and lets the system complete connections
			// into its backlog, but it never reads or replies, so the fetch can end only by timing
			// out. try-with-resources closes the socket once the run returns.
			try (ServerSocket silent = new ServerSocket(0))
			{
				ScanEngine.licenseUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/?proj=";
				return code(Host.runForResult(Host.openScanner(), 10000));
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The content length is given in characters, which equals the byte count only because
			// every answer used here is ASCII.
			exchange.sendResponseHeaders(200, answer.length());
			exchange.getResponseBody().write(answer.getBytes());
			exchange.close();
		});
		server.start();
		try
		{
			ScanEngine.licenseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/?proj=";
			return code(Host.runForResult(Host.openScanner(), 10000));
		}
		finally
		{
			// The server is stopped in finally, so a failed assertion does not leave its thread
			// running.
			server.stop(0);
		}
	}

	@Test public void keyThatFailsTheCheckIsStoredAndRejected() throws Exception
	{
		// The text after the key: prefix, LICENSE=00;PROJECT=00, is stored under
		// licensekey.7442379 even though the check rejects it with -5.
		assertEquals(-5, scanAgainst("key:LICENSE=00;PROJECT=00"));
		assertEquals("LICENSE=00;PROJECT=00", new String(FileStore.readFile(ScanEngine.activity, "licensekey.7442379")));
	}

	@Test public void fetchThatTimesOutIsNotAcquired() throws Exception
	{
		long timeout = TimeoutThread.timeoutMillis;
		// The timeout is a static field, so it is lowered only long enough for the silent socket
		// to be given up on quickly, and it is restored in finally so later tests see the old
		// value.
		TimeoutThread.timeoutMillis = 300;
		try
		{
			assertEquals(-6, scanAgainst(null));
		}
		finally
		{
			TimeoutThread.timeoutMillis = timeout;
		}
	}

	@Test public void revokeClearsTheStoredKey()
	{
		Activity app = Host.launch();
		FileStore.writeFile(app, "licensekey.7442379", "LICENSE=00".getBytes());
		// Action 6 finishes the activity at once as cancelled, removes the stored key file so
		// readFile gives null, and leaves the key store with no key.
		Activity sdk = Host.start(new Intent("com.lorrenia.HarvestMark.i_nigma_sdk").putExtra("action", 6));
		assertTrue(sdk.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(sdk).getResultCode());
		assertNull(FileStore.readFile(sdk, "licensekey.7442379"));
		assertFalse(ScanEngine.keyStore.hasKey());
	}

	/** The licence check against the fields that a key holds: where each rule stops it. */
	@Test public void licenceCheckRules()
	{
		ScanEngine engine = ((sdk_interface) Host.start(new Intent("com.lorrenia.HarvestMark.i_nigma_sdk"))).controller;
		// The device id is set directly because this test grants no phone-state permission.
		DeviceInfo.deviceId = "355000000000001";
		// Each row gives the case name, the field expected to be asked for last, and then
		// name=value pairs. For example, the expired case still holds QR=1, yet the check stops at
		// EXPIRY and the flags stay 0.
		String[][] cases = {
			{"no signature", "LIC", "PROJECT=7442379"},
			{"other project", "PROJECT", "LICENSE=s", "PROJECT=1234567"},
			{"other device", "IMEI", "LIC=s", "PROJ=7442379", "IMEI=355000000000002"},
			{"no expiry", "EXP", "LICENSE=s", "PROJECT=7442379", "IMEI=355000000000001"},
			{"expired", "EXPIRY", "LICENSE=s", "PROJECT=7442379", "IMEI=355000000000001", "EXPIRY=31/12/2025", "QR=1"},
		};
		for (String[] c : cases)
		{
			Map<String, String> fields = new java.util.HashMap<>();
			// Each pair is split at '=', so IMEI=355000000000002 becomes the key IMEI with the
			// value 355000000000002, and a value holding '=' would be cut short.
			for (int i = 2; i < c.length; i++) fields.put(c[i].split("=")[0], c[i].split("=")[1]);
			List<String> asked = FieldTable.install(ScanEngine.keyStore, fields);
			assertFalse(c[0], engine.checkLicense());
			// The case name labels each assertion, so a failure shows which rule gave way, and the
			// last name recorded by the installed table shows where the check stopped.
			assertEquals(c[0], c[1], asked.get(asked.size() - 1));
			assertEquals(c[0], 0, engine.featureFlags);
		}
	}
}
