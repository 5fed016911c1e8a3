/*
 * Splits an equation string into NAME, NUMBER and PUNCTUATION tokens, dropping blanks. Each round
 * tries anchored patterns against the start of the remaining text, emits a token for the first
 * match and cuts that text off. The four patterns match disjoint first characters, so the
 * HashMap's iteration order does not change the result. Names are capitalized except the lone
 * electron symbol "e".
 */
package ek.chemlib.chembal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CbTokenizer {
	public static enum TOKENTYPE {
		SPACE, NAME, NUMBER, PUNCTUATION
	}
	
	/**
	 * Equality needs both the same type and the same text.
	 */
	public static class Token {
		public TOKENTYPE type;
		public String content;
		
		public Token(TOKENTYPE oType, String oContent) {
			type = oType;
			content = oContent;
		}
		
		@Override
		public boolean equals(Object o) {
			boolean matches = false;
			if (o instanceof Token) {
				Token to = (Token) o;
				if (to.type == type && to.content.equals(content)) {
					matches = true;
				}
			}
			return matches;
		}
		
		/**
		 * Renders as e.g. (punctuation "=") for the parser's error messages.
		 */
		@Override
		public String toString() {
			return String.format(Locale.ENGLISH, "(%1$s \"%2$s\")", type
					.toString().toLowerCase(Locale.ENGLISH), content);
		}
	}
	
	/**
	 * The patterns are recompiled on every call.
	 */
	public static List<Token> parse(String contents) {
		Pattern spacePattern = Pattern.compile("^([ \t]+)");
		// An uppercase letter starts a new name, so "NaCl" gives "Na" and "Cl", while "nacl" gives
		// the single name "Nacl".
		Pattern namePattern = Pattern.compile("^([A-Za-z][a-z]*)");
		Pattern numberPattern = Pattern.compile("^([0-9]+)");
		Pattern symbolPattern = Pattern.compile("^([+\\-^=()])");
		HashMap<TOKENTYPE, Pattern> patterns = new HashMap<TOKENTYPE, Pattern>();
		patterns.put(TOKENTYPE.SPACE, spacePattern);
		patterns.put(TOKENTYPE.NAME, namePattern);
		patterns.put(TOKENTYPE.NUMBER, numberPattern);
		patterns.put(TOKENTYPE.PUNCTUATION, symbolPattern);
		return runParse(contents, patterns);
	}
	
	private static List<Token> runParse(String contents,
			HashMap<TOKENTYPE, Pattern> patterns) {
		// "->" is rewritten to "=" before matching, so "H2 + O2 -> H2O" and "H2 + O2 = H2O" give
		// the same tokens.
		String remaining = contents.trim().replaceAll("->", "=");
		List<Token> tokens = new ArrayList<Token>();
		boolean hasMatch;
		do {
			hasMatch = false;
			for (Map.Entry<TOKENTYPE, Pattern> entry : patterns.entrySet()) {
				Matcher matcher = entry.getValue().matcher(remaining);
				if (matcher.find()) {
					int start = matcher.start();
					int end = matcher.end();
					int length = end - start;
					if (length > 0) {
						TOKENTYPE result = entry.getKey();
						// Blanks are consumed but produce no token, so "H 2" and "H2" tokenize
						// alike.
						if (result != TOKENTYPE.SPACE) {
							String matched = matcher.group();
							/*
							 * Need to allow lowercase electron symbol, 'e', but
							 * use properly capitalized names
							 */
							if (result == TOKENTYPE.NAME && !matched.equals("e")) {
								// Only the first letter is raised: "cl" becomes "Cl" and "e" stays
								// "e".
								matched = Character.toUpperCase(matched.charAt(0))
										+ matched.substring(1);
							}
							Token toAdd = new Token(entry.getKey(), matched);
							tokens.add(toAdd);
						}
						// Matching stops at the first character no pattern accepts, such as "*",
						// and any text after it produces no tokens.
						remaining = remaining.substring(end);
						hasMatch = true;
						break;
					}
				}
			}
		} while (hasMatch);
		// An empty result is returned as null, which CbEqnParser's constructor checks for.
		if (tokens.isEmpty()) {
			tokens = null;
		}
		return tokens;
	}
}
