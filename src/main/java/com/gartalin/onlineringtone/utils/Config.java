/*
 * Static endpoint strings and the shared preference name used across the app.
 */
package com.gartalin.onlineringtone.utils;

public class Config {

	public static String getPrefName = "online-ringtone"; // SharedPreference name

	/**
	 * BaseURL comes from the catalog.url system property when it is set, otherwise from the
	 * default. Each endpoint below is concatenated once, at class load, so assigning BaseURL later
	 * does not change them.
	 */
	public static String BaseURL = System.getProperty("catalog.url", "https://www.tune-catalog.example/api/v1/"), // Base url, or the "catalog.url" property

			token = "/YOUR_API_TOKEN", // API token
			getBestToneURL = BaseURL + "trending-ringtones/", // trending tones url
			getLatestToneURL = BaseURL + "latest-ringtones/", // latest tones url
			getTopToneURL = BaseURL + "top-ringtones/", // top tones url
			getCategoryURL = BaseURL + "categories/0", // categories url
			getToneByCategoryURL = BaseURL + "category/", // tones by category url
			getRelateTonesURL = BaseURL + "related-ringtones/", // Related tones url
			getDeeplinkToneURL = BaseURL + "ringtone/"; // single tone url for deep links
}
