/*
 * Loader of async portlet content (asyncContent="ajax"): fetches the portlet's standalone URL
 * (a document holding the portlet's content only) and puts the body of that document into the
 * placeholder div the portletasynccontentajax feature wrote.
 */
function netuixAsyncContent(id, url) {
    var request = new XMLHttpRequest();
    request.open("GET", url, true);
    request.onreadystatechange = function() {
        if (request.readyState !== 4) {
            return;
        }
        var target = document.getElementById(id);
        if (!target) {
            return;
        }
        if (request.status === 200) {
            var doc = new DOMParser().parseFromString(request.responseText, "text/html");
            target.innerHTML = doc.body ? doc.body.innerHTML : request.responseText;
        } else {
            target.innerHTML = "Content could not be loaded (" + request.status + ").";
        }
    };
    request.send(null);
}
