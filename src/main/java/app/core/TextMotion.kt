package app.core

/**
 * Defines the text motion type for text layout.
 */
class TextMotion private constructor(
    /**
     * The mode of text motion. See [Mode] class for detail.
     */
    val mode: Mode,
    isAnimated: kotlin.Boolean
) {
    /**
     * `true` when the motion should be animated. Otherwise set to `false`.
     */
    val isAnimated: kotlin.Boolean = isAnimated

    /** Mode of [TextMotion]. */
    @JvmInline
    value class Mode private constructor(private val value: Int) {
        companion object {
            /**
             * Modes differ only by their wrapped integer.
             */
            val SIMPLE = Mode(1)

            val BALANCED = Mode(2)

            val FULL = Mode(3)
        }
    }

    /**
     * Only mode and isAnimated are compared, so separately created instances with equal values are
     * equal.
     */
    override fun equals(other: kotlin.Any?): kotlin.Boolean {
        if (this === other) return true
        if (other !is TextMotion) return false

        if (this.mode != other.mode) return false
        return this.isAnimated == other.isAnimated
    }

    override fun hashCode(): kotlin.Int {
        var result = mode.hashCode()
        result = 31 * result + isAnimated.hashCode()
        return result
    }

    override fun toString(): kotlin.String {
        // The when compares with equals, so any instance equal to STATIC or ANIMATED gets its name
        // and everything else prints "Invalid".
        return when (this) {
            STATIC -> "TextMotion.Static"
            ANIMATED -> "TextMotion.Animated"
            else -> "Invalid"
        }
    }

    companion object {
        /**
         * TextMotion for static content.
         */
        val STATIC = TextMotion(Mode.BALANCED, false)

        /**
         * TextMotion for animated content.
         */
        private val ANIMATED = TextMotion(Mode.SIMPLE, true)
    }
}
