/*
 * Declares the texts for framework exceptions. The shared instance is a dynamic proxy built in
 * NetUIxExceptionTextFormatterFactory, and its handler uses the called method's name as the key
 * into exception-text.properties. Each argument is first turned into String.valueOf(arg), then
 * placed into the pattern with java.text.MessageFormat under Locale.ROOT, filling {0}, {1}, ... in
 * parameter order. When the key is missing or the pattern is malformed, the result is the method
 * name followed by ": " and the arguments joined by ", ". Renaming a method therefore loses its
 * pattern, and reordering parameters changes which value each placeholder receives.
 */
package com.bea.netuix.logging;

import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;

/**
 * Texts for exception messages and error output of the portal framework, one method per message.
 * Each method returns the message with its arguments filled in. Obtain the shared instance from
 * {@link NetUIxExceptionTextFormatterFactory#getFormatter()}.
 */
public interface INetUIxExceptionTextFormatter
{
    /**
     * With no arguments, the fallback text is the bare key, "addControlToControlData", because
     * nothing is appended after it.
     */
    public String addControlToControlData();
    public String aggregateDependenciesAfterLoad();
    public String cannotObtainBackingPostPreRender();
    public String cannotOverwriteConfiguration();
    /**
     * Each parameter becomes one value. With no stored pattern, a pageLabel of "home" gives
     * "cantEncodePageLabel: home".
     */
    public String cantEncodePageLabel(String pageLabel);
    public String cantLoadChromosomeFile(String chromosomePath, String sourceType);
    public String cantLoadMutator(String mutatorClassName);
    public String cantModifyChromosome();
    public String cantModifyTagDecorator();
    public String capabilityNotFoundException(String capabilityName);
    public String configUtilException(String path1, String path2);
    public String connectionResetByPeer();
    public String contentDoesNotExist(String contentUri);
    /**
     * Shares its name with a logger method, but only this one reads its key from
     * exception-text.properties; the logger writes the method name as text.
     */
    public String contentUri404(String contentUri);
    public String contentValidationError(String contentUri, String validationMessages);
    public String couldNotDoJpfLookup(String portletId, String action, String pageFlowUri);
    public String couldNotRetrieveAction(String portletId, String action, String moduleScope);
    public String cyclicUrlCompression(String page);
    public String decodeOperationNotSupported();
    public String defaultBeginRenderText(String skeletonUri);
    public String elExpression(String expression);
    public String encodeOperationNotSupported();
    public String errorCreatingTreeFromUri(String contentUri);
    public String exceptionCreatingConstructor(String className);
    public String exceptionCreatingNewInstance(String className);
    public String exceptionInitiatingDependencies(String dependenciesPath);
    /**
     * errorCode arrives already converted to a String. A plain {0} therefore shows 1500 rather
     * than 1,500, and a {0,number} placeholder makes MessageFormat throw IllegalArgumentException,
     * which falls back to the key-and-arguments text.
     */
    public String facesNetuiResponseSendError(int errorCode, String errorMessage);
    public String genericXmlRenderingWithoutValues();
    public String htmlControlAttributeNameNull();
    public String illegalWindowMode(String contextName, String windowMode);
    public String illegalWindowState(String contextName, String windowState);
    public String invalidChromosomeXml();
    public String invalidDependenciesFile();
    public String invalidMutatorArg(String argName, String argValue, String allowedValues);
    public String invalidPackageName(String packageName);
    public String invalidPortalFrameworkLicense();
    public String invalidSkeletonXml();
    public String invalidSkinXml();
    public String invalidStructureFile();
    /**
     * The context appears through its toString, or as "null" when none is passed.
     */
    public String invalidUIContextPassed(UIContext uiContext);
    public String lifeCycleAlreadyStartedException(int lifecycleState, String methodName);
    public String missingMutatorArg(String argName, String allowedValues);
    public String noActionResult(String action, String module);
    public String noJpfForUri(String portletId, String uri);
    public String noParentForCharacterData();
    public String nullControl(UIControl parent);
    public String nullControlData(Object parent);
    public String nullId(String id);
    public String onlyOneUrlCompressionAllowed(String registeredClassName,
            String rejectedClassName);
    public String pageflowURLHelperNotInPageflow();
    /**
     * Mixed int and String parameters all become strings. With no pattern, (5, "/a", "c", "en")
     * gives "pathRecursionExceeded: 5, /a, c, en".
     */
    public String pathRecursionExceeded(int maxRecursions, String basePath, String classification,
            String locales);
    public String portalAttributeNotCoerceable(String scope, String key);
    public String portalAttributeNotFound(String scope, String key);
    public String portletNoLongerAvailable();
    public String preferenceHasNoChild();
    public String presentationControlUnsupportedEncoding(String className);
    public String relativePathMustStartWithSlash(String path);
    public String rendererFactoryNotReady();
    public String renderingException(String controlUniqueId);
    public String requestDispatcherIsNull(String page);
    public String selfAddingControlDataError();
    public String selfAddingControlError();
    public String skeletonPropertiesIOException(String skeletonPath);
    public String skinPropertiesInitFailed(String skinPath, String errorText);
    public String skinPropertiesInvalidIndex(String index);
    public String skinPropertiesNotFound(String skinPath);
    public String skinPropertiesNumberFormatException(String index);
    public String undefinedWalkerType(int walkerType);
    public String unrecognizedRenderFormat(String renderFormat);
    public String urlPatternIsRequired();
    public String urlPatternIsRestricted(String urlPattern);
    public String urlSyntaxException(String url);
    public String urlTemplateDoesNotExist(String templateName);
    /**
     * With no pattern, index 7 and size 3 give "windowListArrayOutOfBounds: 7, 3".
     */
    public String windowListArrayOutOfBounds(int index, int size);
    public String wrongCallSequence();
}
