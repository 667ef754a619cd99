/*
 * Checks that LogConfig's switch and tag prefix decide whether Logger writes and under which tag.
 */
package app.support;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LogConfigTest {

    @After
    public void restore() {
        // Puts logging back on with no prefix, so later tests are not affected.
        LogConfig.configure(true, null);
    }

    @Test
    public void tagPrefixAndSwitchDecideWhatIsLogged() {
        LogConfig.configure(true, "Pad");
        Logger.info("Home", "one");
        LogConfig.configure(true, "");
        Logger.info("Home", "two");
        LogConfig.configure(false, "Pad");
        Logger.info("Home", "three");
        // With prefix "Pad" the tag is "Pad-Home". An empty prefix gives plain "Home". With the
        // switch off, "three" is written under neither tag.
        assertEquals(1, ShadowLog.getLogsForTag("Pad-Home").size());
        assertEquals("two", ShadowLog.getLogsForTag("Home").get(0).msg);
        assertEquals(1, ShadowLog.getLogsForTag("Home").size());
    }
}
