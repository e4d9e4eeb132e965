package de.valvidex.core.network;

import de.valvidex.core.IDnowOrchestrator;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public final class WebSocketEventHandler extends WebSocketListener {
    private final WebSocketManager connection;
    private final String socketType = "WEBSOCKET";
    public WebSocketEventHandler(WebSocketManager connection){
        this.connection = connection;
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        if (bytes.size() == 0 || bytes.toByteArray() == null)
            return;
        byte[] data = bytes.toByteArray();
        // Any binary reply counts as a live connection and cancels the pending connection-lost
        // timeout.
        connection.cancelReconnect();
        for (int i = 0; i < connection.listeners.size(); i++) {
            connection.listeners.get(i).onMessage(data);
        }
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        // closeSocket() detaches the socket that it closes on purpose before this arrives.
        boolean live = webSocket == connection.webSocket;
        connection.connected = false;
        connection.connecting = false;
        connection.webSocket = null;
        connection.pendingCallback = null;
        connection.cancelReconnect();
        // Only an abnormal closure (not 1000) of the live socket is reported as a lost connection.
        // A normal or intentional closure just clears the state.
        if (code != 1000 && live) {
            connection.notifyOrchestrator();
        }
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        // Answers the peer's close with 1000 so the close handshake completes and onClosed is
        // delivered.
        webSocket.close(1000, null);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        t.getMessage();
        IDnowOrchestrator.getInstance().onConnectionFailure();
        try {
            // Blocks OkHttp's thread for 1 s, so a persistent failure retries at most about once a
            // second.
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.getMessage();
        }
        connection.connected = false;
        // Must be cleared before openSocket(), which otherwise returns early while connecting is true.
        connection.connecting = false;
        // reconnect unless the socket was closed on purpose
        if (!connection.manualDisconnect) {
            connection.openSocket();
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        // connecting stays true while open, so openSocket() does nothing until the socket closes or
        // fails.
        connection.connected = true;
        for (int i = 0; i < connection.listeners.size(); i++) {
            connection.listeners.get(i).onConnected();
        }
    }
}
