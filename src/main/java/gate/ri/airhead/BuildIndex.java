/*
 * Command-line entry that echoes its arguments and hands them unchanged to the sspace
 * RandomIndexingMain, which builds the Random Indexing vectors file.
 */
package gate.ri.airhead;

import edu.ucla.sspace.mains.RandomIndexingMain;

public class BuildIndex {

	public static void main(String []args) {
	/*
	 * expects RandomIndexingMain arguments, e.g.
	 * --docFile=<corpus file> --outputFormat=sparse_binary <output file> --vectorLength=1000
	 */
		System.out.print("\nPassing on these parameters: ");
		for (String arg : args) {
			System.out.print(arg+"\n");
		}
		
		String corpusOrFile = args[0].split("=")[1];
		
		RandomIndexingMain.main(args);
		
		System.out.print("\n Finished generating vectors.");
		
	}
}
