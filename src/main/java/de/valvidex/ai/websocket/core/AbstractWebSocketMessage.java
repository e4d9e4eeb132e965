package de.valvidex.ai.websocket.core;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Common envelope of requests and responses. The subclasses' creators fix command and version;
 * on reading, Jackson then sets both fields from the message, so a response carries the version
 * the peer sent.
 */
@JsonPropertyOrder({ "id", "command", "version", "token", "data" })
public abstract class AbstractWebSocketMessage<T extends DataPayload> {

    @JsonProperty("id")
    private final int id;

    @JsonProperty("command")
    private Command command;

    @JsonProperty("version")
    private String version;

    @JsonProperty("token")
    private final String token;

    @JsonProperty("data")
    private final T data;

    protected AbstractWebSocketMessage(int id, Command command, String version, String token, T data) {
        this.id = id;
        this.command = command;
        this.version = version;
        this.token = token;
        this.data = data;
    }

    public int getId() {
        return id;
    }

    public Command getCommand() {
        return command;
    }

    public String getVersion() {
        return version;
    }

    public String getToken() {
        return token;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "AbstractWebSocketMessage{" +
                "id=" + id +
                ", command=" + command +
                ", version='" + version + '\'' +
                ", token='" + token + '\'' +
                ", data=" + data +
                '}';
    }
}
