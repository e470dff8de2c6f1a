package app.core

/**
 * Posted when the user leaves the stories with the back action; the current story reports the
 * exit.
 */
class GoToBackMessage
