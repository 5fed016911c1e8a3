/*
 * View-tree helpers for Android layouts. They cover a depth-first search for the first descendant
 * with a given simple class name, and a walk that runs a Callback on a ViewGroup's children,
 * optionally on nested layouts and their children. They also show and hide the keyboard and pick
 * the right background setter for the platform version. callAllChildren and getAllChildren build
 * on the private walk.
 */
package com.ralvafen.droidtools.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class EKLayoutUtils {
	public static interface Callback {
		public void run(View v);
	}

	@Deprecated
	public static Point getDisplaySize(Activity activity) {
		Point size = new Point();
		EKDisplayUtils.getDisplaySize(activity, size);

		return size;
	}

	public static void setBackground(View v, Drawable d) {
		// Below Jelly Bean setBackground does not exist, so the deprecated setBackgroundDrawable
		// is used; the class-level annotation silences its warning.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			v.setBackgroundDrawable(d);
		else
			v.setBackground(d);
	}

	/**
	 * A null class name matches any child, so this returns the first direct child of a ViewGroup,
	 * or null when there is none or v is not a ViewGroup.
	 */
	public static View getFirstChild(View v) { return getFirstChildOfClass(v, (String)null); }
	/**
	 * Matching is by simple name only, so a subclass does not match its parent class's name.
	 */
	public static View getFirstChildOfClass(View v, Class<?> cls) { return getFirstChildOfClass(v, cls.getSimpleName()); }

	public static View getFirstChildOfClass(View v, String className) {
		// Incredibly similar to EKLayoutUtils.walk().
		if(v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup)v;
			for(int i = 0; i < vg.getChildCount(); i++) {
				View child = vg.getChildAt(i);
				// Each child is tested before its own descendants and before later siblings, which
				// gives a depth-first pre-order search.
				if(className == null || className.equals(child.getClass().getSimpleName()))
					return child;

				child = getFirstChildOfClass(child, className);
				if(child != null) return child;
			}
		}

		return null;
	}

	// -----

	/**
	 * Run the specified callback on each child of v's view group.
	 *
	 * @return The number of children walked.
	 */
	public static int walk(View v, Callback callback) { return walk(v, callback, false, false);	}
	public static int walk(View v, Callback callback, boolean includeLayouts) { return walk(v, callback, includeLayouts, false); }

	/**
	 * Run the specified callback on each child of v's view group, descending into nested
	 * layouts as well.
	 *
	 * @return The number of children walked.
	 */
	public static int walkRecursive(View v, Callback callback) { return walk(v, callback, false, true); }
	public static int walkRecursive(View v, Callback callback, boolean includeLayouts) {	return walk(v, callback, includeLayouts, true); }

	@SuppressWarnings("ConstantConditions")
	private static int walk(View v, Callback callback, boolean includeLayouts, boolean recursive) {
		int walked = 0;
		if(v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup)v;

			for(int i = 0; i < vg.getChildCount(); i++) {
				View currentChild = vg.getChildAt(i);
				if(currentChild instanceof ViewGroup) {
					if(includeLayouts) callback.run(currentChild);
					if(recursive) walked += walk(currentChild, callback, includeLayouts, true);
				}
				else callback.run(currentChild);

				// The count includes every direct child, layouts too, even when the callback
				// skipped them. Example: take a group holding a TextView and a LinearLayout with
				// two Buttons, walked recursively without layouts. The callback runs three times,
				// but the count is 1 for the TextView, 2 from the nested walk and 1 for the
				// LinearLayout, returning 4.
				++walked;
			}
		}

		return walked;
	}

	// Convenience aliases
	public static void callAllChildren(View v, Callback callback) { walk(v, callback, false, false); }
	public static void callAllChildren(View v, Callback callback, boolean includeLayouts) { walk(v, callback, includeLayouts, false); }

	// -----

	public static void hideKeyboard(View focus) {
		if(focus != null) {
			InputMethodManager imm = (InputMethodManager)focus.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden through the window token of the given view; a null view does
			// nothing.
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static void showKeyboard(View focus) {
		if(focus != null) {
			InputMethodManager imm = (InputMethodManager)focus.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(focus, 0);
		}
	}

	// --- Array expansions

	/**
	 * Ignores layouts when walking (same as {@link #callAllChildren(View, Callback)}).
	 */
	public static ArrayList<View> getAllChildren(View v) {
		return getAllChildren(v, false);
	}

	public static ArrayList<View> getAllChildren(View v, boolean includeLayouts) {
		// Only direct children are collected, because this walk is not recursive.
		final ArrayList<View> views = new ArrayList<View>();
		walk(v, new Callback() {
			@Override
			public void run(View v) {
				views.add(v);
			}
		}, includeLayouts);

		return views;
	}
}
