/*
 * Holds the instruction byte and the P1 and P2 parameter bytes for each supported command. The
 * getters are package-private, so only this package reads them.
 */
package de.zalvenex.eid.card;

/**
 * All instruction bytes and P1/P2 bytes for all supported APDUs.
 */
public enum Instruction {

    SELECT_MASTERFILE(0xa4, 0x00, 0x00),
    RESET_RETRY_COUNTER_CHANGE_PIN(0x2c, 0x02, 0x03),
    RESET_RETRY_COUNTER_UNBLOCK_PIN(0x2c, 0x03, 0x03),
    PACE_MSE_SET_AT(0x22, 0xc1, 0xa4),
    TA_MSE_SET_AT(0x22, 0x81, 0xa4),
    CA_MSE_SET_AT(0x22, 0x41, 0xa4),
    GENERAL_AUTHENTICATE(0x86, 0x00, 0x00),
    MSE_SET_DST(0x22, 0x81, 0xb6),
    GET_CHALLENGE(0x84, 0x00, 0x00),
    EXTERNAL_AUTHENTICATE(0x82, 0x00, 0x00),
    PSO_VERIFY_CERTIFICATE(0x2a, 0x00, 0xbe);

    private final byte instructionByte;
    private final byte p1;
    private final byte p2;

    /**
     * Takes ints so that hex literals above 0x7f can be written directly. The narrowing casts keep
     * the low eight bits, so 0xa4 is stored as the byte -92.
     */
    Instruction(int instructionByte, int p1, int p2) {
        this.instructionByte = (byte) instructionByte;
        this.p1 = (byte) p1;
        this.p2 = (byte) p2;
    }

    byte getInstructionByte() {
        return instructionByte;
    }

    byte getP1() {
        return p1;
    }

    byte getP2() {
        return p2;
    }
}
