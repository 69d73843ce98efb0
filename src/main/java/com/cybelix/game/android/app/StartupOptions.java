package com.cybelix.game.android.app;

/**
 * What the game needs to start: the game server to connect to.
 */
public class StartupOptions {
    /**
     * Plain fields with no checks; unset, they stay null and 0.
     */
    public String serverAddress;
    public int serverPort;
}
