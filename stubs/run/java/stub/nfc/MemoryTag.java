/*
 * Stand-in for a physical NFC tag (a device can't be had here), used only by runs and tests: an
 * in-memory tag behind a real android.nfc.Tag. The framework's tech classes (MifareUltralight,
 * Ndef, NdefFormatable) reach it through the hidden tag service android.nfc.INfcTag, which this
 * file implements in memory. Three kinds: a Mifare Ultralight answering the READ (0x30) and
 * WRITE (0xA2) commands on 48 pages of 4 bytes (pages 0-3 hold the id, lock and OTP bytes and
 * refuse writes), an NDEF tag (one message, a size limit, writable or read-only) and an
 * NDEF-formatable tag that becomes an NDEF tag once formatted.
 */
package stub.nfc;

import android.nfc.ErrorCodes;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class MemoryTag {
    private static final int PAGES = 48;
    private static final int MAX_TRANSCEIVE = 253; // what NfcA reports on devices
    private static final int FORMATTED_SIZE = 137; // NDEF capacity of a formatted tag

    // Tags by service handle. A Tag carries only the handle and the (single) service, so a Tag
    // rebuilt from a Parcel still finds its memory here.
    private static final Map<Integer, MemoryTag> TAGS = new HashMap<>();
    private static final Service SERVICE = new Service();
    private static int nextHandle = 1;

    private final int handle;
    private final byte[] id;
    private final byte[][] pages; // only for an Ultralight
    private final boolean formatable;
    private final int maxSize;
    private final boolean writable;
    private boolean ndef; // has the NDEF tech (an NDEF tag, or a formatable one once formatted)
    private NdefMessage message;

    private MemoryTag(byte[] id, byte[][] pages, boolean ndef, boolean formatable, int maxSize,
                      boolean writable) {
        this.id = id.clone();
        this.pages = pages;
        this.ndef = ndef;
        this.formatable = formatable;
        this.maxSize = maxSize;
        this.writable = writable;
        synchronized (TAGS) {
            handle = nextHandle++;
            TAGS.put(handle, this);
        }
    }

    /** A Mifare Ultralight; an NXP id is 7 bytes starting with 0x04. */
    public static MemoryTag ultralight(byte[] id) {
        byte[][] pages = new byte[PAGES][4];
        byte[] uid = new byte[7];
        System.arraycopy(id, 0, uid, 0, Math.min(7, id.length));
        pages[0] = new byte[]{uid[0], uid[1], uid[2], (byte) (0x88 ^ uid[0] ^ uid[1] ^ uid[2])};
        pages[1] = new byte[]{uid[3], uid[4], uid[5], uid[6]};
        pages[2] = new byte[]{(byte) (uid[3] ^ uid[4] ^ uid[5] ^ uid[6]), 0x48, 0, 0};
        return new MemoryTag(id, pages, false, false, 0, true);
    }

    /** An NDEF tag (NFC Forum type 2) holding at most maxSize bytes of message; empty at first. */
    public static MemoryTag ndef(byte[] id, int maxSize, boolean writable) {
        return new MemoryTag(id, null, true, false, maxSize, writable);
    }

    /** A blank tag offering only NdefFormatable; after format it is a writable NDEF tag. */
    public static MemoryTag formatable(byte[] id) {
        return new MemoryTag(id, null, false, true, FORMATTED_SIZE, true);
    }

    /**
     * The tag as a reader discovers it now: a new android.nfc.Tag on each call, like a new tap
     * (a formatable tag shows the NDEF tech once it has been formatted).
     */
    public synchronized Tag tag() {
        Bundle nfcA = new Bundle();
        nfcA.putShort(NfcA.EXTRA_SAK, (short) 0);
        nfcA.putByteArray(NfcA.EXTRA_ATQA, new byte[]{0x44, 0x00});
        int second;
        Bundle extras = null;
        if (pages != null) {
            second = TagTechnology.MIFARE_ULTRALIGHT;
            extras = new Bundle();
            extras.putBoolean(MifareUltralight.EXTRA_IS_UL_C, false);
        } else if (ndef) {
            second = TagTechnology.NDEF;
            extras = new Bundle();
            extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, maxSize);
            extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE,
                    writable ? Ndef.NDEF_MODE_READ_WRITE : Ndef.NDEF_MODE_READ_ONLY);
            extras.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
            extras.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
        } else {
            second = TagTechnology.NDEF_FORMATABLE;
        }
        return new Tag(id, new int[]{TagTechnology.NFC_A, second}, new Bundle[]{nfcA, extras},
                handle, 0L, SERVICE);
    }

    /** Test set-up: puts raw bytes on an Ultralight from firstPage on (4 bytes a page). */
    public synchronized void setPages(int firstPage, byte[] data) {
        for (int i = 0; i < data.length; i++) {
            pages[firstPage + i / 4][i % 4] = data[i];
        }
    }

    /** Test set-up: the NDEF message the tag holds (null for none); formats a formatable tag. */
    public synchronized void setNdefMessage(NdefMessage msg) {
        ndef = true;
        message = msg;
    }

    private static MemoryTag find(int handle) {
        synchronized (TAGS) {
            return TAGS.get(handle);
        }
    }

    private synchronized TransceiveResult transceive(byte[] data) {
        if (pages == null || data.length < 2 || (data[1] & 0xff) >= PAGES) {
            return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
        }
        int page = data[1] & 0xff;
        if (data[0] == 0x30) { // READ: 4 pages, rolling over at the end
            byte[] out = new byte[16];
            for (int i = 0; i < 4; i++) {
                System.arraycopy(pages[(page + i) % PAGES], 0, out, i * 4, 4);
            }
            return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, out);
        }
        if (data[0] == (byte) 0xA2 && data.length == 6 && page >= 4) { // WRITE one page
            System.arraycopy(data, 2, pages[page], 0, 4);
            return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, new byte[]{0x0A});
        }
        return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
    }

    private synchronized int ndefWrite(NdefMessage msg) {
        if (!ndef || !writable || msg.toByteArray().length > maxSize) {
            return ErrorCodes.ERROR_IO;
        }
        message = msg;
        return ErrorCodes.SUCCESS;
    }

    private synchronized int format() {
        if (!formatable || ndef) {
            return ErrorCodes.ERROR_IO;
        }
        ndef = true;
        message = null;
        return ErrorCodes.SUCCESS;
    }

    private synchronized int[] techList() {
        return tag().getTechCodeList();
    }

    /** The in-memory tag service: one for all tags, each call finds its tag by handle. */
    private static class Service extends INfcTag.Stub {
        @Override
        public int connect(int handle, int technology) {
            return find(handle) != null ? ErrorCodes.SUCCESS : ErrorCodes.ERROR_CONNECT;
        }

        @Override
        public int reconnect(int handle) {
            return connect(handle, 0);
        }

        @Override
        public int[] getTechList(int handle) {
            return find(handle).techList();
        }

        @Override
        public boolean isNdef(int handle) {
            MemoryTag t = find(handle);
            synchronized (t) {
                return t.ndef;
            }
        }

        @Override
        public boolean isPresent(int handle) {
            return find(handle) != null;
        }

        @Override
        public TransceiveResult transceive(int handle, byte[] data, boolean raw) {
            return find(handle).transceive(data);
        }

        @Override
        public NdefMessage ndefRead(int handle) {
            MemoryTag t = find(handle);
            synchronized (t) {
                return t.message;
            }
        }

        @Override
        public int ndefWrite(int handle, NdefMessage msg) {
            return find(handle).ndefWrite(msg);
        }

        @Override
        public int ndefMakeReadOnly(int handle) {
            return ErrorCodes.ERROR_NOT_SUPPORTED;
        }

        @Override
        public boolean ndefIsWritable(int handle) {
            return find(handle).writable;
        }

        @Override
        public int formatNdef(int handle, byte[] key) {
            return find(handle).format();
        }

        @Override
        public Tag rediscover(int handle) {
            return find(handle).tag();
        }

        @Override
        public int setTimeout(int technology, int timeout) {
            return ErrorCodes.SUCCESS;
        }

        @Override
        public int getTimeout(int technology) {
            return 0;
        }

        @Override
        public void resetTimeouts() {
        }

        @Override
        public boolean canMakeReadOnly(int ndefType) {
            return false;
        }

        @Override
        public int getMaxTransceiveLength(int technology) {
            return MAX_TRANSCEIVE;
        }

        @Override
        public boolean getExtendedLengthApdusSupported() {
            return false;
        }

        @Override
        public boolean isTagUpToDate(long cookie) {
            return true;
        }
    }
}
