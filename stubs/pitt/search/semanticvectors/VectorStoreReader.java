// Stand-in for the SemanticVectors 1.x search API: reads a vector store kept as text, one vector a
// line, its object and its numbers separated by '|', e.g. "london|0.5|-0.25|1.0".
package pitt.search.semanticvectors;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class VectorStoreReader {

  public static CloseableVectorStore openVectorStore(String path) throws IOException {
    CloseableVectorStore store = new CloseableVectorStore();
    int dimension = -1;
    for (String line : FileUtils.readLines(new File(path), "UTF-8")) {
      if (line.trim().isEmpty()) continue;
      String[] fields = line.split("\\|");
      float[] vector = new float[fields.length - 1];
      if (dimension != -1 && vector.length != dimension) {
        throw new IOException("Vector of " + fields[0] + " has " + vector.length
            + " numbers, not " + dimension + ", in " + path);
      }
      dimension = vector.length;
      for (int i = 0; i < vector.length; i++) {
        vector[i] = Float.parseFloat(fields[i + 1].trim());
      }
      store.putVector(fields[0], vector);
    }
    return store;
  }
}
