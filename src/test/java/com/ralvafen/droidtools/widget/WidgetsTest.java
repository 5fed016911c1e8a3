/*
 * Exercises the library's custom widgets inside a launched app activity, using three helpers: one
 * builds attribute sets from id/value pairs, one measures and lays out a view at a fixed size, and
 * one sends a single touch event. Each test creates widgets from attributes as a layout would,
 * then checks the result through public getters or through a stub Canvas that records what onDraw
 * draws. The covered behaviour is upper-casing text and looking up fonts, pie bar colours and
 * chunk widths, preference boxes that expand, seek bar stepping and clamping, and panning and
 * scroll listeners.
 */
package com.ralvafen.droidtools.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvafen.droidtools.R;

import ek.chem.AppStart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	/**
	 * Takes alternating attribute ids (Integer) and string values, so an odd count throws
	 * ArrayIndexOutOfBoundsException and a wrong type throws ClassCastException; with no arguments
	 * it builds an empty set, which leaves each widget at its defaults.
	 */
	private static AttributeSet attrs(Object... pairs) {
		AttributeSetBuilder builder = Robolectric.buildAttributeSet();
		for (int i = 0; i < pairs.length; i += 2)
			builder.addAttribute((Integer) pairs[i], (String) pairs[i + 1]);
		return builder.build();
	}

	/**
	 * Both specs are EXACTLY, so the view ends up exactly width by height whatever it asks for;
	 * measure has to run before layout, because getWidth and the drawing code read the laid-out
	 * size.
	 */
	private static void layout(View view, int width, int height) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
			View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
	}

	/**
	 * The down time and the event time are both now and the meta state is 0, so the widget sees a
	 * fresh single-pointer event at (x, y) in its own coordinates.
	 */
	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void textWidgetsUpperCaseAndLookForFontsInAssets() throws Exception {
		Activity activity = AppStart.launch();
		// The allCaps attribute is given once and shared by four different TextView subclasses, so
		// each is checked for the same behaviour on text that is set after construction.
		AttributeSet caps = attrs(R.attr.allCaps, "true");
		TextView[] views = {new EKButton(activity, caps), new EKCheckBox(activity, caps),
			new EKChronometer(activity, caps), new EKEditText(activity, caps)};
		for (TextView view : views) {
			view.setText("Mass calc");
			assertEquals(view.getClass().getSimpleName(), "MASS CALC", view.getText().toString());
		}
		// A layout's own text goes through the caps attribute too.
		assertEquals("PERIODIC TABLE", new EKTitleView(activity, attrs(android.R.attr.text, "periodic table",
			R.attr.capsMode, "upper")).getText().toString());
		// Text given as android:text in the attributes has to come out upper-cased too, because
		// the constructor applies caps to it, not only setText.
		String[] given = {"start", "metals only", "kmno4"};
		TextView[] fromLayout = {new EKButton(activity, attrs(android.R.attr.text, given[0], R.attr.allCaps, "true")),
			new EKCheckBox(activity, attrs(android.R.attr.text, given[1], R.attr.allCaps, "true")),
			new EKEditText(activity, attrs(android.R.attr.text, given[2], R.attr.allCaps, "true"))};
		for (int i = 0; i < given.length; i++)
			assertEquals(given[i].toUpperCase(), fromLayout[i].getText().toString());
		// With no caps attribute, text keeps its case.
		EKEditText plain = new EKEditText(activity, attrs());
		plain.setText("Mass calc");
		assertEquals("Mass calc", plain.getText().toString());
		// The font name is looked up under the assets' fonts folder, and a missing file throws
		// from the constructor with that path in the message.
		try {
			new EKEditText(activity, attrs(R.attr.fontName, "Missing.ttf"));
			fail("a missing font is accepted");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("fonts/Missing.ttf"));
		}
	}

	@Test
	public void pieBarColoursAndChunks() throws Exception {
		Activity activity = AppStart.launch();
		List<Integer> defaults = new ArrayList<Integer>();
		// With no colorSet, from XML or from the code-only constructor, the palette is the default
		// one in its declared order.
		for (int color : EKPieBar.DEFAULT_COLOR_PALETTE)
			defaults.add(color);
		assertEquals(defaults, new EKPieBar(activity, attrs()).getColorList());
		EKPieBar built = new EKPieBar(activity);
		built.setPercentages(new String[] {"H"}, new double[] {100});
		assertEquals(defaults, built.getColorList());
		List<Integer> combined = new ArrayList<Integer>(defaults);
		// includeDefaultColors puts the defaults first and the given colours after them. "ff00"
		// has four digits, so it stays 0x0000ff00 with no alpha added; only six-digit values are
		// made opaque.
		combined.addAll(Arrays.asList(0x7fff0000, 0x0000ff00));
		assertEquals(combined, new EKPieBar(activity, attrs(R.attr.colorSet, "7fff0000,ff00",
			R.attr.includeDefaultColors, "true")).getColorList());

		// RRGGBB is opaque; AARRGGBB keeps its alpha
		assertEquals(Arrays.asList(0xFFFF0000, 0xFF00FF00), new EKPieBar(activity, attrs(R.attr.colorSet,
			"ff0000,00ff00")).getColorList());
		assertEquals(Arrays.asList(0x80112233, 0xFFFF0000), new EKPieBar(activity, attrs(R.attr.colorSet,
			"80112233,ffff0000")).getColorList());

		// Only two chunk colours are given, so a third chunk reuses the first colour.
		EKPieBar bar = new EKPieBar(activity, attrs(R.attr.colorSet, "7fff0000,ff00"));
		layout(bar, 300, 20);
		final List<Rect> rects = new ArrayList<Rect>();
		final List<Integer> colors = new ArrayList<Integer>();
		// The stub records each drawRect call with a copy of the rect, because the widget may
		// reuse its Rect object between calls.
		Canvas canvas = new Canvas() {
			@Override
			public void drawRect(Rect rect, Paint paint) {
				rects.add(new Rect(rect));
				colors.add(paint.getColor());
			}
		};
		// Ca(OH)2: the chunks follow the order given; the last one reaches the edge at 100%
		bar.setPercentages(new String[] {"Ca", "O", "H"}, new double[] {54.09, 43.19, 2.72});
		// Trace at 300 px: 54.09% gives 162.27, truncated to 162; the running total 97.28% gives
		// 291.84, truncated to 291; the last chunk is stretched to 300 because the shares add up
		// to 100. The first rect is the full-width background.
		bar.onDraw(canvas);
		assertEquals(Arrays.asList(new Rect(0, 0, 300, 20), new Rect(0, 0, 162, 20), new Rect(162, 0, 291, 20),
			new Rect(291, 0, 300, 20)), rects);
		// The background uses DEFAULT_BACKGROUND, and the chunks then cycle through the colour
		// set: first, second, first.
		assertEquals(Arrays.asList(EKPieBar.DEFAULT_BACKGROUND, 0x7fff0000, 0x0000ff00, 0x7fff0000), colors);

		// under 100%: nothing stretched, a sliver still shows as one pixel
		Map<String, Double> parts = new LinkedHashMap<String, Double>();
		parts.put("Fe", 50.0);
		parts.put("e", 0.1);
		// A LinkedHashMap keeps insertion order, so Fe is drawn before e.
		bar.setPercentages(parts);
		rects.clear();
		bar.onDraw(canvas);
		// 50% of 300 is 150, and nothing is stretched because the total is 50.1%; e's 0.1% is 0.3
		// px, but it still gets the one pixel from 150 to 151.
		assertEquals(Arrays.asList(new Rect(0, 0, 300, 20), new Rect(0, 0, 150, 20), new Rect(150, 0, 151, 20)), rects);
	}

	/**
	 * These ids are returned by the overridden getIdentifier and also set on the child views, so a
	 * name lookup by the box finds those children.
	 */
	private static final int EXPAND_PREFS = 0x7f7f0001, DATA_LABEL = 0x7f7f0002;

	/** A caller's context whose resources hold the ids EKPrefBox looks up by name. */
	private static Context caller(Activity activity) {
		Resources own = activity.getResources();
		// Only getIdentifier is overridden, for the two names the box asks for; every other name
		// falls through to the real lookup. The assets, metrics and configuration are the
		// activity's own.
		final Resources resources = new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
			@Override
			public int getIdentifier(String name, String type, String pkg) {
				return name.equals("expand_prefs") ? EXPAND_PREFS : name.equals("data_label") ? DATA_LABEL
					: super.getIdentifier(name, type, pkg);
			}
		};
		return new ContextWrapper(activity) {
			@Override
			public Resources getResources() {
				return resources;
			}
		};
	}

	/**
	 * The box gets a 0 to 100 range with step 10, then an expander button and a data label with
	 * the ids it looks up, and it is laid out only after they are added.
	 */
	private static EKPrefBoxSlider slider(Context context, String disabled) {
		EKPrefBoxSlider box = new EKPrefBoxSlider(context, attrs(R.attr.disabled, disabled,
			R.attr.minValue, "0", R.attr.maxValue, "100", R.attr.stepValue, "10"));
		ImageButton expander = new ImageButton(context);
		expander.setId(EXPAND_PREFS);
		TextView label = new TextView(context);
		label.setId(DATA_LABEL);
		box.addView(expander);
		box.addView(label);
		layout(box, 400, 300);
		return box;
	}

	@Test
	public void prefBoxSliderExpandsAndShowsItsProgress() throws Exception {
		Context context = caller(AppStart.launch());
		EKPrefBoxSlider box = slider(context, "false");
		View expander = box.findViewById(EXPAND_PREFS);
		// The option box starts out GONE, and each click on the expander toggles it.
		assertEquals(View.GONE, box.mOptionBox.getVisibility());
		expander.performClick();
		assertEquals(View.VISIBLE, box.mOptionBox.getVisibility());
		// Lays the box out again because the option box has just become visible and its seek bar
		// has no size yet.
		layout(box, 400, 300);
		// a touch at 0.37 of the bar: 37, rounded to the step
		View seekBar = box.mOptionBox.getChildAt(0);
		// The touch is at 0.37 of the bar's width, which gives 37 on a 0 to 100 scale; the nearest
		// step of 10 is 40, and the label shows the same value as text.
		touch(seekBar, MotionEvent.ACTION_DOWN, seekBar.getWidth() * 0.37f, 50);
		assertEquals(40, box.getProgress());
		assertEquals("40", ((TextView) box.findViewById(DATA_LABEL)).getText().toString());
		expander.performClick();
		assertEquals(View.GONE, box.mOptionBox.getVisibility());

		// A plain box shows and hides its option box too
		EKPrefBox plain = new EKPrefBox(context, attrs());
		ImageButton plainExpander = new ImageButton(context);
		plainExpander.setId(EXPAND_PREFS);
		plain.addView(plainExpander);
		layout(plain, 400, 300);
		plainExpander.performClick();
		assertEquals(View.VISIBLE, plain.mOptionBox.getVisibility());

		// A disabled box hides its expander as INVISIBLE, so it still takes its space, and a click
		// on it leaves the box collapsed.
		EKPrefBoxSlider disabled = slider(context, "true");
		assertEquals(View.INVISIBLE, disabled.findViewById(EXPAND_PREFS).getVisibility());
		disabled.findViewById(EXPAND_PREFS).performClick();
		assertTrue(disabled.isCollapsed());
		assertEquals(View.GONE, disabled.mOptionBox.getVisibility());
	}

	@Test
	public void seekBarTouchKeepsWithinRangeAndStep() throws Exception {
		Activity activity = AppStart.launch();
		EKSeekBar seekBar = new EKSeekBar(activity, attrs(R.attr.minValue, "10", R.attr.maxValue, "50",
			R.attr.stepValue, "5", R.attr.borderSize, "2"));
		// The seek bar sits inside a parent so that layout gives it the parent's full 404 by 100
		// px.
		FrameLayout parent = new FrameLayout(activity);
		parent.addView(seekBar);
		layout(parent, 404, 100);
		// 10 + x / 404 * 40, rounded to a step of 5
		float[] xs = {175, 190, -40, 600};
		int[] progress = {25, 30, 10, 50};
		for (int i = 0; i < xs.length; i++) {
			touch(seekBar, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, xs[i], 50);
			assertEquals("x " + xs[i], progress[i], seekBar.getProgress());
		}
		// not sloping: the selection up to 30 and the slider mark (after the bar) are rectangles
		final List<RectF> drawn = new ArrayList<RectF>();
		// Progress 30 is halfway through the 10 to 50 range. The track inside the 2 px border is
		// 400 px wide, so the selection ends at 2 + 200 = 202, inset by 2 at the top and bottom;
		// the mark spans 200 to 204 over the full height.
		seekBar.setProgress(30);
		seekBar.onDraw(new Canvas() {
			@Override
			public void drawPath(Path path, Paint paint) {
				RectF rect = new RectF();
				// isRect fills rect only when the path is an axis-aligned rectangle; any other
				// shape is recorded as null, so a sloped path fails the comparison.
				drawn.add(path.isRect(rect) ? rect : null);
			}
		});
		// Element 0 is skipped, so only the second and third paths drawn are compared.
		assertEquals(Arrays.asList(new RectF(2, 2, 202, 98), new RectF(200, 0, 204, 100)), drawn.subList(1, 3));
		try {
			// A range whose min equals its max is rejected in the constructor, and the message
			// names maxValue.
			new EKSeekBar(activity, attrs(R.attr.minValue, "10", R.attr.maxValue, "10"));
			fail("an empty range is accepted");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("maxValue"));
		}
	}

	@Test
	public void pannableLayoutPansWithinTheOverhang() throws Exception {
		Activity activity = AppStart.launch();
		EKPannableLayout pannable = new EKPannableLayout(activity, attrs());
		View child = new View(activity);
		// Child 1000 by 800 inside a 400 by 300 view leaves an overhang of 600 by 500, which
		// bounds the scroll.
		child.setMinimumWidth(1000);
		child.setMinimumHeight(800);
		pannable.addView(child, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layout(pannable, 400, 300);
		final List<String> heard = new ArrayList<String>();
		pannable.setOnScrollListener(new EKScrollListener() {
			@Override
			public void onScrollChanged(ViewGroup container, int x, int y, int oldx, int oldy) {
				heard.add(x + "," + y);
			}
		});

		// A drag from (300,250) to (100,150) moves the content by 200,100, and the listener hears
		// it once.
		touch(pannable, MotionEvent.ACTION_DOWN, 300, 250);
		touch(pannable, MotionEvent.ACTION_MOVE, 100, 150);
		assertEquals(Arrays.asList("200,100"), heard);
		// The drag would reach 800,750, but it is clamped to the overhang, 600,500.
		touch(pannable, MotionEvent.ACTION_MOVE, -500, -500);
		assertEquals(600, pannable.getScrollX());
		assertEquals(500, pannable.getScrollY());
		// The drag would reach 0,-150, so y is clamped to 0.
		touch(pannable, MotionEvent.ACTION_MOVE, 300, 400);
		assertEquals(Arrays.asList("200,100", "600,500", "0,0"), heard);
		// a cancelled drag is over: the next gesture waits for the touch slop again
		touch(pannable, MotionEvent.ACTION_CANCEL, 300, 400);
		touch(pannable, MotionEvent.ACTION_DOWN, 300, 250);
		// A 3 px move stays below the touch slop after the cancel, so nothing scrolls.
		touch(pannable, MotionEvent.ACTION_MOVE, 297, 250);
		assertEquals(0, pannable.getScrollX());
		// a fling, then a touch stops it where it is
		for (int x = 250; x >= 150; x -= 50) {
			// The sleeps spread the three moves (250, 200, 150) over time, so the release has a
			// velocity and starts a fling.
			SystemClock.sleep(20);
			touch(pannable, MotionEvent.ACTION_MOVE, x, 250);
		}
		touch(pannable, MotionEvent.ACTION_UP, 150, 250);
		SystemClock.sleep(50);
		pannable.computeScroll();
		int stopped = pannable.getScrollX();
		// After 50 ms the fling has carried the scroll further than a plain drag to that point
		// would.
		assertTrue(stopped > 150);
		// A DOWN during the fling stops it: 100 ms later, computeScroll leaves scrollX where it
		// was.
		touch(pannable, MotionEvent.ACTION_DOWN, 150, 250);
		SystemClock.sleep(100);
		pannable.computeScroll();
		assertEquals(stopped, pannable.getScrollX());
		try {
			// The layout takes exactly one child, so adding a second throws IllegalStateException.
			pannable.addView(new View(activity));
			fail("a second child is accepted");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void scrollViewsTellTheirListeners() throws Exception {
		Activity activity = AppStart.launch();
		final List<String> heard = new ArrayList<String>();
		EKScrollView vertical = new EKScrollView(activity, attrs());
		View tall = new View(activity);
		tall.setMinimumHeight(2000);
		vertical.addView(tall);
		layout(vertical, 400, 300);
		vertical.setOnScrollListener(new EKScrollViewListener() {
			@Override
			public void onScrollChanged(EKScrollView view, int x, int y, int oldx, int oldy) {
				heard.add("v " + y + " from " + oldy);
			}
		});
		EKHorizontalScrollView horizontal = new EKHorizontalScrollView(activity, attrs());
		View wide = new View(activity);
		wide.setMinimumWidth(2000);
		horizontal.addView(wide);
		layout(horizontal, 400, 300);
		horizontal.setOnScrollListener(new EKScrollListener() {
			@Override
			public void onScrollChanged(ViewGroup view, int x, int y, int oldx, int oldy) {
				heard.add("h " + x + " from " + oldx);
			}
		});

		// scrollTo on each view reports to its own listener once, with the old and new offsets.
		vertical.scrollTo(0, 500);
		horizontal.scrollTo(700, 0);
		assertEquals(Arrays.asList("v 500 from 0", "h 700 from 0"), heard);

		// frozen: a drag does not scroll; unfrozen it does
		vertical.setIsScrollable(false);
		touch(vertical, MotionEvent.ACTION_DOWN, 200, 250);
		touch(vertical, MotionEvent.ACTION_MOVE, 200, 50);
		touch(vertical, MotionEvent.ACTION_UP, 200, 50);
		assertEquals(500, vertical.getScrollY());
		vertical.setIsScrollable(true);
		touch(vertical, MotionEvent.ACTION_DOWN, 200, 250);
		touch(vertical, MotionEvent.ACTION_MOVE, 200, 50);
		assertTrue(vertical.getScrollY() > 500);
		// Three entries in all: two from scrollTo, none from the frozen drag, and one from the
		// single move of the unfrozen drag.
		assertEquals(3, heard.size());
	}
}
