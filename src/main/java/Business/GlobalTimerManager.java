/*
 * Owns named java.util.Timer objects in one lazily created instance and turns their task firings
 * into Observable notifications on the main thread. A caller installs a Timer under a name and
 * schedules on it the task that getTimerTask builds for the same name; each firing then gives
 * observers a Message whose what is that name's code from CODES.
 */
package Business;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * @ClassName GlobalTimerManager
 * @Desc 全局定时器：按名称安装定时器，任务到时在主线程通知观察者一个Message
 */
public class GlobalTimerManager extends Observable {

	private static GlobalTimerManager instance;
	/** 定时器名称对应的消息码 */
	private static final Map<String, Integer> CODES = new HashMap<String, Integer>();
	static {
		CODES.put("Start", 4);
	}
	private final Map<String, Timer> timers = new HashMap<String, Timer>();

	public static synchronized GlobalTimerManager instance() {
		if (instance == null) instance = new GlobalTimerManager();
		return instance;
	}

	public synchronized void installTimer(String name, Timer timer) {
		Timer old = timers.put(name, timer);
		// Installing under a name that is already used cancels the previous Timer, so one name
		// never drives two timers; installing the same Timer again leaves it running.
		if (old != null && old != timer) old.cancel();
	}

	public TimerTask getTimerTask(final String name) {
		return new TimerTask() {
			@Override
			public void run() {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Message msg = Message.obtain();
						msg.what = CODES.get(name);
						// notifyObservers does nothing unless the changed flag is set, and it
						// clears the flag afterwards, so every firing must set it again.
						setChanged();
						notifyObservers(msg);
					}
				});
			}
		};
	}

	public void delObserver(Observer o) {
		deleteObserver(o);
	}
}
