package com.zallador.is.scaffolding.config;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Class LibraryDependency represents dependency configuration that require for the libraries.
 * 
 * It has a source, target and repository name attributes.
 */
public class LibraryDependency implements ScaffoldDependencyConfig {
	
	/** The source. */
	private String source;
	
	/** The target. */
	private String target;
	
	/** The repo. */
	private String repo;
	
	/**
	 * Instantiates a new library dependency.
	 *
	 * @param source the source
	 * @param target the target
	 * @param repo the repo
	 */
	public LibraryDependency(String source, String target, String repo)
	{
		// All three values are required and trimmed, so repo is never null afterwards; a blank
		// repo becomes empty.
		if (source == null || target == null || repo == null) {
			throw new IllegalArgumentException("source, target, and repo of libraries must be provided");
		}
		
		this.source = source.trim();
		this.target = target.trim();
		this.repo = repo.trim();				
	}
	
	@Override
	public Map<String, String> getConfigAsMap() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		
		map.put("source", this.source);
		map.put("target", this.target);
		
		// An empty repo, for example one given as "  ", leaves the "repo" key out.
		if (this.repo != null && !repo.isEmpty()) {
			map.put("repo", this.repo);
		}
		
		return map;
	}
	
	@Override
	public IData getConfigAsIData() {
		IData id = IDataFactory.create();
		IDataCursor cursor = id.getCursor();
		
		cursor.insertAfter("source", this.source);
		cursor.insertAfter("target", this.target);
		
		if (this.repo !=  null && !repo.isEmpty()) {
			cursor.insertAfter("repo", this.repo);
		}
		cursor.destroy();
		
		return id;
	}
	
	@Override
	public int hashCode() {
		// Identity is source plus target; repo is ignored. Concatenated hashes can collide:
		// "ab"+"c" and "a"+"bc" hash alike but are not equal.
		return (source + target).hashCode();
	}
		
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof LibraryDependency) {
			LibraryDependency libDep = (LibraryDependency) obj;  
	        return source.equals(libDep.source) && target.equals(libDep.target); 
	    } 
 
	    return false; 
	}
}
