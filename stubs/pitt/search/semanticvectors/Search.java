// Stand-in for the SemanticVectors 1.x search API: a search from command-line style arguments.
// gate.ri.sv.OurSearch reads the two stores below by reflection, under these names.
package pitt.search.semanticvectors;

import java.io.IOException;
import java.util.LinkedList;

public class Search {
  private static CloseableVectorStore queryVecReader;
  private static CloseableVectorStore searchVecReader;

  /**
   * Reads the flags into Flags; the other arguments are the query terms, lowercased unless
   * -matchcase is given. The search file defaults to the query file, and one store serves both
   * when their names are equal. Gives at most numResults results, best first, and none when no
   * query term is known.
   */
  public static LinkedList<SearchResult> RunSearch(String[] args, int numResults) {
    String[] queryTerms = Flags.parseCommandLineFlags(args);
    if (!Flags.matchcase) {
      for (int i = 0; i < queryTerms.length; i++) queryTerms[i] = queryTerms[i].toLowerCase();
    }
    if (Flags.searchvectorfile.equals("")) Flags.searchvectorfile = Flags.queryvectorfile;
    LuceneUtils luceneUtils = null;
    try {
      queryVecReader = VectorStoreReader.openVectorStore(Flags.queryvectorfile);
      searchVecReader = Flags.searchvectorfile.equals(Flags.queryvectorfile) ? queryVecReader
          : VectorStoreReader.openVectorStore(Flags.searchvectorfile);
      if (!Flags.luceneindexpath.equals("")) luceneUtils = new LuceneUtils(Flags.luceneindexpath);
    } catch (IOException e) {
      throw new IllegalArgumentException("Cannot open the vector stores or index: " + e.getMessage(), e);
    }
    VectorSearcher searcher;
    try {
      switch (Flags.searchtype) {
        case "sum": searcher = new VectorSearcher.VectorSearcherCosine(queryVecReader, searchVecReader, luceneUtils, queryTerms); break;
        case "sparsesum": searcher = new VectorSearcher.VectorSearcherCosineSparse(queryVecReader, searchVecReader, luceneUtils, queryTerms); break;
        case "tensor": searcher = new VectorSearcher.VectorSearcherTensorSim(queryVecReader, searchVecReader, luceneUtils, queryTerms); break;
        case "convolution": searcher = new VectorSearcher.VectorSearcherConvolutionSim(queryVecReader, searchVecReader, luceneUtils, queryTerms); break;
        case "subspace": searcher = new VectorSearcher.VectorSearcherSubspaceSim(queryVecReader, searchVecReader, luceneUtils, queryTerms); break;
        case "maxsim": searcher = new VectorSearcher.VectorSearcherMaxSim(queryVecReader, searchVecReader, luceneUtils, queryTerms); break;
        case "permutation": searcher = new VectorSearcher.VectorSearcherPerm(queryVecReader, searchVecReader, luceneUtils, queryTerms); break;
        case "balanced_permutation": searcher = new VectorSearcher.BalancedVectorSearcherPerm(queryVecReader, searchVecReader, luceneUtils, queryTerms); break;
        case "printquery":
          VectorUtils.printVector(CompoundVectorBuilder.getQueryVector(queryVecReader, luceneUtils, queryTerms));
          return new LinkedList<SearchResult>();
        default: throw new IllegalArgumentException("Unknown search type " + Flags.searchtype);
      }
    } catch (ZeroVectorException e) {
      System.err.println(e.getMessage());
      return new LinkedList<SearchResult>();
    }
    return searcher.getNearestNeighbors(numResults);
  }
}
