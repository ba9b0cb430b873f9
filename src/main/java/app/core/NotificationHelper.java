/*
 * Builds Android status-bar notifications from negative type codes and registers the channels they
 * are posted to. showNotification is the entry point. createNotificationData sends the code to a
 * private factory that fills a NotificationData with texts, channel ID and actions.
 * showNotification then adds the fallback title, the content intent and the flags from
 * applyNotificationFlags, and buildNotification turns the result into a Notification that is
 * posted with the type code as its ID. The constructor runs createNotificationChannels so that, on
 * Android O and later, the channel IDs named by the factories exist before anything is posted.
 * reportNotificationState sends the enabled state and each channel's settings to tracking.
 */
package app.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.push.PushNotificationMessage;
import com.telteno.ms.securityz.R;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.FsmsNotification;
import com.telteno.ms.tracking.TrackingHelper;
import com.telteno.ms.ui.PasswordVerificationActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NotificationHelper shows notifications based on which notification is requested.
 * <p>
 * showNotification() is a variable-argument method, and the first parameter is a
 * negative notification type code. Subsequent arguments vary based on the first parameter.
 * <p>
 * Data is fetched from resources and/or below call-back methods,
 * and used to create a Notification.
 */
public final class NotificationHelper {

    /**
     * Shared by every instance method for string lookups, intents and system services. It stays
     * null when the constructor gets null, and most factories then return null so nothing is
     * posted.
     */
    public Context context = null;

    /**
     * Set only when the constructor receives a non-null context, so showNotification and
     * reportNotificationState depend on that.
     */
    public NotificationManager notificationManager = null;

    /**
     * Registers the channels on each construction with forceAll false. createNotificationChannels
     * returns early once the newest channel already exists, so repeated construction only costs a
     * few lookups.
     */
    public NotificationHelper(final Context context) {
        this.context = context;

        if (context != null) {
            notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            createNotificationChannels(context, false);
        }
    }

    /**
     * Reports the state of notifications and channels to tracking.
     */
    public final void reportNotificationState() {
        // Read through the compat manager so the enabled flag is available on every API level,
        // while the channel details below exist only on O and later.
        boolean notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();

        JSONObject data = new JSONObject();
        try {
            data.put("notifications_enabled", notificationsEnabled);

            // Below O there are no channels, so the event then carries only the
            // notifications_enabled key.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                List<NotificationChannel> channels = notificationManager.getNotificationChannels();
                JSONArray channelsArray = new JSONArray();

                // One JSON object per registered channel holds the settings the user can change in
                // system settings, so tracking sees the current values, not the ones set at
                // creation.
                for (NotificationChannel channel : channels) {
                    JSONObject channelObject = new JSONObject();
                    channelObject.put("channel_id", channel.getId());
                    channelObject.put("can_show_badge", channel.canShowBadge());
                    channelObject.put("importance", channel.getImportance());
                    channelObject.put("lock_screen_visibility", channel.getLockscreenVisibility());
                    channelObject.put("should_show_lights", channel.shouldShowLights());
                    channelObject.put("should_vibrate", channel.shouldVibrate());

                    channelsArray.put(channelObject);
                }

                data.put("channels", channelsArray);
            }

        } catch (JSONException e) {}

        // Sent even if a JSONException interrupted filling the payload, so the event may carry
        // only the keys put before the failure.
        TrackingHelper.getInstance().trackEvent(80, data);
    }

    /**
     * Creates the notification channels and places them to NotificationManager.
     *
     * @param context provides access to android system services and string resources.
     * @param forceAll creates the channels even when they already exist.
     */
    public static void createNotificationChannels(Context context, boolean forceAll) {
        // Channels exist only from Android O, so older devices need no setup and return at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // This static method looks up its own manager because it is also callable without a
        // NotificationHelper instance.
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        /* Check if the installation has oldish Notification IDs or this is a clean install. */
        String defaultChannelId = "com.f-secure.safe.notification.channel.default";
        // A channel under this legacy default ID marks an installation whose channels were
        // registered under an older naming scheme.
        NotificationChannel defaultChannel = manager.getNotificationChannel(defaultChannelId);
        boolean hasOldishIds = defaultChannel != null;

        // A second legacy ID is checked the same way; either one being present is enough to
        // trigger the wipe below.
        String currentIdThatDeletes = "com.telteno.z.safe.notification.channel.010.harmful_items";
        NotificationChannel itemsToBeDeleted = manager.getNotificationChannel(currentIdThatDeletes);
        hasOldishIds = hasOldishIds || itemsToBeDeleted != null;

        // Deleting every channel, not only the legacy ones, clears the old set completely. Because
        // the newest channel is deleted too, the check that follows cannot return early, and the
        // full set is recreated.
        if (hasOldishIds) {
            /* Oldish IDs found, delete all IDs from the notification manager. */
            for (NotificationChannel channel : manager.getNotificationChannels()) {
                manager.deleteNotificationChannel(channel.getId());
            }
        }

        // The newest channel in the set stands in for all of them: if it exists, the whole set is
        // taken as already registered and creation is skipped unless forceAll asks to re-register.
        String newestId = "com.telteno.z2.nc.020.family_rules_service";
        NotificationChannel newestIdTest = manager.getNotificationChannel(newestId);
        if (newestIdTest != null && !forceAll) {
            return;
        }

        /* Create new notification channels in the manager now. */
        String nChannelId;
        String nChannelName;
        NotificationChannel nChannel;

        // The channel that generic resource-based notifications use takes its ID from a string
        // resource, and createResourceNotification reads the same resource, so the two must stay
        // in step.
        nChannelId = context.getString(R.string.ultralight_notification_channel_id);
        nChannelName = context.getString(R.string.ultralight_notification_channel_name);
        nChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nChannel = new NotificationChannel(nChannelId, nChannelName,
                    NotificationManager.IMPORTANCE_LOW);
            nChannel.setShowBadge(false);
        }
        // Creating a channel whose ID already exists does not reset the user's importance choice
        // on the platform, so re-running with forceAll mostly refreshes names.
        manager.createNotificationChannel(nChannel);

        // Harmful-item alerts use default importance, so they may make sound, unlike the
        // low-importance channels around them.
        nChannelId = "com.telteno.z2.nc.010.harmful_items";
        nChannelName = context.getString(R.string.signature_aware_notification_channel_name);
        nChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nChannel = new NotificationChannel(nChannelId, nChannelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            nChannel.setShowBadge(false);
        }
        manager.createNotificationChannel(nChannel);

        nChannelId = "com.telteno.z2.nc.020.family_rules_service";
        nChannelName = context.getString(R.string.family_rules_service_channel_name);
        nChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nChannel = new NotificationChannel(nChannelId, nChannelName,
                    NotificationManager.IMPORTANCE_LOW);
            nChannel.setShowBadge(false);
        }
        manager.createNotificationChannel(nChannel);

        // Family-rule alerts use default importance so they can make sound, while the family-rules
        // service channel above stays low.
        nChannelId = "com.telteno.z2.nc.030.family_rules_alerts";
        nChannelName = context.getString(R.string.family_rules_alerts_channel_name);
        nChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nChannel = new NotificationChannel(nChannelId, nChannelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            nChannel.setShowBadge(false);
        }
        manager.createNotificationChannel(nChannel);

        nChannelId = "com.telteno.z2.nc.040.installed_app_safe";
        nChannelName = context.getString(R.string.installed_app_channel_name);
        nChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nChannel = new NotificationChannel(nChannelId, nChannelName,
                    NotificationManager.IMPORTANCE_LOW);
            nChannel.setShowBadge(false);
        }
        manager.createNotificationChannel(nChannel);

        /* Finder channel only if one of the finder feature flags is set. */
        boolean activatorNotificationActivitiesDefined;
        // The finder channel is registered only when either of the two finder boolean resources is
        // true, so a finder notification can only reach a channel on builds where one of them is
        // set.
        activatorNotificationActivitiesDefined =
                context.getResources().getBoolean(ProductFeature.FINDER.enabledFlagResId) ||
                context.getResources().getBoolean(ProductFeature.FINDER.alternateFlagResId);
        if (activatorNotificationActivitiesDefined) {
            nChannelId = "com.telteno.z2.nc.050.finder";
            nChannelName = context.getString(R.string.finder_channel_name);
            nChannel = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                nChannel = new NotificationChannel(nChannelId, nChannelName,
                        NotificationManager.IMPORTANCE_LOW);
                nChannel.setShowBadge(false);
            }
            manager.createNotificationChannel(nChannel);
        }

        nChannelId = "com.telteno.z2.nc.060.browsing";
        nChannelName = context.getString(R.string.browsing_channel_name);
        nChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nChannel = new NotificationChannel(nChannelId, nChannelName,
                    NotificationManager.IMPORTANCE_LOW);
            nChannel.setShowBadge(false);
        }
        manager.createNotificationChannel(nChannel);

        MobileSecurityApplication.getInstance();
        nChannelId = "com.telteno.z2.nc.080.banking";
        nChannelName = context.getString(R.string.banking_channel_name);
        nChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nChannel = new NotificationChannel(nChannelId, nChannelName,
                    NotificationManager.IMPORTANCE_LOW);
            nChannel.setShowBadge(false);
        }
        manager.createNotificationChannel(nChannel);

        nChannelId = "com.telteno.z2.nc.090.lifecycle";
        nChannelName = context.getString(R.string.lifecycle_channel_name);
        nChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nChannel = new NotificationChannel(nChannelId, nChannelName,
                    NotificationManager.IMPORTANCE_LOW);
            nChannel.setShowBadge(false);
        }
        manager.createNotificationChannel(nChannel);

        // The subscription channel is the only one here that enables badges.
        nChannelId = "com.telteno.z2.nc.100.subscription";
        nChannelName = context.getString(R.string.subscription_channel_name);
        nChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nChannel = new NotificationChannel(nChannelId, nChannelName,
                    NotificationManager.IMPORTANCE_LOW);
            nChannel.setShowBadge(true);  // Meant as an exception to shows-badges = false rule.
        }
        manager.createNotificationChannel(nChannel);

        // This channel alone uses high importance. buildNotification matches this same ID to raise
        // defaults and priority for pre-O devices.
        nChannelId = "com.telteno.z2.nc.110.important_alerts";
        nChannelName = context.getString(R.string.important_alerts_channel_name);
        nChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nChannel = new NotificationChannel(nChannelId, nChannelName,
                    NotificationManager.IMPORTANCE_HIGH);
            nChannel.setShowBadge(false);
        }
        manager.createNotificationChannel(nChannel);
    }

    /**
     * Maps FsmsNotification values to notification channel IDs.
     *
     * @param type one of the identifying constants defined in FsmsNotification.
     * @return a notification channel ID, or null if unknown type given as param.
     */
    public static String getChannelId(FsmsNotification type) {
        // Types not listed in the switch fall through and leave the ID null.
        String channelId = null;

        switch (type) {
            case SHOW_BROWSER_ENFORCEMENT_NOTIFICATION:
                channelId = "com.telteno.z2.nc.060.browsing";
                break;
            case SHOW_IN_APP_PUSH_NOTIFICATION:
                channelId = "com.telteno.z2.nc.090.lifecycle";
                break;
            case SHOW_WIFI_WARN_NOTIFICATION:
                channelId = "com.telteno.z2.nc070.wifi";
                break;
            case SHOW_TRUSTED_BANKING_SITE_NOTIFICATION:
                channelId = "com.telteno.z2.nc.080.banking";
                break;
            case SHOW_INSTALLED_APP_IS_SAFE_NOTIFICATION:
                channelId = "com.telteno.z2.nc.040.installed_app_safe";
                break;
        }

        return channelId;
    }

    /**
     * Shows a notification.
     * Data is fetched from resources and/or below call-back methods,
     * and used to create a notification.
     *
     * @param id   negative notification type code.
     * @param args arguments based on id parameter, see individual create-method docs.
     * @return true if notification was posted, or false if not.
     */
    public final boolean showNotification(int id, Object... args) {
        // Stays false when createNotificationData returns null for an unknown code, a null context
        // or a wrong argument count, and nothing is posted in those cases.
        boolean result = false;

        // Create notification data container.
        NotificationData notificationData = createNotificationData(id, args);

        if (null != notificationData) {
            // Code -5 keeps its resource text but gets the harmful-items icon, overriding whatever
            // small icon the data object started with.
            boolean isFamilyRulesNotification = id == -5;
            if (isFamilyRulesNotification) {
                notificationData.smallIcon = R.drawable.icon_harmful_items;
            }

            // Fall back to the product name as title.
            if (notificationData.title == null || notificationData.title.length() == 0) {
                // Covers factories that leave the title null, such as some family-rule cases, so
                // the shade never shows an empty title.
                notificationData.title = "Security Z SAFE";
            }

            // Content intent of the notification.
            notificationData.contentIntent = NotificationIntents.createContentIntent(context, id, args);

            // Apply flags.
            applyNotificationFlags(notificationData, id);

            // Build a Notification object and use NotificationManager to show notification.
            Notification notif = buildNotification(notificationData);
            // Assigning the flags after build replaces any flags the builder derived, so
            // applyNotificationFlags alone decides behaviour such as auto-cancel or no-clear.
            notif.flags = notificationData.flags;
            // The type code serves as the notification ID, so posting the same type again replaces
            // the earlier notification of that type instead of adding another.
            notificationManager.notify(id, notif);

            result = true;
        }

        return result;
    }

    /**
     * Creates a Notification object from our NotificationData object.
     *
     * @param notificationData data of the notification.
     * @return an Android Notification built up from provided data.
     */
    public final Notification buildNotification(final NotificationData notificationData) {

        // Start building the notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                notificationData.channelId);

        // Small icon.
        builder.setSmallIcon(notificationData.smallIcon);
        // Ticker text.
        builder.setTicker(notificationData.ticker);
        // Content intent.
        builder.setContentIntent(notificationData.contentIntent);
        // Title.
        builder.setContentTitle(notificationData.title);
        // Content text.
        builder.setContentText(notificationData.text);
        // Timestamp.
        builder.setWhen(System.currentTimeMillis());
        // Defaults.
        builder.setDefaults(notificationData.defaults);
        // Color.
        builder.setColor(-1);

        // Big text, if set.
        if (notificationData.bigText != null) {
            // The expanded style is added only when bigText is set. Otherwise the notification
            // shows the single-line content text.
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationData.bigText));
        }

        // Important alerts get stronger defaults and priority.
        if (notificationData.channelId.equals("com.telteno.z2.nc.110.important_alerts")) {
            // For the important-alerts channel the numeric default and priority values passed here
            // override the defaults set above, which matters on devices before O where priority,
            // not channel importance, decides how prominently a notification appears.
            builder.setDefaults(2);
            builder.setPriority(2);
        }

        // Add actions; some of our notifications have these.
        for (NotificationCompat.Action nAction : notificationData.actions) {
            // Actions come from the family-rule factory (codes -44 and -45). Other factories leave
            // the list as the data object creates it.
            builder.addAction(nAction);
        }

        // Building only produces the Notification; showNotification still overwrites its flags and
        // posts it.
        return builder.build();
    }

    /**
     * Separated applyNotificationFlags from showNotification for maintainability.
     * @param notificationData data of the notification.
     * @param id notification type code.
     */
    private static void applyNotificationFlags(final NotificationData notificationData, int id) {

        // Codes not listed take the default branch. Branches that set no defaults leave
        // data.defaults as the factory or NotificationData left it, and buildNotification reads
        // it, so this must run before building.
        switch (id) {

            case -51:
            case -50:
            case -49:
                // Subscription-related codes -51, -50 and -49 survive a clear-all but are not
                // removed by a tap, because auto-cancel is not set.
                notificationData.flags = Notification.FLAG_NO_CLEAR;
                break;

            case -47:
            case -5:
                // Codes -47 and -5 survive clear-all, disappear when tapped, and play the default
                // sound.
                notificationData.flags = Notification.FLAG_NO_CLEAR |
                        Notification.FLAG_AUTO_CANCEL;
                notificationData.defaults = Notification.DEFAULT_SOUND;
                break;

            case -41:
            case -30:
            case -27:
            case -10:
            case -7:
                // These codes are dismissed on tap but set no sound default here, unlike the
                // default branch.
                notificationData.flags = Notification.FLAG_AUTO_CANCEL;
                break;

            case -18:
                // Code -18 repeats its sound until the user reacts or it is cancelled, and a tap
                // removes it.
                notificationData.flags = Notification.FLAG_AUTO_CANCEL |
                        Notification.FLAG_INSISTENT;
                break;

            case -14:
            case -13:
                // The browser close notifications -14 and -13 are ongoing, so the user cannot
                // swipe them away. Without auto-cancel they also remain after a tap.
                notificationData.flags = Notification.FLAG_ONGOING_EVENT;
                break;

            case -9:
            case -6:
                // Codes -9 and -6 combine ongoing, no-clear and auto-cancel, so only a tap or code
                // removes them. For example, the flags for -9 are the bitwise OR of all three
                // constants.
                notificationData.flags = Notification.FLAG_NO_CLEAR |
                        Notification.FLAG_AUTO_CANCEL |
                        Notification.FLAG_ONGOING_EVENT;
                break;

            default:
                // Normal notification.
                notificationData.flags = Notification.FLAG_AUTO_CANCEL;
                // Every unlisted code, for example -2 or -48, gets auto-cancel and the default
                // sound.
                notificationData.defaults = Notification.DEFAULT_SOUND;
                break;
        }
    }

    /**
     * Creates a NotificationData object based on the given id.
     *
     * @param id   notification type code.
     * @param args arg structure based on id.
     * @return notification data, or null if none.
     */
    public final NotificationData createNotificationData(int id, Object... args) {
        // Create return data.
        NotificationData notificationData = null;

        // Fetch the appropriate data based on the id.
        switch (id) {

            // The family-rule factory receives the code itself because it switches on it again to
            // pick texts, channel and actions.
            case -53:
            case -47:
            case -46:
            case -45:
            case -44:
            case -23:
                // Unlike the other factories, this one does not check for a null context before
                // using it.
                notificationData = createFamilyRulesNotification(id, args);
                break;

            case -52:
                notificationData = createUpdateNotification();
                break;

            case -51:
                notificationData = createTrialNotification();
                break;

            case -50:
                notificationData = createReminderNotification();
                break;

            case -49:
                notificationData = createRenewalNotification();
                break;

            case -48:
                notificationData = createPushNotification(args);
                break;

            case -43:
                notificationData = createSubscriptionOfferNotification();
                break;

            case -42:
                notificationData = createDeviceLifecycleNotification();
                break;

            case -41:
                notificationData = createBankingNotification();
                break;

            case -33:
                notificationData = createSubscriptionTrialNotification();
                break;

            case -32:
                notificationData = createSubscriptionRenewNotification();
                break;

            case -31:
                notificationData = createSubscriptionExpiredNotification();
                break;

            case -30:
                notificationData = createLifecycleNotification();
                break;

            case -29:
                notificationData = createFinderNotification(args);
                break;

            case -27:
                notificationData = createSimpleNotification();
                break;

            case -26:
                notificationData = createResourceNotification(R.string.familyRules_installed_app_is_safe);
                // Some resource-based codes override the generic channel ID that
                // createResourceNotification sets, so these notifications go to the installed-app
                // channel instead.
                notificationData.channelId = "com.telteno.z2.nc.040.installed_app_safe";
                break;

            case -25:
                notificationData = createResourceNotification(R.string.signature_aware_push_notification_msg);
                break;

            case -24:
                notificationData = createResourceNotification(R.string.signature_aware_push_notification_title);
                break;

            case -22:
                notificationData = createSubscriptionStatusNotification();
                break;

            case -20:
                notificationData = createExpiredNotification();
                break;

            case -19:
                notificationData = createSafeStatusNotification();
                break;

            case -18:
                notificationData = createLifecycleMessageNotification(args);
                break;

            case -15:
                notificationData = createDefaultLifecycleNotification();
                break;

            case -14:
            case -13:
                notificationData = createBrowserNotification(id);
                break;

            // Some common resource-based ones below.
            case -12:
                // Codes passing args forward them to the resource format, and
                // createResourceNotification accepts zero or one argument, so a caller passing two
                // gets null and nothing is posted.
                notificationData = createResourceNotification(R.string.familyRules_web_blocker_web_page_blocked, args);
                break;

            case -11:
                notificationData = createResourceNotification(R.string.wifi_warnings_not_secure_limited_internet_connectivity);
                break;

            case -10:
                notificationData = createResourceNotification(R.string.familyRules_customized_notification_title, args);
                notificationData.channelId = "com.telteno.z2.nc.040.installed_app_safe";
                break;

            case -9:
                notificationData = createResourceNotification(R.string.signature_success_notification_title);
                break;

            case -8:
                notificationData = createResourceNotification(R.string.not_subscribed_label, args);
                break;

            case -7:
                notificationData = createResourceNotification(R.string.familyRules_customized_notification_title, args);
                notificationData.channelId = "com.telteno.z2.nc.040.installed_app_safe";
                break;

            case -6:
                notificationData = createResourceNotification(R.string.signature_success_notification_content, args);
                break;

            case -5:
                notificationData = createResourceNotification(R.string.familyRules_most_harmful_apps_uninstalled);
                // Together with the icon override in showNotification and its flags, code -5 is
                // the only path to the harmful-items channel.
                notificationData.channelId = "com.telteno.z2.nc.010.harmful_items";
                break;

            case -4:
                // Codes -4 and -3 differ only in argument count: one format argument for -4, a
                // string and an Integer count for -3.
                notificationData = createSingleArgNotification(args);
                break;

            case -3:
                notificationData = createTwoArgCountNotification(args);
                break;

            case -2:
                notificationData = createSubscriptionNotification();
                break;

            default:
                break;
        }

        // Null here means either an unlisted code (the default branch) or a factory that rejected
        // its context or arguments.
        return notificationData;
    }

    /**
     * SAFE trial expired notification, can be raised during an app run.
     *
     * @return notification data object.
     */
    private NotificationData createExpiredNotification() {

        // All factories of this shape stop on a null context because every string below comes from
        // resources.
        if (context == null) return null;

        // The UI is launched instead only when notifications are disabled, so the notification
        // would not be seen, and the stored launch count is still zero.
        boolean isUiLaunchedOnExpirationAllowed = !NotificationManagerCompat.from(context).areNotificationsEnabled()
                && ApplicationSettings.getInstance().getInt(ApplicationSettings.Key.UI_LAUNCHED_ON_EXPIRATION_COUNT) == 0;

        if (isUiLaunchedOnExpirationAllowed) {
            Intent i = NotificationIntents.createLaunchIntent(context);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Starting an activity from a non-activity context needs the new-task flag added
            // above.
            context.startActivity(i);

            ApplicationSettings settings = ApplicationSettings.getInstance();
            // Storing 1 makes the count non-zero, so later calls skip the launch while that value
            // stays stored. The notification data is still built and returned either way.
            settings.put(ApplicationSettings.Key.UI_LAUNCHED_ON_EXPIRATION_COUNT,
                    settings.serializer.serialize(Integer.valueOf(1), int.class));
        }

        String message;
        String messageUp = null;

        NotificationData d = new NotificationData();
        d.ticker = context.getString(R.string.nux_my_subscription_safe_not_activated);
        d.title = "Security Z SAFE";

        // The configured activation URL decides which texts are shown.
        ActivationConfig.getInstance();
        // The flag comes from whether a constant activation URL string is non-empty, and it picks
        // between the expired text with an activation hint and a plain text from a raw resource
        // ID.
        boolean successfulInstall = ! "https://activation.example/activate/v2/".isEmpty();
        if (successfulInstall) {
            message = context.getString(R.string.nux_subscription_subtitle_expired_user);
            messageUp = appendActivationHint(message);
        } else {
            message = context.getString(2131690115);
        }

        d.text = message;
        // bigText is set only on the hint branch. Otherwise it stays null and buildNotification
        // adds no expanded style.
        d.bigText = messageUp;
        d.channelId = "com.telteno.z2.nc.100.subscription";

        return d;
    }


    /**
     * Appends a renewal hint after a blank line. The hint variant depends on whether the user has
     * a subscription ID or a stored activation code, and each variant is formatted with a fixed
     * label. For example "Expired" becomes "Expired\n\n" followed by the chosen hint.
     */
    private String appendActivationHint(String message) {
        ActivationConfig.getInstance();
        boolean hasSubUserSubId = ActivationConfig.hasSubscriptionId();
        // Either a subscription ID or a non-empty stored activation code counts as another way to
        // activate; TextUtils.isEmpty treats null the same as "".
        boolean otherActivationMethodsExist = hasSubUserSubId ||
                ! TextUtils.isEmpty(ApplicationSettings.getInstance().getString(ApplicationSettings.Key.SAFE_ACTIVATION_CODE));

        int secondLineMessage = otherActivationMethodsExist ?
                R.string.nux_hint_renew_subscription_with_sub_id :
                R.string.nux_hint_renew_subscription_without_sub_id;

        return String.format("%s\n\n%s", message, context.getString(secondLineMessage, "My Security Z"));
    }

    /**
     * SAFE subscription state, can be raised during an App run.
     *
     * @return notification data object.
     */
    private NotificationData createSubscriptionNotification() {

        // The days-left value from the license is truncated to int. Zero and one get their own
        // texts, and every other value, negative included, goes to the count format.
        int daysLeft = (int) LicenseRepository.getInstance().getLicense().getDaysLeft();
        String title = context.getString(R.string.nux_my_subscription_safe_not_activated);
        String strSecondLine = null;
        String messageUp = null;

        // The configured activation URL decides which texts are shown.
        ActivationConfig.getInstance();
        boolean successfulInstall = ! "https://activation.example/activate/v2/".isEmpty();
        if (successfulInstall) {
            String messagePattern;
            // With 0 the expired text is used, with 1 the one-day text, and with for example 5 the
            // pattern is formatted as the five-days text.
            if (daysLeft == 0) {
                messagePattern = context.getString(R.string.nux_subscription_subtitle_expired_user_3);
            } else if (daysLeft == 1) {
                messagePattern = context.getString(R.string.nux_subscription_subtitle_1day_user_2);
            } else {
                messagePattern = context.getString(R.string.nux_subscription_subtitle_Xdays_user_2, daysLeft);
            }
            strSecondLine = messagePattern;
            // Only this branch builds the expanded text with the activation hint; the other branch
            // leaves messageUp null.
            messageUp = appendActivationHint(strSecondLine);
        } else {
            // These variants have the same day breakdown as above, with the no-user texts and no
            // hint.
            if (daysLeft == 0) {
                strSecondLine = context.getString(R.string.nux_subscription_subtitle_expired_no_user);
            } else if (daysLeft == 1) {
                strSecondLine = context.getString(R.string.nux_subscription_subtitle_1day_no_user);
            } else {
                strSecondLine = context.getString(R.string.nux_subscription_subtitle_Xdays_no_user, daysLeft);
            }
        }

        NotificationData d = new NotificationData();
        d.ticker = title;
        d.title = "Security Z SAFE";
        d.text = strSecondLine;
        d.bigText = messageUp;
        d.channelId = "com.telteno.z2.nc.100.subscription";

        return d;
    }

    /**
     * NotificationData with two arguments, second one is an int count.
     *
     * @param args two arguments, first one string, second one an int.
     * @return notification data object.
     */
    private NotificationData createTwoArgCountNotification(Object... args) {

        // Exactly two arguments are required; any other count returns null and showNotification
        // posts nothing.
        if (context == null || 2 != args.length) {

            return null;
        }
        String tickerText = context.getString(R.string.notification_main_title);
        NotificationData d = new NotificationData();
        d.ticker = tickerText;
        d.title = "Security Z SAFE";
        // The second argument is cast to Integer, so a caller passing another type gets a
        // ClassCastException here, not a null result.
        d.text = context.getString(R.string.notification_in_app_push_argblah_and_argblah, args[0], (Integer) args[1]);
        d.channelId = "com.telteno.z2.nc.090.lifecycle";
        return d;
    }

    /**
     * Single argument NotificationData.
     * Title is always predefined resource, the single argument is formatted into the content resource.
     *
     * @param args single argument.
     * @return notification data object.
     */
    private NotificationData createSingleArgNotification(Object... args) {

        // Exactly one argument is accepted and formatted into the content text. Zero or two
        // arguments return null.
        if (context == null || 1 != args.length) {

            return null;
        }
        String tickerText = context.getString(R.string.notification_main_title);
        NotificationData d = new NotificationData();
        d.ticker = tickerText;
        d.title = "Security Z SAFE";
        d.text = context.getString(R.string.notification_in_app_push_argblah, args[0]);
        d.channelId = "com.telteno.z2.nc.090.lifecycle";
        return d;
    }

    /**
     * Notification with a simple resource id, which is also used as a ticker. String resource id and formatting arguments can be given.
     *
     * @param resId    string resource id.
     * @param argsIn varargs that can be used to format a predefined string, zero or one argument.
     * @return notification data object.
     */
    private NotificationData createResourceNotification(int resId, Object... argsIn) {

        // Accepts zero or one format argument: with zero the resource is used as is, with one it
        // is formatted. Any other count returns null.
        if (context == null || (argsIn.length != 0 && 1 != argsIn.length)) {

            return null;
        }

        String title;
        if (argsIn.length == 0) {
            title = context.getString(resId);
        } else {
            title = context.getString(resId, argsIn[0]);
        }

        NotificationData d = new NotificationData();
        d.ticker = title;
        d.title = "Security Z SAFE";
        // The same formatted string serves as ticker and content text, while the title is the
        // fixed product title.
        d.text = title;
        // This channel ID comes from the same resource used when the channel is created. Some
        // callers in createNotificationData replace it afterwards.
        d.channelId = context.getString(R.string.ultralight_notification_channel_id);
        return d;
    }

    /**
     * Notification with a generic string.
     *
     * @return notification data object.
     */
    private NotificationData createSimpleNotification() {

        if (context == null) {

            return null;
        }

        // One resource string serves as both ticker and body.
        String genericContent = context.getString(R.string.notification_virus_logo_title);
        NotificationData d = new NotificationData();
        d.ticker = genericContent;
        d.title = "Security Z SAFE";
        d.text = genericContent;
        d.channelId = context.getString(R.string.ultralight_notification_channel_id);
        return d;
    }

    /**
     * NotificationData for the finder.
     *
     * @param args a single string, used as content text.
     * @return notification data object.
     */
    private NotificationData createFinderNotification(Object... args) {

        // Exactly one argument is required. It is cast to String and shown as the body, so a
        // non-String argument throws.
        if (context == null || 1 != args.length) {

            return null;
        }
        String alertMessage = context.getString(R.string.last_location_notification_title);

        NotificationData d = new NotificationData();
        d.ticker = alertMessage;
        d.title = "Security Z SAFE";
        d.text = (String) args[0];
        d.channelId = "com.telteno.z2.nc.050.finder";
        return d;
    }

    /**
     * Lifecycle notification.
     *
     * @return notification data object.
     */
    private NotificationData createLifecycleNotification() {

        if (context == null) {

            return null;
        }

        // One resource string serves as both ticker and content text.
        String title = context.getString(R.string.notification_found_threat_title);
        NotificationData d = new NotificationData();
        d.ticker = title;
        d.title = "Security Z SAFE";
        d.text = title;
        d.channelId = "com.telteno.z2.nc.090.lifecycle";
        return d;
    }

    /**
     * Notification, indicating a browser was closed.
     *
     * @return notification data object.
     */
    private NotificationData createBrowserNotification(final int type) {

        if (context == null) {

            return null;
        }

        // Code -13 selects the market text and any other code (in practice -14) the fallback text.
        // Both are formatted with a fixed browser name.
        boolean isMarket = type == -13;
        int contentTextResource = isMarket ? R.string.ultralight_browser_forced_close_market :
                R.string.ultralight_browser_forced_close_fallback;
        String tickerText = context.getString(contentTextResource, "SAFE Browser");
        NotificationData d = new NotificationData();
        // The ticker is null, so this notification announces itself with its content only.
        d.ticker = null;
        d.title = "Security Z SAFE";
        d.text = tickerText;
        d.channelId = "com.telteno.z2.nc.060.browsing";

        return d;
    }

    /**
     * Lifecycle generic notification.
     *
     * @return notification data object.
     */
    private NotificationData createDefaultLifecycleNotification() {

        if (context == null) {

            return null;
        }

        // The ticker and title are both the fixed product title, and only the content text comes
        // from resources.
        String stringFromTitle = context.getString(R.string.notification_found_item_title);
        NotificationData d = new NotificationData();
        d.ticker = "Security Z SAFE";
        d.title = "Security Z SAFE";
        d.text = stringFromTitle;
        d.channelId = "com.telteno.z2.nc.090.lifecycle";
        return d;
    }

    /**
     * SAFE status notification.
     *
     * @return notification data object.
     */
    private NotificationData createSafeStatusNotification() {

        if (context == null) {

            return null;
        }

        final String activationLabel = context.getString(R.string.notification_coldboot_title);

        ActivationConfig.getInstance();

        final String statusData;

        // The status text is always the same resource, whatever the activation configuration.
        statusData = context.getString(R.string.notification_modem_subscriber_none_summary);

        String title = activationLabel;

        NotificationData d = new NotificationData();
        d.ticker = title;
        d.title = "Security Z SAFE";
        d.text = statusData;
        d.channelId = "com.telteno.z2.nc.090.lifecycle";
        return d;
    }

    /**
     * NotificationData for the subscription state.
     *
     * @return notification data object.
     */
    private NotificationData createSubscriptionStatusNotification() {

        if (context == null) {

            return null;
        }
        // The product title is formatted into the subscription-status resource and becomes the
        // body.
        String alertMessage = context.getString(R.string.notification_status_bar_subscription_status_string, "Security Z SAFE");

        NotificationData d = new NotificationData();
        d.ticker = "Security Z SAFE";
        d.title = "Security Z SAFE";
        d.text = alertMessage;
        d.channelId = "com.telteno.z2.nc.100.subscription";
        return d;
    }

    /**
     * Notification, indicating the subscription expired.
     *
     * @return notification data object.
     */
    private NotificationData createSubscriptionExpiredNotification() {

        if (context == null) {

            return null;
        }

        NotificationData d = new NotificationData();
        // The expired-subscription ticker resource is shared with the trial notification below,
        // and only the body text differs.
        d.ticker = context.getString(R.string.notification_expired_subscription_ticker);
        d.title = "Security Z SAFE";
        d.text = context.getString(R.string.notification_expired_subscriptionText);
        d.channelId = "com.telteno.z2.nc.100.subscription";
        return d;
    }

    /**
     * Notification, indicating subscription is up for renewal.
     *
     * @return notification data object.
     */
    private NotificationData createSubscriptionRenewNotification() {

        if (context == null) {

            return null;
        }

        NotificationData d = new NotificationData();
        d.ticker = context.getString(R.string.notification_update_subscription_ticker);
        d.title = "Security Z SAFE";
        d.text = context.getString(R.string.notification_update_subscriptionText);
        d.channelId = "com.telteno.z2.nc.100.subscription";
        return d;
    }

    /**
     * Notification, indicating subscription content is a trial offering.
     *
     * @return notification data object.
     */
    private NotificationData createSubscriptionTrialNotification() {

        if (context == null) {

            return null;
        }

        NotificationData d = new NotificationData();
        // This reuses the expired ticker with the free-trial body.
        d.ticker = context.getString(R.string.notification_expired_subscription_ticker);
        d.title = "Security Z SAFE";
        d.text = context.getString(R.string.notification_free_trial_content);
        d.channelId = "com.telteno.z2.nc.100.subscription";
        return d;
    }

    /**
     * Banking notification.
     *
     * @return notification data object.
     */
    private NotificationData createBankingNotification() {

        if (context == null) {

            return null;
        }

        NotificationData d = new NotificationData();
        // The same deactivation string serves as ticker and content.
        d.ticker = context.getString(R.string.ultralight_extra_safe_mode_deactivated);
        d.title = "Security Z SAFE";
        d.text = context.getString(R.string.ultralight_extra_safe_mode_deactivated);
        d.channelId = "com.telteno.z2.nc.080.banking";
        return d;
    }

    /**
     * NotificationData with the first argument as ticker and content text.
     *
     * @return notification data object.
     */
    private NotificationData createLifecycleMessageNotification(Object... args) {

        // Two arguments are required, but only the first is read: it is cast to String and used as
        // both ticker and content, so the second can hold anything.
        if (context == null || 2 != args.length) {

            return null;
        }

        String tickerText = (String) args[0];
        NotificationData d = new NotificationData();
        d.ticker = tickerText;
        d.title = "Security Z SAFE";
        d.text = (String) args[0];
        d.channelId = "com.telteno.z2.nc.090.lifecycle";
        return d;
    }

    /**
     * Family rules and related notifications.
     *
     * @return notification data object.
     */
    private NotificationData createFamilyRulesNotification(int notificationType, Object... args) {

        // Only code -53 sets a ticker; all other family-rule types post without one.
        String tickerText = null;

        NotificationData d = new NotificationData();

        // The app name is the content text for any case that doesn't replace it, such as -46, -44,
        // -23 and the last fallback of -45.
        String contentText = context.getString(R.string.app_name);

        String title = null;
        String channelId = null;

        // Each case sets title, content and channel into locals that are copied into the data
        // object after the switch, so a case that skips one keeps the initial value.
        switch (notificationType) {
            case -53:
                // The ticker comes from a raw resource ID and doubles as the title. The content is
                // null, so only the title shows, on the high-importance channel.
                tickerText = context.getString(2131689994);
                contentText = null;
                channelId = "com.telteno.z2.nc.110.important_alerts";
                title = tickerText;
                break;
            case -47:
                title = context.getString(R.string.familyRules_protect_rules_turned_off_title);
                ActivationConfig.getInstance();
                // A constant URL string being non-empty chooses between the limits text and the
                // restrictions text for the rules-turned-off message.
                boolean isUrlHostingResponsive = ! "https://%1$s.gateway.example/cosmos/client-api/v3/clients/me/products/safe".isEmpty();
                int messageFix = isUrlHostingResponsive ? R.string.familyRules_protect_rules_turned_off_notification_limits_no_device_name : R.string.familyRules_protect_rules_turned_off_notification_restrictions_no_device_name;
                contentText = context.getString(messageFix);

                channelId = "com.telteno.z2.nc.030.family_rules_alerts";
                break;
            case -46:
                /* Target: no network detected. */
                title = context.getString(R.string.settings_share_unavailable_tab);
                channelId = "com.telteno.z2.nc.090.lifecycle";
                break;
            case -45:
                // Whether the user has signed in to the parenting service decides the title here
                // and the bedtime and time-text variants below.
                boolean isSignedToDigi = ApplicationSettings.getInstance().getBoolean(ApplicationSettings.Key.HAS_SIGNED_IN_TO_SAFE_DIGI_PARENTING);
                if (isSignedToDigi) {
                    title = context.getString(R.string.familyRules_no_internet_protection_title);
                } else {
                    title = context.getString(R.string.familyRules_safe_universal_title);
                }

                /* Shows the remaining time limit notification. */
                int arg_timeRemaining = (int) args[RuleParameter.TIME_REMAINING.ordinal()];
                // The arguments are read by RuleParameter ordinal: [0] remaining time as Integer
                // milliseconds, [1] time limits, [2] bedtime and [4] daily limit as Booleans, [3]
                // bedtime end as String. At least five arguments are needed, because index 4 is
                // always read.
                boolean arg_timeLimitsEnabled = (boolean) args[RuleParameter.IS_TIME_LIMITS_ENABLED.ordinal()];
                boolean arg_bedTimeEnabled = (boolean) args[RuleParameter.IS_BED_TIME.ordinal()];
                boolean arg_dailyUsageLimitEnabled = (boolean) args[RuleParameter.IS_DAILY_LIMIT_ENABLED.ordinal()];

                // Bedtime wins over the remaining-time text, but only for signed-in users with
                // time limits on. Otherwise the daily-limit branch is tried next.
                if (isSignedToDigi && arg_timeLimitsEnabled && arg_bedTimeEnabled) {

                    String bedTimeEndsMessage = (String) args[RuleParameter.END_TIME_OF_BED_TIME.ordinal()];
                    contentText = context.getString(R.string.familyRules_notification_bedtime_message, bedTimeEndsMessage);
                    channelId = "com.telteno.z2.nc.030.family_rules_alerts";

                } else if (arg_timeLimitsEnabled && arg_dailyUsageLimitEnabled && arg_timeRemaining > 0) {

                    // The remaining time is in milliseconds. Dividing by 60000 gives whole
                    // minutes, and dividing that by 60 gives whole hours. For example 5,400,000 ms
                    // gives 90 minutes, so 1 hour.
                    int hours = arg_timeRemaining / (1000 * 60);
                    hours = hours / 60;

                    // The minutes left over after the whole hours: for 5,400,000 ms this is 90 -
                    // 60 = 30. Below 60,000 ms both values are 0, so the minutes-only text shows
                    // 0.
                    int minutes = arg_timeRemaining / (1000 * 60);
                    minutes = minutes - hours * 60;

                    // Zero hours uses the minutes-only text, zero minutes the hours-only text
                    // (3,600,000 ms gives 1 hour and 0 minutes), and otherwise both values are
                    // shown.
                    if (isSignedToDigi) {
                        if (hours == 0) {
                            contentText = context.getString(R.string.familyRules_notification_run_time_m, minutes);
                        } else if (minutes == 0) {
                            contentText = context.getString(R.string.familyRules_notification_run_time_h, hours);
                        } else {
                            contentText = context.getString(R.string.familyRules_notification_run_time_h_m, hours, minutes);
                        }
                    } else {
                        if (hours == 0) {
                            contentText = context.getString(R.string.familyRules_running_time_remaining_m, minutes);
                        } else if (minutes == 0) {
                            contentText = context.getString(R.string.familyRules_running_time_remaining_h, hours);
                        } else {
                            contentText = context.getString(R.string.familyRules_running_time_remaining_h_m, hours, minutes);
                        }
                    }
                    channelId = "com.telteno.z2.nc.020.family_rules_service";

                } else {

                    /* Target: adhoc time add, only without a configured URL. */
                    ActivationConfig.getInstance();
                    // The ad hoc extra-time action is offered only when this constant-URL check
                    // flags an error, limits are on and no time remains.
                    boolean isUrlHostingError = "https://%1$s.gateway.example/cosmos/client-api/v3/clients/me/products/safe".isEmpty();
                    if (isUrlHostingError && arg_timeLimitsEnabled && arg_timeRemaining <= 0) {

                        // The action opens the password check with an extra requesting ad hoc
                        // time. The new-task flag is needed because the activity is started from
                        // outside an activity, and clear-top reuses an instance already in the
                        // stack.
                        Intent messageIntent = new Intent(context, PasswordVerificationActivity.class);
                        messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        messageIntent.putExtra("com.telteno.activitymonitor.extra.EXTRA_ADD_ADHOC_TIME_REQUESTED", true);

                        // Request code 0 with cancel-current replaces any earlier pending intent
                        // for the same intent, so an action on an older notification of this kind
                        // stops working once a new one is built.
                        PendingIntent notificationPendingIntent = PendingIntent.getActivity(
                                context,
                                0,
                                messageIntent,
                                PendingIntent.FLAG_CANCEL_CURRENT);

                        contentText = context.getString(R.string.familyRules_time_running_out_alert);
                        NotificationCompat.Action add30Minutes = new NotificationCompat.Action(
                                R.drawable.ic_lock_open_white_24dp,
                                context.getText(R.string.familyRules_messagebox_screen_lock_title),
                                notificationPendingIntent);

                        // Actions are stored on the data object and added to the builder in
                        // buildNotification.
                        d.actions.add(add30Minutes);
                        channelId = "com.telteno.z2.nc.030.family_rules_alerts";

                    } else {

                        // Cases matching no rule branch keep the app name as content and go to the
                        // low-importance service channel.
                        channelId = "com.telteno.z2.nc.020.family_rules_service";
                    }
                }
                break;
            case -44:
                // The action opens this app's system details page, where the user can force-stop
                // it. The package URI is built from the context's own package name.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                // This also uses request code 0, but its intent differs from the -45 one, so the
                // two pending intents do not replace each other.
                PendingIntent fsPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationCompat.Action madeAction = new NotificationCompat.Action(
                        R.drawable.vdb_stop_sign_icon,
                        context.getText(R.string.force_stop_settings_label),
                        fsPendingIntent);
                d.actions.add(madeAction);

                // The title comes from resources. The content stays the app name, and the
                // notification goes to the browsing channel with its force-stop action.
                title = context.getString(R.string.familyRules_messagebox_product_name);
                channelId = "com.telteno.z2.nc.060.browsing";
                break;
            case -23:
                title = context.getString(R.string.familyRules_messagebox_url_hosting_error_title);
                ActivationConfig.getInstance();
                // A constant portal URL string being non-empty picks the finder channel; otherwise
                // the family-rules service channel is used.
                boolean translationAvailable = ! "https://portal.example/iframe/-sso/security_z".isEmpty();
                channelId = translationAvailable ?
                        "com.telteno.z2.nc.050.finder" :
                        "com.telteno.z2.nc.020.family_rules_service";
                break;
            default:
                channelId = null;
                break;
        }

        // Content text is copied into both text and bigText, so every family-rule notification
        // with content gets the expanded style, and -53's null content gets none.
        d.title = title;
        d.text = contentText;
        d.bigText = contentText;
        d.channelId = channelId;
        d.ticker = tickerText;

        return d;
    }

    /**
     * NotificationData for a lifecycle message.
     *
     * @return notification content object.
     */
    private NotificationData createDeviceLifecycleNotification() {

        if (context == null) {

            return null;
        }

        NotificationData d = new NotificationData();
        // No ticker is set; the body is a single resource string on the lifecycle channel.
        d.ticker = null;
        d.title = "Security Z SAFE";
        d.text = context.getString(R.string.notification_music_title);
        d.channelId = "com.telteno.z2.nc.090.lifecycle";

        return d;
    }

    /**
     * NotificationData for subscription offer notification.
     *
     * @return notification content object.
     */
    private NotificationData createSubscriptionOfferNotification() {

        if (context == null) {

            return null;
        }

        // The product title is formatted into the share-message resource, which becomes the body;
        // the ticker stays null.
        String tickerText = context.getString(R.string.ultralight_share_message_append, "Security Z SAFE");

        NotificationData d = new NotificationData();
        d.ticker = null;
        d.title = "Security Z SAFE";
        d.text = tickerText;
        d.channelId = "com.telteno.z2.nc.100.subscription";
        return d;
    }

    /**
     * NotificationData for push messages.
     *
     * @return notification content object based on server side messages.
     */
    private NotificationData createPushNotification(Object... args) {

        // Two arguments are required, but only the first, a PushNotificationMessage, is read. A
        // wrong type there throws ClassCastException.
        if (context == null || 2 != args.length) {

            return null;
        }

        /* Arguments are already checked. */
        PushNotificationMessage msgData = (PushNotificationMessage) args[0];

        NotificationData d = new NotificationData();
        // Title and body come straight from the server message. An empty title is replaced by the
        // product title in showNotification.
        d.title = msgData.title;
        d.text = msgData.body;
        d.channelId = "com.telteno.z2.nc.090.lifecycle";
        return d;
    }

    /**
     * Subscription notification with a formatted title.
     *
     * @return notification content object.
     */
    private NotificationData createRenewalNotification() {

        if (context == null) {

            return null;
        }

        String subscriptionString = "Security Z SAFE";
        // The body comes from a raw resource ID, and the title is the expiring-subscription
        // resource formatted with the product title.
        String content = context.getString(2131690077);
        String title = context.getString(R.string.notification_expiring_subscription_content, subscriptionString);

        NotificationData d = new NotificationData();
        d.ticker = null;
        d.title = title;
        d.text = content;
        d.channelId = "com.telteno.z2.nc.100.subscription";
        return d;
    }

    /**
     * Notification, indicating subscription is nearly expired.
     *
     * @return notification content object.
     */
    private NotificationData createReminderNotification() {

        if (context == null) {

            return null;
        }

        // The expiring-subscription ticker resource, formatted with the product title, is used as
        // the body, and the notification goes to the lifecycle channel, not the subscription one.
        String content = context.getString(R.string.notification_expiring_subscription_ticker, "Security Z SAFE");

        NotificationData d = new NotificationData();
        d.ticker = null;
        d.title = "Security Z SAFE";
        d.text = content;
        d.channelId = "com.telteno.z2.nc.090.lifecycle";
        return d;
    }

    /**
     * Trial notification.
     *
     * @return notification content object.
     */
    private NotificationData createTrialNotification() {

        if (context == null) {

            return null;
        }

        String ticker = context.getString(R.string.notification_free_trial_ticker);
        String title = context.getString(R.string.notification_free_trial_title, "Security Z SAFE");

        NotificationData d = new NotificationData();
        d.ticker = null;
        // The free-trial ticker string becomes the title, and the formatted trial-title string
        // becomes the body.
        d.title = ticker;
        d.text = title;
        d.channelId = "com.telteno.z2.nc.090.lifecycle";
        return d;
    }

    /**
     * Notification, indicating an update is available.
     *
     * @return notification content object.
     */
    private NotificationData createUpdateNotification() {

        if (context == null) {

            return null;
        }

        final String updateAvail = context.getString(R.string.main_hint_update_available);
        final String content = context.getString(R.string.main_hint_update_available_msg_url, "Security Z SAFE");

        NotificationData d = new NotificationData();
        d.ticker = null;
        d.title = updateAvail;
        // Only bigText is set, so the formatted update message appears through the expanded style,
        // while the collapsed text keeps whatever value NotificationData starts with.
        d.bigText = content;
        d.channelId = "com.telteno.z2.nc.090.lifecycle";
        return d;
    }

    /**
     * The order of the constants defines the positions in the argument array that
     * createFamilyRulesNotification reads for code -45, so reordering them changes which argument
     * each value comes from.
     */
    public enum RuleParameter {
        TIME_REMAINING,
        IS_TIME_LIMITS_ENABLED,
        IS_BED_TIME,
        END_TIME_OF_BED_TIME,
        IS_DAILY_LIMIT_ENABLED
    }

}
