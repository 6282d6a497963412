/*
 * Runs a GATE pipeline over text and collects the distinct strings covered by annotations of
 * chosen types, optionally keeping only those where a named feature has one of the chosen values.
 * initGate reads the GATE home and pipeline paths from a classpath properties file, initialises
 * GATE and loads the saved application into currentApplication. proccessContent then wraps text in
 * a fresh document and corpus and runs that application over it. The extract overloads read
 * annotations from an already processed document, from a span of one, or from raw text that they
 * process and release themselves. main applies this line by line to a file, writing each line's
 * URI prefix and terms to an output file.
 */
package gate.keywords;

import gate.Annotation;
import gate.AnnotationSet;
import gate.Corpus;
import gate.CorpusController;
import gate.Document;
import gate.Factory;
import gate.Gate;
import gate.creole.ResourceInstantiationException;
import gate.creole.SerialAnalyserController;
import gate.persist.PersistenceException;
import gate.util.GateException;
import gate.util.persistence.PersistenceManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class is a wrapper of a GATE application which processes documents
 * and extracts the text covered by annotations of the given types.
 * The annotations can optionally be filtered by the values of their features
 * (e.g. the syntactical category of a token).
 */
public class TermExtractor {

    /**
     * With callInit false nothing is initialised or loaded, so currentApplication stays null until
     * setGateApplication supplies one; proccessContent and the String overload of extract need it
     * set.
     */
    public TermExtractor(boolean callInit){
        if(callInit)
            initGate();
    }

    public TermExtractor(){
        initGate();
    }
    /**
     * Static, so it is shared by all instances; main takes one value per run and prints it only as
     * a progress label.
     */
    public static AtomicInteger docCounter = new AtomicInteger(1);

    /**
     * Static counter of input lines read by main, shared across instances; every 100000th line
     * triggers a flush and a progress message.
     */
    public static AtomicInteger lineCounter = new AtomicInteger(1);

    /** The GATE application loaded from the configured xgapp file */
    private CorpusController currentApplication;


    /**
     * Returns the distinct covered texts of annotations in the default annotation set whose type
     * is in annotationTypes. The feature filter applies only when both featureNames and
     * featureValues are non-empty. An annotation then qualifies if any listed feature has a value
     * in featureValues; one lacking the feature gives null, which matches only if null is in the
     * set. Because terms is a Set, two occurrences of "cat" yield one entry, and iteration order
     * is not document order. Any exception is printed and the terms gathered so far are returned.
     */
    public Set<String> extract(gate.Document gateDocument,Set<String> annotationTypes,Set <String> featureNames,Set <String> featureValues){
        Set<String> terms = new HashSet<String>();
        
        // A null document yields an empty set rather than an exception.
        if(gateDocument== null || gateDocument.getAnnotations() == null){
            return terms;
        }
        
        try{
            
            AnnotationSet annotationSet = gateDocument.getAnnotations();
            
            // Merges annotations of every requested type; an empty annotationTypes leaves this
            // empty, so no terms are returned.
            Set<Annotation> annotationsOfInterest = new HashSet<Annotation>();
            for (String annotationType:annotationTypes) {
                annotationsOfInterest.addAll(annotationSet.get(annotationType));
            }
            
            if(featureNames != null && featureNames.size()>0 &&
                    featureValues != null &&  featureValues.size()>0){
                for (String featureName:featureNames) {
                    for (Annotation ann:annotationsOfInterest) {
                        // The cast assumes string-valued features; any other value type throws,
                        // and the catch below reports it.
                        String featureValueOfInterest= (String)ann.getFeatures().get(featureName);
                        if(featureValues.contains(featureValueOfInterest)){
                            Long sOffset = ann.getStartNode().getOffset();
                            Long eOffset = ann.getEndNode().getOffset();
                            // Start and end node offsets bound the annotation's text; e.g. offsets
                            // 4 and 7 over "The cat sat" give "cat".
                            String term=gateDocument.getContent().getContent(sOffset, eOffset).toString();
                            terms.add(term);
                        }
                    }
                }
            }else{
                for (Annotation ann:annotationsOfInterest) {
                        Long sOffset = ann.getStartNode().getOffset();
                        Long eOffset = ann.getEndNode().getOffset();
                        String term=gateDocument.getContent().getContent(sOffset, eOffset).toString();
                        terms.add(term);
                }
            }
            
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return terms;
    }
    
    /**
     * Works like the three-set overload, but considers only annotations lying wholly within
     * sOffset..eOffset; a null offset returns an empty set.
     */
    public Set<String> extract(gate.Document gateDocument,Long sOffset,Long eOffset,
            Set<String> annotationTypes,Set <String> featureNames,Set <String> featureValues){
        Set<String> terms = new HashSet<String>();
        
        if(gateDocument== null || gateDocument.getAnnotations() == null || sOffset== null||eOffset ==null){
            return terms;
        }
        
        try{
            
            AnnotationSet annotationSet = gateDocument.getAnnotations();
            // getContained keeps only annotations that start and end inside the span, so one
            // crossing either edge is dropped.
            annotationSet= annotationSet.getContained(sOffset, eOffset);
            
            Set<Annotation> annotationsOfInterest = new HashSet<Annotation>();
            for (String annotationType:annotationTypes) {
                annotationsOfInterest.addAll(annotationSet.get(annotationType));
            }
            
            if(featureNames != null && featureNames.size()>0 &&
                    featureValues != null &&  featureValues.size()>0){
                for (String featureName:featureNames) {
                    for (Annotation ann:annotationsOfInterest) {
                        String featureValueOfInterest= (String)ann.getFeatures().get(featureName);
                        if(featureValues.contains(featureValueOfInterest)){
                            // The span was already applied above, so overwriting the parameters
                            // here only reuses them to hold each annotation's own offsets.
                            sOffset = ann.getStartNode().getOffset();
                            eOffset = ann.getEndNode().getOffset();
                            String term=gateDocument.getContent().getContent(sOffset, eOffset).toString();
                            terms.add(term);
                        }
                    }
                }
            }else{
                for (Annotation ann:annotationsOfInterest) {
                        sOffset = ann.getStartNode().getOffset();
                        eOffset = ann.getEndNode().getOffset();
                        String term=gateDocument.getContent().getContent(sOffset, eOffset).toString();
                        terms.add(term);
                }
            }
            
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return terms;
    }

    /**
     * Processes raw text with the loaded application and extracts terms as the document overload
     * does. The temporary document is released in finally, whether or not extraction succeeded.
     */
    public Set<String> extract(String documentText,Set<String> annotationTypes,Set <String> featureNames,Set <String> featureValues){
        Set<String> terms = new HashSet<String>();
        gate.Document gateDocument=null;
        try{
            // Needs currentApplication set by initGate or setGateApplication first.
            gateDocument=proccessContent(documentText);
            AnnotationSet annotationSet = gateDocument.getAnnotations();
            
            Set<Annotation> annotationsOfInterest = new HashSet<Annotation>();
            for (String annotationType:annotationTypes) {
                annotationsOfInterest.addAll(annotationSet.get(annotationType));
            }
            
            if(featureNames != null && featureNames.size()>0 &&
                    featureValues != null &&  featureValues.size()>0){
                for (String featureName:featureNames) {
                    for (Annotation ann:annotationsOfInterest) {
                        String featureValueOfInterest= (String)ann.getFeatures().get(featureName);
                        if(featureValues.contains(featureValueOfInterest)){
                            Long sOffset = ann.getStartNode().getOffset();
                            Long eOffset = ann.getEndNode().getOffset();
                            String term=gateDocument.getContent().getContent(sOffset, eOffset).toString();
                            terms.add(term);
                        }
                    }
                }
            }else{
                for (Annotation ann:annotationsOfInterest) {
                        Long sOffset = ann.getStartNode().getOffset();
                        Long eOffset = ann.getEndNode().getOffset();
                        String term=gateDocument.getContent().getContent(sOffset, eOffset).toString();
                        terms.add(term);
                }
            }
            
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            Factory.deleteResource(gateDocument);
            gateDocument= null;
        }
        return terms;
    }

    /**
     * Reads Service.properties from the classpath root and takes gateHome and xgappFile from it as
     * paths. IO, persistence and GATE exceptions are only printed, leaving currentApplication
     * null.
     */
    void initGate(){
        try{
            InputStream serviceProperties =
                    getClass().getResourceAsStream("/Service.properties");
            Properties serviceConfig  = new Properties();
            serviceConfig.load(serviceProperties);
            serviceProperties.close();
            File gateHome = new File (serviceConfig.getProperty("gateHome"));
            // GATE home and sandbox mode are set before Gate.init() so that initialisation uses
            // them.
            Gate.setGateHome(gateHome);

            File application = new File(serviceConfig.getProperty("xgappFile"));
            System.out.println("Gate home is:"+gateHome.getAbsolutePath());

            Gate.runInSandbox(true);
            Gate.init();
            // The saved application must be a SerialAnalyserController, since the cast fails for
            // any other controller type.
            currentApplication= (SerialAnalyserController)PersistenceManager.loadObjectFromFile(application);

            System.out.println("Loaded:"+application.getAbsolutePath());

        }catch(IOException ex){
            ex.printStackTrace();
        }catch(PersistenceException ex){
            ex.printStackTrace();
        }catch(ResourceInstantiationException ex){
            ex.printStackTrace();
        }catch(GateException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Wraps content in a new GATE document inside a new single-document corpus, runs the
     * application over it and then deletes the corpus. The document is returned and the caller
     * then owns it, deleting it with Factory.deleteResource as main and extract do. Each call
     * replaces the shared application's corpus, so calls on one instance must not overlap.
     */
    public Document proccessContent(String content) throws Exception{

        //create document
        Document gateDocument=null;
        Corpus corpus = Factory.newCorpus("corpus1");
        gateDocument=Factory.newDocument(content);

        // put the document in the corpus
        corpus.add(gateDocument);

        // set the corpus to the GATE application
        currentApplication.setCorpus(corpus);

        // run the application
        try{
            // Pipeline failures are printed but not rethrown, so the document comes back with
            // whatever annotations were added before the failure.
            currentApplication.execute();
        }catch(Exception ex){
            ex.printStackTrace();
        }

        // release the corpus; the document itself is returned to the caller
        Factory.deleteResource(corpus);
        corpus=null;
        return gateDocument;
    }



    /**
     * Replaces the application used by proccessContent, e.g. after constructing with callInit
     * false.
     */
    public void setGateApplication(CorpusController corpusController){
        this.currentApplication= corpusController;
    }

    /**
     * Takes an input file and an output file, then optional comma-separated annotation types,
     * feature names and feature values. These default to Token, category and NN, NNP, NNS. Fewer
     * than two arguments prints usage and exits with status 1.
     */
    public static void main(String args[]){
        String fullUsage ="java gate.keywords.TermExtractor <inputFileWhereEachLineIsOneDoc> <outputFileWhereExtractedTermsWillBeSaved> " +
                "<annotationTypeNames separated by comma (optional, default=Token)> " +
                "<featureNames separated by comma (optional, default=category)> " +
                "<featureValue separated by comma (optional, default=\"NN,NNS,NNP\"";
        if(args.length < 2){
            System.err.println("Usage: "+fullUsage);
            System.exit(1);
        }
        String inputFileWhereEachLineIsOneDoc = args[0];
        String outputFileWhereExtractedTermsWillBeSaved = args[1];

        String annotationTypeNames = null;
        if(args.length > 2){
            annotationTypeNames = args[2];
        }
        Set <String> annotationTypes  = new HashSet<String>();
        if(annotationTypeNames == null ){
            annotationTypes.add("Token");
        }else{
            // Empty pieces from the split are dropped, so "Token,,Lookup" gives {Token, Lookup}.
            for(String annType:annotationTypeNames.split(",")){
                if(annType != null && !annType.equals(""))
                    annotationTypes.add(annType);
            }
        }

        Set <String> featureNames = new HashSet<String>();
        String featureNamesS = null;
        if(args.length > 3){
            featureNamesS = args[3];
        }

        if(featureNamesS == null){
            featureNames.add("category");
        }else{
            for(String fName:featureNamesS.split(",")){
                if(fName != null && !fName.equals(""))
                    featureNames.add(fName);
            }
        }

        Set <String> featureValues = new HashSet<String>();
        String featureValuesS = null;
        if(args.length > 4){
            featureValuesS = args[4];
        }
        if(featureValuesS == null){
            featureValues.add("NN");featureValues.add("NNP");featureValues.add("NNS");
        }else{
            for(String fValue:featureValuesS.split(",")){
                if(fValue != null && !fValue.equals(""))
                    featureValues.add(fValue);
            }
        }

        FileInputStream inputFs =null;
        FileOutputStream outputFs=null;
        DataInputStream in=null;
        DataOutputStream out=null;
        BufferedWriter bufferedWriter=null;
        try{
            TermExtractor termExtractor = new TermExtractor();

            //Open the file
            inputFs = new FileInputStream(new File(inputFileWhereEachLineIsOneDoc));
            outputFs = new FileOutputStream(new File(outputFileWhereExtractedTermsWillBeSaved));

            in = new DataInputStream(inputFs);
            out = new DataOutputStream(outputFs);

            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            // The extracted terms are written through this writer to the output path.
            bufferedWriter = new BufferedWriter(new FileWriter(outputFileWhereExtractedTermsWillBeSaved));
            String strLine = null;

            // One id per run of main, used only in progress messages.
            Integer currentDocId= TermExtractor.docCounter.getAndIncrement();

            System.out.println("Starting doc: "+currentDocId);
            //Read File Line By Line
            while (( strLine = br.readLine()) != null)   {
                StringBuffer sb = new StringBuffer("");
                int uriBoundary = -1;
                // a line may start with the document URI, separated from the text by a tab or a space
                if(strLine.startsWith("http://")){
                    uriBoundary = strLine.indexOf("\t");
                    if(uriBoundary== -1) uriBoundary= strLine.indexOf(" ");
                    String docURI = null;
                    if(uriBoundary != -1 ){
                        docURI = strLine.substring(0, uriBoundary);
                        sb.append(docURI).append(" ");
                    }else{
                        System.out.println("Does not start with URI:"+strLine);
                    }
                }
                String docText= null;
                if(uriBoundary != -1){
                    // The text passed to GATE starts at the separator, so the URI itself is not
                    // annotated; a line without a URI is processed whole.
                    docText = strLine.substring(uriBoundary, strLine.length());
                }
                else
                    docText = strLine;

                // Each line becomes its own GATE document, deleted right after its terms are
                // taken.
                Document gateDocument = termExtractor.proccessContent(docText);
                Set<String> terms = termExtractor.extract(gateDocument,annotationTypes,featureNames,featureValues);

                Factory.deleteResource(gateDocument);
                gateDocument=null;
                // Terms follow HashSet order and are space-separated after the URI; e.g. a URI, a
                // tab and "The cat sat", with cat tagged NN, give "<URI> cat".
                for(String term:terms ){
                    sb.append(term).append(" ");
                }
                // Counted for every input line, including lines that produce no output.
                Integer currentLineId=TermExtractor.lineCounter.getAndIncrement();
                // Lines with no URI and no terms are skipped, so the output can have fewer lines
                // than the input and lines don't correspond by position.
                if(!sb.toString().trim().equals("")){
                    bufferedWriter.write(sb.toString().trim());
                    bufferedWriter.newLine();
                }
                // Every 100000th input line the writer is flushed, so long runs leave partial
                // output on disk, and progress is printed.
                if(currentLineId % 100000 == 0 ){
                    bufferedWriter.flush();
                    System.out.println("line "+ currentLineId+ " (doc: "+currentDocId+"): ");
                }

                
            }
            bufferedWriter.close();

        }catch(FileNotFoundException ex){
            ex.printStackTrace();
            System.err.println("Usage: "+fullUsage);
        }catch(IOException ex){
            ex.printStackTrace();

            System.err.println("Usage: "+fullUsage);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println("Usage: "+fullUsage);
        } finally{
            try{
                if(in != null)
                    in.close();
                if(out != null)
                    out.close();
                if(bufferedWriter != null)
                    bufferedWriter.close();
            }catch(IOException ex) {
                ex.printStackTrace();
            }
        }
    }
}
