/*
 * Checks the app's HTTP reports end to end. A ReportService on local port 80 passes each request's
 * host, path and parameters into a shared queue, and report() polls that queue for a matching JSON
 * parameter. The hosts the app reports to must resolve to this machine for requests to arrive. One
 * test sends an install-referrer broadcast before launch and checks the app info report. The other
 * hands a caught exception to NextsHandlerException and checks the error report.
 */
package com.garbevan.flashlight.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.garbevan.flashlight.app.utils.NextsHandlerException;
import com.sun.net.httpserver.HttpServer;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.ReportService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.FreshParametersCamera.class)
public class ReportsTest {
	/**
	 * Holds one entry per query parameter: target, name and value. It is shared by both tests and
	 * never cleared, so report() discards entries that don't match.
	 */
	private static final BlockingQueue<String[]> received = new LinkedBlockingQueue<String[]>();
	private static HttpServer service;

	@BeforeClass
	public static void startService() throws Exception {
		service = ReportService.start(80, (target, params) -> {
			for (Map.Entry<String, String> param : params.entrySet()) {
				received.add(new String[] {target, param.getKey(), param.getValue()});
			}
		});
	}

	@AfterClass
	public static void stopService() {
		service.stop(0);
	}

	@After
	public void tearDown() throws Exception {
		Device.stopTorch();
	}

	/** The next report to the target whose JSON parameter has the key with the value. */
	private static JSONObject report(String target, String param, String key, String value) throws Exception {
		// Waits up to 15 s, polling every 100 ms. Non-matching entries are taken off and dropped,
		// so a consumed report cannot satisfy a later call.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			String[] request = received.poll(100, TimeUnit.MILLISECONDS);
			if (request != null && request[0].equals(target) && request[1].equals(param)) {
				JSONObject json = new JSONObject(request[2]);
				// contains, not equals, so an error report matches on the exception's first line
				// anywhere inside the whole stack trace.
				if (json.optString(key).contains(value)) return json;
			}
		}
		throw new AssertionError("no " + target + " report with " + value);
	}

	private static void referrer(Application app, String refer) {
		// The broadcast is limited to the app's package. idle lets the receiver run on the main
		// looper before the app launches.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage(app.getPackageName()).putExtra("referrer", refer));
		Device.idle();
	}

	@Test
	public void appInfoCarriesTheStoredReferrer() throws Exception {
		Application app = Device.setUp(true, true);
		referrer(app, "utm_source=stub_test");
		Device.launch();

		JSONObject appInfo = report("traffic.torchservice.example/app_info", "app_info", "refer", "utm_source=stub_test");
		assertEquals(201, appInfo.getLong("app_id"));
		assertEquals("com.garbevan.flashlight.app", appInfo.getString("package_name"));
		assertEquals(1, appInfo.getInt("version_code"));
		JSONObject device = appInfo.getJSONObject("device_properties");
		assertEquals("Android", device.getString("os"));
		assertTrue(device.getJSONObject("dimension").getInt("width") > 0);
		Device.stopTorch();

		// An empty referrer keeps the stored one.
		referrer(app, "");
		Device.launch();
		// Finding a match on refer is the whole check here, so the returned JSON is not used.
		report("traffic.torchservice.example/app_info", "app_info", "refer", "utm_source=stub_test");
	}

	@Test
	public void handledExceptionReachesTheErrorReport() throws Exception {
		Application app = Device.setUp(true, true);
		Device.launch();
		try {
			// Thrown and caught inside the test so the reported stack trace names this test
			// method, which the assertion below looks for.
			throw new IllegalStateException("torch busy for the stub");
		} catch (IllegalStateException ex) {
			NextsHandlerException.handleException(app, ex);
		}

		JSONObject error = report("data.service.example/WallService/error-theme", "error_handler", "error",
				"java.lang.IllegalStateException: torch busy for the stub");
		assertTrue(error.getString("error").contains("at com.garbevan.flashlight.app.ReportsTest.handledExceptionReachesTheErrorReport"));
		// The same app id, 201, and partner, 0, that AssetsLoaderTest reads from the config.
		assertEquals(201, error.getLong("app_id"));
		assertEquals(0, error.getLong("partner"));
		assertEquals("Android", error.getJSONObject("device_properties").getString("os"));
	}
}
