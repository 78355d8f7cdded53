/*
 * Runs an Android app inside the Robolectric sandbox as a line-driven console: main runs the
 * single test method through JUnit, which starts the in-process server, launches the app's
 * launcher activity and then reads commands until quit, end of input, or until no activity is
 * left. Commands act on the topmost window given by windows(), finding views by id name, text or
 * hint. After every command, settle() idles the main looper and turns what the app recorded into
 * real lifecycle steps. Those steps are started or finished activities on the stack of
 * controllers, and started or stopped services in the service map. Output is printed so the next
 * command sees the new screen.
 */
package com.jalreria.gzcx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.ILocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsSpinner;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import common.CommInterface;
import server.StandInServer;

/**
 * The program's start (./run): runs the app under Robolectric with the stand-in server, and
 * reads one command a line from standard input (see README, "Start"). Not a test: surefire
 * skips it; its main runs it through JUnit to get the Robolectric sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Console {

	public static void main(String[] args) {
		Result r = new JUnitCore().run(Console.class);
		for (Failure f : r.getFailures()) System.err.println(f.getTrace());
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	/**
	 * Printed whole when the first word is not a known command.
	 */
	private static final String USAGE = "commands: screen | tap NAME | item NAME N | type NAME TEXT | key NAME enter"
			+ " | touch NAME X Y | back | wait | gps LAT LNG | net on|off | notification N | shot FILE | quit";

	/** A started activity and the request code it was started for (-1: none). */
	private static class Screen {
		/**
		 * Drives the activity's lifecycle; get() gives the activity itself.
		 */
		final ActivityController<? extends Activity> c;
		/**
		 * finish() delivers a result to the screen below only when this is 0 or more.
		 */
		final int requestCode;

		Screen(ActivityController<? extends Activity> c, int requestCode) {
			this.c = c;
			this.requestCode = requestCode;
		}
	}

	/** A row of a list or grid. */
	private static class Row {
		/**
		 * find() returns a Row when NAME matches inside a row with no clickable view around it;
		 * tap() hands it to item().
		 */
		final AdapterView<?> list;
		final int position;

		Row(AdapterView<?> list, int position) {
			this.list = list;
			this.position = position;
		}
	}

	/**
	 * The head of the deque (push/peek) is the screen shown; an empty stack means the app has
	 * closed.
	 */
	private final Deque<Screen> stack = new ArrayDeque<Screen>();
	/**
	 * Keyed by service class name, so starting a running service again reuses its controller and
	 * only runs onStartCommand again.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/**
	 * Threads alive before the app started, including any the server started; busy() ignores them.
	 */
	private final Set<Thread> hostThreads = new HashSet<Thread>();
	private final Application app = RuntimeEnvironment.getApplication();
	private PrintStream out;
	/**
	 * How many toasts have been reported; settle() prints one only when ShadowToast's count grows
	 * past it.
	 */
	private int toasts;

	@Test
	public void console() throws Exception {
		// Autoflush, so each line reaches standard output as soon as it is printed, in UTF-8.
		out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		// Lets ActivityGroup screens embed an activity (see DESIGN.md, Build).
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// The fake flags are put in the static field Flags reads, so the flag set above takes
		// effect for the app.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		try {
			StandInServer.start(8089);
		} catch (java.net.BindException e) { // another console has the app's address: use free ports
			// Port 0 takes any free port, and the app's CommInterface addresses are repointed
			// before the launcher activity starts, so the app talks to this server.
			String url = StandInServer.start(0).url();
			CommInterface.SERVER_URL = url;
			CommInterface.FLIGHT_STATUS_URL = url + "flight/status";
			CommInterface.PUSH_PORT = server.PushServer.port();
			System.err.println("port 8089 is taken; the server is at " + url);
		}
		// Taken after the server is up, so the server's threads already running are not counted as
		// app work.
		hostThreads.addAll(Thread.getAllStackTraces().keySet());
		// Request code -1: the launcher activity returns no result to anyone.
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
		settle();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		// Stops at end of input, or once the last activity has finished and the stack is empty.
		while (!stack.isEmpty() && (line = in.readLine()) != null) {
			line = line.trim();
			// Blank lines and lines starting with # are skipped without echo, so scripts can carry
			// notes.
			if (line.isEmpty() || line.startsWith("#")) continue;
			// The echo lets a transcript show which output belongs to which command.
			out.println("> " + line);
			try {
				// Only quit returns false; returning ends the test, and main then exits.
				if (!command(line)) return;
			} catch (NumberFormatException e) {
				out.println("not a number: " + e.getMessage().replace("For input string: ", ""));
			} catch (IllegalArgumentException e) {
				// Usage and lookup errors carry a ready message, so no stack trace is printed.
				out.println(e.getMessage());
			} catch (Throwable e) {
				fault(e);
			}
			try {
				// Runs even after a failed command, so whatever the command set off before failing
				// is still carried out.
				settle();
			} catch (Throwable e) {
				fault(e);
			}
		}
		if (stack.isEmpty()) out.println("the app has closed");
	}

	private boolean command(String line) throws Exception {
		// The line is already trimmed, so w[0] is the command word; rest keeps inner spaces, so
		// "tap Sign in" looks for the text "Sign in".
		String[] w = line.split("\\s+");
		String rest = line.substring(w[0].length()).trim();
		switch (w[0]) {
		case "screen": screen(); break;
		case "tap": need(w, 1, "tap NAME"); tap(find(rest)); break;
		case "item": need(w, 2, "item NAME N"); item(w[1], Integer.parseInt(w[2])); break;
		// The text is rest after NAME: "type user  John Smith" gives rest "user  John Smith", then
		// "John Smith".
		case "type": need(w, 1, "type NAME TEXT"); type(w[1], rest.substring(w[1].length()).trim()); break;
		case "key": need(w, 2, "key NAME enter"); key(w[1], w[2]); break;
		case "touch": need(w, 3, "touch NAME X Y"); touch(w[1], Float.parseFloat(w[2]), Float.parseFloat(w[3])); break;
		case "back": back(); break;
		case "wait": await(); break;
		case "gps": need(w, 2, "gps LAT LNG"); gps(Double.parseDouble(w[1]), Double.parseDouble(w[2])); break;
		// Any word other than "on" turns the network off.
		case "net": need(w, 1, "net on|off"); net(w[1].equals("on")); break;
		case "notification": need(w, 1, "notification N"); notification(Integer.parseInt(w[1])); break;
		// Using rest lets the file path contain spaces.
		case "shot": need(w, 1, "shot FILE"); shot(rest); break;
		case "quit": return false;
		default: throw new IllegalArgumentException(USAGE);
		}
		return true;
	}

	/**
	 * w must hold more than n words: "item list" has 2, so with n = 2 it is rejected.
	 */
	private static void need(String[] w, int n, String usage) {
		if (w.length <= n) throw new IllegalArgumentException("usage: " + usage);
	}

	private void fault(Throwable e) {
		e.printStackTrace();
		out.println("error: " + e);
	}

	// ---- activities

	private Activity top() {
		// Callers need a non-empty stack; peek() would give null there.
		return stack.peek().c.get();
	}

	/**
	 * Only intents naming an activity class on the class path become screens; implicit intents and
	 * other classes are reported as leaving the app.
	 */
	private void start(Intent intent, int requestCode) throws Exception {
		String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
		Class<?> cls = null;
		try {
			cls = name == null ? null : Class.forName(name);
		} catch (ClassNotFoundException e) {
		}
		if (cls == null || !Activity.class.isAssignableFrom(cls)) {
			out.println("opens outside the app: " + intent.getAction() + (intent.getData() == null ? "" : " " + intent.getDataString()));
			return;
		}
		Screen below = stack.peek();
		// Lifecycle order as on a device: the screen below pauses, the new one is created, started
		// and resumed by setup(), then the one below stops.
		if (below != null) below.c.pause();
		stack.push(new Screen(Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup(), requestCode));
		out.println("started " + cls.getSimpleName());
		if (below != null) below.c.stop();
	}

	/**
	 * A screen finishing below the top is only destroyed, without passing a result. The top one is
	 * popped and paused, and the screen below is restarted. The result is delivered before
	 * onResume, as Android does, and the finished activity is stopped and destroyed last.
	 */
	private void finish(Screen s) {
		if (s != stack.peek()) {
			stack.remove(s);
			s.c.destroy();
			return;
		}
		stack.pop();
		s.c.pause();
		out.println("finished " + s.c.get().getClass().getSimpleName());
		Screen below = stack.peek();
		if (below != null) {
			below.c.restart();
			ShadowActivity done = shadowOf(s.c.get());
			if (s.requestCode >= 0) shadowOf(below.c.get()).callOnActivityResult(s.requestCode, done.getResultCode(), done.getResultIntent());
			below.c.resume();
			out.println("back to " + below.c.get().getClass().getSimpleName());
		}
		s.c.stop().destroy();
	}

	/** Runs what is due on the main looper, then brings up started activities and services and takes down finished ones. */
	private void settle() throws Exception {
		// Passes repeat until one changes nothing, because a started activity or service can post
		// work or start another; each new activity becomes top(), so its own requests are read
		// next.
		boolean changed = true;
		while (changed && !stack.isEmpty()) {
			changed = false;
			ShadowLooper.idleMainLooper();
			ShadowActivity.IntentForResult next;
			// Reading the queue consumes it, so each request is started only once.
			while ((next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
				start(next.intent, next.requestCode);
				changed = true;
			}
			// A copy, because finish() removes screens from the stack while it is walked.
			for (Screen s : new ArrayList<Screen>(stack)) {
				if (s.c.get().isFinishing()) {
					finish(s);
					changed = true;
				}
			}
			// Nothing short-circuits here, so services are drained on every pass.
			changed |= services();
		}
		// Only a growing count means a new toast, so a toast is printed once even though settle
		// runs after every command.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			out.println("toast: " + toastText());
		}
		// Drawing runs what moves only while drawn (a pager scrolling to the tapped tab).
		if (!stack.isEmpty()) for (View w : windows()) if (w.getWidth() > 0) w.draw(new Canvas(Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** The latest toast's text, or the texts of its own view. */
	private static String toastText() {
		// A toast built with text returns it; a toast with its own view returns that view's
		// visible texts in tree order, joined by spaces.
		if (ShadowToast.getTextOfLatestToast() != null || ShadowToast.getLatestToast().getView() == null) return ShadowToast.getTextOfLatestToast();
		List<String> texts = new ArrayList<String>();
		collect(ShadowToast.getLatestToast().getView(), texts);
		return String.join(" ", texts);
	}

	/** The notifications the app has posted. */
	private List<Notification> notifications() {
		// Same order as screen() numbers them, so "notification N" opens the one listed as N.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * Drains both queues the app recorded. A service is created on first start, and every start
	 * runs onStartCommand with flags 0 and start id 1. A stop for an unknown service still counts
	 * as a change.
	 */
	private boolean services() throws Exception {
		boolean changed = false;
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			String name = i.getComponent().getClassName();
			ServiceController<? extends Service> s = services.get(name);
			if (s == null) services.put(name, s = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create());
			s.withIntent(i).startCommand(0, 1);
			changed = true;
		}
		while ((i = shadowOf(app).getNextStoppedService()) != null) {
			ServiceController<? extends Service> s = services.remove(i.getComponent().getClassName());
			if (s != null) s.destroy();
			changed = true;
		}
		return changed;
	}

	/**
	 * Lets background work finish: runs the main looper with its clock following real time until
	 * nothing is due, no worker thread runs and no timer is about to fire, for 300 ms; at most 5 s.
	 */
	private void await() throws Exception {
		// last is when the looper clock was last advanced; quiet is the last time anything was
		// busy. If all is idle from 1000 ms on, the first pass at 1300 ms or later returns.
		long begin = System.currentTimeMillis(), last = begin, quiet = begin;
		while (!stack.isEmpty()) {
			long now = System.currentTimeMillis();
			// The looper's clock advances by the real time passed, so postDelayed work becomes due
			// as it would on a device.
			ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(now - last));
			last = now;
			settle();
			if (!ShadowLooper.shadowMainLooper().isIdle() || busy()) quiet = now;
			else if (now - quiet >= 300) return;
			// Gives up after 5000 ms, for an app that keeps polling forever.
			if (now - begin > 5000) {
				out.println("still busy after 5 s");
				return;
			}
			// Gives worker threads real time to progress between passes.
			Thread.sleep(20);
		}
	}

	/**
	 * Whether a worker thread runs. Native threads (the renderer's) have no Java frames; a thread
	 * blocked on a socket waits for the in-process server (busy itself while it answers) or holds
	 * the push connection.
	 */
	private boolean busy() {
		// A new thread counts as busy when it is runnable or blocked with Java frames and not
		// sitting in native socket code. A thread with no Java frames, or one waiting on the
		// network, does not count. A timer thread counts only when timerDue says so.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (hostThreads.contains(t) || t == Thread.currentThread()) continue;
			Thread.State s = t.getState();
			StackTraceElement[] stack = t.getStackTrace();
			if ((s == Thread.State.RUNNABLE || s == Thread.State.BLOCKED) && stack.length > 0
					&& !(stack[0].isNativeMethod() && (stack[0].getClassName().startsWith("sun.nio.ch.") || stack[0].getClassName().startsWith("java.net.")))) return true;
			if (s == Thread.State.TIMED_WAITING && t.getClass().getName().equals("java.util.TimerThread") && timerDue(t)) return true;
		}
		return false;
	}

	/** Whether a java.util.Timer has a task due within 3 s that doesn't repeat faster (a fast repeating one never ends). */
	private static boolean timerDue(Thread timer) {
		try {
			// Reads the JDK Timer internals by reflection, holding the queue's lock as the timer
			// thread does, so the task array is read consistently.
			Object queue = field("java.util.TimerThread", timer, "queue");
			synchronized (queue) {
				for (Object task : (Object[]) field("java.util.TaskQueue", queue, "queue")) {
					if (task == null) continue;
					// A repeating task's period may be stored negative; abs covers both kinds.
					// Example: a one-shot task due in 2000 ms counts, while one repeating every
					// 1000 ms never does.
					long period = Math.abs((Long) field("java.util.TimerTask", task, "period"));
					if ((Long) field("java.util.TimerTask", task, "nextExecutionTime") - System.currentTimeMillis() < 3000 && (period == 0 || period >= 3000)) return true;
				}
			}
			return false;
		} catch (Exception e) {
			return true; // no access (run without --add-opens): wait for it
		}
	}

	/**
	 * The field is looked up on the named class, not on o's runtime class, so private JDK fields
	 * can be read.
	 */
	private static Object field(String cls, Object o, String name) throws Exception {
		Field f = Class.forName(cls).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	// ---- windows and views

	/** The top activity's window, then its open dialogs in the order they opened. */
	private List<View> windows() {
		// The activity's decor view is always first and the topmost window last. A dialog's
		// context is unwrapped through ContextWrappers to its activity. Dialogs of activities
		// whose parent is top() also count, as with activities embedded in an ActivityGroup.
		List<View> ws = new ArrayList<View>();
		ws.add(top().getWindow().getDecorView());
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context c = d.getContext();
			while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
			if (d.isShowing() && (c == top() || (c instanceof Activity && ((Activity) c).getParent() == top()))) ws.add(d.getWindow().getDecorView());
		}
		return ws;
	}

	/**
	 * Null for views without an id, or with an id that is not a resource and so makes the lookup
	 * throw.
	 */
	private static String idName(View v) {
		if (v.getId() == View.NO_ID) return null;
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A view's text, content description, or a web view's page as text. */
	private static String text(View v) {
		// A web view's page is the last data loaded with a base URL, else the last loadData, else
		// the last URL; Html.fromHtml strips the markup.
		if (v instanceof WebView) {
			ShadowWebView w = shadowOf((WebView) v);
			String page = w.getLastLoadDataWithBaseURL() != null ? w.getLastLoadDataWithBaseURL().data
					: w.getLastLoadData() != null ? w.getLastLoadData().data : w.getLastLoadedUrl();
			return page == null ? "" : Html.fromHtml(page).toString().trim();
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// A text view with empty text falls through to its content description.
			if (t != null && t.length() > 0) return t.toString().trim();
		}
		return v.getContentDescription() == null ? "" : v.getContentDescription().toString().trim();
	}

	/** Whether a view of a shown window is on screen: visible, and in a pager only the current page. */
	private static boolean visible(View v) {
		// Only the view's own visibility is checked; find() and dump() stop descending at hidden
		// views, so hidden parents still hide their children.
		if (v.getVisibility() != View.VISIBLE) return false;
		if (v.getParent() instanceof ViewPager) {
			ViewPager p = (ViewPager) v.getParent();
			// A page shows when its span overlaps the scrolled window: with width 1080 and scrollX
			// 1080, the page from 1080 to 2160 shows and the page ending at 1080 does not. Before
			// layout (width 0) every page counts.
			return p.getWidth() == 0 || (v.getRight() > p.getScrollX() && v.getLeft() < p.getScrollX() + p.getWidth());
		}
		return true;
	}

	/** The view (or list row) named NAME in the top window: a dialog covers the screen below it. */
	private Object find(String name) {
		List<View> ws = windows();
		// Only the last window is searched, so while a dialog is open the activity below it can't
		// be targeted.
		Object o = find(ws.get(ws.size() - 1), name);
		if (o == null) throw new IllegalArgumentException("no view " + name + (ws.size() > 1 ? " in the dialog" : " on screen"));
		return o;
	}

	/** Lists are searched row by row (shown or not); a row is the target unless a clickable view in it holds NAME. */
	private Object find(View v, String name) {
		// Depth-first: the first view whose id name, text or EditText hint equals NAME wins.
		if (!visible(v)) return null;
		if (name.equals(idName(v)) || name.equals(text(v))
				|| (v instanceof EditText && ((EditText) v).getHint() != null && name.equals(((EditText) v).getHint().toString()))) return v;
		if (v instanceof AdapterView) {
			AdapterView<?> a = (AdapterView<?>) v;
			// Every adapter position is searched, off-screen ones through views built by the
			// adapter.
			for (int i = 0; i < count(a); i++) {
				View row = rowView(a, i);
				Object o = find(row, name);
				if (!(o instanceof View)) {
					if (o != null) return o;
					continue;
				}
				View u = (View) o;
				while (u != row && !u.isClickable()) u = (View) u.getParent();
				// The match climbs to its nearest clickable ancestor inside the row; with none
				// there, the whole row is the target.
				return u.isClickable() ? u : new Row(a, i);
			}
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				Object o = find(g.getChildAt(i), name);
				if (o != null) return o;
			}
		}
		return null;
	}

	/**
	 * For commands that need a view; a Row can only be tapped.
	 */
	private View view(String name) {
		Object o = find(name);
		if (o instanceof View) return (View) o;
		throw new IllegalArgumentException(name + " is a row; use item");
	}

	private static int count(AdapterView<?> a) {
		return a.getAdapter() == null ? 0 : a.getAdapter().getCount();
	}

	/**
	 * On-screen positions map to children counted from the first visible position; others are
	 * built fresh by the adapter with no view to reuse.
	 */
	private static View rowView(AdapterView<?> a, int i) {
		int first = a.getFirstVisiblePosition();
		if (i >= first && i < first + a.getChildCount()) return a.getChildAt(i - first);
		return ((Adapter) a.getAdapter()).getView(i, null, a);
	}

	private static List<String> rowTexts(AdapterView<?> a, int i) {
		List<String> texts = new ArrayList<String>();
		collect(rowView(a, i), texts);
		return texts;
	}

	/**
	 * Visible texts in depth-first order, with checkbox marks; nested lists are skipped, so a
	 * row's text stays its own.
	 */
	private static void collect(View v, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE) return;
		String t = text(v);
		if (v instanceof CompoundButton) t += ((CompoundButton) v).isChecked() ? " [x]" : " [ ]";
		if (!t.isEmpty()) texts.add(t);
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
		}
	}

	// ---- commands

	private void screen() {
		// Prints the activity, any activity an ActivityGroup is showing, each window's tree, the
		// latest toast and the posted notifications with their indices.
		Activity a = top();
		String name = a.getClass().getSimpleName();
		if (a instanceof ActivityGroup && ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() != null) {
			name += " (showing " + ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity().getClass().getSimpleName() + ")";
		}
		out.println(name);
		List<View> ws = windows();
		for (int i = 0; i < ws.size(); i++) {
			if (i > 0) out.println("dialog:");
			dump(ws.get(i), "  ");
		}
		if (ShadowToast.getLatestToast() != null) out.println("last toast: " + toastText());
		List<Notification> ns = notifications();
		for (int i = 0; i < ns.size(); i++) {
			out.println("notification " + i + ": " + ns.get(i).extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + ns.get(i).extras.getCharSequence(Notification.EXTRA_TEXT));
		}
	}

	/**
	 * Views are printed only with an id, some text, or as lists; unprinted views add no indent, so
	 * their children appear at the same level. Lists show at most 50 rows, then the total.
	 */
	private void dump(View v, String indent) {
		if (!visible(v)) return;
		String id = idName(v), t = text(v);
		boolean printed = id != null || !t.isEmpty() || v instanceof AdapterView;
		if (printed) {
			StringBuilder b = new StringBuilder(indent).append(id == null ? "-" : id).append(' ').append(className(v));
			if (!t.isEmpty()) b.append(" \"").append(t.replace("\n", "\\n")).append('"');
			if (v instanceof EditText && t.isEmpty() && ((EditText) v).getHint() != null) b.append(" hint=\"").append(((EditText) v).getHint()).append('"');
			if (v instanceof CompoundButton) b.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
			if (!v.isEnabled()) b.append(" (disabled)");
			out.println(b);
			indent += "  ";
		}
		if (v instanceof AdapterView) {
			AdapterView<?> a = (AdapterView<?>) v;
			int n = count(a);
			for (int i = 0; i < n && i < 50; i++) out.println(indent + "[" + i + "] " + String.join(" | ", rowTexts(a, i)).replace("\n", "\\n"));
			if (n > 50) out.println(indent + "... " + n + " rows");
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent);
		}
	}

	/**
	 * Anonymous classes have empty simple names, so the first named superclass is printed.
	 */
	private static String className(View v) {
		Class<?> c = v.getClass();
		while (c.getSimpleName().isEmpty()) c = c.getSuperclass();
		return c.getSimpleName();
	}

	/** Clicks the target, or the nearest clickable view holding it (a label in a clickable layout). */
	private void tap(Object target) {
		// The climb stops at the first clickable ancestor, and a disabled one is reported rather
		// than clicked. With no clickable ancestor, the target itself gets the click.
		if (target instanceof Row) {
			item((Row) target);
			return;
		}
		View v = (View) target;
		for (View u = v; u != null; u = u.getParent() instanceof View ? (View) u.getParent() : null) {
			if (u.isClickable()) {
				if (!u.isEnabled()) throw new IllegalArgumentException(idName(u) + " is disabled");
				u.performClick();
				return;
			}
		}
		v.performClick();
	}

	/**
	 * N must be a valid adapter position: a list of 3 rows accepts 0 to 2.
	 */
	private void item(String name, int n) {
		View v = view(name);
		if (!(v instanceof AdapterView)) throw new IllegalArgumentException(name + " is not a list or grid");
		if (n < 0 || n >= count((AdapterView<?>) v)) throw new IllegalArgumentException(name + " has no row " + n);
		item(new Row((AdapterView<?>) v, n));
	}

	private void item(Row r) {
		// Rows the adapter marks disabled are refused; spinners get their selection changed rather
		// than an item click.
		if (r.list.getAdapter() instanceof ListAdapter && !((ListAdapter) r.list.getAdapter()).isEnabled(r.position)) throw new IllegalArgumentException("row " + r.position + " can't be tapped");
		if (r.list instanceof AbsSpinner) r.list.setSelection(r.position);
		else r.list.performItemClick(rowView(r.list, r.position), r.position, r.list.getItemIdAtPosition(r.position));
	}

	/**
	 * Focus comes first, as when a user taps the field. setText replaces the whole content, and
	 * the cursor is put at the end.
	 */
	private void type(String name, String text) {
		View v = view(name);
		if (!(v instanceof TextView)) throw new IllegalArgumentException(name + " takes no text");
		v.requestFocus();
		((TextView) v).setText(text);
		if (v instanceof EditText) ((EditText) v).setSelection(text.length());
	}

	/**
	 * Only enter is supported; the key goes to the root view, which routes it to the view just
	 * focused.
	 */
	private void key(String name, String key) {
		if (!key.equals("enter")) throw new IllegalArgumentException("usage: key NAME enter");
		View v = view(name);
		v.requestFocus();
		press(v.getRootView(), KeyEvent.KEYCODE_ENTER);
	}

	/** Sends the key to the window, which hands each event to the view focused then. */
	private static void press(View v, int code) {
		// Down then up with the same time, a single short press.
		long t = SystemClock.uptimeMillis();
		v.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
		v.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, code, 0));
	}

	/** Connects or drops the network, and tells the app as the system does. */
	@SuppressWarnings("deprecation")
	private void net(boolean on) {
		// Wi-Fi becomes the active network in the given state and mobile is cleared. The broadcast
		// lets the app's connectivity receivers run on the next settle.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setActiveNetworkInfo(info);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		out.println("network " + (on ? "on" : "off"));
	}

	/** Opens notification N as the system does when it is tapped. */
	private void notification(int n) throws Exception {
		// Whatever the intent starts is taken up by the settle() that follows the command.
		List<Notification> ns = notifications();
		if (n < 0 || n >= ns.size()) throw new IllegalArgumentException("no notification " + n);
		ns.get(n).contentIntent.send();
	}

	private void touch(String name, float x, float y) {
		View v = view(name);
		// Coordinates are in the view's own frame, since the events go straight to it; down and up
		// share one time and place.
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/**
	 * Goes to the topmost window, so an open dialog handles back before the activity.
	 */
	private void back() {
		List<View> ws = windows();
		press(ws.get(ws.size() - 1), KeyEvent.KEYCODE_BACK);
	}

	/** GPS on with that last location; Settings.Secure asks the location service binder, so it gets one that answers from the LocationManager. */
	private void gps(double lat, double lng) {
		// The proxy answers isProviderEnabledForUser from the shadowed manager and gives every
		// other call the default for its return type. The location carries the current time and
		// elapsed time, so it reads as fresh. It is also set as the last known fix and reported to
		// listeners. The coordinates are set as JVM system properties too.
		final LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager lm = shadowOf(manager);
		lm.setLocationEnabled(true);
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ShadowServiceManager.addBinderService(Context.LOCATION_SERVICE, ILocationManager.class, (ILocationManager) Proxy.newProxyInstance(
				ILocationManager.class.getClassLoader(), new Class<?>[] { ILocationManager.class }, (p, m, a) -> m.getName().equals("isProviderEnabledForUser")
						? manager.isProviderEnabled((String) a[0]) : ReflectionHelpers.defaultValueForType(m.getReturnType().getName())));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		lm.simulateLocation(l);
		System.setProperty("gzcx.lat", String.valueOf(lat));
		System.setProperty("gzcx.lng", String.valueOf(lng));
		out.println("gps on at " + lat + ", " + lng);
	}

	/** Draws the top activity and its dialogs (over a dimmed screen) into a PNG. */
	private void shot(String file) throws Exception {
		// Idling first puts posted layout and updates into the picture.
		ShadowLooper.idleMainLooper();
		List<View> ws = windows();
		View screen = ws.get(0);
		// The picture is the size of the activity's window; dialogs are drawn into it.
		Bitmap bm = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		c.drawColor(Color.WHITE);
		for (View w : ws) w.jumpDrawablesToCurrentState(); // ends state animations (radio buttons) in the picture
		screen.draw(c);
		for (View w : ws.subList(1, ws.size())) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
			// The dim's alpha comes from dimAmount: 0.6 gives 153 of 255, black over what is drawn
			// so far.
			if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) c.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
			Rect at = new Rect();
			// Each dialog is placed by its gravity, centred when none is set, and offset by its x
			// and y.
			Gravity.apply(lp.gravity == 0 ? Gravity.CENTER : lp.gravity, w.getWidth(), w.getHeight(), new Rect(0, 0, bm.getWidth(), bm.getHeight()), lp.x, lp.y, at);
			c.save();
			c.translate(at.left, at.top);
			w.draw(c);
			c.restore();
		}
		// The stream is closed even when writing fails; PNG is lossless, so 100 only fills the
		// quality argument.
		try (FileOutputStream f = new FileOutputStream(file)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		out.println("saved " + file + " (" + bm.getWidth() + "x" + bm.getHeight() + ")");
	}
}
