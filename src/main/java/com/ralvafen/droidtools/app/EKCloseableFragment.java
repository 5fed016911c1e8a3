package com.ralvafen.droidtools.app;

/**
 * This interface must be implemented to give behavior to the fragment
 * if the back button and home button are pressed.
 */
public interface EKCloseableFragment {
    /**
     * This method is called when the "back" button is pressed
     * while the fragment's containing screen is closing.
     *
     * @return result of the handling, reported back to the caller
     */
    boolean onBackButton();

    /**
     * This method is called when the "home" button is pressed
     * while the fragment's containing screen is closing.
     * See onBackButton for more details
     */
    boolean onHomeButton();
}
