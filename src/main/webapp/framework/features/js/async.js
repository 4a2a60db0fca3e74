/*
 * Loader of async portlet content (asyncContent="ajax"): fetches the portlet's standalone URL
 * (a page holding the portlet's window with its content only) and puts the content of that
 * window into the placeholder div the portletasynccontentajax feature wrote.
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
            var fetched = doc.querySelector(".window");
            target.innerHTML = fetched ? fetched.innerHTML : request.responseText;
        } else {
            target.innerHTML = "Content could not be loaded (" + request.status + ").";
        }
    };
    request.send(null);
}
