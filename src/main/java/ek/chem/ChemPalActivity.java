/*
 * Gives this package its own activity, inheriting every behavior from the shared ek.chemlib
 * activity unchanged.
 */
package ek.chem;

public class ChemPalActivity extends ek.chemlib.ChemPalActivity {}
