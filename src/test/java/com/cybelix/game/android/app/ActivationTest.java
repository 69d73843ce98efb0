/*
 * Drives ClientBaseJavaExports.completeActivation against a LocalServer on fixed port 18084. It
 * checks the retry count, the request body and the skip flag from GameActivationListener. The
 * three phases must run in this order, because the last one relies on the success of the second.
 */
package com.cybelix.game.android.app;

import static org.junit.Assert.*;

import com.cybelix.game.android.LocalServer;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    /** A failure (tried twice) is tried again on the next call; after a success nothing is sent. */
    @Test
    public void completeActivation() throws Exception {
        GameActivationListener listener = GameActivationListener.getInstance();
        try (LocalServer server = new LocalServer(18084)) {
            server.answer("/activate", 500, "");
            ClientBaseJavaExports.completeActivation();
            // Two requests from one call show that a failed attempt is tried a second time before
            // the call gives up.
            await(() -> server.requests.size() == 2);
            assertFalse(listener.shouldSkipActivation());

            server.answer("/activate", 200, "ok");
            ClientBaseJavaExports.completeActivation();
            await(listener::shouldSkipActivation);
            // This is the third request overall, so the second call succeeded on its first try.
            assertEquals(3, server.requests.size());
            String body = server.requests.get(2).body();
            assertTrue(body, body.contains("channel_id=1000")
                    && body.contains("package_name=com.cybelix.game.android.hgmjqyj"));

            ClientBaseJavaExports.completeActivation();
            // Runs any queued UI work, so a request would have been started before the count is
            // checked.
            ShadowLooper.idleMainLooper();
            assertEquals(3, server.requests.size());
        }
    }

    /** Runs the UI thread's work until done, for at most 5 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }
}
