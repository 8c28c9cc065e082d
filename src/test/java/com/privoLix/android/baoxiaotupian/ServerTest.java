package com.privoLix.android.baoxiaotupian;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.privoLix.android.baoxiaotupian.provider.Images;
import com.privoLix.android.baoxiaotupian.util.Update;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts each test with no app databases and the stand-in update server (stubs/update-server)
 * serving on the loopback port that R.string.update_server names. A test replaces a served file
 * by putting it in served, or removes it by putting null.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	protected final Map<String, byte[]> served = new HashMap<>();
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		Update.deleteAllFilesInDir(new File(Images.getDBCacheDir(RuntimeEnvironment.getApplication())));
		URI uri = URI.create(RuntimeEnvironment.getApplication().getString(R.string.update_server));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), uri.getPort()), 0);
		server.createContext("/", exchange -> {
			String name = exchange.getRequestURI().getPath().substring(1);
			File file = new File("stubs/update-server", name);
			byte[] body = served.containsKey(name) ? served.get(name) : file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Presses a button of the next dialog shown, once the main looper runs. */
	protected static void pressOnNextDialog(int whichButton) {
		new Handler(Looper.getMainLooper()).post(() -> ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(whichButton).performClick());
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
