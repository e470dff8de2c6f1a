package core;

/**
 * Posted when a new support message arrives; the main screen then shows its support badge.
 */
public class HelpshiftMessageEvent {
}
