/*
 * Map from string keys to integer-to-integer maps. parseFromString rebuilds it from its own
 * toString form by rewriting that text as JSON and parsing it.
 */
package com.quanonix.ui;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class NestedIntMap extends HashMap<String, HashMap<Integer, Integer>> {

	public NestedIntMap() {
		super();
	}

	public NestedIntMap(final HashMap<String, HashMap<Integer, Integer>> map) {
		super();
		putAll(map);
	}

	public void parseFromString(final String str) {

		// Example: {a={1=2}} has each key before = quoted, giving {"a"={"1"=2}}; then = becomes :,
		// giving {"a":{"1":2}}. Keys with characters other than letters, digits, underscore or
		// colon are not quoted.
		final String jsonStr = str.replaceAll("([\\w:]+)(?=\\=)", "\"$1\"")
				.replace("=", ":");
		try {
			final JSONObject obj = new JSONObject(jsonStr);
			final Iterator<String> itr = obj.keys();
			while (itr.hasNext()) {
				final String key = itr.next();
				final JSONObject tempObj = obj.getJSONObject(key);

				final HashMap<Integer, Integer> tempMap = new HashMap<Integer, Integer>();
				final Iterator<String> subItr = tempObj.keys();
				while (subItr.hasNext()) {
					final String subKey = subItr.next();
					final Integer subVal = tempObj.getInt(subKey);
					// A non-numeric inner key throws NumberFormatException, which the catch below
					// does not handle.
					tempMap.put(Integer.valueOf(subKey), subVal);
				}

				// Existing entries are not cleared first; a repeated key replaces its inner map.
				put(key, tempMap);
			}
		} catch (final JSONException e) {

			e.printStackTrace();
		}

	}

}
