/*
 * Tests TermExtractor.main on a three-line input file and compares the output lines as word sets.
 * By default the nouns of each line are written, and a leading tab-separated URI is kept at the
 * start of its line. The empty input line gives no output line, so three input lines yield two.
 */
package gate.keywords;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TermExtractorTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** Runs main on a line that starts with a URI, a plain line and an empty line. */
  static List<String> extract(TemporaryFolder tmp, String... options) throws Exception {
    File in = tmp.newFile("in.txt");
    File out = new File(tmp.getRoot(), "out.txt");
    FileUtils.writeStringToFile(in, "http://example.org/London\tLondon is the capital city of England.\n"
        + "The queen is in the old palace.\n\n", "UTF-8");
    // The input and output paths come first and any options follow in the order given, which is
    // how TermExtractorOptionsTest passes its types, features and values.
    String[] args = new String[2 + options.length];
    args[0] = in.getPath();
    args[1] = out.getPath();
    System.arraycopy(options, 0, args, 2, options.length);
    TermExtractor.main(args);
    return FileUtils.readLines(out, "UTF-8");
  }

  static Set<String> words(String line) {
    // A word set makes the checks ignore the order in which terms are written.
    return new HashSet<String>(Arrays.asList(line.split(" ")));
  }

  @Test
  public void writesTheNounsOfEachLineAfterItsUri() throws Exception {
    List<String> lines = extract(tmp);
    assertEquals(2, lines.size());
    assertEquals(0, lines.get(0).indexOf("http://example.org/London "));
    assertEquals(words("http://example.org/London London capital city England"), words(lines.get(0)));
    assertEquals(words("queen palace"), words(lines.get(1)));
  }
}
