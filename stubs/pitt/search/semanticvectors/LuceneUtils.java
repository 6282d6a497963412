// Stand-in for the SemanticVectors 1.x search API: opens the Lucene index that a search names.
package pitt.search.semanticvectors;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.store.FSDirectory;

public class LuceneUtils {
  final IndexReader reader;

  public LuceneUtils(String path) throws IOException {
    reader = IndexReader.open(FSDirectory.open(new File(path)), true);
  }
}
