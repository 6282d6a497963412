package gate.molecules.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;

/**
 * Converts a tab-separated file of molecules into N-Triples, writing one statement per input line.
 */
public class GenerateNtStatements {
	
	public static AtomicInteger docCounter = new AtomicInteger(1);

	public static void main(String []args) {
		// reads tab separated molecules from a file, generates ntriples...
 
		   try{
		   // Open the input file
		    File file = new File("/home/jdoe/projects/larkc-extras/experiments/depth/bin/result2");
		    
		    FileInputStream fstream = new FileInputStream(file);

		    // Get the object of DataInputStream
		    DataInputStream in = new DataInputStream(fstream);
		    BufferedReader br = new BufferedReader(new InputStreamReader(in));
		    
		    BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter("/home/jdoe/projects/larkc-extras/experiments/depth/bin/result2.nt"));
		    
		    String molecule;
		    //Read File Line By Line
		    while ((molecule = br.readLine()) != null)   {
		    	
		    	// The counter is static, so ids start at 1 and keep rising across the whole run.
		    	Integer docid = docCounter.getAndIncrement();
		    	System.out.println("Starting doc: "+docid);
		    	
		    	// split the molecule into its elements
				String []els = molecule.split("\t");
				// A line with fewer than three fields, such as a blank line, holds no statement
				if(els.length < 3) {
					continue;
				}
				 
		    	// 1. el is DOCUMENT
		    	// 2. el is PREDICATE
				// 3. el is ELEMENT
				
				StringBuffer aTriple = new StringBuffer("");
				
				// The first two fields are always written as URIs.
				aTriple.append("<").append(els[0].trim()).append(">");
				
				aTriple.append("<").append(els[1].trim()).append(">");
				
				// Only objects starting with "http" become URIs. Anything else is written as a
				// quoted literal.
				if((els[2].trim()) != null && els[2].trim().startsWith("http")) {
					aTriple.append("<").append(els[2].trim()).append(">");
				} else {
					String inBetween = els[2].trim();
					// Backslashes are doubled before quotes are escaped, so the backslash added
					// for a quote is not doubled again: a\"b becomes a\\\"b.
					inBetween = inBetween.replaceAll("\\\\",  Matcher.quoteReplacement("\\\\"));
					inBetween = inBetween.replaceAll("\"","\\\\\"");
					
					
					aTriple.append("\"").append(inBetween).append("\"");
				}
				aTriple.append(" . \n");
				
				bufferedWriter.write(aTriple.toString());

		    }
		    System.out.println("Finished writing.");
		    
		    bufferedWriter.close();
		    //Close the input stream
		    br.close();
		    
		   }catch (IOException e){//Catch exception if any
		    e.printStackTrace();
		   }

		
	}
}
