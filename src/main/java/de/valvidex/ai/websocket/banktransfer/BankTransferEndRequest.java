/*
 * Request that tells the server the bank transfer is over, with a data block saying whether it
 * succeeded. Jackson builds it through the creator, which fixes the command to BANKTRANSFER_END
 * and the version to the current protocol version, then hands id, token, data and state to the
 * request base class.
 */
package de.valvidex.ai.websocket.banktransfer;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

/**
 * Reports the end of the bank transfer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BankTransferEndRequest extends WebSocketRequest<BankTransferEndRequest.Data> {
    /**
     * Only id, token, state and data come from the message here; command and version are chosen by
     * this creator, so the class name alone decides which command it stands for.
     */
    @JsonCreator
    public BankTransferEndRequest(@JsonProperty("id") int id,
                                  @JsonProperty("token") String token,
                                  @JsonProperty("state") SessionState state,
                                  @JsonProperty("data") Data data) {
        super(id, Command.BANKTRANSFER_END, Version.getCurrent(), token, data, state);
    }

    /**
     * Payload sent under the "data" key of the request; its one field is final and set only by the
     * creator.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {
        /**
         * A boxed Boolean, so a message without "success" yields null rather than false, and
         * readers have to treat true, false and null apart.
         */
        @JsonProperty("success")
        private final Boolean success;

        @JsonCreator
        public Data(@JsonProperty("success") Boolean success) {
            this.success = success;
        }

        public Boolean getSuccess() {
            return success;
        }

        @Override
        public String toString() {
            return "Data{" + "success=" + success + '}';
        }
    }
}
