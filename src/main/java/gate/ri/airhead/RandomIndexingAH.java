/*
 * Finds the terms whose Random Indexing vectors lie closest, by cosine similarity, to a given term
 * in an sspace semantic space. The loaded space is kept in static fields together with the file it
 * came from, so every instance shares it and a different path triggers a reload. When the vectors
 * file does not exist, getSemanticSpace first builds it from corpusOrFile with RandomIndexingMain
 * and then loads it. findSimilarTerms sets the path, fetches the space, asks WordComparator for
 * the nearest words, prints them grouped by score and collects them into a set. The corpus and the
 * vector length must therefore be set before the first lookup on a missing file.
 */
package gate.ri.airhead;

import edu.ucla.sspace.common.SemanticSpace;
import edu.ucla.sspace.common.SemanticSpaceIO;
import edu.ucla.sspace.common.Similarity;
import edu.ucla.sspace.common.WordComparator;
import edu.ucla.sspace.mains.RandomIndexingMain;
import edu.ucla.sspace.util.SortedMultiMap;

import gate.creole.ontology.InvalidURIException;
import gate.creole.ontology.URI;
import gate.ri.RandomIndexing;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RandomIndexingAH implements RandomIndexing {
	
	/**
	 * loaded once for each file and shared by all instances
	 */
	private static SemanticSpace sspace;
	// the file sspace was loaded from
	private static String sspaceFilePath;
	
	/**
	 * Only a default: findSimilarTerms decides on lowercasing from its own parameter of the same
	 * name, not from this field.
	 */
	private boolean lowerCaseNonUris = true;
	
	/**
	 * Path that getSemanticSpace loads from and, when the file is missing, the output file the
	 * build writes.
	 */
	private String semanticSpaceFilePath;
	private int numberOfSimilarWords = 10;
	private String corpusOrFile;
	/**
	 * The output format and the vector length are used only when getSemanticSpace builds a missing
	 * vectors file.
	 */
	private String format = "sparse_binary";
	private long vectorLength = 1800L;
	private int seedLength = 4;
	
	public String getCorpusOrFile() {
		return corpusOrFile;
	}
	public void setCorpusOrFile(String corpusOrFile) {
		this.corpusOrFile = corpusOrFile;
	}
	
	public boolean isLowerCaseNonUris() {
		return lowerCaseNonUris;
	}
	public void setLowerCaseNonUris(boolean lowerCaseNonUris) {
		this.lowerCaseNonUris = lowerCaseNonUris;
	}
	
	public String getFilePath() {
		return semanticSpaceFilePath;
	}
	public void setFilePath(String filePath) {
		this.semanticSpaceFilePath = filePath;
	}
	public int getNumberOfSimilarWords() {
		return numberOfSimilarWords;
	}
	public void setNumberOfSimilarWords(int numberOfSimilarWords) {
		this.numberOfSimilarWords = numberOfSimilarWords;
	}
	/**
	 * Cosine similarity ranks the neighbours in findSimilarTerms.
	 */
	private Similarity.SimType similarityType = Similarity.SimType.COSINE;

	/**
	 * Loads the space once for each file. If the vectors file is missing, it is built from
	 * corpusOrFile with the current format and vector length, then loaded again by recursion.
	 * Other I/O errors, or a space that could not be built, leave the space null.
	 */
	public SemanticSpace getSemanticSpace(){
		// The null check comes first, so sspaceFilePath, still null before any load, is not
		// dereferenced; a path that differs from the cached one forces a reload.
		if(sspace == null || !sspaceFilePath.equals(semanticSpaceFilePath)) {
			// Cleared first, so a failed load leaves no space from a previous file behind.
			sspace = null;
			try {
				System.out.print("\nLoading sspace from "+semanticSpaceFilePath);
				sspace = SemanticSpaceIO.load(semanticSpaceFilePath);
				// Recorded only after a successful load, so later calls with this same path reuse
				// the cached space.
				sspaceFilePath = semanticSpaceFilePath;
				System.out.print("\nLoading sspace finished: "+sspace);
			} catch (IOException e) {
				System.out.print("The space could not be loaded..perhaps it does not exist?\n");
				
				// Only a missing file triggers a build; any other I/O error is printed and the
				// method returns null.
				if(e instanceof FileNotFoundException) {
					// generate RI of that corpus
					System.out.print("\nVectors file not found...generating them....");
					
					// With the defaults this passes --outputFormat=sparse_binary and
					// --vectorLength=1800, with the output file given as a bare argument, in the
					// form BuildIndex expects.
					String []args = {"--docFile="+corpusOrFile, "--outputFormat="+format, semanticSpaceFilePath, "--vectorLength="+vectorLength};
					System.out.print("\nPassing on these parameters: ");
					for (String arg : args) {
						System.out.print(arg+"\n");
					}
					RandomIndexingMain.main(args);
					// a space that could not be built, e.g. with no corpus set, is not loaded again
					if(!new File(semanticSpaceFilePath).exists()) {
						return null;
					}
					
					System.out.print("\n Now loading the space...");
					// The recursive call finds sspace still null and loads the file that was just
					// written.
					sspace = getSemanticSpace();
					
				}  else {
					e.printStackTrace();
				}
			}
		}
		
		return sspace;
	}

	/**
	 * Find similar terms for a term.
	 */
	public Set<String> findSimilarTerms(String vectorsFilePath, String term, int numberOfSimilarWords, boolean lowerCaseNonUris) {
		
		Set<String> similarTerms = new HashSet<String>();
		
		try {
			
			try {
				// A term that parses as a URI stays unchanged; any other term is lowercased only
				// when the parameter, not the field, asks for it.
				new URI(term, false);
				// do nothing - leave as is
			} catch (InvalidURIException e) {
				//this is not URI --> lowercase
				if(lowerCaseNonUris) {
					term = term.toLowerCase();
				}
			}
			
			
			long start = System.currentTimeMillis();
			long current = 0L;
			// Thrown here and caught below, so a null path prints a stack trace and returns the
			// empty set.
			if(vectorsFilePath==null) {
				throw new Exception("File path to the vectors file is null!");
			}
			// The space is cached, and loaded again only for another file.
			setFilePath(vectorsFilePath);
			
			sspace = getSemanticSpace();
			current = System.currentTimeMillis();
			// Elapsed time is shown in whole seconds by integer division, so 2500 ms prints as 2.
			System.out.print("\nVectors loaded for:"+((current - start)/1000)+" seconds\n");
			start = System.currentTimeMillis();
			
			WordComparator wc = new WordComparator();
			// Requests numberOfSimilarWords neighbours keyed by their cosine similarity; several
			// words can share a single score, hence the set of words for each key.
			SortedMultiMap<Double, String> map = wc.getMostSimilar(term, sspace, numberOfSimilarWords, similarityType);
			current = System.currentTimeMillis();
			System.out.print("Finding similar words for:"+((current - start)/1000)+" seconds\n");
			if(map != null) {
				// we have something to print...
				List<Double> keys = new ArrayList<Double>(map.keySet());
				System.out.print("For input word:"+term+"==============================\n");
				// Keys are sorted in ascending order, so the printout runs from the least to the
				// most similar word; the returned HashSet keeps no order.
				Collections.sort(keys);
				for (Double key : keys) {
					System.out.print("Similarity:"+key+"\n");
					Set<String> words = map.get(key);
					for (String word : words) {
						System.out.print(word+"\n");
						similarTerms.add(word);
					}
				}
			} else {
				System.out.println("No similar words found!");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return similarTerms;
	}
	
	public static void main(String []args) {
		// Arguments are the vectors file path, the term and, optionally, the number of similar
		// words; a non-numeric third argument throws NumberFormatException.
		String filePath = args[0];
		String term = args[1];
		
		int numberOfSimilarWords = 10;
		boolean lowerCaseNonUris = true;
		
		if(args.length > 2) {
			numberOfSimilarWords = new Integer(args[2]);
		}
		
		RandomIndexing ri = new RandomIndexingAH();
		// Lowercasing of non-URI terms is always on when run from the command line.
		ri.findSimilarTerms(filePath, term, numberOfSimilarWords, lowerCaseNonUris);
		
	}
	
	public int getSeedLength() {
		return seedLength;
	}
	public long getVectorLength() {
		return vectorLength;
	}
	public void setSeedLength(int seedLength) {
		this.seedLength = seedLength;
	}
	public void setVectorLength(long vectorLength) {
		this.vectorLength = vectorLength;
	}
	@Override
	public Set<String> findSimilarTermsForDoc(String filePath,
			String docVectorsFilePath, String document,
			int numberOfSimilarWords, boolean lowerCaseNonUris) {
		String message = "This method is not yet implemented using Airhead. Use SemanticVectors instead!";
		Set<String> set = new HashSet<String>();
		set.add(message);
		return set;
	}
	
	@Override
	public String getDocumentVectorsFilePath() {
		return null;
	}
	
	@Override
	public void setDocumentVectorsFilePath(String fileDocumentVectorsPath) {
	}
	
	@Override
	public List<String> findSimilarTerms4Terms(String filePath, String[] word,
			int numberOfSimilarWords, boolean lowerCaseNonUris) {
		System.out.println("This method needs to be implemented!!!");
		return null;
	}
	
}
