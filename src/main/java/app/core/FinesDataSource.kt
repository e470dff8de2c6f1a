package app.core

/**
 * A form's data holder that a date field (FilledCalendarInput) may be bound to. The current forms
 * bind none and pass null.
 */
interface FinesDataSource
