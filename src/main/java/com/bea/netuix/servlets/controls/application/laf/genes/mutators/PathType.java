package com.bea.netuix.servlets.controls.application.laf.genes.mutators;

import com.bea.netuix.laf.genes.MutationException;
import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;

import java.util.Arrays;

/**
 * The type of resource for which the path should be returned.
 */
public enum PathType {

	/**
	 * The real URL, using a servlet container mapping, of a
	 * link file associated with the LAF is to be returned.
	 */
	links,
	/**
	 * The real URL, using a servlet container mapping, of a
	 * JavaScript file associated with the LAF is to be returned.
	 */
	scripts,
	/**
     * The real URL, using a servlet container mapping, of a
	 * styles file associated with the LAF is to be returned.
	 */
	styles,
	/**
	 * The real URL, using a servlet container mapping, of a
     * image directory associated with the LAF is to be returned.
	 */
	images;
	
	/**
	 * Name of the mutator argument that indicates the type.
	 */
	public static final String PATH_TYPE_ARG = "path-type";
	
	/**
	 * Determines the type from String representation.
	 * 
	 * @param typeArg
	 *            the string representation of type.
	 * @return the type corresponding to typeArg.
	 * @throws MutationException
	 *             whenever the typeArg is null, the empty String, or does not
	 *             match a type enumeration (case does matter in this case).
	 */
	public static PathType resolveType(String typeArg) {
		// A null argument is reported as missing, which is a different message from an unknown
		// value.
		if (typeArg == null) {
			String err = NetUIxExceptionTextFormatterFactory.getFormatter().missingMutatorArg(PATH_TYPE_ARG, Arrays.toString(PathType.values())); 
			throw new MutationException(err);
		}
		try {
			// Matching is case-sensitive against the constant names exactly. "links" resolves,
			// while "Links" or "" is reported as invalid together with the list of accepted
			// values.
			PathType type = valueOf(typeArg);
			return type;
		} catch (IllegalArgumentException e) {
			String err = NetUIxExceptionTextFormatterFactory.getFormatter().invalidMutatorArg(PATH_TYPE_ARG, typeArg, Arrays.toString(PathType.values()));
			throw new MutationException(err);
		}		
	}
}
