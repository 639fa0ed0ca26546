package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Remote-key mapping: a pressed key code finds its mappable key. */
public class RemoteKeyTest {

    @Test
    public void keyCodeFindsTheMappedKey() {
        assertEquals(RemoteKey.DPAD_UP, RemoteKey.findByKeyCode(166, false));
        assertNull(RemoteKey.findByKeyCode(4, false));
    }
}
