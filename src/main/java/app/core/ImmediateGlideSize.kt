/*
 * A GlideSize variant holding an already known ImageSize.
 */
package app.core

data class ImmediateGlideSize(val size: ImageSize) : GlideSize()
