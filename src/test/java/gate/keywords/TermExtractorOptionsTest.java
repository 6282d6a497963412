/*
 * Runs TermExtractor through TermExtractorTest's helper with three options: annotation types,
 * features and values, each comma-separated. Keeping Token and SpaceToken annotations whose
 * category is VBZ or whose kind is punctuation leaves only is and the full stop, after the first
 * line's URI.
 */
package gate.keywords;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** In a JVM of its own: GATE's home can be set once only. */
public class TermExtractorOptionsTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void takesTheAnnotationTypesFeaturesAndValuesGiven() throws Exception {
    List<String> lines = TermExtractorTest.extract(tmp, "Token,SpaceToken", "category,kind", "VBZ,punctuation");
    assertEquals(2, lines.size());
    assertEquals(TermExtractorTest.words("http://example.org/London is ."), TermExtractorTest.words(lines.get(0)));
    assertEquals(TermExtractorTest.words("is ."), TermExtractorTest.words(lines.get(1)));
  }
}
