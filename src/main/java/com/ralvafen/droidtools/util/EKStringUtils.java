package com.ralvafen.droidtools.util;

import java.util.List;

public class EKStringUtils {
	public static final String EMPTY = "";

	// Lower-cases each needle character lazily, only once.
	public static boolean containsIgnoreCase(String haystack, String needle) {
		// Neither argument may be null. An empty needle always returns false, because the inner
		// loop never runs.
		int
			haystackLength = haystack.length(),
			needleLength   = needle.length();

		int lastChar = haystackLength - needleLength;
		// A zero char marks a slot that has not been lowered yet.
		char[] needleLower = new char[needleLength];

		// lastChar is the last start index where the needle still fits. It is negative when the
		// needle is longer, so nothing matches.
		for(int i = 0; i <= lastChar; ++i) {
			for(int j = 0; j < needleLength; ++j) {
				char jCmp = needleLower[j];
				if(jCmp == 0)
					needleLower[j] = jCmp = Character.toLowerCase(needle.charAt(j));

				if(Character.toLowerCase(haystack.charAt(i + j)) != jCmp)
					break;

				else if(j == needleLength - 1)
					return true;
			}
		}

		return false;
	}

	// ---------

	/**
	 * Escapes the specified characters in a string.
	 *
	 * @param subject Input string
	 * @param chars List of characters to escape
	 *
	 */
	public static String escape(String subject, char[] chars) {
		StringBuilder charList = new StringBuilder();
		for(char c : chars) charList.append(c);

		return escape(subject, charList.toString());
	}

	/** @see #escape(String, char[]) */
	public static String escape(String subject, List<Character> chars) {
		StringBuilder charList = new StringBuilder();
		for(char c : chars) charList.append(c);

		return escape(subject, charList.toString());
	}

	/** @see #escape(String, char[]) */
	public static String escape(String subject, String chars) {
		StringBuilder escaped = new StringBuilder();

		for(char c : subject.toCharArray()) {
			// A backslash goes before each listed character, e.g. escape("a,b", ",") gives a\,b.
			// Backslashes themselves are escaped only if listed.
			if(chars.indexOf(c) >= 0) escaped.append('\\');
			escaped.append(c);
		}

		return escaped.toString();
	}

	// ---------

	/**
	 * Removes leading and trailing characters.
	 *
	 * @param chars List of characters to trim
	 *
	 */
	public static String trim(String subject, String chars) {
		int
			length     = subject.length(),
			startIndex = 0,
			endIndex   = length - 1;

		boolean changed = true;

		// Loop through the beginning and end of the string so many times.
		while(changed) {
			changed = false;

			// Both ends move independently on each pass until neither changes.
			if(startIndex < length && chars.indexOf(subject.charAt(startIndex)) >= 0) {
				++startIndex;
				changed = true;
			}

			// endIndex stops at 0. A fully trimmed string shows up as endIndex falling below
			// startIndex.
			if(endIndex > 0 && chars.indexOf(subject.charAt(endIndex)) >= 0) {
				--endIndex;
				changed = true;
			}
		}

		// E.g. trim("--ab-", "-") gives "ab". An empty or fully trimmed subject gives EMPTY.
		return endIndex < startIndex ? EMPTY : subject.substring(startIndex, endIndex + 1);
	}

	// ---------

	/**
	 * Unescapes the specified characters from a string.
	 *
	 * @param subject Input string
	 * @param chars List of characters to unescape
	 *
	 * @see #escape(String, char[])
	 */
	public static String unescape(String subject, char[] chars) {
		StringBuilder charList = new StringBuilder();
		for(char c : chars) charList.append(c);

		return unescape(subject, charList.toString());
	}

	/** @see #unescape(String, char[]) */
	public static String unescape(String subject, List<Character> chars) {
		StringBuilder charList = new StringBuilder();
		for(char c : chars) charList.append(c);

		return unescape(subject, charList.toString());
	}

	/** @see #unescape(String, char[]) */
	public static String unescape(String subject, String chars) {
		StringBuilder unescaped = new StringBuilder();
		boolean unescapeNext = false;

		for(char c : subject.toCharArray()) {
			if(unescapeNext) {
				// A backslash before an unlisted character is kept, so this reverses escape called
				// with the same list. A trailing lone backslash is dropped.
				if(chars.indexOf(c) < 0) unescaped.append('\\');
				unescaped.append(c);
				unescapeNext = false;
			}
			else if(c == '\\') {
				unescapeNext = true;
			}
			else {
				unescaped.append(c);
			}
		}

		return unescaped.toString();
	}
}
