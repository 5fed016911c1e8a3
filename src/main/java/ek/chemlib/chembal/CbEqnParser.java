/*
 * Recursive-descent parser turning a tokenized equation string into a CbComponent.Equation. The
 * constructor tokenizes once; each parse step then consumes tokens from the front of mTokens
 * through accept, which records the consumed token in mAcceptedToken so the caller can read its
 * text. The grammar is TERM (+ TERM)* = TERM (+ TERM)*, where a TERM is one or more ELEMENTs or
 * GROUPs followed by an optional charge. Any syntax error throws IllegalStateException naming the
 * next unread token.
 */
package ek.chemlib.chembal;

import java.util.ArrayList;
import java.util.List;

import ek.chemlib.chembal.CbTokenizer.TOKENTYPE;
import ek.chemlib.chembal.CbTokenizer.Token;

public class CbEqnParser {
	
	/**
	 * Consumed from index 0 as parsing proceeds, so an instance can parse only once; a second
	 * parse() finds no tokens and throws.
	 */
	private List<Token> mTokens;
	/**
	 * Valid only straight after a successful accept or expect.
	 */
	private Token mAcceptedToken = null;
	/**
	 * Matched with Token.equals, which compares type and content, against tokens produced by the
	 * tokenizer.
	 */
	private final Token EQUAL = new Token(TOKENTYPE.PUNCTUATION, "=");
	private final Token PLUS = new Token(TOKENTYPE.PUNCTUATION, "+");
	private final Token MINUS = new Token(TOKENTYPE.PUNCTUATION, "-");
	private final Token CARET = new Token(TOKENTYPE.PUNCTUATION, "^");
	private final Token LEFTPAREN = new Token(TOKENTYPE.PUNCTUATION, "(");
	private final Token RIGHTPAREN = new Token(TOKENTYPE.PUNCTUATION, ")");
	
	/**
	 * A string yielding no tokens makes the tokenizer return null, which becomes
	 * IllegalArgumentException here rather than a parse error.
	 */
	public CbEqnParser(String equation) {
		mTokens = CbTokenizer.parse(equation);
		if (mTokens == null || mTokens.isEmpty()) {
			throw new IllegalArgumentException(
					"Unable to tokenize chemical string '" + equation + "'");
		}
	}
	
	public CbComponent.Equation parse() {
		return parseEquation();
	}
	
	/**
	 * The message appends the next unread token, or "missing" at end of input, to show where
	 * parsing stopped.
	 */
	private void assertBoolean(String message, boolean value) {
		if (!value)
			throw new IllegalStateException(message + " (next token is " + (mTokens
					.isEmpty() ? "missing" : mTokens.get(0)) + ")");
	}
	
	private void assertParse(String message, CbComponent value) {
		assertBoolean(message, value != null);
	}
	
	/**
	 * Both sides need at least one term, and every token must be used, so "H2 + O2 = H2O O" fails
	 * the final check.
	 */
	private CbComponent.Equation parseEquation() {
		CbComponent.Equation eqn = new CbComponent.Equation();
		CbComponent.Term t = parseTerm();
		assertParse("Did not find a TERM at the start of an EQUATION", t);
		eqn.leftTerms.add(t);
		while (accept(PLUS)) {
			t = parseTerm();
			assertParse("Did not find a TERM following a PLUS sign", t);
			eqn.leftTerms.add(t);
		}
		expect("Did not find an EQUAL sign after the final TERM of the left side",
				EQUAL);
		t = parseTerm();
		assertParse("Did not find a TERM at the start of an EQUATION", t);
		eqn.rightTerms.add(t);
		while (accept(PLUS)) {
			t = parseTerm();
			assertParse("Did not find a TERM following a PLUS sign", t);
			eqn.rightTerms.add(t);
		}
		assertBoolean("Found more after the final TERM of the right side", mTokens.isEmpty());
		return eqn;
	}
	
	/**
	 * Parsing a term with no tokens left fails the compound check below and throws.
	 */
	private CbComponent.Term parseTerm() {
		ArrayList<CbComponent.Compound> compounds = new ArrayList<CbComponent.Compound>();
		while (true) {
			CbComponent.Element elem = parseElement();
			if (elem != null)
				compounds.add(elem);
			else {
				CbComponent.Group group = parseGroup();
				if (group != null)
					compounds.add(group);
				else
					break;
			}
		}
		assertBoolean("Did not find an ELEMENT or GROUP as part of a TERM",
				compounds.size() > 0);
		int charge = 0;
		// A bare sign after the caret means magnitude 1: "e^-" gives -1, "Fe^3+" gives 3, and
		// "Fe^3" with no sign throws.
		if (accept(CARET)) {
			charge = 1;
			if (accept(TOKENTYPE.NUMBER)) {
				charge = Integer.parseInt(mAcceptedToken.content);
			}
			expect("Did not find PLUS or MINUS after a CARET-NUMBER sequence", PLUS,
					MINUS);
			// After the charge sign is taken, a following "+" is read by parseEquation as a
			// separator, so "Na^+ + Cl^-" parses as two terms.
			if (mAcceptedToken.equals(MINUS)) {
				charge = -charge;
			}
		}
		return new CbComponent.Term(compounds, charge);
	}
	
	/**
	 * Returns null without consuming anything when the next token is not a name, letting parseTerm
	 * try a group instead. Digits beyond the int range make Integer.parseInt throw
	 * NumberFormatException.
	 */
	private CbComponent.Element parseElement() {
		CbComponent.Element element = null;
		if (accept(TOKENTYPE.NAME)) {
			String name = mAcceptedToken.content;
			int count = 1;
			if (accept(TOKENTYPE.NUMBER)) {
				count = Integer.parseInt(mAcceptedToken.content);
			}
			element = new CbComponent.Element(name, count);
		}
		return element;
	}
	
	/**
	 * Groups recurse through this method, so "((OH)2)3" nests two Groups.
	 */
	private CbComponent.Group parseGroup() {
		CbComponent.Group group = null;
		if (accept(LEFTPAREN)) {
			ArrayList<CbComponent.Compound> compounds = new ArrayList<CbComponent.Compound>();
			// Unlike parseTerm, the loop may end with no compounds, so "()" parses as an empty
			// group.
			while (true) {
				CbComponent.Element elem = parseElement();
				if (elem != null)
					compounds.add(elem);
				else {
					CbComponent.Group subGroup = parseGroup();
					if (subGroup != null)
						compounds.add(subGroup);
					else
						break;
				}
			}
			expect("Did not find a RIGHTPAREN at the end of a GROUP", RIGHTPAREN);
			int count = 1;
			if (accept(TOKENTYPE.NUMBER)) {
				count = Integer.parseInt(mAcceptedToken.content);
			}
			return new CbComponent.Group(compounds, count);
		}
		return group;
	}
	
	/**
	 * Consumes the first of the given tokens that matches, or throws with the message and the next
	 * token.
	 */
	private void expect(String message, Token... tokens) {
		if (!accept(tokens)) {
			throw new IllegalStateException(message + " (next token is " + (mTokens
					.isEmpty() ? "missing" : mTokens.get(0)) + ")");
		}
	}
	
	/**
	 * Matches on token type alone; any NUMBER or NAME is accepted whatever its text.
	 */
	private boolean accept(TOKENTYPE... types) {
		boolean accepted = false;
		if (mTokens.size() > 0) {
			Token next = mTokens.get(0);
			for (TOKENTYPE t : types) {
				if (next.type == t) {
					mAcceptedToken = mTokens.remove(0);
					accepted = true;
					break;
				}
			}
		}
		return accepted;
	}
	
	/**
	 * Matches on type and content, e.g. PLUS accepts only a punctuation "+"; nothing is consumed
	 * when the list is empty.
	 */
	private boolean accept(Token... tokens) {
		boolean accepted = false;
		if (mTokens.size() > 0) {
			Token next = mTokens.get(0);
			for (Token t : tokens) {
				if (next.equals(t)) {
					mAcceptedToken = mTokens.remove(0);
					accepted = true;
					break;
				}
			}
		}
		return accepted;
	}
}
