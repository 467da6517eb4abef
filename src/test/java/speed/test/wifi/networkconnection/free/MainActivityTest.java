/*
 * Robolectric tests for MainActivity: each test builds the activity, sets a faked active network,
 * clicks button1, then reads the text views. Speed tests first start a local HTTP server that the
 * activity's download must reach, and then poll the main looper until the speed appears. The
 * failure test starts no server, and the no-network test checks that only the button text changes.
 */
package speed.test.wifi.networkconnection.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;
	private HttpServer server;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Only tests that call serve create a server; stopping it at once frees port 80 for the
		// next test.
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void opensWithViewsBannerAndMenu() {
		ViewGroup layout = activity.findViewById(R.id.mainLayout2);
		assertNotNull(activity.findViewById(R.id.button1));
		assertNotNull(activity.findViewById(R.id.txtTextView));
		assertNotNull(activity.findViewById(R.id.txtTextView2));
		// The banner is expected as the last child of the layout.
		assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof AdView);
		assertNotNull(activity.getActionBar());
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(R.id.action_settings));
	}

	@Test
	public void wifiAndFastDownloadShowMbs() throws Exception {
		// One chunk of 8,000,000 bytes is sent with no pause, so the download finishes quickly.
		serve(8_000_000, 1);
		tap(network(ConnectivityManager.TYPE_WIFI, true));
		assertTrue(speed().endsWith(" Mbs"));
		assertEquals("WIFI", text(R.id.txtTextView2));
	}

	@Test
	public void mobileAndSlowDownloadShowKbs() throws Exception {
		serve(1000, 40);
		tap(network(ConnectivityManager.TYPE_MOBILE, true));
		// 40,000 bytes take at least 780 ms: at most 51 kilobytes but 410 kilobits a second.
		String speed = speed();
		assertTrue(speed.endsWith(" Kbs"));
		assertTrue(speed, Float.parseFloat(speed.replace(" Kbs", "")) > 52);
		assertEquals("GPRS - 3G", text(R.id.txtTextView2));
	}

	@Test
	public void failedDownloadShowsNoConnection() {
		tap(network(ConnectivityManager.TYPE_WIFI, true));
		assertEquals("KHONG KETNOI", speed());
	}

	@Test
	public void noConnectionOnlyChangesTheButton() {
		tap(null);
		assertEquals("KHONG KETNOI", text(R.id.button1));
		((Button) activity.findViewById(R.id.button1)).setText("");
		tap(network(ConnectivityManager.TYPE_WIFI, false));
		assertEquals("KHONG KETNOI", text(R.id.button1));
		// The speed view stays empty, so no download ran for a disconnected network.
		assertEquals("", text(R.id.txtTextView));
	}

	/** Serves chunks of zeros for any path, 20 ms apart. */
	private void serve(int chunk, int chunks) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			// The length is cast to long so that chunk times chunks cannot overflow int.
			exchange.sendResponseHeaders(200, (long) chunk * chunks);
			try (OutputStream body = exchange.getResponseBody()) {
				for (int i = 0; i < chunks; i++) {
					// The pause comes only between chunks, so 40 chunks wait 39 times 20 ms, which
					// is 780 ms.
					if (i > 0) {
						LockSupport.parkNanos(20_000_000);
					}
					body.write(new byte[chunk]);
					body.flush();
				}
			}
		});
		server.start();
	}

	private static NetworkInfo network(int type, boolean connected) {
		// The detailed state and the coarse state both follow the connected flag; the subtype is 0
		// and the network is marked available.
		return ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	private void tap(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(info);
		activity.findViewById(R.id.button1).performClick();
		// Idling runs the work the click posted to the main thread before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits up to 10 s for TheTask to show the speed. */
	private String speed() {
		// The loop ends as soon as the speed view has text, after at most 200 polls of 50 ms each.
		for (int i = 0; i < 200 && text(R.id.txtTextView).isEmpty(); i++) {
			LockSupport.parkNanos(50_000_000);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return text(R.id.txtTextView);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
