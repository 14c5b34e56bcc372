/*
 * Bundles a list of AdminAPIException objects into one exception whose message is built from
 * theirs, with status 400 unless the caller passes another status.
 */
package com.zallador.is.admin.util;

import com.zallador.is.admin.AdminAPIException;

import java.util.List;

public class AdminAPIMultiException extends AdminAPIException {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Holds the list exactly as the caller passed it, possibly null, and getExceptions returns
	 * that same reference.
	 */
	List<AdminAPIException> exceptions;
	
	public AdminAPIMultiException(List<AdminAPIException> exceptions)
	{
		super(getMessage(exceptions), AdminAPILogUtil.STATUS_400);
		this.exceptions = exceptions;
	}
	
	public AdminAPIMultiException(List<AdminAPIException> exceptions, int status)
	{
		super(getMessage(exceptions), status);
		this.exceptions = exceptions;
	}

	/**
	 * With one entry the message is its localized message. With several, for example messages "a",
	 * null and "b", the result is "[ a, b ]". A null, empty or all-null list gives "".
	 */
	private static String getMessage(List<AdminAPIException> exceptions)
	{
		String message = "";
		if(exceptions!=null && !exceptions.isEmpty())
		{
			if(exceptions.size()==1)
			{
				AdminAPIException e = exceptions.get(0);
				message = (e!=null && e.getLocalizedMessage()!=null)?e.getLocalizedMessage():message;
			}
			else								//if more than one exception is raised, add square brackets and concatenate the messages
			{
				String sep = "";
				for(AdminAPIException e: exceptions)
				{
					if(e!=null && e.getLocalizedMessage()!=null) 
					{
						message = message + sep + e.getLocalizedMessage();
						sep = ", ";
					}
					
				}
				if(message.length()>0) message = "[ "+message+" ]";
			}
			
		}
		return message;
	}
	
	public List<AdminAPIException> getExceptions()
	{
		return exceptions;
	}

}
