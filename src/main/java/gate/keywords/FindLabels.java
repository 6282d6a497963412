/*
 * Command-line tool that copies every file of an input directory into an output directory and
 * appends a label in parentheses to each line that is an http URI. The labels come from a remote
 * OpenRDF HTTP repository, so connectToRepository must run first to set conn. findLabel then tries
 * four SPARQL queries in turn through executeQuery and getStringFromCloseableIteration, and uses
 * the URI's local name when none of them yields text.
 */
package gate.keywords;

import gate.creole.ontology.URI;

import info.aduna.iteration.CloseableIteration;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.openrdf.model.Value;
import org.openrdf.query.Binding;
import org.openrdf.query.BindingSet;
import org.openrdf.query.MalformedQueryException;
import org.openrdf.query.QueryEvaluationException;
import org.openrdf.query.QueryLanguage;
import org.openrdf.query.TupleQuery;
import org.openrdf.query.TupleQueryResult;
import org.openrdf.repository.Repository;
import org.openrdf.repository.RepositoryConnection;
import org.openrdf.repository.RepositoryException;
import org.openrdf.repository.http.HTTPRepository;

/**
 * 
 *This is a utility class which will      
 *Read files containing URIs
 *Find out the label in the repository for every URI
 */
public class FindLabels {
	/**
	 * This stays null if connecting fails; executeQuery then throws NullPointerException, which
	 * findLabel catches.
	 */
	RepositoryConnection conn = null;
	Repository rep;

	public void connectToRepository(String repositoryLocation,
			String repositoryId, String username, String password) {
		// A null id is replaced before the HTTPRepository is built, and credentials are set only
		// when both username and password are given.
		if (repositoryId == null)
			repositoryId = "";
		rep = new HTTPRepository(repositoryLocation, repositoryId);

		if (username != null && password != null)
			((HTTPRepository) rep)
					.setUsernameAndPassword(username, password);

		try {
			rep.initialize();
			System.out.println("Repository initialised");
			// Get a connection to the rep.
			conn = rep.getConnection();
			if (conn != null)
				System.out.println("Connection established");
		} catch (RepositoryException e) {
			e.printStackTrace();
		}
	}

	public CloseableIteration<BindingSet, QueryEvaluationException> executeQuery(
			String query) throws Exception {
		TupleQuery tuple = null;

		CloseableIteration<BindingSet, QueryEvaluationException> result = null;
		try {
			tuple = conn.prepareTupleQuery(QueryLanguage.SPARQL, query);
			// Inferred statements are included, so labels the store derives by reasoning also
			// count.
			tuple.setIncludeInferred(true);
			// Any of the three checked errors is printed and null is returned, which findLabel
			// treats as no label.
			result = tuple.evaluate();

		} catch (QueryEvaluationException e) {
			e.printStackTrace();
		} catch (RepositoryException e) {
			e.printStackTrace();
		} catch (MalformedQueryException e) {
          e.printStackTrace();
		}
		return result;
	}//eo executeQuery

	public static void main(String[] args) {
		try{
			String usage = "gate.keywords.FindLabels" + " repositoryURL repositoryID <inputFilePath> <outputFilePath> <optional: username><optional: password>";

			if (args.length < 4) {
				System.err.println("Usage: " + usage);
				System.exit(1);
			}
	    
			String repositoryLocation = args[0];
			String repositoryId = args[1];
		
			String inputFilePath = args[2];
			String outputFilePath = args[3]; 
			
			String username = null;
			String password = null;
			// Credentials are read only with six or more arguments, so a fifth argument on its own
			// is ignored.
			if (args.length > 5) {
				username = args[4];
				password = args[5];
			}
	
			File outFileDir = new File(outputFilePath);
			// Only the first row of each label query is used.
			int maxResults = 1;
			FindLabels findLabels = new FindLabels();
			findLabels.connectToRepository(repositoryLocation, repositoryId,
					username, password);
            // read the input files
			
		    File inFile = new File(inputFilePath);
		    // list() returns null when the input path is not a directory, and the exception that
		    // follows ends the whole run through the outer catch.
		    String[] inputFiles = inFile.list();
		    for (String aFile : inputFiles){
		    	StringBuffer output = new StringBuffer("");
			    List<String> lines = FileUtils.readLines(new File(inputFilePath,aFile), "UTF-8");
			    for (String line : lines) {
			    	String label = null;
					// Lines in the W3C namespace and the mentions predicate, matched
					// case-insensitively, are left out of the output instead of being copied.
					if ((line != null)&& !"".equals(line) && line.startsWith("http://www.w3.org/")) {
						continue;
					}	
					if(line.toLowerCase().equals("http://linkedlifedata.com/resource/lifeskim/mentions")){
						continue;
					}
					if (line.startsWith("http")) {
						label = findLabels.findLabel(line, maxResults);
						// Example: a URI line u whose label is Alpha is written as "u (Alpha)",
						// and a null label is written as "null".
						output.append(line).append(" (").append(label)
								.append(")").append(System
								.getProperty("line.separator"));
						System.out.println("added " + label + " for line:"
								+ line);
					} else {
						output.append(line).append(System
								.getProperty("line.separator"));
					}
				}
			    // Each output file keeps its input file's name under the output directory, while
			    // the message prints the directory rather than the file.
			    FileUtils.writeStringToFile(new File(outFileDir,aFile), output.toString(),"UTF-8");
			    System.out.println("Finished writing to file:" + outFileDir);
		    }//eo for
		}
		catch(Exception e){
		  e.printStackTrace();
		}
	}//eo main

	String findLabel(String theUri, int maxResults) {
		// The queries run in this order: skos:prefLabel literals, then rdfs:label, then any
		// literal object, then the rdfs:label of the majorQualifier object. The URI goes into each
		// query as written, so a URI that breaks the syntax makes executeQuery return null and the
		// next query is tried.
		String query0 = "PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> SELECT  ?o WHERE {<" + theUri + "> <http://www.w3.org/2004/02/skos/core#prefLabel> ?o . filter isLiteral(?o) } ";
		String query1 = "PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> SELECT  ?o WHERE {<" + theUri + "> rdfs:label ?o } ";
		String query2 = "SELECT  ?o WHERE {<" + theUri + "> ?p ?o . filter isLiteral(?o)} ";
		String query3 = "PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> SELECT  ?l WHERE {<" + theUri + "> <http://linkedlifedata.com/resource/pubmed/majorQualifier> ?o . ?o rdfs:label ?l} ";
	
		CloseableIteration resultIt = null;
		System.out.println("Query1:" + query1);
		String result = null;
		try {
			//#0. Execute query0
			
			resultIt = executeQuery(query0);
			// For a null iterator the helper returns a non-blank marker string, so each fallback
			// below also tests resultIt for null and not only the text.
			result = getStringFromCloseableIteration(resultIt, maxResults);
			
			//#1. Execute query1
			if ((resultIt == null) || (result == null) || ("".equals(result.trim()))) {
				System.out.println("Now executing the 1st query ...");
				System.out.println("Query1:" + query1);
				resultIt = executeQuery(query1);
				result = getStringFromCloseableIteration(resultIt, maxResults);
			}
			//#2. Execute the second query
			if ((resultIt == null) || (result == null) || ("".equals(result.trim()))) {
				System.out.println("Now executing the second query...");
				System.out.println("Query2:" + query2);

				resultIt = executeQuery(query2);
				result = getStringFromCloseableIteration(resultIt, maxResults);
			}
			//#3. Execute the 3rd query
			if ((resultIt == null) || (result == null) || ("".equals(result.trim()))) {
				System.out.println("Now executing the 3rd query...");
				System.out.println("Query3:" + query3);
				resultIt = executeQuery(query3);
				result = getStringFromCloseableIteration(resultIt, maxResults);
			}
			//#4. None of the queries returned a label, fall back to the local name
			if ((resultIt == null) || (result == null) || ("".equals(result.trim()))) {
				System.out.println("Now forget about labels, and plot local name...");
				// As a last resort the local name comes from the GATE ontology URI class; if an
				// exception occurs anywhere, result keeps its last value, which may be null or
				// blank.
				URI uri = new URI(theUri, false);
				result = uri.getResourceName();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("Result:" + result);
		return result;
	}

	/**
	 * Formats up to maxResults rows, joining the values in a row with "|" and the rows with ",",
	 * and writes a fixed marker for an unbound variable. Example: maxResults 3 with single-column
	 * rows a and b gives "a,b,", maxResults 1 with row a gives "a", and no rows give an empty
	 * string.
	 */
	public String getStringFromCloseableIteration(CloseableIteration resultIt,
			int maxResults) {
		if (resultIt == null)
			return "result is null";

		StringBuffer result = new StringBuffer("");
		try {
			int rows = 0;
			// The cast expects the TupleQueryResult that executeQuery produces; any other type
			// fails here and an empty string is returned.
			TupleQueryResult t = ((TupleQueryResult) resultIt);
			List<String> variables = t.getBindingNames();

			while (resultIt.hasNext() && rows < maxResults) {
				BindingSet tuple = t.next();
				rows++;
				long numberOfVariables = variables.size();
				long currentVariable = 0;
				for (String var : variables) {
					currentVariable++;
					Binding b = tuple.getBinding(var);
					Value col = null;
					if (b != null) {
						col = b.getValue();
						result.append(col.stringValue());
					} else {
						result.append("IT WAS NULLL");
					}
					if (currentVariable < numberOfVariables)
						result.append("|");
				}
				if (rows < maxResults)
					result.append(",");
			}
			// The iteration is closed only after a normal loop, and rows beyond maxResults are
			// never read.
			resultIt.close();
		} catch (QueryEvaluationException e) {
			e.printStackTrace();
		} catch (MalformedQueryException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result.toString();
	}
};
