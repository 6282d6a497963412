/*
 * Builds one experiment folder in a class-wide temporary folder and runs the subset searches on
 * it. The index hook writes a corpus file of two molecule lines and indexes it with IndexFiles
 * under folder 1 of the experiment. It also writes hand-made term and document vectors and a query
 * file beside the index. The tests then read the index directly, run FindSubset's keyword
 * baseline, and run its random-indexing search. Each FindSubset run writes N-Triples files, one
 * per found molecule, under a folder named from the result count and the query number.
 */
package gate.creole.larkc.molecules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gate.lucene.IndexFiles;
import gate.lucene.LuceneMostFrequentTerms;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.store.FSDirectory;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** An index of two molecules, one a line as CreateMoleculeDocs writes them, and the searches on it. */
public class FindSubsetTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Static so the BeforeClass hook can fill it once; every test then reads the same index and
   * vector files.
   */
  static File experiment;

  private static final String LONDON_STATEMENTS = "<http://example.org/London> <http://example.org/capitalOf> <http://example.org/England> .\n";

  @BeforeClass
  public static void index() throws Exception {
    experiment = tmp.newFolder("experiment");
    File corpus = tmp.newFolder("corpus");
    // Each list entry is one molecule line whose triples are separated by two spaces, in the form
    // CreateMoleculeDocs writes.
    FileUtils.writeLines(new File(corpus, "molecules.txt"), "UTF-8", Arrays.asList(
        "http://example.org/London http://example.org/capitalOf http://example.org/England  "
        + "http://example.org/London http://www.w3.org/2000/01/rdf-schema#label london  ",
        "http://example.org/England http://www.w3.org/2000/01/rdf-schema#label england  "
        + "http://example.org/England http://example.org/population 53 million  "));
    // The index is placed in folder 1, the number later passed to FindSubset as its second
    // argument to find it.
    IndexFiles.main(new String[] {corpus.getPath(), experiment + "/1/index", "true", "true"});
    // Written as text: a name followed by three bar-separated components; england and london lie
    // on different axes, and each document lies near its own term.
    FileUtils.writeStringToFile(new File(experiment, "1/termvectors.bin"),
        "england|1|0|0\nlondon|0|1|0\n", "UTF-8");
    FileUtils.writeStringToFile(new File(experiment, "1/docvectors.bin"),
        "http://example.org/England|0.9|0.1|0\nhttp://example.org/London|0.1|0.9|0\n", "UTF-8");
    // The number after the separator names the query, so this query's results land in a folder
    // called query7.
    FileUtils.writeStringToFile(new File(experiment, "queries.txt"),
        "CIPINSEPARATOR7PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> "
        + "SELECT ?x WHERE { ?x rdfs:label \"england\" }", "UTF-8");
  }

  @Test
  public void indexHoldsOneDocumentPerLineWithItsStatements() throws Exception {
    IndexReader reader = IndexReader.open(FSDirectory.open(new File(experiment, "1/index")), true);
    // two terms stand in both lines, the label predicate and England's URI, the rest in one
    List<LuceneMostFrequentTerms.TermInfo> terms = new LuceneMostFrequentTerms().getMostFrequentTerms(reader, "contents", 3);
    assertEquals(Arrays.asList(2, 2, 1), Arrays.asList(terms.get(0).docFreq, terms.get(1).docFreq, terms.get(2).docFreq));
    reader.close();

    LuceneSearcher searcher = new LuceneSearcher(experiment + "/1/index");
    // London's line is turned back into N-Triples with its label as a quoted lowercase literal;
    // sorting the lines keeps the comparison independent of their order.
    assertEquals(Collections.singleton(LONDON_STATEMENTS
        + "<http://example.org/London> <http://www.w3.org/2000/01/rdf-schema#label> \"london\".\n"),
        sorted(searcher.findStatementsForRepresentativeUri("http://example.org/London", 1)));
    // A search for 53 hits only England's line, the one holding its population.
    assertEquals(Collections.singleton("http://example.org/England"),
        searcher.findRepresentativeUrisForQuery("53", 10));
    searcher.close();
  }

  /** The statements of a set of N-Triples texts, each text with its lines sorted. */
  private static Set<String> sorted(Set<String> texts) {
    Set<String> result = new java.util.HashSet<String>();
    for (String text : texts) {
      // The lookbehind split keeps each newline on the end of its line, so joining the sorted
      // pieces gives back the same characters.
      List<String> lines = Arrays.asList(text.split("(?<=\n)"));
      Collections.sort(lines);
      result.add(String.join("", lines));
    }
    return result;
  }

  @Test
  public void baselineWritesTheMoleculesThatHoldAKeyword() throws Exception {
    // The trailing true selects the baseline, whose output goes to subset-baseline; 10 is the
    // result count that appears in the folder name.
    FindSubset.main(new String[] {experiment + "/queries.txt", "1", "10", "0.001", experiment.getPath(), "true"});
    File out = new File(experiment, "1/subset-baseline/depth1numResults10/query7");
    // Both molecules are written, each to a file named by its encoded URI with a _0 suffix and the
    // nt extension.
    assertEquals(2, out.list().length);
    String london = FileUtils.readFileToString(new File(out, "http%3A%2F%2Fexample.org%2FLondon_0.nt"), "UTF-8");
    assertTrue(london, london.contains(LONDON_STATEMENTS));
  }

  @Test
  public void aQueryWithoutPrefixesIsSkippedAndTheNextOnesRun() throws Exception {
    File queries = new File(experiment, "queries-noprefix.txt");
    // Two queries share one file, split on the separator; query 5 has no PREFIX declaration, so
    // only query8's folder is checked.
    FileUtils.writeStringToFile(queries, "CIPINSEPARATOR5SELECT ?x WHERE { ?x ?p \"england\" }"
        + "CIPINSEPARATOR8PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> SELECT ?x WHERE { ?x rdfs:label \"england\" }", "UTF-8");
    FindSubset.main(new String[] {queries.getPath(), "1", "10", "0.001", experiment.getPath(), "true"});
    assertEquals(2, new File(experiment, "1/subset-baseline/depth1numResults10/query8").list().length);
  }

  @Test
  public void randomIndexingWritesTheMoleculesOfTheNearestDocuments() throws Exception {
    // With no trailing flag the run writes to subset-ri; only England is expected, since its
    // document vector 0.9, 0.1, 0 lies near england's term vector 1, 0, 0 and London's does not.
    FindSubset.main(new String[] {experiment + "/queries.txt", "1", "10", "0.5", experiment.getPath()});
    File out = new File(experiment, "1/subset-ri/depth1numResults10/query7");
    assertEquals(Arrays.asList("http%3A%2F%2Fexample.org%2FEngland_0.nt"), Arrays.asList(out.list()));
    String england = FileUtils.readFileToString(new File(out, "http%3A%2F%2Fexample.org%2FEngland_0.nt"), "UTF-8");
    assertTrue(england, england.contains("<http://example.org/England> <http://example.org/population> \"53 million\".\n"));
  }
}
