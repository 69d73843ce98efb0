/*
 * Robolectric tests of GameActivityBase and the ClientBaseJavaExports calls that rely on it. They
 * check that a launched activity becomes the instance and shows the engine view first. They also
 * cover startup options and JS values, exitgame's two-step shutdown, and how the launch intent,
 * new intents and results reach listeners registered by class.
 */
package com.cybelix.game.android.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameActivityBaseTest {

    /** The README's start command: the launcher comes up and its window is printed. */
    @Test
    public void startShowsTheEngineView() {
        GameActivityBase activity = Robolectric.buildActivity(GameActivityBase.class).setup().get();
        assertSame(activity, GameActivityBase.getInstance());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The engine's surface view must be the first child of the content area.
        assertSame(Cocos2dxGLSurfaceView.getInstance(), content.getChildAt(0));
        print(activity.getWindow().getDecorView(), "");
    }

    /**
     * Prints the view tree depth-first, indenting two spaces per level, with each view's size and
     * whether it is shown.
     */
    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x"
                + view.getHeight() + (view.isShown() ? " shown" : " hidden"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void startupOptionsAndJsValues() {
        Robolectric.buildActivity(GameActivityBase.class).setup();
        StartupOptions options = ClientBaseJavaExports.getStartupOptions();
        assertEquals("127.0.0.1", options.serverAddress);
        assertEquals(7000, options.serverPort);

        ClientBaseJavaExports.setJsValue("k", "1");
        ClientBaseJavaExports.setJsValue("k", "2");
        // A second set for the same key replaces the first value.
        assertEquals("2", ClientBaseJavaExports.getJsValues().get("k"));
    }

    @Test
    public void exitgameFinishesThenEndsTheProcess() {
        GameActivityBase activity = Robolectric.buildActivity(GameActivityBase.class).setup().get();
        ShadowProcess.clearKilledProcesses();
        ClientBaseJavaExports.exitgame();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        // Right after the queued UI work runs, the activity is finishing but the process is still
        // alive, because the kill comes later.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // Advancing the looper clock by 100 ms runs the delayed kill.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    static final List<String> results = new ArrayList<>();

    /**
     * Hook reached through the class passed to addActivityResultListener. It logs requestCode,
     * resultCode and the data's URI as one string.
     */
    public static boolean onResult(int requestCode, int resultCode, Intent data) {
        results.add(requestCode + " " + resultCode + " " + data.getData());
        return true;
    }

    @Test
    public void listenersGetTheLaunchIntentNewIntentsAndResults() {
        ActivityController<GameActivityBase> controller = Robolectric.buildActivity(
                GameActivityBase.class, new Intent(Intent.ACTION_VIEW, Uri.parse("a://1"))).setup();
        results.clear();
        GameActivityBase.addActivityResultListener(GameActivityBaseTest.class);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("a://2")));
        controller.get().onActivityResult(5, Activity.RESULT_CANCELED, null);
        // Expected order: the launch intent arrives as -1 -1, the new intent as 0 -1, then the
        // real result as 5 with canceled code 0 and null data.
        assertEquals("[-1 -1 a://1, 0 -1 a://2, 5 0 null]", results.toString());
    }
}
