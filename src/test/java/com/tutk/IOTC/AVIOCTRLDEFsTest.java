/*
 * Checks that SMsgAVIoctrlListEventReq.parseConent packs a 24-byte request. Bytes 4 to 12 and 12
 * to 20 must decode through CustomCommand.STimeDay back to the start and end times, and byte 20
 * must carry the value 19 passed in. The default zone is fixed to GMT+08:00 so the calendar fields
 * are known, and restored in finally for other tests.
 */
package com.tutk.IOTC;

import static org.junit.Assert.assertEquals;

import com.tutk.IOTC.command.CustomCommand;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class AVIOCTRLDEFsTest {

    @Test
    public void eventListRequestCarriesItsTimesAsTheCameraReadsThem() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        try {
            Calendar start = Calendar.getInstance();
            start.set(2017, Calendar.JANUARY, 31, 23, 30, 15);
            start.set(Calendar.MILLISECOND, 0);
            long startMs = start.getTimeInMillis();
            // 45 days after a moment late on a month's last day lands in a later month, so day and
            // month rollover are both exercised.
            long endMs = startMs + 45L * 24 * 3600 * 1000;

            byte[] req = AVIOCTRLDEFs.SMsgAVIoctrlListEventReq.parseConent(0, startMs, endMs, (byte) 19, (byte) 0);

            assertEquals(24, req.length);
            // Dividing and multiplying by 1000 drops milliseconds, so only whole seconds are
            // compared.
            assertEquals(startMs, new CustomCommand.STimeDay(Arrays.copyOfRange(req, 4, 12)).getTimeInMillis() / 1000 * 1000);
            assertEquals(endMs, new CustomCommand.STimeDay(Arrays.copyOfRange(req, 12, 20)).getTimeInMillis() / 1000 * 1000);
            assertEquals(19, req[20]);
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
