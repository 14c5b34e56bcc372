package com.wm.utils.dsp;

/**
 * The purpose of this class is to provide access to the DSP form data associated with 
 * the HTMLLinks page
 *
 */
public class HTMLLinks
{
	/**
	 * The single shared instance; it stays null until initialize() has run, so getInstance()
	 * returns null before that.
	 */
	private static HTMLLinks instance=null;

	// list of output fields
	private byte [] links = null;

	
	/**
	 * Empty constructor
	 */
    private HTMLLinks ()
	{
	}

	/**
	 * Returns links field
	 *
	 * @return a byte [] representing the links field
	 */
	public byte [] getlinks ()
	{
		// Returns the stored array itself, not a copy, so changes made by a caller are seen here.
		return links;
	}
	
	/**
	 * update links field with the given value
	 *
	 * @param links a byte [] representing the new links field
	 */
	public void setlinks (byte[] links)
	{
		this.links = links;
	}

	/**
	 * Create the instance if it does not exist yet
	 */
	public static void initialize()
	{
		if (instance == null)
			instance = new HTMLLinks();
	}

	/**
	 * Get an instance of the HTMLLinks object
	 *
	 * @return an instance of the HTMLLinks
	 */
	public static HTMLLinks getInstance()
	{
		return instance;
	}
}
