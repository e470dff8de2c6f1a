/*
 * Builds a 32-character uppercase identifier from ten bytes of time, sequence number and process
 * id, plus a string derived from the install id. The constructor fills the bytes in order and
 * formats them through CommonUtils. The result goes into a static field that toString returns, so
 * each new construction replaces the value that every instance reports.
 */
package app.core;

import com.google.firebase.crashlytics.internal.common.CommonUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class UuidGenerator {
    public static final AtomicLong sequenceNumber = new AtomicLong(0);
    public static String uuid;

    public UuidGenerator(InstallIdProvider installIdProvider) {
        byte[] uuidParts = new byte[10];
        writeTimestamp(uuidParts);
        writeSequence(uuidParts);
        writePid(uuidParts);
        String idByHex = CommonUtils.z(installIdProvider.getInstallId());
        String commonsString = CommonUtils.v(uuidParts);
        // Takes characters 0 to 20 of the CommonUtils.v string in three pieces and the first 12 of
        // the CommonUtils.z string; shorter strings make substring throw.
        uuid = String.format(Locale.US, "%s%s%s%s", commonsString.substring(0, 12), commonsString.substring(12, 16), commonsString.subSequence(16, 20), idByHex.substring(0, 12)).toUpperCase(Locale.US);
    }

    @Override
    public String toString() {
        return uuid;
    }

    public final void writeTimestamp(byte[] uuidBytes) {
        long timeMs = (new Date()).getTime();
        long secondsSinceEpoch = timeMs / 1000;
        // This is the millisecond remainder, 0 to 999: a time of 12345 ms gives seconds 12 (bytes
        // 00 00 00 0C) and remainder 345 (bytes 01 59).
        long tenthSecondSinceEpoch = timeMs % 1000;
        byte[] secBytes = intToBytes(secondsSinceEpoch);
        uuidBytes[0] = secBytes[0];
        uuidBytes[1] = secBytes[1];
        uuidBytes[2] = secBytes[2];
        uuidBytes[3] = secBytes[3];
        byte[] tsBytes = shortToBytes(tenthSecondSinceEpoch);
        uuidBytes[4] = tsBytes[0];
        uuidBytes[5] = tsBytes[1];
    }

    public final void writeSequence(byte[] uuidBytes) {
        long sequenceCount = sequenceNumber.incrementAndGet();
        // Only the low 16 bits of the process-wide counter are kept, so a count of 65536 writes 00
        // 00.
        byte[] sequenceBytes = shortToBytes(sequenceCount);
        uuidBytes[6] = sequenceBytes[0];
        uuidBytes[7] = sequenceBytes[1];
    }

    public final void writePid(byte[] uuidBytes) {
        int pid = android.os.Process.myPid();
        // Keeps only the low 16 bits of the process id.
        short shortPid = Integer.valueOf(pid).shortValue();
        byte[] pidBytes = shortToBytes(shortPid);
        uuidBytes[8] = pidBytes[0];
        uuidBytes[9] = pidBytes[1];
    }

    public static byte[] shortToBytes(long input) {
        ByteBuffer bb = ByteBuffer.allocate(2);
        // ByteBuffer writes big-endian by default, so the high byte comes first even before order
        // is called.
        bb.putShort((short) input);
        bb.order(ByteOrder.BIG_ENDIAN);
        ((Buffer) bb).position(0);
        return bb.array();
    }

    public static byte[] intToBytes(long input) {
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.putInt((int) input);
        bb.order(ByteOrder.BIG_ENDIAN);
        ((Buffer) bb).position(0);
        return bb.array();
    }

}
