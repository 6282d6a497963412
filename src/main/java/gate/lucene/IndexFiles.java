/*
 * Builds a Lucene index from every readable file under a directory, either one Lucene document per
 * file or one per line. main parses positional arguments and opens an IndexWriter whose analyzer
 * splits on whitespace without lowercasing. It then hands the directory to one of two recursive
 * walkers, and afterwards optimises and closes the index. The per-line walker reads the static
 * docStartsWithURL flag set by main to store a leading URI as an unanalyzed path field, can add
 * molecule statements from MoleculesUtil, and lowercases the line itself into contents. The static
 * counters number files and lines across the whole run for progress output.
 */
package gate.lucene;

import gate.molecules.util.MoleculesUtil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.lucene.analysis.miscellaneous.PatternAnalyzer;
import org.apache.lucene.demo.FileDocument;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

/** Index all text files under a directory.
 * <p>
 * This is a command-line application demonstrating simple Lucene indexing.
 * Run it with no command-line arguments for usage information.
 */

public class IndexFiles {

    protected static String stopWordsFilePath;

    public static AtomicInteger lineCounter = new AtomicInteger(1);

    public static AtomicInteger docCounter = new AtomicInteger(1);

    boolean oneDocumentPerLine = true;

    static boolean docStartsWithURL=true;

    private IndexFiles() {}

    /** Index documents given on the command line.
     * @param args the command line arguments */
    public static void main(String[] args) {
        String usage = "java org.apache.lucene.demo.IndexFiles <documents_to_index_directory> <directory_where_index_will_be_stored>"
            + " <oneDocumentPerLine=true or false, default=false> <create index=true or false,  default=true> <artificialdocs=true or false, default=true>" +
                "<docStartsWithURL=true or false, default=true>";
        // At least four arguments are required, so only the molecule and URI flags ever fall back
        // to their defaults.
        if (args.length < 4) {
            System.err.println("Usage: " + usage);
            System.exit(1);
        }
        
        File docDir = new File(args[0]);
        
        File indexDir = null;
        if(args.length > 1)
        indexDir= new File(args[1]);
        Boolean oneDocumentPerLine=false;
        if(args.length > 2 )
            oneDocumentPerLine = new Boolean(args[2]);
        boolean createNewIndex=true;
        if(args.length >3)
            createNewIndex = new Boolean(args[3]);
        boolean restoreMolecules=true;
        if(args.length > 4)
            restoreMolecules = new Boolean(args[4]);
        if(args.length > 5){
            docStartsWithURL =  new Boolean(args[5]);
        }
        System.out.println("Document starts with URI:"+docStartsWithURL+" . " +
                "(document URI/URL will be added as docID and the rest will be in content)");

        if (!docDir.exists() || !docDir.canRead()) {
            System.out.println("Document directory '" +docDir.getAbsolutePath()+ "' does not exist or is not readable, please check the path");
            System.exit(1);
        }
        
        Date start = new Date();
        try {
            // With createNewIndex true any existing index in indexDir is replaced; otherwise
            // documents are appended. The false argument turns off lowercasing and null means no
            // stop words, which is why the per-line walker lowercases contents itself.
            IndexWriter writer = new IndexWriter(FSDirectory.open(indexDir),new PatternAnalyzer(Version.LUCENE_30, PatternAnalyzer.WHITESPACE_PATTERN, false, null),
                    createNewIndex, IndexWriter.MaxFieldLength.LIMITED);
            // Lets added documents use up to 2048 MB of memory before they are flushed to disk.
            writer.setRAMBufferSizeMB(2048);
            System.out.println("Indexing to directory '" + indexDir + "'..."+"create new index="+createNewIndex);
            if(!oneDocumentPerLine){
                System.out.println("Assuming that each file in the dir is one document (oneDocumentPerLine=false)...");
                indexDocsOneFileOneDoc(writer, docDir);
            }
            else{
                System.out.println("Assuming that each file in the dir is a set of documents separated by newline (oneDocumentPerLine=true)...");
                indexDocsOneFileSeveralDocs(writer, docDir,restoreMolecules);
            }
            System.out.println("Optimizing...");
            // Merges the index segments before the writer is closed.
            writer.optimize();
            writer.close();

            Date end = new Date();
            System.out.println(end.getTime() - start.getTime() + " total milliseconds");

        } catch (IOException e) {
            System.out.println(" caught a " + e.getClass() +
            "\n with message: " + e.getMessage());
        }
    }

    /**
     * Recurses through directories and adds each readable regular file as one document built by
     * the Lucene demo FileDocument. Unreadable entries are skipped without a message, and a file
     * that cannot be opened is reported and skipped.
     */
    static void indexDocsOneFileOneDoc(IndexWriter writer, File file)
    throws IOException {
        // do not try to index files that cannot be read
        if (file.canRead()) {
            if (file.isDirectory()) {
                // list() returns null on an I/O error, in which case the directory is skipped.
                String[] files = file.list();
                // an IO error could occur
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        indexDocsOneFileOneDoc(writer, new File(file, files[i]));
                    }
                }
            } else {

                // The printed id comes from the shared docCounter, one per file.
                System.out.println("adding " + file+" id:"+docCounter.getAndIncrement());

                try {

                    writer.addDocument(FileDocument.Document(file));
                }
                catch (FileNotFoundException fnfe) {
                    System.err.println("File not found during indexing for file "+file+": "+fnfe);
                }
            }
        }
    }

    /**
     * Per-line indexing with molecule statements enabled.
     */
    static void indexDocsOneFileSeveralDocs(IndexWriter writer, File file)
    throws IOException {
        indexDocsOneFileSeveralDocs(writer, file,true);
    }

    // This method expects a "file" which is a file containing lines separated by newlines where
    // the line contains a url/URI followed by a tab (or a space) and then the content.
    // When the artificialDocs option is set to true, the molecule statements restored from
    // the line are stored in an additional field.
    static void indexDocsOneFileSeveralDocs(IndexWriter writer, File file, boolean artificialDocs)
    throws IOException {
        // Each call, including each recursive one, has its own stream, which finally closes once
        // that file is done.
        DataInputStream in=null;
        MoleculesUtil moleculesUtil = new MoleculesUtil();

        // do not try to index files that cannot be read
        if (file.canRead()) {
            if (file.isDirectory()) {
                String[] files = file.list();
                // an IO error could occur
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        indexDocsOneFileSeveralDocs(writer, new File(file, files[i]),artificialDocs);
                    }
                }
            } else {

                try {
                    String strLine=null;


                    //Open the file
                    FileInputStream fstream = new FileInputStream(file);
                    in = new DataInputStream(fstream);

                    BufferedReader br = new BufferedReader(new InputStreamReader(in));
                    // Each file takes one id from docCounter, printed when the file starts.
                    Integer currentDocId= docCounter.getAndIncrement();
                    System.out.println("Starting doc: "+currentDocId);

                    //Read File Line By Line
                    while (( strLine = br.readLine()) != null)   {
                        // Every line, blank ones included, becomes its own Lucene document.
                        Document doc = new Document();
                        // adding URI if the doc starts with URI
                        String docURI = null;
                        if(docStartsWithURL){
                            if (strLine != null & !"".equals(strLine)) {
                                // The URI ends at the first tab, or at the first space if the line
                                // has no tab; e.g. "id1 some text" gives path id1. A line with
                                // neither is reported and gets no path field.
                                int uriBoundary = strLine.indexOf("\t",0);
                                if(uriBoundary== -1)
                                    uriBoundary= strLine.indexOf(" ",0);
                                if(uriBoundary > -1 ){
                                    docURI= strLine.substring(0, uriBoundary);
                                }else{
                                    System.out.println("No URI found at the beginning of: "+strLine);
                                }
                            }

                            if(docURI!=null)
                                doc.add(new Field("path",docURI, Field.Store.YES, Field.Index.NOT_ANALYZED));
                            String moleculeStatements = null;
                            // Molecule statements are computed only when lines carry URIs; the
                            // docURI passed may be null, and a null result adds no field.
                            if(artificialDocs)
                                moleculeStatements = moleculesUtil.restoreMoleculeStatements(docURI, strLine);
                            if(moleculeStatements != null)
                                doc.add(new Field("moleculeStatements",moleculeStatements,
                                    Field.Store.YES, Field.Index.NOT_ANALYZED));
                        }
                        Integer currentLineId=lineCounter.getAndIncrement();

                        // The whole line, URI included, is lowercased here because the analyzer
                        // does not lowercase; it is indexed for search but not stored.
                        doc.add(new Field("contents", strLine.toLowerCase(), Field.Store.NO, Field.Index.ANALYZED));
  		        // lineCounter runs across all files, so the message appears every 100000 lines of
  		        // the whole input, not of each file.
  		        if(currentLineId % 100000 == 0 ){
                            System.out.println("line "+ currentLineId+ " (doc: "+currentDocId+"): "+file);
			}
                        // new document for each line
                        writer.addDocument(doc);
                    }

                }
                catch (FileNotFoundException fnfe) {
                    System.err.println("File not found during indexing for file "+file+": "+fnfe);
                }
                catch (Exception ex){
                    // Any other exception skips the rest of the current file's lines, but the walk
                    // continues with the next file.
                    ex.printStackTrace();
                    System.err.println("Error: "+ex.getMessage());
                }
                finally{
                    //Close the input stream
                    if(in != null)
                        in.close();
                }
            }
        }
    }
}
