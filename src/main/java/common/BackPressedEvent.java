package common;

/**
 * The user went back from the KASKO offers list to the calculator.
 */
public class BackPressedEvent {
}
