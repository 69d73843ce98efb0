/*
 * Both overloads log the call, then hop twice before the native code sees the result: first onto
 * the UI thread, where the GL surface view's instance is fetched, then onto the GL thread through
 * queueEvent. The call returns before either hop runs, so the native methods receive the arguments
 * later.
 */
package com.cybelix.game.client.payment;

import android.os.Bundle;

import com.cybelix.game.android.utils.Log;
import com.cybelix.game.android.utils.UIThread;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Hands payment results to the game: from any thread, onto the UI thread, then queued onto the
 * engine's GL thread, where the native methods run.
 */
public class PaymentNativeExports {

    private static final String TAG = PaymentNativeExports.class.getSimpleName();

    public static void onPayFinishedSafe(final int provider, final int status, final Bundle info) {
        Log.d(TAG, "onPayFinished provider: %d, status: %d, info: %s", provider, status, info);
        // Fetching the surface view is deferred to the UI thread; the native call itself runs only
        // once the GL thread takes the queued event.
        UIThread.run(new Runnable() {
            public void run() {
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    public void run() {
                        // The Bundle is passed on as the same reference, so changes the caller
                        // makes after this call would be seen here.
                        nativeOnPayFinishedWithInfo(provider, status, info);
                    }
                });
            }
        });
    }

    public static void onPayFinishedSafe(final int provider, final int status) {
        Log.d(TAG, "onPayFinished provider: %d, status: %d", provider, status);
        UIThread.run(new Runnable() {
            public void run() {
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    public void run() {
                        nativeOnPayFinished(provider, status);
                    }
                });
            }
        });
    }

    private native static void nativeOnPayFinished(int provider, int status);
    private native static void nativeOnPayFinishedWithInfo(int provider, int status, Bundle info);
}
