/*
 * Checks the static helpers of the util package under Robolectric: date parsing and formatting,
 * blending two scaled timestamps, null-or-empty checks, and the caller-naming log line. Each test
 * stands alone. Only the log test needs Robolectric, because ShadowLog collects what
 * android.util.Log writes.
 */
package me.renrofen.libutil;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {
    @Test
    public void dateTimeRoundTripsAndBadInputFallsBack() throws Exception {
        long millis = DateUtils.parseMillis("2020-03-04 05:06:07");
        // Parsing and then formatting gives back the same text, so both helpers use the same
        // "yyyy-MM-dd HH:mm:ss" layout.
        assertEquals("2020-03-04 05:06:07", DateUtils.formatDateTime(millis));
        assertEquals("202003", DateUtils.formatTime(millis, "yyyyMM"));
        // Parsing is lenient: month 13 rolls over into the next year.
        assertEquals("2021-01-01 00:00:00", DateUtils.formatDateTime(DateUtils.parseMillis("2020-13-01 00:00:00")));
        // Text that cannot be parsed gives the caller's default, 42, instead of throwing.
        assertEquals(42L, DateUtils.parseMillisOrDefault("not a date", "yyyy-MM-dd HH:mm:ss", 42L));
        Date fallback = new Date(7);
        // assertSame checks identity, so a null input returns the very fallback object passed in,
        // not a copy.
        assertSame(fallback, DateUtils.parseDateOrDefault(null, "yyyy", fallback));
        // The current timestamp string has 17 characters, so its format has a fixed width.
        assertEquals(17, DateUtils.currentTimestampMillis().length());
    }

    @Test
    public void blendTimestampsAveragesOrStepsFromTheSideThatIsSet() {
        // blendTimestamps works in scaled units, so every expected value is multiplied by
        // timeScale. With both sides set the result is their mean: (100 + 200) / 2 = 150.
        long scale = TimeUtils.timeScale;
        assertEquals(150L, TimeUtils.blendTimestamps(100, 200));
        long earlier = 1000000L * scale;
        // With only the earlier side set, the result steps back 30 minutes: 1,000,000·scale −
        // 1,800,000·scale.
        assertEquals(earlier - scale * 30 * 60 * 1000, TimeUtils.blendTimestamps(earlier, 0));
        long later = 1000L * scale;
        // With only the later side set, the result steps forward 30 seconds: 1000·scale +
        // 30,000·scale.
        assertEquals(later + scale * 30 * 1000, TimeUtils.blendTimestamps(0, later));
        // A later side close to now is capped at now.
        long now = TimeUtils.nowScaled();
        // The result must lie between the two nowScaled readings, so adding 30 seconds to now is
        // cut back to the current time.
        assertTrue(TimeUtils.blendTimestamps(0, now) <= TimeUtils.nowScaled());
        assertTrue(TimeUtils.blendTimestamps(0, now) >= now);
    }

    @Test
    public void emptinessOfListsAndStrings() {
        assertTrue(ListUtils.isNullOrEmpty(null));
        assertTrue(ListUtils.isNullOrEmpty(new ArrayList()));
        assertFalse(ListUtils.isNullOrEmpty(Arrays.asList("a")));
        assertTrue(StringUtil.isEmpty(null));
        assertTrue(StringUtil.isEmpty(""));
        assertFalse(StringUtil.isEmpty(" "));
    }

    @Test
    public void aLogLineNamesTheCallerOfTheStaticWrapper() {
        LogUtils.debug("hello");
        // Robolectric keeps this log between tests, so the last entry for the tag is the one just
        // written. The assertion message prints that entry on failure.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ICY");
        assertTrue(logs.get(logs.size() - 1).msg, logs.get(logs.size() - 1).msg.startsWith(
                "[UtilRulesTest - aLogLineNamesTheCallerOfTheStaticWrapper (UtilRulesTest.java:"));
    }
}
