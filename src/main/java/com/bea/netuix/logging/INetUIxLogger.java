/*
 * Declares the framework's log messages. The shared instance is a dynamic proxy from
 * NetUIxLoggerFactory that turns each call into one WARNING record on the java.util.logging logger
 * "com.bea.netuix". The record's source method is the called method's name and its source class is
 * INetUIxLogger. No pattern file is read: the text is the method name, then ": " and the arguments
 * joined by ", ". The first non-null Throwable is left out of the text and set as the record's
 * cause. String-returning methods hand back that same text even when WARNING is not loggable.
 */
package com.bea.netuix.logging;

/**
 * Log messages of the portal framework, one method per message. Each method logs a warning that
 * names the message and carries its arguments; a Throwable argument is logged as the cause of the
 * record, not as text. Obtain the shared instance from {@link NetUIxLoggerFactory#getLogger()}.
 */
public interface INetUIxLogger
{
    /**
     * With two Strings, the text reads "analyticsStopCalledWithoutStart: <stage>, <class>"; a null
     * argument prints as "null".
     */
    public void analyticsStopCalledWithoutStart(String lifecycleStage, String windowClassName);
    public void backingFileClassNotFound(String backingFileClassName);
    public void backingMethodNotFound(String methodName, String backingFileClassName);
    public void backingMethodOnPrunedControl(String methodName, String windowLabel);
    public void badLocaleProviderInstance(String providerClassName);
    public void blankDefaultWindowIconPath(String lookAndFeelTitle);
    public void cantCreatePortletUrl(String windowLabel);
    public void cantFindBundle(String bundlePath, String controlTitle);
    public void cantFindBundleKey(String bundleKey, String bundlePath, String controlTitle);
    public void cantFindDependenciesFile(String definitionLabel, String dependenciesPath);
    public void cantFindDependenciesFileSlash(String definitionLabel, String dependenciesPath);
    public void cantFindPrimaryInstance(String portletUri);
    /**
     * When a Throwable is passed, the text is just "cantFindPrimaryInstance2: <uri>" and the
     * Throwable is attached as the cause. Passing null prints ", null" instead and attaches
     * nothing.
     */
    public void cantFindPrimaryInstance2(String portletUri, Throwable throwable);
    public void cantInstantiateWebAppResourceLoader(String loaderClassName, Throwable throwable);
    public void chromosomeNotFound(String chromosomePath);
    public void contentTypeAlreadySet(String contentType);
    public void contentTypeOverride(String overridingSource);
    public void contentUri404(String contentUri);
    public void contentUri500(String contentUri);
    public void couldNotEnableAsyncRendering(String portletDefinitionLabel, String asyncContent,
            String featureJsp);
    public void couldNotLoadTagClassMap(String propertiesPath, Throwable throwable);
    /**
     * When the only argument is a non-null Throwable, the text is the bare method name and the
     * stack trace travels only as the record's cause.
     */
    public void couldNotRegisterStrutsListener(Throwable throwable);
    public void deprecatedAppContextMethod(String methodName);
    public void deprecatedOptimizeFirstRequestFlag();
    public void desktopExtensionMissingLaf();
    public void emptySkeletonUri(String tagName);
    public void enableMetaInfoNoLongerSupported(String skinPropertiesPath);
    public void errorClearingControlTreeState(String username, Throwable throwable);
    /**
     * A null throwable is not an instance of Throwable, so it is printed: the text becomes
     * "errorCompressingUrl: null" and the record has no cause.
     */
    public void errorCompressingUrl(Throwable throwable);
    public void errorCreatingObjectOutputStream(Throwable throwable);
    public void errorCreatingReaderChain(Throwable throwable);
    public void errorCreatingWriter(String writerClassName, Throwable throwable);
    public void errorLoadingChromosomeFile(String chromosomePath, String webAppName);
    public void errorLoadingControlTreeState(String username, Throwable throwable);
    public void errorLoadingDependenciesFile(String dependenciesPath, String webAppName);
    public void errorLoadingExtension(String contentUri);
    public void errorLoadingExtensions(Throwable throwable);
    public void errorLoadingExtensions2(String extensionUrl, Throwable throwable);
    public void errorLoadingSkeletonFile(String skeletonPath, String webAppName);
    public void errorLoadingSkinFile(String skinPath, String webAppName);
    public void errorLoadingTag(String tagName, Throwable throwable);
    public void errorLoadingURLTemplatesFactory(String webAppName);
    /**
     * int arguments print in decimal with no grouping. stateSize 12, index 3, control "c1" and an
     * exception give "errorReadingControlState: 12, 3, c1".
     */
    public void errorReadingControlState(int stateSize, int index, String controlId,
            Throwable throwable);
    public void errorRegisteringPrefsProvider(Throwable throwable);
    public void errorRetrievingWriter(Throwable throwable);
    public void errorRunningCleanUpLifeCycle(String controlId, String visitorType,
            Throwable throwable);
    public void errorRunningInBoundLifeCycle(String controlId, String visitorType,
            Throwable throwable);
    public void errorRunningLifeCycle(String controlId, String visitorType, Throwable throwable);
    /**
     * toStage prints as its int value, not as a stage name.
     */
    public void errorRunningLifeCycleCatchUp(String controlId, int toStage, Throwable throwable);
    public void errorStartingClassificationsPoller(Throwable throwable);
    public void errorStoringControlTreeState(String username, Throwable throwable);
    public void errorTryingToGetUIControlTree(String contentUri, Throwable throwable);
    public void errorWalkingTree(Throwable throwable);
    public void eventCantBeCalledInRender(String windowLabel);
    public void exceptionRenderingContent(String sourceUri, String errorMessage,
            Throwable throwable);
    /**
     * Takes no Throwable, so the record carries the same kind of text as exceptionRenderingContent
     * but never a cause.
     */
    public void exceptionRenderingContent2(String sourceUri, String errorMessage);
    public void exceptionRewritingUrl(String rewrittenUrl, Throwable throwable);
    public void filePathDoesNotExist(String filePath);
    public void forkedRenderPortletTimedOut(String controlUniqueId);
    public void ignoreBookOrPageAsPartOfPortletPublishRequest(String controlType,
            String ajaxHookId);
    public void illegalStateStoringControlTreeState(String username, Throwable throwable);
    public void inconsistentRenderCache(String cacheVersion);
    public void invalidLocaleString(String localeString);
    public void invalidNetuixConfig(String webAppName);
    public void invalidPortalFrameworkLicense();
    public void invalidStructureFile(String structurePath, String webAppName);
    public void ioExceptionFlushingBufferedWriter(Throwable throwable);
    public void ioExceptionGettingBufferedOutputStream(Throwable throwable);
    public void ioExceptionWritingBufferToResponse(Throwable throwable);
    public void lafReinitTooLate();
    public void logBackingFileDispposeException(String backingFileClassName, Throwable throwable);
    public void logBackingFileHandlePostbackException(String backingFileClassName,
            Throwable throwable);
    public void logBackingFileInitException(String backingFileClassName, Throwable throwable);
    public void logBackingFilePreRenderException(String backingFileClassName, Throwable throwable);
    public void logClassificationsFileNotFound(String classificationsPath);
    /**
     * Has no arguments, so both the logged and the returned text are just
     * "logFeatureDispatcherNotFound".
     */
    public String logFeatureDispatcherNotFound();
    /**
     * Returns the text it logs, for example "logFeatureJspCompilationException: a.jsp, win, msg".
     * A non-null throwable never appears in the returned String, and the String is returned
     * whether or not a record is written.
     */
    public String logFeatureJspCompilationException(String jspName, String controlName,
            String errorText, Throwable throwable);
    public String logFeatureJspError(String controlName, Throwable throwable);
    public String logFeatureJspNotFound(String jspName, String controlName, Throwable throwable);
    /**
     * Only the first non-null Throwable becomes the cause. When both are set, rootCause is
     * appended as text through its toString. When throwable is null, "null" is printed in its
     * place and rootCause becomes the cause.
     */
    public String logFeatureJspServletException(String jspName, String controlName,
            Throwable throwable, Throwable rootCause);
    public void logIllegalStateForOperation(String className, String methodName,
            String lifecycleStage, String allowedStages);
    public void logInitNetUIxContainer(String contextName);
    public void logJSPMustBeginWithSlash(String jspPath);
    public void logMalformedDescriptorError(String contextName, String descriptorPath);
    public void logNoDescriptor(String contextName, String descriptorPath);
    /**
     * Like logFeatureDispatcherNotFound, the returned text is the bare method name.
     */
    public String logRenderAltDispatcherNotFound();
    public String logRenderAltJspCompilationException(String jspName, String controlName,
            String errorText, Throwable throwable);
    public String logRenderAltJspError(String controlName, Throwable throwable);
    /**
     * Handles its two Throwables as logFeatureJspServletException does, with this method's name at
     * the front.
     */
    public String logRenderAltJspServletException(String jspName, String controlName,
            Throwable throwable, Throwable rootCause);
    public String logRenderJspNotFound(String jspName, String controlName, Throwable throwable);
    public void logTaskException(String methodName, String className, Throwable throwable);
    public void lookAndFeelResourceNotFound(String resourceName);
    public void lookAndFeelResourceNotFoundAtPath(String resourceName, String searchPath);
    /**
     * maxIterations prints as a plain int; 100 gives "maxEventIterationsExceeded: 100".
     */
    public void maxEventIterationsExceeded(int maxIterations);
    public void maxEventsExceeded(int maxEvents);
    /**
     * Underscored names pass through unchanged as the start of the text and as the source method
     * name.
     */
    public void metaFactoryBuilder_startElementException(Throwable throwable);
    public void metaFactoryHelper_noSetterForProperty(String propertyName);
    public void metaFactoryHelper_unsupportedPropertyType(String typeName);
    public void namingExceptionWhileDispatchingMTPortlet(String controlUniqueId,
            String workManagerName);
    public void netuixConfigValidationError(String validationError);
    public void noWorkManagerFound(String workManagerName);
    public void nonQualifiedSkeletonUri(String skeletonUri, String tagName);
    public void notEntitledToAccessDesktop(String username, String desktopDefinitionLabel);
    /**
     * The four Strings are joined in parameter order, so reordering the parameters reorders the
     * logged text.
     */
    public void notEntitledToSetCapabilityOnWindow(String username, String capabilityName,
            String windowDefinitionLabel, String windowLabel);
    public void nullContentUriForExtension(String portalFileName);
    /**
     * With no arguments, the record text is exactly "nullCustomEvent".
     */
    public void nullCustomEvent();
    public void nullCustomEventToPortletBacking();
    public void nullFileName(String requestUrl);
    public void nullGenericEvent();
    public void nullLifeCycle(String controlUniqueId);
    public void nullProfileWrapper(String username);
    public void nullUIControl();
    public void nullUIControlTree(String requestPattern);
    public void pageChangeNotSupported();
    public void pageNotFound(String pageDefinitionLabel);
    public void portalDirectiveDependencies();
    public void portalEventAttributeNotFound(String eventAttribute);
    public void portalEventNotAssigned();
    public void portalRenderQueueDeprecated(String queueName);
    public void portletContentMissing(String contentUri);
    public void presentationMethodOnPrunedControl(String methodName, String windowLabel);
    public void redirectDuringRenderPhase(String contentUri);
    public void scfb_SAXParseError(Throwable throwable);
    public void scfb_backingClassNotFound(String backingClassName);
    public void scfb_emptyStack();
    public void scfb_noRootElementFound();
    public void scfb_typeNotFoundTagIngnored(String namespaceURI);
    public void scfb_unableToGetFactory(Throwable throwable);
    public void scfb_unableToInstantiateControl(String controlClassName);
    public void scfb_unableToInstantiateControlEx(String controlClassName, Throwable throwable);
    public void singleFileServletInitError(Throwable throwable);
    public void skeletonPropertiesIOException(String skeletonPath);
    /**
     * Differs from the formatter's method of the same name: this one takes only the path and
     * returns nothing.
     */
    public void skinPropertiesInitFailed(String skinPath);
    public void skinPropertiesInvalidIndex(String index);
    public void skinPropertiesNotFound(String skinPath);
    public void skinPropertiesNumberFormatException(String index);
    public void skinPropertiesUnknownParameter(String key, String value);
    public void stateManagement_initializationException(Throwable throwable);
    public void structureFileValidationError(String structurePath, String webAppName,
            String validationError);
    public void tagMapNotFound(String propertiesPath);
    public void tagNotFound2(String tagName, String namespaceURI);
    public void themeImageSearchPathNotSet(String themeName, String baseSkinPath);
    /**
     * Mixes a String and an int; "/p" and 10 give "tooManyPortals: /p, 10".
     */
    public void tooManyPortals(String requestPattern, int portalLimit);
    /**
     * Values appear in parameter order: "/p", 40 and 32 give "tooManyPortlets: /p, 40, 32".
     */
    public void tooManyPortlets(String requestPattern, int portletCount, int portletLimit);
    public void tooManyStandalonePortletUrlParms(String windowLabel, String portletUri);
    public void uiControlExceptionInAsyncWalk(Throwable throwable);
    public void unableToDeserializePayload(Throwable throwable);
    public void unableToLoadLocaleProvider(String providerClassName);
    public void unableToPerformAction(String action, String module);
    public void unableToSerializePayload(Throwable throwable);
    public void unrecognizedProximityAttribute(String proximity);
    public void unsupportedEncodingException(String value);
    public void urlCompressionServletInitParamNotSet(String initParamName);
    public void validationError(String errorMessage);
    /**
     * throwableText is a String, so it is printed as text and the record never gets a cause.
     */
    public void windowControlThrowable(String throwableText);
    public void workExceptionWhileDispatchingMTPortlet(String controlUniqueId);
    public void workerCount_interrupted();
    /**
     * With no arguments, the record text is just "wrongPhaseStandaloneURL".
     */
    public void wrongPhaseStandaloneURL();
}
