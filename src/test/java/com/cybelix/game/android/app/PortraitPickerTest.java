/*
 * Drives the portrait picker end to end under Robolectric. The game-side export opens a two-item
 * dialog, and choosing an item starts an activity for result. Feeding a result back to
 * onActivityResult must leave a 128 px square file in the files directory, one event queued on the
 * Cocos2dx view and a log line. The album case also checks that a cancel and an undecodable file
 * queue nothing more, the failed load only toasting. Native graphics mode lets Bitmap really
 * encode and decode the PNGs written here.
 */
package com.cybelix.game.android.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PortraitPickerTest {

    /**
     * The activity under test, built fresh by each test before choose is called; choose reads the
     * intents it started for result.
     */
    private GameActivityBase a;

    /** Shows the picker as the game does and chooses the item; returns the activity started. */
    private IntentForResult choose(int item) {
        ClientBaseJavaExports.onSelectImageFile();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("设置头像", shadowOf(d).getTitle().toString());
        assertEquals("从相册选择", d.getListView().getAdapter().getItem(1));
        // Item 1 is the album and item 0 the camera; the returned intent carries the request code
        // that onActivityResult must be given back.
        shadowOf(d).clickOnItem(item);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /**
     * Writes a blank ARGB_8888 bitmap of w by h as a PNG into f and returns f, so each test
     * controls the input size.
     */
    private static File png(File f, int w, int h) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Checks that a 128 px square portrait was saved and its path queued for the game. */
    private void assertPortraitQueued(int queuedBefore) throws Exception {
        File saved = new File(a.getFilesDir(), "portrait.png");
        Bitmap p = BitmapFactory.decodeStream(new FileInputStream(saved));
        assertEquals(128, p.getWidth());
        assertEquals(128, p.getHeight());
        // Counts relative to the count taken before the result, since the view's queue is shared
        // and may already hold events from setup.
        assertEquals(queuedBefore + 1, Cocos2dxGLSurfaceView.getInstance().getQueuedEvents().size());
        assertTrue(ShadowLog.getLogs().stream()
                .anyMatch(l -> l.msg.equals("portrait saved: " + saved.getPath())));
    }

    @Test
    public void albumPickCancelAndFailedLoad() throws Exception {
        a = Robolectric.buildActivity(GameActivityBase.class).setup().get();
        IntentForResult pick = choose(1);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Snapshot of the queue before the pick result, used both by assertPortraitQueued and by
        // the final check.
        int queued = Cocos2dxGLSurfaceView.getInstance().getQueuedEvents().size();
        // A 60 by 40 input, so a 128 by 128 output shows it was resized to a square rather than
        // copied.
        Uri image = Uri.fromFile(png(new File(a.getCacheDir(), "in.png"), 60, 40));
        a.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(image));
        assertPortraitQueued(queued);

        // A cancel with null data must be ignored without error.
        a.onActivityResult(pick.requestCode, Activity.RESULT_CANCELED, null);
        File bad = new File(a.getCacheDir(), "bad.png");
        // Closing the stream at once leaves a zero-byte file, which cannot decode as an image.
        new FileOutputStream(bad).close();
        a.onActivityResult(pick.requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(bad)));
        // The toast is posted, so the main looper must run before it can be read.
        ShadowLooper.idleMainLooper();
        assertEquals("读取头像失败", ShadowToast.getTextOfLatestToast());
        // Still queued + 1: the cancel and the failed load add nothing after the first successful
        // pick.
        assertEquals(queued + 1, Cocos2dxGLSurfaceView.getInstance().getQueuedEvents().size());
    }

    @Test
    public void photoGoesThroughContentUri() throws Exception {
        a = Robolectric.buildActivity(GameActivityBase.class).setup().get();
        IntentForResult photo = choose(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.intent.getAction());
        Uri out = photo.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is given a content URI, not a file URI, for its output.
        assertEquals("content", out.getScheme());
        int queued = Cocos2dxGLSurfaceView.getInstance().getQueuedEvents().size();
        // The image is written to the cache file the activity reads the photo from, a PNG body
        // under a jpg name; 30 by 50 again ends as 128 square.
        png(new File(a.getCacheDir(), "portrait_photo.jpg"), 30, 50);
        // RESULT_OK with null data: the photo's location is fixed before the camera starts, so
        // nothing needs to come back in the intent.
        a.onActivityResult(photo.requestCode, Activity.RESULT_OK, null);
        assertPortraitQueued(queued);
    }
}
