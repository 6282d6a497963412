/*
 * Builds semantic spaces with BuildIndex.main from small repeated corpora and queries them with
 * RandomIndexingAH. The corpus helper is shared with RandomIndexingAHTest and writes twenty copies
 * of three sentences. A second space built afterwards shows that each query reads the space file
 * it is given, not the one loaded before.
 */
package gate.ri.airhead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BuildIndexTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** king and monarch stand in the same contexts, so each is the other's nearest neighbour. */
  static File corpus(TemporaryFolder tmp) throws Exception {
    File corpus = tmp.newFile("corpus.txt");
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < 20; i++) {
      text.append("the king rules the land\nthe monarch rules the land\na red car drives down the road\n");
    }
    FileUtils.writeStringToFile(corpus, text.toString(), "UTF-8");
    return corpus;
  }

  @Test
  public void buildsASpaceInWhichTheNearestTermIsFound() throws Exception {
    File space = new File(tmp.getRoot(), "vectors.sspace");
    // The space file is a positional argument among the options, written in the sparse_binary
    // format that findSimilarTerms then reads.
    BuildIndex.main(new String[] {"--docFile=" + corpus(tmp), "--outputFormat=sparse_binary", space.getPath(), "--vectorLength=500"});
    assertTrue(space.exists());
    // Asked with a capital, King still finds a neighbour, and the word itself isn't counted, so
    // the single nearest term is monarch.
    assertEquals(Collections.singleton("monarch"), new RandomIndexingAH().findSimilarTerms(space.getPath(), "King", 1, true));

    // a second space: its own terms, not those of the space loaded before
    File corpus = tmp.newFile("other.txt");
    FileUtils.writeStringToFile(corpus, StringUtils.repeat("the queen sings a song\nthe empress sings a song\nthe dog digs a hole\n", 20), "UTF-8");
    File other = new File(tmp.getRoot(), "other.sspace");
    BuildIndex.main(new String[] {"--docFile=" + corpus, "--outputFormat=sparse_binary", other.getPath(), "--vectorLength=500"});
    assertEquals(Collections.singleton("empress"), new RandomIndexingAH().findSimilarTerms(other.getPath(), "queen", 1, true));
  }
}
