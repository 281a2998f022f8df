package cn.melrevio.enterprise;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stand-in server: the server starts (once per JVM) before the
 * app's classes read the melrevio.server setting.
 */
public class AppRunner extends RobolectricTestRunner {

	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		StubServer.start();
	}

	@Override
	protected Class<? extends TestLifecycle> getTestLifecycleClass() {
		return Lifecycle.class;
	}

	/**
	 * Each test runs in a new Application while the app's classes stay loaded: the singletons that keep the first
	 * context they were given (DataHelper with its AccountManager and database, AlarmUtil) are dropped after each test,
	 * as a new process would start without them. The app's worker threads of the test that ended are waited for first
	 * (5 s at most), so that none of them makes a singleton again with the old context.
	 */
	public static class Lifecycle extends DefaultTestLifecycle {
		@Override
		public void afterTest(Method method) {
			super.afterTest(method);
			long end = System.currentTimeMillis() + 5000;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread.getName().startsWith("Thread-") && !thread.isDaemon() && thread != Thread.currentThread()) {
					try {
						thread.join(Math.max(1, end - System.currentTimeMillis()));
					} catch (InterruptedException e) {
						break;
					}
				}
			}
			clear(DataHelper.class, "dataHelper");
			clear(cn.melrevio.enterprise.util.AlarmUtil.class, "mAlarmUtil");
		}

		private static void clear(Class<?> type, String name) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				field.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
