package de.zalvenex.eid.paos.models.input;

/**
 * A DIDAuthenticate request; its protocol data is one of the EAC input types.
 */
public class DIDAuthenticate extends PAOSHeader {

    private String slotHandle;

    public String getSlotHandle() {
        return slotHandle;
    }

    public void setSlotHandle(String slotHandle) {
        this.slotHandle = slotHandle;
    }
}
