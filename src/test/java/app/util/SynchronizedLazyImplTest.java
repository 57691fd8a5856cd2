/*
 * Checks that the lock handed to SynchronizedLazyImpl is the one its first getValue takes: while
 * the test holds it, the reader thread waits and no value is made.
 */
package app.util;

import org.junit.Test;

import static org.junit.Assert.*;

public class SynchronizedLazyImplTest {

    @Test
    public void theGivenLockGuardsTheFirstRead() throws Exception {
        Object lock = new Object();
        SynchronizedLazyImpl<String> lazy = new SynchronizedLazyImpl<>(() -> "value", lock);
        Thread reader = new Thread(lazy::getValue);
        synchronized (lock) {
            reader.start();
            reader.join(300);
            assertFalse(lazy.isInitialized());
        }
        reader.join();
        assertEquals("value", lazy.getValue());
    }
}
