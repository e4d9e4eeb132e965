/*
 * Represents a request message: the fields of AbstractWebSocketMessage plus the client's
 * SessionState, serialized as "state" after the base fields.
 */
package de.valvidex.ai.websocket.core;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import de.valvidex.ai.websocket.SessionState;

/**
 * The listed order places id, command, version, token and data first and state last in serialized
 * output.
 */
@JsonPropertyOrder({ "id", "command", "version", "token", "data", "state" })
public class WebSocketRequest<T extends DataPayload>
	extends AbstractWebSocketMessage<T>
{
	public static final String FIELD_STATE = "state";

	@JsonProperty(FIELD_STATE)
	private final SessionState state;

	public WebSocketRequest(int id, Command command, String version, String token, T data, SessionState state)
	{
		super(id, command, version, token, data);

		this.state = state;
	}

	@Override
	public String toString()
	{
		return "WebSocketRequest{" +
				"state=" + state +
				"} " + super.toString();
	}

	public SessionState getState()
	{
		return state;
	}
}
