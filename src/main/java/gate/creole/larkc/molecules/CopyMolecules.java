package gate.creole.larkc.molecules;

import gate.Factory;
import gate.FeatureMap;
import gate.Gate;
import gate.ProcessingResource;
import gate.Resource;
import gate.creole.AbstractProcessingResource;
import gate.creole.ExecutionException;
import gate.creole.ResourceInstantiationException;
import gate.creole.metadata.CreoleParameter;
import gate.creole.metadata.CreoleResource;
import gate.creole.metadata.Optional;
import gate.util.GateException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.openrdf.model.Literal;
import org.openrdf.model.Statement;
import org.openrdf.model.URI;
import org.openrdf.model.Value;
import org.openrdf.model.vocabulary.RDF;
import org.openrdf.query.Binding;
import org.openrdf.query.BindingSet;
import org.openrdf.query.QueryLanguage;
import org.openrdf.query.TupleQuery;
import org.openrdf.query.TupleQueryResult;
import org.openrdf.repository.RepositoryConnection;
import org.openrdf.repository.RepositoryException;
import org.openrdf.repository.RepositoryResult;
import org.openrdf.repository.http.HTTPRepository;
import org.openrdf.repository.manager.RemoteRepositoryManager;
import org.openrdf.repository.manager.RepositoryManager;
import org.openrdf.rio.RDFFormat;
import org.openrdf.rio.RDFHandlerException;
import org.openrdf.rio.rdfxml.RDFXMLWriter;
import org.openrdf.rio.turtle.TurtleWriter;

/**
 * A processing resource which copies molecules, starting from the URIs
 * returned by a seed query, from a remote repository to a local repository
 * and/or Turtle and RDF/XML output files.
 */

@CreoleResource(
		name = "Copy Molecules from a repository",
		comment = "Copy Molecules from a remote server to local server or repository")
public class CopyMolecules
	extends AbstractProcessingResource
	implements ProcessingResource
{

  private URL theRemoteRepositoryURL;

  private String theRemoteRepositoryID;

  private URL theLocalRepositoryURL;

  private String theLocalRepositoryID;

  URL theSeedQueryFileURL;

  private URL theTurtleOutputFileURL;

  URL theRDFXMLOutputFileURL;

  public static enum GetTBOXMode { NOTHING, TYPE, SMALL, FULL };

  
  @Optional
  @CreoleParameter(
      comment = "Remote Repository URL, e.g. http://ldsr.ontotext.com/openrdf-sesame",
      defaultValue = "http://www.linkedlifedata.com/openrdf-sesame/")
  public void setRemoteRepositoryURL(URL theRemoteRepositoryURL)
  {
    this.theRemoteRepositoryURL = theRemoteRepositoryURL;
  }

  public URL getRemoteRepositoryURL()
  {
    return theRemoteRepositoryURL;
  }

  @Optional
  @CreoleParameter(
      comment = "Remote Repository ID",
      defaultValue = "owlim")
  public void setRemoteRepositoryID(String theRemoteRepositoryID)
  {
    this.theRemoteRepositoryID = theRemoteRepositoryID;
  }

  public String getRemoteRepositoryID()
  {
    return theRemoteRepositoryID;
  }

  @Optional
  @CreoleParameter(comment = "Local Repository Server URL")
  public void setLocalRepositoryURL(URL theLocalRepositoryURL)
  {
    this.theLocalRepositoryURL = theLocalRepositoryURL;
  }

  public URL getLocalRepositoryURL()
  {
    return theLocalRepositoryURL;
  }

  @Optional
  @CreoleParameter(
      comment = "Local Repository ID",
      defaultValue = "owlim")
  public void setLocalRepositoryID(String theLocalRepositoryID)
  {
    this.theLocalRepositoryID = theLocalRepositoryID;
  }

  public String getLocalRepositoryID()
  {
    return theLocalRepositoryID;
  }

  @CreoleParameter(comment = "Seed Query File URL")
  public void setSeedQueryFileURL(URL theSeedQueryFileURL)
  {
    this.theSeedQueryFileURL = theSeedQueryFileURL;
  }

  public URL getSeedQueryFileURL()
  {
    return theSeedQueryFileURL;
  }

  @Optional
  @CreoleParameter(comment = "Turtle Output File URL")
  public void setTurtleOutputFileURL(URL theTurtleOutputFileURL)
  {
    this.theTurtleOutputFileURL = theTurtleOutputFileURL;
  }

  public URL getTurtleOutputFileURL()
  {
    return theTurtleOutputFileURL;
  }

  @Optional
  @CreoleParameter(comment = "RDFXML Output File URL")
  public void setRdfXmlOutputFileURL(URL theRDFXMLOutputFileURL)
  {
    this.theRDFXMLOutputFileURL = theRDFXMLOutputFileURL;
  }

  public URL getRdfXmlOutputFileURL()
  {
    return theRDFXMLOutputFileURL;
  }

  @CreoleParameter(
      comment = "True if the Seed query is in SPARQL (if not: SERQL)",
      defaultValue = "true")
  public void setIsSPARQL(Boolean isSPARQL)
  {
    this.isSPARQL = isSPARQL;
  }

  public Boolean getIsSPARQL()
  {
    return isSPARQL;
  }

  private Boolean isSPARQL = true;

  @CreoleParameter(
      comment = "Maximum number of triples to fetch",
      defaultValue = "500000")
  public void setMaxTriples(Integer max)
  {
    this.maxTriples = max;
  }

  public Integer getMaxTriples()
  {
    return maxTriples;
  }

  private Integer maxTriples = 500000;

  @CreoleParameter(
      comment = "Maximum number of molecules to process",
      defaultValue = "1000")
  public void setMaxMolecules(Integer max)
  {
    this.maxMolecules = max;
  }

  public Integer getMaxMolecules()
  {
    return maxMolecules;
  }

  private Integer maxMolecules = 1000;

  @CreoleParameter(
      comment = "Should we get essential/literal triples at once",
      defaultValue = "true")
  public void setGetEssentialsImmediately(Boolean now)
  {
    this.getEssentialsImmediately = now;
  }

  public Boolean getEssentialsImmediately()
  {
    return getEssentialsImmediately;
  }

  private Boolean getEssentialsImmediately = true;

  @CreoleParameter(
      comment = "What to get for TBOX: nothing/type/small/full(nothing)",
      defaultValue = "nothing")
  public void setGetTBOXMode(String mode) throws ResourceInstantiationException
  {
    // Only "nothing" and "type" are accepted; any other value throws. The string is kept for the
    // getter, and the enum is what getTBOX tests.
    this.getTBOXModeString = mode;
    if(mode.equals("nothing")) {
      this.getTBOXMode = GetTBOXMode.NOTHING;
    } else if(mode.equals("type")) {
      this.getTBOXMode = GetTBOXMode.TYPE;
    } else {
      throw new ResourceInstantiationException("Modes small and full not yet implemented");
    }
  }

  public String getTBOXMode()
  {
    return getTBOXModeString;
  }
  private String getTBOXModeString = "nothing";
  private GetTBOXMode getTBOXMode = GetTBOXMode.NOTHING;
  /**
   * Once set, every remaining queue entry is handled by getMolecule as essentials only. No new
   * URIs are queued after that, so the queue drains and the loop ends.
   */
  private boolean haveEnough = false;
  private int addedMolecules = 0;
  private int addedTriples = 0;
  private int addedTBOXTriples = 0;
  private int addedEssentialTriples = 0;
  private int ignoredURIs = 0;
  private String theSeedQuery = null;
  QueryLanguage theSeedQueryLanguage = null;
  /**
   * The queue, the seen sets and all counters are fields that execute clears when it starts, so
   * a second execute on the same instance copies its molecules afresh.
   */
  LinkedList<URI> theQueue = new LinkedList<>();
  TurtleWriter twriter = null;
  RDFXMLWriter rwriter = null;
  RepositoryConnection remoteconn = null;
  RepositoryConnection localconn = null;
  // this is to make sure that we process a URI only once for getting molecules
  HashSet<URI> seenURIs = new HashSet<>();
  // and this for the TBOX info - which could in theory get repeated otherwise
  HashSet<URI> seenTBOX = new HashSet<>();
  // and this for the Essentials (including Text) data
  HashSet<URI> seenEssentials = new HashSet<>();

  @Override
  public Resource init()
      throws ResourceInstantiationException
  {
    System.out.println("Running init");
    // At least one sink is required, because every copied triple goes to the local repository
    // and/or the two writers.
    if (theTurtleOutputFileURL == null && theLocalRepositoryURL == null && theRDFXMLOutputFileURL==null) {
      throw new ResourceInstantiationException("Need either local server info or turtle or rdfxml output file!");
    }
    if (theLocalRepositoryURL != null && theLocalRepositoryID == null) {
      throw new ResourceInstantiationException("Need a local repository ID if local server is used");
    }
    if (getSeedQueryFileURL() == null) {
      throw new ResourceInstantiationException("Need a query file for getting the seed URLs");
    }
    File queryFile = null;
    try {
      // File(URI) only accepts file: URIs, so the seed query must be a local file. The query is
      // read once here, so later edits to the file need a new init.
      queryFile = new File(getSeedQueryFileURL().toURI());
    } catch (URISyntaxException ex) {
      throw new ResourceInstantiationException("Cannot use this file, invalid URI: ",ex);
    }
    try {
      theSeedQuery = FileUtils.readFileToString(queryFile);
    } catch (IOException ex) {
      throw new ResourceInstantiationException("Could not read query file: "+queryFile.getAbsolutePath(),ex);
    }
    // The language is fixed at init, so changing isSPARQL afterwards has no effect until init runs
    // again.
    if(isSPARQL) theSeedQueryLanguage = QueryLanguage.SPARQL;
    else theSeedQueryLanguage = QueryLanguage.SERQL;
    return this;
  }

  @Override
  public void execute()
      throws ExecutionException
  {

    System.out.println("Processing started ...");
    haveEnough = false;
    addedMolecules = addedTriples = addedTBOXTriples = addedEssentialTriples = ignoredURIs = 0;
    theQueue.clear();
    seenURIs.clear();
    seenTBOX.clear();
    seenEssentials.clear();
    int n_seeds = 0; // number of seeds processed
    // the streams are closed after the writers have been ended, at the end
    OutputStream turtleStream = null;
    OutputStream rdfxmlStream = null;
    if (theTurtleOutputFileURL != null) {
      File tfile = null;
      try {
        tfile = new File(theTurtleOutputFileURL.toURI());
      } catch (URISyntaxException ex) {
        throw new ExecutionException("File has strange URI: "+theTurtleOutputFileURL,ex);
      }
      try {
        turtleStream = new FileOutputStream(tfile);
        // The writers are fields so that outTriple callers deep in the traversal can reach them. A
        // null writer means that output is not wanted.
        twriter = new TurtleWriter(turtleStream);
        twriter.startRDF();
      } catch(Exception ex) {
        throw new ExecutionException("Cannot write Turtle",ex);
      }
    }
    if(theRDFXMLOutputFileURL != null) {
      File rfile = null;
      try {
        rfile = new File(theRDFXMLOutputFileURL.toURI());
      } catch (URISyntaxException ex) {
        IOUtils.closeQuietly(turtleStream);
        throw new ExecutionException("File has strange URI: "+theRDFXMLOutputFileURL,ex);
      }
      try {
        rdfxmlStream = new FileOutputStream(rfile);
        rwriter = new RDFXMLWriter(rdfxmlStream);
        rwriter.startRDF();
      } catch(Exception ex) {
        IOUtils.closeQuietly(turtleStream);
        throw new ExecutionException("Cannot write Turtle",ex);
      }
    }

    // try to run the query on the remote repository
    RepositoryManager remotemgr = null;
    RepositoryManager localmgr = null;
    try {
       remotemgr = new RemoteRepositoryManager(theRemoteRepositoryURL.toString());
       remotemgr.initialize();
       HTTPRepository remoterep = (HTTPRepository)remotemgr.getRepository(theRemoteRepositoryID);
       // TRIX is the format statements are read back from the server in.
       remoterep.setPreferredRDFFormat(RDFFormat.TRIX);
       remoteconn = remoterep.getConnection();
       // for local output repository
       localconn = null;
       if(theLocalRepositoryURL != null) {
         localmgr = new RemoteRepositoryManager(theLocalRepositoryURL.toString());
         localmgr.initialize();
         HTTPRepository localrep = (HTTPRepository)localmgr.getRepository(theLocalRepositoryID);
         // specify what kind of format we read back
         localrep.setPreferredRDFFormat(RDFFormat.TRIX);
         localconn = localrep.getConnection();
       }
       TupleQuery seedTupleQuery = remoteconn.prepareTupleQuery(theSeedQueryLanguage, theSeedQuery);
       TupleQueryResult seedTupleQueryResult = seedTupleQuery.evaluate();
       // process the seed query result and add those URIs to the URI queue
       List<String> bns =  seedTupleQueryResult.getBindingNames();
       String varname = bns.get(0);
       if(bns.size() != 1) throw new ExecutionException("Seed query must return exactly one column");
       while(seedTupleQueryResult.hasNext() && !isInterrupted()) {
         BindingSet bs = seedTupleQueryResult.next();
         Binding b = bs.getBinding(varname);
         Value v = b.getValue();
         if(v instanceof URI) {
           n_seeds++;
           // n_seeds counts every URI row, including repeats. addToQueue drops duplicates, so
           // n_seeds can be larger than the number of seeds actually queued.
           addToQueue((URI)v,null);
         } else {
           System.out.println("IGNORING (not an URI) "+v);
           // Literals and blank nodes returned by the seed query are counted here and never
           // fetched.
           ignoredURIs++;
         }
       }
       seedTupleQueryResult.close();
       // now process the queue
       while(!theQueue.isEmpty() && !isInterrupted()) {
         // remove() takes from the head and add() appends at the tail, so molecules are visited
         // breadth-first outward from the seeds.
         URI r = theQueue.remove();
         getMolecule(r);
         // The limits are checked only after a whole molecule has been copied, and with ">" rather
         // than ">=". With maxMolecules 1000 the 1001st molecule is the one that trips it, and
         // addedTriples can pass maxTriples by up to one molecule's URI triples.
         if(addedTriples > maxTriples) {
           // This flag only decides whether reaching a limit stops the loop at once or switches to
           // the essentials-only drain. Essentials are fetched at enqueue time either way.
           if(getEssentialsImmediately) {
             System.out.println("Reached triple maximum, stopping processing");
             break;
           } else {
             System.out.println("Reached triple maximum, now getting essentials");
             haveEnough = true;
           }
         }
         if(addedMolecules > maxMolecules) {
           if(getEssentialsImmediately) {
             System.out.println("Reached molecule maximum, stopping processing");
             break;
           } else {
             System.out.println("Reached molecule maximum, now getting essentials");
             haveEnough = true;
           }
         }
       }
       if(isInterrupted()) {
         System.out.println("Processing interrupted by user ...");
         // The flag is cleared so the same instance can be executed again after an interrupt.
         interrupted = false;
       } else {
         System.out.println("Processing finished ...");
       }
       System.out.println("Seed URIs processed:           "+n_seeds);
       System.out.println("Molecules processed (maximum): "+addedMolecules+"("+maxMolecules+")");
       System.out.println("Triples created (maximum):     "+addedTriples+"("+maxTriples+")");
       System.out.println("URIs remaining on queue:       "+theQueue.size());
       System.out.println("Molecule URIs seen:            "+seenURIs.size());
       System.out.println("URIs with seen essentials:     "+seenEssentials.size());
       System.out.println("URIs with seen TBOX:           "+seenTBOX.size());
       System.out.println("URIs ignored:                  "+ignoredURIs);
       System.out.println("Added TBOX triples:            "+addedTBOXTriples+" mode was "+getTBOXMode);
       System.out.println("Added essential triples:       "+addedEssentialTriples);
    } catch (Exception ex) {
       throw new ExecutionException("Problem running the code: ", ex);
    } finally {
      try {
        if (remotemgr != null) {
          remoteconn.close();
          remotemgr.shutDown();
        }
      } catch (Exception e) {
        System.err.println("Error closing connection: " + e);
      }
      try {
        if (localmgr != null) {
          localconn.close();
          localmgr.shutDown();
        }
      } catch (Exception e) {
        System.err.println("Error shutting down manager: " + e);
      }
      // endRDF must run before the underlying stream is closed, because it writes the closing part
      // of the document.
      if(twriter != null) {
        try {
          twriter.endRDF();
        } catch (RDFHandlerException ex) {
          System.err.println("Got an exception: "+ex);
          Logger.getLogger(CopyMolecules.class.getName()).log(Level.SEVERE, null, ex);
        }
      }
      if(turtleStream != null) {
        try {
          turtleStream.close();
        } catch (IOException ex) {
          Logger.getLogger(CopyMolecules.class.getName()).log(Level.SEVERE, null, ex);
        }
      }
      if(rwriter != null) {
        try {
          rwriter.endRDF();
        } catch (RDFHandlerException ex) {
          Logger.getLogger(CopyMolecules.class.getName()).log(Level.SEVERE, null, ex);
        }
      }
      if(rdfxmlStream != null) {
        try {
          rdfxmlStream.close();
        } catch (IOException ex) {
          Logger.getLogger(CopyMolecules.class.getName()).log(Level.SEVERE, null, ex);
        }
      }
    }
  }


  /**
   * Get the molecule for a URI
   * @param r the URI to process
   * @throws Exception
   */
  void getMolecule(URI r) throws Exception
  { 
    if(haveEnough) {
      // In this mode only literal-valued triples are copied for r. No links are followed and
      // addedMolecules does not change.
      getEssentials(r);
      return;
    }
    System.out.println("Fetching molecule for "+r);
    // The last argument includes inferred statements, so derived triples are copied as well. Only
    // triples with a URI object are taken here; literal-valued ones come from getEssentials.
    RepositoryResult<Statement> triples = remoteconn.getStatements(r,null, null, true);
    while(triples.hasNext()) {
      Statement triple = triples.next();
      Value obj = triple.getObject();
      URI pred = triple.getPredicate();
      if(obj instanceof URI) {
        // TBOX info is requested for the predicate, i.e. for p in the triple r p o.
        if(!isSystemURI(pred.toString())) {
          // triple is:         r,  pred,obj
          // stmt for TBOX is: (pred,  type,x)
          getTBOX(pred);
        }        
        if(!isSystemURI(obj.toString())) {
          addToQueue((URI)obj,r);
        }
        // Triples whose object is a system URI are still written out. Only the queueing and TBOX
        // lookups skip them.
        outTriple(triple,localconn,twriter,rwriter);
        // addedTriples counts only these URI-object triples. Literal and TBOX triples have their
        // own counters, so maxTriples does not limit them.
        addedTriples++;
      }
    }
    triples.close();
    addedMolecules++;
  }

  /**
   * Add a URI to the queue of items to process
   * @param r the URI
   * @param context the triple that references this URI, or null if the URI is
   * coming from the seed query, only needed for logging purposes
   */
  private void addToQueue(URI r,URI context) throws Exception
  {
    if(seenURIs.contains(r)) {
      return;
    }
    System.out.println("Adding to queue: "+r);
    System.out.println("Context is: "+context);
    // A URI is marked seen when it is queued, not when it is processed, so each URI enters the
    // queue at most once even if many triples point to it.
    seenURIs.add(r);
    theQueue.add(r);
    // get the triples with the URI as subject and a literal object
    getEssentials(r);
  }

  /**
   * Fetch the triples with a literal object for a URI
   * @param r the URI
   */
  private void getEssentials(URI r) throws Exception
  {
    // check if we already did it
    if(seenEssentials.contains(r)) return;
    // The URI is marked before the system-URI check. This means system URIs are also counted in
    // seenEssentials and are never tested again.
    seenEssentials.add(r);
    // check if we have a system URI - do not do anything in this case
    if(isSystemURI(r.toString())) return;
    System.out.println("getting essentials for "+r);
    RepositoryResult<Statement> triples = remoteconn.getStatements(r,null, null,true);
    while(triples.hasNext()) {
      Statement triple = triples.next();
      Value obj = triple.getObject();
      if(obj instanceof Literal) {
        URI pred = triple.getPredicate();
        outTriple(triple,localconn,twriter,rwriter);
        addedEssentialTriples++;
        if(!isSystemURI(pred.toString())) {
          // if we get Essentials for a URI, we also need the TBOX info
          getTBOX(pred);
        }
      }
    }
    triples.close();
  }

  
  private void getTBOX(URI r) throws Exception
  {
    // With NOTHING, seenTBOX stays empty and no TBOX triples are written.
    if(getTBOXMode == GetTBOXMode.NOTHING) return;
    // in the current configuration, we use r as a predicate and only
    // get the rdf:type triples with subject r
    // extending this to other modes will likely get more TBOX triples
    // - which is why we have a special "seenTBOX table to mark if we already
    //   processed r
    if(seenTBOX.contains(r)) return;
    // mark that we did it
    seenTBOX.add(r);
    // check if it is a system URI - do not do anything in this case
    if(isSystemURI(r.toString())) return;
    System.out.println("Getting TBOX for "+r);
    // Only rdf:type triples with r as subject are fetched. Each type found is then followed in
    // turn, e.g. p rdf:type C, then C rdf:type D.
    RepositoryResult<Statement> triples = remoteconn.getStatements(r,RDF.TYPE, null,true);
    while(triples.hasNext()) {
      Statement triple = triples.next();
      Value obj = triple.getObject();
      if(obj instanceof URI) {
        outTriple(triple,localconn,twriter,rwriter);
        addedTBOXTriples++;
        // This recursion ends because seenTBOX is marked before any fetch, so a type cycle such as
        // C rdf:type C is visited once. System namespaces also stop it.
        getTBOX((URI)obj);
      }
    }
    triples.close();
  }
  
  /** 
   * Add a statement to the local output repo and/or to the turtle and rdfxml writers
   * @param s the triple/statement to operate on
   * @param conn if not null, where to add the triple 
   * @param tw if not null, where to add the triple
   * @param rw if not null, where to add the triple
   * @throws RepositoryException
   * @throws RDFHandlerException 
   */
  private void outTriple(Statement s,RepositoryConnection conn,TurtleWriter tw,RDFXMLWriter rw) throws RepositoryException, RDFHandlerException
  {
    // An empty context array passes no explicit contexts to add.
    if(conn!=null) conn.add(s,new org.openrdf.model.Resource[0]);
    if(tw!=null) tw.handleStatement(s);
    if(rw!=null) rw.handleStatement(s);
  } 
  
  @Override
  public void cleanup() 
  {
    // should probably check if everything went well and report if not
    System.out.println("Running cleanup");
  }

  /** 
   * Main method for testing without running in gate
   * @param argv
   * @throws GateException 
   */
  public static void main(String[] argv) 
    throws GateException, MalformedURLException
  {
    // All 13 positions must be present; "=" selects the default for that position. For the local
    // URL and the output files, "=" means the output is not used.
    if(argv.length != 13) {
      System.err.println("Need 13 args:");
      System.err.println("  pluginDir remoteURL remoteID seedQueryFile queryIsSPARQL");
      System.err.println("  localURL localID turtleOutFile rdfXMLOutFile");
      System.err.println("  maxMolecules maxTriples getImmediately getTBOXMode");
      System.err.println("Use = for unused parameters");
      System.exit(1);
    }
    String thisplugindir = argv[0];
    // remote repository info
    String remoteURL = argv[1];
    String remoteID = argv[2];
    // seed query info
    String seedQueryURL = argv[3];
    String queryIsSPARQL = argv[4];
    // output info
    String localURL = argv[5];
    String localID = argv[6];
    String turtleOutURL = argv[7];
    String rdfXMLOutURL = argv[8];
    // processing parameters info
    String maxMolecules = argv[9];
    String maxTriples = argv[10];
    String getImmediately = argv[11];
    String getTBOXMode = argv[12];
    Gate.init();
    // The Ontology plugin is loaded from the GATE home plugins directory, while this plugin's own
    // directory comes from the first argument.
    File pluginDir = new File(Gate.getGateHome(),"plugins");
    System.out.println("Plugins Dir is "+pluginDir.getAbsolutePath());
    System.out.println("Loading plugin: Ontology");
    Gate.getCreoleRegister().registerDirectories(new File(pluginDir,"Ontology").toURI().toURL());
    System.out.println("Loading plugin: LarKC_Molecules");
    Gate.getCreoleRegister().registerDirectories(new File(thisplugindir).toURI().toURL());
    FeatureMap fm = Factory.newFeatureMap();
    if(remoteURL.equals("=")) {
      fm.put("remoteRepositoryURL","http://www.linkedlifedata.com/openrdf-sesame/");
    } else {
      fm.put("remoteRepositoryURL", new URL(remoteURL));
    }
    if(remoteID.equals("=")) {
      fm.put("remoteRepositoryID","owlim");
    } else {
      fm.put("remoteRepositoryID",remoteID);
    }
    if(!localURL.equals("=")) fm.put("localRepositoryURL",new URL(localURL));
    if(localID.equals("=")) {
      fm.put("localRepositoryID","owlim");
    } else {
      fm.put("localRepositoryID", localID);
    }
    // File paths given on the command line are turned into file: URLs, as init and execute
    // require.
    fm.put("seedQueryFileURL",new File(seedQueryURL).toURI().toURL());
    if(!turtleOutURL.equals("=")) {
      fm.put("turtleOutputFileURL", new File(turtleOutURL).toURI().toURL());
    }
    if(!rdfXMLOutURL.equals("=")) {
      fm.put("rdfXmlOutputFileURL", new File(rdfXMLOutURL).toURI().toURL());
    }
    if(queryIsSPARQL.equals("=")) {
      queryIsSPARQL = "true";
    }
    fm.put("isSPARQL",new Boolean(queryIsSPARQL));
    if(maxTriples.equals("=")) {
      maxTriples = "500000";
    }
    fm.put("maxTriples",new Integer(maxTriples));
    if(maxMolecules.equals("=")) {
      maxMolecules = "1000";
    }
    fm.put("maxMolecules",new Integer(maxMolecules));
    if(getImmediately.equals("=")) {
      getImmediately = "true";
    }
    fm.put("getEssentialsImmediately",getImmediately);
    if(getTBOXMode.equals("=")) {
      getTBOXMode = "nothing";
    }
    fm.put("getTBOXMode",getTBOXMode);
    CopyMolecules thisPR = (CopyMolecules) Factory.createResource("gate.creole.larkc.molecules.CopyMolecules",fm);
    thisPR.init();
    thisPR.execute();
    thisPR.cleanup();
  }

  /**
   * Check if a URI is a system/meta data URI which we do not want to retrieve for further processing
   *
   *
   * @param uriString
   * @return
   */
  private boolean isSystemURI(String uriString)
  {
    // check for system URIs
    if(!uriString.startsWith("http://www.w3.org/2002/07/owl") &&
            !uriString.startsWith("http://www.w3.org/1999/02/22-rdf-syntax-ns") &&
            !uriString.startsWith("http://www.w3.org/2000/01/rdf-schema") &&
            !uriString.startsWith("http://www.w3.org/2001/XMLSchema") &&
            !uriString.equals("http://proton.semanticweb.org/2005/04/protons#transitiveOver") &&
            !uriString.equals("http://www.w3.org/TR/2004/REC-owl-semantics-20040210/") &&
            !uriString.equals("http://www.w3.org/TR/2004/REC-owl-test-20040210/") &&
            !uriString.equals("http://www.w3.org/TR/2004/REC-owl-features-20040210/") &&
            !uriString.equals("http://www.w3.org/2000/01/rdf-schema-more"))
    {
      return false;
    } else {
      return true;
    }
  }

  private boolean isFilteredPredicate(String uriString)
  {
    // check for predicates we do not want to follow anyway
    if(!uriString.equals("http://www.w3.org/2002/07/owl#onProperty") &&
        !uriString.equals("http://www.w3.org/2002/07/owl#versionInfo") &&
        !uriString.equals("http://www.w3.org/2002/07/owl#priorVersion") &&
        !uriString.equals("http://www.w3.org/2002/07/owl#minCardinality") &&
        !uriString.equals("http://www.w3.org/2002/07/owl#maxCardinality") &&
        !uriString.equals("http://www.w3.org/2002/07/owl#cardinality"))
    {
      return false;
    } else {
      return true;
    }
  }
  private String sanitize(String name) throws ExecutionException
  {
    try {
      return URLEncoder.encode(name,"UTF-8");
    } catch (UnsupportedEncodingException ex) {
      throw new ExecutionException("Cannot URL-encode name: "+name);
    }
  }

}
