/*
 * Holds an ordered list of XPath strings together with two namespace maps, one for new namespaces
 * and one for context namespaces. The list is created with the object and is never null, and it
 * accepts duplicates. The maps start null and are stored by reference, so clearNamespaces empties
 * the caller's own maps in place. getXPathEntries hands out a fresh array, so changing it does not
 * affect the list.
 */
package com.zallador.is.core.xpath;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XPathSelection
{
	private List<String> selectedXPaths;
	private Map<String, String> newNamespaces;
	private Map<String, String> contextNamespaces;

	public XPathSelection()
	{
		selectedXPaths = new ArrayList<>();
	}

	public void addXPathEntry(String xPath)
	{
		selectedXPaths.add(xPath);
	}

	public void removeXPathEntry(String xPath)
	{
		// Removes only the first matching entry; duplicates added earlier remain.
		selectedXPaths.remove(xPath);
	}

	public void clearXPathEntries()
	{
		selectedXPaths.clear();
	}

	public void setXPathEntries(String[] xPaths)
	{
		clearXPathEntries();
		// A null array leaves the list empty, because it was cleared just above.
		if(xPaths == null) return;
		for(int i = 0; i < xPaths.length; i++)
		{
			addXPathEntry(xPaths[i]);
		}
	}

	public String[] getXPathEntries()
	{
		// Passing a zero-length array lets toArray allocate an array of the exact size.
		return selectedXPaths.toArray(new String[0]);
	}

	public boolean isEmpty()
	{
		return selectedXPaths.isEmpty();
	}
	
	public boolean contains(Object entry)
	{
		return selectedXPaths.contains(entry);
	}
	
	public void setNewNamespaces(Map<String, String> newNamespaces)
	{
		this.newNamespaces = newNamespaces;
	}
	
	public Map<String, String> getNewNamespaces()
	{
		return this.newNamespaces;
	}
	
	public Map<String, String> getContextNamespaces()
	{
		return this.contextNamespaces;
	}
	
	public void setContextNamespaces(Map<String, String> contextNamespaces)
	{
		this.contextNamespaces = contextNamespaces;
	}
	
	public void clearNamespaces()
	{
		// Null maps are skipped, so calling this before the setters is harmless.
		if(newNamespaces != null && !newNamespaces.isEmpty())
		{
			newNamespaces.clear();
		}
		
		if(contextNamespaces != null && !contextNamespaces.isEmpty())
		{
			contextNamespaces.clear();
		}
	}

}
