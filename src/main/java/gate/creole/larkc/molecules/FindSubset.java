/*
 * Builds subsets of stored statements for each SPARQL query of an experiment. main reads a file of
 * queries, collects each query's URIs and literal labels through extractKeywords, and calls
 * findAndSaveSubsets for every pair of depth and result count given on the command line.
 * findAndSaveSubsets finds representative URIs for each keyword, either with luceneSearcher or
 * with RandomIndexingSV.findSimilarTerms, fetches their statements and writes them as N-Triples
 * files with quotes and backslashes escaped again. The static useBaseline flag, set once in main,
 * selects the search method for every call.
 */
package gate.creole.larkc.molecules;

import gate.molecules.util.MoleculesConstants;
import gate.ri.sv.RandomIndexingSV;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.openrdf.model.Literal;
import org.openrdf.model.URI;
import org.openrdf.model.Value;
import org.openrdf.query.MalformedQueryException;
import org.openrdf.query.algebra.QueryModelNode;
import org.openrdf.query.algebra.ValueConstant;
import org.openrdf.query.algebra.Var;
import org.openrdf.query.algebra.helpers.QueryModelVisitorBase;
import org.openrdf.query.parser.ParsedQuery;
import org.openrdf.query.parser.sparql.SPARQLParser;

public class FindSubset {

  static Log logger = LogFactory.getLog(FindSubset.class);
  /**
   * Set only by main from the optional sixth argument; findAndSaveSubsets reads it both to choose
   * the search and to name the output folder.
   */
  static boolean useBaseline;

  public static void main(String[] args) {
    for (String arg : args) {
      System.out.println("arg:" + arg);
    }
    // Fewer than five arguments prints the usage text and exits with status 0.
    if (args.length < 5) {
      System.out
          .println("Usage <sparqlQueriesFile> <depthArgs e.g. 1 2 3> <numberOfResultsArgs e.g. 10 100> <searchResultsMinScore e.g. 0.001> <experimentFolder> <useBaseline (optional default=false)>");
      System.exit(0);
    }

    File sparqlQueriesFile = new File(args[0]);
    String depthArgs = args[1];
    String numberOfResultsArgs = "20";
    if (args[2] != null) {
      numberOfResultsArgs = args[2];
    }
    float searchResultsMinScore = new Float("0.001");
    if (args[3] != null) {
      searchResultsMinScore = new Float(args[3]);
    }
    String experimentFolder = args[4];
    if (args.length > 5 && args[5] != null) {
      useBaseline = new Boolean(args[5]);
    } else {
      useBaseline = false;
    }
    try {
      String sparqlQueriesString = org.apache.commons.io.FileUtils.readFileToString(sparqlQueriesFile,
          "UTF-8");
      // Each piece after a separator holds a query index followed by a query starting at its first
      // "PREFIX". A piece with no "PREFIX" is reported and skipped, and the run goes on.
      String[] sparqlQueries = sparqlQueriesString.split(MoleculesConstants.queriesSeparator);
      // skip first split which is ""
      for (int j = 1; j < sparqlQueries.length; j++) {
        int endIndex = sparqlQueries[j].indexOf("PREFIX");
        if (endIndex == -1) {
          System.out.println("No PREFIX in query piece " + j + ", skipped");
          continue;
        }
        // The text between the separator and PREFIX serves as the query index and becomes part of
        // the output folder name.
        String queryIndex = sparqlQueries[j].substring(0, endIndex);
        String query = sparqlQueries[j].substring(endIndex, sparqlQueries[j].length());
        Collection<String> keywords = FindSubset.extractKeywords(query);
        // Copying into a set drops keywords repeated within the query, so each keyword is searched
        // once.
        HashSet<String> keywordsSet = new HashSet<String>();
        for (String s : keywords) {
          keywordsSet.add(s);
        }

        // Depths and result counts are space-separated lists, and every combination runs; e.g.
        // depths "1 2" and counts "10 100" give four runs per query.
        String[] depths = depthArgs.split(" ");
        for (String depthString : depths) {
          int depth = new Integer(depthString);

          String[] numResultsSet = numberOfResultsArgs.split(" ");
          for (String numResultsString : numResultsSet) {
            int numResults = new Integer(numResultsString);
            FindSubset.findAndSaveSubsets(keywordsSet, depth, numResults, searchResultsMinScore,
                experimentFolder, queryIndex);
            System.out.println("Finished query " + queryIndex);
          }
        }
      }

    } catch (IOException e) {
      e.printStackTrace();
    }

  }

  /**
   * Output folder example: experimentFolder exp, depth 2, 10 results, query index 3 and no
   * baseline give exp/2/subset-ri/depth2numResults10/query3/, while the vector files and
   * luceneSearcher's path are taken from exp/2.
   */
  static void findAndSaveSubsets(Set<String> keywords, int depth, int numberOfSimilarTerms,
      float searchResultsMinScore, String experimentFolder, String queryIndex) {
    // create the path where we will save the subsets
    String pathToSaveSubsetsForThisSparql = experimentFolder + "/" + depth;
    if (useBaseline) {
      pathToSaveSubsetsForThisSparql += "/subset-baseline/";
    } else {
      pathToSaveSubsetsForThisSparql += "/subset-ri/";
    }
    pathToSaveSubsetsForThisSparql += "depth" + depth + "numResults" + numberOfSimilarTerms
        + "/query" + queryIndex + "/";
    File pathToSaveSubsetsFile = new File(pathToSaveSubsetsForThisSparql);

    String pathToLuceneIndex = experimentFolder + "/" + depth + "/index";
    String queryVectorFile = experimentFolder + "/" + depth + "/termvectors.bin";
    String searchVectorFile = experimentFolder + "/" + depth + "/docvectors.bin";

    // In any case init the luceneSearcher
    LuceneSearcher luceneSearcher = new LuceneSearcher(pathToLuceneIndex);

    // Every keyword of a run writes into the same folder, and file names come from the
    // representative URI, so a URI found for two keywords is written twice under the same names.
    for (String keyword : keywords) {

      logger.info("Searching for:" + keyword);
      Set<String> repUris = new HashSet<String>();
      // if we want to find the baseline like this:
      if (useBaseline) {
        repUris = luceneSearcher.findRepresentativeUrisForQuery(keyword, numberOfSimilarTerms);
        // A keyword that is itself a URI is always kept as one of its own representatives, in
        // addition to the search results.
        if (keyword.startsWith("http")) {
          repUris.add(keyword);
        }
      } else {
        RandomIndexingSV ri = new RandomIndexingSV();
        repUris = ri.findSimilarTerms(queryVectorFile, searchVectorFile, keyword,
            numberOfSimilarTerms, searchResultsMinScore);
        if (keyword.startsWith("http")) {
          repUris.add(keyword);
        }

      }
      System.out.println("Finding subset for " + keyword);

      System.out.println("Finished search");
      for (String repUri : repUris) {
        Set<String> statements = luceneSearcher.findStatementsForRepresentativeUri(repUri, 1);
        // we need to save these statements in an N-Triples document
        // the ntuples are already there
        int j = 0;
        for (String ntStatements : statements) {
          String repUriEncoded = null;
          try {
            // URL-encoding turns the whole URI into one file name, because characters such as ':'
            // and '/' are encoded.
            repUriEncoded = URLEncoder.encode(repUri, "UTF-8");
          } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
          }
          try {
            // we need to escape \"
            String[] eachOne = ntStatements.split(".\n");
            String newStatements = "";
            for (String one : eachOne) {
              int index = one.indexOf("\"");
              if (index > -1) {

                // one other problem is that between "" there can be " marks
                // take the index of the last " and the first " and substitute
                // all inner

                String[] els = one.substring(0, index).trim().split(" ");
                // should be only two elements
                if (els.length != 2) {
                  // A line that fails this test is left out of the written file.
                  System.out.println("greskica!!!");
                } else {
                  // The literal runs from the first to the last quote. Backslashes are doubled
                  // before quotes are escaped; in the reverse order the backslashes added for
                  // quotes would be doubled too. Example: a"b\c becomes a\"b\\c. Text after the
                  // closing quote, such as a language tag or datatype, is kept.
                  int endIndex = one.lastIndexOf("\"");
                  String inBetween = one.substring(index + 1, endIndex);
                  inBetween = inBetween.replaceAll("\\\\", "\\\\\\\\");
                  inBetween = inBetween.replaceAll("\"", "\\\\\"");
                  String subjectPred = one.substring(0, index);
                  // Backslashes in the subject and predicate part are doubled too; no quote can
                  // occur there, since this part ends before the first quote.
                  subjectPred = subjectPred.replaceAll("\\\\", "\\\\\\\\");

                  String theNewOne = subjectPred + "\"" + inBetween + "\"" + one.substring(endIndex + 1);
                  // Splitting removed each line's terminator, so ".\n" is appended again after
                  // every kept line.
                  newStatements += theNewOne + ".\n";

                }
              } else {
                // Lines without a literal only get their backslashes doubled.
                one = one.replaceAll("\\\\", "\\\\\\\\");
                newStatements += one + ".\n";
              }
            }
            // Missing folders in the output path are created by the write.
            FileUtils.writeStringToFile(new File(pathToSaveSubsetsFile, repUriEncoded + "_" + j
                + ".nt"), newStatements);
            j++;
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
    // close the luceneSearcher
    luceneSearcher.close();

    logger.info("Finished: depth=" + depth + " numberOfSimilarTerms=" + numberOfSimilarTerms
        + " searchResultsMinScore=" + searchResultsMinScore);
  }

  /**
   * Parses the query with no base URI and walks its algebra tree, collecting each URI as its full
   * string and each literal as its label only, without language tag or datatype. A malformed query
   * gives an empty list, and duplicates are kept in visiting order.
   */
  public static Collection<String> extractKeywords(String queryString) {
    final Collection<String> keywords = new LinkedList<String>();
    SPARQLParser queryParser = new SPARQLParser();

    ParsedQuery query;
    try {
      query = queryParser.parseQuery(queryString, null);
    } catch (MalformedQueryException e) {
      return keywords;
    }

    try {
      query.getTupleExpr().visit(new QueryModelVisitorBase<Exception>() {

        public void meet(ValueConstant node) {
          collectValue(node.getValue());
        }

        public void meet(Var node) {
          // Only variables bound to a constant, such as a URI written in a triple pattern, carry a
          // value; free variables such as ?x are skipped.
          if (node.hasValue()) {
            collectValue(node.getValue());
          }
        }

        // Visiting the children here carries the walk through every node type; an exception from a
        // subtree is discarded, which also skips the remaining children of that node.
        public void meetNode(QueryModelNode node) {
          try {
            node.visitChildren(this);
          } catch (Exception e) {
          }
        }

        // Values other than URIs and literals, such as blank nodes, add no keyword.
        void collectValue(Value v) {
          String str = null;
          if (v instanceof URI)
            str = v.toString();
          else if (v instanceof Literal)
            str = ((Literal) v).getLabel();
          if (str != null) {
            System.out.println("str:" + str);
            keywords.add(str);
          }
        }
      });
    } catch (Exception e) {
      // impossible in real life
    }
    return keywords;
  }
}
