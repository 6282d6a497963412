/*
 * Turns every named, non-system subject in an ontology's RDF store into a small text document,
 * called a molecule, holding one line per triple about that subject. The execute method runs a
 * SeRQL query for all distinct subjects. For each subject, addPredObjToQueue fetches that
 * subject's triples, and any blank-node objects are expanded in turn, so their triples join the
 * same molecule. Predicates and objects are dropped by isFilteredPredicate and isSystemURI. Each
 * molecule goes either into the corpus or, when no corpus is set, into a file in the directory.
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
import gate.creole.ontology.LiteralOrONodeID;
import gate.creole.ontology.OConstants;
import gate.creole.ontology.ONodeID;
import gate.creole.ontology.Ontology;
import gate.creole.ontology.OntologyTupleQuery;
import gate.util.GateException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Vector;

import org.apache.commons.io.FileUtils;

@CreoleResource(name = "LarKC_Molecules OLD",
comment="Create molecules OLD version")
public class CreateMoleculeDocsOld
  extends AbstractProcessingResource 
  implements ProcessingResource {

  // * * * * * *
  // PR parameters and initialisation
  // * * * * * *

  
  private Corpus theCorpus;
  
  /**
   * Kept together with theDirectory, which setDirectoryURL derives from this URL.
   */
  private URL theDirectoryURL;
  private File theDirectory;

  private Ontology theOntology;

  /**
   * Corpus and directory share the "out" disjunction, so they are alternative outputs; execute
   * uses the corpus whenever it is non-null.
   */
  @CreoleParameter(comment="The corpus to fill", disjunction="out")
  public void setCorpus(Corpus theCorpus) {
    this.theCorpus = theCorpus;
  }
  
  public Corpus getCorpus() {
    return theCorpus;
  }
 
  @CreoleParameter(comment="The directory to fill", disjunction="out")
  public void setDirectoryURL(URL theDirectoryURL)
    throws ResourceInstantiationException, ExecutionException, URISyntaxException {
    this.theDirectoryURL=theDirectoryURL;
    // new File(URI) accepts only file: URIs, so any other URL scheme fails here, before the
    // existence checks run.
    theDirectory = new File(theDirectoryURL.toURI());
    if(!theDirectory.exists()) {
      throw new ExecutionException("Does not exist: "+theDirectoryURL);
    }
    if(!theDirectory.isDirectory()) {
      throw new ExecutionException("Not a directory: "+theDirectoryURL);
    }
  }

  public URL getDirectoryURL() {
    return theDirectoryURL;
  }

  @CreoleParameter(comment="The ontology")
  public void setOntology(Ontology theOntology) {
    this.theOntology=theOntology;
  }
  
  public Ontology getOntology() {
    return theOntology;
  }

  /**
   * Returns every distinct subject of any triple in the repository.
   */
  private String subjectsQueryString = 
    "SELECT DISTINCT X FROM {X} Y {Z}";

  private String getMoleculeQueryString =
    "SELECT DISTINCT X,Y,Z FROM {X} Y {Z} WHERE X = YYY";

  public Resource init() {
    System.out.println("Running init");
    return this;
  }
  
  public void execute() throws ExecutionException {
    System.out.println("Running execute, corpus="+theCorpus+" dir="+theDirectoryURL);
    OntologyTupleQuery subjectsQuery =
      theOntology.createTupleQuery(  subjectsQueryString, OConstants.QueryLanguage.SERQL);
    int n_docs=0;
    int n_subj=0;
    int n_sent=0;
    // n_subj counts every subject row, including ones skipped later, so it can exceed n_docs.
    while(subjectsQuery.hasNext()) {
      LiteralOrONodeID subj = subjectsQuery.nextFirst();
      n_subj++;
      if(subj.isONodeID()) {        
        ONodeID snode = subj.getONodeID();
        String molString = snode.getResourceName();
        // Blank-node subjects get no molecule of their own; their triples appear only inside the
        // molecule of a named subject that links to them.
        if(snode.isAnonymousResource()) continue;
        if(isSystemURI(snode.toString())) continue;
        StringBuffer moleculeTextBuffer = new StringBuffer();
        // Breadth-first work list of (subject, predicate, object) rows; expanding a blank node
        // appends its rows to the tail.
        LinkedList<Vector<LiteralOrONodeID>> queue = 
          new LinkedList<Vector<LiteralOrONodeID>>();
        addPredObjToQueue(queue,snode);
        // Stops a blank node from being expanded twice, so cycles between blank nodes still end.
        // The named root is never added here, because it is not anonymous.
        HashSet<ONodeID> seenBNodes = new HashSet<ONodeID>();
        int n_persubj=0;
        while(!queue.isEmpty()) {
          Vector<LiteralOrONodeID> triple = queue.remove();
          String predString = "";
          String objString = "";
          String subjString = "";
          LiteralOrONodeID s = triple.get(0);
          ONodeID sn = s.getONodeID();
          // first element in the vector is the subject of the triple
          subjString = sn.getResourceName();
          // second element is the predicate, save for later
          LiteralOrONodeID p = triple.get(1);
          // third element is the object. Find out whether it is a URI
          // or an anonymous node.
          LiteralOrONodeID o = triple.get(2);
          // in any case, check if it is a filtered predicate and, if so,
          // skip it.
          ONodeID pn = p.getONodeID();
          // A filtered predicate drops only its triple, not the object's expansion. Because the
          // object is never reached, a blank node seen only through such a predicate is not
          // followed either.
          if(isFilteredPredicate(pn.toString())) continue;
          if(o.isLiteral()) {
            objString = o.toString();
          } else {
            ONodeID on = o.getONodeID();
            // skip triples with system nodes
            if(isSystemURI(on.toString())) continue;
            if(on.isAnonymousResource()) {
              // use it as a link
              objString = on.getResourceName();
              if(!seenBNodes.contains(on)) {
                // Example: with A p _:b and _:b q "x", this queues the row for _:b, which yields
                // the lines "A p b." and "b q x." using resource names.
                addPredObjToQueue(queue,on);
                seenBNodes.add(on);
              }
            } else {
              objString = on.getResourceName();
            }
          }
          predString = p.getONodeID().getResourceName();
          // now do the deed:
          moleculeTextBuffer.append(subjString);
          moleculeTextBuffer.append(" ");
          moleculeTextBuffer.append(predString);
          moleculeTextBuffer.append(" ");
          moleculeTextBuffer.append(objString);
          moleculeTextBuffer.append(".\n");
          n_persubj++;
          n_sent++;
        }
        // A subject whose triples were all filtered produces no document and is not counted in
        // n_docs.
        if(moleculeTextBuffer.length()==0) continue;
        n_docs++;
        String moleculeText = moleculeTextBuffer.toString();
        // URL-encoding makes the name usable as a file name; for example "a/b c" becomes
        // "a%2Fb+c", so it cannot escape theDirectory.
        String docName = sanitize(molString);
        if(theCorpus!=null) {
          Document d = null;
          try {
            FeatureMap params = Factory.newFeatureMap();
            params.put("stringContent", moleculeText);
            d = (Document)Factory.createResource(DocumentImpl.class.getName(), 
                params, null, docName);
          } catch(ResourceInstantiationException e) {
            throw new ExecutionException("Problem creating new document",e);
          }
          theCorpus.add(d);
          // A non-null persistence id means the corpus is stored in a datastore. Unloading and
          // deleting the document there keeps the documents from all staying in memory while the
          // loop runs.
          if(theCorpus.getLRPersistenceId()!=null) {
            theCorpus.unloadDocument(d);
            Factory.deleteResource(d);
          }
        } else if(theDirectory!=null) {
          File theFile = new File(theDirectory,docName);
          try {
            FileUtils.writeStringToFile(theFile, moleculeText);
          } catch (IOException ex) {
            throw new ExecutionException("Could not write document "+theFile,ex);
          }
        } else {
          // This check runs only once a non-empty molecule exists, so an ontology that yields no
          // molecules finishes without error even when no output is set.
          throw new ExecutionException("Need a corpus or directory URL");
        }
      }
    } // for each Subject
    System.out.println("Processing ended, number of subj/docs/sent created: "+n_subj+"/"+n_docs+"/"+n_sent);
  }

  public void cleanup() {
    System.out.println("Running cleanup");
  }
  
  public static void main(String argv[]) throws GateException, MalformedURLException {
    // Arguments are: this plugin's directory, repository location, repository id, and an optional
    // output directory that defaults to ".". Any other count exits with status 1.
    if(argv.length<3 || argv.length>4) {
      System.err.println("Need 3 or 4 args: plugindir location repid[ dir]");
      System.exit(1);
    }
    String thisplugindir = argv[0];
    String location = argv[1];
    String repid = argv[2];
    String dir = ".";
    if(argv.length==4) {
      dir = argv[3];
    }
    File outDir = new File(dir);
    if(!outDir.exists()) {
      System.err.println("Directory does not exist: "+outDir.getAbsoluteFile());
      System.exit(1);
    }
    if(!outDir.isDirectory()) {
      System.err.println("Not a directory: "+outDir.getAbsolutePath());
      System.exit(1);
    }
    Gate.init();
    File pluginDir = new File(Gate.getGateHome(),"plugins");
    System.out.println("Plugins Dir is "+pluginDir.getAbsolutePath());   
    // Load the Ontology plugin
    System.out.println("Loading plugin: Ontology");
    // The Ontology plugin is registered from GATE home before the Sesame ontology class is created
    // by name below.
    Gate.getCreoleRegister().registerDirectories(new File(pluginDir,"Ontology").toURI().toURL());
    // Register this plugin
    System.out.println("Loading plugin: LarKC_Molecules");
    Gate.getCreoleRegister().registerDirectories(
            new File(thisplugindir).toURI().toURL());
    // Create the Ontology
    FeatureMap fm = Factory.newFeatureMap();
    fm.put("repositoryID",repid);
    fm.put("repositoryLocation",location);
    Ontology ontology = (Ontology) Factory.createResource(
            "gate.creole.ontology.impl.sesame.ConnectSesameOntology", fm);
    // Create the PR
    FeatureMap fm2 = Factory.newFeatureMap();
    fm2.put("ontology",ontology);
    fm2.put("directoryURL",outDir.toURI().toURL());
    // The directoryURL parameter is passed through the feature map, so directory validation
    // happens during resource creation.
    CreateMoleculeDocs thisPR = (CreateMoleculeDocs) Factory.createResource(
            "gate.creole.larkc.molecules.CreateMoleculeDocs", fm2);
    thisPR.init();
    thisPR.execute();
    thisPR.cleanup();
  } // main
  
  
  /**
   * Runs the molecule query for one node and appends each result row, in query order, to the tail
   * of the queue.
   */
  private void addPredObjToQueue(
          LinkedList<Vector<LiteralOrONodeID>> queue,
          ONodeID node) {
    // literal substitution, so characters like '$' in the node are kept as-is
    String q = getMoleculeQueryString.replace("YYY", node.toTurtle());
    OntologyTupleQuery moleculeQuery = 
      theOntology.createTupleQuery(q, OConstants.QueryLanguage.SERQL);
    while(moleculeQuery.hasNext()) {
      queue.add(moleculeQuery.next());
    }
  } // addPredObjToQueue
  
  
  /**
   * Matches the OWL, RDF, RDFS and XML Schema namespaces by prefix and a few specific URIs
   * exactly. It is applied to whole subjects, whose molecule is skipped, and to single objects,
   * whose triple is skipped.
   */
  private boolean isSystemURI(String uriString) {
    if(uriString.startsWith("http://www.w3.org/2002/07/owl") ||
       uriString.startsWith("http://www.w3.org/1999/02/22-rdf-syntax-ns") ||
       uriString.startsWith("http://www.w3.org/2000/01/rdf-schema") ||
       uriString.startsWith("http://www.w3.org/2001/XMLSchema") ||
       uriString.equals("http://proton.semanticweb.org/2005/04/protons#transitiveOver") ||
       // remove things like:
       // <net.sf.xtrans.logic.XLocation 
       // rdf:about="http://www.w3.org/TR/2004/REC-owl-semantics-20040210/">
       uriString.equals("http://www.w3.org/TR/2004/REC-owl-semantics-20040210/") ||
       uriString.equals("http://www.w3.org/TR/2004/REC-owl-test-20040210/") ||
       uriString.equals("http://www.w3.org/TR/2004/REC-owl-features-20040210/") ||
       uriString.equals("http://www.w3.org/2000/01/rdf-schema-more")
      ) return(true);
    return(false);
  } // isSystemURI
  
  
  private boolean isFilteredPredicate(String uriString) {
    // Exact matches only: these OWL restriction and version predicates are left out of molecule
    // text.
    if (uriString.equals("http://www.w3.org/2002/07/owl#onProperty") ||
        uriString.equals("http://www.w3.org/2002/07/owl#versionInfo") ||
        uriString.equals("http://www.w3.org/2002/07/owl#priorVersion") ||
        uriString.equals("http://www.w3.org/2002/07/owl#minCardinality") ||
        uriString.equals("http://www.w3.org/2002/07/owl#maxCardinality") ||
        uriString.equals("http://www.w3.org/2002/07/owl#cardinality")) return true;
    return false;
  } // isFilteredPredicate
  
  private String sanitize(String name) throws ExecutionException {
    try {
      // UTF-8 is always supported by Java, so in practice this catch is never reached.
      return(URLEncoder.encode(name, "UTF-8"));
    } catch (UnsupportedEncodingException ex) {
      throw new ExecutionException("Cannot URL-encode name: "+name);
    }
  } // sanitize
  
  
}
