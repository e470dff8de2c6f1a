package common;

/**
 * Posted when a statement about a fine has been sent.
 */
public class StatementSentEvent {
}
