// Stand-in for the SemanticVectors 1.x search API: the query vector of several terms.
package pitt.search.semanticvectors;

public class CompoundVectorBuilder {

  /**
   * The sum of the vectors that the store holds for the query terms; terms it lacks are skipped.
   * An empty array when it holds none of them.
   */
  public static float[] getQueryVector(CloseableVectorStore store, LuceneUtils luceneUtils,
      String[] queryTerms) {
    float[] sum = null;
    for (String term : queryTerms) {
      float[] vector = store.getVector(term);
      if (vector == null) continue;
      if (sum == null) sum = new float[vector.length];
      for (int i = 0; i < vector.length; i++) sum[i] += vector[i];
    }
    return sum == null ? new float[0] : sum;
  }
}
