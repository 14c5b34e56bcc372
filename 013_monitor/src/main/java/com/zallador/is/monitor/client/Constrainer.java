/*
 * Collects field constraints typed as text and applies them to a search request. addConstraint
 * parses one expression of the form field=value with an optional MUST, SHOULD or MUST_NOT word,
 * checks the field against the core configuration and appends it to a list. setConstraints later
 * replays every stored constraint, in the order added, onto the request builder. Constraints build
 * up across calls and nothing here clears them, so each setConstraints call applies all of them
 * again.
 */
package com.zallador.is.monitor.client;

import com.zallador.is.monitor.api.ISearchRequestBuilder;
import com.zallador.is.monitor.api.SearchException;
import com.zallador.is.monitor.conf.ConfigManager;
import com.zallador.is.monitor.conf.Field;
import com.zallador.is.monitor.lucene.search.SearchRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.search.BooleanClause;

public class Constrainer {
	
	private List<ConstraintHolder> constraints = null;
	
	private static final String MUST     = "MUST";
	private static final String SHOULD   = "SHOULD";
	private static final String MUST_NOT = "MUST_NOT";
	
	/**
	 * One parsed constraint; occurType always holds one of the three constants, and its value has
	 * been trimmed.
	 */
	private static class ConstraintHolder {
		public String fieldName;
		public String occurType;
		public String value;
	}
	
	public Constrainer() {
		
		constraints = new ArrayList<ConstraintHolder>();
		
	}
	
	/**
	 * A null expression is ignored; any malformed expression throws IllegalStateException and adds
	 * nothing.
	 */
	public void addConstraint( String expr ) {
		
		if( expr != null ) {
			
			// =======================================================
			// expr could be: "cat=jvmstats" 
			//                  => which maps to "cat=jvmstats MUST" 
			//            or: "cat=jvmstats MUST"
			//                  or "cat=jvmstats SHOULD"
			//                  or "cat=jvmstats MUST_NOT"
			// =========================================================  
			
			String[] toks = expr.split(" ");
			
			int sz = (toks==null) ? 0 : toks.length;
			
			// Validate expression and default OccurType - if necessary
			String occurType = null;
			// Splitting on single spaces means a double space yields an empty token, so "cat=x
			// MUST" has three tokens and is rejected.
			if( sz < 1 || sz > 2 ) {
				throw new IllegalStateException( String.format("Invalid constraint expression. '%s' ( e.g. 'cat=jvmstats MUST' or 'cat=jvmstats' )", expr) );
			} 
			else if( sz == 1 ){
				occurType = Constrainer.MUST;
			}
			else {
				// Upper-cased, so "cat=jvm* must_not" is accepted as MUST_NOT.
				occurType = toks[1].toUpperCase();
				if( ! Constrainer.MUST.equals(occurType) && ! Constrainer.SHOULD.equals(occurType) && ! Constrainer.MUST_NOT.equals(occurType) ) {
					throw new IllegalStateException( String.format("Invalid occurType. '%s'. Should be MUST, SHOULD, or MUST_NOT", occurType) );
				}
			}
				
			// =============================================================
			// Now parse the equality expression from tok[0] e.g. "cat=jvmstats"
			//       If valid then add to the list ...
			// =============================================================
			String[] fieldToks = toks[0].split("\\=");
			sz = (fieldToks==null) ? 0 : fieldToks.length;
			// Exactly one "=" with text on both sides is needed: "cat=" splits into one token and
			// "a=b=c" into three, and both are rejected.
			if( sz != 2 ) {
				throw new IllegalStateException( String.format("Invalid field expression: '%s' (e.g. 'cat=jvmstats') ", toks[0]) );
			}
			String lValue = fieldToks[0].trim();
			String rValue = fieldToks[1].trim(); 
			
			// Check to see if the fieldName is valid ...
			Field field = ConfigManager.getDefault().getCoreConfig().getCoreField(lValue);
			if( field == null ) {
				throw new IllegalStateException( String.format("Unknown fieldName: '%s'", lValue) );
			}
			
			ConstraintHolder ch = new ConstraintHolder();
			ch.fieldName = lValue;
			ch.occurType = occurType;
			ch.value     = rValue;
			
			constraints.add(ch);
		}
	}
	
	public void setConstraints( ISearchRequestBuilder srb ) throws SearchException {
		
		if( srb != null ) {
			
			for( int idx = 0; idx < constraints.size(); idx++ ) {
				
				ConstraintHolder ch = constraints.get(idx);
				
				// The builder must be a SearchRequest, or the cast throws ClassCastException.
				SearchRequest sr = (SearchRequest)srb;
				
				// A value containing ? or * becomes a wildcard term that carries the Lucene occur
				// type; any other value maps to a dedicated SearchRequest method.
				boolean isWild = ( ch.value.indexOf('?') >= 0 ) || ( ch.value.indexOf('*') >= 0 );
				
				if( isWild ) {
					
					BooleanClause.Occur luceneOccurType = null;
					if( Constrainer.MUST.equals(ch.occurType) ) {
						luceneOccurType = BooleanClause.Occur.MUST;
					}
					else if( Constrainer.SHOULD.equals(ch.occurType) ) {
						luceneOccurType = BooleanClause.Occur.SHOULD;
					}
					else if( Constrainer.MUST_NOT.equals(ch.occurType) ) {
						luceneOccurType = BooleanClause.Occur.MUST_NOT;
					}
					else {
						throw new IllegalStateException( String.format("'%s' is an unsupported occur type.", ch.occurType) );
					}
					// For example, "cat=jvm* MUST_NOT" becomes a wildcard term on cat with
					// Occur.MUST_NOT.
					sr.addWildCardTerm(ch.fieldName, ch.value, luceneOccurType);
 				}
				else {
					
					// Exact values: MUST adds a required term, MUST_NOT adds an excluded term and
					// SHOULD adds an approximate term.
					if( Constrainer.MUST.equals(ch.occurType) ) {
						
						sr.addTerm(ch.fieldName, ch.value);
					}
					else if( Constrainer.MUST_NOT.equals(ch.occurType) ) {
						
						sr.exclusiveTerm(ch.fieldName, ch.value);
					}
					else if( Constrainer.SHOULD.equals(ch.occurType) ) {
						
						sr.addApproxTerm( ch. fieldName, ch.value );
					}
					else {
						throw new IllegalStateException( String.format("'%s' is an unsupported occur type.", ch.occurType) );
					}
					
				}
				
				
			}

		}
		
	}
}
