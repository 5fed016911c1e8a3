/*
 * Parses chemical formula strings into per-element atom counts, total mass and mass percentages,
 * and renders formulas as colored HTML for display. analyzeFormula first flattens parenthesized
 * groups, then scans element tokens and resolves each symbol through getElementFromShort against
 * the ElementHandler list. formatFormula walks CbTokenizer tokens, using the previous token to
 * choose between subscript counts and coefficients, and folds "^", an optional number and a sign
 * into one superscript charge. formatWeight picks plain or scientific notation by magnitude.
 */
package ek.chemlib.core;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import ek.chemlib.chembal.CbTokenizer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Chemistry {
	
	public static final int ROW_COUNT = 9;
	public static final int COLUMN_COUNT = 18;
	public static final int LANTHANIDE_BORDER = 6;
	
	public static class FormulaData {
		public String formula;
		public BigDecimal mass;
		public Map<String, Integer> components;
		public Map<String, Double> weightPercentages;
		public List<String> unknownComponents;
		
		public double massAsDouble() {
			return mass.doubleValue();
		}
	}
	
	public static FormulaData analyzeFormula(String input) {
		Map<String, Integer> components = new HashMap<String, Integer>();
		Map<String, Double> percetages = new HashMap<String, Double>();
		List<String> unknown = new ArrayList<String>();
		
		Pattern groupwisePattern = Pattern
				.compile("\\(([^\\(\\)]+)\\)([0-9]*)");

		// expand parenthesized groups (innermost first) until none are left
		Matcher m = groupwisePattern.matcher(input);
		// The outer loop rescans until nothing matches, because an enclosing group only becomes
		// matchable once its inner groups are expanded: "((AB)2C)3" becomes "(ABABC)3" and then
		// "ABABCABABCABABC".
		while (m.find()) {
			m.reset();
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				String num = m.group(2);
				if (num.equals("")) {
					num = "1";
				}
				// The new string holds n NUL characters, and each one is replaced by the group
				// body, so "(OH)2" becomes "OHOH". A count of 0 removes the group.
				m.appendReplacement(sb,
						new String(new char[Integer.parseInt(num)])
								.replace("\0", m.group(1)));
			}
			m.appendTail(sb);
			input = sb.toString();
			m = groupwisePattern.matcher(input);
		}

		// A match is either a lone "e" for the electron or a capital letter followed by lowercase
		// letters, with a count that defaults to 1. Characters outside any match, such as "+" or
		// spaces, are skipped.
		final Pattern elemCountPattern = Pattern
				.compile("(e|[A-Z][a-z]*)([0-9]*)");
		final Matcher elemCountMatcher = elemCountPattern.matcher(input);
		
		double total = 0;
		
		while (elemCountMatcher.find()) {
			final String name = elemCountMatcher.group(1);
			String sCount = elemCountMatcher.group(2);
			if (sCount.equals("")) {
				sCount = "1";
			}
			Element e = getElementFromShort(name);
			if (e==null) {
				// An unresolved symbol is recorded with its count text, for example "Xx2", and
				// adds to neither the mass nor the components.
				unknown.add(elemCountMatcher.group(0));
				continue;
			}
			final double weight = e.getWeight().doubleValue() * Double.parseDouble(sCount); 
			total += weight;
			if (components.containsKey(name))
				components.put(name,
						components.get(name) + Integer.parseInt(sCount));
			else
				components.put(name, Integer.parseInt(sCount));
			if (percetages.containsKey(name)) {
				percetages.put(name, percetages.get(name) + weight);
			}
			else {
				percetages.put(name, weight);
			}
		}		
		// put on existing keys leaves the map's structure unchanged, so the iteration can rewrite
		// values in place. With weights 1 and 16, "H2O" gives a total of 18 and an H share of
		// 2/18*100 ≈ 11.1.
		for (Map.Entry<String, Double> entry : percetages.entrySet()) {
			percetages.put(entry.getKey(), entry.getValue() / total * 100);
		}
		
		FormulaData data = new FormulaData();
		// The stored formula is the expanded form without parentheses, not the caller's input.
		data.formula = input;
		data.mass = new BigDecimal(total);
		data.components = components;
		data.weightPercentages = percetages;
		data.unknownComponents = unknown;
		return data;
	}
	
	public static class FormulaColorScheme {		
		public int prefixColor=0x99cc00;
		public int symbolColor=0x999999;		
		public int elemCountColor=0x33b5f5;
		public int chargeColor=0xff8800;		
	}
	
	public static void formatFormula (String formula, SpannableStringBuilder out) {
		formatFormula(formula, out, new FormulaColorScheme());
	}
	
	private static void formatFormula (String formula, SpannableStringBuilder out, FormulaColorScheme colors) {				
		if (formula == null || out == null || formula.equals(""))
			return;
		List<String> formated = new ArrayList<String>();  
		List<CbTokenizer.Token> tokens = CbTokenizer.parse(formula);
		// Seeding with a space token makes a leading number a coefficient rather than a subscript.
		CbTokenizer.Token prevToken = new CbTokenizer.Token(CbTokenizer.TOKENTYPE.SPACE, " ");
		while(tokens.size() > 0) {
			CbTokenizer.Token t = tokens.remove(0);
			if (t.type == CbTokenizer.TOKENTYPE.NAME) {
				if (t.content.equals("e")) {
					formated.add(String.format(Locale.ENGLISH, "%2$s<sup><small>" +
							"<font color='#%1$x'>-</font></small></sup>",
							colors.chargeColor, t.content));
				}
				else
					formated.add(t.content);
			}
			else if (t.type == CbTokenizer.TOKENTYPE.NUMBER) {
				// A number right after a name or ")" is an atom count and becomes a subscript.
				// Otherwise, as with the "2" in "2H2O", it is drawn as a coefficient.
				boolean isPC = (prevToken.content.equals(")") || prevToken.type == CbTokenizer.TOKENTYPE.NAME);
				if (isPC)
					formated.add(String.format(Locale.ENGLISH, "<sub><small>" +
						"<font color='#%1$x'>%2$s</font></small></sub>",
						colors.elemCountColor, t.content));
				else
					formated.add(String.format(Locale.ENGLISH, "<font color='#%1$x'>%2$s</font>",
							colors.prefixColor, t.content));
			}
			else if (t.type == CbTokenizer.TOKENTYPE.PUNCTUATION) {
				// This consumes "^" plus an optional number and a sign. "Fe^3+" gives charge 3 and
				// sign "+", which renders as a superscript "3+".
				if (t.content.equals("^") && !tokens.isEmpty()) {
					int charge = 1;
					String sign = null;
					CbTokenizer.Token tToken = tokens.get(0);
					if (tToken.type==CbTokenizer.TOKENTYPE.NUMBER) {
						charge = Integer.parseInt(tToken.content);
						tToken = tokens.size() > 1 ? tokens.get(1) : null;
					}
					if (tToken != null && tToken.type==CbTokenizer.TOKENTYPE.PUNCTUATION &&
							(tToken.content.equals("+") || tToken.content.equals("-"))) {
						// The number is taken with the sign only, so a "^2" with no sign keeps it.
						if (tokens.remove(0) != tToken)
							tokens.remove(0);
						sign = tToken.content;						
					}
					// Without a sign, "^" falls through and is drawn as a plain symbol, and a
					// following number is drawn as a coefficient because prevToken is then
					// punctuation.
					if (sign != null) {
						if (charge == 1)
							formated.add(String.format(Locale.ENGLISH, "<sup><small>" +
									"<font color='#%1$x'>%2$s</font></small></sup>",
									colors.chargeColor, sign));
						else
							formated.add(String.format(Locale.ENGLISH, "<sup><small>" +
									"<font color='#%1$x'>%3$d%2$s</font></small></sup>",
									colors.chargeColor, sign, charge));
						prevToken = t;
						continue;
					}
				}
				// "+" and "=" get surrounding spaces as equation operators. The final trim removes
				// any spaces left at the ends.
				boolean wrapWithSpaces = (t.content.equals("+") || t.content.equals("="));
				if (wrapWithSpaces)
					formated.add(" ");
				formated.add(String.format("<font color='#%1$x'>%2$s</font>",
						colors.symbolColor, t.content));
				if (wrapWithSpaces)
					formated.add(" ");
			}
			prevToken = t;
		}		
		out.append(Html.fromHtml(TextUtils.join("", formated).trim()));	
	}
	
	public static String formatWeight(BigDecimal value) {
		final BigDecimal lowestLimit = new BigDecimal("1.0e-3");
		final BigDecimal highestLimit = new BigDecimal("1.0e6");
		final DecimalFormat df1 = new DecimalFormat("#.######");		
		final DecimalFormat df2 = new DecimalFormat("#.####E0");
		// Values from 0.001 to 1,000,000 inclusive get up to six decimals. Anything else,
		// including zero and negatives, gets scientific notation, so 2500000 becomes "2.5E6".
		if (value.compareTo(lowestLimit) >= 0 && value.compareTo(highestLimit) <= 0)
			return df1.format(value);
		else return df2.format(value);
	}
	
	public static boolean isElementFromLong(String element) {
		return getElementFromLong(element) != null;
	}
	
	public static Element getElementFromLong(String element) {
		final ArrayList<Element> elements = ElementHandler.getList();
		for(int i = 0;i < elements.size();i++) {
			// The match is case-insensitive against the element name in the default locale's
			// language, as returned by getName().
			if (element.toLowerCase(Locale.ENGLISH).equals(elements.get(i).getName().toLowerCase(Locale.ENGLISH)))
				return elements.get(i);
		}
		return null;
	}
	
	public static Element getElementFromShort(String element) {
		// The electron is resolved before the list scan. Other symbols must match exactly,
		// including case.
		if ("e".equals(element)) {
			return ElementHandler.electron();
		}
		final ArrayList<Element> elements = ElementHandler.getList();
		for(int i = 0;i < elements.size();i++) {
			if (element.equals(elements.get(i).getSymbol()))
				return elements.get(i);
		}
		return null;
	}

}
