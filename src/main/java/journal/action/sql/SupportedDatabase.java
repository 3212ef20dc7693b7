/*
 * Lists accepted database products, each holding its own map from Domain to SQL column type;
 * unmapped domains yield null.
 */
package journal.action.sql;

import java.util.HashMap;
import java.util.Map;

import journal.schema.Domain;

public enum SupportedDatabase{ 
		 MySQL, SQLite, Oracle, PostgreSQL;
		 
		 public void defineMapping(Domain d, String type){
			 mapping.put(d, type);			
		}
		
		 public String getMapping(Domain d){
			 return mapping.get(d);			
		}
		 
		 final Map<Domain,String> mapping = new HashMap<Domain,String>();
		
}
