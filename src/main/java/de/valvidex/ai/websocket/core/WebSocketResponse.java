/*
 * Represents a response message: the base message fields, the next SessionState serialized as
 * "next_state", and optional lists of feedback and confirm messages. The lists start as null and
 * are created on the first add, and each add returns this for chaining.
 */
package de.valvidex.ai.websocket.core;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import de.valvidex.ai.websocket.SessionState;

import java.util.ArrayList;
import java.util.List;

@JsonPropertyOrder({ "id", "command", "version", "token", "data", "next_state" })
public class WebSocketResponse<T extends DataPayload>
	extends AbstractWebSocketMessage<T>
{
	public static final String FIELD_NEXT_STATE = "next_state";

	// Not named in @JsonPropertyOrder, so Jackson writes both lists after the listed properties.
	@JsonProperty
	private List<ConfirmMessage> confirmMessages;

	@JsonProperty
	private List<Message> feedbackMessages;

	@JsonProperty(FIELD_NEXT_STATE)
	private final SessionState nextState;

	public WebSocketResponse (int id, Command command, String version, String token, T data, SessionState nextState)
	{
		super(id, command, version, token, data);

		this.nextState = nextState;
	}

	@Override
	public String toString()
	{
		return "WebSocketResponse{" +
				"nextState=" + nextState +
				"} " + super.toString();
	}

	// Creates the list on first use, then appends. The return is an unchecked cast of this to
	// whatever subtype the caller assigns it to; a wrong target type throws ClassCastException at
	// that assignment.
	public <ChildResponse extends WebSocketResponse<?>> ChildResponse addMessage(Message message)
	{
		if (feedbackMessages == null)
		{
			feedbackMessages = new ArrayList<>();
		}

		feedbackMessages.add(message);

		return (ChildResponse)this;
	}
	public <ChildResponse extends WebSocketResponse<?>> ChildResponse addConfirmMessage(ConfirmMessage message)
	{
		if (confirmMessages == null){
			confirmMessages = new ArrayList<>();
		}
		confirmMessages.add(message);
		return (ChildResponse)this;
	}

	// Resets only feedbackMessages to null, leaving confirm messages intact; a later addMessage
	// starts a fresh list.
	public void clearMessages()
	{
		feedbackMessages = null;
	}

	public List<ConfirmMessage> getConfirmMessages(){
		return confirmMessages;
	}

	public List<Message> getFeedbackMessages()
	{
		return feedbackMessages;
	}

	public SessionState getNextState()
	{
		return nextState;
	}

    public void setConfirmMessages(List<ConfirmMessage> mConfirmMessages) {
		this.confirmMessages = mConfirmMessages;
    }

	public void setFeedbackMessages(List<Message> feedbackMessages) {
		this.feedbackMessages = feedbackMessages;
	}
}
