package app.core

/**
 * Posted to close the open OSAGO form screens (ActivityOsagoCommon finishes on it).
 */
class CloseOsagoFormMessage
