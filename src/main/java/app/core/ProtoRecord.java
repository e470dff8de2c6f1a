/*
 * Message with two optional fields, an int and a long. Each field has a presence bit in bitField0
 * that its static setter sets. The base class reaches builders, message info and the shared
 * default instance through dynamicMethod.
 */
package app.core;

public final class ProtoRecord extends ProtoMessage implements ProtoMessageOrBuilder {
  private static final ProtoRecord DEFAULT_INSTANCE;
  private int bitField0;
  private int intValue_;
  private long longValue_;

  public final boolean hasIntValue() { return (bitField0 & 1) != 0; }
  public final int getIntValue() { return intValue_; }
  public static void setIntValue(ProtoRecord m, int v) {
    // Bit 1 marks the int as set and bit 2 the long.
    m.bitField0 |= 1;
    m.intValue_ = v;
  }

  public static ProtoRecordBuilder newBuilder() { return (ProtoRecordBuilder) DEFAULT_INSTANCE.createBuilder(); }

  @Override
  public final Object dynamicMethod(int op, Object input, Object extra) {
    // Operation codes after subtracting one: 1 gives byte 1, 3 the message info, 4 a new message,
    // 5 a new builder, and 6 the default instance. Any other code gives null.
    int i = op - 1;
    if (i != 0) {
      if (i != 2) {
        if (i != 3) {
          if (i != 4) {
            if (i != 5) return null;
            return DEFAULT_INSTANCE;
          }
          return new ProtoRecordBuilder(null);
        }
        return new ProtoRecord();
      }
      return ProtoMessage.newMessageInfo(DEFAULT_INSTANCE, "", new Object[] {"", "", ""});
    }
    return (byte) 1;
  }

  public final boolean hasLongValue() { return (bitField0 & 2) != 0; }
  public final long getLongValue() { return longValue_; }
  public static void setLongValue(ProtoRecord m, long v) {
    m.bitField0 |= 2;
    m.longValue_ = v;
  }

  public static ProtoRecord getDefaultInstance() { return DEFAULT_INSTANCE; }

  static {
    ProtoRecord r = new ProtoRecord();
    DEFAULT_INSTANCE = r;
    ProtoMessage.registerDefaultInstance(ProtoRecord.class, r);
  }
}
