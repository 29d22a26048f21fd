// In-page navigation (history API, hash changes) does not reach the WebView client, so each
// address change is handed to the app's URL check (base.checkUrl).
(function () {
    if (window._urlListener || !window.dsBridge) {
        return;
    }
    window._urlListener = true;
    var check = function () {
        window.dsBridge.call('base.checkUrl', location.href, function () {});
    };
    ['pushState', 'replaceState'].forEach(function (name) {
        var original = history[name];
        history[name] = function () {
            var ret = original.apply(this, arguments);
            check();
            return ret;
        };
    });
    window.addEventListener('popstate', check);
    window.addEventListener('hashchange', check);
})();
