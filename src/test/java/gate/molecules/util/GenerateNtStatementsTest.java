/*
 * Tests GenerateNtStatements.main, which takes no arguments and reads and writes fixed paths. Each
 * tab-separated line becomes a statement with its URIs in angle brackets. An object that isn't a
 * URI becomes a trimmed literal with quotes and backslashes escaped, and a blank line gives no
 * statement.
 */
package gate.molecules.util;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class GenerateNtStatementsTest {

  @Test
  public void writesAStatementPerTabSeparatedLineAtItsFixedPaths() throws Exception {
    // the paths that main reads and writes
    File in = new File("/home/jdoe/projects/larkc-extras/experiments/depth/bin/result2");
    File out = new File("/home/jdoe/projects/larkc-extras/experiments/depth/bin/result2.nt");
    File home = new File("/home/jdoe");
    // Writing the input creates any missing parent folders, so the home folder is deleted
    // afterwards only when this test created it.
    boolean made = !home.exists();
    // a blank line holds no statement
    FileUtils.writeStringToFile(in, "http://example.org/a\thttp://example.org/p\thttp://example.org/b\n\n"
        + "http://example.org/a\thttp://example.org/label\t say \"hi\" \\o/ \n", "UTF-8");
    try {
      GenerateNtStatements.main(new String[0]);
      assertEquals("<http://example.org/a><http://example.org/p><http://example.org/b> . \n"
          + "<http://example.org/a><http://example.org/label>\"say \\\"hi\\\" \\\\o/\" . \n",
          FileUtils.readFileToString(out, "UTF-8"));
    } finally {
      in.delete();
      out.delete();
      if (made) FileUtils.deleteDirectory(home);
    }
  }
}
