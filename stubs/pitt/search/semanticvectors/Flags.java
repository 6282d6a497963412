// Stand-in for the SemanticVectors 1.x search API, which no package registry serves: the search
// flags that gate.ri.sv.RandomIndexingSV reads and sets. Written from its callers.
package pitt.search.semanticvectors;

import java.util.Arrays;

public class Flags {
  public static String queryvectorfile = "termvectors.bin";
  public static String searchvectorfile = "";
  public static String luceneindexpath = "";
  public static String searchtype = "sum";
  public static boolean matchcase = false;
  public static double searchresultsminscore = -1.0;
  public static int numsearchresults = 20;

  /**
   * Reads the leading "-flag [value]" arguments into the fields above and returns the rest, the
   * query terms. -matchcase holds for the call that gives it.
   */
  static String[] parseCommandLineFlags(String[] args) {
    matchcase = false;
    int i = 0;
    while (i < args.length && args[i].startsWith("-")) {
      String flag = args[i++].substring(1).toLowerCase();
      if (flag.equals("matchcase")) {
        matchcase = true;
        continue;
      }
      if (i == args.length) throw new IllegalArgumentException("No value for flag -" + flag);
      String value = args[i++];
      switch (flag) {
        case "queryvectorfile": queryvectorfile = value; break;
        case "searchvectorfile": searchvectorfile = value; break;
        case "luceneindexpath": luceneindexpath = value; break;
        case "searchtype": searchtype = value.toLowerCase(); break;
        case "searchresultsminscore": searchresultsminscore = Double.parseDouble(value); break;
        case "numsearchresults": numsearchresults = Integer.parseInt(value); break;
        default: throw new IllegalArgumentException("Unknown flag -" + flag);
      }
    }
    return Arrays.copyOfRange(args, i, args.length);
  }
}
