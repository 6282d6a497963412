/*
 * Tests the molecule copier through its command-line main and as a processing resource, against
 * memory repositories that TestRepository creates on the Sesame server. Each run is driven by a
 * seed SPARQL query that selects the subject labelled London. The copied statements are then read
 * back from the local repository and from the Turtle and RDF/XML files. The gateHome hook runs
 * before any test because main loads its plugins from the GATE home under stubs. The last test
 * checks that initialisation fails with no output set and that an unknown TBOX mode is rejected.
 */
package gate.creole.larkc.molecules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gate.Factory;
import gate.FeatureMap;
import gate.Gate;
import gate.creole.ResourceInstantiationException;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CopyMoleculesTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** main takes plugins/Ontology from the GATE home: the stand-in's, as when run from stubs/. */
  @BeforeClass
  public static void gateHome() {
    Gate.setGateHome(new File("stubs").getAbsoluteFile());
  }

  /**
   * Splits a response into a set of lines so the comparison ignores statement order and
   * duplicates; removing the empty string drops the blank that an empty line leaves in the split.
   */
  private static Set<String> lines(String text) {
    Set<String> lines = new HashSet<String>(Arrays.asList(text.split("\n")));
    lines.remove("");
    return lines;
  }

  @Test
  public void copiesMoleculesFromASparqlSeedIntoFilesAndARepository() throws Exception {
    // The remote data adds Paris and a type statement about capitalOf to London and England; since
    // the seed selects only London, the Paris statements must stay out of every output.
    String remote = TestRepository.create(TestRepository.DATA
        + "ex:Paris ex:capitalOf ex:France ; rdfs:label \"Paris\" .\n"
        + "ex:capitalOf a ex:Relation .\n");
    String local = TestRepository.create("");
    File seed = tmp.newFile("seed.rq");
    FileUtils.writeStringToFile(seed, "SELECT ?x WHERE { ?x <http://www.w3.org/2000/01/rdf-schema#label> \"London\" }", "UTF-8");
    File turtle = new File(tmp.getRoot(), "out.ttl");
    File rdfxml = new File(tmp.getRoot(), "out.rdf");
    // The same server is named for the remote and the local side and only the repository IDs
    // differ, so the copy runs from one memory repository into another.
    CopyMolecules.main(new String[] {".", TestRepository.URL, remote, seed.getPath(), "true",
        TestRepository.URL, local, turtle.getPath(), rdfxml.getPath(), "=", "=", "=", "type"});

    Set<String> copied = lines(TestRepository.statements(local));
    // Five statements are expected: London's two, England's label and population reached from
    // London through capitalOf, and the type of the capitalOf predicate with last argument type;
    // the population keeps its original case.
    assertEquals(new HashSet<String>(Arrays.asList(
        "<http://example.org/London> <http://example.org/capitalOf> <http://example.org/England> .",
        "<http://example.org/London> <http://www.w3.org/2000/01/rdf-schema#label> \"London\" .",
        "<http://example.org/England> <http://www.w3.org/2000/01/rdf-schema#label> \"England\" .",
        "<http://example.org/England> <http://example.org/population> \"53 Million\" .",
        "<http://example.org/capitalOf> <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <http://example.org/Relation> .")),
        copied);
    String ttl = FileUtils.readFileToString(turtle, "UTF-8");
    assertTrue(ttl, ttl.contains("\"53 Million\""));
    // Paris is in the remote data but outside the seeded molecule, so its absence shows that only
    // the seeded subject's statements were written.
    assertFalse(ttl, ttl.contains("Paris"));
    String rdf = FileUtils.readFileToString(rdfxml, "UTF-8");
    assertTrue(rdf, rdf.contains("rdf:about=\"http://example.org/England\""));
  }

  @Test
  public void aSecondExecuteCopiesTheSameMoleculesAgain() throws Exception {
    File seed = tmp.newFile("seed.rq");
    FileUtils.writeStringToFile(seed, "SELECT ?x WHERE { ?x <http://www.w3.org/2000/01/rdf-schema#label> \"London\" }", "UTF-8");
    File turtle = new File(tmp.getRoot(), "out.ttl");
    // Built with new rather than through the Factory, so init is called by hand after the setters
    // and before the first execute.
    CopyMolecules pr = new CopyMolecules();
    pr.setRemoteRepositoryURL(new URL(TestRepository.URL));
    pr.setRemoteRepositoryID(TestRepository.create(TestRepository.DATA));
    pr.setSeedQueryFileURL(seed.toURI().toURL());
    pr.setTurtleOutputFileURL(turtle.toURI().toURL());
    // Even with maxMolecules at zero, England's population still reaches the file, as the first
    // assertion requires.
    pr.setMaxMolecules(0);
    pr.init();
    pr.execute();
    String first = FileUtils.readFileToString(turtle, "UTF-8");
    assertTrue(first, first.contains("53 Million"));
    // The same instance executed again must rewrite an identical Turtle file, so state left from
    // the first run must neither drop nor duplicate molecules.
    pr.execute();
    assertEquals(first, FileUtils.readFileToString(turtle, "UTF-8"));
  }

  @Test
  public void refusesToStartWithoutAnOutputOrWithAnUnknownTboxMode() throws Exception {
    // The Factory can only build the resource by class name once GATE is initialised and this
    // project's directory is registered with CREOLE.
    Gate.init();
    Gate.getCreoleRegister().registerDirectories(new File(".").toURI().toURL());
    FeatureMap fm = Factory.newFeatureMap();
    // Only an empty seed file is given, with no local repository and no Turtle or RDF/XML file, so
    // creation must fail with the message checked below.
    fm.put("seedQueryFileURL", tmp.newFile("seed.rq").toURI().toURL());
    try {
      Factory.createResource(CopyMolecules.class.getName(), fm);
      fail("created without an output");
    } catch (ResourceInstantiationException expected) {
      assertTrue(expected.getMessage().contains("Need either local server info or turtle or rdfxml output file"));
    }
    try {
      // The setter itself throws for the mode small, so the value is refused before any init.
      new CopyMolecules().setGetTBOXMode("small");
      fail("accepted TBOX mode small");
    } catch (ResourceInstantiationException expected) {
    }
  }
}
