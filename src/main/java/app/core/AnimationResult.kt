/*
 * Holds an animation's final state together with the reason it ended, and prints both for
 * debugging.
 */
package app.core

import androidx.compose.animation.core.AnimationEndReason
import androidx.compose.animation.core.AnimationState as AnimState

class AnimationResult(
    val endState: AnimState<*, *>,
    val endReason: AnimationEndReason
) {
    override fun toString(): String {
        return "AnimationResult(endReason=$endReason, endState=$endState)"
    }
}
