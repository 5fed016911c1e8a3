/*
 * Robolectric tests of assorted droidtools helpers: vector equality in hash sets, string escaping
 * and trimming, and the caps modes of EKTextView and EKTitleView. They also cover view-tree
 * walking and the soft keyboard, theme, colour and activity utilities, and contact lookups against
 * a fake contacts provider. Most of the tests launch an activity through AppStart.launch to get a
 * themed Context.
 */
package com.ralvafen.droidtools.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Point;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvafen.droidtools.R;
import com.ralvafen.droidtools.data.EKVector3;
import com.ralvafen.droidtools.data.EKVector3f;
import com.ralvafen.droidtools.telephony.EKContactUtils;
import com.ralvafen.droidtools.widget.EKTextView;
import com.ralvafen.droidtools.widget.EKTitleView;

import ek.chem.AppStart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	@Test
	public void vectorsAreEqualInCollections() {
		assertTrue(new HashSet<Object>(Arrays.asList(new EKVector3(1, 2, 3))).contains(new EKVector3(1, 2, 3)));
		// The test expects 0 and -0f to match; Float.equals and Float.hashCode on their own would
		// tell those two apart.
		assertTrue(new HashSet<Object>(Arrays.asList(new EKVector3f(1, 0, 3))).contains(new EKVector3f(1, -0f, 3)));
	}

	@Test
	public void stringUtils() {
		assertTrue(EKStringUtils.containsIgnoreCase("Sodium Chloride", "CHLORIDE"));
		assertFalse(EKStringUtils.containsIgnoreCase("Sodium", "sodium chloride"));
		// A needle longer than the subject is never contained; a short needle that is absent gives
		// false too.
		assertFalse(EKStringUtils.containsIgnoreCase("Sodium", "x"));

		String subject = "C:\\data, H2O; 18.02";
		String escaped = EKStringUtils.escape(subject, new char[] {',', ';', '\\'});
		// Each listed character gets a backslash before it, the backslash included, so the raw
		// text C:\data, H2O; 18.02 becomes C:\\data\, H2O\; 18.02.
		assertEquals("C:\\\\data\\, H2O\\; 18.02", escaped);
		// Unescaping with the same set, given here as a List, restores the subject; the String-set
		// overloads on the next line round-trip as well.
		assertEquals(subject, EKStringUtils.unescape(escaped, Arrays.asList(',', ';', '\\')));
		assertEquals(subject, EKStringUtils.unescape(EKStringUtils.escape(subject, ","), ","));

		// Characters from the set are stripped from both ends only, so the inner "- " survives.
		assertEquals("a- b", EKStringUtils.trim(" *a- b* ", " *"));
		// A string made only of set characters trims to empty, as does the empty string.
		assertEquals("", EKStringUtils.trim("-*-", "*-"));
		assertEquals("", EKStringUtils.trim("", "-"));
	}

	/**
	 * Returns the view's text after setText, so the assertions see the form the view stored rather
	 * than the argument.
	 */
	private static CharSequence shown(TextView view, String text) {
		view.setText(text);
		return view.getText();
	}

	@Test
	public void capsModesThroughTextViews() throws Exception {
		Activity activity = AppStart.launch();
		assertEquals("Molar Mass Calculator", shown(new EKTextView(activity, Robolectric.buildAttributeSet()
			.addAttribute(R.attr.capsMode, "words").build()), "molar mass calculator").toString());
		assertEquals("Balanced. Now check it!", shown(new EKTextView(activity, Robolectric.buildAttributeSet()
			.addAttribute(R.attr.capsMode, "sentence").build()), "balanced. now check it!").toString());
		assertEquals("h2so4", shown(new EKTitleView(activity, Robolectric.buildAttributeSet()
			.addAttribute(R.attr.capsMode, "lower").build()), "H2SO4").toString());
		assertEquals("NACL", shown(new EKTitleView(activity, Robolectric.buildAttributeSet()
			.addAttribute(R.attr.allCaps, "true").build()), "NaCl").toString());
		// With no caps attribute the text comes back unchanged.
		assertEquals("NaCl", shown(new EKTextView(activity, Robolectric.buildAttributeSet().build()), "NaCl").toString());

		// small caps: upper case, the lower-case runs shrunk
		Spanned small = (Spanned) shown(new EKTextView(activity, Robolectric.buildAttributeSet()
			.addAttribute(R.attr.capsMode, "smallcaps").build()), "Iron Ore");
		// Small caps turns the text upper case and marks each former lower-case run with a
		// RelativeSizeSpan.
		assertEquals("IRON ORE", small.toString());
		RelativeSizeSpan[] spans = small.getSpans(0, small.length(), RelativeSizeSpan.class);
		assertEquals(2, spans.length);
		// The first span covers positions 1 to 4, the letters that were "ron"; the second span, on
		// the other run, is checked for a 0.75 size.
		assertEquals(1, small.getSpanStart(spans[0]));
		assertEquals(4, small.getSpanEnd(spans[0]));
		assertEquals(0.75f, spans[1].getSizeChange(), 0);

		try {
			new EKTextView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.capsMode, "shout").build());
			fail("an invalid capsMode is accepted");
		} catch (RuntimeException e) {
			// An unknown capsMode must throw, with the bad value quoted in the message.
			assertTrue(e.getMessage(), e.getMessage().contains("\"shout\""));
		}
	}

	@Test
	public void layoutUtils() throws Exception {
		Activity activity = AppStart.launch();
		LinearLayout root = new LinearLayout(activity);
		TextView text = new TextView(activity);
		FrameLayout frame = new FrameLayout(activity);
		Button button = new Button(activity);
		ImageView image = new ImageView(activity);
		CheckBox check = new CheckBox(activity);
		root.addView(text);
		root.addView(frame);
		frame.addView(button);
		frame.addView(image);
		// The tree is root containing text, frame and check, with button and image inside frame.
		root.addView(check);

		assertSame(text, EKLayoutUtils.getFirstChild(root));
		// The search reaches the views nested in frame and can match either by class or by simple
		// class name; an EditText is not found, which gives null.
		assertSame(button, EKLayoutUtils.getFirstChildOfClass(root, Button.class));
		assertSame(image, EKLayoutUtils.getFirstChildOfClass(root, "ImageView"));
		assertSame(null, EKLayoutUtils.getFirstChildOfClass(root, EditText.class));

		final List<View> seen = new ArrayList<View>();
		EKLayoutUtils.Callback collect = new EKLayoutUtils.Callback() {
			@Override
			public void run(View v) {
				seen.add(v);
			}
		};
		// walk returns 3, the number of direct children, but calls back only for the two that are
		// not ViewGroups.
		assertEquals(3, EKLayoutUtils.walk(root, collect));
		assertEquals(Arrays.asList(text, check), seen);
		seen.clear();
		// walkRecursive counts all five descendants and calls back only for the leaves unless
		// passed true, which adds frame in tree order.
		assertEquals(5, EKLayoutUtils.walkRecursive(root, collect));
		assertEquals(Arrays.asList(text, button, image, check), seen);
		seen.clear();
		assertEquals(5, EKLayoutUtils.walkRecursive(root, collect, true));
		assertEquals(Arrays.<View>asList(text, frame, button, image, check), seen);
		// getAllChildren gives the direct children, without ViewGroups by default and with them
		// when passed true.
		assertEquals(Arrays.asList(text, check), EKLayoutUtils.getAllChildren(root));
		assertEquals(Arrays.asList(text, frame, check), EKLayoutUtils.getAllChildren(root, true));

		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		Point size = EKLayoutUtils.getDisplaySize(activity);
		// The display size should match the DisplayMetrics width and height in pixels.
		assertEquals(new Point(metrics.widthPixels, metrics.heightPixels), size);

		EditText field = new EditText(activity);
		activity.setContentView(field);
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		EKLayoutUtils.showKeyboard(field);
		// Soft keyboard visibility is read through the InputMethodManager shadow.
		assertTrue(shadowOf(imm).isSoftInputVisible());
		EKLayoutUtils.hideKeyboard(field);
		assertFalse(shadowOf(imm).isSoftInputVisible());
		// A null view must be accepted without throwing.
		EKLayoutUtils.hideKeyboard(null);
	}

	@Test
	public void themeColorAndActivityUtils() throws Exception {
		Activity activity = AppStart.launch();
		// Both theme lookups must resolve to a nonzero resource id.
		assertTrue(EKThemeUtils.getSelectableItemBackground(activity.getTheme()) != 0);
		assertTrue(EKThemeUtils.getActivatedBackground(activity.getTheme()) != 0);
		// a colour given as a literal is no resource
		assertEquals(0, EKThemeUtils.getAttribute(activity.getTheme(), ek.chem.R.attr.colorPrimary));

		// applyAlpha replaces the top byte: 0xFF112233 with alpha 0x80 gives 0x80112233.
		assertEquals(0x80112233, EKColor.applyAlpha(0xFF112233, 0x80));
		// An alpha of 0x100 is expected to end up as alpha 0x00, its low 8 bits, and the colour's
		// own alpha 0x7F is dropped.
		assertEquals(0x00112233, EKColor.applyAlpha(0x7F112233, 0x100));

		// isDebugMode follows FLAG_DEBUGGABLE on the app's ApplicationInfo, which is cleared and
		// then set here.
		activity.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
		assertFalse(EKActivityUtils.isDebugMode(activity));
		activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		assertTrue(EKActivityUtils.isDebugMode(activity));

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://en.wikipedia.org/wiki/Helium"));
		EKActivityUtils.startIntentWithAnimation(activity, intent, android.R.anim.fade_in, android.R.anim.fade_out);
		// The very same Intent object must be started, with fade_in as the enter transition.
		assertSame(intent, shadowOf(activity).getNextStartedActivity());
		assertEquals(android.R.anim.fade_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
		EKActivityUtils.finishWithAnimation(activity, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		assertTrue(activity.isFinishing());
		// Finishing with an animation sets slide_out_right as the exit transition.
		assertEquals(android.R.anim.slide_out_right, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
	}

	/** A contacts provider holding two numbers of Ada and one of Bob. */
	public static class Contacts extends ContentProvider {
		/**
		 * Each row is id, display name and number; Ada has two numbers, so her id appears twice.
		 */
		private static final String[][] ROWS = {
			{"1", "Ada Lovelace", "+44 20 7946 0001"}, {"1", "Ada Lovelace", "555-0101"}, {"2", "Bob", "555-0102"}};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A null projection asks for all three columns.
			String[] columns = projection != null ? projection
				: new String[] {ContactsContract.Data._ID, ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
			MatrixCursor cursor = new MatrixCursor(columns);
			// A phone_lookup URI keeps only the rows whose number equals the URI's last segment;
			// any other URI returns every row.
			boolean lookup = uri.getPathSegments().get(0).equals("phone_lookup");
			for (String[] row : ROWS) {
				if (lookup && !row[2].equals(uri.getLastPathSegment()))
					continue;
				MatrixCursor.RowBuilder out = cursor.newRow();
				// Any column other than the id and the display name is filled with the number.
				for (String column : columns)
					out.add(column.equals(ContactsContract.Data._ID) ? row[0]
						: column.equals(ContactsContract.Data.DISPLAY_NAME) ? row[1] : row[2]);
			}
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void contactUtils() throws Exception {
		Activity activity = AppStart.launch();
		// Registering the provider under ContactsContract.AUTHORITY lets the helper's contact
		// queries reach this fake provider.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);

		assertEquals("Ada Lovelace", EKContactUtils.findContactNameByNumber(activity, "+44 20 7946 0001"));
		// A number that is in no row gives null.
		assertEquals(null, EKContactUtils.findContactNameByNumber(activity, "555-0199"));

		List<EKContactUtils.ContactData> list = EKContactUtils.getContactsList(activity);
		// The list has one entry per row, so Ada appears twice: index 1 is her second number and
		// index 2 is Bob, with id "2".
		assertEquals(3, list.size());
		assertEquals("Ada Lovelace", list.get(1).get(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
		assertEquals("555-0101", list.get(1).get(ContactsContract.CommonDataKinds.Phone.NUMBER));
		assertEquals("2", list.get(2).get(ContactsContract.CommonDataKinds.Phone._ID));
	}
}
