// Stand-in for the SemanticVectors 1.x search API: one search hit, its score and its object vector.
package pitt.search.semanticvectors;

public class SearchResult {
  private final double score;
  private final ObjectVector object;

  public SearchResult(double score, ObjectVector object) {
    this.score = score;
    this.object = object;
  }

  public double getScore() {
    return score;
  }

  public Object getObject() {
    return object;
  }
}
