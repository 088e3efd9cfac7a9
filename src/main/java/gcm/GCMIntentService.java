/*
 * Handles each message delivered through GcmBroadcastReceiver on the IntentService worker thread.
 * When the extras carry a "message" string, it posts a notification that opens MainActivity. It
 * also stores the message, a timestamp and the ticket fields in the push_notifications database,
 * then sends a "unique_name" broadcast that any registered receiver can react to. The wakeful
 * intent is released after every intent, including ones with no extras.
 */
package gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import databasehandler.DatabaseHandler;

import elections.usa.tech.MainActivity;
import elections.usa.tech.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GCMIntentService  extends IntentService{
    NotificationCompat.Builder builder;
    /**
     * A fixed ID means each new notification replaces the one already shown instead of adding
     * another.
     */
    public static final int notifyID = 9001;
    public GCMIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        if (extras != null && !extras.isEmpty()) {
            sendNotification(extras);
        }

        // This releases the wake lock the receiver took when it started this service. It sits
        // outside the if so that the lock is still released when the extras are empty.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
    private void sendNotification(Bundle extrasBundle) {
        if (extrasBundle.getString("message") != null) {


            Intent resultIntent = new Intent("YOUR ACTION HERE");
            resultIntent.putExtra("message", extrasBundle.getString("message"));
            // With both flags set, an existing MainActivity at the top of the task is reused and
            // gets this intent through onNewIntent, instead of a new copy being stacked on it.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            resultIntent.setClassName(this, MainActivity.class.getName());
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent, whose "message" extra is overwritten with the latest message.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(
                    getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this)
                    .setContentTitle("New Ticket Assigned")
                    .setContentText(extrasBundle.getString("message"))
                    .setSmallIcon(R.mipmap.ic_launcher);
            mNotifyBuilder.setContentIntent(resultPendingIntent);

            // The flags are ORed together so that lights, vibration and sound all use the system
            // defaults.
            int defaults = 0;
            defaults = defaults | Notification.DEFAULT_LIGHTS;
            defaults = defaults | Notification.DEFAULT_VIBRATE;
            defaults = defaults | Notification.DEFAULT_SOUND;

            mNotifyBuilder.setDefaults(defaults);
            mNotifyBuilder.setContentText(extrasBundle.getString("message"));
            // Tapping the notification also dismisses it.
            mNotifyBuilder.setAutoCancel(true);

// Issues the notification
            mNotificationManager.notify(notifyID, mNotifyBuilder.build());




            /**
             * To Get Current Date and Time
             */
            Calendar c = Calendar.getInstance();
            // The timestamp is a 24-hour string in the default time zone. Its fields run from
            // largest to smallest, so these strings sort in time order.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String formattedDate = df.format(c.getTime());
            // Any of the ticket keys missing from the bundle are passed on as null.
            new DatabaseHandler(this, "push_notifications").insertPushNotification(
                    extrasBundle.getString("message"), formattedDate, extrasBundle.getString("service_ticket_id"),
                    extrasBundle.getString("technician_id"), extrasBundle.getString("service_ticket_data"));


              /*
            * Broadcast Code
            * */
            Intent broadcastIntent = new Intent("unique_name");
            broadcastIntent.putExtra("message", "jbhg");
            sendBroadcast(broadcastIntent);
        }
    }

}
