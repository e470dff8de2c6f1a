package common;

/**
 * The stored KASKO car was replaced (a new calculation starts from an empty car).
 */
public class AutoChangedEvent {
}
