package de.zalvenex.eid.paos.models.input;

/**
 * The addressing header of a message from the eID server.
 */
public class PAOSHeader {

    private String messageId;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
