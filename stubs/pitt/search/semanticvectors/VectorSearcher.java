// Stand-in for the SemanticVectors 1.x search API: scores every vector of the search store against
// the query terms' vectors from the query store. Each searcher scores from the vectors themselves.
package pitt.search.semanticvectors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public abstract class VectorSearcher {
  private final CloseableVectorStore searchVecStore;
  /** The vectors of the query terms that the query store holds. */
  protected final List<float[]> termVectors = new ArrayList<float[]>();
  /** Their sum. */
  protected final float[] queryVector;

  VectorSearcher(CloseableVectorStore queryVecStore, CloseableVectorStore searchVecStore,
      LuceneUtils luceneUtils, String[] queryTerms) throws ZeroVectorException {
    this.searchVecStore = searchVecStore;
    for (String term : queryTerms) {
      float[] vector = queryVecStore.getVector(term);
      if (vector != null) termVectors.add(vector);
    }
    if (termVectors.isEmpty()) {
      throw new ZeroVectorException("No vector for any of the query terms " + Arrays.toString(queryTerms));
    }
    queryVector = CompoundVectorBuilder.getQueryVector(queryVecStore, luceneUtils, queryTerms);
  }

  abstract double score(float[] vector);

  /**
   * The best numResults vectors of the search store, best first; those scoring under
   * Flags.searchresultsminscore are dropped.
   */
  public LinkedList<SearchResult> getNearestNeighbors(int numResults) {
    List<SearchResult> results = new ArrayList<SearchResult>();
    for (ObjectVector ov : searchVecStore.getAllVectors()) {
      double score = score(ov.getVector());
      if (score >= Flags.searchresultsminscore) results.add(new SearchResult(score, ov));
    }
    Collections.sort(results, Collections.reverseOrder(Comparator.comparingDouble(SearchResult::getScore)));
    return new LinkedList<SearchResult>(results.subList(0, Math.min(numResults, results.size())));
  }

  /** Cosine of the vector and the summed query vector. */
  public static class VectorSearcherCosine extends VectorSearcher {
    public VectorSearcherCosine(CloseableVectorStore queryVecStore, CloseableVectorStore searchVecStore,
        LuceneUtils luceneUtils, String[] queryTerms) throws ZeroVectorException {
      super(queryVecStore, searchVecStore, luceneUtils, queryTerms);
    }

    double score(float[] vector) {
      return VectorUtils.cosine(queryVector, vector);
    }
  }

  /** Sparse vectors are not kept here: the cosine score. */
  public static class VectorSearcherCosineSparse extends VectorSearcherCosine {
    public VectorSearcherCosineSparse(CloseableVectorStore queryVecStore, CloseableVectorStore searchVecStore,
        LuceneUtils luceneUtils, String[] queryTerms) throws ZeroVectorException {
      super(queryVecStore, searchVecStore, luceneUtils, queryTerms);
    }
  }

  /** Tensor products of term vectors are not kept here: the cosine score. */
  public static class VectorSearcherTensorSim extends VectorSearcherCosine {
    public VectorSearcherTensorSim(CloseableVectorStore queryVecStore, CloseableVectorStore searchVecStore,
        LuceneUtils luceneUtils, String[] queryTerms) throws ZeroVectorException {
      super(queryVecStore, searchVecStore, luceneUtils, queryTerms);
    }
  }

  /** Convolutions of term vectors are not kept here: the cosine score. */
  public static class VectorSearcherConvolutionSim extends VectorSearcherCosine {
    public VectorSearcherConvolutionSim(CloseableVectorStore queryVecStore, CloseableVectorStore searchVecStore,
        LuceneUtils luceneUtils, String[] queryTerms) throws ZeroVectorException {
      super(queryVecStore, searchVecStore, luceneUtils, queryTerms);
    }
  }

  /** Permuted vectors are not kept here: the cosine score. */
  public static class VectorSearcherPerm extends VectorSearcherCosine {
    public VectorSearcherPerm(CloseableVectorStore queryVecStore, CloseableVectorStore searchVecStore,
        LuceneUtils luceneUtils, String[] queryTerms) throws ZeroVectorException {
      super(queryVecStore, searchVecStore, luceneUtils, queryTerms);
    }
  }

  /** Permuted vectors are not kept here: the cosine score. */
  public static class BalancedVectorSearcherPerm extends VectorSearcherCosine {
    public BalancedVectorSearcherPerm(CloseableVectorStore queryVecStore, CloseableVectorStore searchVecStore,
        LuceneUtils luceneUtils, String[] queryTerms) throws ZeroVectorException {
      super(queryVecStore, searchVecStore, luceneUtils, queryTerms);
    }
  }

  /** The best cosine of the vector with any one query term. */
  public static class VectorSearcherMaxSim extends VectorSearcher {
    public VectorSearcherMaxSim(CloseableVectorStore queryVecStore, CloseableVectorStore searchVecStore,
        LuceneUtils luceneUtils, String[] queryTerms) throws ZeroVectorException {
      super(queryVecStore, searchVecStore, luceneUtils, queryTerms);
    }

    double score(float[] vector) {
      double best = -1;
      for (float[] term : termVectors) best = Math.max(best, VectorUtils.cosine(term, vector));
      return best;
    }
  }

  /**
   * The length of the unit vector's projection on the space that the query terms span, through an
   * orthonormal basis of that space.
   */
  public static class VectorSearcherSubspaceSim extends VectorSearcher {
    private final List<float[]> basis = new ArrayList<float[]>();

    public VectorSearcherSubspaceSim(CloseableVectorStore queryVecStore, CloseableVectorStore searchVecStore,
        LuceneUtils luceneUtils, String[] queryTerms) throws ZeroVectorException {
      super(queryVecStore, searchVecStore, luceneUtils, queryTerms);
      for (float[] term : termVectors) {
        float[] b = term.clone();
        for (float[] e : basis) {
          double d = VectorUtils.dot(b, e);
          for (int i = 0; i < b.length; i++) b[i] -= d * e[i];
        }
        double norm = Math.sqrt(VectorUtils.dot(b, b));
        if (norm < 1e-9) continue;
        for (int i = 0; i < b.length; i++) b[i] /= norm;
        basis.add(b);
      }
    }

    double score(float[] vector) {
      double norm = Math.sqrt(VectorUtils.dot(vector, vector));
      if (norm == 0) return 0;
      double sum = 0;
      for (float[] e : basis) {
        double d = VectorUtils.dot(vector, e) / norm;
        sum += d * d;
      }
      return Math.sqrt(sum);
    }
  }
}
