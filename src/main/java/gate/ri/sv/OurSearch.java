package gate.ri.sv;

import java.lang.reflect.Field;

import pitt.search.semanticvectors.CloseableVectorStore;
import pitt.search.semanticvectors.Search;

public class OurSearch extends Search{


	public OurSearch() {
		
	}
	//use reflection to pull out the QueryVectorReader object from Search
	public static CloseableVectorStore getQueryVecReader() {
		return getSomeVectorStore("queryVecReader");
	}
	public static CloseableVectorStore getSearchVecReader() {
		return getSomeVectorStore("searchVecReader");
	}
	
	//use reflection to pull out the VectorReader object from Search
		private static CloseableVectorStore getSomeVectorStore(String fieldName) {
			Field f = null;
			CloseableVectorStore theVectorStore = null;
			try {
				f = Search.class.getDeclaredField(fieldName);
				f.setAccessible(true); //enabling reflection
				theVectorStore = (CloseableVectorStore) f.get(null); //passing in null because the field is static private
			} catch (Exception e) {
				throw new RuntimeException("Could not get " + fieldName + " field: " + e); //repackage as an unchecked exception
			}
			return theVectorStore;
		}
	
}
