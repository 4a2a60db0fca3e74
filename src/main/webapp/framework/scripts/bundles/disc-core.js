/*
 * Rich client core (disc): the bea.wlp.disc namespace, the client configuration and the client
 * contexts. The desktop writes "new bea.wlp.disc.context.<Name>(id, properties)" after each
 * control it renders (and "new bea.wlp.disc.context.<Name>(properties)" for the application,
 * desktop, shell and look and feel); every such context is kept by its id, or by its name when it
 * has none, in bea.wlp.disc.context.all.
 */
var bea = window.bea || {};
bea.wlp = bea.wlp || {};
bea.wlp.disc = bea.wlp.disc || {};

bea.wlp.disc.Config = (function() {
    var contextPath = "";
    return {
        setContextPath: function(path) { contextPath = path || ""; },
        getContextPath: function() { return contextPath; },
        getScriptPath: function(path) { return contextPath + "/framework/scripts/" + (path || ""); }
    };
})();

bea.wlp.disc.context = new Proxy({ all: {} }, {
    get: function(target, name) {
        if (!(name in target)) {
            target[name] = function(id, properties) {
                if (typeof id !== "string") {
                    properties = id;
                    id = name;
                }
                this.name = name;
                this.id = id;
                this.properties = properties || {};
                target.all[id] = this;
            };
        }
        return target[name];
    }
});
