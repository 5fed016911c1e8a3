/*
 * Puts a periodic-table surface into a holder layout and takes it out again, ignoring null
 * holders; also keeps two static fields shared across the process.
 */
package ek.chemlib.commons;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import ek.chem.R;

public class ViewOwner {
    public static boolean isPremium;
    public static String appId;

    public static void hidePeriodic(final LinearLayout periodicHolder) {
        if (periodicHolder != null)
            periodicHolder.removeAllViews();
    }
    public static void showPeriodic(final LinearLayout periodicHolder) {
        if (periodicHolder != null) {
            LayoutInflater inflater = LayoutInflater.from(periodicHolder.getContext());
            // Inflated with the holder only for layout params, then added after clearing, so the
            // holder ends up with just this view.
            View surface = inflater.inflate(R.layout.ek_periodic_surface, periodicHolder, false);
            hidePeriodic(periodicHolder);
            periodicHolder.addView(surface);
        }
    }
}
