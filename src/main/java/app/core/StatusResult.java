/*
 * Result that carries an optional Integer status.
 */
package app.core;

public final class StatusResult extends BaseResult {
    private final Integer status;

    public StatusResult() {
        this(null, 1, null);
    }

    public final Integer getStatus() {
        return this.status;
    }

    public StatusResult(Integer status) {
        this.status = status;
    }

    public StatusResult(Integer num, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 0 of the mask selects the null default: (5, 1, null) gives a null status, and (5, 0,
        // null) gives 5.
        this((i & 1) != 0 ? null : num);
    }
}
