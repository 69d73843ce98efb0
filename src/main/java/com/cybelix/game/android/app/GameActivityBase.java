package com.cybelix.game.android.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.cybelix.game.android.hgmjqyj.R;

import com.cybelix.game.android.utils.Log;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher activity: it shows the engine's view and hands activity results, and the intents
 * that reach the game, to the classes registered with addActivityResultListener.
 */
public class GameActivityBase extends Activity {

    private static final String TAG = GameActivityBase.class.getSimpleName();
    /** The requestCode with which the intent that launched the game is handed on. */
    private static final int REQUEST_LAUNCH_INTENT = -1;
    /** The requestCode with which an intent that reaches the running game is handed on. */
    private static final int REQUEST_NEW_INTENT = 0;

    private static GameActivityBase sInstance;
    /**
     * Classes rather than instances, because the listeners are static methods found by reflection.
     */
    private static final List<Class<?>> sResultListeners = new ArrayList<Class<?>>();

    public static GameActivityBase getInstance() {
        return sInstance;
    }

    /**
     * Registers a class whose public static boolean method taking (int requestCode, int
     * resultCode, Intent data) gets every activity result; the launch intent reaches it at once.
     */
    public static void addActivityResultListener(Class<?> clazz) {
        synchronized (sResultListeners) {
            // A class added twice is still called once per event.
            if (!sResultListeners.contains(clazz)) {
                sResultListeners.add(clazz);
            }
        }
        // A class registered after onCreate still gets the launch intent; one registered earlier
        // gets it from onCreate.
        if (sInstance != null) {
            notifyListener(clazz, REQUEST_LAUNCH_INTENT, RESULT_OK, sInstance.getIntent());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the view and the listeners, so that they can reach the activity through
        // getInstance().
        sInstance = this;
        setContentView(new Cocos2dxGLSurfaceView(this));
        notifyListeners(REQUEST_LAUNCH_INTENT, RESULT_OK, getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() on the newest intent, which a later addActivityResultListener then
        // hands on as the launch intent.
        setIntent(intent);
        notifyListeners(REQUEST_NEW_INTENT, RESULT_OK, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Portrait results are handled here and still passed on to the listeners.
        if (requestCode == REQUEST_TAKE_PHOTO || requestCode == REQUEST_PICK_IMAGE) {
            onPortraitResult(requestCode, resultCode, data);
        }
        notifyListeners(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts the uninstall watcher: once this app's data folder is gone, url opens in the browser.
     */
    public void uninstallWatcherStart(String url) {
        Log.d(TAG, "uninstall watcher for %s", url);
        com.example.uninstallwatcher.UninstallWatcher.start(getApplicationContext(),
                getApplicationInfo().dataDir, url);
    }

    /** The request codes of the portrait picker's photo and album. */
    private static final int REQUEST_TAKE_PHOTO = 9101;
    private static final int REQUEST_PICK_IMAGE = 9102;
    /** The portrait's side, in pixels. */
    private static final int PORTRAIT_SIZE = 128;

    /**
     * Lets the player take a photo or choose an image from the album; the result becomes the
     * portrait (see onPortraitResult).
     */
    public void showSelectImageDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.pick_portrait_title)
                .setItems(R.array.select_image_dialog_items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the camera and any other item the album; this order has to
                        // match select_image_dialog_items.
                        if (which == 0) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera writes into the provider's file instead of returning the
                            // photo, so onPortraitResult reads it back from the same URI.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    PortraitPhotoProvider.getPhotoUri(GameActivityBase.this));
                            // Lets the camera app write to the content URI.
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            try {
                                startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(GameActivityBase.this, R.string.unable_to_use_camara,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            startActivityForResult(new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_IMAGE);
                        }
                    }
                }).show();
    }

    /**
     * Loads the photo or picked image, cuts its middle square, scales it to PORTRAIT_SIZE, saves it
     * as portrait.png in the app's files and hands that path to the game; a cancel does nothing.
     */
    private void onPortraitResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        // For the album the image's URI comes in data; for the camera data may be null, so the
        // fixed photo URI is read.
        Uri uri = requestCode == REQUEST_TAKE_PHOTO ? PortraitPhotoProvider.getPhotoUri(this)
                : data.getData();
        Bitmap image = null;
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            try {
                image = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "loading the portrait failed: " + e);
        }
        if (image == null) {
            Toast.makeText(this, R.string.load_portrait_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(getFilesDir(), "portrait.png");
        try {
            // Middle square: a 640x480 image gives side 480, cut from x 80, y 0, then scaled to
            // 128x128.
            int side = Math.min(image.getWidth(), image.getHeight());
            Bitmap square = Bitmap.createBitmap(image, (image.getWidth() - side) / 2,
                    (image.getHeight() - side) / 2, side, side);
            Bitmap portrait = Bitmap.createScaledBitmap(square, PORTRAIT_SIZE, PORTRAIT_SIZE, true);
            FileOutputStream out = new FileOutputStream(file);
            try {
                // compress reports failure with false, not an exception; throwing here leads to
                // the same toast as other failures.
                if (!portrait.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("PNG not written");
                }
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "cropping the portrait failed: " + e);
            Toast.makeText(this, R.string.crop_portrait_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        final String path = file.getAbsolutePath();
        Log.d(TAG, "portrait saved: %s", path);
        // The native side runs on the GL thread, so the call is queued there rather than made on
        // the UI thread.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeOnPortraitSelected(path);
            }
        });
    }

    private native static void nativeOnPortraitSelected(String path);

    private static void notifyListeners(int requestCode, int resultCode, Intent data) {
        List<Class<?>> listeners;
        synchronized (sResultListeners) {
            // Copied under the lock so that classes can register while the listeners run, without
            // ConcurrentModificationException.
            listeners = new ArrayList<Class<?>>(sResultListeners);
        }
        for (Class<?> clazz : listeners) {
            notifyListener(clazz, requestCode, resultCode, data);
        }
    }

    private static void notifyListener(Class<?> clazz, int requestCode, int resultCode, Intent data) {
        // The listeners read the Intent without a null check.
        Intent intent = data != null ? data : new Intent();
        // getMethods lists public methods only, inherited ones included; every method with the
        // matching signature is called, whatever its name.
        for (Method method : clazz.getMethods()) {
            if (Modifier.isStatic(method.getModifiers())
                    && method.getReturnType() == boolean.class
                    && java.util.Arrays.equals(method.getParameterTypes(),
                            new Class<?>[] { int.class, int.class, Intent.class })) {
                try {
                    // The boolean returned is not used; a failing listener is logged and the
                    // others still run.
                    method.invoke(null, requestCode, resultCode, intent);
                } catch (Exception e) {
                    Log.e(TAG, "activity result listener " + clazz.getName() + " failed: " + e);
                }
            }
        }
    }
}
