/*
 * Checks that Logg writes a message only when its level is at or above Logg.level. ON writes all
 * six calls, WARNING writes the one warning and two error calls, and OFF writes none.
 */
package cz.drasatia.unixnews.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggTest {

	@After
	public void resetLevel() {
		// level is static, so it is reset after each test to keep it from leaking into other
		// tests.
		Logg.level = Logg.ON;
	}

	private static int written() {
		return ShadowLog.getLogsForTag("LoggTest").size();
	}

	private static void logAll() {
		Logg.v("LoggTest", "v");
		Logg.d("LoggTest", "d");
		Logg.i("LoggTest", "i");
		Logg.w("LoggTest", "w");
		Logg.e("LoggTest", "e");
		Logg.e("LoggTest", "e", new Exception());
	}

	@Test
	public void writesOnlyAtOrAboveLevel() {
		logAll();
		assertEquals(6, written());
		ShadowLog.clear();
		Logg.level = Logg.WARNING;
		logAll();
		assertEquals(3, written());
		assertEquals("w", ShadowLog.getLogsForTag("LoggTest").get(0).msg);
		ShadowLog.clear();
		Logg.level = Logg.OFF;
		logAll();
		assertEquals(0, written());
	}
}
