/*
 * Encoding token that passes a stored value and bit count to the BitBuffer and prints them as
 * binary digits.
 */
package app.core;

public final class BitRangeAction extends EncodingToken {
    public final short value;
    public final short bitIndex;

    public BitRangeAction(EncodingToken next, int value, int bitIndex) {
        super(next);
        this.value = (short) value;
        this.bitIndex = (short) bitIndex;
    }

    @Override
    public void appendTo(BitBuffer writer, byte[] bytes) {
        writer.appendBits(value, bitIndex);
    }

    @Override
    public String toString() {
        return '<' + toBinary(value, bitIndex) + '>';
    }

    private static String toBinary(int value, int bits) {
        // A 1 is set just above the masked bits so leading zeros survive toBinaryString, and
        // substring(1) strips it again: value 5 with bits 4 gives 5|16=21, "10101", then "0101".
        return Integer.toBinaryString(value & ((1 << bits) - 1) | (1 << bits) | (1 << bits)).substring(1);
    }

}
