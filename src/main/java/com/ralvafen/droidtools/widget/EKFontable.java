/*
 * Lets callers set a widget's font by Typeface or asset name.
 */
package com.ralvafen.droidtools.widget;

import android.graphics.Typeface;

public interface EKFontable {
    void setFont(Typeface tf);

    void setFont(String typeface);

    void format();
}
