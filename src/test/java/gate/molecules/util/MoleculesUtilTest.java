/*
 * Tests MoleculesUtil.restoreMoleculeStatements, which turns a lexicalised molecule line back into
 * N-Triples given the molecule's subject URI. Plain text between URIs becomes one quoted literal
 * with its inner quotes escaped. A bare token such as node7 becomes a blank node.
 */
package gate.molecules.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class MoleculesUtilTest {

  @Test
  public void restoresUriLiteralAndBlankNodeStatements() {
    // Within one run of single spaces the object b becomes the subject of the next triple, while a
    // double space starts a new triple from the subject a.
    String molecule = "http://example.org/a http://example.org/p http://example.org/b "
        + "http://example.org/q some \"quoted\" text  "
        + "http://example.org/a http://example.org/r node7 \n";
    assertEquals(new HashSet<String>(Arrays.asList(
        "<http://example.org/a> <http://example.org/p> <http://example.org/b> .",
        "<http://example.org/b> <http://example.org/q> \"some \\\"quoted\\\" text\".",
        "<http://example.org/a> <http://example.org/r> _:node7 .")),
        new HashSet<String>(Arrays.asList(new MoleculesUtil().restoreMoleculeStatements("http://example.org/a", molecule).split("\n"))));
  }

  @Test
  public void restoresAUriThatHoldsRegexCharacters() {
    // Brackets, question mark, dot and star in the subject must be matched literally in the line,
    // not read as regex syntax.
    String uri = "http://example.org/A_(b)?x=1.2*";
    assertEquals("<" + uri + "> <http://example.org/p> <http://example.org/c> .\n",
        new MoleculesUtil().restoreMoleculeStatements(uri, uri + " http://example.org/p http://example.org/c \n"));
  }
}
