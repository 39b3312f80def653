/*
 * Provides shared helpers for the screen tests. It starts one backend per JVM and wraps it for
 * restarts and for reading sent codes. It logs members in by writing preferences, toggles the
 * network and records request URLs. It holds and releases AsyncTasks, and it drives lists with
 * synthetic touch events. waitFor polls the main looper, because answers arrive from other
 * threads.
 */
package com.synetro.client;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synetro.client.bean.LocInfo;
import com.synetro.client.bean.UserBean;
import com.synetro.client.help.GoodClientHelper;
import com.synetro.client.util.SharedPrefUtil;

import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against the backend stand-in in stubs/server. The stand-in is
 * started once per test JVM, outside Robolectric's sandbox class loaders, and the synetro.server
 * setting points GoodClientHelper at it before the app's classes load.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** Seeded member with settled orders (stubs/server/backend-data.txt). */
	protected static final String MEMBER_ID = "1";
	protected static final String MEMBER_MOBILE = "13800138000";
	/** Seeded member with 12 settled orders, more than one page of 10. */
	protected static final String PAGED_MEMBER_ID = "3";
	protected static final String PAGED_MEMBER_MOBILE = "13600136000";

	static {
		// The static block runs again in every class loader that loads this class. The check on a
		// JVM-wide property lets only the first one start the backend, and the lock on
		// System.class, shared by all loaders, keeps two from starting it together.
		synchronized (System.class) {
			if (backend() == null) {
				startBackend(0);
			}
		}
	}

	private static Object backend() {
		return System.getProperties().get("synetro.backend");
	}

	private static void startBackend(int port) {
		try {
			// Loaded through the system class loader and reached only by reflection, so one server
			// object serves every sandbox.
			Class<?> c = ClassLoader.getSystemClassLoader().loadClass("stubserver.BackendStub");
			Object server = c.getMethod("start", int.class, Path.class).invoke(null, port, Paths.get("stubs/server"));
			// The first start passes port 0 and reads back the port actually used; restarts pass
			// that same port.
			port = (Integer) c.getMethod("port").invoke(server);
			// put stores the server object itself, which setProperty could not, since it takes
			// strings only.
			System.getProperties().put("synetro.backend", server);
			System.setProperty("synetro.server", "http://127.0.0.1:" + port + "/SyneTro/");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object call(String method) throws Exception {
		return backend().getClass().getMethod(method).invoke(backend());
	}

	/** The code the backend last sent to that number. */
	protected static String codeSentTo(String tel) throws Exception {
		return (String) backend().getClass().getMethod("codeSentTo", String.class).invoke(backend(), tel);
	}

	/** Runs the action while the backend is down (every request fails), then starts it anew on its port. */
	protected static <T> T whileBackendDown(Callable<T> action) throws Exception {
		int port = (Integer) call("port");
		call("stop");
		try {
			return action.call();
		} finally {
			// Restarted on the same port, so the URL already in synetro.server stays valid.
			startBackend(port);
		}
	}

	/** Runs the main looper until the condition holds: server answers arrive from other threads. */
	protected static <T> T waitFor(Callable<T> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Runs posted main-thread work, such as AsyncTask results, before each check.
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.call();
			// Null and FALSE mean not yet; any other value, such as TRUE or a found object, ends
			// the wait and is returned.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(10);
		}
		fail("timed out waiting");
		// Never reached, because fail throws.
		return null;
	}

	protected static void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Takes the device off the network (on = false) or puts it back on. */
	protected static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!on) {
			// The current network is saved before it is cleared, so that network(true) can restore
			// what the last network(false) saved.
			offline = cm.getActiveNetworkInfo();
		}
		// A null active network makes NetUtil.checkNet report offline.
		shadowOf(cm).setActiveNetworkInfo(on ? offline : null);
	}

	private static NetworkInfo offline;

	protected static void logIn(String memberId, String mobile) {
		UserBean user = new UserBean();
		user.setMemberId(memberId);
		user.setMobile(mobile);
		// Writes the login straight to the preferences instead of going through the login screen.
		SharedPrefUtil.setLoginBean(RuntimeEnvironment.getApplication(), user);
	}

	/** Registers the number with the backend as the app does, code first; returns its member id. */
	protected static String register(String tel) throws Exception {
		GoodClientHelper helper = new GoodClientHelper();
		// The code field from sendCode's answer is passed to login, as the app does.
		return helper.login(tel, helper.sendCode(tel).getString("code")).getString("memberId");
	}

	/** From now on, the app's AsyncTasks wait to be run by runTasks. */
	protected static PausedExecutorService holdTasks() {
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		return tasks;
	}

	/** Runs the held tasks and their answers, then those that the answers start, until none is left. */
	protected static void runTasks(PausedExecutorService tasks) {
		// Repeats because running the answers can queue new tasks.
		do {
			tasks.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		} while (tasks.hasQueuedTasks());
	}

	protected static void saveLocation(String lat, String lon, String addr) {
		LocInfo loc = new LocInfo();
		loc.lat = lat;
		loc.lon = lon;
		loc.addr = addr;
		SharedPrefUtil.setLocInfo(loc);
	}

	/**
	 * Per test instance. Requests are recorded from background threads while the test reads the
	 * list, so a copy-on-write list is used.
	 */
	private final List<String> asked = new CopyOnWriteArrayList<>();

	@After
	public void stopWatchingRequests() {
		// Clears the hook after each test, so later tests do not record into an old instance's
		// list.
		ResponseCache.setDefault(null);
	}

	/** From now on, records the URL of every request the app sends. */
	protected void watchRequests() {
		// HttpURLConnection asks the default ResponseCache before sending each request, so get
		// sees every URL; returning null lets the request go to the server.
		ResponseCache.setDefault(new ResponseCache() {
			@Override
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				asked.add(uri.toString());
				return null;
			}

			@Override
			public CacheRequest put(URI uri, URLConnection conn) {
				// Returning null means no answer is ever stored.
				return null;
			}
		});
	}

	/** How many watched requests to the service asked for the page at that offset. */
	protected int pagesAsked(String service, int first) {
		// The trailing '&' keeps offset 1 from also matching "first=10&", so the offset must not
		// be the URL's last parameter.
		return (int) asked.stream().filter(u -> u.contains(service) && u.contains("first=" + first + "&")).count();
	}

	private static void drag(View v, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		// Taps at x = 50 with no meta state, starting at fromY.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten even steps 10 ms apart; dragging from 790 to 10 moves 78 px per step.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	/** Drags, then lets the list's fling run out. */
	private static void swipe(ListView lv, int fromY, int toY) {
		drag(lv, fromY, toY);
		// Two seconds of looper time let the fling settle before positions are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Swipes up until the list's last row (its footer) shows; swipes at least once. */
	protected static void scrollToEnd(ListView lv) {
		for (int i = 0; i < 10; i++) {
			// Dragging from near the bottom to near the top scrolls the rows upward.
			swipe(lv, lv.getHeight() - 10, 10);
			// The last visible position equals count - 1 once the footer shows.
			if (lv.getLastVisiblePosition() == lv.getAdapter().getCount() - 1) {
				return;
			}
		}
		fail("the end of the list was not reached");
	}

	/** Swipes down to the top, then pulls the refresh header (row 0) fully out, leaving the answer unread. */
	protected static void pullToRefresh(ListView lv) {
		// Swipes down until row 0 is the first visible row, at most 10 times.
		for (int i = 0; i < 10 && lv.getFirstVisiblePosition() > 0; i++) {
			swipe(lv, 10, lv.getHeight() / 2);
		}
		View header = lv.getAdapter().getView(0, null, lv);
		// The header's top padding is minus its height h, so the drag runs from 10 to 10 + 4h. On
		// a MyListView, which moves the header a third of the finger's way, that gives 4h/3,
		// enough to release into a refresh. No looper time follows, so the answer is still unread
		// when this returns.
		drag(lv, 10, 10 - header.getPaddingTop() * 4);
	}
}
