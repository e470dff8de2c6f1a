/*
 * Supplies message info for generated message classes through one shared instance. isMessageType
 * accepts GeneratedMessage and its subclasses. messageInfoFor gets the info by calling
 * dynamicMethod on that class's default instance.
 */
package app.core;

public final class MessageInfoFactory implements MessageInfoSource {
    public static final MessageInfoFactory INSTANCE = new MessageInfoFactory();

    public static MessageInfoFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public final MessageInfo messageInfoFor(Class cls) {
        // Same test as isMessageType. Other classes get IllegalArgumentException.
        if (GeneratedMessage.class.isAssignableFrom(cls)) {
            try {
                return (MessageInfo) GeneratedMessage.getDefaultInstance(cls.asSubclass(GeneratedMessage.class)).dynamicMethod(3, null, null);
            } catch (Exception e) {
                throw new RuntimeException("Unable to get message info for ".concat(cls.getName()), e);
            }
        } else {
            throw new IllegalArgumentException("Unsupported message type: ".concat(cls.getName()));
        }
    }

    @Override
    public final boolean isMessageType(Class cls) {
        return GeneratedMessage.class.isAssignableFrom(cls);
    }
}
