package com.zallador.is.admin.util;

import com.zallador.util.IDataMap;

import java.lang.reflect.Array;

public final class PageUtil
{
	/** page-number parameter */
	public static final String PAGE_NUMBER = "pageNumber";
	/** page-size parameter */
	public static final String PAGE_SIZE = "pageSize";
	
	/**
	 * pageNumber is zero-based: page 1 of size 10 covers indexes 10 to 19. A missing or negative
	 * number, or a missing or non-positive size, returns the whole array.
	 */
	public static <T> T[] getPage(IDataMap input, T[] array)
	{
		Integer number = input.getAsInteger(PAGE_NUMBER);
		Integer size = input.getAsInteger(PAGE_SIZE);
		if(number != null 
			&& number >= 0 
			&& size != null 
			&& size > 0)
		{
			return getRange(array, number, size);
		}
		else return array;
	}
	
	
	public static <T> T[] getRange(T[] array, int page, int size)
	{   
	    T[] selected = array; 
	    if(array != null 
	    		&& array.length > 0
	    		&& page >= 0
	    		&& size > 0)
	    {
	    	int firstIndex = page * size;
	    	// A page starting exactly at the length copies zero elements. One starting beyond it
	    	// returns a new empty array. Both use the input array's component type as the element type.
	    	if(firstIndex > array.length)
		    {
	    		return (T[]) Array.newInstance(array.getClass().getComponentType(), 0);
		    }
		    else
		    {
		    	int lastIndex = firstIndex + size;
		    	int sizeToCopy = 
		    			lastIndex < array.length ? 
		    					size : 
		    					array.length - firstIndex;
		    	
		    	selected = (T[])Array.newInstance(array.getClass().getComponentType(), sizeToCopy);
			    System.arraycopy(array, firstIndex, selected, 0, sizeToCopy);
		    }   
	    }
	    return selected;
	}

}
