/*
 * Tests the periodic table surface by tapping and pinching at pixel coordinates, in a fixed 640 by
 * 360 dp landscape configuration. cell() computes the on-screen centre of a table cell at scale 1
 * from the view's size; once a test has zoomed, that point is mapped through getImageViewMatrix()
 * before it is tapped. touch() builds a multi-pointer MotionEvent from coordinate pairs and idles
 * the looper after each dispatch, and tap() and pinch() chain it into gestures. surface() idles
 * before each lookup because the surface is inflated again after a pause.
 */
package ek.chemlib.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ek.chem.AppStart;
import ek.chem.ChemPalActivity;
import ek.chem.R;
import ek.chemlib.pinchimg.ImageViewTouch;

/** The periodic table screen, tapped and pinched at view coordinates. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class PeriodicTableTest {
	private ChemPalActivity activity;

	private PeriodicTableImage surface() {
		shadowOf(Looper.getMainLooper()).idle();
		return (PeriodicTableImage) activity.findViewById(R.id.pTableSurface);
	}

	/** Centre of a cell at scale 1: 18 columns, 9 rows with a gap before the last two; blocks of 11 units, 1-unit margins, a 5-unit gap, in whole pixels. */
	private static float[] cell(View v, int group, int period) {
		// Groups above 100 mark the two detached rows: {103, 6} gives column 103 - 101 = 2 of row
		// 6 + 1 = 7.
		boolean detached = group > 100;
		int col = detached ? group - 101 : group - 1, row = detached ? period + 1 : period - 1;
		// The smaller fit decides. For a 1000 by 500 view: min(48.67, 51.16) = 48.67, so margin 4,
		// face 48, step 52 and gap 22, then x0 = (1000 - 936 + 4) / 2 = 34 and y0 = (500 - 468 -
		// 22) / 2 = 5.
		float block = Math.min(11f * v.getHeight() / 113, 11f * v.getWidth() / 215);
		int margin = (int) (block / 11), face = (int) block, step = margin + face, gap = (int) (block * 5 / 11);
		int x0 = (v.getWidth() - step * 18 + margin) / 2, y0 = (v.getHeight() - step * 9 - gap) / 2;
		// Rows past index 6 add the gap; the centre is half a face into the cell.
		return new float[] { x0 + step * col + face / 2f, y0 + step * row + (row > 6 ? gap : 0) + face / 2f };
	}

	private static void touch(View v, int action, float... xy) {
		// Coordinates come in x,y pairs, one pair per pointer, with pointer ids 0, 1 and so on in
		// order.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Down time equals event time; meta state, buttons and flags are zero, and precision is 1.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(View v, float[] xy) {
		touch(v, MotionEvent.ACTION_DOWN, xy);
		touch(v, MotionEvent.ACTION_UP, xy);
	}

	/** Two fingers about the view's centre: the pinch starts at half-span a, goes to b, then moves by (dx, dy). */
	private static void pinch(View v, float a, float b, float dx, float dy) {
		float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
		// The fingers start at 0.8a and move out to a, so the detector sees motion before the span
		// that counts; the scale then follows b / a, e.g. 100 to 300 gives 3×, as the zoom test
		// expects.
		touch(v, MotionEvent.ACTION_DOWN, cx - a * 0.8f, cy);
		// The second pointer's index is shifted into the action bits, so this is pointer 1 going
		// down.
		touch(v, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - a * 0.8f, cy, cx + a * 0.8f, cy);
		touch(v, MotionEvent.ACTION_MOVE, cx - a, cy, cx + a, cy);
		touch(v, MotionEvent.ACTION_MOVE, cx - b, cy, cx + b, cy);
		touch(v, MotionEvent.ACTION_MOVE, cx + dx - b, cy + dy, cx + dx + b, cy + dy);
		touch(v, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx + dx - b, cy + dy, cx + dx + b, cy + dy);
		touch(v, MotionEvent.ACTION_UP, cx + dx - b, cy + dy);
	}

	private String panel(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tapCellFillsPanelAndPanelOpensData() throws Exception {
		activity = AppStart.launch();
		tap(surface(), cell(surface(), 8, 4));
		assertEquals("Fe Iron 26 55.845 g/mol", panel(R.id.pt_info_short) + " " + panel(R.id.pt_info_long) + " "
				+ panel(R.id.pt_info_index) + " " + panel(R.id.pt_info_weight));
		// Hydrogen, the first selection, is translucent again in the picture a pinch shows
		float[] h = cell(surface(), 1, 1);
		// Half a cell face less 2 pixels, so the point read lies just inside hydrogen's top-left
		// corner.
		float edge = Math.min(11f * surface().getHeight() / 113, 11f * surface().getWidth() / 215) / 2 - 2;
		Bitmap shown = ((BitmapDrawable) surface().getDrawable()).getBitmap();
		// The pixel is read from the drawable's bitmap, which the NATIVE graphics mode actually
		// renders.
		assertEquals(200, Color.alpha(shown.getPixel((int) (h[0] - edge), (int) (h[1] - edge))));

		// The info panel opens the data screen of the selected element and adds one back-stack
		// entry.
		activity.findViewById(R.id.pTableDataView).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_details) instanceof ElementDataFragment);
		assertEquals("Iron", ((TextView) activity.findViewById(R.id.elemdata_longname)).getText().toString());
		assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void detachedRowsStateIconsAndEmptyPanel() throws Exception {
		activity = AppStart.launch();
		String[] symbols = { "La", "Lr", "Hg", "He" };
		// {103, 6} and {117, 7} fall in the detached rows: columns 2 and 16 of rows 7 and 8.
		int[][] cells = { { 103, 6 }, { 117, 7 }, { 12, 6 }, { 18, 1 } };
		int[] icons = { R.drawable.state_solid, R.drawable.state_solid, R.drawable.state_liquid, R.drawable.state_gas };
		ImageView icon = (ImageView) activity.findViewById(R.id.pt_info_icon);
		for (int i = 0; i < cells.length; i++) {
			tap(surface(), cell(surface(), cells[i][0], cells[i][1]));
			assertEquals(symbols[i], panel(R.id.pt_info_short));
			assertEquals(View.VISIBLE, icon.getVisibility());
			// The icon follows the element's state: solid for La and Lr, liquid for Hg, gas for
			// He.
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}

		// No symbol shown: tapping the panel opens nothing.
		((TextView) activity.findViewById(R.id.pt_info_short)).setText("");
		Fragment table = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_details);
		activity.findViewById(R.id.pTableDataView).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(table, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_details));
	}

	@Test
	public void pinchZoomsWithinLimitsPansAndHitTestsFollow() throws Exception {
		activity = AppStart.launch();
		PeriodicTableImage v = surface();
		// A pinch about the centre from half-span 100 to 300 zooms 3× and leaves the centre fixed.
		pinch(v, 100, 300, 0, 0);
		assertEquals(3f, v.getScale(), 0.01f);
		float[] c = { v.getWidth() / 2f, v.getHeight() / 2f };
		v.getImageViewMatrix().mapPoints(c);
		assertEquals(v.getWidth() / 2f, c[0], 1f);
		assertEquals(v.getHeight() / 2f, c[1], 1f);

		// Cell centres are computed at scale 1 and mapped through the current matrix to find them
		// on screen.
		float[] co = cell(v, 9, 4);
		v.getImageViewMatrix().mapPoints(co);
		tap(v, co);
		assertEquals("Co", panel(R.id.pt_info_short));

		float[] before = cell(v, 1, 1);
		v.getImageViewMatrix().mapPoints(before);
		// An equal-span pinch only pans: the cell moves by the drag of (-30, -20).
		pinch(v, 100, 100, -30, -20);
		float[] after = cell(v, 1, 1);
		v.getImageViewMatrix().mapPoints(after);
		assertEquals(before[0] - 30, after[0], 1f);
		assertEquals(before[1] - 20, after[1], 1f);
		float[] ni = cell(v, 10, 4);
		v.getImageViewMatrix().mapPoints(ni);
		tap(v, ni);
		assertEquals("Ni", panel(R.id.pt_info_short));

		// Another 3× pinch stops at 6, not 9; shrinking by 3 then gives 2, and shrinking again
		// stops at 1 with an identity matrix.
		pinch(v, 100, 300, 0, 0);
		assertEquals(6f, v.getScale(), 0.001f);
		pinch(v, 300, 100, 0, 0);
		assertEquals(2f, v.getScale(), 0.01f);
		pinch(v, 300, 100, 0, 0);
		assertEquals(1f, v.getScale(), 0.001f);
		assertTrue(v.getImageViewMatrix().isIdentity());

		// Released below 1x: a timed zoom back.
		v.zoomTo(0.5f);
		// Lifting below 1× starts a timed zoom back to 1, which finishes within 100 ms of looper
		// time.
		touch(v, MotionEvent.ACTION_UP, 10, 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1f, v.getScale(), 0.001f);

		// A fling whose down event the detector did not see
		ImageViewTouch flung = new ImageViewTouch(activity) {};
		long t = SystemClock.uptimeMillis();
		// Only moves and an up reach the view; the test passes as long as no exception is thrown.
		for (int i = 0; i < 3; i++)
			flung.onTouchEvent(MotionEvent.obtain(t, t + 10 * i, i < 2 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
					10 + 100 * i, 10, 0));
	}

	@Test
	public void pauseAndResumeInflateTheSurfaceAgain() throws Exception {
		AppStart.launch();
		// A second activity is built and taken through setup, and its surface is the one checked.
		ActivityController<ChemPalActivity> controller = Robolectric.buildActivity(ChemPalActivity.class).setup();
		activity = controller.get();
		PeriodicTableImage old = surface();
		ViewGroup holder = (ViewGroup) activity.findViewById(R.id.pTableContainer);
		// Pausing empties the container; resuming inflates a new surface, which still hit-tests
		// correctly.
		controller.pause();
		assertEquals(0, holder.getChildCount());
		controller.resume();
		PeriodicTableImage v = surface();
		assertEquals(1, holder.getChildCount());
		assertNotSame(old, v);
		// Group 1, period 2 is lithium.
		tap(v, cell(v, 1, 2));
		assertEquals("Li", panel(R.id.pt_info_short));
	}
}
