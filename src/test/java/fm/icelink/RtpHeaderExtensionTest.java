/*
 * Unit tests of two icelink RTP helpers. One writes a one-byte short source description into a
 * buffer and parses it back; the other has RtpInterFrameDelay compare RTP timestamps with tick
 * times.
 */
package fm.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RtpHeaderExtensionTest {

    /**
     * Fixes the extension type to Mid and the form to one byte, and passes the text as UTF-8
     * bytes.
     */
    static class Mid extends RtpHeaderShortSourceDescription {
        Mid(int id, String text) {
            super(RtpHeaderExtensionType.Mid, RtpHeaderExtensionForm.OneByte, id, Utf8.encode(text));
        }
    }

    @Test
    public void shortSourceDescriptionEncodesAndParsesBack() {
        Mid mid = new Mid(5, "a0");
        // One spare byte comes before the extension, which is written at offset 1. The leading 0
        // in the expected array shows that fillBytes left it alone. For id 5 and the two bytes
        // "a0", the header byte is 5 << 4 | (2 - 1) = 0x51.
        DataBuffer buffer = DataBuffer.allocate(1 + mid.getLength());
        IntegerHolder filled = new IntegerHolder(0);
        mid.fillBytes(buffer, 1, filled);
        // one-byte form: 4-bit id, 4-bit length - 1, then the UTF-8 text
        assertArrayEquals(new byte[] {0, 0x51, 'a', '0'}, buffer.toArray());

        IntegerHolder read = new IntegerHolder(0);
        IntegerHolder id = new IntegerHolder(0);
        Holder<byte[]> text = new Holder<>(null);
        RtpHeaderShortSourceDescription.parseBytes(buffer, 1, read, id, text);
        assertEquals(5, id.getValue());
        assertEquals("a0", Utf8.decode(text.getValue()));
        assertEquals(filled.getValue(), read.getValue());
    }

    @Test
    public void interFrameDelayComparesRtpAndSystemClocks() {
        RtpInterFrameDelay delay = new RtpInterFrameDelay(90000);
        assertEquals(0, delay.calculateDelayMillis(9000, 0));
        // 3000 units at 90 kHz are 33.3 ms; the frame came 40 ms later, so 6.7 ms late
        assertEquals(66667, delay.calculateDelayTicks(12000, 400000));
        // The RTP time 11999 is below the 12000 passed just before, and the result expected for it
        // is -1.
        assertEquals(-1, delay.calculateDelayTicks(11999, 500000));
    }
}
