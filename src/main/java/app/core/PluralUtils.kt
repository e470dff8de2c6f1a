/*
 * Forwards every call unchanged; @JvmStatic lets Java code call the members as static methods.
 * Several wrappers handle null themselves before forwarding, so TextHelper gets a non-null part.
 * encode returns null, and the span helpers return the text unstyled. boldFirstOccurrence and the
 * plain text helpers pass null on to TextHelper.
 */
package app.core

import android.content.Context
import android.text.SpannableString
import android.text.style.ClickableSpan

/**
 * The text, span and plural helpers under the name the screens use. Each member hands over to
 * [TextHelper], which holds the logic, or to [StringUtils] for the plural forms. A Kotlin object,
 * because a caller passes highlightSpans its arguments by name.
 */
object PluralUtils {

    @JvmStatic
    fun isBlank(s: String?): Boolean = TextHelper.isBlank(s)

    @JvmStatic
    fun getEmptyIfNull(s: String?): String = TextHelper.emptyIfNull(s)

    @JvmStatic
    fun orUnknown(s: String?): String = TextHelper.orUnknown(s)

    @JvmStatic
    fun orNone(s: String?): String = TextHelper.orNone(s)

    /** Host of the url, "" for null. */
    @JvmStatic
    fun extractHost(url: String?): String? = TextHelper.extractHost(url)

    /** Form-encodes the text for passing in a single field; the input is kept when encoding fails. */
    @JvmStatic
    fun encode(s: String?): String? = if (s == null) null else TextHelper.urlEncode(s)

    /**
     * Gives the same result as formatCode, since both call TextHelper.toGroupedHex.
     */
    @JvmStatic
    fun toGroupedHex(value: Int): String = TextHelper.toGroupedHex(value)

    /** A code of eight hex digits in two groups, e.g. "00ff-00ab". */
    @JvmStatic
    fun formatCode(value: Int): String = TextHelper.toGroupedHex(value)

    @JvmStatic
    fun isDefaultCarName(context: Context, name: String?): Boolean = TextHelper.isDefaultCarName(context, name)

    @JvmStatic
    fun isDefaultDriverName(context: Context, name: String?): Boolean = TextHelper.isDefaultDriverName(context, name)

    @JvmStatic
    fun formatDocumentNumber(context: Context, number: String?): String? = TextHelper.formatDocumentNumber(context, number)

    /** The form for count from {one, few, many}, e.g. a format such as "%d налога". */
    @JvmStatic
    fun getPlural(count: Int, forms: Array<String>?): String = StringUtils.getPlural(count, forms)

    /** The first occurrence of part gets the secondary colour and bold, underlined when asked. */
    @JvmStatic
    fun getDifStyleText(context: Context, text: String, part: String?, underline: Boolean): SpannableString =
        if (part == null) SpannableString(text) else TextHelper.highlightAndBold(context, text, part, underline)

    /**
     * A null inln gives the text as a new, unstyled SpannableString. Otherwise inln, appedToEnd
     * and colorId pass unchanged to TextHelper.highlightSpans.
     */
    @JvmStatic
    fun highlightSpans(context: Context, text: String, inln: String?, appedToEnd: Boolean, colorId: Int): SpannableString =
        if (inln == null) SpannableString(text) else TextHelper.highlightSpans(context, text, inln, appedToEnd, colorId)

    /**
     * A null part returns the very SpannableString passed in, unlike the other span helpers, which
     * build a new one from text.
     */
    @JvmStatic
    fun applyHighlightSpans(
        context: Context,
        string: SpannableString,
        part: String?,
        underline: Boolean,
        colorId: Int,
        clickableSpan: ClickableSpan?
    ): SpannableString =
        if (part == null) string else TextHelper.applyHighlightSpans(context, string, part, underline, colorId, clickableSpan)

    /**
     * part is passed on even when null, leaving that case to TextHelper.boldFirstOccurrence.
     */
    @JvmStatic
    fun boldFirstOccurrence(string: SpannableString, part: String?): SpannableString =
        TextHelper.boldFirstOccurrence(string, part)

    /**
     * A null part gives the plain text as a new SpannableString. Otherwise colorId is handed to
     * TextHelper.highlightBackground.
     */
    @JvmStatic
    fun highlightBackground(context: Context, text: String, part: String?, colorId: Int): SpannableString =
        if (part == null) SpannableString(text) else TextHelper.highlightBackground(context, text, part, colorId)
}
