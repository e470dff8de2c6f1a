package app.core;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;

import kotlin.text.MatcherMatchResult;

public abstract class RegexUtilKt {

	/**
	 * Returns a match result of an invocation of this pattern on a substring of the input
	 * char sequence starting at the specified [startIndex] or returns `null` if there is no match.
	 */
	public static final RegexMatch findMatchAt(Matcher matcher,int startIndex, CharSequence input) {
		return findMatch(matcher, startIndex, input);
	}

	/**
	 * Null unless the pattern matches the whole input.
	 */
	public static final RegexMatch matchEntire(Matcher matcher, CharSequence input) {
		return matchWhole(matcher, input);
	}

	/**
	 * Returns an [IntRange] equal to the range of indices of this MatchResult.
	 */
	public static final IntRange getRange(MatchResult result) {
		return getMatchRange(result);
	}


	/**
	 * Returns a [IntRange] equal to the range of indices of an intermediate subsequence
	 * of this [MatchResult] defined by a group with the specified [index].
	 */
	public static final IntRange getGroupRange(MatchResult result, int index) {
		return getGroupMatchRange(result, index);
	}

	public static final RegexMatch findMatch(Matcher matcher,int startIndex,CharSequence input) {
		// find(startIndex) resets the matcher first. A start index outside the input throws
		// IndexOutOfBoundsException.
		if (!matcher.find(startIndex)) return null;
		CharSequence text = input;
		return new MatcherMatchResult(matcher, text);
	}

	/**
	 * Returns a match result if the pattern matches the complete text of the specified
	 * char sequence or `null` if there is no match.
	 */
	public static final RegexMatch matchWhole(Matcher matcher, CharSequence input) {
		// The match must span the whole region, not just a prefix.
		if (!matcher.matches()) return null;
		CharSequence text = input;
		return new MatcherMatchResult(matcher, text);
	}

	/**
	 * Returns an [IntRange] equal to the range of indices of this MatchResult.
	 */
	public static final IntRange getMatchRange(MatchResult result) {
		// End-exclusive: a match at 2 to 5 gives indices 2..4. An empty match gives an empty
		// range.
		return RangesKt.until(result.start(), result.end());
	}

	/**
	 * Returns a [IntRange] equal to the range of indices of an intermediate subsequence
	 * of this [MatchResult] defined by a group with the specified [index].
	 */
	public static final IntRange getGroupMatchRange(MatchResult result,int index) {
		// A group that took no part in the match gives -1 for both ends, so the range is empty.
		return RangesKt.until(result.start(index), result.end(index));
	}
}
