/*
 * Describes the internal metadata map as a resource of category METADATA backed by a
 * MapOfContents, with a fixed default path and name and a localized description. It always reports
 * itself changed and orders against other metadata resources by path, then by name. On close it
 * shuts its indexer and then its loader, each only when present.
 */
package com.zallador.is.monitor.lucene.resource.meta;

import com.zallador.is.monitor.api.Resource;
import com.zallador.is.monitor.api.ResourceIndexer;
import com.zallador.is.monitor.api.ResourceLoader;
import com.zallador.is.monitor.lucene.MapOfContents;
import com.zallador.is.monitor.lucene.ResourceCategory;
import com.zallador.is.monitor.lucene.ResourceType;
import com.zallador.is.monitor.lucene.Utils;
import com.zallador.is.monitor.lucene.resource.BaseResource;

import java.io.IOException;

public class MetadataResource extends BaseResource<MapOfContents> implements Resource<MapOfContents> {

	public MetadataResource() {
		super(new MapOfContents(), ResourceCategory.METADATA);
		super.setPath("MetadataMap");
		super.setName("MetadataContents");		
		super.setDescription(Utils.getMessage("45.108"));	
	}
	
	@Override
	public ResourceType getResourceType() {
		return ResourceType.INTERNAL;
	}

	@Override
	public boolean hasChanged() {
		/* Metadata map is always "changed" */
		return true;
	}

	/**
	 * A null argument sorts this first (-1) and another resource type sorts it after (1). When
	 * this lacks a path or name it sorts after, and when only the other lacks one it sorts before.
	 * Example: with equal paths, the names "a" and "b" give a negative value.
	 */
	@Override
	public int compareTo(Object that) {
		if (that == null) {
			return -1;
		} 	
		if (this == that){
			return 0;
		}
		if (!(that instanceof MetadataResource)){
			return 1;
		}	
		MetadataResource mrThat = (MetadataResource)that;
		if (this.getPath() == null){
			return 1;
		} 
		if (this.getName() == null){
			return 1;
		} 				
		if (mrThat.getPath() == null || mrThat.getName() == null){
			return -1;
		}
		int val = this.getPath().compareTo(mrThat.getPath()); 
		if (val == 0) {
			val = this.getName().compareTo(mrThat.getName());	
		}
		return val;		
	}

	@Override
	public String toString() {
		return String.format("%s/%s", super.getName(), super.getPath());
	}	
	
	@Override
	public void close() throws IOException {
		ResourceIndexer idx = this.getIndexer();
		if (idx != null) {
			idx.close();
		}
		ResourceLoader rl = this.getLoader();
		if (rl != null) {
			rl.close();
		}
	}	
}
