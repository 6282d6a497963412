/*
 * Runs FindLabels over a folder of URI lists and checks the same-named file it writes in the
 * output folder. A URI with a skos:prefLabel gets that label in brackets rather than its
 * rdfs:label. One with neither takes another literal of its own, and one with no literal gets its
 * URI's local name. A line that isn't a URI is copied unchanged, and the rdfs:label predicate,
 * which is no subject in the data, gives no line at all.
 */
package gate.keywords;

import static org.junit.Assert.assertEquals;

import gate.creole.larkc.molecules.TestRepository;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FindLabelsTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void writesEachUriWithItsLabel() throws Exception {
    String id = TestRepository.create("@prefix ex: <http://example.org/> .\n"
        + "@prefix rdfs: <http://www.w3.org/2000/01/rdf-schema#> .\n"
        + "@prefix skos: <http://www.w3.org/2004/02/skos/core#> .\n"
        + "ex:a skos:prefLabel \"Preferred\" ; rdfs:label \"Plain\" .\n"
        + "ex:b rdfs:label \"Bee\" ; ex:note \"other\" .\n"
        + "ex:c ex:note \"Sea\" .\n"
        + "ex:d ex:link ex:c .\n");
    File in = tmp.newFolder("in");
    File out = tmp.newFolder("out");
    FileUtils.writeLines(new File(in, "uris.txt"), "UTF-8", Arrays.asList(
        "http://example.org/a", "http://example.org/b", "http://example.org/c", "http://example.org/d",
        "some text", "http://www.w3.org/2000/01/rdf-schema#label"));
    FindLabels.main(new String[] {TestRepository.URL, id, in.getPath(), out.getPath()});
    // The file is written with the platform's line separator, so the expected text is built from
    // it.
    String nl = System.getProperty("line.separator");
    assertEquals("http://example.org/a (Preferred)" + nl + "http://example.org/b (Bee)" + nl
        + "http://example.org/c (Sea)" + nl + "http://example.org/d (d)" + nl + "some text" + nl,
        FileUtils.readFileToString(new File(out, "uris.txt"), "UTF-8"));
  }
}
