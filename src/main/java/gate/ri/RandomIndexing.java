/*
 * Contract for Random Indexing back ends: setters hold the vectors file, the document vectors
 * file, the corpus, the vector and seed lengths and the result count, while the find methods
 * return the terms most similar to one word, to several words or to a document.
 */
package gate.ri;

import java.util.List;
import java.util.Set;

public interface RandomIndexing {

	String getFilePath();
	void setFilePath(String filePath);
	
	String getDocumentVectorsFilePath();
	void setDocumentVectorsFilePath(String fileDocumentVectorsPath);
	
	int getNumberOfSimilarWords();
	void setNumberOfSimilarWords(int n);
	
	void setVectorLength(long vl);
	long getVectorLength();

	
	void setSeedLength(int length);
	int getSeedLength();
	
	void setCorpusOrFile(String file);
	String getCorpusOrFile();
	
	/**
	 * In the Airhead implementation, filePath names the vectors file and lowerCaseNonUris
	 * lowercases terms that are not URIs.
	 */
	Set<String> findSimilarTerms(String filePath, String word, int numberOfSimilarWords, boolean lowerCaseNonUris);
	
	List<String> findSimilarTerms4Terms(String filePath, String[] words, int numberOfSimilarWords, boolean lowerCaseNonUris);
	
	Set<String> findSimilarTermsForDoc(String filePath, String docVectorsFilePath, String document, int numberOfSimilarWords, boolean lowerCaseNonUris);
}
