/*
 * Shared singleton IncompleteState whose string form is the fixed text "Active".
 */
package app.core;

public final class ActiveStatus implements IncompleteState {

    public static final ActiveStatus INSTANCE = new ActiveStatus();

    @Override
    public String toString() {
        return "Active";
    }
}
