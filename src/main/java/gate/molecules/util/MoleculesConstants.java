/*
 * Shared string constants: a query separator and the N-Triples blank node prefix.
 */
package gate.molecules.util;

public class MoleculesConstants {
	
	public static String queriesSeparator = "CIPINSEPARATOR";
	public static String BNODE_IDENTIFIER = "_:";
	
}
