/*
 * Models a parsed chemical equation as a tree: an Equation holds Terms on each side, and each Term
 * holds Element and Group compounds plus a charge. getElements flattens a node into a map from
 * element name to atom count, with each Group scaling its contents by its count. toString writes a
 * node back in the text form the parser reads, e.g. "(OH)2" or "Fe^3+". CbComponent declares no
 * methods and only tags the node types.
 */
package ek.chemlib.chembal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface CbComponent {
	
	/**
	 * Shared base for anything that can appear inside a Term or a Group, so groups can nest to any
	 * depth.
	 */
	public abstract class Compound {
		public abstract HashMap<String, Integer> getElements();
	}
	
	public class Element extends Compound implements CbComponent {
		public String name;
		public int count;
		
		public Element(String eName, int eCount) {
			name = eName;
			count = eCount;
		}
		
		/**
		 * Returns a new map on each call, so callers may change it without touching this element.
		 */
		@Override
		public HashMap<String, Integer> getElements() {
			HashMap<String, Integer> elements = new HashMap<String, Integer>();
			elements.put(name, count);
			return elements;
		}
		
		/**
		 * A count of 1 or less is left off, so Element("O", 1) prints as "O" and Element("O", 2)
		 * as "O2".
		 */
		@Override
		public String toString() {
			StringBuilder b = new StringBuilder();
			b.append(name);
			if (count > 1) {
				b.append(count);
			}
			return b.toString();
		}
	}
	
	public class Group extends Compound implements CbComponent {
		public List<Compound> compounds;
		public int count;
		
		/**
		 * Arrays.asList gives a fixed-size list backed by the array, so compounds cannot be added
		 * later; the List constructor copies into a resizable list.
		 */
		public Group(Compound[] eCompounds, int eCount) {
			compounds = Arrays.asList(eCompounds);
			count = eCount;
		}
		
		public Group(List<Compound> eCompounds, int eCount) {
			compounds = new ArrayList<Compound>(eCompounds);
			count = eCount;
		}
		
		/**
		 * Example: (OH)2 gives O:2 and H:2; nested ((A)2B)3 gives A:6 and B:3, since the inner
		 * group already returns A:2 before this count multiplies it.
		 */
		@Override
		public HashMap<String, Integer> getElements() {
			HashMap<String, Integer> elements = new HashMap<String, Integer>();
			for (Compound c : compounds) {
				HashMap<String, Integer> subElements = c.getElements();
				for (Map.Entry<String, Integer> e : subElements.entrySet()) {
					// Multiply only the new contribution; existing totals are already scaled
					int newVal = count * e.getValue();
					if (elements.containsKey(e.getKey())) {
						newVal += elements.get(e.getKey());
					}
					elements.put(e.getKey(), newVal);
				}
			}
			return elements;
		}
		
		@Override
		public String toString() {
			StringBuilder b = new StringBuilder();
			b.append('(');
			for (Compound c : compounds) {
				b.append(c);
			}
			b.append(')');
			if (count > 1) {
				b.append(count);
			}
			return b.toString();
		}
	}
	
	/**
	 * One species on one side of an equation; unlike Group it has no multiplier, only a charge.
	 */
	public class Term implements CbComponent {
		public List<Compound> compounds;
		public int charge;
		
		public Term(Compound[] eCompounds, int eCharge) {
			compounds = Arrays.asList(eCompounds);
			charge = eCharge;
		}
		
		public Term(List<Compound> eCompounds, int eCharge) {
			compounds = new ArrayList<Compound>(eCompounds);
			charge = eCharge;
		}
		
		public HashMap<String, Integer> getElements() {
			HashMap<String, Integer> elements = new HashMap<String, Integer>();
			// The "e" entry is set before the compounds are summed, so "Fe^3+" yields e:-3 and
			// Fe:1; an uncharged term still carries e:0.
			elements.put("e", -charge);
			for (Compound c : compounds) {
				HashMap<String, Integer> subElements = c.getElements();
				for (Map.Entry<String, Integer> e : subElements.entrySet()) {
					int newVal = e.getValue();
					if (elements.containsKey(e.getKey())) {
						newVal += elements.get(e.getKey());
					}
					elements.put(e.getKey(), newVal);
				}
			}
			return elements;
		}
		
		@Override
		public String toString() {
			StringBuilder b = new StringBuilder();
			for (Compound c : compounds) {
				b.append(c);
			}
			// Prints the magnitude only when it is not 1, so charge -1 gives "^-" and charge 2
			// gives "^2+", matching what the parser accepts.
			if (charge != 0) {
				b.append('^');
				if (Math.abs(charge) != 1) {
					b.append(Math.abs(charge));
				}
				if (charge > 0) {
					b.append('+');
				} else {
					b.append('-');
				}
			}
			return b.toString();
		}
	}
	
	public class Equation implements CbComponent {
		public List<Term> leftTerms;
		public List<Term> rightTerms;
		
		/**
		 * The no-argument constructor makes resizable lists because the parser appends terms to
		 * them one at a time.
		 */
		public Equation() {
			leftTerms = new ArrayList<Term>();
			rightTerms = new ArrayList<Term>();
		}
		
		public Equation(Term[] eLeft, Term[] eRight) {
			leftTerms = Arrays.asList(eLeft);
			rightTerms = Arrays.asList(eRight);
		}
		
		public Equation(List<Term> eLeft, List<Term> eRight) {
			leftTerms = new ArrayList<Term>(eLeft);
			rightTerms = new ArrayList<Term>(eRight);
		}
		
		/**
		 * Left and right terms are copied into one list, left first, before being handed to
		 * ChemBalance.
		 */
		public HashMap<String, Integer> getElements() {
			List<Term> terms = new ArrayList<Term>(leftTerms);
			terms.addAll(rightTerms);
			return ChemBalance.getElementsFromTerms(terms);
		}
		
		/**
		 * Terms are joined with " + " and the sides with " = ", e.g. "H2 + O2 = H2O".
		 */
		@Override
		public String toString() {
			StringBuilder b = new StringBuilder();
			boolean isFirst = true;
			for (Term t : leftTerms) {
				if (!isFirst) {
					b.append(" + ");
				}
				b.append(t);
				isFirst = false;
			}
			b.append(" = ");
			isFirst = true;
			for (Term t : rightTerms) {
				if (!isFirst) {
					b.append(" + ");
				}
				b.append(t);
				isFirst = false;
			}
			return b.toString();
		}
	}
	
}
