package common;

/**
 * A new KASKO calculation was asked for from the offers list.
 */
public class NewRequestEvent {
}
