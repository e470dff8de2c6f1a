package app.core

import org.fenromex.data.items.osago.doc.PaymentDoc

/**
 * Posted when a policy's payment document was added (isAdded) or deleted.
 */
class PaymentDocMessage(val paymentDoc: PaymentDoc, val isAdded: Boolean)
