/*
 * Gives each test a fresh SchoolServer on seeded data, points the application's server URL
 * property at it before the test and stops it afterwards. login signs in directly through the app
 * with the fixed password, and settle waits until background work is done.
 */
package jsy.xxtstart;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import schoolserver.SchoolServer;

/**
 * Starts the school server stand-in with its shipped data and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected SchoolServer server;
	protected xxtContext app;

	@Before
	public void startServer() {
		server = new SchoolServer(SchoolServer.seed()).start();
		app = (xxtContext) RuntimeEnvironment.getApplication();
		app.setProperty(xxtContext.PROP_SERVER_URL, server.url());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Any account that is not accepted with "123456" fails the test.
	 */
	protected void login(String account) throws AppException {
		if (!app.login(account, "123456").OK())
			fail("login " + account);
	}

	/** Lets the app's worker threads finish and the main looper run what they posted. */
	public static void settle() {
		// Up to 1000 rounds of about 10 ms, so roughly ten seconds before giving up.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = false;
			for (Thread t : Thread.getAllStackTraces().keySet())
				busy |= t.isAlive() && t.getName().startsWith("Thread-");
			// Both conditions are needed: a worker that just ended may have posted a message that
			// is still queued.
			if (!busy && shadowOf(Looper.getMainLooper()).isIdle())
				return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("workers did not finish");
	}
}
