package com.cybelix.game.android.hgmjqyj;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
