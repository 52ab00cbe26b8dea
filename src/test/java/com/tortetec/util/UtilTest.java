/*
 * Pins Util.isContainExactWord down as a whole-word search. A word matches only where no letter or
 * digit adjoins it inside the word's edges: RO matches between backslashes but not inside FRONT,
 * and JPG matches at the end but not before X. A null text gives false.
 */
package com.tortetec.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Test
    public void isContainExactWordMatchesWholeWordsOnly() {
        assertTrue(Util.isContainExactWord("A:\\CARDV\\MOVIE\\RO\\x.MOV", "RO"));
        assertFalse(Util.isContainExactWord("A:\\CARDV\\FRONT\\x.MOV", "RO"));
        assertTrue(Util.isContainExactWord("2017_0616_101500_001.JPG", "JPG"));
        assertFalse(Util.isContainExactWord("2017_0616_101500_001.JPGX", "JPG"));
        assertTrue(Util.isContainExactWord("SocketHBModel on", "on"));
        assertFalse(Util.isContainExactWord("SocketHBModel off", "on"));
        // words that start or end with a sign match next to letters and digits
        assertTrue(Util.isContainExactWord("<Status>-256</Status>", "-256"));
        assertFalse(Util.isContainExactWord("<Status>-2560</Status>", "-256"));
        assertTrue(Util.isContainExactWord("5&12", "&"));
        // A null text returns false rather than throwing.
        assertFalse(Util.isContainExactWord(null, "on"));
    }
}
