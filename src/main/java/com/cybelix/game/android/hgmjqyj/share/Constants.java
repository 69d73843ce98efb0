/*
 * Holds the WeChat app id and secret that the share classes read.
 */
package com.cybelix.game.android.hgmjqyj.share;

public class Constants  {
    public static final String APP_ID =  "YOUR_WX_APP_ID";
    public static final String APP_SECRET  = "";
}
