package com.cybelix.game.android.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cybelix.game.android.utils.Log;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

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
            if (!sResultListeners.contains(clazz)) {
                sResultListeners.add(clazz);
            }
        }
        if (sInstance != null) {
            notifyListener(clazz, REQUEST_LAUNCH_INTENT, RESULT_OK, sInstance.getIntent());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        setContentView(new Cocos2dxGLSurfaceView(this));
        notifyListeners(REQUEST_LAUNCH_INTENT, RESULT_OK, getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        notifyListeners(REQUEST_NEW_INTENT, RESULT_OK, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        notifyListeners(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private static void notifyListeners(int requestCode, int resultCode, Intent data) {
        List<Class<?>> listeners;
        synchronized (sResultListeners) {
            listeners = new ArrayList<Class<?>>(sResultListeners);
        }
        for (Class<?> clazz : listeners) {
            notifyListener(clazz, requestCode, resultCode, data);
        }
    }

    private static void notifyListener(Class<?> clazz, int requestCode, int resultCode, Intent data) {
        // The listeners read the Intent without a null check.
        Intent intent = data != null ? data : new Intent();
        for (Method method : clazz.getMethods()) {
            if (Modifier.isStatic(method.getModifiers())
                    && method.getReturnType() == boolean.class
                    && java.util.Arrays.equals(method.getParameterTypes(),
                            new Class<?>[] { int.class, int.class, Intent.class })) {
                try {
                    method.invoke(null, requestCode, resultCode, intent);
                } catch (Exception e) {
                    Log.e(TAG, "activity result listener " + clazz.getName() + " failed: " + e);
                }
            }
        }
    }
}
