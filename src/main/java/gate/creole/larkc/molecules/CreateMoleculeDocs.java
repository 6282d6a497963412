/*
 * Walks every URI subject in an RDF store, gathers the chains of triples reachable from it within
 * a bounded number of hops, and turns each subject's chains into one text through the lexicaliser.
 * The connection comes from a Sesame ontology LR when one is set, otherwise from an HTTP
 * repository whose URL and id are assigned directly (as main does). Each text goes to the first
 * configured sink: a GATE corpus, then a directory with one file per subject, then a single corpus
 * file with one molecule per line. Paths are built level by level, and one seen-node set is shared
 * across all levels of a subject. Standard-vocabulary URIs are filtered out except for a few
 * wanted predicates. init must run before execute, because it creates the lexicaliser.
 */
package gate.creole.larkc.molecules;

import gate.Corpus;
import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.Gate;
import gate.ProcessingResource;
import gate.Resource;
import gate.corpora.DocumentImpl;
import gate.creole.AbstractProcessingResource;
import gate.creole.ExecutionException;
import gate.creole.ResourceInstantiationException;
import gate.creole.metadata.CreoleParameter;
import gate.creole.metadata.CreoleResource;
import gate.creole.metadata.Optional;
import gate.creole.ontology.Ontology;
import gate.creole.ontology.impl.sesame.OntologyLR;
import gate.util.GateException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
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

/** 
 * A PR to create the GATE documents for (or from) the RDF molecules.
 * Note: documents should contain each molecule followed by a single newline. The document name is the URI of the starting node. 
 *
*/
@CreoleResource(name = "LarKC_Molecules", comment = "Add a descriptive comment about this resource")
public class CreateMoleculeDocs extends AbstractProcessingResource
                        implements ProcessingResource {
	
  /**
   * Checked first in execute; when set, the directory and corpus file are not written, though a
   * set corpus file is still opened.
   */
  private Corpus theCorpus; // parameter
  private URL theDirectoryURL;
  /**
   * Derived from theDirectoryURL by its setter; a non-null value selects the directory sink when
   * there is no corpus.
   */
  private File theDirectory;
  private URL theCorpusFileURL;
  /**
   * When non-null, execute opens it with a FileOutputStream at the start, which creates or
   * truncates the file before any subject is read.
   */
  private File theCorpusFile;
  /**
   * When null, execute connects to the HTTP repository instead, and closes that connection itself
   * at the end.
   */
  private OntologyLR theOntology; // parameter
  
  @CreoleParameter(
    comment = "The corpus to fill",
    disjunction="out"
  )  
  public void setCorpus(Corpus theCorpus) {
    this.theCorpus = theCorpus;
  }
  
  public Corpus getCorpus() {
    return theCorpus;
  }  

  @CreoleParameter(
	      comment = "The directory to fill",
	      disjunction="out"
	  )
  public void setDirectoryURL(URL theDirectoryURL) throws ResourceInstantiationException, ExecutionException, URISyntaxException {
	  this.theDirectoryURL = theDirectoryURL;
	  // File(URI) accepts only file: URIs, so the URL must point into the local file system.
	  theDirectory = new File(theDirectoryURL.toURI());
	  // Checking here makes a bad directory fail when the parameter is set, before any repository
	  // work in execute.
	  if (! theDirectory.exists()) {
		  throw new ExecutionException("Does not exist: "+theDirectoryURL);
	  }
	  if (! theDirectory.isDirectory()) {
		  throw new ExecutionException("Not a directory: "+theDirectoryURL);
	  }
  }
  
  public URL getDirectoryURL(){
	  return theDirectoryURL;
  }

  @CreoleParameter(
	      comment = "The file to containt the corpus",
	      disjunction="out"
	  )    
  public void setCorpusFileURL(URL theCorpusFileURL) throws ResourceInstantiationException, ExecutionException, URISyntaxException {
	  this.theCorpusFileURL = theCorpusFileURL;
	  // No existence check here; execute creates the file when it opens it.
	  theCorpusFile = new File(theCorpusFileURL.toURI());
  }
  
  public URL getCorpusFileURL() {
	 return theCorpusFileURL;
  }
  
  @CreoleParameter(
      comment = "The ontology"
  )  
  public void setOntology(Ontology theOntology) throws ResourceInstantiationException {
    //check the type of the selected ontology: must be a Sesame Ontology Language Resource 
    //type
  	if(!(theOntology instanceof OntologyLR)) {
      // Rejecting other ontology types here lets the cast below always succeed, and the message
      // names the class that was given.
      throw new ResourceInstantiationException(
          "Ontology must be a sesame ontolog LR from the Ontology plugin but is " + theOntology.getClass().getName());     
    }
    this.theOntology = (OntologyLR)theOntology;
  }

  public Ontology getOntology() {
    return theOntology;
  }

  @Optional
  @CreoleParameter(
	      comment = "RDF subgraph man number of intermediate nodes",
	      defaultValue = "0"
	  )  
  public void setIntermediateNodes(Integer theNodes) {
	  // Number of extra expansion levels after the first hop; with 0, a molecule holds the
	  // subject's direct neighbours plus the literals of those neighbours.
	  this.theDepth = theNodes;
  }
  
  public Integer getIntermediateNodes() {
	  return this.theDepth;
  }  
  
  Integer theDepth = 0;
  
  @Optional
  @CreoleParameter(
	      comment = "Set to true if each triple should be a document",
	      defaultValue = "0"
	  )  
  public void setDocumentsForTriples(Boolean dft) {
	  this.documentsForTriples = dft;
  }
  
  public Boolean getDocumentForTriples() {
	  return this.documentsForTriples;
  }
  
  /**
   * When true, execute throws for the directory sink and keeps the newlines for the corpus-file
   * sink; the corpus sink ignores it.
   */
  Boolean documentsForTriples = false;
  
  /**
   * Assigned directly (as main does) rather than as CREOLE parameters, and read only when no
   * ontology is set.
   */
  String theRepositoryURLString = null;
  String theRepositoryIDString = null;
  
  /**
   * Binds X only to URIs, so blank nodes never start a molecule, although they can still appear
   * inside one.
   */
  private String subjectsQueryString =
	"SELECT DISTINCT ?X WHERE {?X ?Y ?Z . FILTER isURI(?X) }";	

  /**
   * Created in init; execute calls paths2doc on it, so execute before init fails.
   */
  public LexicaliseRDFSubgraphs lexicaliser;
	  
  public Resource init() {
    lexicaliser = new LexicaliseRDFSubgraphs();
	System.out.println("Running init");
    return this;
  }

  public void execute() throws ExecutionException {
    System.out.println("Running execute, corpus="+theCorpus+" dir="+this.theDirectoryURL);
    RepositoryConnection conn = null;
    if (theOntology==null) {
    	// HTTP repository
    	try {
			// The repository is built from the server URL and repository id, then initialized
			// before a connection is requested.
			HTTPRepository rep = new HTTPRepository(theRepositoryURLString, theRepositoryIDString);
			rep.setUsernameAndPassword("<username>", "<password>");
			rep.setPreferredRDFFormat(RDFFormat.TRIX);
			rep.initialize();
			try {
				conn = rep.getConnection();
			} catch (RepositoryException e1) {
				// This RuntimeException is caught by the surrounding catch and rewrapped as the
				// ExecutionException below.
				throw new RuntimeException("Error obtaining repository connection",e1);
			}
		} catch (Exception e1) {
			throw new ExecutionException("Problem connecting to repository", e1);
		}   	
    } else {
    	// Local Sesame repository
    	conn = theOntology.getSesameRepositoryConnection();
    }
    
    PrintStream corpusOutStream = null;
    if (theCorpusFile!=null) {
      try {
        corpusOutStream = new PrintStream(new FileOutputStream(theCorpusFile));
      } catch (FileNotFoundException ex) {
        throw new ExecutionException("Cannot open output file "+theCorpusFile+": "+ex);
      }
    }
    
    // Counts subjects kept after the system filter, documents created, and paths produced (each
    // path counts as one sentence).
    int n_docs=0, n_subj=0, n_sent=0;
    // Holding the failure lets the HTTP connection be closed and the counts printed before it is
    // rethrown.
    ExecutionException failure = null;
    // Iterate over all subjects (need all distinct subject nodes)
    try {
		org.openrdf.query.TupleQuery subjectTupleQuery =
			conn.prepareTupleQuery(QueryLanguage.SPARQL, subjectsQueryString);
		TupleQueryResult subjectTupleQueryResult = subjectTupleQuery.evaluate();
		while (subjectTupleQueryResult.hasNext()) {
		    // The cast holds because the query binds X only to URIs.
		    org.openrdf.model.Resource subj = 
		    	(org.openrdf.model.Resource) subjectTupleQueryResult.next().getValue("X");
		    // Subjects in the OWL, RDF, RDFS or XSD namespaces are skipped and not counted.
		    if (this.isSystemURI(subj.toString())) {
		    	continue;
		    }
			++n_subj;
		    // Create a neighbourhood
			List<Vector<Value>> subjPathList = new LinkedList<Vector<Value>>();
			Vector<Value> subjPath = new Vector<Value>();
			subjPath.add(subj);
			subjPathList.add(subjPath);
			// A fresh seen set per subject lets a node appear in the molecules of many subjects;
			// the subject itself is not in the set, so a triple leading back to it is kept and
			// expanded.
			List<Vector<Value>> paths = getNeighborPaths(conn, subjPathList, new HashSet<org.openrdf.model.Resource>(), theDepth);
			// A subject with no kept path produces no output but has already been counted in
			// n_subj.
			if (paths.size()==0) {
				continue;
			}
			n_sent += paths.size();
			String moleculeText = lexicaliser.paths2doc(paths);
			// The sanitized name serves as both the GATE document name and the file name.
			String docName = sanitize(subj);
			// Empty only when the URI has an empty local name, such as a URI ending in '/'.
			if (docName.isEmpty()) {
				System.err.println("Empty docname ignored for "+subj);
				continue;
			}
			if (theCorpus!=null) {

				Document d = null;
				try {
					FeatureMap params = Factory.newFeatureMap();
					params.put("stringContent",moleculeText);
					// The stringContent feature makes GATE build the document from the molecule
					// text; the last argument becomes the document's name.
					d = (Document) Factory.createResource(DocumentImpl.class.getName(), params, null, docName);
				} catch (ResourceInstantiationException e) {
					throw new ExecutionException("Problem creating new document", e);
				}
				
				theCorpus.add(d);
				++n_docs;
				// A corpus with a persistence id can reload documents later, so each one is
				// unloaded and deleted to keep memory flat; a transient corpus keeps every
				// document in memory.
				if (theCorpus.getLRPersistenceId() != null) {
					// unload the document
					theCorpus.unloadDocument(d);
					Factory.deleteResource(d);
				}								
			} else if (theDirectory!=null) {
				// Write a document
				File theFile = new File(theDirectory, docName);
				try {
					System.err.println("Processing subject "+subj+" docname is >"+docName+"<");
					if (this.documentsForTriples) {
						throw new RuntimeException("DocumentsForTriples not implemented for directory corpus yet");
					} else {
						// Create one document / starting node, with all the triples in the subgraph as content
						System.err.println("Trying to write to this file: "+theFile.getAbsolutePath());
						// The two-argument writeStringToFile uses the platform default encoding
						// and overwrites any existing file with the same name.
						FileUtils.writeStringToFile(theFile, moleculeText);
					}
					++n_docs;
				} catch (IOException ex) {
					throw new ExecutionException("Could not write document "+theFile+" subject is "+subj+" docname is "+docName, ex);
				}
			} else if (corpusOutStream!=null) {
				// Newlines become spaces so each molecule takes exactly one line, e.g. "a b c\nd e
				// f" becomes "a b c d e f"; this branch does not increment n_docs.
				if (!this.documentsForTriples) {
					// Put the whole molecule on a single line
					moleculeText = moleculeText.replaceAll("\\n", " ");
				}
				corpusOutStream.println(moleculeText);
			} else {
				// Thrown inside the try, so it reaches the caller wrapped by the catch below.
				throw new ExecutionException("Need a corpus or directory URL");
			}
		}		 
		// On the success path, the result and the output stream are closed here.
		subjectTupleQueryResult.close();
		if (corpusOutStream!=null) {
			corpusOutStream.close();
		}
    } catch (Exception ex) {
    	// A failure during the loop is logged and thrown once the connection is closed and the counts
    	// reached so far are printed.
    	System.err.println("Got an exception: "+ex);
    	ex.printStackTrace(System.err);
    	// On the failure path only the stream is closed, so any corpus file keeps the lines
    	// written so far.
    	if (corpusOutStream!=null) {
    		corpusOutStream.close();
    	}
    	failure = new ExecutionException("Problem creating the molecule documents", ex);
    }
    // Only the HTTP connection opened above is closed; an ontology's connection stays with the
    // ontology.
    if (theOntology==null) {
    	try {
    		conn.close();
    	} catch(Exception e) {
    		System.err.println("Problem closing connection: "+e);
    	}
    } 
    
    System.out.println("Processing ended, number of subj/docs/sent created: "+n_subj+"/"+n_docs+"/"+n_sent);
    if (failure!=null) {
    	// Rethrown only after the summary, so partial counts are printed even on failure.
    	throw failure;
    }
  }
  
  private List<Statement> getNeighborTriples(RepositoryConnection conn, List<org.openrdf.model.Resource> startNodes, Set<org.openrdf.model.Resource> seenNodes, int d) throws RepositoryException {
	  List<Statement> ret = new LinkedList<Statement>();
	  List<org.openrdf.model.Resource> newStarts = new LinkedList<org.openrdf.model.Resource>();
	  for (org.openrdf.model.Resource startNode: startNodes) {
		  RepositoryResult<Statement> tripleResult = 
				  conn.getStatements(startNode, null, null, true, new org.openrdf.model.Resource[0]);
		  Statement triple;
		  Value o;
		  org.openrdf.model.Resource p;
		  while ( tripleResult.hasNext() ) {
			  triple = tripleResult.next();
			  p = triple.getPredicate();
			  o = triple.getObject();
			  
			  // Ignore the object if it's a URI for a 'system' class
			  if (this.isSystemURI(o.toString())) {
				  continue;
			  }
			  
			  // Is the predicate a system predicate?
			  if (this.isSystemURI(p.toString()) || isFilteredPredicate(p.toString())) {
				  // If so, is it one we want to keep?
				  if (this.isWantedPredicate(p.toString()) ) {
					  // Yes!
					  ret.add(triple);			  
				  } 
				  continue;
			  }
			  
			  // Is the object a node we have already seen?
			  if (seenNodes.contains(o)) {
				  continue;
			  }
			  
			  // Cast the object to a resource and add it to both the seen node list and the to-expand list
			  ret.add(triple);
			  if (o instanceof org.openrdf.model.Resource) {
				  seenNodes.add((org.openrdf.model.Resource)o);
				  newStarts.add((org.openrdf.model.Resource)o);
			  }
		  }
		  tripleResult.close();
	  }
	  if (d>0) {
		  // Recursively get neighbors of the new nodes we have seen
		  ret.addAll(getNeighborTriples(conn, newStarts, seenNodes, d-1));
	  } else {
		  // Get the literals for the nodes on our newStarts list.
		  ret.addAll(getLiteralTriples(conn, newStarts, seenNodes));
	  }
	  return ret;
  }
  
  private List<Statement> getLiteralTriples(RepositoryConnection conn, List<org.openrdf.model.Resource> startNodes, Set<org.openrdf.model.Resource> seenNodes) throws RepositoryException {
	  List<Statement> ret = new LinkedList<Statement>();
	  for (org.openrdf.model.Resource startNode: startNodes) {
		  RepositoryResult<Statement> tripleResult = 
				  conn.getStatements(startNode, null, null, true, new org.openrdf.model.Resource[0]);
		  Statement triple;
		  Value o;
		  org.openrdf.model.Resource p;
		  while ( tripleResult.hasNext() ) {
			  triple = tripleResult.next();
			  p = triple.getPredicate();
			  o = triple.getObject();
			  
			  // Ignore the object if it's a URI for a 'system' class
			  if (this.isSystemURI(o.toString())) {
				  continue;
			  }
			  
			  if (o instanceof Literal) {
				  ret.add(triple);
			  }
		  }
		  tripleResult.close();
	  }
	  return ret;
  }

  /**
   * Level-by-level expansion: for each path, all statements whose subject is the path's last node
   * are fetched, filtered, and turned into one-step-longer paths. Every extended path is returned,
   * and those ending in a resource form the next frontier. For example, with d=0, s-p->a and
   * s-q->"x" give [s,p,a] and [s,q,"x"], and a-r->"y" then adds [s,p,a,r,"y"], so shorter prefixes
   * appear alongside their extensions.
   */
  private List<Vector<Value>> getNeighborPaths(RepositoryConnection conn, List<Vector<Value>> startPaths, Set<org.openrdf.model.Resource> seenNodes, int d) throws RepositoryException {
	  List<Vector<Value>> ret = new LinkedList<Vector<Value>>();
	  List<Vector<Value>> newStarts = new LinkedList<Vector<Value>>();
	  for (Vector<Value> startPath: startPaths) { // Iterating over a list of paths, one for each new starting node
		  // The cast holds because the seed is a URI and only paths ending in a resource enter
		  // newStarts.
		  org.openrdf.model.Resource startNode = (org.openrdf.model.Resource) startPath.lastElement();
		  RepositoryResult<Statement> tripleResult = 
				  conn.getStatements(startNode, null, null, true, new org.openrdf.model.Resource[0]);
		  Statement triple;
		  Value o;
		  org.openrdf.model.Resource p;
		  while ( tripleResult.hasNext() ) {
			  triple = tripleResult.next();
			  p = triple.getPredicate();
			  o = triple.getObject();
			  
			  // Ignore the object if it's a URI for a 'system' class
			  if (this.isSystemURI(o.toString())) {
				  continue;
			  }
			  
			  // Is the predicate a system predicate?
			  if (this.isSystemURI(p.toString()) || isFilteredPredicate(p.toString())) {
				  // If so, is it one we want to keep?
				  if (this.isWantedPredicate(p.toString()) ) {
					  // Yes!
					  Vector<Value> extended = (Vector<Value>)startPath.clone();
					  extended.add(p);
					  extended.add(o);
					  ret.add(extended);
				  } 
				  continue;
			  }
			  
			  // Is the object a node we have already seen?
			  if (o instanceof org.openrdf.model.Resource) {
				  if (seenNodes.contains(o)) {
					  continue;
				  }
			  }
			  
			  // Cast the object to a resource and add it to both the seen node list and the to-expand list
			  Vector<Value> extended = (Vector<Value>)startPath.clone();
			  extended.add(p);
			  extended.add(o);
			  ret.add(extended);
			  
			  if (o instanceof org.openrdf.model.Resource) {
				  // Marking the object when it is first reached drops every later triple to it, at
				  // this level or deeper; if a->c and b->c occur, only the first gives c a path.
				  seenNodes.add((org.openrdf.model.Resource)o);
				  newStarts.add(extended);
			  }
		  }
		  tripleResult.close();
	  }
	  // d counts down once per level; reaching 0 ends with a single literal-only hop from the last
	  // frontier.
	  if (d>0) {
		  // Recursively get neighbors of the new nodes we have seen
		  ret.addAll(getNeighborPaths(conn, newStarts, seenNodes, d-1));
	  } else {
		  // Get the literals for the nodes on our newStarts list.
		  ret.addAll(getLiteralPaths(conn, newStarts));
	  }
	  return ret;
  }
  
  /**
   * Final hop: keeps only triples with literal objects. No predicate filter and no seen set apply
   * here, so a literal under a system predicate such as rdfs:label is kept.
   */
  private List<Vector<Value>> getLiteralPaths(RepositoryConnection conn, List<Vector<Value>> startPaths) throws RepositoryException {
	  List<Vector<Value>> ret = new LinkedList<Vector<Value>>();
	  for (Vector<Value> startPath: startPaths) {
		  org.openrdf.model.Resource startNode = (org.openrdf.model.Resource) startPath.lastElement();
		  RepositoryResult<Statement> tripleResult = 
				  conn.getStatements(startNode, null, null, true, new org.openrdf.model.Resource[0]);
		  Statement triple;
		  Value o;
		  org.openrdf.model.Resource p;
		  while ( tripleResult.hasNext() ) {
			  triple = tripleResult.next();
			  p = triple.getPredicate();
			  o = triple.getObject();
			  
			  // Ignore the object if it's a URI for a 'system' class
			  if (this.isSystemURI(o.toString())) {
				  continue;
			  }
			  
			  if (o instanceof Literal) {
				  Vector<Value> extended = (Vector<Value>)startPath.clone();
				  extended.add(p);
				  extended.add(o);
				  ret.add(extended);
			  }
		  }
		  tripleResult.close();
	  }
	  return ret;
  }
  
  /**
   * Only logs; no connection or document is released here.
   */
  public void cleanup() {
	System.out.println("Running cleanup");
  }
  
  public static void main(String[] argv) throws GateException, MalformedURLException, Exception {
  	// Expected arguments: plugin directory, repository server URL, repository id, output path, and
  	// a triples-per-document flag.
  	if ((argv.length!=5)) {
		System.err.println("Need 5 args: currentDir location repid dirorfile triplesfordocs");
		System.exit(1);
  	}
	String thisplugindir = argv[0];
  	String location = argv[1];
	String repid = argv[2];
	String dir = argv[3];
	// Boolean(String) is true only for "true" in any case; any other text yields false.
	Boolean docs4triples = new Boolean(argv[4]);
	File outDir = new File(dir);
	// An existing directory selects the directory sink; any other path is treated as a corpus file
	// to create.
	boolean outFileIsDir = true;
	if (!outDir.exists()) {
		System.err.println("Does not exist, assuming file: "+outDir.getAbsoluteFile());
		outFileIsDir = false;
	} else if (!outDir.isDirectory()) {
		System.err.println("Not a directory, assuming file: "+outDir.getAbsolutePath());
		outFileIsDir = false;
	}
	
	// GATE must be initialised before the plugin directory is registered and the resource is
	// created.
	Gate.init();
    File pluginDir = new File(Gate.getGateHome(),"plugins");
    System.out.println("Plugins Dir is "+pluginDir.getAbsolutePath());
    
    System.out.println("Loading plugin: LarKC_Molecules");
	// Registers argv[0] as a CREOLE directory so the class name below can be resolved.
	Gate.getCreoleRegister().registerDirectories((new File(thisplugindir)).toURI().toURL());
	
	FeatureMap fm = Factory.newFeatureMap();
	if (outFileIsDir) {
		// Directory corpus
		fm.put("directoryURL", outDir.toURI().toURL());
	} else {
		// Corpus file
		fm.put("corpusFileURL", outDir.toURI().toURL());
	}
	fm.put("documentsForTriples", docs4triples);
                                        
	CreateMoleculeDocs thisPR = (CreateMoleculeDocs) gate.Factory.createResource(
			"gate.creole.larkc.molecules.CreateMoleculeDocs", fm);
	// Set after creation because they are plain fields; with no ontology in the feature map,
	// execute takes the HTTP branch.
	thisPR.theRepositoryIDString = repid;
	thisPR.theRepositoryURLString = location;
	thisPR.init();
	thisPR.execute();
	thisPR.cleanup();
  }
  
  /**
   * Prefix matches cover the whole OWL, RDF, RDFS and XSD namespaces; the exact matches cover
   * specific listed URIs.
   */
  private boolean isSystemURI(String uriString) {
      if (uriString.startsWith("http://www.w3.org/2002/07/owl") ||
    	uriString.startsWith("http://www.w3.org/1999/02/22-rdf-syntax-ns") ||
    	uriString.startsWith("http://www.w3.org/2000/01/rdf-schema") ||
    	uriString.startsWith("http://www.w3.org/2001/XMLSchema") ||
    	uriString.equals("http://proton.semanticweb.org/2005/04/protons#transitiveOver") ||
    	uriString.equals("http://www.w3.org/TR/2004/REC-owl-semantics-20040210/") ||
    	uriString.equals("http://www.w3.org/TR/2004/REC-owl-test-20040210/") ||
    	uriString.equals("http://www.w3.org/TR/2004/REC-owl-features-20040210/") ||
    	uriString.equals("http://www.w3.org/2000/01/rdf-schema-more") ) {
  	  return true;
  	} else {
  	  return false;
  	}
  }
    
  /**
   * Callers treat a match like a system predicate, so its triples are dropped unless the predicate
   * is also wanted.
   */
  private boolean isFilteredPredicate(String uriString) {
  	if (uriString.equals("http://www.w3.org/2002/07/owl#onProperty") ||
  		uriString.equals("http://www.w3.org/2002/07/owl#versionInfo") ||
  		uriString.equals("http://www.w3.org/2002/07/owl#priorVersion") ||
  		uriString.equals("http://www.w3.org/2002/07/owl#minCardinality") || 
  		uriString.equals("http://www.w3.org/2002/07/owl#maxCardinality") || 
  		uriString.equals("http://www.w3.org/2002/07/owl#cardinality")) {
  	  return true;
  	} else {
  	  return false;
  	}
  }
  
  /**
   * These predicates survive the system filter as path ends, but their objects are never expanded.
   */
  private boolean isWantedPredicate(String uriString) {
  	if (uriString.equals("http://www.w3.org/2002/07/owl#subClassOf") ||
  		uriString.equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#type") ||
  		uriString.equals("http://www.w3.org/2000/01/rdf-schema#label") ||
  		uriString.equals("http://www.w3.org/2000/01/rdf-schema#subClassOf")) {
    	return true;
  	} else {
  		return false;
  	}
  }
  
	private String sanitize(org.openrdf.model.Resource subj) throws ExecutionException, NoSuchAlgorithmException {
		String nodeResourceName = "";
		String prefix = "";
		// A blank node has no namespace, so its string form is the whole name; a URI is rebuilt
		// from its namespace and local name.
		if (subj instanceof BNode) {
			nodeResourceName = subj.toString();
		} else {
			nodeResourceName = ((URI)subj).getLocalName();	
			prefix = ((URI)subj).getNamespace();
		}
		
		if (nodeResourceName.isEmpty()) {
			// Callers log and skip subjects given an empty name.
			return "";
		}
		
		String docName = "";
		String name = prefix+nodeResourceName;
		try {
			docName = URLEncoder.encode(name, "UTF-8");
		}  catch (UnsupportedEncodingException ex) {
	        throw new ExecutionException("Cannot URL-encode name: "+name);		
		}

		// Replace overlong names by the hex MD5 hash of the encoded name
		if (docName.length()>250) {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(docName.getBytes());
			StringBuilder hex = new StringBuilder();
			for (byte b : md.digest()) {
				// %02x gives two digits per byte, e.g. 10 becomes "0a" and -1 becomes "ff", so the
				// digest is always 32 characters.
				hex.append(String.format("%02x", b));
			}
			docName = hex.toString();
		}
		return docName;
	}
}
