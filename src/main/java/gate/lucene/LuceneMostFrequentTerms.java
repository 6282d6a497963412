/*
 * Reports the terms of one index field that occur in the most documents. getMostFrequentTerms
 * scans every term in the index, keeps the top ones in a fixed-size heap ordered by document
 * frequency and returns them highest first. main either prints that list or, when asked for zero
 * terms, every term of the field with its count.
 */
package gate.lucene;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermEnum;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.PriorityQueue;

public class LuceneMostFrequentTerms
{
    public final class TermInfo
    {
        public TermInfo(Term t, int df)
        {
            term = t;
            docFreq = df;
        }

        public int docFreq;
        public Term term;
    }

    final class TermInfoQueue extends PriorityQueue<TermInfo>
    {
        TermInfoQueue(int size)
        {
            initialize(size);
        }

        /**
         * A lower docFreq ranks lower, so the heap top is the least frequent kept term, and
         * insertWithOverflow evicts it once size entries are held; equal counts have no defined
         * order.
         */
        @Override
        protected final boolean lessThan(TermInfo a, TermInfo b)
        {
            if (a.docFreq < b.docFreq)
                return true;
            else
                return false;
        }
    }

    public List<TermInfo> getMostFrequentTerms(IndexReader indexReader, String field, int size) throws IOException
    {
        LinkedList<TermInfo> ret = new LinkedList<TermInfo>();
        TermInfoQueue tiq = new TermInfoQueue(size);

        TermEnum terms = indexReader.terms();
        // terms() covers all fields, so each term's field is compared to keep only the requested
        // one.
        while (terms.next())
        {
            if (terms.term().field().equals(field))
                tiq.insertWithOverflow(new TermInfo(terms.term(), terms.docFreq()));
        }
        terms.close();

        TermInfo termInfo;
        // pop yields ascending docFreq and addFirst reverses it; e.g. size 2 over counts 5, 1, 7
        // keeps 5 and 7 and returns 7 then 5.
        while (tiq.size() != 0)
        {
            termInfo = tiq.pop();
            ret.addFirst(termInfo);
        }
        return ret;
    }

    public static void main(String[] args) throws CorruptIndexException, IOException
    {
        if (args.length != 2 && args.length != 3)
        {
            System.err.println("Need 2 or 3 args: indexdir nterms [fieldname] (if nterms=0, all terms, unsorted)");
            System.exit(1);
        }
        String dirname = args[0];
        int n = Integer.parseInt(args[1]);
        String field = "contents";
        if (args.length == 3)
            field = args[2];
        // The true argument opens the reader read-only.
        IndexReader indexreader = IndexReader.open(FSDirectory.open(new File(dirname)),true);
        if (n == 0)
        {
            TermEnum terms = indexreader.terms();

            while (terms.next())
            {
                if (terms.term().field().equals(field))
                    System.out.println(terms.term().text() + ":" + terms.docFreq());
            }
            terms.close();
        }
        else
        {
            LuceneMostFrequentTerms lmft = new LuceneMostFrequentTerms();
            List<TermInfo> tis = lmft.getMostFrequentTerms(indexreader, field, n);
            for (TermInfo ti : tis)
                System.out.println(ti.term.text() + ":" + ti.docFreq);
        }
    }
}
