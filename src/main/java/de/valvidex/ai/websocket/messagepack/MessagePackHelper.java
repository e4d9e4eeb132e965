/*
 * Converts WebSocket requests, responses and errors to and from MessagePack bytes with one shared
 * Jackson mapper. Packing serializes the object directly. Unpacking a request or response first
 * parses the bytes once with the low-level unpacker to read the command key, then lets the
 * matching Command constant deserialize the same bytes into its concrete type. isError and
 * getNextState inspect raw bytes the same way, so a caller can check for an error key or read
 * next_state before choosing how to unpack.
 */
package de.valvidex.ai.websocket.messagepack;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.ErrorResponse;
import de.valvidex.ai.websocket.core.WebSocketRequest;
import de.valvidex.ai.websocket.core.WebSocketResponse;

import java.io.IOException;
import java.util.Objects;
import java.util.logging.Logger;

import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;
import org.msgpack.jackson.dataformat.MessagePackFactory;
import org.msgpack.value.ImmutableStringValue;
import org.msgpack.value.ImmutableValue;
import org.msgpack.value.MapValue;
import org.msgpack.value.ValueType;
import org.msgpack.value.impl.ImmutableStringValueImpl;

public class MessagePackHelper {
    private static final Logger LOG = Logger.getLogger("MessagePackHelper");
    /**
     * Format pattern filled with the value type, giving for example "MAP expected.".
     */
    private static final String UNEXPECTED_TYPE = "%s expected.";

    /**
     * Key constants compared against the decoded map's keys; a lookup only matches a MessagePack
     * string key with exactly these characters.
     */
    private static final ImmutableStringValue MSGP_FIELDNAME_COMMAND = new ImmutableStringValueImpl("command");
    private static final ImmutableStringValue MSGP_FIELDNAME_ERROR = new ImmutableStringValueImpl("error");
    private static final ImmutableStringValue MSGP_FIELDNAME_NEXT_STATE = new ImmutableStringValueImpl("next_state");
    /**
     * Writes and reads MessagePack instead of JSON, and ignores keys the target class does not
     * declare.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper(new MessagePackFactory())
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static byte[] packRequest(final WebSocketRequest request) throws JsonProcessingException {
        return objectMapper.writeValueAsBytes(request);
    }

    /**
     * The data array is parsed twice, once in getCommand and again by the command's unpackRequest,
     * and any IllegalArgumentException from getCommand reaches the caller.
     */
    public static WebSocketRequest unpackRequest(final byte[] data) throws IOException {
        final Command command = getCommand(data);
        return command.unpackRequest(objectMapper, data);
    }

    public static byte[] packResponse(final WebSocketResponse response) throws JsonProcessingException {
        return objectMapper.writeValueAsBytes(response);
    }

    public static WebSocketResponse unpackResponse(final byte[] data) throws IOException {
        final Command command = getCommand(data);
        return command.unpackResponse(objectMapper, data);
    }

    public static byte[] packError(final ErrorResponse error) throws JsonProcessingException {
        return objectMapper.writeValueAsBytes(error);
    }

    /**
     * Unlike the other unpack methods this skips getCommand, so the bytes need no command key.
     */
    public static ErrorResponse unpackError(final byte[] data) throws IOException {
        return objectMapper.readValue(data, ErrorResponse.class);
    }

    /**
     * Only the presence of the error key counts and its value is not inspected, so a map holding
     * error with any value gives true, while a top value that is not a map throws.
     */
    public static boolean isError(final byte[] data) throws IOException {
        try (final MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(Objects.requireNonNull(data))) {
            if (unpacker.getNextFormat().getValueType() != ValueType.MAP) {
                throw new IllegalArgumentException(String.format(UNEXPECTED_TYPE, ValueType.MAP));
            }
            final ImmutableValue root = unpacker.unpackValue();
            if (!root.isMapValue()) {
                return false;
            }
            return root.asMapValue().keySet().contains(MSGP_FIELDNAME_ERROR);
        }
    }

    /**
     * Unlike getCommand, each problem here is logged and turned into PROCESS_FAILED instead of an
     * exception.
     */
    public static SessionState getNextState(final byte[] data) throws IOException {
        try (final MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(Objects.requireNonNull(data))) {
            if (unpacker.getNextFormat().getValueType() != ValueType.MAP) {
                LOG.warning(String.format(UNEXPECTED_TYPE, ValueType.MAP));
                return SessionState.PROCESS_FAILED;
            }

            final ImmutableValue requestRoot = unpacker.unpackValue();
            if (!requestRoot.isMapValue()) {
                LOG.warning(String.format(UNEXPECTED_TYPE, ValueType.MAP));
                return SessionState.PROCESS_FAILED;
            }
            final MapValue root = requestRoot.asMapValue();

            if (!root.keySet().contains(MSGP_FIELDNAME_NEXT_STATE)) {
                LOG.warning(String.format("Required field '%s' is missing.", "next_state"));
                return SessionState.PROCESS_FAILED;
            }

            // valueOf needs the exact, case-sensitive constant name; a value such as "unknown"
            // falls to the catch below.
            final String nextStateString = root.map().get(MSGP_FIELDNAME_NEXT_STATE).asStringValue().asString();
            try {
                return SessionState.valueOf(nextStateString);
            } catch (final IllegalArgumentException x) {
                LOG.warning(String.format("SessionState <%s> is not supported.", nextStateString));
                return SessionState.PROCESS_FAILED;
            }
        }
    }

    /**
     * Reads only the first top-level value and takes the command key's string as a Command
     * constant name; input that is not a map, a missing key or an unknown name all raise
     * IllegalArgumentException.
     */
    private static Command getCommand(final byte[] data) throws IOException {
        try (final MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(Objects.requireNonNull(data))) {
            if (unpacker.getNextFormat().getValueType() != ValueType.MAP) {
                throw new IllegalArgumentException(String.format(UNEXPECTED_TYPE, ValueType.MAP));
            }

            final ImmutableValue requestRoot = unpacker.unpackValue();
            if (!requestRoot.isMapValue()) {
                throw new IllegalArgumentException(String.format(UNEXPECTED_TYPE, ValueType.MAP));
            }
            final MapValue root = requestRoot.asMapValue();

            if (!root.keySet().contains(MSGP_FIELDNAME_COMMAND)) {
                throw new IllegalArgumentException(String.format("Required field '%s' is missing.", "command"));
            }

            final String productActionString = root.map().get(MSGP_FIELDNAME_COMMAND).asStringValue().asString();
            try {
                return Command.valueOf(productActionString);
            } catch (final IllegalArgumentException x) {
                throw new IllegalArgumentException(String.format("ProductAction <%s> is not supported.", productActionString));
            }
        }
    }
}
