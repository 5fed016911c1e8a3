package ek.chemlib.core;

import android.text.TextUtils;

import ek.chem.R;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;

/**
 * An element with it's atomic properties 
 */
public class Element {
	
	/**
	 * Type codes used by setType and the color lookups; a new element starts as TYPE_UNKNOWN.
	 */
	public final static int TYPE_UNCLASSED =0;
	public final static int TYPE_ALKMETAL = 1;
	public final static int TYPE_ALKEARTH = 2;
	public final static int TYPE_LANTHANOID = 3;
	public final static int TYPE_ACTINOID = 4;
	public final static int TYPE_TRANSMETAL = 5;
	public final static int TYPE_OTHERMETAL = 6;
	public final static int TYPE_METALLOID = 7;
	public final static int TYPE_NONMETAL =8;
	public final static int TYPE_HALOGEN = 9;	
	public final static int TYPE_NOBLE= 10;
	public final static int TYPE_UNKNOWN= 11;
	public static final int STATE_SOLID=0;
	public static final int STATE_LIQUID=1;
	public static final int STATE_GAS=2;
	public static final int STATE_UNKNOWN=3;
	/**
	 * Stored as the discovery year for elements known since antiquity.
	 */
	public static final int YEAR_ANCIENT=-1;
	
	/**
	 * Unset fields keep these defaults: -1 index, 0 for unknown numeric data, state
	 * STATE_UNKNOWN, type TYPE_UNKNOWN.
	 */
	private int mAtomIndex=-1;
	private int mBoilPoint=0;
	private double mDensity=0;
	private int mDiscoveryYear=0;
	private String mElectrons="";
	private int mGroup=0;
	private double mIonization=0;
	private int mMeltPoint=0;
	private String[] mOxidationNumbers=null;
	private int mPeriod=0;
	private int mState=STATE_UNKNOWN;
	private String mSymbol="";
	private int mType=TYPE_UNKNOWN;
	private BigDecimal mWeight= BigDecimal.ZERO;
	/**
	 * Known unless cleared; when false, getWeightAsStr shows the rounded weight in brackets.
	 */
	private boolean mWeightKnown = true;
	private boolean mShortIsLatin;
	
	private HashMap<String, String> mNames = new HashMap<String, String>();
	
	/**
	 * Setters write straight into one instance and build() returns that same instance, so setters
	 * called after build() still change it. No value is validated.
	 */
	public static class Builder {
		private Element mTarget = new Element();
		public Element build() {
			return mTarget;
		}
		
		public void setAtomicIndex(int atomicIndex) {
			mTarget.mAtomIndex = atomicIndex;
		}
		
		public void setBoilPoint(int boilPoint) {
			mTarget.mBoilPoint = boilPoint;
		}

		public void setDensity(double density) {
			mTarget.mDensity = density;
		}
		
		public void setDiscoveryYear(int discoveryYear) {
			mTarget.mDiscoveryYear = discoveryYear;
		}
		
		public void setElectrons(String electrons) {
			mTarget.mElectrons = electrons;
		}
		
		public void setGroup(int group) {
			mTarget.mGroup = group;
		}
		
		public void setIonization(double ionization) {
			mTarget.mIonization = ionization;
		}
		
		public void setMeltPoint(int meltPoint) {
			mTarget.mMeltPoint = meltPoint;
		}
		
		/**
		 * Keyed by language code; a second call for the same language replaces the name.
		 */
		public void setName(String language, String name) {
			mTarget.mNames.put(language, name);
		}
		
		/**
		 * Stores the array reference itself; getOxidationStates hands back that same array.
		 */
		public void setOxidationNumbers(String[] oxidationNumbers) {
			mTarget.mOxidationNumbers = oxidationNumbers;
		}
		
		public void setPeriod(int period) {
			mTarget.mPeriod = period;
		}
		
		public void setShort(String s) {
			mTarget.mSymbol = s;
		}
		
		public void setShortIsLatin(boolean value) {
			mTarget.mShortIsLatin = value;
		}

		//state=0 solid
		//state=1 liquid
		//state=2 gas
		public void setState(int state) {
			mTarget.mState = state;
		}
		
		/**
		 * Sets the type number
<p>
			[0 = Not Classed (unknown)]
<br>		[1 = Alkali Metal]
<br>		[2 = Alkaline Earth Metal]
<br>		[3 = Lanthanoid]
<br>		[4 = Actinoid]
<br>		[5 = Transition Metal]
<br>		[6 = Other Metals]
<br>		[7 = Metalloids]
<br>		[8 = Nonmetals]
<br>		[9 = Halogens]
<br>		[10=Noble Gas]
<br>		[11=Unknown]
		 * @param theType The number to use
		 */
		public void setType(int theType) {
			mTarget.mType = theType;
		}
		
		public void setWeight(BigDecimal weight) {
			mTarget.mWeight = weight;
		}

		public void setWeightKnown(boolean weightKnown) {
			mTarget.mWeightKnown = weightKnown;
		}
	}
	
	/**
	 * Default currently supported languages may return default names. 
	 * @param locale 	Language code to use
	 * @return Name
	 */
	public String getName(String locale) {
		// Falls back only when the language key is absent: requested language, then "en", then
		// "la". If none of these exist, the result is null.
		if (!mNames.containsKey(locale)) {
			//allow migration to other languages where we don't have names
			if (mNames.containsKey("en")) {
				locale = "en";
			}
			else {
				locale = "la";
			}
		}
		return mNames.get(locale);
	}
	/**
	 * Gets the name of the element in the current Locale's language
	 * @return The name (in English, or Latin if unknown)
	 */
	public String getName() {
		// Uses the language code of the default locale, such as "fr".
		return getName(Locale.getDefault().getLanguage());
	}
	public String getWikipediaLink() {
		final String language = Locale.getDefault().getLanguage();
		final String element = getName(language);
	    // Some names lead to an ambiguous page, so those map to the article title with a
	    // qualifier.
	    TreeMap<String, String> wikiExceptions = getWikiMapping(language);
	    if (wikiExceptions.containsKey(element)) {
	    	return "http://"+language+".wikipedia.org/wiki/" + wikiExceptions.get(element);
	    }
	    return "http://"+language+".wikipedia.org/wiki/" + element;		
	}
	
	/**
	 * Builds a new map on every call. Only "fr" and "es" have their own entries; every other
	 * language gets the English one.
	 */
	public static TreeMap<String, String> getWikiMapping(String language) {
		TreeMap<String, String> map = new TreeMap<String, String>();
	    if (language.equals("fr")) {
    		map.put("Palladium", "Palladium_(chimie)");
    		map.put("Tantale", "Tantale_(chimie)");
    		map.put("Mercure", "Mercure_(chimie)");
	    }
	    else if (language.equals("es")) {
    		map.put("Fósforo", "Fósforo_(elemento)");
    		map.put("Indio", "Indio_(elemento)");
    		map.put("Mercurio", "Mercurio_(elemento)");
    		map.put("Radio", "Radio_(elemento)");	    	
	    }
	    else {
	    	map.put("Mercury", "Mercury_(element)");
	    }
	    return map;
	}
	
	/**
	 * Gets the number of the element in the periodic table
	 * @return The atomic index, or -1 if unassigned
	 */
    public int getIndex() {
    	return mAtomIndex;
    }
    
	/**
	 * Gets the element's short written chemical symbol
	 * @return The short written chemical symbol
	 */
	public String getSymbol() {
		return mSymbol;
    }
	
	public boolean getShortIsLatin() {
		return mShortIsLatin;
    }
	
	/**
	 * Gets a list of possible oxidation states.
	 * Can contain non-numeric values
	 * @return Oxidation state numbers/values
	 */
	public String[] getOxidationStates() {
		// Never returns null.
		if (mOxidationNumbers == null) {
			return new String[] {};
		}
		else {
			return mOxidationNumbers;
		}
	}
	
	public String getOxidationStatesAsStr() {
		boolean first = true;
		final StringBuilder s = new StringBuilder();
		// Empty entries are skipped, and commas go only between written values. Positive integers
		// get a "+", a value equal to the symbol stands for 0, and other text is parenthesized.
		// For symbol "Fe", {"2", "", "-1", "Fe", "x"} gives "+2, -1, 0, (x)".
		for (String value: getOxidationStates()) {
			if (!TextUtils.isEmpty(value)) {
			    if (!first)
			    	s.append(", ");
			    else 
			    	first = false;
			    boolean numeric = false; 
				try {
					int intValue = Integer.parseInt(value);
					numeric = true;
					if (intValue > 0)
						s.append('+');
				} catch (NumberFormatException nfe) {
				}
				if (numeric)
					s.append(value);
				else {
					if (value.equals(getSymbol()))
						s.append('0');
					else
					    s.append('(').append(value).append(')');
				}
			}
		}
		return s.toString();
    }
	
	//0 = Not Classed
	//1 = Alkali Metal
	//2 = Alkaline Earth Metal
	//3 = Lanthanoid
	//4 = Actinoid
	//5 = Transition Metal
	//6 = Other Metals
	//7 = Metalloids
	//8 = Nonmetals
	//9 = Halogens
	//10= Noble Gas
	//11=Unknown
	/**
	 * Gets the type of this element
	 * @return 0=Not Classed</br>
	 * 1=Alkali Metal</br>
	 * 2=Alkaline Earth Metal</br>
	 * 3=Lanthanoid</br>
	 * 4=Actinoid</br>
	 * 5=Transition Metal</br>
	 * 6=Other Metals</br>
	 * 7=Metalloids</br>
	 * 8=Nonmetals</br>
	 * 9=Halogens </br>
	 * 10=Noble Gas</br>
	 * 11=Unknown
	 */
	public int getType() {
		return mType;
    }
	
	/**
	 * Gets the background's start color for this element
	 * @return The color resource id, or -1 for an unknown type
	 */
	public int getBackgroundStartColor() {
		// Resource id, or -1 when the type is outside 0 to 11.
		int res = -1;
		switch (mType) {
			case Element.TYPE_UNCLASSED:
				res = R.color.pTableElem_unclassed_start;
				break;
			case Element.TYPE_ALKMETAL:
				res = R.color.pTableElem_alkmetal_start;
				break;
			case Element.TYPE_ALKEARTH:
				res = R.color.pTableElem_alkearth_start;
				break;
			case Element.TYPE_LANTHANOID:
				res = R.color.pTableElem_lanthanoid_start;
				break;
			case Element.TYPE_ACTINOID:
				res = R.color.pTableElem_actinoid_start;
				break;
			case Element.TYPE_TRANSMETAL:
				res = R.color.pTableElem_transmetal_start;
				break;
			case Element.TYPE_OTHERMETAL:
				res = R.color.pTableElem_othermetal_start;
				break;
			case Element.TYPE_METALLOID:
				res = R.color.pTableElem_metalloid_start;
				break;
			case Element.TYPE_NONMETAL:
				res = R.color.pTableElem_nonmetal_start;
				break;
			case Element.TYPE_HALOGEN:
				res = R.color.pTableElem_halogen_start;
				break;
			case Element.TYPE_NOBLE:
				res = R.color.pTableElem_noble_start;
				break;
			case Element.TYPE_UNKNOWN:
				res = R.color.pTableElem_unknown_start;
				break;
		}	    	
		return res;
	}

	/**
	 * Gets the background's end color for this element
	 * @return The color resource id, or -1 for an unknown type
	 */	
	public int getBackgroundEndColor() {
		// Mirrors getBackgroundStartColor; -1 when the type is outside 0 to 11.
		int res = -1;
		switch (mType) {
			case Element.TYPE_UNCLASSED: //Not Classed
				res = R.color.pTableElem_unclassed_end;
				break;
			case Element.TYPE_ALKMETAL: //Alkali Metal
				res = R.color.pTableElem_alkmetal_end;
				break;
			case Element.TYPE_ALKEARTH: //Alkaline Earth Metal
				res = R.color.pTableElem_alkearth_end;
				break;
			case Element.TYPE_LANTHANOID: //Lanthanoid
				res = R.color.pTableElem_lanthanoid_end;
				break;
			case Element.TYPE_ACTINOID: //Actinoid
				res = R.color.pTableElem_actinoid_end;
				break;
			case Element.TYPE_TRANSMETAL: //Transition Metal
				res = R.color.pTableElem_transmetal_end;
				break;
			case Element.TYPE_OTHERMETAL: //Other Metals
				res = R.color.pTableElem_othermetal_end;
				break;
			case Element.TYPE_METALLOID: //Metalloids
				res = R.color.pTableElem_metalloid_end;
				break;
			case Element.TYPE_NONMETAL: //Nonmetals
				res = R.color.pTableElem_nonmetal_end;
				break;
			case Element.TYPE_HALOGEN: //Halogens
				res = R.color.pTableElem_halogen_end;
				break;
			case Element.TYPE_NOBLE: //Noble Gas
				res = R.color.pTableElem_noble_end;
				break;
			case Element.TYPE_UNKNOWN: //Unknown
				res = R.color.pTableElem_unknown_end;
				break;
		}	    	
		return res;
	}
	
	//state=0 solid
	//state=1 liquid
	//state=2 gas
	public int getState() {
	    return mState;
	}
	
	/**
	 * STATE_UNKNOWN has no icon and gives -1 like any other value.
	 */
	public int getStateIcon() {
		switch (mState) {
			case STATE_SOLID: return R.drawable.state_solid;
			case STATE_LIQUID: return R.drawable.state_liquid;
			case STATE_GAS: return R.drawable.state_gas;
			default: return -1;
		}
	}
	
	/**
	 * Unlike getStateIcon, STATE_UNKNOWN has its own color; only values outside 0 to 3 give -1.
	 */
	public int getTextColor() {
		switch (mState) {
			case STATE_SOLID: return R.color.pTableType_solid;
			case STATE_LIQUID: return R.color.pTableType_liquid;
			case STATE_GAS: return R.color.pTableType_gas;
			case STATE_UNKNOWN: return R.color.pTableType_unknown;
			default: return -1;
		}
	}
	
	
	/**
	 * Gets the group of this element.
	 * @return The group number, or 0 if unassigned
	 */	
	public int getGroup() {
    	return mGroup;
    }
	
	/**
	 * Gets the period of this element.
	 * @return The period number, or 0 if unassigned
	 */	
	public int getPeriod() {
    	return mPeriod;
    }
	
	/**
	 * Gets the element's atomic weight.
	 * @return It's weight in decimal
	 */
	public BigDecimal getWeight() {
		return mWeight;
	}
	
	/**
	 * Gets the element's atomic weight as text, in brackets and rounded if not known exactly.
	 * @return It's weight
	 */
	public String getWeightAsStr() {
		// Known weights go through Chemistry.formatWeight.
		if (getHasWeight()) {
			return Chemistry.formatWeight(mWeight);
		}
		else {
			// Math.round rounds half up, so 244.5 becomes "[245]" and 244.06 becomes "[244]".
			return "[" + Math.round(mWeight.doubleValue()) + "]";
		}
	}
	
	public boolean getHasWeight() {
		return mWeightKnown;
	}
	
	/**
	 * Gets the density of the element
	 * @return The density, or 0 if it's unknown
	 */
	public double getDensity() {
		return mDensity;
    }
	
	/**
	 * Gets the electron configuration
	 * @return The Electronic Configuration
	 */
	public String getElectronConfig() {
		return mElectrons;
    }
	
	/**
	 * Gets the Melting Point
	 * @return The melting point, 0 if unknown
	 */
	public int getMeltingPoint() {
		return mMeltPoint;
    }
	
	/**
	 * Gets the Boiling Point
	 * @return The boiling point, 0 if unknown
	 */
	public int getBoilingPoint() {
		return mBoilPoint;
    }
	
	/**
	 * Gets the Ionization energy 
	 * @return The ionization energy, or 0 if unknown
	 */
	public double getIonizationEnergy() {
		return mIonization;
    }
	
	/**
	 * Gets the year of discovery 
	 * @return The year of discovery, 0 if unknown, -1 if ancient times
	 */
	public int getDiscoveryYear() {		
		return mDiscoveryYear;
    }	
}
