/*
 * Tests the share bridge between the game and the com.tencent.mm package. Share requests become
 * started activities aimed at that package. Launch and new intents with the sharewithfriend scheme
 * are kept as a URI string and reported to the native side. Native callbacks are queued on the
 * Cocos2dx view after a 100 ms delay. Each test starts from a fresh activity launched with LINK
 * and from a cleared static api.
 */
package com.cybelix.game.android.hgmjqyj.share;

import static android.content.Intent.ACTION_VIEW;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.cybelix.game.android.app.GameActivityBase;
import com.cybelix.game.client.payment.DiandianPaySDK;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareJavaExportsTest {
    /**
     * The launch link; its table id 7 tells the launch case apart from the id 8 sent while the
     * game is running.
     */
    private static final String LINK = "sharewithfriend://table?id=7";
    private Application app;
    private ActivityController<GameActivityBase> game;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PackageInfo wx = new PackageInfo();
        // Installing this package makes isWXInstalled true and gives share requests a target to
        // start.
        wx.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wx);
        // Launching with a VIEW intent for LINK lets getUriString report it without any new
        // intent.
        game = Robolectric.buildActivity(GameActivityBase.class, view(LINK)).setup();
        // the api is kept from an earlier test's application
        Field api = ShareJavaExports.class.getDeclaredField("api");
        api.setAccessible(true);
        api.set(null, null);
    }

    private static Intent view(String uri) {
        return new Intent(ACTION_VIEW, Uri.parse(uri));
    }

    private Intent sent() {
        // Takes the next intent started through the application, or null once none is left, which
        // the missing-file case relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms, running only what is due by then; used to check
        // both sides of the 100 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The exports that queued native calls, oldest first. */
    private static List<String> gl() {
        List<String> r = new ArrayList<>();
        for (Runnable e : Cocos2dxGLSurfaceView.getInstance().getQueuedEvents()) {
            // Each queued Runnable is declared inside a class that is local to the export method,
            // so two steps out give that method's name, e.g. "wxEntTable".
            r.add(e.getClass().getEnclosingClass().getEnclosingMethod().getName());
        }
        return r;
    }

    private String image() throws Exception {
        File f = new File(app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A 300 by 200 PNG, large enough that a thumbnail must be derived from it.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    private static String page(Intent i) {
        return i.getStringExtra("webpageUrl") + " " + i.getStringExtra("title") + " "
                + i.getStringExtra("description") + " " + i.getIntExtra("scene", -1);
    }

    @Test
    public void shareWebLinkSendsThePageWithTheIcon() {
        ShareJavaExports.shareWebLink(0, "http://h/a", "来玩", "麻将");
        idleMainLooper();
        Intent chat = sent();
        assertEquals("com.tencent.mm", chat.getPackage());
        assertEquals("http://h/a 来玩 麻将 0", page(chat));
        // No image is passed, yet a non-empty thumbnail must be attached.
        assertTrue(chat.getByteArrayExtra("thumbData").length > 0);
        // Scene 1 must come through unchanged in the scene extra, just as 0 did.
        ShareJavaExports.shareWebLink(1, "http://h/b", "来玩", "麻将");
        idleMainLooper();
        assertEquals("http://h/b 来玩 麻将 1", page(sent()));
    }

    @Test
    public void shareImageSendsTheImageOrToastsAMissingFile() throws Exception {
        String path = image();
        ShareJavaExports.shareImage(1, path);
        idleMainLooper();
        Intent req = sent();
        assertEquals(path, req.getStringExtra("imagePath"));
        assertEquals(1, req.getIntExtra("scene", -1));
        assertTrue(req.getByteArrayExtra("thumbData").length > 0);

        // A missing path toasts a message that includes the path, and starts nothing.
        ShareJavaExports.shareImage(0, "/none.png");
        idleMainLooper();
        assertEquals("文件不存在！ path = /none.png", ShadowToast.getTextOfLatestToast());
        assertNull(sent());
    }

    @Test
    public void isWXInstalledFollowsTheWeChatPackage() {
        assertTrue(ShareJavaExports.isWXInstalled());
        // Removing the package flips the result, so the check reads the package list on each call.
        shadowOf(app.getPackageManager()).deletePackage("com.tencent.mm");
        assertFalse(ShareJavaExports.isWXInstalled());
    }

    @Test
    public void shareLinksAtLaunchAndWhileRunning() {
        assertEquals(LINK, ShareJavaExports.getUriString());
        ShareJavaExports.clearUriString();
        assertEquals("", ShareJavaExports.getUriString());
        game.newIntent(view("sharewithfriend://table?id=8"));
        assertEquals("sharewithfriend://table?id=8", ShareJavaExports.getUriString());
        idle(100);
        // The new intent's link reaches native code only after the 100 ms delay, as a single
        // wxEntTable call.
        assertEquals("[wxEntTable]", gl().toString());
        // registering, as on first use, hands on the intent that reached the running game
        ShareJavaExports.clearUriString();
        GameActivityBase.addActivityResultListener(ShareJavaExports.class);
        assertEquals("sharewithfriend://table?id=8", ShareJavaExports.getUriString());
        game.newIntent(view("http://h/c"));
        // A URI outside the sharewithfriend scheme clears the stored string instead of keeping the
        // previous link.
        assertEquals("", ShareJavaExports.getUriString());
    }

    @Test
    public void nativeCallbacksQueue100msLater() {
        ShareNativeExports.jionInFromShareSafe(1, 2, 3, 4);
        ShareNativeExports.wxloginWithToken("token");
        // At 99 ms nothing is queued; at 100 ms both calls are, in the order they were made.
        idle(99);
        assertTrue(gl().isEmpty());
        idle(1);
        assertEquals("[jionInFromShareSafe, wxloginWithToken]", gl().toString());
    }

    @Test
    public void appRegisterRegistersTheAppIdOnRefresh() {
        // This refresh broadcast must make the app answer with a register broadcast.
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        idleMainLooper();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast recorded is the reply, since the refresh itself is recorded before
        // it.
        Intent reg = sent.get(sent.size() - 1);
        assertEquals("com.tencent.mm.action.REGISTER_APP", reg.getAction());
        assertEquals(Constants.APP_ID, reg.getStringExtra("appId"));
    }

    @Test
    public void onShareSendsThePageWithTheSettingsAppId() throws Exception {
        // No looper idle here: onShare starts the activity directly, so sent() finds it at once.
        DiandianPaySDK.onShare(game.get(), "http://h/d", "来玩", "麻将", image(), 1);
        Intent req = sent();
        // This request carries the app id set for the payment side, with the same page fields and
        // a thumbnail made from the image.
        assertEquals("wx0000000000000000", req.getStringExtra("appId"));
        assertEquals("http://h/d 来玩 麻将 1", page(req));
        assertTrue(req.getByteArrayExtra("thumbData").length > 0);
    }
}
