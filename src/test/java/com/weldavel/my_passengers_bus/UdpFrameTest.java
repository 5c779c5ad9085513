/*
 * Checks the exact text UdpFrame renders for a student-register frame and an incidence frame that
 * share the same common fields.
 */
package com.weldavel.my_passengers_bus;

import static org.junit.Assert.assertEquals;

import com.weldavel.my_passengers_bus.models.Location;
import com.weldavel.my_passengers_bus.models.UdpFrame;

import org.junit.Test;

import java.util.Date;

/**
 * The frame text the tracking server reads: fields in order, dates as UTC yyyyMMddHHmmss, the
 * student or incidence fields, the counter and "$".
 */
public class UdpFrameTest {

    /**
     * Fills the fields every frame type shares; the start, GPS and frame times are 0, 60 and 61 s
     * apart, seen as 063000, 063100 and 063101 in the text.
     */
    private static UdpFrame frame(UdpFrame frame) {
        frame.setCodeProduct("myp11");
        frame.setTransport("5");
        frame.setTypeRoute("1");
        frame.setLocation(new Location(4.6952, -74.0312));
        frame.setAltitude("2600.0");
        frame.setSpeed("8.5");
        frame.setStartTransport(new Date(1705300200000L));   // 2024-01-15 06:30:00 UTC
        frame.setDateGPS(new Date(1705300260000L));
        frame.setDateFrame(new Date(1705300261000L));
        frame.setCountNumber(7);
        return frame;
    }

    @Test
    public void studentAndIncidenceFrameText() {
        UdpFrame student = frame(new UdpFrame(UdpFrame.TypeFrame.RegisterStudent));
        student.setTypeRegister("1");
        student.setPkStudId("101");
        // GTFRL heads a RegisterStudent frame; after the three times come typeRegister 1 and
        // pkStudId 101, then counter 7 and "$".
        assertEquals("+RESP:GTFRL,001,myp11,5,1,4.6952,-74.0312,2600.0,8.5,20240115063000,20240115063100,"
                + "20240115063101,1,101,7$", student.toString());

        // The incidence text null is written as '' after incidence type 3, under the GTFRN header.
        UdpFrame incidence = frame(UdpFrame.createIncidenceFrame(3, null));
        assertEquals("+RESP:GTFRN,001,myp11,5,1,4.6952,-74.0312,2600.0,8.5,20240115063000,20240115063100,"
                + "20240115063101,3,'',7$", incidence.toString());
    }
}
