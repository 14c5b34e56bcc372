package com.zallador.is.monitor.lucene.resource.file;

import com.zallador.is.monitor.api.ISearchResult;
import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.api.ResourceIndexer;
import com.zallador.is.monitor.api.ResourceLoader;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.ResourceCategory;
import com.zallador.is.monitor.lucene.ResourceType;
import com.zallador.is.monitor.lucene.Utils;
import com.zallador.is.monitor.lucene.resource.BaseResource;
import com.zallador.is.monitor.lucene.search.SearchRequest;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

/**
 * A file resource.
 */
public class FileResource extends BaseResource<File> implements Resource<File>  {
	
	public FileResource(File resource, ResourceCategory category) {
		// The null check comes after super because the constructor call must be first. Path, name
		// and description are taken from the file once, here.
		super(resource, category);
		if(resource == null) throw new IllegalArgumentException("Missing required 'resource' field");

		setPath(getNativeResource().getAbsolutePath());
		setName(getNativeResource().getName());
		setDescription(Utils.getMessage("45.105"));
	}

	@Override
	public ResourceType getResourceType() {
		return ResourceType.FILE;
	}

	@Override
	public boolean hasChanged() {
		boolean changed = true;
		if(this.getNativeResource().isDirectory()) return changed; // directories do no technically change
		if(! getNativeResource().exists()) return changed; // if the file does not even exist, we're done here
		
		try {
			byte[] byteArray = DigestUtils.digest(MessageDigest.getInstance("MD5"), this.getNativeResource());
			// Signum 1 keeps the digest positive. "%x" drops leading zeros, so a digest starting
			// with byte 0x0f gives a string shorter than 32 characters. getHash uses the same
			// format, so the two strings compare equal.
			String md5 = String.format("%x", new BigInteger(1, byteArray));
			
			ISearchResult searchResult = compareHash(md5);
			if(searchResult != null) {
				changed = false;
				hash = (String) searchResult.getStoredProps().get("hash");		
				String priorPath = searchResult.getResource().getPath();
				// A match at another path means the content was moved or copied. The documents for
				// the old path in this category are deleted, and true is returned so the file is
				// indexed again at its new path.
				if(getPath().equals(priorPath) == false) {
					// this is a moved/copied file
					// we'll say it changed so that it will be indexed at the new location
					// Then we'll delete the old index
					changed = true;
					Query query1 = new TermQuery(new Term("cat", getResourceCategory().toString()));
					Query query2 = new TermQuery(new Term("path", priorPath));
					Query s = new BooleanQuery.Builder()
						      .add(query1, BooleanClause.Occur.MUST)
						      .add(query2, BooleanClause.Occur.MUST)
						      .build();
					SearchRequest deleteRequest = new SearchRequest(s, null, LuceneManager.instance().getMaxResults(), false);
					LuceneManager.instance().deleteDocs(deleteRequest);
				}			
			}

		} catch(Exception e) {
			throw new RuntimeException(String.format("Unable to calculate md5 hash for file %s. Details: %s",getPath(), e.getMessage()), e);
		}		
		return changed;
	}

	/**
	 * return the MD5 hash for a single file or a composite hash for a
	 * directory
	 */
	@Override
	public String getHash() {
		// Lookup order: the cached field first, then the stored metadata in the index, then a
		// fresh MD5 or directory hash.
		if(hash == null) { 
			// see if we have this hash in the index already
			ISearchResult result = Utils.loadMetadata(this);
			if(result != null) hash = (String) result.getStoredProps().get("hash");
		}
		if(hash == null) { // not in the index, let's go old school
			try {
				if(this.getNativeResource().isDirectory()) {
					hash = Utils.createDirectoryHash(this.getNativeResource());
				} else {
					byte[] byteArray = DigestUtils.digest(MessageDigest.getInstance("MD5"), this.getNativeResource());
					hash = String.format("%x", new BigInteger(1, byteArray));
				}
			} catch(Exception e) {
				throw new RuntimeException(String.format("Unable to calculate md5 has for file %s. Details: %s",getPath(), e.getMessage()), e);
			}
		}

		return hash;
	}

	@Override
	public int compareTo(Object that) {
		if(that == null) return -1;
		if(this == that) return 0;
		if(!(that instanceof FileResource)) return 1;
		
		FileResource thatRC = (FileResource)that;
		// Categories are compared by name. Only resources in the same category fall through to
		// File ordering by path.
		int catOrder = String.valueOf(this.getResourceCategory()).compareTo(String.valueOf(thatRC.getResourceCategory()));
		if(catOrder != 0) return catOrder;
		return getNativeResource().compareTo(thatRC.getNativeResource()) ;
	}

	@Override
	public String toString() {
		if(this.getNativeResource() == null) return super.toString();
		return getNativeResource().getAbsolutePath();
	}

	@Override
	public void close() throws IOException {
		// An exception from closing the indexer skips closing the loader.
		ResourceIndexer indexer = getIndexer();
		if(indexer != null) indexer.close();
		
		ResourceLoader loader = getLoader();
		if(loader != null) loader.close();
	}
}
