package com.garvalio.baseframe.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {

    /** Text that is no date gives "", as format does, instead of a crash. */
    @Test
    public void dayShiftsOfTextThatIsNoDateGiveEmptyText() {
        assertEquals("2024-03-01", TimeUtil.fewDay("2024-02-29", 1, "yyyy-MM-dd"));
        assertEquals("", TimeUtil.fewDay("29.02.2024", 1, "yyyy-MM-dd"));
        assertEquals("", TimeUtil.getBeforeDay("yesterday", "yyyy-MM-dd"));
    }
}
