/*
 * Stand-in for com.google.android.gms.analytics.StandardExceptionParser (Google Analytics for
 * Android). This is NOT the real library: it is not served by any package registry used here, so
 * this plain replacement holds only what DroidTracker calls. It builds a short one-line
 * description of a throwable.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StandardExceptionParser {
    /** Package prefixes of the app's own code, whose stack frames are preferred. */
    private final List<String> mPackages = new ArrayList<String>();

    /**
     * The app's package (from the context, if any) and the extra packages (may be null) name the
     * code whose frames say best where an exception came from.
     */
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
        if (context != null)
            mPackages.add(context.getPackageName());
        if (additionalPackages != null)
            mPackages.addAll(additionalPackages);
    }

    /**
     * For example "NullPointerException (@ElementListFragment:onListItemClick:86) {main}": the
     * innermost cause's class, the frame where it was thrown (the first one in the app's packages
     * if there is one), and the thread.
     */
    public String getDescription(String threadName, Throwable t) {
        Throwable cause = t;
        while (cause.getCause() != null && cause.getCause() != cause)
            cause = cause.getCause();

        StringBuilder description = new StringBuilder(cause.getClass().getSimpleName());
        StackTraceElement frame = findFrame(cause.getStackTrace());
        if (frame != null) {
            String className = frame.getClassName();
            description.append(" (@")
                    .append(className.substring(className.lastIndexOf('.') + 1))
                    .append(':').append(frame.getMethodName())
                    .append(':').append(frame.getLineNumber())
                    .append(')');
        }
        if (threadName != null)
            description.append(" {").append(threadName).append('}');
        return description.toString();
    }

    /** The first frame in one of the app's packages, else the top frame, else null. */
    private StackTraceElement findFrame(StackTraceElement[] frames) {
        for (StackTraceElement frame : frames)
            for (String pkg : mPackages)
                if (frame.getClassName().startsWith(pkg + "."))
                    return frame;
        return frames.length > 0 ? frames[0] : null;
    }
}
