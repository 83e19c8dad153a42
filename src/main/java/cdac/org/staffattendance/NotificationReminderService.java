/*
 * A broadcast receiver that acts as a repeating working-day reminder: each time its alarm fires,
 * it checks whether the GPS provider is enabled. If it is not, it posts a notification titled
 * "Enable Location" that opens MainActivity. Whether or not GPS is on, it then schedules its own
 * next broadcast with AlarmManager, so the chain keeps going only as long as each broadcast
 * reschedules the next. The next time depends on the weekday and hour at the moment the alarm
 * fires.
 */
package cdac.org.staffattendance;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import java.util.Calendar;
import java.util.Date;

public class NotificationReminderService extends BroadcastReceiver {
    LocationManager lm;
    boolean gps_enabled = false;
    /**
     * Channel id used both when creating the channel on Android 8+ and when tagging the
     * notification for it.
     */
    private static final String CHANNEL_ID = "channel_02";

    @Override
    public void onReceive(Context context, Intent intent) {
        Calendar calendar = Calendar.getInstance();

        lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The check runs on every broadcast, so the reminder repeats at each alarm for as long as
        // GPS stays off.
        gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!gps_enabled) {
            sendReminderNotification(context, "Enable Location");
        }

        // Scheduling happens on every broadcast, not only when a notification was posted.
        sendNextAlaram(context);
    }

    private void sendNextAlaram(Context context) {
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTime(new Date());
        int dayofweek = currentDate.get(Calendar.DAY_OF_WEEK);
        System.out.println("The time is..." + currentDate.getTime());
        System.out.println("The day of week is..." + dayofweek);

        //   setting alarm for the next due date
        if (dayofweek == Calendar.SUNDAY) {
            currentDate.add(Calendar.DAY_OF_YEAR, 1);
            currentDate.set(Calendar.HOUR_OF_DAY, 8);
            currentDate.set(Calendar.MINUTE, 30);
            currentDate.set(Calendar.SECOND, 0);
            currentDate.set(Calendar.MILLISECOND, 0);
        } else if (dayofweek == Calendar.FRIDAY) {

            System.out.println("The hour..." + currentDate.get(Calendar.HOUR_OF_DAY));
            System.out.println("The time..." + currentDate.getTime());
            System.out.println("The minutes..." + currentDate.get(Calendar.MINUTE));

            // Friday at 07:15 gives Friday 08:30; Friday at 08:00 or later gives Saturday 05:30.
            if (currentDate.get(Calendar.HOUR_OF_DAY) >= 8) {
                System.out.println("In If****************");
                currentDate.add(Calendar.DAY_OF_YEAR, 1);
                currentDate.set(Calendar.HOUR_OF_DAY, 5);
            } else {
                currentDate.set(Calendar.HOUR_OF_DAY, 8);
            }
            System.out.println("The after..." + currentDate.get(Calendar.HOUR_OF_DAY));
            currentDate.set(Calendar.MINUTE, 30);
            currentDate.set(Calendar.SECOND, 0);
            currentDate.set(Calendar.MILLISECOND, 0);
        } else if (dayofweek == Calendar.SATURDAY) {

            // Saturday before 05:00 gives Saturday 05:30; Saturday at 05:00 or later jumps two
            // days to Monday 08:30.
            if (currentDate.get(Calendar.HOUR_OF_DAY) >= 5) {
                currentDate.add(Calendar.DAY_OF_YEAR, 2);
                currentDate.set(Calendar.HOUR_OF_DAY, 8);
            } else {
                currentDate.set(Calendar.HOUR_OF_DAY, 5);
            }
            currentDate.set(Calendar.MINUTE, 30);
            currentDate.set(Calendar.SECOND, 0);
            currentDate.set(Calendar.MILLISECOND, 0);
        } else {
            // Monday to Thursday: before 08:00 the alarm is today at 08:30; from 08:00 on it is
            // tomorrow at 08:30, so Tuesday at 08:10 gives Wednesday 08:30.
            if (currentDate.get(Calendar.HOUR_OF_DAY) >= 8) {
                System.out.println("In else****************");
                currentDate.add(Calendar.DAY_OF_YEAR, 1);
            }
            currentDate.set(Calendar.HOUR_OF_DAY, 8);
            currentDate.set(Calendar.MINUTE, 30);
            currentDate.set(Calendar.SECOND, 0);
            currentDate.set(Calendar.MILLISECOND, 0);
        }

        long timeInMillis = currentDate.getTimeInMillis();
        // Constructing an intent
        Intent intent = new Intent(context, NotificationReminderService.class);
        // Each call builds the same intent with request code 1, so AlarmManager.set replaces the
        // earlier alarm and only one is ever pending.
        PendingIntent sender = PendingIntent.getBroadcast(context, 1, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires at the wall-clock time and wakes the device if it is asleep.
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, sender);

        System.out.println("Reminder has been set************" + currentDate.getTime());
    }

    private void sendReminderNotification(Context context, String string) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        //  while working on android OS 8 and above, it is mandatory to create notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            notificationManager.createNotificationChannel(mChannel);
        }

        Intent resultIntent = new Intent(context, MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // The parent stack makes back navigation from the opened MainActivity follow that
        // activity's declared parents.
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mNotifyBuilder;
        mNotifyBuilder = new NotificationCompat.Builder(context);

        mNotifyBuilder.setSmallIcon(R.drawable.applogo)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.applogo)).setColor(Color.RED)
                .setContentTitle(string)
                .setContentText(context.getString(R.string.geofence_transition_notification_text))
                .setContentIntent(resultPendingIntent);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotifyBuilder.setChannelId(CHANNEL_ID);
        }

        // Tapping the notification opens MainActivity and removes the notification.
        mNotifyBuilder.setAutoCancel(true);

        Notification mNotification = mNotifyBuilder.build();
        // using the same ID if you ever want to update the notification
        notificationManager.notify(1, mNotification);
    }

}
