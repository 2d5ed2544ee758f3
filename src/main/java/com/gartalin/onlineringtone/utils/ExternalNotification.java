/*
 * Downloads an image in the background and then posts a system notification that opens a link when
 * tapped. doInBackground fetches imageUrl and decodes it to a Bitmap, returning null on any URL or
 * IO error. onPostExecute then runs on the main thread with that Bitmap and builds the
 * notification. Any strings passed to execute are ignored, since every input comes from the
 * constructor.
 */
package com.gartalin.onlineringtone.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.gartalin.onlineringtone.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * For Notification
 */

public class ExternalNotification extends AsyncTask<String, Void, Bitmap> {

  private Context mContext;
  private String title, message, imageUrl, link;

  public ExternalNotification(Context mContext, String title, String message, String imageUrl, String link) {
    this.mContext = mContext;
    this.title = title;
    this.message = message;
    this.imageUrl = imageUrl;
    this.link = link;
  }

  @Override
  protected Bitmap doInBackground(String... strings) {

    try {
      URL url = new URL(imageUrl);
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      connection.setDoInput(true);
      connection.connect();
      InputStream input = connection.getInputStream();
      // decodeStream returns null when the bytes are not a decodable image, so onPostExecute can
      // receive null here as well as after an exception.
      return BitmapFactory.decodeStream(input);
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  @Override
  protected void onPostExecute(Bitmap bitmap) {
    super.onPostExecute(bitmap);
    int notify_id = 0;

    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.setData(Uri.parse(link));
    // The request code is always 100, and FLAG_ONE_SHOT lets this pending intent fire only once.
    PendingIntent contentIntent = PendingIntent.getActivity(mContext, 100, intent, PendingIntent.FLAG_ONE_SHOT);

    NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification mNotification = new Notification.Builder(mContext)
            .setContentIntent(contentIntent)
            .setContentTitle(title)
            .setContentText(message)
            .setSmallIcon(R.drawable.rounded_border)
            .setLargeIcon(bitmap)
            .setStyle(new Notification.BigPictureStyle().bigPicture(bitmap))
            .build();

// Fixed ID, so a newer notification replaces the previous one
    mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
    // notify_id is always 0 here.
    notificationManager.notify(notify_id, mNotification);
  }

}
