/*
 * Each exception text is produced by calling NetUIxExceptionTextFormatterFactory.format with a key
 * spelled exactly like the method's name and with the method's parameters in declared order.
 * Renaming a method therefore changes the property key it looks up, and reordering parameters
 * changes which value lands in which slot of the pattern.
 */
package com.bea.netuix.l10n;

import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;

/**
 * Exception texts used by the look and feel, theme and presentation controls. Each method returns
 * the pattern stored under its own name in the shared exception-text.properties, filled in by
 * {@link NetUIxExceptionTextFormatterFactory#format(String, Object...)}. Instances hold no state.
 */
public class NetUIxExceptionTextFormatter
{
    /**
     * Built eagerly when the class loads; with no fields to hold, one instance serves every
     * caller.
     */
    private static final NetUIxExceptionTextFormatter INSTANCE = new NetUIxExceptionTextFormatter();

    /**
     * Returns a shared instance.
     */
    public static NetUIxExceptionTextFormatter getInstance()
    {
        // Returns the same object on every call, so no lazy creation or locking is needed.
        return INSTANCE;
    }

    /**
     * The method name is the only format argument passed for this key.
     */
    public String calledMethodAfterPreRender(String methodName)
    {
        return NetUIxExceptionTextFormatterFactory.format("calledMethodAfterPreRender", methodName);
    }

    public String calledMethodBeforeRender(String methodName)
    {
        return NetUIxExceptionTextFormatterFactory.format("calledMethodBeforeRender", methodName);
    }

    /**
     * This and the other cannotReset texts pass no arguments, so their patterns are used with
     * nothing substituted.
     */
    public String cannotResetContentTypeOverrides()
    {
        return NetUIxExceptionTextFormatterFactory.format("cannotResetContentTypeOverrides");
    }

    public String cannotResetRenderFormat()
    {
        return NetUIxExceptionTextFormatterFactory.format("cannotResetRenderFormat");
    }

    public String cannotResetRendererFactory()
    {
        return NetUIxExceptionTextFormatterFactory.format("cannotResetRendererFactory");
    }

    public String cannotResetSkeletonChromosome()
    {
        return NetUIxExceptionTextFormatterFactory.format("cannotResetSkeletonChromosome");
    }

    public String cannotResetSkeletonDependencies()
    {
        return NetUIxExceptionTextFormatterFactory.format("cannotResetSkeletonDependencies");
    }

    public String cannotResetSkeletonDependencyPaths()
    {
        return NetUIxExceptionTextFormatterFactory.format("cannotResetSkeletonDependencyPaths");
    }

    public String cannotResetSkeletonScriptDependencies()
    {
        return NetUIxExceptionTextFormatterFactory.format("cannotResetSkeletonScriptDependencies");
    }

    public String cannotResetSkinChromosome()
    {
        return NetUIxExceptionTextFormatterFactory.format("cannotResetSkinChromosome");
    }

    public String cannotResetSkinDependencies()
    {
        return NetUIxExceptionTextFormatterFactory.format("cannotResetSkinDependencies");
    }

    public String cannotResetSkinDependencyPaths()
    {
        return NetUIxExceptionTextFormatterFactory.format("cannotResetSkinDependencyPaths");
    }

    public String cannotResetSkinScriptDependencies()
    {
        return NetUIxExceptionTextFormatterFactory.format("cannotResetSkinScriptDependencies");
    }

    /**
     * Takes no arguments either, so the text comes from the pattern alone.
     */
    public String connectionResetByPeer()
    {
        return NetUIxExceptionTextFormatterFactory.format("connectionResetByPeer");
    }

    /**
     * The tag name is the only argument handed to the pattern.
     */
    public String invalidTagName(String tagName)
    {
        return NetUIxExceptionTextFormatterFactory.format("invalidTagName", tagName);
    }

    /**
     * Order matters: themeName is passed first and baseSkinPath second, matching this method's
     * parameter order.
     */
    public String noRelativeThemePathFound(String themeName, String baseSkinPath)
    {
        return NetUIxExceptionTextFormatterFactory.format("noRelativeThemePathFound", themeName,
            baseSkinPath);
    }
}
