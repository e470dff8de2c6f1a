package core

/** Event on the app's event bus that closes the open dispute forms. */
class EventMessage
