// Stand-in for the SemanticVectors 1.x search API: an object (a term or a document's URI) with its
// vector.
package pitt.search.semanticvectors;

public class ObjectVector {
  private final Object object;
  private final float[] vector;

  public ObjectVector(Object object, float[] vector) {
    this.object = object;
    this.vector = vector;
  }

  public Object getObject() {
    return object;
  }

  float[] getVector() {
    return vector;
  }
}
