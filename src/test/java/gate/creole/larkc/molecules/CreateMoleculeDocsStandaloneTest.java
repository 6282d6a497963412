/*
 * Tests CreateMoleculeDocsStandalone.main, which takes the server URL, repository ID, output path
 * and a per-triple flag, with no plugin directory before them. With the flag false it writes one
 * percent-encoded file per subject. With true and a directory it throws a RuntimeException with a
 * fixed message.
 */
package gate.creole.larkc.molecules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CreateMoleculeDocsStandaloneTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void writesOneFilePerSubjectIntoADirectory() throws Exception {
    String id = TestRepository.create(TestRepository.DATA);
    File dir = tmp.newFolder("docs");
    CreateMoleculeDocsStandalone.main(new String[] {TestRepository.URL, id, dir.getPath(), "false"});
    // England's file holds its two statements, the label and the literal both lowercased, each
    // field followed by a space.
    assertEquals("http://example.org/England http://www.w3.org/2000/01/rdf-schema#label england \n"
        + "http://example.org/England http://example.org/population 53 million \n",
        FileUtils.readFileToString(new File(dir, "http%3A%2F%2Fexample.org%2FEngland"), "UTF-8"));
    // Only London and England are subjects in the data, so exactly two files appear.
    assertEquals(2, dir.list().length);
  }

  @Test
  public void failsWhenADirectoryIsAskedForADocumentPerTriple() throws Exception {
    String id = TestRepository.create(TestRepository.DATA);
    try {
      CreateMoleculeDocsStandalone.main(new String[] {TestRepository.URL, id, tmp.newFolder("docs").getPath(), "true"});
      fail("reported no failure");
    } catch (RuntimeException expected) {
      assertEquals("DocumentsForTriples not implemented for directory corpus yet", expected.getMessage());
    }
  }
}
