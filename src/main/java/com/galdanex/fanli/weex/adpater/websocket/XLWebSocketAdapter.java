/*
 * Adapts OkHttp websockets to the engine's websocket interface. All adapters share one client made
 * on first use, while each adapter keeps its own current socket and listener. connect replaces
 * both, send and close act on the current socket, and destroy cancels the socket and drops the
 * listener. Callbacks from a socket that is no longer current are ignored.
 */
package com.galdanex.fanli.weex.adpater.websocket;

import org.apache.weex.appfram.websocket.IWebSocketAdapter;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Websocket client (OkHttp) for the engine and for the debug log socket.
 */
public class XLWebSocketAdapter implements IWebSocketAdapter {

    private static OkHttpClient sClient;
    private WebSocket mWebSocket;
    private EventListener mListener;

    /**
     * Synchronized so that two adapters connecting at the same moment still share one client.
     */
    private static synchronized OkHttpClient client() {
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        return sClient;
    }

    @Override
    public void connect(String url, String protocol, EventListener listener) {
        mListener = listener;
        Request.Builder builder = new Request.Builder().url(url);
        if (protocol != null && !protocol.isEmpty()) {
            builder.header("Sec-WebSocket-Protocol", protocol);
        }
        mWebSocket = client().newWebSocket(builder.build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                // The identity check drops events from a socket that a later connect replaced or
                // that destroy cleared.
                if (webSocket == mWebSocket && listener != null) {
                    listener.onOpen();
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                if (webSocket == mWebSocket && listener != null) {
                    listener.onMessage(text);
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answers the peer's close. Under the websocket standard, 1005 means no code was
                // received and may not be sent in a close frame, so 1000 (normal closure) is sent
                // back instead.
                webSocket.close(code == 1005 ? 1000 : code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                if (webSocket == mWebSocket && listener != null) {
                    listener.onClose(code, reason, true);
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                if (webSocket == mWebSocket && listener != null) {
                    listener.onError(String.valueOf(t.getMessage()));
                }
            }
        });
    }

    @Override
    public void send(String data) {
        if (mWebSocket != null) {
            mWebSocket.send(data);
        } else if (mListener != null) {
            // Sending before connect reports an error to the listener rather than throwing.
            mListener.onError("WebSocket is not ready");
        }
    }

    @Override
    public void close(int code, String reason) {
        if (mWebSocket != null) {
            mWebSocket.close(code, reason);
        }
    }

    @Override
    public void destroy() {
        if (mWebSocket != null) {
            // Cancel drops the connection at once, without a close handshake. Clearing the field
            // makes any later callbacks fail the identity check.
            mWebSocket.cancel();
            mWebSocket = null;
        }
        mListener = null;
    }
}
