/*
 * Shared setup for the Robolectric tests. startServer points the static CommInterface addresses at
 * a new StandInServer. waitFor lets work from other threads finish, because what those threads
 * post to the main looper runs only when the looper is idled.
 */
package com.jalreria.gzcx;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import common.CommInterface;
import server.StandInServer;

/** Starts the stand-in server once, and waits for worker threads by running the main looper. */
public final class TestHelper {

	/** Starts the stand-in server on a free port and points the app at it. */
	public static void startServer() {
		try {
			String url = StandInServer.start(0).url();
			CommInterface.SERVER_URL = url;
			// The address is built by appending, so url must end in a slash, as the SERVER_URL
			// values the tests set do.
			CommInterface.FLIGHT_STATUS_URL = url + "flight/status";
			CommInterface.PUSH_PORT = server.PushServer.port();
		} catch (java.io.IOException e) {
			// The IOException is wrapped in an unchecked exception so @Before methods can call
			// this without a throws clause.
			throw new IllegalStateException(e);
		}
	}

	/** Lets LocalActivityManager start embedded activities (ActivityGroup screens) on this SDK. */
	public static void allowActivityGroup() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The looper is idled before the condition is tested, so even a condition that is
			// already true gets one pass of queued main-thread work.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			// The deadline is checked after the condition, so a last pass that succeeds still
			// counts.
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
