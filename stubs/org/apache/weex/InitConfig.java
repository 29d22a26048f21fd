// Stand-in for the Weex SDK (not served): adapters a host hands the engine at initialisation.
package org.apache.weex;

import org.apache.weex.appfram.websocket.IWebSocketAdapterFactory;

public class InitConfig {
    private IWebSocketAdapterFactory webSocketAdapterFactory;

    public IWebSocketAdapterFactory getWebSocketAdapterFactory() {
        return webSocketAdapterFactory;
    }

    public static class Builder {
        private final InitConfig config = new InitConfig();

        public Builder setWebSocketAdapterFactory(IWebSocketAdapterFactory factory) {
            config.webSocketAdapterFactory = factory;
            return this;
        }

        public InitConfig build() {
            return config;
        }
    }
}
