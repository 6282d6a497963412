/*
 * String names of the Airhead and SemanticVectors semantic space back ends.
 */
package gate.ri;

public class RandomIndexingConstants {

	/**
	 * S-Space types
	 */
	public static String AIRHEAD = "Airhead";
	public static String SEMANTIC_VECTORS = "SemanticVectors";
	
}
