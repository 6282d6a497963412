/*
 * Tests the older molecule-document writer and CreateMoleculeDocs when each is driven by an
 * ontology resource connected to a Sesame test repository. The ontology helper opens a
 * ConnectSesameOntology on a fresh repository. The pr helper builds a processing resource from
 * that ontology plus one output parameter, either a directory URL or a corpus. Results are checked
 * as file text in a temporary folder or as documents added to a GATE corpus.
 */
package gate.creole.larkc.molecules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gate.Corpus;
import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.Gate;
import gate.ProcessingResource;
import gate.creole.ontology.Ontology;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CreateMoleculeDocsOldTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * England's URI percent-encoded as a file name, which is how main names the document of that
   * subject.
   */
  private static final String ENGLAND = "http%3A%2F%2Fexample.org%2FEngland";

  /** main takes plugins/Ontology from the GATE home: the stand-in's, as when run from stubs/. */
  @BeforeClass
  public static void gateHome() {
    Gate.setGateHome(new File("stubs").getAbsoluteFile());
  }

  /**
   * Passes the repository through the init parameters repositoryLocation and repositoryID; the
   * ConnectSesameOntology class must already be registered with CREOLE when this runs.
   */
  private static Ontology ontology(String id) throws Exception {
    FeatureMap fm = Factory.newFeatureMap();
    fm.put("repositoryLocation", TestRepository.URL);
    fm.put("repositoryID", id);
    return (Ontology) Factory.createResource("gate.creole.ontology.impl.sesame.ConnectSesameOntology", fm);
  }

  /**
   * One builder serves both writer classes: parameter names the output the Factory should fill, so
   * the same helper makes a directory run and a corpus run.
   */
  private static ProcessingResource pr(Class<?> type, String parameter, Object out, Ontology ontology) throws Exception {
    FeatureMap fm = Factory.newFeatureMap();
    fm.put("ontology", ontology);
    fm.put(parameter, out);
    return (ProcessingResource) Factory.createResource(type.getName(), fm);
  }

  @Test
  public void mainWritesOneFilePerSubjectThroughTheOntology() throws Exception {
    String id = TestRepository.create(TestRepository.DATA);
    File dir = tmp.newFolder("docs");
    // The expected text shows one line per statement, with subject, predicate and lowercased
    // object each followed by a space.
    CreateMoleculeDocsOld.main(new String[] {".", TestRepository.URL, id, dir.getPath()});
    assertEquals("http://example.org/England http://www.w3.org/2000/01/rdf-schema#label england \n"
        + "http://example.org/England http://example.org/population 53 million \n",
        FileUtils.readFileToString(new File(dir, ENGLAND), "UTF-8"));
  }

  @Test
  public void oldPrWritesSerqlMoleculesIntoADirectoryAndACorpus() throws Exception {
    // A blank node hangs off London, so the mayor's label can only appear in London's document if
    // the writer walks on into that node.
    String id = TestRepository.create(TestRepository.DATA + "ex:London ex:mayor [ rdfs:label \"Mayor\" ] .\n");
    File dir = tmp.newFolder("docs");
    Ontology ontology = ontology(id);
    CreateMoleculeDocsOld pr = (CreateMoleculeDocsOld) pr(CreateMoleculeDocsOld.class, "directoryURL", dir.toURI().toURL(), ontology);
    pr.execute();
    // This writer names files by local name and writes local names with the literal's case kept,
    // ending each statement with a full stop.
    String london = FileUtils.readFileToString(new File(dir, "London"), "UTF-8");
    assertTrue(london, london.contains("London capitalOf England.\n"));
    assertTrue(london, london.contains("London label London.\n"));
    // the blank node is followed into the molecule
    assertTrue(london, london.matches("(?s).*London mayor \\[(\\w+)\\]\\.\n.*\\[\\1\\] label Mayor\\.\n.*"));
    // Only London and England get files; the blank node's statements sit inside London's document
    // and have no file of their own.
    assertEquals(2, dir.list().length);

    Corpus corpus = Factory.newCorpus("molecules");
    // A second writer over the same ontology fills a corpus instead, again one document per
    // subject; their order isn't fixed, so both names are checked in one string.
    pr(CreateMoleculeDocsOld.class, "corpus", corpus, ontology).execute();
    assertEquals(2, corpus.size());
    String names = corpus.get(0).getName() + " " + corpus.get(1).getName();
    assertTrue(names, names.contains("London") && names.contains("England"));
  }

  @Test
  public void prFillsACorpusFromTheOntologysConnection() throws Exception {
    Gate.init();
    // The Ontology plugin directory is registered explicitly so ConnectSesameOntology can be
    // created here without relying on main having loaded it.
    Gate.getCreoleRegister().registerDirectories(new File("stubs/plugins/Ontology").toURI().toURL());
    Gate.getCreoleRegister().registerDirectories(new File(".").toURI().toURL());
    Corpus corpus = Factory.newCorpus("molecules");
    CreateMoleculeDocs pr = (CreateMoleculeDocs) pr(CreateMoleculeDocs.class, "corpus", corpus,
        ontology(TestRepository.create(TestRepository.DATA)));
    pr.execute();
    assertEquals(2, corpus.size());
    // Corpus order isn't fixed, so London's document is picked by the encoded-URI prefix of its
    // name.
    Document london = corpus.get(0).getName().startsWith("http%3A%2F%2Fexample.org%2FLondon") ? corpus.get(0) : corpus.get(1);
    String text = london.getContent().toString();
    assertTrue(text, text.contains("http://example.org/London http://example.org/capitalOf http://example.org/England \n"));
  }
}
