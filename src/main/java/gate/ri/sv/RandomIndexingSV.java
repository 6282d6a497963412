/*
 * Answers "which terms are nearest" queries against Semantic Vectors stores.
 * findSimilarTermsForDoc, the two findSimilarTerms overloads and findSimilarTerms4TermsOld build a
 * command-line style argument array, check the vector files with checkTheVectorsFilePath, run
 * OurSearch.RunSearch, turn the results into words, and close the readers that OurSearch pulls out
 * of Search by reflection. findSimilarTerms4Terms instead writes the global Flags directly, keeps
 * its own static reader cache across calls, and picks a VectorSearcher from Flags.searchtype.
 * Flags and the static readers are shared by every instance, so concurrent calls see each other's
 * settings.
 */
package gate.ri.sv;

import gate.ri.RandomIndexing;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import pitt.search.semanticvectors.CloseableVectorStore;
import pitt.search.semanticvectors.CompoundVectorBuilder;
import pitt.search.semanticvectors.Flags;
import pitt.search.semanticvectors.LuceneUtils;
import pitt.search.semanticvectors.ObjectVector;
import pitt.search.semanticvectors.SearchResult;
import pitt.search.semanticvectors.VectorSearcher;
import pitt.search.semanticvectors.VectorStoreReader;
import pitt.search.semanticvectors.VectorUtils;
import pitt.search.semanticvectors.ZeroVectorException;

public class RandomIndexingSV implements RandomIndexing  {

	static Log logger = LogFactory.getLog(RandomIndexingSV.class);

	/**
	 * Takes the search file before the query file, the reverse of the threshold overload of
	 * findSimilarTerms. The whole queryTerms string goes in as one final argument. With
	 * caseSensitive false the copy drops element 0, so the five arguments are "-queryvectorfile",
	 * query path, "-searchvectorfile", search path, terms.
	 */
	public Set<String> findSimilarTermsForDoc(String searchVectorFile, String queryVectorFile, String queryTerms, 
		int noSimilar, boolean caseSensitive) {
		
		
		String[] queryTermsArray = new String[6];
		queryTermsArray[0] = new String("-matchcase"); // handle the "match case" option
		queryTermsArray[1] = new String("-queryvectorfile");
		queryTermsArray[2] = queryVectorFile;
		queryTermsArray[3] = new String("-searchvectorfile");
		queryTermsArray[4] = searchVectorFile;
		queryTermsArray[5] = queryTerms;
		if (!caseSensitive) {
			// without "-matchcase" the search lowercases the query
			queryTermsArray = Arrays.copyOfRange(queryTermsArray, 1, queryTermsArray.length);
		}
			
		//check whether the target path exists; if not, then generate vectors
		checkTheVectorsFilePath(searchVectorFile);
		checkTheVectorsFilePath(queryVectorFile);
		
		LinkedList<SearchResult> results = OurSearch.RunSearch(queryTermsArray, noSimilar);
		
		Set<String> similarWords = processResults(results);
	
		OurSearch.getQueryVecReader().close();
		
		// When both Flags name the same file, the two readers are treated as one store (see
		// findSimilarTerms4Terms), so only the query reader is closed.
		if (!Flags.queryvectorfile.equals(Flags.searchvectorfile)) {
			OurSearch.getSearchVecReader().close();
		}
		return similarWords;
	}




	/**
	 * Unlike the other variants this always passes "-matchcase" and also passes a minimum score
	 * and a result count. For example, threshold 0.5f and noSimilar 20 become "0.5" and "20", and
	 * queryTerms "king queen" yields 11 arguments: 9 options followed by "king" and "queen".
	 */
	public Set<String> findSimilarTerms(String queryVectorFile, String searchVectorFile, String queryTerms, int noSimilar, float threshold){
		
		

		
		String[] queryTermsTemplate = new String[10];
		queryTermsTemplate[0] = new String("-matchcase"); // handle the "match case" option
		queryTermsTemplate[1] = new String("-queryvectorfile");
		queryTermsTemplate[2] = queryVectorFile;
		queryTermsTemplate[3] = new String("-searchvectorfile");
		queryTermsTemplate[4] = searchVectorFile;
		queryTermsTemplate[5] = "-searchresultsminscore";
		queryTermsTemplate[6] = new Float(threshold).toString();
		queryTermsTemplate[7] = "-numsearchresults";
		queryTermsTemplate[8] = new Integer(noSimilar).toString();
		queryTermsTemplate[9] = queryTerms;
		
		// Splitting on a single space turns doubled spaces into empty words: "a  b" gives "a", "",
		// "b". Trailing empty strings are dropped by String.split.
		String[] queryWords = queryTerms.split(" ");

		String[] queryTermsArray = new String[9 + queryWords.length]; //we need to expand the queryTermsArray to fit new queryWords
		
		for (int j = 0; j < 9; j++) {
			queryTermsArray[j] = queryTermsTemplate[j];
		}
		int r = 0;
		for(int j = 9; j < 9 + queryWords.length; j++) { //here we add the query words to queryTermsArray
			queryTermsArray[j] = queryWords[r];
			r++;
		}

		// Echoes the final argument array to standard output, one element per line.
		for (String s : queryTermsArray) System.out.println("args:" + s);

		//check whether the target path exists; if not, then generate vectors
		checkTheVectorsFilePath(queryVectorFile);
		checkTheVectorsFilePath(searchVectorFile);
		
		LinkedList<SearchResult> results = OurSearch.RunSearch(queryTermsArray, noSimilar);
		
		Set<String> similarWords = processResults(results);

		OurSearch.getQueryVecReader().close();

		if (!Flags.queryvectorfile.equals(Flags.searchvectorfile)) {
			OurSearch.getSearchVecReader().close();
		}

		return similarWords;
	}
	
	/**
	 * Tests existence by opening and at once closing the file. A FileNotFoundException, which is
	 * also thrown for a directory or an unreadable file, leads to generateVectors. Any other
	 * IOException is only printed, and the method never throws to its caller.
	 */
	void checkTheVectorsFilePath(String filePath) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(new File(filePath));
			fis.close();
		} catch (FileNotFoundException e) {
			generateVectors();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses filePath as both the query and the search store, so the Flags check before closing
	 * normally finds them equal and closes a single reader.
	 */
	public Set<String> findSimilarTerms(String filePath, String term, int noSimilar, boolean caseSensitive) {
		
		//generate input array for VectorTools search
		String[] queryTerms = new String[5];
		queryTerms[0] = new String("-queryvectorfile");
		queryTerms[1] = filePath;
		queryTerms[2] = new String("-searchvectorfile");
		queryTerms[3] = filePath;
		queryTerms[4] = term;
		
		//check whether the target path exists; if not, then generate vectors
		checkTheVectorsFilePath(filePath);
		
		LinkedList<SearchResult> results = OurSearch.RunSearch(queryTerms, noSimilar);

		
		Set<String> similarWords = processResults(results);
	
		OurSearch.getQueryVecReader().close();
		
		if (!Flags.queryvectorfile.equals(Flags.searchvectorfile)) {
			OurSearch.getSearchVecReader().close();
		}

		return similarWords;
	}

	/**
	 * Each term is its own argument after "-numsearchresults". For example, terms {"a","b"} with
	 * noSimilarPerTerm 5 gives 8 arguments. Unlike processResults, the words keep the searcher's
	 * order and duplicates stay.
	 */
	public List<String> findSimilarTerms4TermsOld(String filePath, String[] terms, int noSimilarPerTerm, boolean caseSensitive) {
		
		//generate input array for VectorTools search
		List<String> queryTerms = new ArrayList<String>();
		queryTerms.add(new String("-queryvectorfile"));
		queryTerms.add(filePath);
		queryTerms.add(new String("-searchvectorfile"));
		queryTerms.add(filePath);
		queryTerms.add(new String("-numsearchresults"));
		queryTerms.add("" + noSimilarPerTerm);
		for(String term : terms) {
			queryTerms.add(term);
		}
		String[] queryTermsArray = queryTerms.toArray(new String[0]);
		
		//check whether the target path exists; if not, then generate vectors
		checkTheVectorsFilePath(filePath);
		
		LinkedList<SearchResult> results = OurSearch.RunSearch(queryTermsArray, noSimilarPerTerm);
		List<String> similarWords = new ArrayList<String>();
		for(SearchResult result: results) {
			String word = ((ObjectVector) result.getObject()).getObject().toString();
			System.out.println(result.getScore() + ":" + word);
			similarWords.add(word);
		}
	
		OurSearch.getQueryVecReader().close();
		
		if (!Flags.queryvectorfile.equals(Flags.searchvectorfile)) {
			OurSearch.getSearchVecReader().close();
		}

		return similarWords;
	}
	
	/**
	 * Reader cache used only by findSimilarTerms4Terms and closeVectorSpaces. It survives across
	 * calls and instances because it is static.
	 */
	static private CloseableVectorStore queryVecReader = null;
	static private CloseableVectorStore searchVecReader = null;
	// the files the two readers above were opened from
	static private String queryVecReaderFile = null;
	static private String searchVecReaderFile = null;
	/**
	 * Rebuilt on each findSimilarTerms4Terms call when an index path is set, then handed to every
	 * searcher and query builder.
	 */
	static private LuceneUtils luceneUtils;

	/**
	 * Holds the searcher from the most recent findSimilarTerms4Terms call. It is replaced on each
	 * search.
	 */
	VectorSearcher vecSearcher = null;
	
	/**
	 * Returns the neighbours of the combined query terms in the searcher's ranking order. The
	 * result is an empty list when the search type is unknown, when it is "printquery", or when
	 * the query vector is zero.
	 */
	public List<String> findSimilarTerms4Terms(String filePath, String[] queryTerms, int neighbours, boolean caseSensitive) {
	
			// Overwrites the global query file; the search file follows it while it is empty or
			// the same as the query file.
			if (Flags.searchvectorfile.equals("") || Flags.searchvectorfile.equals(Flags.queryvectorfile)) Flags.searchvectorfile = filePath;
			Flags.queryvectorfile = filePath;
			
			try {
				// Once loaded, a store is reused on later calls while its file stays the same.
				if (queryVecReader == null || !Flags.queryvectorfile.equals(queryVecReaderFile)) {
			        queryVecReader = VectorStoreReader.openVectorStore(Flags.queryvectorfile);
			        queryVecReaderFile = Flags.queryvectorfile;
			        logger.info("Opening query vector store from file: "+Flags.queryvectorfile);
			      } else {
			        logger.info("Query vector file already loaded...");
			      }
				
				// The search reader aliases the query store when the files match, so one open
				// store serves both roles. For that reason the close code skips the search reader
				// when the files are equal.
				if (Flags.queryvectorfile.equals(Flags.searchvectorfile)) {
				      searchVecReader = queryVecReader;
				      searchVecReaderFile = Flags.searchvectorfile;
				    } else {
				      if (searchVecReader == null || !Flags.searchvectorfile.equals(searchVecReaderFile)) {
				        searchVecReader = VectorStoreReader.openVectorStore(Flags.searchvectorfile);
				        searchVecReaderFile = Flags.searchvectorfile;
				        logger.info("Opening search vector store from file: "+Flags.searchvectorfile);
				      }
				    }
				
				// If opening the index fails, luceneUtils keeps whatever value an earlier call
				// left.
				if (Flags.luceneindexpath != "") {
					try {
						luceneUtils = new LuceneUtils(Flags.luceneindexpath);
					} catch (IOException e) {
						logger.info("Couldn't open Lucene index at " + Flags.luceneindexpath);
					}
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		
		// Lowercases a copy so the caller's array is not changed; for example "Paris" becomes
		// "paris". Case-sensitive calls pass the terms through untouched.
		if (!caseSensitive) {
			queryTerms = queryTerms.clone();
			for (int i = 0; i < queryTerms.length; i++) queryTerms[i] = queryTerms[i].toLowerCase();
		}
		LinkedList<SearchResult> results = new LinkedList<SearchResult>();
		// Each branch builds a different VectorSearcher over the same readers and terms. A
		// ZeroVectorException is logged and leaves results as the empty list created above.
		if (Flags.searchtype.equals("sum")) {
			try {
				vecSearcher = new VectorSearcher.VectorSearcherCosine(queryVecReader, searchVecReader, luceneUtils, queryTerms);
				logger.info("Searching term vectors, searchtype SUM ... \n");
				results = vecSearcher.getNearestNeighbors(neighbours);
			} catch (ZeroVectorException e) {
				logger.info(e.getMessage());
			}
		} else 
		if (Flags.searchtype.equals("sparsesum")) {
			try {
				vecSearcher = new VectorSearcher.VectorSearcherCosineSparse(queryVecReader, searchVecReader, luceneUtils, queryTerms);
				logger.info("Searching term vectors, searchtype SPARSESUM ... ");
				results = vecSearcher.getNearestNeighbors(neighbours);
			} catch (ZeroVectorException e) {
				logger.info(e.getMessage());
			}
		} else 
		if (Flags.searchtype.equals("tensor")) {
			try {
				vecSearcher = new VectorSearcher.VectorSearcherTensorSim(queryVecReader, searchVecReader, luceneUtils, queryTerms);
				logger.info("Searching term vectors, searchtype TENSOR ... ");
				results = vecSearcher.getNearestNeighbors(neighbours);
			} catch (ZeroVectorException e) {
				logger.info(e.getMessage());
			}
		} else 
		if (Flags.searchtype.equals("convolution")) {
			try {
				vecSearcher = new VectorSearcher.VectorSearcherConvolutionSim(queryVecReader, searchVecReader, luceneUtils, queryTerms);
				logger.info("Searching term vectors, searchtype CONVOLUTION ... ");
				results = vecSearcher.getNearestNeighbors(neighbours);
			} catch (ZeroVectorException e) {
				logger.info(e.getMessage());
			}
		} else 
		if (Flags.searchtype.equals("subspace")) {
			try {
				vecSearcher = new VectorSearcher.VectorSearcherSubspaceSim(queryVecReader, searchVecReader, luceneUtils, queryTerms);
				logger.info("Searching term vectors, searchtype SUBSPACE ... ");
				results = vecSearcher.getNearestNeighbors(neighbours);
			} catch (ZeroVectorException e) {
				logger.info(e.getMessage());
			}
		} else 
		if (Flags.searchtype.equals("maxsim")) {
			try {
				vecSearcher = new VectorSearcher.VectorSearcherMaxSim(queryVecReader, searchVecReader, luceneUtils, queryTerms);
				logger.info("Searching term vectors, searchtype MAXSIM ... ");
				results = vecSearcher.getNearestNeighbors(neighbours);
			} catch (ZeroVectorException e) {
				logger.info(e.getMessage());
			}
		} else
		if (Flags.searchtype.equals("permutation")) {
			try {
				vecSearcher = new VectorSearcher.VectorSearcherPerm(queryVecReader, searchVecReader, luceneUtils, queryTerms);
				logger.info("Searching term vectors, searchtype PERMUTATION ... ");
				results = vecSearcher.getNearestNeighbors(neighbours);
			} catch (ZeroVectorException e) {
				logger.info(e.getMessage());
			}
		} else
		if (Flags.searchtype.equals("balanced_permutation")) {
			try {
				vecSearcher = new VectorSearcher.BalancedVectorSearcherPerm(queryVecReader, searchVecReader, luceneUtils, queryTerms);
				logger.info("Searching term vectors, searchtype BALANCED_PERMUTATION ... ");
				results = vecSearcher.getNearestNeighbors(neighbours);
			} catch (ZeroVectorException e) {
				logger.info(e.getMessage());
			}
		} else 
		if (Flags.searchtype.equals("printquery")) {
			// Prints the built query vector instead of searching and returns at once with no
			// words.
			VectorUtils.printVector(CompoundVectorBuilder.getQueryVector(queryVecReader, luceneUtils, queryTerms));
			List<String> emptyResultSet = new ArrayList<String>();
			return emptyResultSet;
		} else {
			logger.info("Search type unrecognized ...");
		}
		
		List<String> similarWords = new ArrayList<String>();
		for (SearchResult result: results) {
			String word = ((ObjectVector) result.getObject()).getObject().toString();
			System.out.println(result.getScore() + ":" + word);
			similarWords.add(word);
		}
		return similarWords;
	}

	/**
	 * Collects the words into a HashSet, so repeated words collapse and ranking order is lost.
	 * Each "score:word" line goes to standard output, while the header or the "No search output."
	 * note goes to standard error. Empty results give an empty set.
	 */
	Set<String> processResults(List<SearchResult> results) {
		Set<String> similarWords = new HashSet<String>();
		if (results.size() > 0) {
		System.err.println("Search output follows ...");
			for (SearchResult result: results) {
				String word = ((ObjectVector) result.getObject()).getObject().toString();
				System.out.println(result.getScore() + ":" + word);
				similarWords.add(word);
			}
		} else {
			System.err.println("No search output.");
		}
		return similarWords;
	
	}
	//an internal method to generate the vectors; not implemented yet
	void generateVectors() {
	}
	
	/**
	 * Closes the cached static readers; the search reader is closed only when its file differs
	 * from the query file, as it then is a separate store. A later search opens them again.
	 */
	void closeVectorSpaces(){
		queryVecReader.close();
		
		if (!Flags.queryvectorfile.equals(Flags.searchvectorfile)) {
			searchVecReader.close();
		}
		// Setting the readers to null makes the cache check in findSimilarTerms4Terms reopen them,
		// even though the remembered file names are left in place.
		queryVecReader = null;
		searchVecReader = null;

	}

	/**
	 * Plain properties, read and written in the shown code only through the accessors below.
	 */
	String docVectorsFilePath;
	String filePath;
	int numberOfSimilarWords;
	private String corpusOrFile;
	
	public String getDocumentVectorsFilePath() {
		return docVectorsFilePath;
	}
	public void setDocumentVectorsFilePath(String docVectorsFilePath) {
		this.docVectorsFilePath = docVectorsFilePath;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	/**
	 * @return the corpusOrFile
	 */
	public String getCorpusOrFile() {
		return corpusOrFile;
	}
	/**
	 * @param corpusOrFile the corpusOrFile to set
	 */
	public void setCorpusOrFile(String corpusOrFile) {
		this.corpusOrFile = corpusOrFile;
	}
	public int getNumberOfSimilarWords() {
		return numberOfSimilarWords;
	}
	public void setNumberOfSimilarWords(int numberOfSimilarWords) {
		this.numberOfSimilarWords = numberOfSimilarWords;
	}

	/**
	 * Defaults returned until the setters change them: 1800 for vector length and 4 for seed
	 * length.
	 */
	private long vectorLength = 1800;
	private int seedLength = 4;
	
	public int getSeedLength() {
		return seedLength;
	}
	
	public long getVectorLength() {
		return vectorLength;
	}
	public void setSeedLength (int seedLength) {
		this.seedLength = seedLength;
	}

	public void setVectorLength(long vectorLength) {
		this.vectorLength = vectorLength;
	}


}
