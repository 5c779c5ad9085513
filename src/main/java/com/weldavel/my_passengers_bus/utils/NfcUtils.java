/*
 * Reads and writes student data on NFC tags in two formats. On MIFARE Ultralight tags the text
 * goes raw into pages from 4 onward, wrapped between the +ST and $ST markers. readUltralightTag
 * reads until it sees the end marker and returns the text between the markers. Other tags get an
 * NDEF text record built by createTextRecord, or are formatted with it. getStudentTag tries the
 * Ultralight path first, then the NDEF text records, builds a Student from the text and attaches
 * the tag id in hex from bytesToHexString.
 */
package com.weldavel.my_passengers_bus.utils;

import android.app.Activity;
import android.content.Context;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.util.Log;
import android.widget.Toast;

import com.weldavel.my_passengers_bus.models.Student;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;

public class NfcUtils {
    private static final String TAG = "NfcUtils";

    private static final String ULTRALIGHT_SOF = "+ST";// Start of frame
    private static final String ULTRALIGHT_EOF = "$ST";// End of frame
    /**
     * Ultralight pages are 4 bytes. Writes go one page at a time, while readPages returns four
     * pages.
     */
    private static final int NUM_BYTES_PAGE = 4;

    public static NdefRecord createTextRecord(String payload) {
        // Uses the platform default charset, while readText decodes a status byte of 0 as UTF-8.
        byte[] textBytes = payload.getBytes();

        // construct the record: status byte without language code, then the text
        byte[] data = new byte[1 + textBytes.length];
        data[0] = 0;
        System.arraycopy(textBytes, 0, data, 1, textBytes.length);

        // The record has an empty id and the Well-Known Text type, which is the type getStudentTag
        // looks for when reading.
        NdefRecord record = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
                NdefRecord.RTD_TEXT, new byte[]{}, data);
        return record;
    }

    /**
     * Tries Ultralight first, then an NDEF tag, then a formattable tag. It returns false for any
     * other tag or on an exception while connecting, writing or formatting. A toast appears only
     * in the not-writable and too-small cases.
     */
    public static boolean writeTag(Context context, String message, Tag tag) {
        MifareUltralight ultralightTag = MifareUltralight.get(tag);
        if (ultralightTag != null) {
            return writeUltralightTag(ultralightTag, message);
        }
        Ndef ndefTag = Ndef.get(tag);
        // Create a record and put into a NdefMessage
        NdefRecord nRecord = createTextRecord(message);
        NdefMessage nMessage = new NdefMessage(nRecord);

        int size = 0;
        if (ndefTag != null) {
            try {
                ndefTag.connect();

                if (!ndefTag.isWritable()) {
                    Toast.makeText(context, "Error: tag not writable",
                            Toast.LENGTH_SHORT).show();
                    return false;
                }
                size = nMessage.toByteArray().length;
                // The size check compares the full serialized message, record header included,
                // against the tag's maximum size.
                if (ndefTag.getMaxSize() < size) {
                    Toast.makeText(context, "Error: tag too small",
                            Toast.LENGTH_SHORT).show();
                    return false;
                }

                ndefTag.writeNdefMessage(nMessage);
                return true;
            } catch (Exception e) {
                return false;
            } finally {
                try {
                    ndefTag.close();
                } catch (IOException e) {
                    Log.d(TAG, "IOException while closing Ndef...", e);
                }
            }
        } else {
            // A tag without NDEF that can be formatted gets the message written in the same step
            // as the formatting.
            NdefFormatable format = NdefFormatable.get(tag);
            if (format != null) {
                try {
                    format.connect();
                    format.format(nMessage);
                } catch (Exception e) {
                    return false;
                } finally {
					try {
						format.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
                }
                return true;
            } else {
                return false;
            }
        }
    }
    /**
     * Write to a MifareUltralight tag.
     *
     * @param ultralight MifareUltralightTag
     * @return true for success
     */
    public static boolean writeUltralightTag(MifareUltralight ultralight, String message) {
        try {


            // Enable I/O operations to the tag from this TagTechnology object.
            ultralight.connect();

            // For example, message ABC becomes +STABC$ST, which is 9 bytes. That needs ceil(9/4) =
            // 3 pages, written to pages 4, 5 and 6, and the last page holds one byte followed by
            // three spaces.
            String payload = ULTRALIGHT_SOF + message + ULTRALIGHT_EOF;

            // Assume one page is 4 bytes, and page 0 through 3 are allocated.
            byte[] payloadBytes = payload.getBytes();
            int chunks = (int) Math.ceil(payloadBytes.length / (float) NUM_BYTES_PAGE);

            for (int i = 0; i < chunks; i++) {
                // Each round starts from a new page of four spaces, so any part of the last page
                // beyond the payload stays as spaces.
                byte[] page = "    ".getBytes(Charset.forName("UTF-8"));// 4 bytes

                // Write one page (4 bytes).
                ultralight.writePage(i + 4, page);
                // Only the final page of a payload whose length is not a multiple of 4 takes this
                // branch.
                if ((i + 1) * NUM_BYTES_PAGE > payloadBytes.length) {
                    int offset = i * NUM_BYTES_PAGE;
                    System.arraycopy(payloadBytes, offset, page, 0,
                            payloadBytes.length - offset);
                } else {
                    System.arraycopy(payloadBytes, i * NUM_BYTES_PAGE, page, 0, NUM_BYTES_PAGE);
                }
                ultralight.writePage(i + 4, page);
            }
        } catch (IOException e) {
            Log.d(TAG, "IOException while closing MifareUltralight...", e);
            return false;
        } finally {
            try {
                ultralight.close();
            } catch (IOException e) {
                Log.d(TAG, "IOException while closing MifareUltralight...", e);
            }
        }
        return true;
    }


    /**
     * Reads from page 4 in steps of four pages. It stops when the text read so far contains the
     * end marker or the page index reaches maxTransceiveLength / 4. Errors are logged, and the
     * bytes held in retVal are decoded anyway.
     */
    private static String readUltralightTag(MifareUltralight mfc) {
        String payload = "";
        byte[] retVal = new byte[1048];

        try {
            // Enable I/O operations to the tag from this TagTechnology object.
            mfc.connect();
            int num = mfc.getMaxTransceiveLength() / NUM_BYTES_PAGE;
            byte[] buffer = new byte[1048];
            // Iterate through all valid payload blocks.
            // Note that this may be card-specific.
            StringBuilder sb = new StringBuilder();

            int i = 4;
            while (i < num) {
                // readPages returns 4 pages (16 bytes) at a time, not just 1.
                System.arraycopy(mfc.readPages(i), 0, buffer, (i - 4) * NUM_BYTES_PAGE, 4 * NUM_BYTES_PAGE);
                // The same pages are read a second time to build the text that is checked for the
                // end marker.
                String result = new String(mfc.readPages(i), Charset.forName("UTF-8"));
                sb.append(result);
                Log.d(TAG, "NFC Read:" + result);
                if (sb.toString().contains(ULTRALIGHT_EOF)) {
                    break;
                } else {
                    i += 4;
                }
            }
            // Copy trimmed buffer.
            retVal = new byte[i * NUM_BYTES_PAGE];
            // Keeps i * 4 bytes from the start of buffer. For example, when the marker appears in
            // the first read, i is still 4 and 16 bytes are kept.
            System.arraycopy(buffer, 0, retVal, 0, i * NUM_BYTES_PAGE);
        } catch (Exception e) {
            Log.e(TAG, "IOException while reading MifareUltralight...", e);
        } finally {
            try {
                mfc.close();
            } catch (IOException e) {
                Log.d(TAG, "IOException while closing MifareUltralight...", e);
            }
        }
        // Interpet the bytes as UTF-8 and return the resulting string.
        payload = new String(retVal, Charset.forName("UTF-8"));
        int startIndex = 0;
        int endIndex = -1;
        // With no start marker the text starts at index 0. With no end marker the whole decoded
        // string is returned, including any trailing bytes.
        int sofIndex = payload.indexOf(ULTRALIGHT_SOF);
        if (sofIndex != -1) {
            startIndex = sofIndex + ULTRALIGHT_SOF.length();
        }
        endIndex = payload.indexOf(ULTRALIGHT_EOF);
        if (endIndex != -1) {
            payload = payload.substring(startIndex, endIndex);
        }
        Log.d(TAG, "PAYLOAD " + payload);
        return payload;
    }

    private static String readText(NdefRecord record)
            throws UnsupportedEncodingException {
        // The status byte's high bit selects UTF-16 over UTF-8, and its low six bits give the
        // language code length. For example, status 0x02 with language en puts the text at index
        // 3. createTextRecord's status of 0 puts it at index 1.
        byte[] payload = record.getPayload();

        // Get the Text Encoding
        String textEncoding = ((payload[0] & 0200) == 0) ? "UTF-8" : "UTF-16";

        // Get the Language Code length (low 6 bits of the status byte)
        int languageCodeLength = payload[0] & 0077;

        // Get the Text
        return new String(payload, languageCodeLength + 1, payload.length
                - languageCodeLength - 1, textEncoding);
    }

    /**
     * Returns null if the tag supports neither path, if the text yields no student id, or on any
     * exception outside the per-record parsing.
     */
    public static Student getStudentTag(Activity activity, Tag tag) {

        try {
            MifareUltralight ultralightTag = MifareUltralight.get(tag);
            if(ultralightTag != null) {
                String payload = "";
                try {
                    payload  = readUltralightTag(ultralightTag);
                    Student student = new Student(payload);
                    // An Ultralight tag whose text yields no student id ends the lookup here
                    // without trying NDEF. Only an exception while reading or parsing falls
                    // through to the NDEF path.
                    if(student.getPkStudId() == null){
                        return null;
                    }
                    student.setTag(bytesToHexString(tag.getId()));
                    return student;
                } catch (Exception e) {
                    Log.e(TAG, "Unsupported Encoding", e);
                }
            }
            Ndef ndefTag = Ndef.get(tag);

            if (ndefTag == null) {
                // NDEF is not supported by this Tag.
                return null;
            }

            ndefTag.connect();
            try {
                NdefMessage ndef = ndefTag.getNdefMessage();

                // The first Well-Known Text record that parses into a student decides the result.
                // Records that throw while being parsed are logged and skipped.
                for (NdefRecord record : ndef.getRecords()) {
                    if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN
                            && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
                        try {
                            String payload  = readText(record);
                            Student student = new Student(payload);
                            if(student.getPkStudId() == null){
                                return null;
                            }
                            student.setTag(bytesToHexString(tag.getId()));
                            return student;
                        } catch (Exception e) {
                            Log.e(TAG, "Unsupported Encoding", e);
                        }
                    }
                }
            } finally {
                try {
                    ndefTag.close();
                } catch (IOException e) {
                    Log.d(TAG, "IOException while closing Ndef...", e);
                }
            }
        } catch (Exception ioe) {
            return null;
        }

        return null;
    }

    /**
     * Writes 0x and then two lowercase hex digits per byte, masking so that negative bytes come
     * out right. For example, bytes 0x04 and 0xA1 give 0x04a1. Null or empty input gives null.
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder hexData = new StringBuilder("0x");

        // if bytes are null, return
        if (bytes == null || bytes.length <= 0)
            return null;

        char[] hexChars = new char[2];
        for (int i = 0; i < bytes.length; i++) {
            hexChars[0] = Character.forDigit((bytes[i] >>> 4) & 0xF, 16);
            hexChars[1] = Character.forDigit(bytes[i] & 0x0F, 16);
            System.out.println(hexChars);
            hexData.append(hexChars);
        }

        return hexData.toString();
    }
}
