/*
 * Turns each URI subject in a remote RDF repository into one text document. execute connects over
 * HTTP, queries all distinct URI subjects and, for each one, calls getNeighborPaths. That method
 * follows outgoing triples level by level for theDepth extra hops, then takes one last hop that
 * keeps only literal values, using getLiteralPaths. The resulting subject, predicate, object paths
 * go to the lexicaliser, and the text is written to theDirectory under a name built by sanitize.
 * isSystemURI, isFilteredPredicate and isWantedPredicate decide which triples may enter a path,
 * and main reads four arguments, fills the fields and calls execute.
 */
package gate.creole.larkc.molecules;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.openrdf.model.BNode;
import org.openrdf.model.Literal;
import org.openrdf.model.Resource;
import org.openrdf.model.Statement;
import org.openrdf.model.URI;
import org.openrdf.model.Value;
import org.openrdf.query.BindingSet;
import org.openrdf.query.QueryLanguage;
import org.openrdf.query.TupleQueryResult;
import org.openrdf.repository.RepositoryConnection;
import org.openrdf.repository.RepositoryException;
import org.openrdf.repository.RepositoryResult;
import org.openrdf.repository.http.HTTPRepository;
import org.openrdf.rio.RDFFormat;

public class CreateMoleculeDocsStandalone {

  /**
   * Output folder for the documents; when null, execute still builds the text and counts paths but
   * writes no files.
   */
  private File theDirectory;

  // number of intermediate nodes to include in addition
  // to text nodes
  Integer theDepth = 0;

  /**
   * Set by main from its fourth argument and checked in execute before each file write.
   */
  Boolean documentsForTriples = false;
  
  /**
   * Server URL and repository id handed to HTTPRepository; main is the only code here that sets
   * them.
   */
  String theRepositoryURLString = null;
  String theRepositoryIDString = null;
  
  boolean outFileIsDir = true;

  /**
   * Sets how many extra hops are taken before the final literal-only hop; 0 keeps the subject's
   * direct neighbours plus the literal values of those neighbours.
   */
  public void setIntermediateNodes(Integer theNodes) {
    this.theDepth = theNodes;
  }

  public Integer getIntermediateNodes() {
    return theDepth;
  }

  public void setDocumentsForTriples(Boolean dft) {
    this.documentsForTriples = dft;
  }

  public Boolean getDocumentForTriples() {
    return this.documentsForTriples;
  }

  /**
   * Blank-node subjects are excluded by isURI, so each distinct URI found in subject position is
   * one candidate document.
   */
  private String subjectsQueryString =
    "SELECT DISTINCT ?X WHERE {?X ?Y ?Z . FILTER isURI(?X) }";

  /**
   * Converts the list of paths gathered for one subject into the document text.
   */
  public LexicaliseRDFSubgraphs lexicaliser = new LexicaliseRDFSubgraphs();

  /**
   * Connection errors are wrapped and thrown at once; any later error ends the subject loop, but
   * the counts are still printed and the connection closed before that error is rethrown.
   */
  public void execute() throws Exception {
    System.out.println("Running execute dir=" + theDirectory);
    RepositoryConnection conn = null;

    try {
      HTTPRepository rep = new HTTPRepository(theRepositoryURLString,
          theRepositoryIDString);
      rep.setUsernameAndPassword("USERNAME", "PASSWORD");
      // TriX is requested as the RDF format for exchange with the server.
      rep.setPreferredRDFFormat(RDFFormat.TRIX);
      rep.initialize();
      try {
        conn = rep.getConnection();
      }
      catch(org.openrdf.repository.RepositoryException e) {
        throw new RuntimeException("Error obtaining repository connection",e);
      }
    }
    catch(Exception e) {
      // Every setup failure, including the RuntimeException raised just above, is rewrapped here,
      // so conn is non-null whenever the code below runs.
      throw new Exception("Problem connecting to repository", e);
    }

    File theFile;

    // subjCount counts non-system subjects visited, sentCount the total number of paths found, and
    // docCount the files actually written; they differ when subjects have no paths or get an empty
    // name.
    int docCount = 0;
    int subjCount = 0;
    int sentCount = 0;
    Exception failure = null;

    try {
      TupleQueryResult subjectTupleQueryResult = conn.prepareTupleQuery(
          QueryLanguage.SPARQL,
          subjectsQueryString
          )
          .evaluate();
      while(subjectTupleQueryResult.hasNext()) {
        BindingSet bindings = subjectTupleQueryResult.next();

        Resource subj = (Resource)bindings.getValue("X");
        // Subjects in the OWL, RDF, RDFS or XSD namespaces get no document.
        if(isSystemURI(subj.toString())) {
          continue;
        }
        subjCount++;

        System.out.println("Generating doc for URI:" + subj);

        // The walk starts from a single path holding only the subject; each hop appends a
        // predicate and an object, so every path has odd length: 1, 3, 5 and so on.
        List<Vector<Value>> subjPathList = new LinkedList<Vector<Value>>();
        Vector<Value> subjPath = new Vector<Value>();
        subjPath.add(subj);
        subjPathList.add(subjPath);
        // A fresh seen set per subject lets a resource appear in documents of several subjects,
        // while within one subject each resource reached through an ordinary predicate is expanded
        // at most once.
        List<Vector<Value>> paths = getNeighborPaths(conn, subjPathList,
            new HashSet<Resource>(), theDepth);

        // As we obtained the neighbor graph for each instance of ?X
        // some may have empty subgraphs
        if(paths.size() == 0) {
          continue;
        }

        sentCount += paths.size();
        // and create a document
        String moleculeText = this.lexicaliser.paths2doc(paths);

        String docName = sanitize(subj);
          
        // sanitize returns an empty name for a URI with no local name, such as one ending in '/'.
        if(docName.isEmpty()) {
          System.err.println("Empty docname ignored for "+subj);
          continue;
        }

        if(theDirectory!=null) {
          theFile = new File(theDirectory, docName);
          try {
            // This RuntimeException is not an IOException, so it reaches the outer handler, which
            // logs it, stops processing all remaining subjects and throws it at the end.
            if(this.documentsForTriples)
              throw new RuntimeException("DocumentsForTriples not implemented for directory corpus yet");
            // An existing file of the same name is overwritten, so two subjects that sanitize to
            // the same name leave only the later text.
            org.apache.commons.io.FileUtils.writeStringToFile(theFile,  moleculeText);
            docCount ++;
          }
          catch(IOException ex) {
            throw new Exception("Could not write document " + theFile + " subject is " + subj + " docname is "
              + docName, ex);
          }
        } // writing out documents


      }
      subjectTupleQueryResult.close();
    }
    catch(Exception ex) {
      // Any failure ends the whole loop. Counts reached so far are still printed and the
      // connection is still closed, then the failure is thrown.
      System.err.println("Got an exception: "+ex);
      ex.printStackTrace(System.err);
      failure = ex;
    }

    // Closing runs after both success and failure; a close error is only logged, so it cannot
    // replace the stored failure.
    try {
      conn.close();
     }
    catch (Exception e) {
      System.err.println("Problem closing connection: "+e);
    }
    
    System.out.println("Processing ended, number of subj/docs/sent created: "+subjCount+"/"+docCount+"/"+sentCount);
    System.out.println("Documents written to:"+theDirectory);
    if(failure != null) {
      throw failure;
    }
  }
  
  
  /***
   * Returns a set of triples describing the 
   * neighborhood of startNodes up to
   * depth d.
   * @param conn
   * @param startNodes
   * @param seenNodes
   * @param d
   * @return
   * @throws RepositoryException
   */
  private List<Statement> getNeighborTriples(RepositoryConnection conn,
      List<Resource> startNodes,
      Set<Resource> seenNodes,
      int d) throws RepositoryException {

    // Works like getNeighborPaths but collects whole statements rather than paths; seenNodes holds
    // only resources, so a literal object is never rejected as already seen.
    List<Statement> ret = new LinkedList<Statement>();
    List<Resource> newStarts = new LinkedList<Resource>();

    for(Resource startNode : startNodes) {
    // The final true asks the store to return inferred statements as well as explicit ones.
    RepositoryResult<Statement> triples = conn.getStatements(startNode, null, null, true);
    while (triples.hasNext()) {
      Statement triple = triples.next();

      Resource p = triple.getPredicate();
      Value o = triple.getObject();

      if (isSystemURI(o.toString()))
        continue;

      // Store only nontrivial URIs
      if ((!isSystemURI(p.toString())) && (!isFilteredPredicate(p.toString()))) {
        if (!seenNodes.contains(o)) {
          ret.add(triple);
          if(o instanceof Resource) {
            seenNodes.add((Resource)o);
            newStarts.add((Resource)o);
          }
        }
      }
      else {
      // wanted system predicates are also included in result
      if (isWantedPredicate(p.toString()))
        ret.add(triple);
      }
    }
    triples.close();
    }
    // d counts the expansion levels still allowed: at 0 the newly reached resources contribute
    // only their literal triples and the recursion stops.
    if(d > 0) ret.addAll(getNeighborTriples(conn, newStarts, seenNodes, d-1));
    else {
      ret.addAll(getLiteralTriples(conn,newStarts,seenNodes));
    }
    return ret;
  }

  /***
   * Returns a set of triples for the predicates of startNodes
   * which have literal values. These literal values are not stored in seenNodes!
   * @param conn
   * @param startNodes
   * @param seenNodes
   * @return
   * @throws RepositoryException
   */
  
  private List<Statement> getLiteralTriples(RepositoryConnection conn,
      List<Resource> startNodes,
      Set<Resource> seenNodes) throws RepositoryException {

    // Predicates are not checked here, so system predicates with a literal value are kept; only
    // objects whose string form falls in a system namespace are skipped.
    List<Statement> ret = new LinkedList<Statement>();

    for(Resource startNode : startNodes) {
    RepositoryResult<Statement> triples = conn.getStatements(startNode, null, null, true);
    while (triples.hasNext()) {
      Statement triple = triples.next();

      Resource p = triple.getPredicate();
      Value o = triple.getObject();

      if (isSystemURI(o.toString()))
        continue;

      if(o instanceof Literal) {
        ret.add(triple);
      }
     }
    triples.close();
    }
    return ret;
  }

  /**
   * Extends every path one hop from its last node and returns the new paths together with all
   * deeper ones, so intermediate paths are kept alongside longer ones. Example with d=0: from [S],
   * a triple S knows T gives [S, knows, T], then getLiteralPaths adds [S, knows, T, name, "x"] for
   * a triple T name "x".
   */
  private List<Vector<Value>> getNeighborPaths(RepositoryConnection conn,
      List<Vector<Value>> startPaths,
      Set<Resource> seenNodes,
      int d) throws RepositoryException {

    List<Vector<Value>> ret = new LinkedList<Vector<Value>>();
    List<Vector<Value>> newStarts = new LinkedList<Vector<Value>>();

    for(Vector<Value> startPath : startPaths) {
      // The cast holds because only paths ending in a Resource are placed in newStarts, and each
      // first path starts with a subject resource.
      Resource startNode = (Resource)startPath.lastElement();
    RepositoryResult<Statement> triples = conn.getStatements(startNode, null, null, true);
    while (triples.hasNext()) {
      Statement triple = triples.next();
      Resource p = triple.getPredicate();
      Value o = triple.getObject();

      if (isSystemURI(o.toString()))
        continue;

      // Store only nontrivial URIs
      if ((!isSystemURI(p.toString())) && (!isFilteredPredicate(p.toString()))) {
        // A literal object always yields a path; a resource yields one only the first time it is
        // reached, so cycles are not walked again.
        if ((!(o instanceof Resource)) || (!seenNodes.contains(o))) {
          // Cloning leaves the parent path unchanged, so several children can branch from the same
          // parent.
          Vector<Value> tmp = (Vector<Value>) startPath.clone();
          tmp.add(p);
          tmp.add(o);
          ret.add(tmp);
          if(o instanceof Resource) {
            seenNodes.add((Resource)o);
            newStarts.add(tmp);
          }
        }
      }
      // wanted system predicates are also included in result
      else if (isWantedPredicate(p.toString())) {
          Vector<Value> tmp = (Vector<Value>) startPath.clone();
          tmp.add(p);
          tmp.add(o);
          ret.add(tmp);
      }
    }
    triples.close();
    }
    // seenNodes is shared across recursion levels, so a resource reached at one level is not
    // reached again at a deeper one.
    if(d > 0) ret.addAll(getNeighborPaths(conn, newStarts, seenNodes, d-1));
    else {
      ret.addAll(getLiteralPaths(conn,newStarts));
    }
    return ret;
  }

  /***
   * Returns a set of paths ending in a literal value.
   * @param conn
   * @param startPaths
   * @return
   * @throws RepositoryException
   */
  
  private List<Vector<Value>> getLiteralPaths(RepositoryConnection conn,
      List<Vector<Value>> startPaths) throws RepositoryException {

    List<Vector<Value>> ret = new LinkedList<Vector<Value>>();

    // Returns one path per literal-valued statement of each last node; statements with resource
    // objects are dropped, which is where the walk ends.
    for(Vector<Value> startPath : startPaths) {
      Resource startNode = (Resource)startPath.lastElement();
    RepositoryResult<Statement> triples = conn.getStatements(startNode, null, null, true);
    while (triples.hasNext()) {
      Statement triple = triples.next();

      Resource p = triple.getPredicate();
      Value o = triple.getObject();

      if (isSystemURI(o.toString()))
        continue;

      if(o instanceof Literal) {
        Vector<Value> tmp = (Vector<Value>) startPath.clone();
        tmp.add(p);
        tmp.add(o);
        ret.add(tmp);
      }
     }
    triples.close();
    }
    return ret;
  }

  public void cleanup() {
    System.out.println("Running cleanup");
  }

  /**
   * @param argv
   * @throws Exception 
   */
  public static void main(String[] argv) throws Exception, MalformedURLException {
    // Exactly four arguments are required: server URL, repository id, output path, and the flag
    // copied into documentsForTriples.
    if (argv.length!=4) {
System.err.println("Need 4 args: location repid dirorfile triplesfordocs");
    System.exit(1);    
    }
    
    String location = argv[0];
    String repid = argv[1];
    String dir = argv[2];
    // Only the text "true", in any letter case, gives true; any other text gives false.
    Boolean docs4triples = new Boolean(argv[3]);
    
    File outDir = new File(dir);
    boolean outFileIsDir = true;
    // A missing path or a plain file is only reported; execute still uses theDirectory as the
    // parent folder when writing.
    if (!outDir.exists()) {
      System.err.println("Does not exist, assuming file: "+outDir.getAbsoluteFile());
      outFileIsDir = false;
    }
    else {
      if (!outDir.isDirectory()) {
        System.err.println("Not a directory, assuming file: "+outDir.getAbsolutePath());
        outFileIsDir = false;
      }  
    }    
    
    CreateMoleculeDocsStandalone thisPR = new CreateMoleculeDocsStandalone();
    thisPR.theRepositoryIDString = repid;
    thisPR.theRepositoryURLString = location;
    thisPR.theDirectory = outDir;
    thisPR.documentsForTriples = docs4triples;
    thisPR.outFileIsDir = outFileIsDir;
    
    thisPR.execute();
  }
  
  
  
  /**
   * Matches the OWL, RDF, RDFS and XSD namespaces by prefix, plus several URIs by exact match.
   */
  private boolean isSystemURI(String uriString) {

    if (uriString.startsWith("http://www.w3.org/2002/07/owl")
        || uriString.startsWith("http://www.w3.org/1999/02/22-rdf-syntax-ns")
        || uriString.startsWith("http://www.w3.org/2000/01/rdf-schema")
        || uriString.startsWith("http://www.w3.org/2001/XMLSchema")
        || uriString.equals("http://proton.semanticweb.org/2005/04/protons#transitiveOver")
        || uriString.equals("http://www.w3.org/TR/2004/REC-owl-semantics-20040210/")
        || uriString.equals("http://www.w3.org/TR/2004/REC-owl-test-20040210/")
        || uriString.equals("http://www.w3.org/TR/2004/REC-owl-features-20040210/")
        || uriString.equals("http://www.w3.org/2000/01/rdf-schema-more")
    )
      return true;
    else
      return false;
  }

  // Properties to be filtered out
  private boolean isFilteredPredicate(String uriString) {

    if (uriString.equals("http://www.w3.org/2002/07/owl#onProperty") // Restrictions should not be part of path
        || uriString.equals("http://www.w3.org/2002/07/owl#versionInfo")
        || uriString.equals("http://www.w3.org/2002/07/owl#priorVersion")
        || uriString.equals("http://www.w3.org/2002/07/owl#minCardinality")
        || uriString.equals("http://www.w3.org/2002/07/owl#maxCardinality")
        || uriString.equals("http://www.w3.org/2002/07/owl#cardinality")
    )
      return true;
    else
      return false;
  }

  // Properties to be included in the path even if they are system or filtered predicates
  private boolean isWantedPredicate(String uriString) {

    // Consulted only by getNeighborPaths and getNeighborTriples, for predicates that failed the
    // system or filter test; getLiteralPaths does not use it.
    if (uriString.equals("http://www.w3.org/2002/07/owl#subClassOf")
        || uriString.equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")
        || uriString.equals("http://www.w3.org/2000/01/rdf-schema#label")
        || uriString.equals("http://www.w3.org/2000/01/rdf-schema#subClassOf")
    )
      return true;
    else
      return false;
  }

  /**
   * Builds a URL-encoded document name for the subject; names longer
   * than 250 characters are replaced by their MD5 hash.
   * @param subj
   * @return the document name, or "" if the subject has no local name
   * @throws Exception
   * @throws NoSuchAlgorithmException
   */
  private String sanitize(Resource subj) throws Exception, NoSuchAlgorithmException {

    // Blank nodes use their string form with no namespace; URIs join namespace and local name, so
    // the name covers the full URI text.
    String nodeResourceName = "";
    String prefix="";
    if(subj instanceof BNode) {
    nodeResourceName = subj.toString();
    } else {
      nodeResourceName = ((URI) subj).getLocalName();
      prefix= ((URI) subj).getNamespace();
    }
    if (nodeResourceName.isEmpty()) { return ""; }

    String docName = "";
    String name = prefix+nodeResourceName ;
    try {
      docName = URLEncoder.encode(name, "UTF-8");
    }
    catch(UnsupportedEncodingException ex) {
      throw new Exception("Cannot URL-encode name: "+name);
    }

    // An encoded name longer than 250 characters is replaced by the 32 hex digits of its MD5
    // digest; shorter names are kept unchanged.
    if (docName.length()>250) {
      java.security.MessageDigest md;

      md = MessageDigest.getInstance("MD5");
      md.update(docName.getBytes());
      StringBuilder hex = new StringBuilder();
      for (byte b : md.digest()) {
        // %02x prints each signed byte as two unsigned hex digits, e.g. -1 as ff.
        hex.append(String.format("%02x", b));
      }
      docName = hex.toString();
    }
    return docName;
  }

}
