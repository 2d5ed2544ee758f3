/*
 * Holds a category's id and trimmed title, parsed from one JSON object; toString gives the title
 * so that an ArrayAdapter can show it directly.
 */
package com.gartalin.onlineringtone.model;

import org.json.JSONObject;

/**
 * Model Object of a tone category.
 */

public class Category {

	int id;
	String title;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public Category initWithJsonObject(JSONObject jsonObject) {
		// A missing id becomes 0, and a missing title becomes an empty string before trimming.
		id = jsonObject.optInt("id", 0);
		title = jsonObject.optString("title").trim();
		return this;
	}

	/**
	 * The list of categories shows the title.
	 */
	@Override
	public String toString() {
		return title;
	}
}
