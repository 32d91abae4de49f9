/*
 * Registers four high-importance Android notification channels (general, new order, cancelled
 * order and message), each with vibration and a sound taken from the app's raw resources, and maps
 * incoming notification type strings to those channel IDs. ensureChannels builds the list through
 * buildChannels and registers every entry with the system NotificationManager. getChannelIdForType
 * is the lookup that picks the channel for a given type. buildRawSoundUri turns a raw resource
 * name into the URI each channel plays.
 */
package com.renvelor.driver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public final class DriverNotificationChannels {
    /**
     * Android keeps a channel's sound and importance fixed once it has been created, so changing
     * those settings below only takes effect on devices under a new channel ID.
     */
    public static final String GENERAL_CHANNEL_ID = "driver_alerts_v5";
    public static final String ORDER_CHANNEL_ID = "driver_order_alerts_v3";
    public static final String CANCEL_ORDER_CHANNEL_ID = "driver_cancel_order_alerts_v1";
    public static final String MESSAGE_CHANNEL_ID = "driver_message_alerts_v1";
    /**
     * These are raw resource names, matching the entries in R.raw, and are resolved into URIs by
     * buildRawSoundUri.
     */
    public static final String ORDER_SOUND = "order_alert";
    public static final String CANCEL_ORDER_SOUND = "cancel_order_alert";
    public static final String MESSAGE_SOUND = "message_alert";

    private DriverNotificationChannels() {}

    public static void ensureChannels(Context context) {
        // NotificationChannel only exists from API 26, so older devices skip registration
        // entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (notificationManager == null) {
            return;
        }

        List<NotificationChannel> channels = buildChannels(context);
        // Re-running this on every start is harmless, because for an ID that already exists the
        // platform keeps the stored sound and importance.
        for (NotificationChannel channel : channels) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * The match is exact and case-sensitive, so null, "Message_Alert" or an unknown type such as
     * "payment" all fall through to GENERAL_CHANNEL_ID.
     */
    public static String getChannelIdForType(String type) {
        if ("message_alert".equals(type)) {
            return MESSAGE_CHANNEL_ID;
        }

        if ("new_order_match".equals(type)) {
            return ORDER_CHANNEL_ID;
        }

        if ("order_cancelled".equals(type)) {
            return CANCEL_ORDER_CHANNEL_ID;
        }

        return GENERAL_CHANNEL_ID;
    }

    private static List<NotificationChannel> buildChannels(Context context) {
        List<NotificationChannel> channels = new ArrayList<>();
        // One AudioAttributes instance is shared by all four channels and marks their sounds as
        // notification sonification.
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build();

        NotificationChannel generalChannel = new NotificationChannel(
            GENERAL_CHANNEL_ID,
            "Driver Alerts",
            NotificationManager.IMPORTANCE_HIGH
        );
        generalChannel.setDescription("General driver app notifications and alerts.");
        generalChannel.enableVibration(true);
        // The general channel reuses the message sound rather than a sound of its own.
        generalChannel.setSound(buildRawSoundUri(context, MESSAGE_SOUND), audioAttributes);
        channels.add(generalChannel);

        NotificationChannel orderChannel = new NotificationChannel(
            ORDER_CHANNEL_ID,
            "Driver Order Alerts",
            NotificationManager.IMPORTANCE_HIGH
        );
        orderChannel.setDescription("Driver order updates such as new pending orders.");
        orderChannel.enableVibration(true);
        orderChannel.setSound(buildRawSoundUri(context, ORDER_SOUND), audioAttributes);
        channels.add(orderChannel);

        NotificationChannel cancelOrderChannel = new NotificationChannel(
            CANCEL_ORDER_CHANNEL_ID,
            "Driver Cancelled Order Alerts",
            NotificationManager.IMPORTANCE_HIGH
        );
        cancelOrderChannel.setDescription("Driver order cancellation updates.");
        cancelOrderChannel.enableVibration(true);
        cancelOrderChannel.setSound(buildRawSoundUri(context, CANCEL_ORDER_SOUND), audioAttributes);
        channels.add(cancelOrderChannel);

        NotificationChannel messageChannel = new NotificationChannel(
            MESSAGE_CHANNEL_ID,
            "Driver Message Alerts",
            NotificationManager.IMPORTANCE_HIGH
        );
        messageChannel.setDescription("Driver message and chat alerts.");
        messageChannel.enableVibration(true);
        messageChannel.setSound(buildRawSoundUri(context, MESSAGE_SOUND), audioAttributes);
        channels.add(messageChannel);

        return channels;
    }

    private static Uri buildRawSoundUri(Context context, String soundName) {
        return Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + soundName);
    }
}
