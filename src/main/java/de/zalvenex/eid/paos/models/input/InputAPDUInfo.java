package de.zalvenex.eid.paos.models.input;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One APDU of a Transmit with the status words the server accepts for it (none listed: any).
 */
public class InputAPDUInfo {

    private byte[] inputAPDU;
    private List<byte[]> acceptableStatusCodes = new ArrayList<>();

    public byte[] getInputAPDU() {
        return inputAPDU.clone();
    }

    public void setInputAPDU(byte[] inputAPDU) {
        this.inputAPDU = inputAPDU.clone();
    }

    public List<byte[]> getAcceptableStatusCodes() {
        return Collections.unmodifiableList(acceptableStatusCodes);
    }

    public void setAcceptableStatusCodes(List<byte[]> acceptableStatusCodes) {
        this.acceptableStatusCodes = new ArrayList<>(acceptableStatusCodes);
    }
}
