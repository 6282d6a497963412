// Stand-in for the SemanticVectors 1.x search API: thrown when no query term has a vector.
package pitt.search.semanticvectors;

public class ZeroVectorException extends Exception {
  public ZeroVectorException(String message) {
    super(message);
  }
}
