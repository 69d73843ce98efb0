/*
 * Checks that setting changes sent from the game through ClientBaseJavaExports.onSettingsChanged
 * reach the platform. One case is the keep-screen-on flag on the activity window. The other is
 * push notifications, which fetch from a local server at once and schedule an alarm whose intent
 * fetches again; turning them off drops that alarm.
 */
package com.cybelix.game.android.app;

import static com.cybelix.game.android.app.ActivationTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.view.WindowManager;
import com.cybelix.game.android.LocalServer;
import com.mimeren.eshore.message.PushNotificationManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsChangeTest {

    @Test
    public void keepScreenOn() {
        Activity a = Robolectric.buildActivity(GameActivityBase.class).setup().get();
        int flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        ClientBaseJavaExports.onSettingsChanged("KeepScreenOn", true);
        // The window flag is applied via the main looper, so it must idle before the flags are
        // read.
        ShadowLooper.idleMainLooper();
        // Masking with the flag isolates that one bit from the window's other flags.
        assertEquals(flag, a.getWindow().getAttributes().flags & flag);
        ClientBaseJavaExports.onSettingsChanged("KeepScreenOn", false);
        ShadowLooper.idleMainLooper();
        assertEquals(0, a.getWindow().getAttributes().flags & flag);
    }

    /** Enabled: fetched at once and on each alarm, shown; disabled: the alarm is gone. */
    @Test
    public void pushStartsAndStops() throws Exception {
        Activity a = Robolectric.buildActivity(GameActivityBase.class).setup().get();
        ShadowAlarmManager am = shadowOf(a.getSystemService(AlarmManager.class));
        ShadowNotificationManager nm = shadowOf(a.getSystemService(NotificationManager.class));
        try (LocalServer server = new LocalServer(18083)) {
            // The reply has an empty title, so the notification below must show the default title
            // string instead.
            server.answer("/push", 200, "[{\"title\":\"\",\"content\":\"新活动\"}]");
            ClientBaseJavaExports.onSettingsChanged("push_notification_enable", true);
            // The notification appears only after the server has answered, so the test waits for
            // it rather than idling once.
            await(() -> nm.size() == 1);
            Notification n = nm.getAllNotifications().get(0);
            assertEquals("麻将", n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("新活动", n.extras.getString(Notification.EXTRA_TEXT));
            assertEquals("/push?token=" + PhoneManager.getPushDeviceToken(),
                    server.requests.get(0).uri);

            server.answer("/push", 200, "[{\"title\":\"t\",\"content\":\"c\"}]");
            // Delivers the scheduled alarm's saved intent by hand, as the alarm would on firing,
            // which triggers a second fetch.
            new PushNotificationManager().onReceive(a,
                    shadowOf(am.getNextScheduledAlarm().operation).getSavedIntent());
            await(() -> nm.size() == 2);
            ClientBaseJavaExports.onSettingsChanged("push_notification_enable", false);
            // Turning push off cancels the alarm at once, with no looper idle needed.
            assertTrue(am.getScheduledAlarms().isEmpty());
        }
    }
}
