/*
 * Wraps a given qa5 value and returns it unchanged from b().
 */
package app.core

import app.core.qa5

class AnimationDataState(private val data: qa5) : androidx.compose.animation.b() {
    override fun b(): qa5 {
        return data
    }

}
