/*
 * Wraps a Google Analytics tracker and ACRA error reporting behind static methods that share one
 * context, one tracker and a verbose flag. initTracker must run first: it stores the context,
 * turns verbose logging on and creates the tracker once. Until a tracker exists, each tracking
 * method at most writes a log line and sends nothing. The exception methods send an Analytics
 * exception hit and also report to ACRA, but only when a tracker exists.
 */
package com.ralvafen.droidtools.tracker;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import org.acra.ACRA;

public class DroidTracker {
	private static class NoTrackerException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public NoTrackerException(String detailMessage) {
			super(detailMessage);
		}
	}

	private static Context context = null;
	private static Tracker tracker = null;
	private static boolean isVerbose = false;

	// -----

	public static void dispatchData() {
		if(isVerbose)
			Log.i("[Tracker]", "Data manually dispatched");

		// Pushes hits that the Analytics library has queued locally instead of waiting for its own
		// dispatch.
		if(tracker != null)
			GoogleAnalytics.getInstance(context).dispatchLocalHits();
	}

	// -----

	/** Logs an error if no tracker could be initialized. */
	public static void initTracker(Context c, String analyticId) {
		// The context and verbose logging are set even when tracker creation below fails.
		context = c;
		isVerbose = true;

		// A missing ID or a failed creation is logged below rather than thrown to the caller.
		try {
			if(TextUtils.isEmpty(analyticId))
				throw new NoTrackerException("No analytic ID was specified.");

			// The tracker is created only once; later calls keep it but still replace the context.
			if(tracker == null)
				try { tracker = GoogleAnalytics.getInstance(context).newTracker(analyticId); }
				catch(IllegalStateException ise) {
					throw new NoTrackerException("Encountered state exception: " + ise.getMessage());
				}

			if(tracker == null)
				throw new NoTrackerException("Unknown error when creating tracker.");
		}
		catch(NoTrackerException nte) {
			Log.e("[Tracker Error]", nte.getMessage());
			nte.printStackTrace();
		}
	}

	public static void openSession() {
		if(isVerbose)
			Log.i("[Tracker]", "A new session was opened");

		if(tracker != null) {
			tracker.setScreenName("New Session");
			tracker.send(new HitBuilders.AppViewBuilder()
				.setNewSession()
				.build());
		}
	}

	public static void trackEvent(String category, String event, String label, Long value) {
		if(isVerbose)
			Log.i("[Tracker]", "Sending event \"" + category + "\"; \"" + event + "\"; \"" + label + "\" with value " + value);

        // A null value is sent as 0.
        if(tracker != null)
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(event)
                    .setLabel(label)
                    .setValue(value != null ? value : 0)
				.build());
    }

	public static void trackException(String description, Throwable exception, boolean isFatal) {
		// Without a description, StandardExceptionParser builds one from the current thread name
		// and the exception.
		if(description == null)
			description = (new StandardExceptionParser(context, null))
				.getDescription(Thread.currentThread().getName(), exception);

		if(isVerbose)
			Log.i("[Tracker]", (isFatal ? "Fatal" : "Non-fatal") + " exception logged (\"" + description + "\"): " + description);

		if(tracker != null) {
			// ACRA reporting sits inside the tracker check, so before initTracker succeeds the
			// exception reaches neither service.
			ACRA.getErrorReporter().handleException(exception, isFatal);
			tracker.send(new HitBuilders.ExceptionBuilder()
				.setDescription(description)
				.setFatal(isFatal)
			.build());
		}
	}

	public static void trackScreen(String name) {
		// A null name is logged and sent as the quoted text "null".
		if(name == null) name = "\"null\"";

		if(isVerbose)
			Log.i("[Tracker]", "Screen " + name + " viewed");

		if(tracker != null) {
			tracker.setScreenName(name);
			tracker.send(new HitBuilders.AppViewBuilder().build());
		}
	}

	public static void trackSilentException(String description, Throwable exception) {
		if(description == null)
			description = (new StandardExceptionParser(context, null))
				.getDescription(Thread.currentThread().getName(), exception);

		if(isVerbose)
			Log.i("[Tracker]", "Silent exception logged (\"" + description + "\"): " + description);

		if(tracker != null) {
			// The description is attached as ACRA custom data under Description before the silent
			// report is sent.
			ACRA.getErrorReporter().putCustomData("Description", description);
			ACRA.getErrorReporter().handleSilentException(exception);
			tracker.send(new HitBuilders.ExceptionBuilder()
				.setDescription(description)
				.setFatal(false)
			.build());
		}
	}
}
