/*
 * Tests that NotificationHelper posts each notification kind on its channel with the right title
 * and text, all checked through Robolectric's ShadowNotificationManager. showNotification is
 * overloaded: the id selects the kind, and the other arguments must match that kind's shape. An
 * unknown id or a wrong argument shape posts nothing and returns false. The channel test shows
 * that the channels already exist once the helper field has been built. It also shows that
 * createNotificationChannels adds channels only when forced, and always removes a channel outside
 * the current set.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.telteno.ms.push.PushNotificationMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final NotificationManager manager =
			(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	private final ShadowNotificationManager shadow = Shadows.shadowOf(manager);
	private final NotificationHelper helper = new NotificationHelper(context);

	/**
	 * String.valueOf turns a missing title or text into "null". That is why the important alert
	 * below expects the text "null".
	 */
	private Notification posted(int id, String channel, String title, String text) {
		Notification notification = shadow.getNotification(id);
		assertNotNull("notification " + id, notification);
		assertEquals(channel, notification.getChannelId());
		assertEquals(title, String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals(text, String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
		return notification;
	}

	@Test
	public void notificationsArePostedOnTheirChannels() {
		// The name and the count 2 give the text "Anna and 2 more".
		assertTrue(helper.showNotification(-3, "Anna", 2));
		posted(-3, "com.telteno.z2.nc.090.lifecycle", "Security Z SAFE", "Anna and 2 more");

		// The duration 5400000 appears in the text as "1 h 30 min left".
		assertTrue(helper.showNotification(-45, 5400000, true, false, "21:00", true));
		posted(-45, "com.telteno.z2.nc.020.family_rules_service", "Family rules", "1 h 30 min left");

		assertTrue(helper.showNotification(-53));
		Notification important = posted(-53, "com.telteno.z2.nc.110.important_alerts", "Important alert", "null");
		assertEquals("Important alert", String.valueOf(important.tickerText));

		assertTrue(helper.showNotification(-44));
		Notification withAction = posted(-44, "com.telteno.z2.nc.060.browsing", "Family Rules", "Mobile Security");
		// This kind carries an action, and its first action is titled "Force stop".
		assertEquals("Force stop", String.valueOf(withAction.actions[0].title));

		PushNotificationMessage message = new PushNotificationMessage();
		message.title = "Offer";
		message.body = "A new offer";
		assertTrue(helper.showNotification(-48, message, null));
		posted(-48, "com.telteno.z2.nc.090.lifecycle", "Offer", "A new offer");
	}

	@Test
	public void unknownIdOrWrongArgumentsPostNothing() {
		// Id -3 needs a name and a count, so passing only the name is refused. Id -99 is unknown.
		// Neither call posts anything.
		assertFalse(helper.showNotification(-3, "Anna"));
		assertFalse(helper.showNotification(-99));
		assertEquals(0, shadow.size());
	}

	@Test
	public void channelsAreCreatedOnceAndAgainWhenForced() {
		String marker = "com.telteno.z2.nc.020.family_rules_service";
		assertNotNull(manager.getNotificationChannel(marker));
		assertNotNull(manager.getNotificationChannel("com.telteno.z2.nc.050.finder"));

		manager.deleteNotificationChannel("com.telteno.z2.nc.060.browsing");
		NotificationHelper.createNotificationChannels(context, false);
		assertNull(manager.getNotificationChannel("com.telteno.z2.nc.060.browsing"));
		NotificationHelper.createNotificationChannels(context, true);
		assertNotNull(manager.getNotificationChannel("com.telteno.z2.nc.060.browsing"));

		manager.createNotificationChannel(new NotificationChannel(
				"com.f-secure.safe.notification.channel.default", "old", NotificationManager.IMPORTANCE_LOW));
		NotificationHelper.createNotificationChannels(context, false);
		assertNull(manager.getNotificationChannel("com.f-secure.safe.notification.channel.default"));
		assertNotNull(manager.getNotificationChannel(marker));
	}
}
