// Part of the stand-in for the Fotoapparat camera library: how the preview fills its view.
package io.fotoapparat.parameter

enum class ScaleType {
    CenterCrop,
    CenterInside
}
