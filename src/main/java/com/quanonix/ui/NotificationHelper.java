/*
 * Posts and removes one ongoing status bar notification whose tap opens ViewReadWriteData. show
 * and cancel2 share the id 4061, so a later show replaces the posted notification and cancel2
 * removes it.
 */
package com.quanonix.ui;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.quanonix.R;

/**
 * A simple helper class for displaying a status bar notification.
 * 
 */
public class NotificationHelper {

	private Context context;

	public NotificationHelper(final Context c) {
		this.context = c;
	}

	@SuppressLint("NewApi")
	public void show() {
		final Notification.Builder builder = new Notification.Builder(context);
		builder.setSmallIcon(R.drawable.stat_notify_transfer_data);

		final String title = context.getResources().getString(
				R.string.UI_NOTIFICATION_TITLE);
		// The whole string is passed, from index 0 to its length.
		builder.setContentTitle(title.subSequence(0, title.length()));

		final String contentText = context.getResources().getString(
				R.string.UI_NOTIFICATION_INFO);
		builder.setContentText(contentText.subSequence(0, contentText.length()));

		builder.setWhen(System.currentTimeMillis());
		// Ongoing notifications cannot be swiped away, so this one stays until the same id is
		// cancelled.
		builder.setOngoing(true);

		final Intent intent = new Intent(context, ViewReadWriteData.class);
		// Starting an activity from a context that is not an activity requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and updates its
		// extras. Newer Android releases require its mutability to be declared, which
		// FLAG_IMMUTABLE does.
		final PendingIntent pendingIntent = PendingIntent.getActivity(context,
				0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setContentIntent(pendingIntent);

		final Notification notification = builder.build();
		final NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(4061, notification);
	}

	public void cancel2() {
		final NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(4061);
	}
}
