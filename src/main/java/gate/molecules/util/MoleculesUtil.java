package gate.molecules.util;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for turning space-separated molecule text back into N-Triples statements.
 */
public class MoleculesUtil {
	

	/**
	 * Restores the N-Triples statements of a molecule whose text consists of
	 * space separated words; the text is split on the representative URI.
	 * 
	 * @param repUri the representative URI of the molecule
	 * @param moleculeTxt the molecule text
	 * @return the restored statements, one per line
	 */
	public String restoreMoleculeStatements(String repUri, String moleculeTxt) {
		
		StringBuffer allStatements = new StringBuffer("");
		
		try {
			
			// Only one trailing newline is removed.
			if(moleculeTxt.endsWith("\n")) {
				moleculeTxt = moleculeTxt.substring(0, moleculeTxt.lastIndexOf("\n"));
			}
			
			//each statement; the URI is quoted, as split takes a regex
			String []sentences = moleculeTxt.split(Pattern.quote(repUri));
			// A set drops duplicate statements but does not keep their order.
			Set<String> allStatementsSet = new HashSet<String>();
			
			for (String sentence : sentences) {
				// Split gives an empty first piece when the text starts with the URI.
				if(!"".equals(sentence)) {
					
					String path = repUri+sentence;
					
					String []words = path.split(" ");
					
					int counter = 1;
					String previous = null;
					StringBuffer aStatement = new StringBuffer("");
					
					for(int i=0; i< words.length;i++) {
						
						String word = words[i];
						
						int isItLast = counter % 3;
						
						// A literal quote opens only for the first word or a word following a URI.
						if(word.startsWith("http")) {
							aStatement.append("<");
						} else if(word.startsWith("node")) {
							aStatement.append(MoleculesConstants.BNODE_IDENTIFIER);
						} else if(previous==null || previous.startsWith("http")) {
							aStatement.append("\"");
						}

						word = word.replaceAll("\\\\", Matcher.quoteReplacement("\\\\"));
						word = word.replaceAll("\"", "\\\\\"");
						
						aStatement.append(word);
						
						if(word.startsWith("http")) {
							aStatement.append(">");
						} else if(word.startsWith("node")) {
							// blank nodes need no closing bracket
						} else { // not a URI nor bnode.. a literal
							
							// A literal takes all remaining words of the sentence, so it must be
							// the last term. Only quotes are escaped in the appended words.
							if(previous==null || previous.startsWith("http")) {
								// first time it's a literal - we need to do this because prev is empty 
								// in the first iteration
								
								for (int j = i+1; j < words.length; j++) {
									String aWord = words[j];
									
									aWord = aWord.replaceAll("\"", "\\\\\"");
									
									aStatement.append(" "+aWord);
									
								} 
								
								aStatement.append("\"");
								
								aStatement.append(".\n");
								
								allStatementsSet.add(aStatement.toString());
								
								aStatement = new StringBuffer("");
								break;  // continue with the next one now
								
							}
							
						}
						
						aStatement.append(" ");
						
						// The closed statement's object is reused as the subject of the next one,
						// so a chain a p b q c yields two statements.
						if((isItLast==0) && (counter <= words.length || counter == 3)) { //take care of last one...
							aStatement.append(".\n");
							
							allStatementsSet.add(aStatement.toString());
							
							aStatement = new StringBuffer("");
							
							// the object starts the next statement as its subject
							if(word.startsWith("http")) {
								aStatement.append("<");
							} else if(word.startsWith("node")) {
								aStatement.append(MoleculesConstants.BNODE_IDENTIFIER);
							} else {
								word = word.replaceAll("\"", "\\\\\"");
							}

							aStatement.append(word);
							
							if(word.startsWith("http")) {
								aStatement.append(">");
							}
							
							aStatement.append(" ");
							
							counter = 1;
						}

						// fist element always goes, from the ones that are bigger can be skipped (prev is LITERAL)
						if( (previous == null) || isURLorBNode(previous)) {
							counter++;
						}
						
						//==== update current
						previous = word;
					}
				}
			}
				
			//concat all statements
			for (String st : allStatementsSet) {
				
				allStatements.append(st);
				
			}
			
		} catch(Throwable t) {
			t.printStackTrace();
		}
		
		// and return this
		return allStatements.toString();
	}
	
	/**
	 * True for words starting with "node", "http" or "www".
	 */
	boolean isURLorBNode(String string) {
		if(string.startsWith("node")) {
			return true;
		}
		if(string.startsWith("http")) {
			return true;
		}
		
		if(string.startsWith("www")) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Rebuilds each statement with backslashes doubled and quotes inside the literal escaped. It
	 * prints both versions and returns nothing.
	 */
	public static void testFindSubset(String ntStatements) {
		//see if we can reduce...
		String []eachOne = ntStatements.split(".\n");
		
		String newStatements = "";
		
		for (String one : eachOne) {
			
			// The literal runs from the first double quote to the last one, so inner quotes stay
			// inside it.
			int index = one.indexOf("\"");
			if(index > -1) {
				
				String []els = one.substring(0, index).trim().split(" ");
				
				// A statement is reported and dropped when the part before its literal is not
				// exactly a subject and a predicate.
				if(els.length != 2) {
					System.out.println("greskica!!!");
					continue;
				}
				
				//there's literal here
				int endIndex = one.lastIndexOf("\"");
				String inBetween = one.substring(index+1, endIndex);
				inBetween = inBetween.replaceAll("\\\\",  Matcher.quoteReplacement("\\\\"));
				inBetween = inBetween.replaceAll("\"", "\\\\\"");
				
				String subjectPred = one.substring(0, index);
				subjectPred = subjectPred.replaceAll("\\\\",  Matcher.quoteReplacement("\\\\"));
				
				String theNewOne = subjectPred + "\"" + inBetween + "\"";
				
				newStatements += theNewOne + ".\n";
				
			} else {
				one = one.replaceAll("\\\\",  Matcher.quoteReplacement("\\\\"));
				newStatements += one+".\n";
			}
			
		}
		
		System.out.println("ntStatements\n"+ntStatements);
		System.out.println("newStatements\n"+newStatements);
	}

	public static void main(String []args) {
		
		String ntStatements = 
				"<http://dbpedia.org/resource/Pangasinan_people>" +
				" <http://dbpedia.org/ontology/abstract>" +
				" \"The \\Pangasinan are the eighth largest \\Filipino ethnolinguistic group. They are the residents or indigenous peoples of the Province of Pangasinan, one of the provinces of the Republic of the Philippines, located on the west central area in the island of Luzon along Lingayen Gulf. The term Pangasinan can also referto the indigenous speakers of the Pangasinan language, or people of Pangasinan heritage. The name Pangasinan means \"land of salt\" or \"place of salt-making\"; it is derived from asin, the word for \"salt\" in the Pangasinan language. The Pangasinan people are also called taga-Pangasinan, which means \"from Pangasinan\" in the Pangasinan language. The estimated population of the Pangasinan people in the province of Pangasinan is 1.5 million. The rest of the population of the province are mostly Ilocanos and Sambal. Urduja was a legendary woman warrior who is regarded as a heroine in Pangasinan. Malong and Palaris fought for independence from Spanish rule. The first president of the Philippines of Pangasinan origin (and the first Protestant Philippine president), Fidel V. Ramos, was elected in 1992. Other prominent people of Pangasinan descent include lawmaker Jose de Venecia, Jr. , who was born in Dagupan City, Pangasinan; and the late actor and presidential candidate Fernando Poe, Jr. , whose father was from San Carlos City, Pangasinan.\".\n" +
				"<http://dbpedia.org/resource/Imelda_Marcos>" +
				" <http://dbpedia.org/property/religion>" +
				" \"Roman Catholicism\".\n" +
				"<http://dbpedia.org/resource/Imelda_Marcos>" +
				" <http://dbpedia.org/property/re>" +
				" <http://dbpedia.org/property/rej>.\n" +
				"<http://dbpedia.org/resource/Ala_\\(TN\\)> <http://dbpedia.org/property/re> <http://dbpedia.org/property/rej>.\n" +
				"<http://dbpedia.org/resource/Portugal> " +
				" \"1640-12-01\".";
		
		testFindSubset(ntStatements);
		
		
	}
	
}
