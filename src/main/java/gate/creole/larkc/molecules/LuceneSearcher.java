/*
 * Searches a local Lucene index whose documents hold a representative URI in the path field, text
 * in the contents field and stored statements in the moleculeStatements field. The constructor
 * opens one read-only reader and searcher that both lookups share. findRepresentativeUrisForQuery
 * maps a phrase to path values, and findStatementsForRepresentativeUri maps one path value to its
 * statements, so the two can be chained. close releases the reader and searcher when the caller is
 * done.
 */
package gate.creole.larkc.molecules;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.KeywordAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

public class LuceneSearcher {


  static Log logger = LogFactory.getLog(LuceneSearcher.class);
  
	/**
	 * These are set by init; if init fails they stay null, and the searches then throw
	 * NullPointerException, which their catch blocks do not handle.
	 */
	IndexReader reader;
	Searcher searcher;
	File index;

	public LuceneSearcher(String pathToLuceneIndex)
	{
		init(pathToLuceneIndex);
	}

	public Set<String> findStatementsForRepresentativeUri(String repUri, Integer max){
      Set<String> statements = new HashSet<String>();
  		try {
  			// KeywordAnalyzer keeps the quoted URI as one token, so a document matches only when
  			// its path term equals the whole URI.
  			Analyzer analyzer = new KeywordAnalyzer();
  			QueryParser parser = new QueryParser(Version.LUCENE_CURRENT,
  					"path", analyzer);

  			Query query = parser.parse("\""+repUri+"\"");

  			// A one-hit search first reads totalHits, max overrides that count when given, and the
  			// search is then repeated with the result. Example: with 7 hits, max null fetches 7
  			// and max 3 fetches 3, while max 0 or a negative max skips the repeat and keeps the
  			// first search's single hit.
  			TopDocs result = searcher.search(query, 1);
  			int freq = result.totalHits;
  			if (max != null)
  				freq = max;
  			if (freq > 0)
  				result = searcher.search(query, freq);
  			ScoreDoc[] hits = result.scoreDocs;

  			System.out.println("For " + query.toString() + " found hits : " + result.totalHits + " max:" + max);

  			for (ScoreDoc hit : hits) {
  				Document doc = searcher.doc(hit.doc);
  				searcher.explain(query, hit.doc);
  				// The set merges duplicate statement strings, a document without the field adds
  				// null, and the explanation is computed but not used.
  				statements.add(doc.get("moleculeStatements"));
  			}
            return statements;
		} catch (CorruptIndexException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
        // After a printed error, whatever was collected before the failure is returned, so an
        // empty set can mean either no match or a failed search.
        return statements;
	 }//eo findStatementsForRepresentativeUri


	public Set<String> findRepresentativeUrisForQuery(String queryString, Integer max){
	  Set<String> uris = new HashSet<String>();
      try {
			Analyzer analyzer = new KeywordAnalyzer();
			QueryParser parser = new QueryParser(Version.LUCENE_CURRENT,
					"contents", analyzer);

			Query query = parser.parse("\""+queryString+"\"");

			TopDocs result = searcher.search(query, 1);
			int freq = result.totalHits;
			if (max != null)
				freq = max;
			if (freq > 0)
				result = searcher.search(query, freq);
			ScoreDoc[] hits = result.scoreDocs;

			System.out.println("For " + query.toString() + " found hits : " + result.totalHits + " max:" + max);

			for (ScoreDoc hit : hits) {
				Document doc = searcher.doc(hit.doc);
				searcher.explain(query, hit.doc);
				uris.add(doc.get("path"));
			}
            return uris;
		} catch (CorruptIndexException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
        return uris;
	 }//eo findRepresentativeUrisForQuery


		     public void init(String fullPathToIndex) {
				index = new File(fullPathToIndex);
				try {
					// Because of the null checks, a second init call only changes index and keeps
					// the reader opened on the first path.
					if (reader == null) {
						reader = IndexReader.open(FSDirectory.open(index), true);
					}
					if (searcher == null) {
						searcher = new IndexSearcher(reader);
					}
				} catch (CorruptIndexException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		     
		     
		     public void close(){
		    	 if (reader != null){
		    		 try {
						// The searcher is closed only when a reader exists, and not at all if
						// closing the reader throws.
						reader.close();
						if (searcher != null)
							searcher.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
		    	 }
		    	 
		     }

		     
		     /**
		      * Takes the index directory as args[0] and fetches at most one statement set for each
		      * sample URI, printing the hit counts.
		      */
		     public static void main(String[] args){
		    	 String pathToIndex = args[0];
		    	 LuceneSearcher s = new LuceneSearcher(pathToIndex); 
		    	 String[] uris = {
		    			 "http://dbpedia.org/class/yago/L(a",
		    			 "http://upload.wikimedia.org/wikipedia/commons/5/5b/DickieMoore.PNG",
		    			 "http://en.wikipedia.org/wiki/Surinamese_diaspora",
		    			 "http://en.wikipedia.org/wiki/Welsh_National_League_%28Wrexham_Area%29_Premier_Division_clubs"
		    	 };
		    	 for (String repUri: uris)
		    	 {
		    		 s.findStatementsForRepresentativeUri(repUri, 1);
		    	 }
		    	 s.close();
		     }//eo main
}
