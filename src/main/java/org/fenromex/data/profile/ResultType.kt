/*
 * Outcome kinds for ProfileResult, parcelled by constant name.
 */
package org.fenromex.data.profile

enum class ResultType {
    ErrorSupport,
    ErrorRetry,
    Success
}
