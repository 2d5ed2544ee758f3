/*
 * Holds one ringtone record: initWithJsonObject fills it from a catalog JSON object, and the
 * Parcelable methods carry it between Android components. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them, so the two lists must always change together. The
 * isAd and isLoaded flags never come from JSON: initWithJsonObject clears both, and only the
 * parcel carries their values across.
 */
package com.gartalin.onlineringtone.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Model Object of Tone. Implements Parcelable to pass data between Activities
 */

public class Tone implements Parcelable {

	int id;
	String created, user, title, tags, ringtone, featuredRingtone, categoryHeading, categoryName, description;
	int categoryId, downloads;
	boolean isAd, isLoaded;

	public boolean isAd() {
		return isAd;
	}

	public void setAd(boolean ad) {
		isAd = ad;
	}

	public boolean isLoaded() {
		return isLoaded;
	}

	public void setLoaded(boolean loaded) {
		this.isLoaded = loaded;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getDownloads() {
		return downloads;
	}

	public void setDownloads(int downloads) {
		this.downloads = downloads;
	}

	public String getFeaturedRingtone() {
		return featuredRingtone;
	}

	public void setFeaturedRingtone(String featuredRingtone) {
		this.featuredRingtone = featuredRingtone;
	}

	public String getRingtone() {
		return ringtone;
	}

	public void setRingtone(String ringtone) {
		this.ringtone = ringtone;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getCategoryHeading() {
		return categoryHeading;
	}

	public void setCategoryHeading(String categoryHeading) {
		this.categoryHeading = categoryHeading;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public Tone() {
	}

	/**
	 * Reads in the same sequence writeToParcel writes: id, title, user, description, categoryId,
	 * downloads, the remaining strings, then one byte per flag. Any difference in order would
	 * silently move values into the wrong fields instead of failing.
	 */
	protected Tone(Parcel in) {
		id = in.readInt();
		title = in.readString();
		user = in.readString();
		description = in.readString();
		categoryId = in.readInt();
		downloads = in.readInt();
		featuredRingtone = in.readString();
		ringtone = in.readString();
		tags = in.readString();
		categoryHeading = in.readString();
		categoryName = in.readString();
		created = in.readString();
		// Each boolean takes one byte, and any nonzero byte reads as true; writeToParcel only
		// writes 1 or 0.
		isAd = in.readByte() != 0;
		isLoaded = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(user);
		dest.writeString(description);
		dest.writeInt(categoryId);
		dest.writeInt(downloads);
		dest.writeString(featuredRingtone);
		dest.writeString(ringtone);
		dest.writeString(tags);
		dest.writeString(categoryHeading);
		dest.writeString(categoryName);
		dest.writeString(created);
		dest.writeByte((byte) (isAd ? 1 : 0));
		dest.writeByte((byte) (isLoaded ? 1 : 0));
	}

	@Override
	public int describeContents() {
		// Returns 0 because none of the fields written to the parcel are file descriptors.
		return 0;
	}

	public static final Creator<Tone> CREATOR = new Creator<Tone>() {
		@Override
		public Tone createFromParcel(Parcel in) {
			return new Tone(in);
		}

		@Override
		public Tone[] newArray(int size) {
			return new Tone[size];
		}
	};

	/**
	 * Fills this instance in place and returns it, so it can be chained after new Tone(). Missing
	 * keys do not throw: optInt gives 0 and optString gives an empty string, which is why title
	 * and user can be trimmed without a null check.
	 */
	public Tone initWithJsonObject(JSONObject jsonObject) {
		setId(jsonObject.optInt("id", 0));
		setTitle(jsonObject.optString("title").trim());
		setUser(jsonObject.optString("user").trim());
		setFeaturedRingtone(jsonObject.optString("featured_ringtone"));
		setRingtone(jsonObject.optString("ringtone"));
		// The description field is filled from the nice_title key, not from a description key.
		setDescription(jsonObject.optString("nice_title"));
		setTags(jsonObject.optString("tags"));
		setDownloads(jsonObject.optInt("downloads"));
		setCategoryHeading(jsonObject.optString("category_heading"));
		setCategoryName(jsonObject.optString("category_name"));
		setCategoryId(jsonObject.optInt("category_id"));
		setCreated(jsonObject.optString("created"));
		setAd(false);
		setLoaded(false);

		return this;
	}
}
