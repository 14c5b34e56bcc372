/*
 * Parses a space-separated fixed-width layout such as "$a[1,10] $b(11,20]" into field positions,
 * then cuts each record text at those positions. The constructor runs init, which matches each
 * token against FIXED_FIELD_PATTERN, turns its 1-based bounds into substring indexes through
 * adjRange and collects each failure in parseErrors. If any token failed, construction throws once
 * all tokens have been checked and logged. resolveText walks fieldPositions in format order,
 * translates each slice through the core field definitions and marks the line valid only when a ts
 * value came out.
 */
package com.zallador.is.monitor.lucene.resource;

import com.zallador.is.monitor.api.ConfigurationException;
import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.conf.BaseConfig;
import com.zallador.is.monitor.conf.ConfigManager;
import com.zallador.is.monitor.conf.Field;
import com.zallador.is.monitor.conf.YamlUtils;
import com.zallador.is.monitor.lucene.ResourceLine;
import com.zallador.is.monitor.lucene.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecordLayoutFixed extends RecordLayout
{
	
	 /**
	  * Groups: 1 is the $-prefixed name, 2 the opening bracket, 3 and 4 the start and end columns
	  * of up to four digits each, and 5 the closing bracket; find() tolerates text before the
	  * name.
	  */
	 public static final Pattern FIXED_FIELD_PATTERN = Pattern.compile("(\\$.*)([\\[\\(])\\s*([0-9]{1,4})\\s*,\\s*([0-9]{1,4})\\s*([\\]\\)])");
	
	 /**
	  * One entry per accepted token, in format order; resolveText relies on that order, since only
	  * the last entry may run past the end of a record.
	  */
	 List <FieldPosition> fieldPositions = new ArrayList<FieldPosition>();
	
	 List <String> fieldNames =  new ArrayList<String>();
	
	 public RecordLayoutFixed(String path, String resourceName, String recordKey, String recordFormat)
			throws ConfigurationException 
	 {
		 super(path, resourceName, recordKey, recordFormat);
		 init();
	 }
	
	 private void init() throws ConfigurationException
	 {
		// Splits on single spaces, so each whole expression must be one token; two spaces in a row
		// yield an empty token, which fails the pattern and is recorded as an error.
		String [] fields = this.recordFormat.split(" ");

		int stop = -1;
		int start = 0;
		int firstPos = Integer.MAX_VALUE;
		int lastPos = 0;
		if (fields != null && fields.length > 0)
		{
			for (int idx = 0; idx < fields.length; idx++)
			{
				String fieldExpn = fields[idx].trim();
				String val = null;
				String fieldName = null;
				Matcher m = FIXED_FIELD_PATTERN.matcher(fieldExpn);
				
				if (m.find())
				{
					try {
						
						val = m.group(1);
						
						// fieldName stays null when YamlUtils.isField rejects the name, and the
						// token is still stored under that null name.
						if (YamlUtils.isField(val))
							fieldName = val.substring(1, val.length());
						
						char rangeStartCh = m.group(2).charAt(0);
						
						start = Integer.parseInt(m.group(3));
						
						stop  = Integer.parseInt(m.group(4));

						char rangeEndCh = m.group(5).charAt(0);
						
						if (start < firstPos)
						{
							firstPos = start;
						}
						
						if (stop > lastPos)
						{
							lastPos  = stop;
						}
						
						// Compared on the raw column numbers, before adjRange; e.g. [10,5] throws
						// here, and the catch below records it as error 45.9998.
						if (start > stop)
							throw new IllegalStateException(String.format("Field %s start position (%s) is greater than the end position (%s).",
									fieldName, start, stop));
					   
						fieldNames.add(fieldName);
						
						FieldPosition fp = new FieldPosition();
						
						fp.fieldName = fieldName;
						
						fp.expr = fieldExpn;
						
						fp.start = adjRange(rangeStartCh, start);
						
						fp.stop  = adjRange(rangeEndCh, stop);
						
						fieldPositions.add(fp);
						
					}catch (Exception e) {
						ConfigurationException ce = new ConfigurationException("45.9998", new Object[]{String.format("Error parsing field expression: %s.  Details: %s", fieldExpn, e.getMessage())}, e);
						addError(ce);		
					}

				}
				else
				{
					ConfigurationException ce = new ConfigurationException("45.9999", new Object[]{String.format("Field expression: '%s' is not a legal fixed record field pattern.",
							fieldExpn)});
					
					addError(ce);
				}
			 
			}	
		
			// All tokens are checked first so every bad expression is logged before the single
			// exception, whose message lists them all.
			if (getParseErrors().size() > 0)
			{
				logErrors();
				throw new ConfigurationException(getParseErrors().toString());
			}
		}
				
	 }
	
	 // Converts a 1-based column position into a 0-based substring index, honouring inclusive/exclusive brackets
	 private int adjRange(Character rangeSpec, int pos)
	 {
	 	int newPos = pos;
	 	
	 	if (pos <= 0)
	 		throw new IllegalArgumentException(String.format("'%s' is invalid. Column position must be greater than 0.", pos));
	 	
	 	// '[' includes the start column, so [1 maps to index 0, while '(' excludes it, so (1 maps
	 	// to index 1. End values are substring's exclusive end: ']' includes the column, so 10]
	 	// stays 10, and ')' excludes it, so 10) becomes 9. Thus [1,10] covers columns 1-10 and
	 	// (1,10) covers columns 2-9.
	 	if (rangeSpec == '[')
	 		newPos--;
	 	else if (rangeSpec == '(')
	 		newPos = pos;
	 	else if (rangeSpec == ']')
	 		newPos = pos;
	 	else if (rangeSpec == ')')
	 		newPos--;
	 	else
	 		throw new IllegalArgumentException(String.format("'%s' is an illegal range specifier. Must be '(, [, ] or )' only.", rangeSpec));
	 	
	 	// A negative adjusted position is rejected here.
	 	if (newPos < 0)
	 		throw new IllegalArgumentException(String.format("'%s' is invalid. Adjusted column position must be greater than 0.", newPos));
	 	
	 	return newPos;
	 }
	 
	@Override
	public RecordType getRecordType()
	{
		return RecordType.FIXED;
	}
       
    @Override
	public ResourceLine resolveText(BaseConfig bc, String text)
    {
    	ResourceLine rLine = new ResourceLine();
    	
    	if (text != null)
    	{
    		// The length bound comes from the trimmed text; null or blank text returns the new
    		// line with no values and its validity left unset.
    		String val = text.trim();
    		
    		int recLen = val.length();
    		
    		if (recLen > 0)
    		{
    			int sz = fieldPositions == null ? 0 : fieldPositions.size();
    			
    			for (int idx = 0; idx < sz; idx++)
    			{
    				FieldPosition fp = fieldPositions.get(idx);
    				
    				// Every field but the last must end within the record, but the last may be cut
    				// short. E.g. with [1,10] [12,20] on a 15-character record, 10 ≤ 15 passes,
    				// and the last field reads substring(11,15).
    				if ( (idx + 1) < sz)
    				{
    					if (fp.stop > recLen)
							throw new IllegalStateException(String.format("Fixed record length (%s) is too small for fieldExpression (%s). Text: %s",
									recLen, fp.expr, text));
    				}

    				Field field = ConfigManager.getDefault().getCoreConfig().getCoreField(fp.fieldName);
					
					// Clamping start to stopLen turns a last field that begins past the record end
					// into an empty string rather than an exception.
					int stopLen = Math.min(recLen, fp.stop);
					
					Serializable serial = YamlUtils.translateValue(field, text.substring(Math.min(fp.start, stopLen), stopLen).trim());
					
					// String.valueOf stores a null translation as the text "null".
					rLine.setValue(fp.fieldName, String.valueOf(serial));
					
    			}
    			
    			// Validity depends only on a non-null component under the key ts.
    			rLine.setValid(rLine.getComponents().get("ts") != null);
    		}
    		
    	}
		return rLine;
	}
	 
	 private class FieldPosition
	 {
		 public String fieldName = null;
		 public String expr;
		 public int start = 0;
		 public int stop = 0;
	 }


	 /**
	  * Created lazily by getParseErrors; addError drops null entries.
	  */
	 List <ConfigurationException> parseErrors = null;

	    public List<ConfigurationException> getParseErrors()
	    {
	    	if (parseErrors == null)
	    		parseErrors = new ArrayList<> ();

	    	return parseErrors;
	    }

	    protected void logErrors()
	    {
	    	if (getParseErrors().size() > 0)
	    	{
	    		for (ConfigurationException ce : getParseErrors())
	    		{
	    			Utils.logInternalEvent(EventType.ERROR, null, ce);
	    		}
	    	}
	    }

	    protected void addError(ConfigurationException ce)
	    {
	    	if (ce != null)
	    	{
	    		getParseErrors().add(ce);
	    	}
	    }


}
