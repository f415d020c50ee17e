/*
 * Checks EnSDK_TWO.compareVersion, which gives 1, -1 or 0: segments compare as numbers, so 1.10 is
 * above 1.9, and missing segments count as zero.
 */
package com.Telnelio.TunnelSdk;

import static org.junit.Assert.assertEquals;

import com.Telnelio.TunnelSdk.prenser.EnSDK_TWO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompareVersionTest {

    @Test
    public void segmentsCompareAsNumbersAndTrailingZerosDoNotCount() {
        assertEquals(1, EnSDK_TWO.compareVersion("1.10", "1.9"));
        assertEquals(-1, EnSDK_TWO.compareVersion("1.9", "1.10"));
        // 1.2 equals 1.2.0, yet 1.2.1 ranks above 1.2, so a trailing non-zero segment still
        // counts.
        assertEquals(0, EnSDK_TWO.compareVersion("1.2", "1.2.0"));
        assertEquals(1, EnSDK_TWO.compareVersion("1.2.1", "1.2"));
    }
}
