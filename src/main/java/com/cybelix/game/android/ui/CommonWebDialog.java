package com.cybelix.game.android.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import com.cybelix.game.android.hgmjqyj.R;

/**
 * The one web dialog whose window the game places and sizes by fractions of the screen; it is
 * reused until removeWebDialog().
 */
public class CommonWebDialog extends WebDialog {

    private static CommonWebDialog sInstance;

    private float mPerX;
    private float mPerY;
    /**
     * The defaults, with position 0,0, fill the screen.
     */
    private float mPerWidth = 1f;
    private float mPerHeight = 1f;

    private CommonWebDialog(Context context) {
        super(context, R.style.Transparent_Dialog);
    }

    /**
     * The context is used only when the dialog is made; later calls return the dialog bound to
     * that first context.
     */
    public static CommonWebDialog getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CommonWebDialog(context);
        }
        return sInstance;
    }

    /** The window's left and top edges, as fractions of the screen's width and height. */
    public void setPosition(float perX, float perY) {
        mPerX = perX;
        mPerY = perY;
    }

    /** The window's width and height, as fractions of the screen's width and height. */
    public void setSize(float perWidth, float perHeight) {
        mPerWidth = perWidth;
        mPerHeight = perHeight;
    }

    @Override
    public void show() {
        // super.show() runs onCreate, which sets a full-screen layout, so these params must be set
        // after it to take effect.
        super.show();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        // With perX 0.1 and perWidth 0.8 on a 1080-pixel-wide screen, x is 108 and width is 864.
        // The casts truncate.
        lp.x = (int) (mPerX * dm.widthPixels);
        lp.y = (int) (mPerY * dm.heightPixels);
        lp.width = (int) (mPerWidth * dm.widthPixels);
        lp.height = (int) (mPerHeight * dm.heightPixels);
        getWindow().setAttributes(lp);
    }

    /** Dismisses the dialog and forgets it; the next getInstance() makes a new one. */
    public static void removeWebDialog() {
        if (sInstance != null) {
            sInstance.dismiss();
            sInstance = null;
        }
    }
}
