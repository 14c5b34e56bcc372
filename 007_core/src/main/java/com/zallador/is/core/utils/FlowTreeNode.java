/*
 * Builds the text shown for a flow element. getLabel wraps the element's name and comment around a
 * token from getFlowElementToken, using one of three Messages patterns, or returns the token
 * alone. For an invoke the token is the service's full name. Other elements get a localized type
 * label, extended for BRANCH, LOOP and EXIT with the switch, in-array, from or signal values read
 * through an IData cursor.
 */
package com.zallador.is.core.utils;

import com.zallador.is.core.l10n.Messages;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowInvoke;
import com.wm.lang.ns.NSName;

/**
 * Build the name of the flow element based on the type and settings of the
 * flow element.
 */
public class FlowTreeNode 
{

	/**
	 * Return the name of the flow element based on its type and properties
	 * along with any other differentiating criteria. The differentiating
	 * criteria at a minimum is the flow element type so that each flow element 
	 * is showed differently on the screen. 
	 */
	public static String getLabel(FlowElement element) 
	{
		IData iData = null;
		String comment = null;
		String label   = null;
		String flowType= null;

		iData       =  element.getValues();
		comment     =  element.getComment();
		label       =  element.getName();
		flowType    =  element.getFlowType();

		boolean doesLabelExists   = false;
		boolean doesCommentExists = false;

		StringBuffer labelBuf = new StringBuffer();

		// A label or comment counts only when it is non-null and non-empty; a value of only
		// whitespace still counts.
		doesLabelExists   = (label != null)   && (label.length()   > 0);
		doesCommentExists = (comment != null) && (comment.length() > 0);

		String args[] = null;

		// The token is computed once for all four cases; for an invoke with no service it is null,
		// and that null is bound into the pattern or returned.
		String flowElementToken = getFlowElementToken(element);
		if (doesLabelExists && doesCommentExists)
		{
			args = new String[3];
			args[0] = label;
			args[1] = flowElementToken;
			args[2] = comment;
			return (Messages.bind (Messages.FlowLabelElementCommentToken, args));
		}
		else if (doesLabelExists)
		{
			args = new String[2];
			args[0] = label;
			args[1] = flowElementToken;
			return (Messages.bind (Messages.FlowLabelElementToken, args));
		}
		else if (doesCommentExists)
		{
			args = new String[2];
			args[0] = flowElementToken;
			args[1] = comment;
			return (Messages.bind (Messages.FlowElementCommentToken, args));
		}
		else
		{
			// no label or comment, just the element itself
			return flowElementToken;
		}
	}

	/**
	 * Return the element name (based on its type and settings)
	 */
	public static String getFlowElementToken(FlowElement element) 
	{
		IData     iData       = null;
		String    flowType    = null;
		IDataCursor cur       = null;
		FlowInvoke fInvoke    = null;
		String[]  args        = null;

		iData  =   element.getValues();
		flowType = element.getFlowType();
		// The finally block destroys the cursor on every return path, including the early INVOKE
		// returns.
		cur    = iData.getCursor();
		try {

		// INVOKE is handled first and never reaches flowToDevType; the cast relies on an element
		// of flow type "INVOKE" being a FlowInvoke.
		if (StringUtil.equals(flowType, "INVOKE")) 
		{
			fInvoke = (FlowInvoke)element;
			NSName nsName = fInvoke.getService();
			if (nsName != null)
				return nsName.getFullName();
			else
				return null;
		}			
		
		String typeLabel = flowToDevType(flowType);
		String optionField = null;
		if (StringUtil.equals(flowType, "BRANCH"))
		{
			// first(key) moves the cursor to that key's first entry and reports whether one
			// exists; the value is then cast to String.
			if (cur.first("switch"))
			{
				optionField = (String) cur.getValue();
				args = new String[2];
				args[0] = typeLabel;
				args[1] = optionField;
		
				return (Messages.bind (Messages.FlowBranchOn, args));
			}
			else
			{
				return typeLabel;
			}
		}
		else if (StringUtil.equals(flowType, "LOOP"))
		{
			if (cur.first("in-array"))
			{
				optionField = (String) cur.getValue();
				args = new String[2];
				args[0] = typeLabel;
				args[1] = optionField;
				return (Messages.bind (Messages.FlowLoopOver, args));
			}
			else
				return typeLabel;
		}
		else if (StringUtil.equals(flowType, "EXIT"))
		{
			String signalValue = null;
			String fromValue   = null;
			// Each key is looked up separately with first, so the order of signal and from in the
			// IData does not matter.
			if(cur.first("signal"))
			{
				signalValue = (String)cur.getValue();
			}
			if(cur.first("from"))
			{
				fromValue = (String)cur.getValue();
			}
			// Order of checks: from together with a FAILURE signal, then from alone, then FAILURE
			// alone. Example: from="loop1" with signal="failure" takes the first case, because the
			// signal comparison ignores case.
			if( fromValue != null  &&
				fromValue.length() > 0 &&
				signalValue != null &&
				StringUtil.equalsIgnoreCase(signalValue, "FAILURE"))
			{
				args = new String[2];
				args[0] = typeLabel;
				args[1] = fromValue;
				
				return (Messages.bind (Messages.FlowExitFromSignalLabel, args));
			}
			else if(fromValue!= null && fromValue.length() > 0)
			{
				
				args = new String[2];
				args[0] = typeLabel;
				args[1] = fromValue;
				
				return(Messages.bind(Messages.FlowExitLabel, args));
			}
			else if (signalValue != null && StringUtil.equalsIgnoreCase(signalValue, "FAILURE"))
			{
				//Display fail for EXIT signal FAILURE
				return (Messages.bind (Messages.FlowExitFail, args));
			}
			
		} 
		else if(StringUtil.equals(flowType, "ROOT"))
		{
			return "ROOT";
		}
		else
		{
			return typeLabel;
		}

		// Reached only by EXIT elements that match none of the three cases.
		return typeLabel;
		} finally {
			cur.destroy();
		}
	}
	
	/**
	 * Maps a flow type to its Messages label and returns null for null or an unrecognized type;
	 * "RETRY" gives NXL_FlowRetryLabel, while "ROOT" gives null.
	 */
	private static String flowToDevType(String flowType) 
	{
		if (flowType == null)
			return null;
			
		String type = null;
		if (StringUtil.equals(flowType, "BRANCH"))
			type = Messages.NXL_FlowBranchLabel;		
		if (StringUtil.equals(flowType, "LOOP"))
			type = Messages.NXL_FlowLoopLabel;
		if (StringUtil.equals(flowType, "RETRY"))
			type = Messages.NXL_FlowRetryLabel;
		if (StringUtil.equals(flowType, "SEQUENCE"))
			type = Messages.NXL_FlowSequenceLabel;
		if (StringUtil.equals(flowType, "INVOKE"))
			type = Messages.NXL_FlowInvokeLabel;
		if (StringUtil.equals(flowType, "MAP"))
			type = Messages.NXL_FlowMapLabel;
		if (StringUtil.equals(flowType, "EXIT"))
			type = Messages.NXL_FlowExitLabel;
		
		return type;
	}	
}
