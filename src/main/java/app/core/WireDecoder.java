/*
 * Decodes protocol buffer wire format from a byte array into values, nested messages and
 * unknown-field records. Each reader takes a start position and returns the position just past
 * what it consumed. The decoded value goes into the shared DecodeResult as intValue, longValue or
 * value. Each call overwrites those slots, so a caller must read them before the next call.
 * Length-delimited readers first read a varint length, and the repeated readers keep reading while
 * the next tag equals the expected one.
 */
package app.core;

import com.google.android.gms.internal.measurement.zzjd;
import com.google.android.gms.internal.measurement.zzko;

public abstract class WireDecoder {
    /**
     * Reads a varint length, then that many bytes through zzjd.E. A negative length throws
     * zzko.d(), a length past the end of the array throws zzko.f(), and zero stores zzjd.a.
     * Example: prefix 0x03 at start 0 returns 4.
     */
    public static int readBytes(byte[] data, int start, DecodeResult result) throws zzko {
        int start2 = readVarint32(data, start, result);
        int size = result.intValue;
        if (size < 0) {
            throw zzko.d();
        }
        if (size > data.length - start2) {
            throw zzko.f();
        }
        if (size == 0) {
            result.value = zzjd.a;
            return start2;
        }
        result.value = zzjd.E(data, start2, size);
        return start2 + size;
    }

    /**
     * Little-endian, with byte start as the lowest 8 bits, so bytes 01 02 00 00 give 0x0201 = 513;
     * the 0xff masks stop negative bytes from sign-extending.
     */
    public static int readFixed32(byte[] data, int start) {
        int b0 = (data[start] & 0xff);
        int b1 = (data[start + 1] & 0xff) << 8;
        int b2 = (data[start + 2] & 0xff) << 16;
        return ((data[start + 3] & 0xff) << 24) | b0 | b1 | b2;
    }

    /**
     * The schema must be a RuntimeSchema; parseGroup fills a new instance and returns the end
     * position, and the object is made immutable before it goes out in result.value.
     */
    public static int readGroup(Schema schema, byte[] data, int start, int end, int fieldNumber, DecodeResult result) {
        RuntimeSchema runtimeSchema = (RuntimeSchema) schema;
        Object object = runtimeSchema.newInstance();
        int endPosition = runtimeSchema.parseGroup(object, data, start, end, fieldNumber, result);
        runtimeSchema.makeImmutable(object);
        result.value = object;
        return endPosition;
    }

    /**
     * Reads the length varint inline and checks it against end rather than the array length.
     * Example: start 10 holding length 3 reads bytes 11 to 13 and returns 14; length 5 with end 15
     * throws zzko.f(), since only 4 bytes remain.
     */
    public static int readMessage(Schema schema, byte[] data, int start, int end, DecodeResult result) throws zzko {
        int current = start + 1;
        int tmpData = data[start];
        if (tmpData < 0) {
            current = readVarint32Slow(tmpData, data, current, result);
            tmpData = result.intValue;
        }
        int length = tmpData;
        if (length < 0 || length > end - current) {
            throw zzko.f();
        }
        Object value = schema.newInstance();
        int end2 = current + length;
        schema.mergeFrom(value, data, current, end2, result);
        schema.makeImmutable(value);
        result.value = value;
        return end2;
    }

    /**
     * start must point at the first message's length, not its tag. After each message the next
     * varint is read as a tag. A tag other than fieldNumber stops the loop with endPosition still
     * before that tag, leaving it for the caller.
     */
    public static int readRepeatedMessage(Schema schema, int fieldNumber, byte[] data, int start, int end, ProtoList list, DecodeResult result) throws zzko {
        int endPosition = readMessage(schema, data, start, end, result);
        list.add(result.value);
        while (endPosition < end) {
            int next = readVarint32(data, endPosition, result);
            if (fieldNumber != result.intValue) {
                break;
            }
            endPosition = readMessage(schema, data, next, end, result);
            list.add(result.value);
        }
        return endPosition;
    }

    /**
     * Reads varints until the position reaches the declared end; landing past it means the last
     * varint crossed the boundary. Example: length 2 followed by 0x01 0x7F adds 1 and 127 and
     * returns start + 3.
     */
    public static int readPackedInt32s(byte[] data, int start, ProtoList list, DecodeResult result) throws zzko {
        ProtoIntList intList = (ProtoIntList) list;
        int currentPosition = readVarint32(data, start, result);
        int endPosition = result.intValue + currentPosition;
        while (currentPosition < endPosition) {
            currentPosition = readVarint32(data, currentPosition, result);
            intList.addInt(result.intValue);
        }
        if (currentPosition != endPosition) {
            throw zzko.f();
        }
        return currentPosition;
    }

    /**
     * Builds the String with ProtoCharsets.CHARSET; a zero length returns the empty string without
     * reading any bytes.
     */
    public static int readString(byte[] data, int offset, DecodeResult result) throws zzko {
        int offset2 = readVarint32(data, offset, result);
        int length = result.intValue;
        if (length < 0) {
            throw zzko.d();
        }
        if (length == 0) {
            result.value = "";
            return offset2;
        }
        result.value = new String(data, offset2, length, ProtoCharsets.CHARSET);
        return offset2 + length;
    }

    /**
     * Same length handling as readString, but the bytes go through d.d instead of the String
     * constructor.
     */
    public static int readStringUtf8(byte[] data, int offset, DecodeResult result) throws zzko {
        int offset2 = readVarint32(data, offset, result);
        int length = result.intValue;
        if (length < 0) {
            throw zzko.d();
        }
        if (length == 0) {
            result.value = "";
            return offset2;
        }
        result.value = com.google.android.gms.internal.measurement.d.d(data, offset2, length);
        return offset2 + length;
    }

    /**
     * tag >>> 3 is the field number and tag & 7 the wire type. Field 0 throws zzko.b(), as do wire
     * types 4, 6 and 7, which have no branch. Each branch stores the value under the full tag and
     * returns the position after it.
     */
    public static int readFieldValue(int tag, byte[] data, int offset, int end, UnknownFieldBuilder builder, DecodeResult result) throws zzko {
        if ((tag >>> 3) == 0) {
            throw zzko.b();
        }
        int wireType = tag & 7;
        if (wireType == 0) {
            int offset2 = readVarint64(data, offset, result);
            builder.storeField(tag, result.longValue);
            return offset2;
        }
        if (wireType == 1) {
            builder.storeField(tag, readFixed64(data, offset));
            return offset + 8;
        }
        if (wireType == 2) {
            int currentPosition = readVarint32(data, offset, result);
            int length = result.intValue;
            if (length < 0) {
                throw zzko.d();
            }
            if (length > data.length - currentPosition) {
                throw zzko.f();
            }
            if (length == 0) {
                builder.storeField(tag, zzjd.a);
                return currentPosition;
            }
            builder.storeField(tag, zzjd.E(data, currentPosition, length));
            return currentPosition + length;
        }
        if (wireType == 3) {
            // group: read nested fields until the matching end-group tag
            int endGroupTag = (tag & ~7) | 4;
            UnknownFieldBuilder groupBuilder = UnknownFieldBuilder.newInstance();
            int lastTag = 0;
            while (offset < end) {
                offset = readVarint32(data, offset, result);
                lastTag = result.intValue;
                if (lastTag == endGroupTag) {
                    break;
                }
                offset = readFieldValue(lastTag, data, offset, end, groupBuilder, result);
            }
            // Running out of bytes before the end-group tag, or passing end, throws zzko.e().
            if (offset > end || lastTag != endGroupTag) {
                throw zzko.e();
            }
            builder.storeField(tag, groupBuilder);
            return offset;
        }
        if (wireType == 5) {
            builder.storeField(tag, readFixed32(data, offset));
            return offset + 4;
        }
        throw zzko.b();
    }

    /**
     * Eight bytes, little-endian, each masked with 0xffL before shifting so no byte's sign reaches
     * other bits.
     */
    public static long readFixed64(byte[] data, int start) {
        long low = (data[start] & 0xffL) | (data[start + 1] & 0xffL) << 8 | (data[start + 2] & 0xffL) << 16
                | (data[start + 3] & 0xffL) << 24 | (data[start + 4] & 0xffL) << 32 | (data[start + 5] & 0xffL) << 40
                | (data[start + 6] & 0xffL) << 48;
        return (data[start + 7] & 0xffL) << 56 | low;
    }

    /**
     * A one-byte varint (0 to 127) is non-negative as a signed byte and returns at once. Example:
     * 0x96 0x01 goes to readVarint32Slow, giving 22 | (1 << 7) = 150 at offset + 2.
     */
    public static int readVarint32(byte[] data, int offset, DecodeResult result) {
        int current = offset + 1;
        int value = data[offset];
        if (value >= 0) {
            result.intValue = value;
            return current;
        }
        return readVarint32Slow(value, data, current, result);
    }

    /**
     * value is the first byte, already read; each further byte adds 7 bits until one has its top
     * bit clear. The fifth byte is shifted by 28, so higher bits fall off and only the low 32 bits
     * remain.
     */
    public static int readVarint32Slow(int value, byte[] data, int offset, DecodeResult result) {
        int tmp = value & 127;
        int offset2 = offset + 1;
        int tmp2 = data[offset];
        if (tmp2 >= 0) {
            result.intValue = tmp | (tmp2 << 7);
            return offset2;
        }
        int tmp3 = tmp | ((tmp2 & 127) << 7);
        int offset3 = offset2 + 1;
        int tmp4 = data[offset2];
        if (tmp4 >= 0) {
            result.intValue = tmp3 | (tmp4 << 14);
            return offset3;
        }
        int tmp5 = tmp3 | ((tmp4 & 127) << 14);
        int offset4 = offset3 + 1;
        int tmp6 = data[offset3];
        if (tmp6 >= 0) {
            result.intValue = tmp5 | (tmp6 << 21);
            return offset4;
        }
        int tmp7 = tmp5 | ((tmp6 & 127) << 21);
        int offset5 = offset4 + 1;
        int tmp8 = data[offset4];
        if (tmp8 >= 0) {
            result.intValue = tmp7 | (tmp8 << 28);
            return offset5;
        }
        int tmp9 = tmp7 | ((tmp8 & 127) << 28);
        // skip the remaining bytes of an overlong varint
        while (true) {
            int offset6 = offset5 + 1;
            if (data[offset5] >= 0) {
                result.intValue = tmp9;
                return offset6;
            }
            offset5 = offset6;
        }
    }

    /**
     * start points at the first value; each following tag equal to fieldNumber brings one more
     * value, and a different tag is left unread at the returned position.
     */
    public static int readRepeatedVarint32(int fieldNumber, byte[] data, int start, int end, ProtoList list, DecodeResult result) {
        ProtoIntList intList = (ProtoIntList) list;
        int current = readVarint32(data, start, result);
        intList.addInt(result.intValue);
        int next = current;
        while (next < end) {
            int tmpPosition = readVarint32(data, next, result);
            if (fieldNumber != result.intValue) {
                break;
            }
            next = readVarint32(data, tmpPosition, result);
            intList.addInt(result.intValue);
        }
        return next;
    }

    /**
     * Same continuation scheme, accumulated in a long with no five-byte cap. Example: 0xAC 0x02
     * gives 44 | (2 << 7) = 300 and returns offset + 2.
     */
    public static int readVarint64(byte[] data, int offset, DecodeResult result) {
        int i = offset + 1;
        long value = data[offset];
        if (value >= 0) {
            result.longValue = value;
            return i;
        }
        int i2 = i + 1;
        byte b = data[i];
        long j = (value & 127) | ((long) (b & 127) << 7);
        int shift = 7;
        while (b < 0) {
            b = data[i2];
            shift += 7;
            j |= (long) (b & 127) << shift;
            i2++;
        }
        result.longValue = j;
        return i2;
    }
}
