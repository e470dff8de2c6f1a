/*
 * Mutable holder of fourteen text span attributes, filled by a constructor, adjusted through
 * setters and turned into a SpanStyle by build. Each build call creates a new SpanStyle from the
 * current fields, so reassigning a field afterwards affects only later builds. fontFamily and
 * textIndent have no setter and keep their constructor values.
 */
package app.core;

import androidx.compose.ui.text.font.k;

public final class TextStyleBuilder {
    /**
     * Colors are packed long values; the Color2 unspecified value stands in when no color is
     * given.
     */
    public long backgroundColor;
    public long color;
    public androidx.compose.ui.text.font.d fontFamily;
    /**
     * Font size and letter spacing are packed text units whose default is the unspecified unit.
     */
    public long fontSize;
    public k fontStyle;
    public androidx.compose.ui.text.font.l fontSynthesis;
    public androidx.compose.ui.text.font.n fontWeight;
    public long letterSpacing;
    public Shadow shadow;
    public String text;
    public TextAlign textAlign;
    public TextIndent textIndent;
    public TextDirection textDirection;
    public TextDecoration textDecoration;

    /**
     * Stores every argument as given; nulls in the object-typed attributes are passed on to build
     * unchanged.
     */
    public TextStyleBuilder(long color, long fontSize, androidx.compose.ui.text.font.n fontWeight, k fontStyle, androidx.compose.ui.text.font.l fontSynthesis, androidx.compose.ui.text.font.d fontFamily, String text, long letterSpacing, TextDecoration textDecoration, TextAlign textAlign, TextIndent textIndent, long backgroundColor, Shadow shadow, TextDirection textDirection) {
        this.color = color;
        this.fontSize = fontSize;
        this.fontWeight = fontWeight;
        this.fontStyle = fontStyle;
        this.fontSynthesis = fontSynthesis;
        this.fontFamily = fontFamily;
        this.text = text;
        this.letterSpacing = letterSpacing;
        this.textDecoration = textDecoration;
        this.textAlign = textAlign;
        this.textIndent = textIndent;
        this.backgroundColor = backgroundColor;
        this.shadow = shadow;
        this.textDirection = textDirection;
    }

    /**
     * Default-argument constructor: each set bit of mask replaces one argument, in parameter
     * order, with its default. Bits 1 and 2048 give an unspecified color, bits 2 and 128 give an
     * unspecified text unit, and every other bit gives null. Mask 65 (1 + 64) thus clears color
     * and text and keeps the rest.
     */
    public TextStyleBuilder(long color, long fontSize, androidx.compose.ui.text.font.n fontWeight, k fontStyle, androidx.compose.ui.text.font.l fontSynthesis, androidx.compose.ui.text.font.d fontFamily, String text, long letterSpacing, TextDecoration textDecoration, TextAlign textAlign, TextIndent textIndent, long backgroundColor, Shadow shadow, TextDirection textDirection, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? Color2.Companion.getUnspecified() : color, (mask & 2) != 0 ? TextUnitPacking.Companion.getUnspecified() : fontSize, (mask & 4) != 0 ? null : fontWeight, (mask & 8) != 0 ? null : fontStyle, (mask & 16) != 0 ? null : fontSynthesis, (mask & 32) != 0 ? null : fontFamily, (mask & 64) != 0 ? null : text, (mask & 128) != 0 ? TextUnitPacking.Companion.getUnspecified() : letterSpacing, (mask & 256) != 0 ? null : textDecoration, (mask & 512) != 0 ? null : textAlign, (mask & 1024) != 0 ? null : textIndent, (mask & 2048) != 0 ? Color2.Companion.getUnspecified() : backgroundColor, (mask & 4096) != 0 ? null : shadow, (mask & 8192) != 0 ? null : textDirection);
    }

    public final SpanStyle build() {
        // Only the fourteen builder attributes vary; the remaining arguments are fixed here.
        return new SpanStyle(this.color, this.fontSize, this.fontWeight, this.fontStyle, this.fontSynthesis, this.fontFamily, this.text, this.letterSpacing, this.textDecoration, this.textAlign, this.textIndent, this.backgroundColor, this.shadow, this.textDirection, null, null, 49152, null);
    }

    /**
     * Setters only reassign fields, with no checks, and nothing is built until build is called.
     */
    public final void setBackgroundColor(long backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public final void setColor(long color) {
        this.color = color;
    }

    public final void setFontSize(long fontSize) {
        this.fontSize = fontSize;
    }

    public final void setFontStyle(k fontStyle) {
        this.fontStyle = fontStyle;
    }

    public final void setFontSynthesis(androidx.compose.ui.text.font.l fontSynthesis) {
        this.fontSynthesis = fontSynthesis;
    }

    public final void setFontWeight(androidx.compose.ui.text.font.n fontWeight) {
        this.fontWeight = fontWeight;
    }

    public final void setLetterSpacing(long letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public final void setShadow(Shadow shadow) {
        this.shadow = shadow;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void setTextAlign(TextAlign textAlign) {
        this.textAlign = textAlign;
    }

    public final void setTextDecoration(TextDecoration textDecoration) {
        this.textDecoration = textDecoration;
    }

    public final void setTextDirection(TextDirection textDirection) {
        this.textDirection = textDirection;
    }
}
