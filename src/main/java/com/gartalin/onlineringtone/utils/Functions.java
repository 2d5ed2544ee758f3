/*
 * Static helpers used across the app. They download a tone to a file and register it in the media
 * store as the default ringtone, notification or alarm sound. They also format relative times and
 * counts, style menu text, toggle the soft keyboard and run slide animations. DownloadFile calls
 * setNotification only after the file is fully written and only when type is non-empty. No method
 * keeps state between calls.
 */
package com.gartalin.onlineringtone.utils;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;

import com.gartalin.onlineringtone.R;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jsoup.Jsoup;

public class Functions {

	@SuppressLint("SimpleDateFormat")
	public static boolean DownloadFile(Context nContext, String sourceURL, String destinationPath, String type) {
		try {
			URL url = new URL(sourceURL);
			// This connection is used only to read the declared length. The bytes themselves come
			// from a second request made through url.openStream().
			URLConnection mURLConnection = url.openConnection();
			int contentLength = mURLConnection.getContentLength();

			DataInputStream stream = new DataInputStream(url.openStream());

			byte[] buffer;
			if (contentLength < 0) {
				// no length given (a chunked reply): read to the end of the stream
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] chunk = new byte[4096];
				for (int n; (n = stream.read(chunk)) != -1; )
					bytes.write(chunk, 0, n);
				buffer = bytes.toByteArray();
			} else {
				// With a known length the buffer is sized exactly, and readFully throws
				// EOFException, an IOException, if the stream ends early. A declared length of 0
				// writes an empty file.
				buffer = new byte[contentLength];
				stream.readFully(buffer);
			}
			stream.close();

			// FileOutputStream truncates any existing file at destinationPath.
			DataOutputStream fos = new DataOutputStream(new FileOutputStream(destinationPath));
			fos.write(buffer);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
		// register the downloaded file as the chosen default sound
		if (type.length() > 0)
			Functions.setNotification(destinationPath, nContext, type);

		return true;
	}

	/**
	 * Removes any media store row for the same file path, inserts a new row flagged for the chosen
	 * use, and makes it the system default for that use. type is matched case-insensitively
	 * against Ringtone, Message and Alarm; any other value leaves SelectedType at 0 with no use
	 * flag set. All exceptions are caught and printed.
	 */
	public static void setNotification(String newTonePath, Context mContext, String type) {
		try {
			File toneFile = new File(newTonePath);
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, toneFile.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, toneFile.getName());
			values.put(MediaStore.MediaColumns.SIZE, toneFile.length());
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
			values.put(MediaStore.Audio.Media.ARTIST, mContext.getString(R.string.app_name));

			values.put(MediaStore.Audio.Media.IS_MUSIC, true);

			int SelectedType = 0;

			if (type.equalsIgnoreCase("Ringtone")) {
				SelectedType = RingtoneManager.TYPE_RINGTONE;
				values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
				values.put(MediaStore.Audio.Media.IS_ALARM, false);
			} else if (type.equalsIgnoreCase("Message")) {
				SelectedType = RingtoneManager.TYPE_NOTIFICATION;
				values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
				values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
				values.put(MediaStore.Audio.Media.IS_ALARM, false);
			} else if (type.equalsIgnoreCase("Alarm")) {
				SelectedType = RingtoneManager.TYPE_ALARM;
				values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
				values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
				values.put(MediaStore.Audio.Media.IS_ALARM, true);
			}
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(toneFile.getAbsolutePath());
			// Deleting by path first means that downloading again to the same path does not leave
			// a second row for the file.
			mContext.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{toneFile.getAbsolutePath()});
			Uri newUri = mContext.getContentResolver().insert(uri, values);
			RingtoneManager.setActualDefaultRingtoneUri(mContext, SelectedType, newUri);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Both times are parsed with one pattern, so mCreated must be in yyyy-MM-dd HH:mm:ss form. The
	 * current time is formatted to that pattern and parsed back, so both lose their milliseconds
	 * alike. Months count as 30 days and years as 360 days. If mCreated fails to parse, date1
	 * stays null, the subtraction throws, the outer catch prints it, and an empty string is
	 * returned.
	 */
	public static String TimeAgo(String mCreated) {
		String mAgo = "";
		try {
			long mEpoch, mSec, mMin, mHour, mDay, mMonth;
			String mNow = DateFormat.format("yyyy-MM-dd HH:mm:ss",
					new Date()) + "";

			String inputPattern = "yyyy-MM-dd HH:mm:ss";
			SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);

			Date date1 = null;
			Date date2 = null;
			try {
				date1 = inputFormat.parse(mCreated);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				date2 = inputFormat.parse(mNow);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Whole seconds elapsed. A created time in the future gives a negative value, which
			// falls into the first branch.
			mEpoch = (date2.getTime() - date1.getTime()) / 1000;

			if (mEpoch < 60) {
				mSec = (int) mEpoch;
				if (mSec == 1) {
					mAgo = mSec + " sec ago";
				} else {
					mAgo = mSec + " secs ago";
				}
			} else if (mEpoch >= 60 && mEpoch < 3600) {
				mMin = (int) mEpoch / 60;
				if (mMin == 1) {
					mAgo = mMin + " min ago";
				} else {
					mAgo = mMin + " mins ago";
				}
			} else if (mEpoch >= 3600 && mEpoch < 24 * 3600) {
				mHour = (int) mEpoch / 3600;
				if (mHour == 1) {
					mAgo = mHour + " hr ago";
				} else {
					mAgo = mHour + " hrs ago";
				}
			} else if (mEpoch >= 24 * 3600 && mEpoch < 30 * 24 * 3600) {
				// For example, 90000 seconds is past 86400, so 90000 / 86400 = 1 and the result is
				// "1 day ago".
				mDay = (int) mEpoch / (24 * 3600);

				if (mDay == 1) {
					mAgo = mDay + " day ago";
				} else {
					mAgo = mDay + " days ago";
				}
			} else if (mEpoch >= 30 * 24 * 3600 && mEpoch < 12 * 30 * 24 * 3600) {
				// For example, 5184000 seconds divided by 2592000 gives 2, so the result is "2
				// months ago".
				mMonth = (int) (mEpoch / (30 * 24 * 3600));

				if (mMonth == 1) {
					mAgo = mMonth + " month ago";
				} else {
					mAgo = mMonth + " months ago";
				}
			} else {

				long mYear = (int) (mEpoch / (12 * 30 * 24 * 3600));

				if (mYear == 1) {
					mAgo = mYear + " year ago";
				} else {
					mAgo = mYear + " years ago";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mAgo;
	}

	/**
	 * When a pattern has several grouping separators, DecimalFormat uses only the last interval,
	 * so digits group by threes. For example, 1234567 becomes 1,234,567 in a locale that uses
	 * commas.
	 */
	public static String DecimalFormat(int mNumber) {
		DecimalFormat formatter = new DecimalFormat("#,##,###");
		return formatter.format(mNumber);
	}

	/**
	 * Loads the font asset again on every call and spans it over the whole title text.
	 */
	public static void applyFontToMenuItem(Context mContext, MenuItem mi) {
		Typeface font = Typeface.createFromAsset(mContext.getAssets(), "Quicksand-Bold.ttf");
		SpannableString mNewTitle = new SpannableString(mi.getTitle());
		mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0,
				mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		mi.setTitle(mNewTitle);
	}

	/**
	 * toggleSoftInput flips the keyboard's current state using the given flag; it does not check
	 * whether the keyboard is already showing.
	 */
	public static void OpenSoftKeyboard(Context mContext) {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	public static void HideSoftKeyboard(Context mContext) {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
	}

	/**
	 * Parses the string as HTML and returns only its text content, with tags removed and entities
	 * decoded.
	 */
	public static String html2text(String html) {
		return Jsoup.parse(html).text();

	}

	/**
	 * Moves the view down by its own height over 300 ms and sets it GONE in the same call.
	 * getHeight is 0 before layout, so nothing moves then.
	 */
	public static void slideToBottom(View view) {
		TranslateAnimation animate = new TranslateAnimation(0, 0, 0, view.getHeight());
		animate.setDuration(300);
		view.startAnimation(animate);
		view.setVisibility(View.GONE);
	}

	/**
	 * Starts the view one height below its place and slides it back up while making it visible.
	 */
	public static void slideToTop(View view) {
		TranslateAnimation animate = new TranslateAnimation(0, 0, view.getHeight(), 0);
		animate.setDuration(300);
		view.startAnimation(animate);
		view.setVisibility(View.VISIBLE);
	}
}
