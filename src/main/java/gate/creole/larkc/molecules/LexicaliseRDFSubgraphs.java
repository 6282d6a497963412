/*
 * Turns RDF data into plain text. triples2doc writes one "subject predicate object" line per
 * statement, and paths2doc writes one line per path with its values separated by spaces. The
 * lowerCaseNonUris flag and the newline flattening apply only to literals in paths2doc.
 */
package gate.creole.larkc.molecules;

import java.util.List;
import java.util.Vector;

import org.openrdf.model.BNode;
import org.openrdf.model.Literal;
import org.openrdf.model.Resource;
import org.openrdf.model.Statement;
import org.openrdf.model.URI;
import org.openrdf.model.Value;

public class LexicaliseRDFSubgraphs 
implements Lexicaliser 
{
	/**
	 * When true, paths2doc lowercases literal labels, and the no-argument constructor sets it to
	 * true; URIs, blank nodes and all triples2doc output keep their case.
	 */
	boolean lowerCaseNonUris;

	public LexicaliseRDFSubgraphs()
	{
		this.lowerCaseNonUris=true;
	}

	public LexicaliseRDFSubgraphs(boolean lowerCaseNonUris)
	{
		this.lowerCaseNonUris = lowerCaseNonUris;
	}

	public String triples2doc(List<Statement> triples)
	{
		StringBuffer buf = new StringBuffer();
		for (Statement triple : triples){
			Resource s = triple.getSubject();
			if (s instanceof URI){
				buf.append(s);
			}
			else{
				buf.append(s);
			}
			buf.append(" ");
			buf.append(triple.getPredicate());
			buf.append(" ");
			Value v = triple.getObject();
			if (v instanceof URI){
				buf.append(v);
			}
			else if (v instanceof Literal){
				// A literal object is written as its label alone, so its language tag or datatype
				// is dropped, and newlines in the label stay, which can spread one triple over
				// several lines.
				buf.append(((Literal)v).getLabel());
			}
			else
				buf.append(triple.getObject());
			buf.append("\n");
		}
		return buf.toString();
	}

	public String paths2doc(List<Vector<Value>> paths)
	{
		StringBuffer buf = new StringBuffer();
		for (Vector<Value> path : paths){
			for (Value v : path){
				if (v instanceof URI){
					buf.append(v);
				}
				else if (v instanceof BNode){
					buf.append(v);
				}
				else if (v instanceof Literal){
					String theLit = ((Literal)v).getLabel();
					// The pattern matches line feeds only; with lowercasing on, a label of Foo, a
					// line feed and Bar becomes "foo bar", so each path stays on one line.
					theLit = theLit.replaceAll("\\n", " ");
					if (lowerCaseNonUris)
						theLit = theLit.toLowerCase();
					buf.append(theLit); 
				}
				else
					buf.append(v);
				buf.append(" ");
			}
			buf.append("\n");
		}
		return buf.toString();
	}
}
