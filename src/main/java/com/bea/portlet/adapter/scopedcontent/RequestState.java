package com.bea.portlet.adapter.scopedcontent;

/**
 * What a {@link ScopedContentStub} needs to know about the content it runs for one call: whose
 * scope it is, which action to run, and how the content is configured. Filled by
 * {@link com.bea.portlet.adapter.NetuiActionHandler#setupRequestState}.
 */
public class RequestState {
    private String scopeKey;
    private String parameterScopeKey;
    private String desktopScopeKey;
    private String actionPath;
    private boolean postbackTarget;
    private String action;
    private String refreshAction;
    private String contentUri;
    private String currentContentUri;
    private String module;
    /**
     * Defaults to session, so a state never configured keeps attributes until the next action.
     */
    private PersistedRequestAttributes.Strategy persistenceStrategy =
            new PersistedRequestAttributes.Strategy();

    /** The scope of the content: its portlet id. */
    public String getScopeKey() {
        return scopeKey;
    }

    public void setScopeKey(String scopeKey) {
        this.scopeKey = scopeKey;
    }

    /**
     * The scope whose parameters the action reads: the content's own, or that of the portlet
     * whose action it follows.
     */
    public String getParameterScopeKey() {
        // With none set, the content's own scope is used, so null means "own scope".
        return parameterScopeKey != null ? parameterScopeKey : scopeKey;
    }

    public void setParameterScopeKey(String parameterScopeKey) {
        this.parameterScopeKey = parameterScopeKey;
    }

    /** The desktop the content is on; its kept state is per desktop and scope. */
    public String getDesktopScopeKey() {
        // Together with the scope key this names the session attribute, so two desktops showing
        // the same portlet keep separate pages.
        return desktopScopeKey;
    }

    public void setDesktopScopeKey(String desktopScopeKey) {
        this.desktopScopeKey = desktopScopeKey;
    }

    /**
     * The action to run, as a web app path without ".do" ("/m/next"), or the null action; null
     * when none was asked for.
     */
    public String getActionPath() {
        return actionPath;
    }

    public void setActionPath(String actionPath) {
        // render sets this to the action it runs before calling executeAction, which reads it from
        // here.
        this.actionPath = actionPath;
    }

    /**
     * Whether the action came from a postback aimed at this content; its form fields may then
     * also carry unscoped names.
     */
    public boolean isPostbackTarget() {
        return postbackTarget;
    }

    public void setPostbackTarget(boolean postbackTarget) {
        // Unscoped names are only a fallback when the scoped name is absent.
        this.postbackTarget = postbackTarget;
    }

    /** The action that starts the content ("begin" unless configured otherwise), or null. */
    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /** The action run on each render without an action of its own, or null. */
    public String getRefreshAction() {
        return refreshAction;
    }

    public void setRefreshAction(String refreshAction) {
        this.refreshAction = refreshAction;
    }

    /** The configured content URI ("/m/MController.jpf", "/module/start.do"). */
    public String getContentUri() {
        return contentUri;
    }

    public void setContentUri(String contentUri) {
        this.contentUri = contentUri;
    }

    /** The page the content showed when the call began, or null. */
    public String getCurrentContentUri() {
        // This is the fallback page when the session keeps none and an action chooses none.
        return currentContentUri;
    }

    public void setCurrentContentUri(String currentContentUri) {
        this.currentContentUri = currentContentUri;
    }

    /** The Struts module of the content ("/" for the default one), or null. */
    public String getModule() {
        // Used only when the session keeps no module for the content.
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public PersistedRequestAttributes.Strategy getPersistenceStrategy() {
        return persistenceStrategy;
    }

    public void setPersistenceStrategy(PersistedRequestAttributes.Strategy persistenceStrategy) {
        // Null resets to the default rather than being stored, so the getter never returns null.
        this.persistenceStrategy = persistenceStrategy != null ? persistenceStrategy
                : new PersistedRequestAttributes.Strategy();
    }
}
