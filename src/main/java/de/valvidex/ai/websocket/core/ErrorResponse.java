/*
 * Holds the id and error text of a server error frame, so a failure can be matched by id to the
 * request that caused it.
 */
package de.valvidex.ai.websocket.core;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Error frame of the server: a map whose "error" key marks it (MessagePackHelper.isError).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorResponse {
    @JsonProperty("id")
    private final int id;

    @JsonProperty("error")
    private final String error;

    /**
     * The id is a primitive int, so under Jackson's default settings a frame without "id" gives 0
     * rather than failing; error stays null when absent.
     */
    @JsonCreator
    public ErrorResponse(@JsonProperty("id") int id, @JsonProperty("error") String error) {
        this.id = id;
        this.error = error;
    }

    public int getId() {
        return id;
    }

    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        return "ErrorResponse{id=" + id + ", error='" + error + "'}";
    }
}
