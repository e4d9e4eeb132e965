package de.zalvenex.eid.card.api;

/**
 * Class bytes: plain or secure messaging (0x0C), each with or without command chaining (0x10).
 */
public enum CLA {
    PLAIN(0x00),
    PLAIN_CHAINING(0x10),
    SECURE(0x0c),
    SECURE_CHAINING(0x1c);

    private final byte classByte;

    CLA(int classByte) {
        this.classByte = (byte) classByte;
    }

    public byte getClassByte() {
        return classByte;
    }
}
