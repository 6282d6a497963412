// Stand-in for GATE's Ontology plugin, which no package registry serves: a Sesame-backed ontology
// that hands out its repository connection.
package gate.creole.ontology.impl.sesame;

import gate.creole.ontology.Ontology;

import org.openrdf.repository.RepositoryConnection;

public interface OntologyLR extends Ontology {
  RepositoryConnection getSesameRepositoryConnection();
}
