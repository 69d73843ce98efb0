/*
 * Robolectric tests of ClientBaseJavaExports' device-facing calls. They cover file upload and
 * download against a LocalServer on a free port, APK downloads through the shadow DownloadManager,
 * and clipboard, email and dial intents. They also cover provider callbacks fired by game events
 * and the uninstall watcher. The activity field is built fresh for each test, and the intents
 * started by sendEmail and callAPhone are read from its shadow.
 */
package com.cybelix.game.android.app;

import static com.cybelix.game.android.app.ClientBaseJavaExports.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;

import com.cybelix.game.android.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ClientBaseJavaExportsDeviceTest {
    Application app = RuntimeEnvironment.getApplication();
    GameActivityBase activity = Robolectric.buildActivity(GameActivityBase.class).setup().get();

    @Test
    public void uploadAndDownloadFiles() throws Exception {
        // Port 0 picks a free port. Only /up and /f are set, so any other path, such as /no,
        // answers 404.
        try (LocalServer s = new LocalServer(0).answer("/up", 200, "ok").answer("/f", 200, "body")) {
            Path f = Files.write(new File(app.getFilesDir(), "a.png").toPath(), "png".getBytes());
            assertTrue(uploadFile(f.toString(), s.url("/up")));
            assertEquals("POST png", s.requests.get(0).method + " " + s.requests.get(0).body());
            // Both calls must fail: one uploads a file that does not exist, the other gets a 404.
            assertFalse(uploadFile(f + "x", s.url("/up")) || uploadFile(f.toString(), s.url("/no")));
            assertTrue(downloadFile(s.url("/f"), f + "2"));
            assertEquals("body", new String(Files.readAllBytes(Paths.get(f + "2"))));
            assertFalse(downloadFile(s.url("/no"), f + "3"));
        }
    }

    @Test
    public void apkDownloadAndStatus() {
        String url = "http://127.0.0.1/mj.apk";
        int id = downloadApk(url);
        DownloadManager.Request r = shadowOf(app.getSystemService(DownloadManager.class)).getRequest(id);
        // The request must target the Download folder, using the file name taken from the URL.
        assertTrue(shadowOf(r).getDestination().getPath().endsWith("/Download/mj.apk"));
        shadowOf(r).setStatus(DownloadManager.STATUS_RUNNING);
        assertEquals(DownloadManager.STATUS_RUNNING, getApkDownloadStatusWithId(id));
        assertEquals(DownloadManager.STATUS_RUNNING, getApkDownloadStatusWithUrl(url));
        // Status lookups for an unknown id or an unknown URL both yield -1.
        assertEquals(-1, getApkDownloadStatusWithId(id + 1));
        assertEquals(-1, getApkDownloadStatusWithUrl("http://127.0.0.1/x.apk"));
    }

    @Test
    public void clipboardEmailAndCall() {
        copyToSystemClipboard("房间 123");
        // Runs the work queued on the main looper before the clip is read.
        ShadowLooper.idleMainLooper();
        assertEquals("房间 123", app.getSystemService(ClipboardManager.class).getPrimaryClip()
                .getItemAt(0).getText());
        sendEmail("kf@127.0.0.1", "主题", "正文");
        Intent c = shadowOf(activity).getNextStartedActivity();
        // sendEmail starts a chooser, and the mail intent itself travels as its EXTRA_INTENT.
        Intent m = c.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER + " mailto:kf@127.0.0.1 主题 正文", c.getAction() + " "
                + m.getDataString() + " " + m.getStringExtra(Intent.EXTRA_SUBJECT) + " " + m.getStringExtra(Intent.EXTRA_TEXT));
        callAPhone("10086");
        Intent t = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:10086", t.getAction() + " " + t.getDataString());
    }

    static String calls = "";
    public static void onRegister() { calls += "R"; }
    public static void onLaunch() { calls += "L"; }
    public static void onLogin() { calls += "I"; }
    public static void onLogout() { calls += "O"; }

    /**
     * Reads the private mProperties field by reflection, so a test can edit settings in place and
     * restore them afterwards.
     */
    static Properties props(Object o) throws Exception {
        Field f = o.getClass().getDeclaredField("mProperties");
        f.setAccessible(true);
        return (Properties) f.get(o);
    }

    @Test
    public void gameEventsCallTheProvidersClasses() throws Exception {
        Properties kit = props(CommonSettings.getSharedInstance()), pay = props(PaymentSetting.getSharedInstance());
        // old keeps the previous value, which the finally block puts back so later tests see
        // unchanged settings.
        Object old = kit.put("providers_kit", "2|1");  // 2 names no class: skipped
        for (String k : new String[] { "onRegister", "onLaunch", "onLogin", "onLogout" })
            pay.put("PayOrder_Diandian." + k + "ClassName", getClass().getName());
        try {
            registerNewGamer(); launchApp(); loginServerSuccess(); logoutApp();
            ShadowLooper.idleMainLooper();
            assertEquals("RLIO", calls);
        } finally {
            kit.put("providers_kit", old);
            pay.keySet().removeIf(k -> k.toString().startsWith("PayOrder_Diandian."));
        }
    }

    @Test
    public void uninstallWatcherOpensUrlOnceDataFolderIsGone() throws Exception {
        unstallWatcherStart("https://127.0.0.1/bye");
        // Advances the main looper's clock by two seconds, so any delayed start of the watcher has
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Path dir = Paths.get(app.getApplicationInfo().dataDir);
        Thread.sleep(700);
        // While the data folder still exists, no activity may have been started.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Sorting in reverse puts children before their parents, so each directory is already
        // empty when it is deleted.
        Files.walk(dir).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        Intent i = null;
        // Polls up to 50 times, 100 ms apart (about 5 s), for the watcher's browser intent.
        for (int n = 0; n < 50 && (i = shadowOf(app).getNextStartedActivity()) == null; n++) Thread.sleep(100);
        assertEquals(Intent.ACTION_VIEW + " https://127.0.0.1/bye", i.getAction() + " " + i.getDataString());
    }
}
