package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;
import com.wm.util.JournalLogger;
import com.wm.util.LocalizedExceptionInfo;
import com.wm.util.Strings;
import com.wm.util.Values;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Repeats the mapping statements contained within it for each element of a list
 * (array). The operation is similar to a FOR loop in a programming language. You
 * provide the input array and the output array. The FlowMapForEach block iterates
 * over the input array. For each element of the array, it runs the mapping
 * statements defined within this block. FlowMapCopy blocks within the
 * FlowMapForEach copy the output of each iteration of the input array into the
 * output array. When FlowMapForEach completes all iterations of the input array,
 * it puts the completed output array into the name/value pair specified by the
 * <em>out-array</em> parameter in the input/output object.
 * <p>
 * If you do not explicitly define a mapping statement, the FlowMapForEach simply
 * copies every element of the input array to the output array.
 *
 */

public class FlowMapForEach extends FlowElement implements MapIf {

	public static final String    KEY_FOREACH_INARRAY    = "in-array";
	public static final String    KEY_FOREACH_OUTARRAY   = "out-array";
	public static final String    KEY_FOREACH_CARDINALITY= "cardinality";
	public static final String    KEY_FOREACH_EXCLUDE    = "exclude";
	public static final String    KEY_FOREACH_CONDITION  = "condition";
	public static final String    KEY_FOREACH_COPYMODE   = "copyMode";
	/**
	 * Pipeline key holding the current loop position as a string. Nested loops save and restore
	 * the enclosing value.
	 */
	public static final String    KEY_INDEX_PARAM		 = "$index";
	private MapWmPathInfo inarrayPathInfo;
	private MapWmPathInfo outarrayPathInfo;
	private String inarray;        // Name of the schema element defining the loop array (input)
	private String outarray;       // Name of the schema element defining the loop element (output)
	private String cardinality;
	private String condition;  // Condition on which the iterations will be performed, optional
	private FlowMap   flowMap;
	/**
	 * May be less than the in-array length when MERGE caps it.
	 */
	private int        looplen;     // length of loop
	private Object[]   pipelineInarray; // list of selected xpath nodes in the input array
	private Vector<Object> updatedInArray; // this list is used to store updated in-array
	private Vector<Object> pipelineOutarray; // list of selected xpath nodes in the output array
	private Object[]  savedOutarray; // saved output array, if any
	private Class<?>   inArrayType;
	private	 int	   startIndex; // start position to insert in out-array
	private List<Cardinality> cardinalityList;
	private String copyMode; // tells if new output should be appended/overwritten/merged with current out-array
	private String parentIndex;
	/**
	 * The current index in the stepwise invoke mode. It is kept across calls and reset by every
	 * init.
	 */
	private int position;
	private FlowMap implicitFlowMap; // FlowMap holding the implicit FlowMapCopy
	private FlowMapCopy implicitMapCopy; // Implicit mapcopy

	public enum CopyMode{MERGE, APPEND, OVERWRITE};

	/**
	 * Instantiate a new FlowMapForEach.
	 *
	 * @param val Constructor values.
	 */
	public FlowMapForEach( Values val ) {
		super( val );
		type = "MAPFOREACH";
		addMapNode();
		createImplicitFlowMap();
		setDefaultCopyMode();
	}

	/**
	 * Instantiate a new FlowMapForEach.
	 *
	 * @param val Constructor values.
	 */
	public FlowMapForEach( IData val ) {
		super( val );
		type = "MAPFOREACH";
		addMapNode();
		createImplicitFlowMap();
		setDefaultCopyMode();
	}

	//-------------- Start of few properties ---------------------------
	
	/**
	 * Return the xpath to the array to be looped on (input).
	 *
	 * @return the xpath where the array is provided as input.
	 */
	public String getInarray() {
		return inarray;
	}

	/**
	 * Specify the xpath to array to be looped on.
	 *
	 * @param inarray xpath where the loop array is located.
	 */
	public void setInarray( String inarray ) {
		this.inarray = inarray;
		this.inarrayPathInfo = MapWmPathInfo.create(inarray);
		setImplicitMapCopyFrom();
	}

	/**
	 * Return the xpath to the location of the element into which the result within
	 * the loop is to be placed (output).
	 *
	 * @return the xpath location of the output.
	 */
	public String getOutarray() {
		return outarray;
	}

	/**
	 * Set the xpath location of the element the result is to go (output).
	 *
	 * @param outarray xpath location of the output.
	 */
	public void setOutarray( String outarray ) {
		this.outarray = outarray;
		this.outarrayPathInfo = MapWmPathInfo.create(outarray);
		setImplicitMapCopyTo();
	}
	
	/**
	 * Return the cardinality range for the iteration (input).
	 * <p>
	 * You should specify number's in comma separated format. Range could
	 * also be specified by a - operator, however there could not be more than
	 * 1 range specified in 1 value.
	 * <p>
	 * example 1: 3,5,7,10-12
	 * <p>
	 * example 2: 4-6,10,13,15
	 *
	 * @return the cardinality range.
	 */
	public String getCardinality() {
		return cardinality;
	}

	/**
	 * Set the cardinality range for the iteration (input).
	 * <p>
	 * You should specify number's in comma separated format. Range could
	 * also be specified by a - operator, however there could not be more than
	 * 1 range specified in 1 value.
	 * <p>
	 * example 1: 3,5,7,10-12
	 * <p>
	 * example 2: 4-6,10,13,15
	 * 
	 * @param cardinality the cardinality range; ignored if invalid.
	 * 
	 */
	public void setCardinality( String	cardinality) {
		// Validation also rebuilds the active cardinality list.
		if(getCardinalityValidation(cardinality) == null){
			this.cardinality = cardinality;
		}
	}

	/**
	 * Return the filter criteria for the iteration (input).
	 *
	 * @return the condition for the iteration.
	 */
	public String getCondition() {
		return condition;
	}

	/**
	 * Set the filter criteria for the iteration (input).
	 *
	 * @param condition.
	 */
	public void setCondition( String	condition) {
		if(getFilterCriteriaValidation(condition) == null){
			this.condition = condition;
		}
	}

	/**
	 * Return the copy mode for the iteration (input).
	 *
	 * @return the copymode for the iteration.
	 */
	public String getCopyMode() {
		return copyMode;
	}

	/**
	 * Provide the copy mode for the iteration (input).
	 * <p>
	 * possible values are MERGE[default],APPEND,OVERWRITE.
	 * <p>
	 * APPEND will insert after the existing elements of the output array
	 * <p>
	 * OVERWRITE will discard the existing elements of the output array
	 * <p>
	 * MERGE will replace the existing elements and extend the size of the output array if needed.
	 * 
	 * @param copyMode the copy mode.
	 */
	public void setCopyMode( String	copyMode) {
		this.copyMode = copyMode;
	}
	
	/**
	 * Returns the <code>MapWmPath</code> pertaining to xpath location of the loop array.
	 * 
	 * @return MapWmPathInfo
	 */
	public MapWmPathInfo getInarrayPathInfo() {
		return inarrayPathInfo;
	}
	
	/**
	 * Define the <code>MapWmPath</code> pertaining to xpath location of the loop array.
	 * This method also updates the in-array string.
	 * 
	 * @param inarrayPathInfo
	 */
	public void setInarrayPathInfo(MapWmPathInfo inarrayPathInfo) {
		this.inarrayPathInfo = inarrayPathInfo;
		inarray = this.inarrayPathInfo.getPathString();
		setImplicitMapCopyFrom();
	}
	
	/**
	 * Returns the <code>MapWmPath</code> pertaining to xpath location of the out-array.
	 * 
	 * @return MapWmPathInfo
	 */
	public MapWmPathInfo getOutarrayPathInfo() {
		return outarrayPathInfo;
	}
	
	/**
	 * Define the <code>MapWmPath</code> pertaining to xpath location of the out-array.
	 * This method also updates the out-array string.
	 * 
	 * @param outarrayPathInfo
	 */
	public void setOutarrayPathInfo(MapWmPathInfo outarrayPathInfo) {
		this.outarrayPathInfo = outarrayPathInfo;
		outarray = this.outarrayPathInfo.getPathString();
		setImplicitMapCopyTo();
	}
	
	//-------------- End of few properties --------------------------

	/**
	 * Resets the loop state and initializes the implicit map.
	 *
	 * @param ns
	 */
	public void init( Namespace ns ) {
		super.init( ns );
		looplen = 0;
		startIndex = 0;
		position = 0;
		pipelineInarray = null; // list of selected xpath nodes in the input array
		pipelineOutarray = null; // list of selected xpath nodes in the output array
		updatedInArray = null;

		if (implicitFlowMap != null) {
			// The implicit flowMap holds the implicit flowMapCopy
			if (implicitFlowMap.getNodeCount() <= 0) {
				// The implicit copy is added here when the constructor could not add it because a
				// path was still unset. Its paths are kept current by the in-array and out-array
				// setters.
				implicitFlowMap.addNode(implicitMapCopy);
			}
			implicitFlowMap.init(ns);
		}
	}
	
	/**
	 * Initialize based upon the in-array and out-array structures.
	 * 
	 * @param source
	 * @param target
	 */
	public void init(NSRecord source, NSRecord target) {
		looplen = 0;
		startIndex = 0;
		position = 0;
		pipelineInarray = null; // list of selected xpath nodes in the input array
		pipelineOutarray = null; // list of selected xpath nodes in the output array
		updatedInArray = null;

		// Generate paths for input and output arrays using NSRecord's
		this.inarrayPathInfo.compile(source, true);
		// Both path infos are used directly, so the in-array and out-array paths must be set
		// before this is called.
		this.outarrayPathInfo.compile(target, true);
	}

	/**
	 * @param state
	 */
	public void init( FlowState state ) {
		super.init( state );
		looplen = 0;
		startIndex = 0;
		position = 0;
		pipelineInarray = null; // list of selected xpath nodes in the input array
		pipelineOutarray = null; // list of selected xpath nodes in the output array
		updatedInArray = null;
	}

	/**
	 * @param state
	 */
	public void invoke( FlowState state ) {
		IData pipeline = state.getPipeline();
		FlowMap execMap = null;
		boolean usingImplicitFlowMap = false;
		try {
			// Either the explicit flowMap or an implicit flowMap containing a
			// flowMapCopy is invoked per selected node.
			if (flowMap == null || flowMap.getNodeCount() == 0) {
				execMap = implicitFlowMap;
				usingImplicitFlowMap = true;
			} else {
				execMap = flowMap;
			}
			
			// pipelineInarray is null only on the first invoke after an init. Validation and
			// capture of the parent $index therefore run once per loop, and later calls resume
			// from the saved position.
			if (this.pipelineInarray == null){				
				// Validate in-array structure
				if (!validateAndSetInputArray(pipeline)){
					state.setDone(true); // No further execution
					return;
				}
		
				// Get parent $index element
				IDataCursor indexCursor = pipeline.getCursor();
				parentIndex = IDataUtil.getString(indexCursor, KEY_INDEX_PARAM);
				indexCursor.destroy();
			}
			
			if(this.pipelineOutarray == null){
				// The out-array is read after the in-array because MERGE may shorten looplen to
				// the existing out-array length.
				validateAndSetOutputArray(usingImplicitFlowMap, pipeline);
			}

			if (looplen > 0) {
				// index an individual chunk out of input array, if provided. This runs only before
				// the map of an iteration, so the values that the map produced are not set again.
				while (getNodeIndex() == 0) {
					// Make sure this index has to process - if not then increment position.
					while (!processThisIndex(pipeline, position)
							&& (position < looplen)) {
						// Indices excluded by the cardinality list are skipped without setting
						// pipeline values. processThisIndex runs before the bound check, so it may
						// also see position equal to looplen; it only reads the cardinality list.
						position++;
					}
	
					// No more positions to process
					if (position >= looplen) {
						// Reached when no included index remains, which includes the case where
						// the remaining indices fail the cardinality list.
						exit(state, pipeline, true);
						return;
					}
	
					// Re-set pipeline values keyed by in-array
					setNextInitValues(pipeline,position);
	
					// Unconditional execution or Apply condition?
					if (!applyCondition(pipeline)){
						// Go to next loop position and continue
						position++;
					}
					else{
						// This element passed both the cardinality list and the condition, and its
						// values are already in the pipeline.
						break;
					}
				}
		
				// Insert current position into the pipeline
				IDataCursor cursor = pipeline.getCursor();
				// $index holds the current position as a string. The enclosing loop's value is
				// restored by removeIndex on exit.
				if (cursor.first( KEY_INDEX_PARAM )) {
					cursor.setValue( String.valueOf( position ));
				} else {
					cursor.insertAfter( KEY_INDEX_PARAM, String.valueOf( position ));
				}
				cursor.destroy();
		
				// Exit on error
				if ( state.getError() != null ) {
					exit(state, pipeline, false);
					return;
				}
		
				// Initialize element state for exec map
				FlowElement nodeCandidate = getNodeAt( getNodeIndex() );
				Object[] enabledNodes = null;
		
				// A non-null candidate means this iteration's map has not run yet, so the exec map
				// is pushed to run on the state. A null candidate means the child list is
				// exhausted and the results are ready to collect.
				if (nodeCandidate != null) {
					enabledNodes = execMap.getEnabledNodes();
					// No nodes were enabled
					if (enabledNodes == null || enabledNodes.length == 0) {
						// An exec map with no enabled nodes ends the loop at the first selected
						// element and collects whatever the pipeline holds.
						exit(state, pipeline, false);
						return;
					}
					state.push(execMap);
				}
		
				nextNodeIndex(); // Move to next node in this secquence of map statements
		
				// last map statement completed? then move on to the next iteration
				if (nodeCandidate == null) {
					// After the last index the results are collected and written back instead of
					// advancing.
					if ((position + 1) >= looplen){
						exit(state, pipeline, true);
						return;
					}
					// nextIteration advances position by one without checking cardinality or
					// condition. The next invoke repeats those checks from that position.
					nextIteration(state, pipeline, true);
				}
			} else {
				state.setDone(true);
				return;
			}
		} catch ( Exception e ) {
			// As in loop(), the exception is rethrown, so the run ends this step with it as its
			// error. It is logged only when journal logging at this level is enabled.
			if (JournalLogger.isLogEnabled(22, 50, 6)) {
				Object []o = {e.getMessage(), outarray, inarray};			
				JournalLogger.log(22, 50, 6,o);
				MapError mapError = MapError.create( pipeline );
				if ( mapError != null ) {
					mapError.logError( "For Each", e.getMessage() + "  out-array=" + outarray + "  in-array=" + inarray );
				}
			}
			throw e;
		}
	}

	/**
	 * Execute the FlowMapForEach node.
	 *
	 * @param state the current FlowState.
	 */
	public void loop( FlowState state ) {
		IDataCursor cursor = null;
		IData pipeline = state.getPipeline();
		boolean oldState = false;
		FlowMap execMap = null;
		boolean usingImplicitFlowMap = false;

		// Get parent $index element
		cursor = pipeline.getCursor();
		parentIndex = IDataUtil.getString(cursor, KEY_INDEX_PARAM);
		cursor.destroy();

		// Suspend step map mode while the loop runs
		oldState = state.isStepMap();
		// Step map mode stays off while the whole loop runs inside this call. It is restored after
		// the try block, or before a caught exception is rethrown.
		state.setStepMap(false);
		
		try {
			// Either the explicit flowMap or an implicit flowMap containing a
			// flowMapCopy is invoked per selected node
			if (flowMap == null || flowMap.getNodeCount() == 0) {
				execMap = implicitFlowMap;
				usingImplicitFlowMap = true;
			} else {
				execMap = flowMap;
			}

			// Validate in-array structure
			if (!validateAndSetInputArray(pipeline)){
				state.setStepMap( oldState );
				return; // No further execution
			}

			validateAndSetOutputArray(usingImplicitFlowMap, pipeline);
			
			// index an individual chunk out of input array, if provided.
			FlowMap clonedForEachMap = (FlowMap) execMap.clone();
				
			// The exec map is cloned once, and the same clone runs for every selected index.
			for ( int i = 0; i < looplen; i++ ) {
				if (processThisIndex(pipeline, i)){
					// Set next initial-values
					setNextInitValues(pipeline,i);
					
					// Unconditional execution or Apply condition?
					if (!applyCondition(pipeline)){
						continue;
					}

					// Insert current position into the pipeline
					cursor = pipeline.getCursor();
					if ( cursor.first( KEY_INDEX_PARAM ) ) {
						cursor.setValue( String.valueOf( i ) );
					}
					else{
						cursor.insertAfter( KEY_INDEX_PARAM, String.valueOf( i ) );
					}
					cursor.destroy();

					// Execute the map statements
					clonedForEachMap.apply( state );
					// The out-array result is collected before the in-array element is read back.
					// updateOutArray also clears the out-array path before the next index.
					updateOutArray(pipeline);
					updateInArray(pipeline,i);
				}
			}
			
			// Write-backs happen once, after the loop. An empty vector leaves the path as it was,
			// so an out-array removed during validation stays absent when nothing was produced.
			if(updatedInArray != null && !updatedInArray.isEmpty()){
				// put the updated in-array back into pipeline
				IDataWmPathProcessor.putNode(pipeline,
						stronglyType(this.updatedInArray, null, inArrayType),
						inarrayPathInfo.getPathItems());
			}
			
			// Mixed or undetermined results take the in-array component type as their element
			// type.
			if(pipelineOutarray != null && !pipelineOutarray.isEmpty()){
				// put the new out-array back into pipeline
				IDataWmPathProcessor.putNode(pipeline,
											stronglyType(this.pipelineOutarray, null, inArrayType),
											outarrayPathInfo.getPathItems());
			}

			cursor = pipeline.getCursor();		
			if (cursor.first( KEY_INDEX_PARAM )) {
				// Reset parent construct
				removeIndex(cursor);
			}
			cursor.destroy();
		} catch ( Exception e ) {
			// Exceptions end the loop and are rethrown to the caller after step map mode is
			// reset. They are logged only when journal logging at this level is enabled.
			if (JournalLogger.isLogEnabled(22, 50, 6)) {
				Object []o = {e.getMessage(), outarray, inarray};			
				JournalLogger.log(22, 50, 6,o);
				MapError mapError = MapError.create( pipeline );
				if ( mapError != null ) {
					mapError.logError( "For Each", e.getMessage() + "  out-array=" + outarray + "  in-array=" + inarray );
				}
			}
			state.setStepMap( oldState );
			throw e;
		}
		
		// Reset step map mode
		state.setStepMap( oldState );
	}
	
	/**
	 * Update the in-array at current position if processed
	 * @param pipeline
	 * @param index - Index mapped against vector
	 */
	private void updateInArray(IData pipeline, int index){
		Object o = IDataWmPathProcessor.getNode(pipeline, inarrayPathInfo.getPathItems());
		// While mapping, the in-array path holds only the current element, so this reads back that
		// element after the map statements ran. Indices beyond the vector are ignored.
		if (updatedInArray.size() > index) {
			if(o == null) {
				// If the current element was removed from the pipeline, the whole vector is
				// emptied, and the in-array is then not written back when the loop ends.
				updatedInArray.clear();
			} else {
				updatedInArray.set(index, MapUtil.cloneData(o));
			}
		}
	}
	
	/**
	 * Validates a cardinality string and rebuilds the cardinality list from it.
	 * @param cardinality
	 * @return null if valid, the error message otherwise
	 */
	public String getCardinalityValidation(String cardinality) {
		int lowerIndex = -1;
		int upperIndex = -1;
		// The list is created lazily because validation can run before any cardinality was set.
		if(cardinalityList == null){
			cardinalityList = new ArrayList<Cardinality>();
		}
		
		// An empty value clears the list, so no earlier parsed list stays in effect.
		if(Strings.isEmpty(cardinality)){
			cardinalityList.clear();
			return null;
		}
		
		cardinalityList.clear();

		String[] cardinalityArray = cardinality.split(",");
		Cardinality c  = null;
		boolean isValid = true;
		for(String s : cardinalityArray){
			s = s.trim();
			
			try{
				// Only a hyphen after the first character marks a range, so "-3" is parsed as a
				// single number and rejected as negative.
				if(s.indexOf('-') > 0){
					String[] range = s.split("-");
					if(range.length > 2){
						isValid = false;
					}
					lowerIndex = Integer.parseInt(range[0].trim());
					upperIndex = Integer.parseInt(range[1].trim());
					// A range needs strictly ascending, non-negative bounds, so "5-5" and "6-4"
					// are rejected. "1-2-3" splits into three parts and is also rejected.
					if(lowerIndex < 0 || upperIndex < 0 || upperIndex <= lowerIndex){
						isValid = false;						
					}
				}else{
					// A single number is stored with lower bound -1. For example, "3,5,10-12"
					// yields (-1,3), (-1,5) and (10,12).
					lowerIndex = -1;					
					upperIndex = Integer.parseInt(s);
					if(upperIndex < 0){
						isValid = false;
					}
				}
			}catch (Exception e){
				isValid = false;
			}
			
			if(!isValid){ 
				// Any bad entry discards the entries already parsed and restores the list of the
				// current cardinality. The message names the offending entry after trimming.
				getCardinalityValidation(this.cardinality);
				return new LocalizedExceptionInfo( FlowExceptionBundle.class.getName(), FlowExceptionBundle.INVALID_CARDINALITY, new String[]{ s }, FlowExceptionBundle.class.getClassLoader() ).formatMsgOnly( Locale.getDefault());
			}			
			
			c = new Cardinality(lowerIndex,upperIndex);
			cardinalityList.add(c);
		}
		
		return null;
	}
	
	/**
	 * Validates the properties like cardinality, conditions
	 * @param condition
	 * @param copyMode
	 * @param cardinality
	 * @return
	 */
	public String getPropertiesValidation(String condition,String copyMode, String cardinality) {
		String validationMsg = null;
		if(!Strings.isEmpty(condition)) {
			validationMsg = getFilterCriteriaValidation(condition);
			if(validationMsg != null) {
				return validationMsg;
			}
		}
		
		if(!Strings.isEmpty(cardinality)) {
			validationMsg = getCardinalityValidation(cardinality);
			if(validationMsg != null) {
				return validationMsg;
			}
		}
		
		if(!Strings.isEmpty(copyMode)) {
			validationMsg = getCopyModeValidation(copyMode);
			if(validationMsg != null) {
				return validationMsg;
			}
		}
				
		return null;
	}
	
	/**
	 * Validates the conditional expression
	 * @param condition
	 * @return
	 */
	public String getFilterCriteriaValidation(String condition) {
		if ( condition != null && condition.trim().length() > 0 ) {
			try {
				ExpressionEvaluator.syntaxCheck( condition );
			}
			catch ( MalformedExpressionException e ) {
				return e.getLocalizedMessage();
			}
		}

		return null;
	}
	
	/**
	 * Validates the copy mode string
	 * @param copyMode
	 * @return
	 */
	public String getCopyModeValidation(String copyMode) {
		boolean validCopyMode = false;
		
		for (CopyMode mode : CopyMode.values()) {
			// Matching here is exact and case-sensitive, while the loop compares modes ignoring
			// case. Callers pass a non-empty value, as getPropertiesValidation does.
			if(copyMode.equals(mode.name())) {
				validCopyMode = true;
				break;
			}
		}
		
		if(!validCopyMode) {
			return new LocalizedExceptionInfo( FlowExceptionBundle.class.getName(), FlowExceptionBundle.INVALID_COPY_MODE, new String[]{ copyMode }, FlowExceptionBundle.class.getClassLoader() ).formatMsgOnly( Locale.getDefault());
		}

		return null;
	}
	
	/**
	 * Validates the input array, if input array does not exist there
	 * would be nothing to iterate.
	 * @param pipeline
	 * @returns true if in-array is present
	 */
	private boolean validateAndSetInputArray(IData pipeline){
		Object o = IDataWmPathProcessor.getNode(pipeline, inarrayPathInfo.getPathItems());
		if (o == null) {
			if (JournalLogger.isLogEnabled(23, 50, 6)) {
				Object []p = {outarrayPathInfo.getPathDisplayString(), inarrayPathInfo.getPathDisplayString()};
				JournalLogger.log(23, 50, 6,p);
			}
			//Fail out if no input collection 
			return false;
		}

		Class<? extends Object> inArrayClass = o.getClass();
		inArrayType = inArrayClass.getComponentType();
		// A missing value or a non-array value stops the loop. The component type is kept as the
		// fallback element type for rebuilt arrays.
		if (inArrayType == null || !inArrayClass.isArray()) {
			if (JournalLogger.isLogEnabled(24, 50, 6)) {
				JournalLogger.log(24, 50, 6, inarrayPathInfo.getPathDisplayString());
			}
			return false;
		}
		// Copy the in-array items into a separate vector that collects the updated in-array
		pipelineInarray = (Object[])o;
		// updatedInArray starts with the same element references as the pipeline array. Elements
		// that are read back are replaced by clones at their index.
		updatedInArray = new Vector<Object>();
		for (Object obj : pipelineInarray){
			updatedInArray.add(obj);
		}		
		// An empty array gives looplen 0, so invoke marks the state done without iterating.
		looplen = pipelineInarray.length;
		return true;
	}
	
	/**
	 * This method will validate the out-array & create collection
	 * @param usingImplicitFlowMap
	 * @param pipeline
	 */
	private void validateAndSetOutputArray(boolean usingImplicitFlowMap, IData pipeline){
		// This runs at every loop start and always rebuilds the vector. An existing out-array that
		// is an array is removed from the pipeline. OVERWRITE keeps none of its elements.
		pipelineOutarray = new Vector<Object>();

		// Takes care of start position to insert into out-array
		startIndex = 0;

		// An existing out-array is kept in pipelineOutarray
		// for MERGE and APPEND modes.
		Object op = IDataWmPathProcessor.getNode(pipeline, outarrayPathInfo.getPathItems());

		if (op != null && op.getClass().isArray()) {
			// check if out-array length differs from in-array length
			// This is not supposed to be fatal, only a warning
			if ((((Object[]) op).length != looplen)
					&& JournalLogger.isLogEnabled(25, 50, 7)) {
				JournalLogger.log(25, 50, 7,
								outarrayPathInfo.getPathDisplayString(),
								inarrayPathInfo.getPathDisplayString());
			}

			savedOutarray = (Object[]) op;
			
			// if null then set to default mode
			if(copyMode == null) {
				// A null mode, for example after setCopyMode(null), is treated as MERGE and
				// stored.
				copyMode = CopyMode.MERGE.name();
			}
			
			// APPEND and MERGE keep the existing out-array elements
			if(CopyMode.APPEND.name().equalsIgnoreCase(copyMode)  ||
			   CopyMode.MERGE.name().equalsIgnoreCase(copyMode)) {
				for (Object oo : savedOutarray) {					
					pipelineOutarray.add(oo);

					// in append mode new elements go after the existing ones
					if (CopyMode.APPEND.name().equalsIgnoreCase(copyMode)) {
						// APPEND moves the write position past every kept element, so with 2
						// existing elements the first result lands at index 2. MERGE leaves
						// startIndex at 0 here, and results replace the kept element at their index.
						startIndex++;
					}
				}
				int outArrayLen = savedOutarray.length;
				
				// Only for merge mode looplen need to be reset
				if(!usingImplicitFlowMap && CopyMode.MERGE.name().equalsIgnoreCase(copyMode) && outArrayLen > 0 && (looplen > outArrayLen)) {
					// In MERGE with an explicit map, a non-empty out-array shorter than the
					// in-array caps the iteration count. For example, 5 input elements and 3
					// existing outputs give looplen 3. The implicit copy is never capped.
					looplen = outArrayLen;
				}
			}
	
			// remove out-array node from the pipeline as we will place new collection
			// towards end of mapping.
			IDataWmPathProcessor.putNode(pipeline,null, outarrayPathInfo.getPathItems());
		}	
	}
	
	/**
	 * Move to next loop iteration, reset current node index,
	 * and insert current loop index into pipeline.
	 *
	 * @param state current FlowState
	 * @param pipeline current IData input pipeline
	 * @param updateOutArray boolean indicates if the in-array and out-array collections should be updated from the pipeline
	 */
	private void nextIteration( FlowState state, IData pipeline, boolean updateOutArray ) {		
		// peel results from pipeline into loop results vector
		if (pipelineOutarray != null && updateOutArray) {
			// Update in-array if it was processed
			updateInArray(pipeline,position);
			updateOutArray(pipeline);
		}

		// Insert current position into the pipeline
		position++;
		// The new position is published before its element values are set. setNextNode(0) below
		// restarts this loop's statements.
		IDataCursor cursor = pipeline.getCursor();
		if ( cursor.first( KEY_INDEX_PARAM ) ) {
			cursor.setValue( String.valueOf( position ) );
		}
		else{
			cursor.insertAfter( KEY_INDEX_PARAM, String.valueOf( position ) );
		}
		cursor.destroy();

		// Re-set pipeline values keyed by in-array
		setNextInitValues(pipeline, position);

		// Reset current node index
		state.setNextNode( 0 );
	}

	/**
	 * Exit from loop, remove index from pipeline at this level,
	 * peel loop results from pipeline if needed.
	 *
	 * @param state current FlowState
	 * @param pipeline current IData input pipeline
	 * @param updateOutArray unused
	 */
	private void exit( FlowState state, IData pipeline, boolean updateOutArray ) {

		// peel results from input pipeline into loop-results vector
		if (pipelineOutarray != null) {
			// Update in-array if it was processed
			updateInArray(pipeline,position);
			updateOutArray(pipeline);
		}
		
		// Write-backs run only on exit. Until then the pipeline holds single elements at both
		// paths.
		if(updatedInArray != null && updatedInArray.size() > 0){
			// put-back in-array into pipeline if needed.
			IDataWmPathProcessor.putNode(pipeline,
					stronglyType(this.updatedInArray, null, inArrayType),
					inarrayPathInfo.getPathItems());
		}
		
		if(pipelineOutarray != null && pipelineOutarray.size() > 0){
			// put-back out-array into pipeline
			IDataWmPathProcessor.putNode(pipeline,
					stronglyType(pipelineOutarray, null, inArrayType),
					outarrayPathInfo.getPathItems());
		}
			
		IDataCursor cursor = pipeline.getCursor();
		if ( cursor.first( KEY_INDEX_PARAM ) ) {
			// Reset parent construct
			removeIndex(cursor);
		}
		cursor.destroy();		
		state.setDone( true );
	}

	/**
	 * Remove index from pipeline at this level by either restoring
	 * the parent index or deleting the key
	 * @param icp cursor positioned on the index key
	 */
	private void removeIndex(IDataCursor icp){
		// parentIndex was read before this loop wrote its own $index, so an enclosing loop gets
		// its position back. At top level the key is removed.
		if(parentIndex == null){
			icp.delete();
		}else{
			icp.setValue( parentIndex );
		}
	}
	
	/**
	 * Re-set pipeline values. There are three distinct possibilities:
	 * 1. On a new iteration (loop), this will set the pipeline values
	 *    from the in-array collection.
	 * 2. When the out-array mode is MERGE, the pipeline values will come
	 *    from the out-array collection.
	 * 3. Other modes will not put out-array values into the pipeline.
	 * @param pipeline current IData input pipeline
	 */
	private void setNextInitValues(IData pipeline, int value) {
		// put in a new pipeline value keyed by in-array item
		IDataWmPathProcessor.putNode(pipeline,
				pipelineInarray[value],
				inarrayPathInfo.getPathItems());

		// In MERGE the existing out-array element at the same index is offered at the out-array
		// path, so map statements can update it in place. A null or missing element leaves that
		// path unset.
		if (CopyMode.MERGE.name().equalsIgnoreCase(copyMode)) {
			// There needs to be pre-existing out-array to process it.
			if (pipelineOutarray.size() > value){
				startIndex = value;
				Object v = pipelineOutarray.get(value);
				if(v != null) {
					IDataWmPathProcessor.putNode(pipeline,
												v,
												outarrayPathInfo.getPathItems());
				}
			}
		}
	}

	/**
	 * Apply the filter condition if provided.
	 *
	 * @param pipeline current IData input pipeline
	 */
	private boolean applyCondition(IData pipeline) {
		// Apply the filter, if defined
		if ( !Strings.isEmpty( condition ) ) {
			try {
				if (ExpressionEvaluator.evalToBoolean( condition, pipeline) == false) {
					return false;
				}
			} catch( MalformedExpressionException e1) {
				// A condition that fails to parse at run time excludes the element instead of
				// stopping the loop.
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the values from this node.
	 *
	 * @return the current attribute/value pairs for this node.
	 */
	public Values getValues() {
		Object[][] o = {
				{ KEY_FOREACH_INARRAY, inarray },
				{ KEY_FOREACH_OUTARRAY, outarray },
				{ KEY_FOREACH_CARDINALITY, cardinality },
				{ KEY_FOREACH_CONDITION, condition },
				{ KEY_FOREACH_COPYMODE, copyMode },
		};

		return super.getValues().copyFrom( new Values( o ) );
	}

	/**
	 * Updates the values for this node.
	 *
	 * @param val the new input/output specification values - see the constants
	 * defined in this class.
	 */
	public void setValues( Values val ) {
		if ( val == null ) {
			return;
		}

		super.setValues( val );

		String inarray = val.getString( KEY_FOREACH_INARRAY );
		// An empty value keeps the current path. Like the setters, this updates the implicit
		// copy.
		if ( !Strings.isEmpty( inarray ) ) {
			this.inarray = inarray;
			this.inarrayPathInfo = MapWmPathInfo.create(this.inarray);
			setImplicitMapCopyFrom();
		}

		String outarray = val.getString( KEY_FOREACH_OUTARRAY );
		if ( !Strings.isEmpty( outarray ) ) {
			this.outarray = outarray;
			this.outarrayPathInfo = MapWmPathInfo.create(this.outarray);
			setImplicitMapCopyTo();
		}

		String cardinality = val.getString( KEY_FOREACH_CARDINALITY );
		if ( !Strings.isEmpty( cardinality ) ) {
			// validate first and then set it.
			if(getCardinalityValidation(cardinality)== null ){
				// An invalid cardinality or condition is dropped and the current value is kept.
				this.cardinality = cardinality;
			}
		}
		
		String condition = val.getString( KEY_FOREACH_CONDITION );
		if ( !Strings.isEmpty( condition ) ) {
			// validate first and then set it.
			if( getFilterCriteriaValidation( condition ) == null ){
				this.condition = condition;
			}
		}

		String copyMode = val.getString( KEY_FOREACH_COPYMODE );
		if ( !Strings.isEmpty( copyMode ) ) {
			// A missing or empty mode falls back to MERGE, so a loaded element never keeps an
			// older mode.
			this.copyMode = copyMode;
		} else {
			// set it to default mode
			this.copyMode = CopyMode.MERGE.name();			
		}
	}

	/**
	 * Returns an IData representation to this map node.
	 *
	 * @return the attribute/value pairs for this node expressed as an IData.
	 */
	public IData getAsData() {
		IData result = super.getAsData();
		IDataCursor ic = result.getCursor();

		if ( inarray != null ) {
			IDataUtil.put( ic, KEY_FOREACH_INARRAY, inarray );
		}
		if ( outarray != null ) {
			IDataUtil.put( ic, KEY_FOREACH_OUTARRAY, outarray );
		}
		if ( cardinality != null ) {
			IDataUtil.put( ic, KEY_FOREACH_CARDINALITY, cardinality );
		}
		if ( condition != null ) {
			IDataUtil.put( ic, KEY_FOREACH_CONDITION, condition );
		}
		if ( copyMode != null ) {
			IDataUtil.put( ic, KEY_FOREACH_COPYMODE, copyMode );
		}
		
		ic.destroy();
		return result;
	}

	/**
	 * Updates this map node from an IData representation.
	 *
	 * @param val the new node specification expressed as an IData.
	 */
	public void setFromData( IData val ) {
		if ( val == null ) {
			return;
		}

		super.setFromData( val );
		IDataCursor ic = val.getCursor();

		if ( ic.first( KEY_FOREACH_INARRAY ) ) {
			inarray = IDataUtil.getString( ic );
			this.inarrayPathInfo = MapWmPathInfo.create(this.inarray);
		}

		if ( ic.first( KEY_FOREACH_OUTARRAY ) ) {
			outarray = IDataUtil.getString( ic );
			this.outarrayPathInfo = MapWmPathInfo.create(this.outarray);
		}
		if ( ic.first( KEY_FOREACH_CARDINALITY ) ) {
			String tempCardinality = IDataUtil.getString( ic );
			// validate first and then set it.
			if(getCardinalityValidation(tempCardinality)== null ){
				cardinality = tempCardinality;
			}
		}
		if ( ic.first( KEY_FOREACH_CONDITION ) ) {
			String tempCondition = IDataUtil.getString( ic );
			// validate first and then set it.
			if(getFilterCriteriaValidation(tempCondition)== null ){
				condition = tempCondition;
			}
		}
		if ( ic.first( KEY_FOREACH_COPYMODE ) ) {
			copyMode = IDataUtil.getString( ic );
		}
		else{
			// A present key is taken unvalidated, as setCopyMode does.
			copyMode = CopyMode.MERGE.name();
		}

		ic.destroy();
	}

	/**
	 * Return the map associated with this FlowMapForEach.
	 *
	 * @return the FlowMap attached to this node.
	 */
	public FlowMap getFlowMap() {
		return flowMap;
	}

	/**
	 * Indicates if this FlowMapForEach map element is valid.
	 *
	 * @return true if the in-array and out-array form a valid pair.
	 */
	public boolean isValid() {
		return isValid(inarray, outarray);
	}

	/**
	 * Determines whether a pair forms a valid in/out arrays.
	 *
	 * @param pathFrom xpath to the in array
	 * @param pathTo xpath to the out array
	 * @return true if the provided xpaths form valid in/out arrays.
	 */
	public static boolean isValid( String pathFrom, String pathTo ) {
		return (getValidation( pathFrom, pathTo ) == null);
	}

	/**
	 * Returns a reason string indicating why this node is not valid.
	 *
	 * It may be that this map node is valid, in which case, null will be returned.
	 *
	 * @return  null if the node is valid or the reason string otherwise.
	 */
	public static String getValidation( String from, String to) {
		MapWmPathInfo fromPath = MapWmPathInfo.create(from);
		MapWmPathInfo toPath = MapWmPathInfo.create(to);
		return getValidation(fromPath, toPath);
	}
	
	/**
	 * MapForEach is only valid for one dimensional
	 * arrays, validate from, to argument passed.
	 * 
	 * @param fromPath - MapWmPathInfo for the 'in' array
	 * @param toPath - MapWmPathInfo for the 'out' array
	 * 
	 * @return Valdation message, null if valid
	 */
	public static String getValidation(MapWmPathInfo fromPath, MapWmPathInfo toPath){
		if ( fromPath == null ) {
			return new LocalizedExceptionInfo( FlowExceptionBundle.class.getName(), FlowExceptionBundle.INVALID_SOURCE_PATH, FlowExceptionBundle.class.getClassLoader() ).formatMsgOnly( Locale.getDefault());
				
		}
		if ( toPath == null ) {
			return new LocalizedExceptionInfo( FlowExceptionBundle.class.getName(), FlowExceptionBundle.INVALID_TARGET_PATH, FlowExceptionBundle.class.getClassLoader() ).formatMsgOnly( Locale.getDefault());
		}

		int fromDim = fromPath.getPathDimension();
		int toDim = toPath.getPathDimension();
		// Both paths must address a one-dimensional array. Nested arrays are rejected before the
		// types are compared.
		if (fromDim != 1) {
			return new LocalizedExceptionInfo( FlowExceptionBundle.class.getName(), FlowExceptionBundle.INVALID_SOURCE_PATH, FlowExceptionBundle.class.getClassLoader() ).formatMsgOnly( Locale.getDefault());
		}
		if (toDim != 1) {
			return new LocalizedExceptionInfo( FlowExceptionBundle.class.getName(), FlowExceptionBundle.INVALID_TARGET_PATH, FlowExceptionBundle.class.getClassLoader() ).formatMsgOnly( Locale.getDefault());
		}

		int fromType = fromPath.getPathType();
		int toType = toPath.getPathType();
		if ( fromType == toType ) {
			return null; // the same
		}
		if (   ((fromType == 5) && (toType == 1))
			|| ((toType == 5) && (fromType == 1)) ) {
			return null; // types 5 and 1 are compatible
		}
		if (toType == 3) {
			return null; // type 3 out is accepted
		}
		if (fromType == 3) {
			return null; // type 3 in is accepted
		}
		if (NSField.isRecordType(fromType) && NSField.isRecordType(toType)) {
			return null;
		}
		// Cannot create valid For Each element.
		String[] args = {fromPath.getPathDisplayString(), toPath.getPathDisplayString()}; 
		 return  new LocalizedExceptionInfo( FlowExceptionBundle.class.getName(), FlowExceptionBundle.CANNOT_CREATE_FOREACH, args, FlowExceptionBundle.class.getClassLoader() ).formatMsgOnly( Locale.getDefault());
	}

	/**
	 * Get a Values packet describing all reportable properties of a FlowElement.
	 */
	public Values getReportable() {
		Values reportable = super.getReportable();

		if ( !Strings.isEmpty( inarray ) ) {
			reportable.put( KEY_FOREACH_INARRAY, inarray );
		}
		if ( !Strings.isEmpty( outarray ) ) {
			reportable.put( KEY_FOREACH_OUTARRAY, outarray );
		}
		if ( !Strings.isEmpty( condition ) ) {
			reportable.put( KEY_FOREACH_CONDITION, condition );
		}
		if ( !Strings.isEmpty( copyMode ) ) {
			reportable.put( KEY_FOREACH_COPYMODE, copyMode );
		}
		if ( !Strings.isEmpty( cardinality ) ) {
			reportable.put( KEY_FOREACH_CARDINALITY, cardinality );
		}

		return reportable;
	}

	/**
	 * Add mapping of activity for this node after loading from persistent storage.
	 */
	private void addMapNode() {
		FlowElement[] flowNodes = getMapNode();
		if ( flowNodes != null && flowNodes.length > 0 ) {
			// this Map existed already
			if (flowNodes[0] instanceof FlowMap) {
				// An existing first child that is a FlowMap becomes the explicit map. Any other
				// first child leaves flowMap null, so the implicit copy runs.
				this.flowMap = (FlowMap) flowNodes[0];
			}
		} else {
			// A new element gets an empty explicit map, and the implicit copy runs until
			// statements are added.
			flowMap = new FlowMap( new Values() );
			insertNodeAt( flowMap, -1 );
		}
	}

	/**
	 * Retrieve a list of internally contained map statements.
	 */
	private FlowElement[] getMapNode() {
		if(nodes == null){
			return null;
		}
		FlowElement []e = new FlowElement[nodes.size()];
		nodes.toArray(e);
		return e; 
	}

	/**
	 * Creates an implicit flowmap, which would hold flowmapcopy
	 * implicitly with in-array and out-array path set.
	 */
	private void createImplicitFlowMap() {
		FlowMap map = new FlowMap(null);
		FlowMapCopy fmc = new FlowMapCopy(null);
		fmc.setName("ImplicitMapCopy");
		// With either path unset, the copy is kept but not added to the map, and init adds it
		// later.
		if ((inarray != null) && (outarray != null)) {
			fmc.setMapTo(outarray);
			fmc.setMapFrom(inarray);
			map.addNode(fmc);
		}
		
		// Keep the implicit map copy so its paths can be updated later
		implicitMapCopy = fmc;
		implicitFlowMap = map;
	}

	/**
	 * Creates an object array of the common out-array element type, an IData array
	 * when the elements are mixed IData, otherwise the default type.
	 * 
	 * @param outarray - result of mapping
	 * @param saved - out-array list, saved before mapping
	 * @param defaultType - element type used when no common type is found
	 * @return Object:: array of out-array element objects
	 */
	private static Object stronglyType(Vector<Object> outarray, Object [] saved, Class<?> defaultType) {
		if (outarray == null) return null;

		Object [] collect = null;
		if (saved != null) {
			// if mapped size is not larger than saved size then overlay the
			// mapped elements on the saved ones
			if (outarray.size() <= saved.length) {
				collect = saved;
				// overlay on saved object array
				int len = outarray.size();
				for (int i = 0; i< len; i++) {
					Object o = outarray.elementAt(i);
					if (o == null) continue;
					// A saved element is overlaid only by a result of the same class. Otherwise
					// the saved value is kept.
					if (o.getClass() == collect[i].getClass()) {
						collect[i] = outarray.elementAt(i);
					}
				}
			} else {
				int len = outarray.size();
				collect = new Object[len];
				outarray.copyInto(collect);
				// fill empty slots from saved object array
				len = saved.length;
				for (int i = 0; i< len; i++) {
					// Results longer than the saved array keep their own elements. Null slots
					// within the saved length fall back to saved ones.
					if (collect[i] == null) {
						collect[i] = saved[i];
					}
				}
			}
			
		} else {
			// no saved object array
			
			collect = new Object[outarray.size()];
			outarray.copyInto(collect);
		}
		Class<?> type = null; // common element type
		boolean isIData = true;
		int len = collect.length;
		for (int i = 0; i < len; i++) {
			Object o = collect[i];
			if (o == null) continue;
			Class<?> c = o.getClass();
			if (c == null) continue;
			if (type == null) {
				type = c;
			} else if (type != c) {
				// One differing class ends the scan, so isIData is settled over the remaining
				// elements first.
				type = null; // mixed object array
				for (int j = i; j < len && isIData; j++) {
					isIData = (collect[j] == null) || (collect[j] instanceof IData);
				}
				break;
			}
			if (isIData) {
				isIData = o instanceof IData;
			}
		}
		Object result = null;
		if ((type == null) && isIData) {
			// All-null, empty, or mixed-class IData results become IData[], so distinct IData
			// implementations share one array type.
			result = new IData[len];
		} else {
			// mixed or undetermined, so go with default
			if (type == null) {
				// Mixed non-IData results fall back to defaultType, which must accept every
				// element or Array.set throws IllegalArgumentException.
				type = defaultType;
			}
			result = Array.newInstance(type, len);
		}
		
		for (int i = 0; i < len; i++) {
			Array.set(result, i, collect[i]);
		}
		return result;
	}
	
	/**
	 * This method will decide whether this index
	 * has to be process or not?
	 * @param pipeline
	 * @param currentIndex
	 * @return boolean true if this index is matched/included in cardinality list, else false
	 */
	private boolean processThisIndex(IData pipeline,int currentIndex)
	{
		// With no cardinality list, every index is processed. With a list, only indices that some
		// entry accepts are processed.
		if(cardinalityList != null && !cardinalityList.isEmpty())
		{
			boolean isIndexPresent = false;
			
			for(Cardinality c: cardinalityList){
				if(c.validateIndex(currentIndex)) {
					isIndexPresent = true;
					break;
				}
			}
			
			if(isIndexPresent) {
				return true;
			}
		}
		else
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Updates the current out-array element by making clone of element
	 * from pipeline, it also increment the startIndex
	 * 
	 * @param pipeline
	 */
	private void updateOutArray(IData pipeline){
		Object o = IDataWmPathProcessor.getNode(pipeline, outarrayPathInfo.getPathItems());
		if(o == null){
			return;
		}
		
		// A non-null element at the write position is replaced. A null one is not removed, so the
		// new element is inserted ahead of it and later elements shift by one. Example in MERGE:
		// kept [a,b,c] and results x,y give [x,y,c].
		if(pipelineOutarray.size() > startIndex && pipelineOutarray.get(startIndex) != null){
			// remove this index, so we have some space to insert
			pipelineOutarray.remove(startIndex);
		}
		pipelineOutarray.add(startIndex, MapUtil.cloneData(o));
		// Clearing the out-array path after collecting the result stops it from carrying into the
		// next iteration, where MERGE may place the next kept element there.
		IDataWmPathProcessor.putNode(pipeline, null, outarrayPathInfo.getPathItems());
		// startIndex only advances when a result was produced, so iterations that leave the
		// out-array path empty do not open gaps.
		startIndex++;
	}
	
	/**
	 * Set default copy mode to MERGE
	 */
	private void setDefaultCopyMode() {
		// null on copyMode means MERGE.
		if (copyMode == null) {
			// Only a null mode is filled in, so a value already present is kept.
			copyMode = CopyMode.MERGE.name();
		}
	}
	
	/**
	 * Sets the implicit mapcopy from argument,
	 * i.e. in-array value
	 */
	private void setImplicitMapCopyFrom() {
		if (implicitMapCopy != null) {
			implicitMapCopy.setMapFrom(inarray);
		}
	}

	/**
	 * Sets the implicit mapcopy to argument,
	 * i.e. out-array value
	 */
	private void setImplicitMapCopyTo() {
		if (implicitMapCopy != null) {
			implicitMapCopy.setMapTo(outarray);
		}
	}

}
