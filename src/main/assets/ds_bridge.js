// Page side of the dsbridge: dsBridge.call("namespace.method", arg[, callback]) reaches the
// object the app added under that namespace (JsBaseAPi as "base", JsNavigatorAPi as
// "navigator") through the WebView's "_dsbridge" interface. With a callback the call is
// asynchronous and the app completes it; without one the method's return value comes back.
(function () {
    if (window.dsBridge || !window._dsbridge) {
        return;
    }
    var seq = 0;
    window.dsBridge = {
        call: function (method, arg, callback) {
            if (typeof arg === 'function') {
                callback = arg;
                arg = undefined;
            }
            var payload = {data: arg === undefined ? null : arg};
            if (typeof callback === 'function') {
                var name = 'dscb' + (seq++);
                window[name] = function (reply) {
                    delete window[name];
                    callback(JSON.parse(reply).data);
                };
                payload.cb = name;
            }
            var ret = window._dsbridge.call(method, JSON.stringify(payload));
            try {
                ret = JSON.parse(ret || '{}');
            } catch (e) {
                ret = {};
            }
            return ret.data;
        },
        register: function (name, fn) {
            window._dsf = window._dsf || {};
            window._dsf[name] = fn;
        }
    };
})();
