package com.bea.netuix.servlets.controls.application.laf;

import com.bea.netuix.laf.genes.Chromosome;
import com.bea.netuix.nf.UIContext;

/**
 * This interface should be used/implemented by any UIControl
 * that needs to be configured with aspects of a Skin or Skeleton.
 */
public interface LookAndFeelConfigurable {

	/**
	 * Setter for the RenderDependencies assocatiated with the selected
	 * Skeleton.
	 * @param dependencies the ComponentRenderDependencies applicable
	 * for the given Control by the Selected Skeleton.
	 */
	void setSkeletonRenderDependencies(ComponentRenderDependencies dependencies);
	
	/**
	 * Skeleton and skin each take render dependencies, dependency paths and script dependencies;
	 * the skin setters mirror these.
	 */
	void setSkeletonRenderDependenciesPaths(RenderDependenciesPaths path);
	
	void setSkeletonScriptDependencies(ScriptDependencies script);

	void setSkinRenderDependencies(ComponentRenderDependencies dependencies);
	
	void setSkinRenderDependenciesPaths(RenderDependenciesPaths path);

	void setSkinScriptDependencies(ScriptDependencies script);
	
	void setSelectedSkeletonChromosome(Chromosome chromosome);

	void setSelectedSkinChromosome(Chromosome chromosome);
	
	/**
	 * The chromosome getters return Strings, while the selected-chromosome setters take Chromosome
	 * objects.
	 */
	String getSkeletonChromosome();

	String getSkinChromosome();

	UIContext getContext();
	
	public void setRendererFactory(RendererFactory rendererFactory);
	
	String getBaseSkeletonPath();
	
	String getBaseSkinPath();
	
	void setRelativeBaseSkinImagesSearchPath(String[] path);
	
	/**
	 * Each isXxxSet method reports whether the matching setter below has been called.
	 */
	boolean isSkeletonSet();

	void setSkeleton(String skeleton);
	
	boolean isSkeletonPathSet();
	
	void setSkeletonPath(String skeletonPath);
}
