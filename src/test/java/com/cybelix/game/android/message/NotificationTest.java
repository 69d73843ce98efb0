/*
 * Tests the local notification exports. Each form of sendNotification and
 * sendNotificationDelayDays schedules an AlarmManager alarm whose intent carries the content.
 * LocalPushManager turns that intent into a notification, and the push_notification_enable
 * preference gates all of them. Alarms are found by their content extra, and expected times are
 * built with at, so the window rule is checked against whole local hours.
 */
package com.cybelix.game.android.message;

import static com.cybelix.game.android.app.ClientBaseJavaExports.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import com.cybelix.game.android.app.GameActivityBase;
import com.cybelix.game.android.hgmjqyj.R;
import java.util.Calendar;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(GameActivityBase.class).setup().get();
    }

    /** Each form sets its alarm; when it fires the notification shows; disabled sets nothing. */
    @Test
    public void sendNotificationSetsAlarmThatNotifies() {
        long now = System.currentTimeMillis();
        // An empty title, so the notification must fall back to the default title checked below.
        sendNotification("", "来打牌", 60000);
        // Hours 0 to 24 with repeat and start-tomorrow set: the alarm fires first at tomorrow
        // 00:00, then every day.
        sendNotification("t", "b", 0, 24, true, true);
        // Two days on, at the start of the 10 to 11 window, once.
        sendNotificationDelayDays("t", "c", 10, 11, false, 2);
        // A one second tolerance covers the time between reading now and the call.
        assertEquals(now + 60000, alarm("来打牌").triggerAtTime, 1000);
        assertEquals(at(1, 0), alarm("b").triggerAtTime);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm("b").interval);
        assertEquals(at(2, 10), alarm("c").triggerAtTime);

        // Fires the alarm by hand, handing its saved intent to the receiver.
        new LocalPushManager().onReceive(activity, shadowOf(alarm("来打牌").operation).getSavedIntent());
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("麻将", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("来打牌", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_notification_icon, n.getSmallIcon().getResId());
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        assertEquals(GameActivityBase.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // Turning the preference off in the prefs file the exports read must stop every form from
        // scheduling, as the four calls below check.
        activity.getSharedPreferences("Cocos2dxPrefsFile", 0).edit()
                .putBoolean("push_notification_enable", false).commit();
        sendNotification("t", "off", 1000);
        sendNotification("t", "off", 0, 24, true, false);
        sendNotification("t", "off", 0, 24, true, 1000);
        sendNotificationDelayDays("t", "off", 0, 24, true, 1);
        assertNull(alarm("off"));
    }

    /** From tomorrow 12:00 (by the delay): before, inside and after the window; from now, also for today's. */
    @Test
    public void windowRule() {
        // Delay in ms from now to tomorrow 12:00, so every windowed call below starts from that
        // instant.
        int delay = (int) (at(1, 12) - System.currentTimeMillis());
        sendNotification("t", "before", 13, 15, false, delay);
        sendNotification("t", "inside", 10, 15, false, delay);
        sendNotification("t", "after", 8, 10, false, delay);
        sendNotification("t", "now", 0, 24, false, false);
        sendNotificationDelayDays("t", "today", 0, 24, false, 0);
        // 12:00 is before the 13 to 15 window, so the alarm moves forward to 13:00 the same day.
        assertEquals(at(1, 13), alarm("before").triggerAtTime);
        // 12:00 lies inside 10 to 15 and stays; the tolerance covers the milliseconds since delay
        // was computed.
        assertEquals(at(1, 12), alarm("inside").triggerAtTime, 1000);
        // 12:00 is past the 8 to 10 window, so the alarm moves to 8:00 the next day, two days from
        // now.
        assertEquals(at(2, 8), alarm("after").triggerAtTime);
        // With the start-tomorrow flag false and a full-day window the alarm fires right away; a
        // delay of 0 days does the same.
        assertEquals(System.currentTimeMillis(), alarm("now").triggerAtTime, 1000);
        assertEquals(System.currentTimeMillis(), alarm("today").triggerAtTime, 1000);
    }

    private ScheduledAlarm alarm(String content) {
        for (ScheduledAlarm a : shadowOf(activity.getSystemService(AlarmManager.class))
                .getScheduledAlarms()) {
            // Matches on the content extra of the pending intent's saved intent; returns null when
            // no alarm has it.
            if (content.equals(shadowOf(a.operation).getSavedIntent().getStringExtra("content"))) {
                return a;
            }
        }
        return null;
    }

    private static long at(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        // Keeps the shifted date but sets hour:00:00 in local time, e.g. at(1, 12) is tomorrow at
        // noon.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), hour, 0, 0);
        // Calendar.set with these fields leaves milliseconds as they were, so they are cleared
        // here for exact equality.
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
