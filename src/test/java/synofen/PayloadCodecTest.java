/*
 * Round-trips a JSON string through PayloadCodec to show that decoding works only with the key
 * used to encode it.
 */
package synofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayloadCodecTest {
    @Test
    public void decodesUnderTheSameKeyOnly() {
        // Non-ASCII characters show that the text survives the UTF-8 conversion in both
        // directions.
        String text = "{\"pkg\":\"游戏\"}";
        String encoded = PayloadCodec.encode(text, "ROM_PRIVATE_KEY_PLACEHOLDER");

        assertEquals(text, PayloadCodec.decode(encoded, "ROM_PRIVATE_KEY_PLACEHOLDER"));
        // Under another key the GCM tag check fails, and decode turns that failure into null.
        assertNull(PayloadCodec.decode(encoded, "DEBUG_PRIVATE_KEY_PLACEHOLDER"));
    }
}
