/*
 * Tests the two text forms of LexicaliseRDFSubgraphs. triples2doc writes one statement per line,
 * with a literal reduced to its label and a blank node as _: plus its ID. paths2doc writes each
 * value path on one line as space-separated values with a trailing space. The no-argument
 * constructor lowercases literals, while the one given false keeps their case.
 */
package gate.creole.larkc.molecules;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import org.openrdf.model.URI;
import org.openrdf.model.Value;
import org.openrdf.model.ValueFactory;
import org.openrdf.model.impl.ValueFactoryImpl;
import org.junit.Test;

public class LexicaliseRDFSubgraphsTest {
  private final ValueFactory vf = ValueFactoryImpl.getInstance();
  private final URI a = vf.createURI("http://example.org/A");
  private final URI p = vf.createURI("http://example.org/p");

  @Test
  public void writesATripleALineWithTheLiteralsLabelOnly() {
    // The language tag of Big is dropped, and unlike paths2doc no space follows the last value.
    assertEquals("http://example.org/A http://example.org/p Big\nhttp://example.org/A http://example.org/p _:b1\n",
        new LexicaliseRDFSubgraphs().triples2doc(Arrays.asList(
            vf.createStatement(a, p, vf.createLiteral("Big", "en")),
            vf.createStatement(a, p, vf.createBNode("b1")))));
  }

  @Test
  public void writesAPathALineWithLiteralsLowercasedOnOneLine() {
    // The literal spans two lines but must still give one document line, so its newline becomes a
    // space.
    Vector<Value> path = new Vector<Value>(Arrays.<Value>asList(a, p, vf.createLiteral("Two\nLines")));
    assertEquals("http://example.org/A http://example.org/p two lines \n",
        new LexicaliseRDFSubgraphs().paths2doc(Collections.singletonList(path)));
    assertEquals("http://example.org/A http://example.org/p Two Lines \n",
        new LexicaliseRDFSubgraphs(false).paths2doc(Collections.singletonList(path)));
  }
}
