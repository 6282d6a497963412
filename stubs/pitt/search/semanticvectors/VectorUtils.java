// Stand-in for the SemanticVectors 1.x search API: printing and arithmetic on float vectors.
package pitt.search.semanticvectors;

public class VectorUtils {

  public static void printVector(float[] vector) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < vector.length; i++) {
      if (i > 0) sb.append('|');
      sb.append(vector[i]);
    }
    System.out.println(sb);
  }

  static double dot(float[] a, float[] b) {
    double sum = 0;
    for (int i = 0; i < a.length; i++) sum += a[i] * b[i];
    return sum;
  }

  static double cosine(float[] a, float[] b) {
    double norms = Math.sqrt(dot(a, a) * dot(b, b));
    return norms == 0 ? 0 : dot(a, b) / norms;
  }
}
