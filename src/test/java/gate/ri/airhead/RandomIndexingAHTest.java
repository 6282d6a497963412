/*
 * Tests what RandomIndexingAH does when the space file is missing. With a corpus set it builds the
 * space at the given path before searching, so the file exists afterwards. With no corpus it
 * returns an empty set instead of failing.
 */
package gate.ri.airhead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RandomIndexingAHTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void buildsTheMissingSpaceFromTheCorpus() throws Exception {
    File space = new File(tmp.getRoot(), "missing.sspace");
    RandomIndexingAH ri = new RandomIndexingAH();
    ri.setCorpusOrFile(BuildIndexTest.corpus(tmp).getPath());
    assertEquals(Collections.singleton("king"), ri.findSimilarTerms(space.getPath(), "monarch", 1, true));
    assertTrue(space.exists());
  }

  @Test
  public void findsNoTermsWhenTheSpaceIsMissingAndNoCorpusIsSet() {
    assertEquals(Collections.emptySet(), new RandomIndexingAH().findSimilarTerms(new File(tmp.getRoot(), "none.sspace").getPath(), "king", 1, true));
  }
}
