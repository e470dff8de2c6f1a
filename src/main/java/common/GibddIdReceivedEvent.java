/*
 * An immutable event: both values are set once in the constructor and read straight from public
 * final fields.
 */
package common;

/**
 * Posted when the traffic police gave a sent statement its number: the fine and that number.
 */
public class GibddIdReceivedEvent {
    public final String fineUid;
    public final String gibddId;

    public GibddIdReceivedEvent(String fineUid, String gibddId) {
        this.fineUid = fineUid;
        this.gibddId = gibddId;
    }
}
