/*
 * Round-trips a Student through NfcUtils on in-memory MemoryTag tags of three kinds: Ultralight,
 * writable Ndef and Ndef-formatable. The text written is the Student's toString, and the read-back
 * is checked by comparing toString values and the tag id. Refusals for a read-only or too-small
 * Ndef tag are checked through the latest toast.
 */
package com.weldavel.my_passengers_bus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.weldavel.my_passengers_bus.models.Student;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.nfc.MemoryTag;

@RunWith(RobolectricTestRunner.class)
public class NfcUtilsTest {

    /**
     * One id for every tag; getTag reads it back as the "0x"-prefixed lowercase hex string
     * asserted below.
     */
    private static final byte[] ID = {0x04, (byte) 0xA2, 0x1F, 0x00, 0x7C, 0x11, (byte) 0x80};

    private static Student student() {
        Student student = new Student();
        student.setName("Ana Martínez");
        student.setAddress("Calle 127 #15-40, Bogotá");
        student.setPkStudId("101");
        student.setRh("O+");
        student.setPhone("3001234567");
        student.setEps("Sanitas");
        return student;
    }

    /**
     * getStudentTag parses the tag's text into a Student and also sets the tag id; the student is
     * compared by toString.
     */
    private static void assertReadBack(Activity activity, MemoryTag tag) {
        Student read = NfcUtils.getStudentTag(activity, tag.tag());
        assertEquals(student().toString(), read.toString());
        assertEquals("0x04a21f007c1180", read.getTag());
    }

    /**
     * Job 15: a student's text written to each tag kind reads back as the same student with the
     * tag id in hex (an Ultralight's leftover data is not read); an Ndef tag that is read-only or
     * too small is refused with a toast.
     */
    @Test
    public void studentTagRoundTripOnEachTagKind() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String text = student().toString();
        MemoryTag ultralight = MemoryTag.ultralight(ID);
        // Pages from 4 on are filled with 160 'x' bytes, so a read that ran past the written text
        // would pick them up and fail the comparison.
        ultralight.setPages(4, new String(new char[160]).replace('\0', 'x').getBytes()); // leftover data
        // For Ndef, 137 is the capacity and true means writable; each kind is written and read
        // back in turn.
        for (MemoryTag tag : new MemoryTag[]{ultralight, MemoryTag.ndef(ID, 137, true), MemoryTag.formatable(ID)}) {
            assertTrue(NfcUtils.writeTag(activity, text, tag.tag()));
            assertReadBack(activity, tag);
        }

        MemoryTag readOnly = MemoryTag.ndef(ID, 137, false);
        assertFalse(NfcUtils.writeTag(activity, text, readOnly.tag()));
        assertEquals("Error: tag not writable", ShadowToast.getTextOfLatestToast());
        // A capacity equal to the text's length is still refused, since the NDEF message holding
        // the text needs more room than the text alone.
        MemoryTag small = MemoryTag.ndef(ID, text.length(), true);
        assertFalse(NfcUtils.writeTag(activity, text, small.tag()));
        assertEquals("Error: tag too small", ShadowToast.getTextOfLatestToast());
        // Nothing was written to the refused tag, so the read gives null.
        assertNull(NfcUtils.getStudentTag(activity, small.tag()));
    }
}
