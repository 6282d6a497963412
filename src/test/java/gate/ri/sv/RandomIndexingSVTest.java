/*
 * Tests RandomIndexingSV's searches over small hand-written vector files, written afresh into a
 * new temporary folder before each test. The term vectors put king near queen and car near road.
 * The document vectors put palace near the royal terms and garage near car. The searches cover
 * terms near a term, documents near a term above a minimum score, terms near a document, and terms
 * near several terms, ranked.
 */
package gate.ri.sv;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.apache.commons.io.FileUtils;
import pitt.search.semanticvectors.Flags;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RandomIndexingSVTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  String terms;
  String docs;

  @Before
  public void vectors() throws Exception {
    terms = tmp.newFile("termvectors.bin").getPath();
    docs = tmp.newFile("docvectors.bin").getPath();
    // Each line holds a name and its three components, separated by bars.
    FileUtils.writeStringToFile(new File(terms),
        "king|1|0.1|0\nqueen|0.9|0.3|0\ncar|0|0.2|1\nroad|0.1|0|0.9\n", "UTF-8");
    FileUtils.writeStringToFile(new File(docs),
        "http://example.org/palace|1|0.2|0\nhttp://example.org/garage|0|0.1|1\n", "UTF-8");
  }

  @Test
  public void findsTheNearestTermsOfATermInOneFile() {
    // not matched by case: King is looked up as king
    assertEquals(new HashSet<String>(Arrays.asList("king", "queen")),
        new RandomIndexingSV().findSimilarTerms(terms, "King", 2, false));
  }

  @Test
  public void findsTheDocumentsOfATermAboveTheMinimumScore() {
    RandomIndexingSV ri = new RandomIndexingSV();
    // A minimum of -1 lets both documents through; at 0.5 only palace remains, since its vector 1,
    // 0.2, 0 points almost along queen's 0.9, 0.3, 0, while garage's 0, 0.1, 1 is nearly at right
    // angles to it.
    assertEquals(new HashSet<String>(Arrays.asList("http://example.org/palace", "http://example.org/garage")),
        ri.findSimilarTerms(terms, docs, "queen", 10, -1f));
    assertEquals(Collections.singleton("http://example.org/palace"), ri.findSimilarTerms(terms, docs, "queen", 10, 0.5f));
    // matched by case: Queen has no vector
    assertEquals(Collections.emptySet(), ri.findSimilarTerms(terms, docs, "Queen", 10, -1f));
  }

  @Test
  public void findsTheTermsOfADocument() {
    // garage's vector 0, 0.1, 1 lies closest to car's 0, 0.2, 1, so the single nearest term is
    // car.
    assertEquals(Collections.singleton("car"),
        new RandomIndexingSV().findSimilarTermsForDoc(terms, docs, "http://example.org/garage", 1, true));
    // not matched by case
    assertEquals(Collections.singleton("car"),
        new RandomIndexingSV().findSimilarTermsForDoc(terms, docs, "HTTP://EXAMPLE.ORG/GARAGE", 1, false));
  }

  @Test
  public void findsTheNearestTermsOfSeveralTermsBestFirst() throws Exception {
    // the search file of an earlier search stays in the global flags; this search takes its own
    Flags.searchvectorfile = "";
    // The result is a list ranked best first, so its order is checked: king and queen come before
    // road for the query road and king.
    assertEquals(Arrays.asList("king", "queen", "road"),
        new RandomIndexingSV().findSimilarTerms4Terms(terms, new String[] {"road", "king"}, 3, true));
    // a later search in another file, not matched by case, takes that file's vectors
    String other = tmp.newFile("othervectors.bin").getPath();
    FileUtils.writeStringToFile(new File(other), "lane|0.1|0|0.9\nstreet|0|0.2|1\n", "UTF-8");
    assertEquals(Arrays.asList("lane", "street"),
        new RandomIndexingSV().findSimilarTerms4Terms(other, new String[] {"Lane"}, 2, false));
  }
}
