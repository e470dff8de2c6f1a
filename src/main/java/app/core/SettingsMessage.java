/*
 * Lite protocol message holding a timestamp, strings, a flag, a count and several repeated lists,
 * with one shared default instance registered when the class loads. Builders come from that
 * default through newBuilder, static mutators edit the lists of a given instance, and
 * dynamicMethod answers the base class's numbered requests.
 */
package app.core;

import java.util.List;

public final class SettingsMessage extends LiteMessage implements LiteMessageOrBuilder {
    private static final SettingsMessage DEFAULT_INSTANCE;
    /**
     * Presence bits: value 1 backs hasFirst and value 2 backs hasSecond, so a value of 3 makes
     * both true.
     */
    private int bitField0_;
    private long timestamp_;
    private String name_ = "";
    /**
     * Each list starts as the shared empty list and is swapped for a mutable copy before its first
     * write.
     */
    private ProtoList events_ = LiteMessage.emptyProtobufList();
    private ProtoList items_ = LiteMessage.emptyProtobufList();
    private ProtoList tags_ = LiteMessage.emptyProtobufList();
    private String title_ = "";
    private String label_ = "";
    private ProtoList history_ = LiteMessage.emptyProtobufList();
    private boolean flag_;
    private ProtoList skips_ = LiteMessage.emptyProtobufList();
    private int count_;

    static {
        SettingsMessage generalSettings = new SettingsMessage();
        DEFAULT_INSTANCE = generalSettings;
        LiteMessage.registerDefaultInstance(SettingsMessage.class, generalSettings);
    }


    public SettingsMessage() {
    }

    public static MessageBuilder2 newBuilder() {
        return (MessageBuilder2) DEFAULT_INSTANCE.createBuilder();
    }

    public static SettingsMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static SettingsMessage getInstance() {
        return DEFAULT_INSTANCE;
    }


    /**
     * getClass throws on a null item before the list is touched. When the list is not modifiable,
     * a mutable copy replaces it first, and set then needs an index below the current size.
     */
    public static void setItemAt(SettingsMessage SettingsMessage, int i, SettingsItem CallInfo) {
        CallInfo.getClass();
        ProtoList list = SettingsMessage.items_;
        if (!list.isModifiable())
            SettingsMessage.items_ = LiteMessage.mutableCopy(list);
        SettingsMessage.items_.set(i, CallInfo);
    }

    public static void clearTags(SettingsMessage SettingsMessage) {
        // Assigns a new empty list rather than clearing in place, so a list returned earlier by
        // getTagsList is not changed here.
        SettingsMessage.tags_ = LiteMessage.emptyProtobufList();
    }

    public final SettingsItem getItemAt(int i) {
        return (SettingsItem) items_.get(i);
    }

    public final String getName() {
        return name_;
    }

    public final String getTitle() {
        return title_;
    }

    public final List getTagsList() {
        return tags_;
    }

    public final List getSkipsList() {
        return skips_;
    }

    public final List getHistoryList() {
        return history_;
    }

    public final List getEventsList() {
        return events_;
    }

    public final boolean getFlag() {
        return flag_;
    }

    public final boolean hasSecond() {
        return (bitField0_ & 2) != 0;
    }

    public final boolean hasFirst() {
        return (bitField0_ & 1) != 0;
    }

    @Override
    public final Object dynamicMethod(int i, Object obj, Object obj2) {
        // The request number is shifted by one: i of 1 returns byte 1, 3 the message info, 4 a new
        // message, 5 a new builder and 6 the default instance. An i of 2, or any value outside
        // 1..6, returns null.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                return LiteMessage.newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", "", EventEntry.class, "", SettingsItem.class, "", TagEntry.class, "", "", "", HistoryEntry.class, "", SkipEntry.class, ""});
            case 3:
                return new SettingsMessage();
            case 4:
                return new MessageBuilder2(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }


    public final int getHistoryCount() {
        return history_.size();
    }


    public final int getItemsCount() {
        return items_.size();
    }

    public final long getTimestamp() {
        return timestamp_;
    }
}
