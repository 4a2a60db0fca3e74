/*
 * Rich client services (disc): on an AJAX desktop (asyncMode="enabled"), links to the desktop
 * are followed with an XMLHttpRequest carrying x-bea-netuix-xhr: true; the JSON answer (an
 * object inside a comment) names the books, pages and portlets that changed by their hook ids,
 * whose markup (hook element included) replaces the element of that id. Links marked _portlet.async=false
 * (to another page), a redirect in the answer, or an answer that is not JSON load the page as a
 * whole.
 */
bea.wlp.disc.xie = bea.wlp.disc.xie || {};

bea.wlp.disc.xie._Service = (function() {
    function runScripts(element) {
        var scripts = element.getElementsByTagName("script");
        for (var i = 0; i < scripts.length; i++) {
            if (!scripts[i].src) {
                (0, eval)(scripts[i].text);
            }
        }
    }

    function addDependencies(renderDependencies) {
        var tags = (renderDependencies && renderDependencies.tags) || [];
        for (var i = 0; i < tags.length; i++) {
            var attributes = tags[i].attributes || {};
            var key = attributes.href || attributes.src;
            if (key && document.querySelector("head [href='" + key + "'], head [src='" + key + "']")) {
                continue;
            }
            var element = document.createElement(tags[i].name);
            for (var name in attributes) {
                element.setAttribute(name, attributes[name] === null ? "" : attributes[name]);
            }
            if (tags[i].text) {
                element.text = tags[i].text;
            }
            document.getElementsByTagName("head")[0].appendChild(element);
        }
    }

    function apply(url, text) {
        var json;
        try {
            json = JSON.parse(text.replace(/^\s*\/\*/, "").replace(/\*\/\s*$/, ""));
        } catch (e) {
            window.location.href = url;
            return;
        }
        if (json.redirect) {
            window.location.href = json.redirect;
            return;
        }
        addDependencies(json.renderDependencies);
        var groups = [json.books, json.pages, json.portlets];
        for (var g = 0; g < groups.length; g++) {
            for (var i = 0; groups[g] && i < groups[g].length; i++) {
                var hookId = groups[g][i].hookId;
                var element = document.getElementById(hookId);
                if (element) {
                    // the markup holds the window's hook element itself
                    element.outerHTML = groups[g][i].markup;
                    runScripts(document.getElementById(hookId) || document.body);
                }
            }
        }
    }

    function follow(url) {
        var request = new XMLHttpRequest();
        request.open("GET", url, true);
        request.setRequestHeader("x-bea-netuix-xhr", "true");
        request.onreadystatechange = function() {
            if (request.readyState === 4) {
                if (request.status === 200) {
                    apply(url, request.responseText);
                } else {
                    window.location.href = url;
                }
            }
        };
        request.send(null);
    }

    function onClick(event) {
        var link = event.target.closest ? event.target.closest("a[href]") : null;
        if (!link || event.defaultPrevented || event.button !== 0 || event.ctrlKey || event.metaKey
                || event.shiftKey || link.target) {
            return;
        }
        var url = new URL(link.href, window.location.href);
        if (url.origin !== window.location.origin
                || url.pathname.split(";")[0] !== window.location.pathname.split(";")[0]
                || url.searchParams.get("_nfpb") !== "true"
                || url.searchParams.get("_portlet.async") === "false") {
            return;
        }
        event.preventDefault();
        follow(url.href);
    }

    return {
        onload: function() {
            document.addEventListener("click", onClick, false);
        },
        follow: follow
    };
})();
