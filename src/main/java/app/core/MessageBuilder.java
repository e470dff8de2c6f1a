/*
 * Builder contract for proto messages: merge from another message or bytes, then build.
 */
package app.core;

public interface MessageBuilder extends Cloneable, ProtoMessageOrBuilder {
    MessageBuilder mergeFrom(ProtoMessage message);

    MessageBuilder mergeFrom(byte[] data, ExtensionRegistry extensionRegistry);

    MessageBuilder mergeFromBytes(byte[] data);

    ProtoMessage build();
}
