// Page side of BridgeWebView: WebViewJavascriptBridge.callHandler(name, data, callback) calls a
// native handler; registerHandler(fn) receives what native code send()s.
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var callbacks = {};
    var nextId = 0;
    var receiver = null;
    var bridge = {
        callHandler: function (name, data, callback) {
            var id = '';
            if (callback) {
                id = 'js_cb_' + (++nextId);
                callbacks[id] = callback;
            }
            if (typeof data !== 'string') {
                data = JSON.stringify(data);
            }
            window.WebViewJavascriptBridgeNative.callHandler(name, data, id);
        },
        registerHandler: function (handler) {
            receiver = handler;
        },
        _reply: function (id, data) {
            var callback = callbacks[id];
            delete callbacks[id];
            if (callback) {
                callback(data);
            }
        },
        _receive: function (data, id) {
            if (!receiver) {
                return;
            }
            receiver(data, function (response) {
                if (id) {
                    window.WebViewJavascriptBridgeNative.response(id, typeof response === 'string' ? response : JSON.stringify(response));
                }
            });
        }
    };
    window.WebViewJavascriptBridge = bridge;
    document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));
})();
