/*
 * Checks that the "Start" timer task, once installed on a Timer and run, delivers a Message with
 * what 4 to registered observers. It also checks that an observer removed with delObserver
 * receives nothing more.
 */
package Business;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.Timer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Message;

import com.jalreria.gzcx.TestHelper;

@RunWith(RobolectricTestRunner.class)
public class GlobalTimerManagerTest {

	@Test
	public void startTaskDeliversWhat4UntilObserverRemoved() {
		final List<Integer> got = new ArrayList<Integer>();
		Observer observer = (o, data) -> got.add(((Message) data).what);
		GlobalTimerManager manager = GlobalTimerManager.instance();
		manager.addObserver(observer);
		Timer timer = new Timer();
		// The timer is installed under the name first, and only then is getTimerTask asked for the
		// task to schedule.
		manager.installTimer("Start", timer);
		timer.schedule(manager.getTimerTask("Start"), 10);
		TestHelper.waitFor(() -> got.size() == 1);
		assertEquals(4, (int) got.get(0));

		manager.delObserver(observer);
		final boolean[] fired = { false };
		// A second observer signals that the next run has happened. The size check after it then
		// shows that the first observer missed that run, not that the run had not fired yet.
		Observer probe = (o, data) -> fired[0] = true;
		manager.addObserver(probe);
		Timer again = new Timer();
		manager.installTimer("Start", again);
		again.schedule(manager.getTimerTask("Start"), 10);
		TestHelper.waitFor(() -> fired[0]);
		manager.delObserver(probe);
		assertEquals(1, got.size());
	}
}
