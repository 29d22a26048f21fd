// Query-string helper for injected page scripts: qs.parse("a=1&b=2") and qs.stringify({a: 1}).
(function () {
    if (window.qs) {
        return;
    }
    window.qs = {
        parse: function (str) {
            var result = {};
            (str || '').replace(/^[?#]/, '').split('&').forEach(function (pair) {
                if (!pair) {
                    return;
                }
                var i = pair.indexOf('=');
                var key = decodeURIComponent(i < 0 ? pair : pair.slice(0, i));
                var value = i < 0 ? '' : decodeURIComponent(pair.slice(i + 1).replace(/\+/g, ' '));
                result[key] = value;
            });
            return result;
        },
        stringify: function (obj) {
            return Object.keys(obj || {}).map(function (key) {
                return encodeURIComponent(key) + '=' + encodeURIComponent(obj[key]);
            }).join('&');
        }
    };
})();
