package gate.creole.larkc.molecules;

import java.io.StringReader;
import java.util.UUID;

import org.openrdf.repository.RepositoryConnection;
import org.openrdf.repository.config.RepositoryConfig;
import org.openrdf.repository.http.HTTPRepository;
import org.openrdf.repository.manager.RemoteRepositoryManager;
import org.openrdf.repository.sail.config.SailRepositoryConfig;
import org.openrdf.rio.RDFFormat;
import org.openrdf.sail.memory.config.MemoryStoreConfig;

/** Memory repositories on the Sesame server that the setting sesame.url names. */
public class TestRepository {
  public static final String URL = System.getProperty("sesame.url", "http://localhost:18080/openrdf-sesame");

  /** London, the capital of England, each with a label; England with a population. */
  public static final String DATA = "@prefix ex: <http://example.org/> .\n"
      + "@prefix rdfs: <http://www.w3.org/2000/01/rdf-schema#> .\n"
      + "ex:London ex:capitalOf ex:England ; rdfs:label \"London\" .\n"
      + "ex:England rdfs:label \"England\" ; ex:population \"53 Million\" .\n";

  /** Creates a repository with a new ID, loads the Turtle into it and gives its ID. */
  public static String create(String turtle) throws Exception {
    String id = "test-" + UUID.randomUUID();
    RemoteRepositoryManager manager = new RemoteRepositoryManager(URL);
    manager.initialize();
    manager.addRepositoryConfig(new RepositoryConfig(id, new SailRepositoryConfig(new MemoryStoreConfig())));
    manager.shutDown();
    HTTPRepository repository = new HTTPRepository(URL, id);
    repository.initialize();
    RepositoryConnection connection = repository.getConnection();
    connection.add(new StringReader(turtle), "http://example.org/", RDFFormat.TURTLE);
    connection.close();
    repository.shutDown();
    return id;
  }

  /** The repository's statements as N-Triples. */
  public static String statements(String id) throws Exception {
    java.net.URL url = new java.net.URL(URL + "/repositories/" + id + "/statements");
    java.net.URLConnection c = url.openConnection();
    c.setRequestProperty("Accept", "text/plain");
    return org.apache.commons.io.IOUtils.toString(c.getInputStream(), "UTF-8");
  }
}
