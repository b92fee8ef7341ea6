package travel.itours.miyama;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import tourserver.TourDataServer;

/** Runs the stand-in tour data server on the server_url setting during each test. */
public abstract class ServerTest {
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		server = TourDataServer.start(RuntimeEnvironment.getApplication().getString(R.string.server_url));
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Waits for a download and runs its answer on the main thread. */
	static void finish(AsyncTask<?, ?, ?> task) throws Exception {
		task.get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
