// Stand-in for GATE's Ontology plugin, which no package registry serves: a language resource that
// connects to a repository on a Sesame server and answers SeRQL or SPARQL tuple queries on it. Only
// what this project calls works; the other Ontology methods throw UnsupportedOperationException.
package gate.creole.ontology.impl.sesame;

import gate.Resource;
import gate.creole.AbstractLanguageResource;
import gate.creole.ResourceInstantiationException;
import gate.creole.metadata.CreoleParameter;
import gate.creole.metadata.CreoleResource;
import gate.creole.ontology.*;
import gate.util.ClosableIterator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.openrdf.model.BNode;
import org.openrdf.model.Value;
import org.openrdf.query.BindingSet;
import org.openrdf.query.QueryLanguage;
import org.openrdf.query.TupleQueryResult;
import org.openrdf.repository.RepositoryConnection;
import org.openrdf.repository.http.HTTPRepository;

/**
 * Holds a Sesame HTTP connection opened in init, closed in cleanup and handed out by
 * getSesameRepositoryConnection, and createTupleQuery runs each query as soon as it is made,
 * wrapping the rows in a cursor of literals and nodes; unlike the GATE plugin, whose tuple queries
 * take bindings and are run by evaluate(), a query here cannot be bound, run again or read as
 * strings, since those methods throw.
 */
@CreoleResource(name = "ConnectSesameOntology",
    comment = "Connects to a repository on a Sesame server")
public class ConnectSesameOntology extends AbstractLanguageResource implements OntologyLR {
  private String repositoryLocation;
  private String repositoryID;
  private HTTPRepository repository;
  private RepositoryConnection connection;

  @CreoleParameter(comment = "The Sesame server URL, e.g. http://localhost:8080/openrdf-sesame")
  public void setRepositoryLocation(String repositoryLocation) {
    this.repositoryLocation = repositoryLocation;
  }

  public String getRepositoryLocation() {
    return repositoryLocation;
  }

  @CreoleParameter(comment = "The repository ID")
  public void setRepositoryID(String repositoryID) {
    this.repositoryID = repositoryID;
  }

  public String getRepositoryID() {
    return repositoryID;
  }

  @Override
  public Resource init() throws ResourceInstantiationException {
    try {
      repository = new HTTPRepository(repositoryLocation, repositoryID);
      repository.initialize();
      connection = repository.getConnection();
    } catch (Exception e) {
      throw new ResourceInstantiationException("Cannot connect to repository " + repositoryID
          + " at " + repositoryLocation, e);
    }
    return this;
  }

  @Override
  public void cleanup() {
    try {
      if (connection != null) connection.close();
      if (repository != null) repository.shutDown();
    } catch (Exception e) {
      System.err.println("Problem closing connection: " + e);
    }
  }

  public RepositoryConnection getSesameRepositoryConnection() {
    return connection;
  }

  /** Evaluates the query at once; each row comes back as a vector of its values. */
  public OntologyTupleQuery createTupleQuery(String query, OConstants.QueryLanguage language) {
    try {
      QueryLanguage ql = language == OConstants.QueryLanguage.SERQL ? QueryLanguage.SERQL : QueryLanguage.SPARQL;
      return new TupleQuery(connection.prepareTupleQuery(ql, query).evaluate());
    } catch (Exception e) {
      throw new GateOntologyException("Cannot evaluate query: " + query, e);
    }
  }

  /** The rows of an evaluated query. */
  private static class TupleQuery implements OntologyTupleQuery {
    private final TupleQueryResult result;

    TupleQuery(TupleQueryResult result) {
      this.result = result;
    }

    public boolean hasNext() {
      try {
        return result.hasNext();
      } catch (Exception e) {
        throw new GateOntologyException("Cannot read query result", e);
      }
    }

    public Vector<LiteralOrONodeID> next() {
      try {
        BindingSet row = result.next();
        Vector<LiteralOrONodeID> values = new Vector<LiteralOrONodeID>();
        for (String name : result.getBindingNames()) values.add(toValue(row.getValue(name)));
        return values;
      } catch (Exception e) {
        throw new GateOntologyException("Cannot read query result", e);
      }
    }

    public LiteralOrONodeID nextFirst() {
      return next().get(0);
    }

    public void close() {
      try {
        result.close();
      } catch (Exception e) {
        throw new GateOntologyException("Cannot close query result", e);
      }
    }

    public Vector<String> nextAsString() { throw unsupported(); }
    public void setBinding(String name, Literal value) { throw unsupported(); }
    public void setBinding(String name, ONodeID value) { throw unsupported(); }
    public void evaluate() { throw unsupported(); }
    public String nextFirstAsString() { throw unsupported(); }
  }

  /** URIs and blank nodes as a gate.creole.ontology.URI, literals as a Literal. */
  private static LiteralOrONodeID toValue(Value value) {
    if (value instanceof org.openrdf.model.Literal) {
      org.openrdf.model.Literal l = (org.openrdf.model.Literal) value;
      return new Node(l.getLanguage() == null ? new Literal(l.getLabel()) : new Literal(l.getLabel(), l.getLanguage()), null);
    }
    return new Node(null, new URI(value instanceof BNode ? ((BNode) value).getID() : value.stringValue(),
        value instanceof BNode));
  }

  /** A literal or a node. */
  private static class Node implements LiteralOrONodeID {
    private final Literal literal;
    private final ONodeID node;

    Node(Literal literal, ONodeID node) {
      this.literal = literal;
      this.node = node;
    }

    public boolean isLiteral() { return literal != null; }
    public boolean isONodeID() { return node != null; }
    public ONodeID getONodeID() { return node; }
    public Literal getLiteral() { return literal; }
    public String toString() { return isLiteral() ? literal.toString() : node.toString(); }
    public String toTurtle() { return isLiteral() ? literal.toTurtle() : node.toTurtle(); }
    public int hashCode() { return toTurtle().hashCode(); }
    public boolean equals(Object o) { return o instanceof Node && toTurtle().equals(((Node) o).toTurtle()); }
  }

  private static UnsupportedOperationException unsupported() {
    return new UnsupportedOperationException("Not part of the Ontology plugin stand-in");
  }

  public void cleanOntology() { throw unsupported(); }
  public String getOntologyData(byte a0) { throw unsupported(); }
  public void writeOntologyData(OutputStream a0, byte a1) { throw unsupported(); }
  public void writeOntologyData(OutputStream a0, OConstants.OntologyFormat a1, boolean a2) { throw unsupported(); }
  public void writeOntologyData(Writer a0, byte a1) { throw unsupported(); }
  public void writeOntologyData(Writer a0, OConstants.OntologyFormat a1, boolean a2) { throw unsupported(); }
  public void readOntologyData(InputStream a0, String a1, OConstants.OntologyFormat a2, boolean a3) { throw unsupported(); }
  public void readOntologyData(Reader a0, String a1, OConstants.OntologyFormat a2, boolean a3) { throw unsupported(); }
  public OURI getOntologyURI() { throw unsupported(); }
  public void setOntologyURI(OURI a0) { throw unsupported(); }
  public void resolveImports(Map<String, String> a0) { throw unsupported(); }
  public URL getURL() { throw unsupported(); }
  public void setURL(URL a0) { throw unsupported(); }
  public void store(File a0) throws IOException { throw unsupported(); }
  public void setDefaultNameSpace(String a0) { throw unsupported(); }
  public String getDefaultNameSpace() { throw unsupported(); }
  public void setVersion(String a0) { throw unsupported(); }
  public String getVersion() { throw unsupported(); }
  public void setOntologyAnnotation(AnnotationProperty a0, Literal a1) { throw unsupported(); }
  public List<Literal> getOntologyAnnotationValues(AnnotationProperty a0) { throw unsupported(); }
  public OClass addOClass(OURI a0, byte a1) { throw unsupported(); }
  public OClass addOClass(OURI a0) { throw unsupported(); }
  public OClass getOClass(ONodeID a0) { throw unsupported(); }
  public void removeOClass(OClass a0) { throw unsupported(); }
  public boolean containsOClass(ONodeID a0) { throw unsupported(); }
  public boolean containsOClass(OClass a0) { throw unsupported(); }
  public Set<OClass> getOClasses(boolean a0) { throw unsupported(); }
  public ClosableIterator<OClass> getOClassesIterator(boolean a0) { throw unsupported(); }
  public int getDistance(OClass a0, OClass a1) { throw unsupported(); }
  public OInstance addOInstance(OURI a0, OClass a1) { throw unsupported(); }
  public void removeOInstance(OInstance a0) { throw unsupported(); }
  public Set<OInstance> getOInstances() { throw unsupported(); }
  public ClosableIterator<OInstance> getOInstancesIterator() { throw unsupported(); }
  public Set<OInstance> getOInstances(OClass a0, byte a1) { throw unsupported(); }
  public Set<OInstance> getOInstances(OClass a0, OConstants.Closure a1) { throw unsupported(); }
  public ClosableIterator<OInstance> getOInstancesIterator(OClass a0, OConstants.Closure a1) { throw unsupported(); }
  public OInstance getOInstance(OURI a0) { throw unsupported(); }
  public boolean containsOInstance(OInstance a0) { throw unsupported(); }
  public boolean containsOInstance(OURI a0) { throw unsupported(); }
  public RDFProperty addRDFProperty(OURI a0, Set<OResource> a1, Set<OResource> a2) { throw unsupported(); }
  public Set<RDFProperty> getRDFProperties() { throw unsupported(); }
  public boolean isRDFProperty(OURI a0) { throw unsupported(); }
  public AnnotationProperty addAnnotationProperty(OURI a0) { throw unsupported(); }
  public Set<AnnotationProperty> getAnnotationProperties() { throw unsupported(); }
  public boolean isAnnotationProperty(OURI a0) { throw unsupported(); }
  public DatatypeProperty addDatatypeProperty(OURI a0, Set<OClass> a1, DataType a2) { throw unsupported(); }
  public Set<DatatypeProperty> getDatatypeProperties() { throw unsupported(); }
  public boolean isDatatypeProperty(OURI a0) { throw unsupported(); }
  public ObjectProperty addObjectProperty(OURI a0, Set<OClass> a1, Set<OClass> a2) { throw unsupported(); }
  public Set<ObjectProperty> getObjectProperties() { throw unsupported(); }
  public boolean isObjectProperty(OURI a0) { throw unsupported(); }
  public SymmetricProperty addSymmetricProperty(OURI a0, Set<OClass> a1) { throw unsupported(); }
  public Set<SymmetricProperty> getSymmetricProperties() { throw unsupported(); }
  public boolean isSymmetricProperty(OURI a0) { throw unsupported(); }
  public TransitiveProperty addTransitiveProperty(OURI a0, Set<OClass> a1, Set<OClass> a2) { throw unsupported(); }
  public Set<TransitiveProperty> getTransitiveProperties() { throw unsupported(); }
  public boolean isTransitiveProperty(OURI a0) { throw unsupported(); }
  public Set<RDFProperty> getPropertyDefinitions() { throw unsupported(); }
  public RDFProperty getProperty(OURI a0) { throw unsupported(); }
  public AnnotationProperty getAnnotationProperty(OURI a0) { throw unsupported(); }
  public DatatypeProperty getDatatypeProperty(OURI a0) { throw unsupported(); }
  public ObjectProperty getObjectProperty(OURI a0) { throw unsupported(); }
  public void removeProperty(RDFProperty a0) { throw unsupported(); }
  public MinCardinalityRestriction addMinCardinalityRestriction(RDFProperty a0, String a1) throws InvalidValueException { throw unsupported(); }
  public MaxCardinalityRestriction addMaxCardinalityRestriction(RDFProperty a0, String a1) throws InvalidValueException { throw unsupported(); }
  public CardinalityRestriction addCardinalityRestriction(RDFProperty a0, String a1) throws InvalidValueException { throw unsupported(); }
  public HasValueRestriction addHasValueRestriction(RDFProperty a0, OResource a1) { throw unsupported(); }
  public AllValuesFromRestriction addAllValuesFromRestriction(RDFProperty a0, OResource a1) { throw unsupported(); }
  public AllValuesFromRestriction addAllValuesFromRestriction(ObjectProperty a0, OClass a1) { throw unsupported(); }
  public SomeValuesFromRestriction addSomeValuesFromRestriction(RDFProperty a0, OResource a1) { throw unsupported(); }
  public AnonymousClass addAnonymousClass() { throw unsupported(); }
  public void setModified(boolean a0) { throw unsupported(); }
  public boolean isModified() { throw unsupported(); }
  public void addOntologyModificationListener(OntologyModificationListener a0) { throw unsupported(); }
  public void removeOntologyModificationListener(OntologyModificationListener a0) { throw unsupported(); }
  public void fireResourcePropertyValueChanged(OResource a0, RDFProperty a1, Object a2, int a3) { throw unsupported(); }
  public void fireResourceRelationChanged(OResource a0, OResource a1, int a2) { throw unsupported(); }
  public void fireOntologyResourceAdded(OResource a0) { throw unsupported(); }
  public void fireOntologyResourcesRemoved(String[] a0) { throw unsupported(); }
  public void fireOntologyReset() { throw unsupported(); }
  public void commitTransaction() { throw unsupported(); }
  public boolean transationStarted() { throw unsupported(); }
  public Object getSesameRepository() { throw unsupported(); }
  public String getSesameRepositoryID() { throw unsupported(); }
  public OResource getOResourceFromMap(String a0) { throw unsupported(); }
  public void addOResourceToMap(String a0, OResource a1) { throw unsupported(); }
  public void removeOResourceFromMap(String a0) { throw unsupported(); }
  public OResource getOResourceByName(String a0) { throw unsupported(); }
  public List<OResource> getOResourcesByName(String a0) { throw unsupported(); }
  public List<OResource> getAllResources() { throw unsupported(); }
  public List<OResource> getOResourcesWith(RDFProperty a0, Literal a1) { throw unsupported(); }
  public List<OResource> getOResourcesWith(RDFProperty a0, OResource a1) { throw unsupported(); }
  public String executeQuery(String a0) { throw unsupported(); }
  public OntologyBooleanQuery createBooleanQuery(String a0, OConstants.QueryLanguage a1) { throw unsupported(); }
  public OntologyTripleStore getOntologyTripleStore() { throw unsupported(); }
  public OURI createOURI(String a0) { throw unsupported(); }
  public OURI createOURIForName(String a0) { throw unsupported(); }
  public OURI generateOURI(String a0) { throw unsupported(); }
  public OURI generateOURI(String a0, String a1) { throw unsupported(); }
}
