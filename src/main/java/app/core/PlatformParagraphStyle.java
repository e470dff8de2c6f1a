/*
 * Immutable value pairing a font-padding flag with an emoji-support setting, with value equality,
 * hashing and a text form. The static initializer creates the companion and then DEFAULT, which
 * has padding true and PlatformStyleUtils' default emoji value; the static getDefault and the
 * companion's getDefault both return that same instance.
 */
package app.core;

public final class PlatformParagraphStyle {

    public static final Companion companion;
    public static final PlatformParagraphStyle DEFAULT;
    public final boolean includeFontPadding;
    public final int emojiSupportMatch;

    /**
     * The marker argument is ignored; this only forwards to the two-value constructor.
     */
    public PlatformParagraphStyle(int i, boolean flag, DefaultConstructorMarker marker) {
        this(i, flag);
    }

    public static final PlatformParagraphStyle getDefault() {
        return DEFAULT;
    }

    public final int getEmojiSupportMatch() {
        return emojiSupportMatch;
    }

    public final boolean getIncludeFontPadding() {
        return includeFontPadding;
    }

    /**
     * Prefers the argument: a non-null style is returned as is, and this one is used only when the
     * argument is null, so DEFAULT.withFallback(null) returns DEFAULT.
     */
    public final PlatformParagraphStyle withFallback(PlatformParagraphStyle platformparagraphstyle) {
        PlatformParagraphStyle platformparagraphstyle1;
        if (platformparagraphstyle != null) {
            platformparagraphstyle1 = platformparagraphstyle;
        } else {
            platformparagraphstyle1 = this;
        }
        return platformparagraphstyle1;
    }

    @Override
    public boolean equals(Object obj) {
        boolean flag;
        if (this == obj) {
            flag = true;
        } else if (!(obj instanceof PlatformParagraphStyle)) {
            flag = false;
        } else if (includeFontPadding != ((PlatformParagraphStyle) obj).includeFontPadding) {
            flag = false;
        } else if (!PlatformStyleUtils.areEqual(emojiSupportMatch, ((PlatformParagraphStyle) obj).emojiSupportMatch)) {
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination: with padding true Boolean.hashCode gives 1231, so
        // the result is 1231 * 31 = 38161 plus the emoji value's hash, and styles equal under
        // equals hash alike.
        int hash = Boolean.hashCode(includeFontPadding);
        return PlatformStyleUtils.hashCodeOf(emojiSupportMatch) + hash * 31;
    }

    @Override
    public String toString() {
        return (new StringBuilder()).append("PlatformParagraphStyle(includeFontPadding=").append(includeFontPadding).append(", emojiSupportMatch=").append(PlatformStyleUtils.toStringOf(emojiSupportMatch)).append(")").toString();
    }

    public PlatformParagraphStyle(boolean flag) {
        includeFontPadding = flag;
        emojiSupportMatch = PlatformStyleUtils.Companion.getDefault();
    }

    public PlatformParagraphStyle(int i, boolean flag) {
        includeFontPadding = flag;
        emojiSupportMatch = i;
    }

    /**
     * The no-argument form used for DEFAULT: default emoji value with font padding enabled.
     */
    public PlatformParagraphStyle() {
        this(PlatformStyleUtils.Companion.getDefault(), true, null);
    }

    static  {
        companion = new Companion(null);
        DEFAULT = new PlatformParagraphStyle();
    }

    public static final class Companion {

        public final PlatformParagraphStyle getDefault() {
            return PlatformParagraphStyle.getDefault();
        }

        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultconstructormarker) {
            this();
        }
    }

}
