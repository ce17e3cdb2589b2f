// Stand-in for Google Analytics v3's MapBuilder (an analytics service, not rebuilt here): an event's fields as a map.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

	private Map<String, String> fields = new HashMap<String, String>();

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder builder = new MapBuilder();
		builder.fields.put("type", "event");
		builder.fields.put("category", category);
		builder.fields.put("action", action);
		builder.fields.put("label", label);
		builder.fields.put("value", value == null ? null : String.valueOf(value));
		return builder;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(fields);
	}
}
