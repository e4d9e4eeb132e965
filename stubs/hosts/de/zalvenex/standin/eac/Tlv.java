package de.zalvenex.standin.eac;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-ins for the ID card and the eID server (outside devices and servers that can't
 * be had here): BER-TLV objects as smart cards use them, tags of one or two bytes.
 */
public final class Tlv {

    public final int tag;
    public final byte[] value;
    /** The whole object, tag and length included. */
    public final byte[] encoded;

    private Tlv(int tag, byte[] value, byte[] encoded) {
        this.tag = tag;
        this.value = value;
        this.encoded = encoded;
    }

    public static byte[] encode(int tag, byte[]... parts) {
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            value.write(part, 0, part.length);
        }
        byte[] v = value.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (tag > 0xff) {
            out.write(tag >> 8);
        }
        out.write(tag & 0xff);
        if (v.length < 0x80) {
            out.write(v.length);
        } else if (v.length < 0x100) {
            out.write(0x81);
            out.write(v.length);
        } else {
            out.write(0x82);
            out.write(v.length >> 8);
            out.write(v.length & 0xff);
        }
        out.write(v, 0, v.length);
        return out.toByteArray();
    }

    /**
     * All objects one after the other in data.
     */
    public static List<Tlv> parse(byte[] data) {
        List<Tlv> result = new ArrayList<>();
        int pos = 0;
        while (pos < data.length) {
            int start = pos;
            int tag = data[pos++] & 0xff;
            if ((tag & 0x1f) == 0x1f) {
                tag = (tag << 8) | (data[pos++] & 0xff);
            }
            // A first length byte of 0x83 or above is taken here as the length itself, whereas BER
            // reads it as the count of length bytes that follow; tags also stop at two bytes here,
            // while BER lets a tag go on for as long as each following byte has its top bit set.
            int length = data[pos++] & 0xff;
            if (length == 0x81) {
                length = data[pos++] & 0xff;
            } else if (length == 0x82) {
                length = ((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff);
                pos += 2;
            }
            if (pos + length > data.length) {
                throw new IllegalArgumentException("TLV exceeds data");
            }
            byte[] value = new byte[length];
            System.arraycopy(data, pos, value, 0, length);
            pos += length;
            byte[] encoded = new byte[pos - start];
            System.arraycopy(data, start, encoded, 0, encoded.length);
            result.add(new Tlv(tag, value, encoded));
        }
        return result;
    }

    public static Tlv first(byte[] data) {
        return parse(data).get(0);
    }

    /**
     * The child with the tag, or null.
     */
    public Tlv child(int childTag) {
        for (Tlv tlv : parse(value)) {
            if (tlv.tag == childTag) {
                return tlv;
            }
        }
        return null;
    }

    public static Tlv find(byte[] data, int tag) {
        for (Tlv tlv : parse(data)) {
            if (tlv.tag == tag) {
                return tlv;
            }
        }
        return null;
    }
}
