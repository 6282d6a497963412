/*
 * Marker interface with no methods, implemented by LexicaliseRDFSubgraphs.
 */
package gate.creole.larkc.molecules;

public interface Lexicaliser {
}
