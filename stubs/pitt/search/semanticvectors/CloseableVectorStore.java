// Stand-in for the SemanticVectors 1.x search API: the vectors of one store, read into memory by
// VectorStoreReader, in file order.
package pitt.search.semanticvectors;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CloseableVectorStore {
  private final Map<String, ObjectVector> vectors = new LinkedHashMap<String, ObjectVector>();

  void putVector(String object, float[] vector) {
    vectors.put(object, new ObjectVector(object, vector));
  }

  /** The vector of an object, or null when the store has none. */
  float[] getVector(String object) {
    ObjectVector ov = vectors.get(object);
    return ov == null ? null : ov.getVector();
  }

  List<ObjectVector> getAllVectors() {
    return new ArrayList<ObjectVector>(vectors.values());
  }

  public void close() {
    vectors.clear();
  }
}
