/*
 * Tests CreateMoleculeDocs.main, whose fourth argument is a directory or a single corpus file and
 * whose fifth chooses a document per molecule or per triple path. A directory gets one
 * percent-encoded file per subject, and a per-triple request for a directory fails with
 * ExecutionException. A plain file gets one line per molecule, or one line per path with an empty
 * line after each molecule.
 */
package gate.creole.larkc.molecules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gate.creole.ExecutionException;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CreateMoleculeDocsTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private static final String LONDON = "http://example.org/London";

  @Test
  public void writesOneFilePerSubjectIntoADirectory() throws Exception {
    String id = TestRepository.create(TestRepository.DATA);
    File dir = tmp.newFolder("docs");
    CreateMoleculeDocs.main(new String[] {".", TestRepository.URL, id, dir.getPath(), "false"});
    File london = new File(dir, "http%3A%2F%2Fexample.org%2FLondon");
    String text = FileUtils.readFileToString(london, "UTF-8");
    // London's document includes England's statements through the capitalOf link, so a subject's
    // file covers its neighbour as well.
    assertTrue(text, text.contains(LONDON + " http://example.org/capitalOf http://example.org/England \n"));
    // labels are lowercased, and the neighbour's literals are reached through it
    assertTrue(text, text.contains(LONDON + " http://www.w3.org/2000/01/rdf-schema#label london \n"));
    assertTrue(text, text.contains("http://example.org/England http://example.org/population 53 million \n"));
    assertEquals(2, dir.list().length);
  }

  @Test(expected = ExecutionException.class)
  public void failsWhenADirectoryIsAskedForADocumentPerTriple() throws Exception {
    String id = TestRepository.create(TestRepository.DATA);
    CreateMoleculeDocs.main(new String[] {".", TestRepository.URL, id, tmp.newFolder("docs").getPath(), "true"});
  }

  @Test
  public void writesOneLinePerMoleculeOrPerTripleIntoACorpusFile() throws Exception {
    String id = TestRepository.create(TestRepository.DATA);
    File corpus = new File(tmp.getRoot(), "corpus.txt");
    CreateMoleculeDocs.main(new String[] {".", TestRepository.URL, id, corpus.getPath(), "false"});
    List<String> lines = FileUtils.readLines(corpus, "UTF-8");
    // One line per molecule, London's and England's; London's line must also carry England's
    // population, reached through capitalOf.
    assertEquals(2, lines.size());
    for (String line : lines) {
      if (line.startsWith(LONDON)) assertTrue(line, line.contains("capitalOf") && line.contains("53 million"));
    }

    // Running again on the same file with the flag true replaces its content instead of appending,
    // as the count of eight rather than ten shows.
    CreateMoleculeDocs.main(new String[] {".", TestRepository.URL, id, corpus.getPath(), "true"});
    lines = FileUtils.readLines(corpus, "UTF-8");
    // two paths of England, four of London, and an empty line after each molecule
    assertEquals(8, lines.size());
    assertTrue(lines.contains(LONDON + " http://example.org/capitalOf http://example.org/England "));
  }
}
