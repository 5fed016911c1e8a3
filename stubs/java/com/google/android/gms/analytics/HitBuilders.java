/*
 * Stand-in for com.google.android.gms.analytics.HitBuilders (Google Analytics for Android). This
 * is NOT the real library: it is not served by any package registry used here, so this plain
 * replacement holds only the builders and setters DroidTracker calls. A built hit is a map of
 * field names to values, which Tracker.send writes to the log.
 */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {
    /** Collects the fields of one hit; build() gives a copy, so a builder can be reused. */
    private static class Fields {
        private final Map<String, String> mFields = new LinkedHashMap<String, String>();

        Fields(String type) {
            mFields.put("type", type);
        }

        void set(String name, String value) {
            mFields.put(name, value);
        }

        Map<String, String> build() {
            return new LinkedHashMap<String, String>(mFields);
        }
    }

    /** A view of the tracker's current screen. */
    public static class AppViewBuilder {
        private final Fields mFields = new Fields("screenview");

        /** Marks the hit as the start of a new session. */
        public AppViewBuilder setNewSession() {
            mFields.set("session", "start");
            return this;
        }

        public Map<String, String> build() {
            return mFields.build();
        }
    }

    /** A user action, named by category, action and label, with a number. */
    public static class EventBuilder {
        private final Fields mFields = new Fields("event");

        public EventBuilder setCategory(String category) {
            mFields.set("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mFields.set("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mFields.set("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            mFields.set("value", Long.toString(value));
            return this;
        }

        public Map<String, String> build() {
            return mFields.build();
        }
    }

    /** An exception, with its description and whether it ended the app. */
    public static class ExceptionBuilder {
        private final Fields mFields = new Fields("exception");

        public ExceptionBuilder setDescription(String description) {
            mFields.set("description", description);
            return this;
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            mFields.set("fatal", Boolean.toString(fatal));
            return this;
        }

        public Map<String, String> build() {
            return mFields.build();
        }
    }
}
