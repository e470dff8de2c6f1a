package common

/**
 * One insurance product row (OSAGO, KASKO or MINIKASKO in [type]) of the car selected on the
 * insurance tab. [index] is the car's index in MyFinesUserData; [state] is 0 for an offer, 1 while
 * the purchase is in progress and 10/11 for a policy.
 */
class InsuranceInfo(
    val index: Int,
    val title: String,
    val desc: String,
    val state: Int,
    val type: String
)
