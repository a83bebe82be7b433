/*
 * JUnit rule around the test HTTP server: it starts one before each test on the port of the app's
 * base URL and stops it afterwards. Tests can also call start and stop mid-test to cut the server
 * off. The static field makes repeated starts and stops harmless.
 */
package com.allavel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.allavel.openapp.InterfaceConstants;
import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import stub.BackendServer;

/**
 * Starts and stops the backend stand-in from stubs/server on the port the app's URLs name, and
 * waits for the app's background work. As a rule, it is up during each test.
 */
public class Backend extends ExternalResource {
	private static HttpServer server;

	public static void start() throws Exception {
		if (server == null)
			server = BackendServer.start(URI.create(InterfaceConstants.SERVER_URL).getPort());
	}

	public static void stop() {
		if (server != null)
			server.stop(0);
		// Cleared even when already null, so the next start always creates a fresh server.
		server = null;
	}

	@Override
	protected void before() throws Exception {
		start();
	}

	@Override
	protected void after() {
		stop();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds with a 20 ms sleep give the ten-second limit. Idling the main looper each
		// round runs callbacks that the app's threads have posted, which Robolectric otherwise
		// holds back.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting");
	}
}
