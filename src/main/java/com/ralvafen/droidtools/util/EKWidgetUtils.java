/*
 * Transforms text for display according to a caps mode parsed from a string: upper or lower case,
 * small caps drawn as shrunk capital letters, or capitals at sentence or word starts. prepareText
 * first applies the case change and builds small-caps spans. It then copies any spans from the
 * input onto the result and finally sets the small-caps spans on the SpannableStringBuilder it
 * returns.
 */
package com.ralvafen.droidtools.util;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class EKWidgetUtils {
	public static final int STYLE_DEFAULT = Integer.MIN_VALUE;

	/**
	 * Each mode is one bit (0, 1, 2, 4, 8, 16 parsed from binary), so prepareText tests modes with
	 * a bitwise and.
	 */
	public static final int
		MODE_STANDARD     = Integer.valueOf("000000", 2),
		MODE_UPPER        = Integer.valueOf("000001", 2),
		MODE_LOWER        = Integer.valueOf("000010", 2),
		MODE_SMALLCAPS    = Integer.valueOf("000100", 2),
		MODE_SENTENCECASE = Integer.valueOf("001000", 2),
		MODE_WORDS        = Integer.valueOf("010000", 2);

	private EKWidgetUtils() {}

	/** Maps deprecated all_caps boolean attribute onto caps_mode. */
	public static int getCapsMode(String capsModeString) { return getCapsMode(capsModeString, false); }

	public static int getCapsMode(String capsModeString, boolean deprecatedAllCaps) {
		// A null string falls back to the all-caps flag: true gives upper and false gives normal.
		// An unrecognized string gives -1.
		if(capsModeString == null) capsModeString = deprecatedAllCaps ? "upper" : "normal";

		return "normal".equals(capsModeString)       ? MODE_STANDARD
			: "upper".equals(capsModeString)         ? MODE_UPPER
			: "lower".equals(capsModeString)         ? MODE_LOWER
			: "sentence".equals(capsModeString)      ? MODE_SENTENCECASE
			: "words".equals(capsModeString)         ? MODE_WORDS
			: "smallcaps".equals(capsModeString)     ? MODE_SMALLCAPS
			: -1;
	}

	public static CharSequence prepareText(CharSequence cs) { return prepareText(cs, MODE_STANDARD); }
	public static CharSequence prepareText(CharSequence cs, int mode) {
		CharSequence modifiedString = cs;

		List<TextSpan> spans = new ArrayList<TextSpan>();

		// ---------

		if((MODE_UPPER & mode) > 0)
			modifiedString = cs.toString().toUpperCase(Locale.getDefault());

		// ---------

		else if((MODE_LOWER & mode) > 0)
			modifiedString = cs.toString().toLowerCase(Locale.getDefault());

		// ---------

		if((MODE_SMALLCAPS & mode) > 0) {
			// Small caps starts again from the input cs, so its output replaces any upper or lower
			// result above. It also takes precedence over sentence and word case.
			SpannableStringBuilder sb = new SpannableStringBuilder();
			char[] chars = cs.toString().toCharArray();

			int spanStart = -1;
			for(int i = 0; i <= chars.length; ++i) {
				char c;
				if(i == chars.length)
					c = 0; // In order to complete any existing spans.
				else {
					c = chars[i];
					sb.append(Character.toUpperCase(c));
				}

				// Each run of lowercase letters, now upper-cased, gets a 0.75 size span from its
				// first index up to the first index that is not lowercase. Example: "aBc" becomes
				// "ABC" with spans [0,1) and [2,3), and the final pass closes the second span.
				if(c != 0 && Character.isLowerCase(c)) {
					if(spanStart < 0)
						spanStart = i;
				} else if(spanStart >= 0) {
					spans.add(new TextSpan(new RelativeSizeSpan(0.75f), spanStart,
						i /* do not decrement i because it's already at the next consecutive index */));
					spanStart = -1;
				}
			}

			modifiedString = sb;
		}

		// ---------

		else if(((MODE_SENTENCECASE | MODE_WORDS) & mode) > 0) {
			// This is not a complete sentence capitalizer, so it's better for
			// inputs where each word starts with a capital (e.g. titles, labels, etc.).

			// For words, allow a capital after any whitespace character.
			String preCaps = ((MODE_SENTENCECASE & mode) > 0) ? ".!?" : " \t\n.!?";

			StringBuilder sb = new StringBuilder();

			char[] chars = cs.toString().toCharArray();
			// capNext starts true and stays set across non-letters, so the first letter after a
			// trigger is capitalized even past spaces. In sentence mode "hi. yo" becomes "Hi. Yo".
			boolean capNext = true;
			for(char c : chars) {
				if(capNext && Character.isLetter(c)) {
					sb.append(Character.toUpperCase(c));
					capNext = false;
				} else {
					if(preCaps.indexOf(c) >= 0)
						capNext = true;
					sb.append(c);
				}
			}

			modifiedString = sb;
		}

		// If applicable, re-apply existing spans.
		if(cs instanceof Spanned) {
			Spanned spanString = (Spanned) cs;
			SpannableString modifiedSpan = new SpannableString(modifiedString);
			// Spans from the input are copied to the same offsets, clipped to the modified text's
			// length.
			TextUtils.copySpansFrom(spanString, 0, modifiedSpan.length(), Object.class, modifiedSpan, 0);

			modifiedString = modifiedSpan;
		}

		// -----------------

		SpannableStringBuilder finalString = new SpannableStringBuilder(modifiedString);
		// Small-caps spans are set last, with no flags, on top of any copied spans.
		for(TextSpan span : spans)
			finalString.setSpan(span.mSpan, span.mStart, span.mEnd, 0);

		// -----------------

		return finalString;
	}

	public static class TextSpan {
		private Object mSpan;
		private int mStart, mEnd;

		public TextSpan(Object what, int start, int end) {
			mSpan = what;
			mStart = start;
			mEnd = end;
		}
	}
}
