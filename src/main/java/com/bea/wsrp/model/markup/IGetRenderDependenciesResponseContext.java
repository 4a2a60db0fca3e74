/*
 * Exposes a getRenderDependencies answer: the head elements and script fragments the portlet
 * needs, plus the producer session ID and its expiry, each of which an interceptor can replace.
 */
package com.bea.wsrp.model.markup;

import java.util.List;

/**
 * A getRenderDependencies answer as interceptors see it.
 */
public interface IGetRenderDependenciesResponseContext extends IBaseResponseContext {
    List<IRenderDependencyTag> getRenderDependencyTags();

    void setRenderDependencyTags(List<IRenderDependencyTag> renderDependencyTags);

    List<IScriptFragment> getScriptFragments();

    void setScriptFragments(List<IScriptFragment> scriptFragments);

    String getSessionID();

    void setSessionID(String sessionID);

    int getSessionExpires();

    void setSessionExpires(int sessionExpires);
}
