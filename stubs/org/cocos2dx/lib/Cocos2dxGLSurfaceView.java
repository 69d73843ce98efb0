/*
 * Stand-in for the cocos2d-x engine's view. The native game and its GL thread are not part of this
 * project: the view shows as a plain GLSurfaceView without a renderer, and the events queued for
 * the GL thread are kept, in order, and never run.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    private static Cocos2dxGLSurfaceView sInstance;

    private final List<Runnable> mQueuedEvents = new ArrayList<Runnable>();

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        sInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    @Override
    public void queueEvent(Runnable event) {
        Log.d("Cocos2dxGLSurfaceView", "queued for the GL thread: " + event.getClass().getName());
        // GLSurfaceView runs it on the GL thread; here it is only kept.
        synchronized (mQueuedEvents) {
            mQueuedEvents.add(event);
        }
    }

    /** The events queued so far, oldest first. */
    public List<Runnable> getQueuedEvents() {
        synchronized (mQueuedEvents) {
            return new ArrayList<Runnable>(mQueuedEvents);
        }
    }
}
