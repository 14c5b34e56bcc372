package com.wm.lang.flow;

import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.JournalLogger;
import com.wm.util.LocalizedException;
import com.wm.util.LocalizedExceptionInfo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Flowmap validation services.
 */
public class MapValidator {

	FlowMap				flowMap;

	/**
	 * Maps each node to the path it writes: a copy's target, a delete or set path, or a ForEach's
	 * outarray.
	 */
	Hashtable			assignedFields;

	LocalizedException	error;

	/**
	 * Creates a new Validator utility.
	 * 
	 * @param map
	 *            a valid flowmap
	 */
	public MapValidator(FlowMap map) {
		flowMap = map;
	}

	/**
	 * Returns the FlowMapCopy instances that exist in the FlowMap.
	 * 
	 * @return An array of FlowMapCopy instances, or null if there are none.
	 */
	public FlowMapCopy[] getCopyMaps() {
		// Get all of the nodes.
		if (flowMap.getNodeCount() < 1)
			return null;
		Vector copys = new Vector();
		FlowElement[] nodes = flowMap.getNodes();
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] instanceof FlowMapCopy) {
				copys.addElement(nodes[i]);
			}
		}
		if (copys.isEmpty())
			return null;
		FlowMapCopy[] copyMaps = new FlowMapCopy[copys.size()];
		copys.copyInto(copyMaps);
		return copyMaps;
	}

	/**
	 * Returns the SetMaps that exist in the FlowMap, or null if there are none.
	 */
	public FlowMapSet[] getSetMaps() {
		// Get all of the nodes.
		if (flowMap.getNodeCount() < 1)
			return null;
		Vector sets = new Vector();
		FlowElement[] nodes = flowMap.getNodes();
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] instanceof FlowMapSet) {
				sets.addElement(nodes[i]);
			}
		}
		if (sets.isEmpty())
			return null;
		FlowMapSet[] setMaps = new FlowMapSet[sets.size()];
		sets.copyInto(setMaps);
		return setMaps;
	}

	/**
	 * Returns the DeleteMaps that exist in the FlowMap. An empty array is
	 * returned if there are none.
	 */
	public FlowMapDelete[] getDeleteMaps() {
		// Get all of the nodes.
		if (flowMap.getNodeCount() < 1)
			return new FlowMapDelete[0];
		Vector deletes = new Vector();
		FlowElement[] nodes = flowMap.getNodes();
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] instanceof FlowMapDelete) {
				deletes.addElement(nodes[i]);
			}
		}
		FlowMapDelete[] deleteMaps = new FlowMapDelete[deletes.size()];
		if (deletes.isEmpty())
			return deleteMaps;
		deletes.copyInto(deleteMaps);
		return deleteMaps;
	}

	/**
	 * Returns any FlowMapInvoke instances that exist in a valid FlowMap. The
	 * FlowMapInvoke instances returned may still be invalid.
	 */
	public FlowMapInvoke[] getInvokeMaps() {
		// Get all of the nodes.
		if (flowMap.getNodeCount() < 1)
			return null;
		Vector invokes = new Vector();
		FlowElement[] nodes = flowMap.getNodes();
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] instanceof FlowMapInvoke) {
				invokes.addElement(nodes[i]);
			}
		}
		if (invokes.isEmpty())
			return null;
		FlowMapInvoke[] invokeMaps = new FlowMapInvoke[invokes.size()];
		invokes.copyInto(invokeMaps);
		return invokeMaps;
	}

	/**
	 * Returns the ForEach maps that exist in the FlowMap, or null if there are
	 * none.
	 */
	public FlowMapForEach[] getForEachMaps() {
		// Get all of the nodes.
		if (flowMap.getNodeCount() < 1)
			return null;
		Vector forEachNodes = new Vector();
		FlowElement[] nodes = flowMap.getNodes();
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] instanceof FlowMapForEach) {
				forEachNodes.addElement(nodes[i]);
			}
		}
		if (forEachNodes.isEmpty())
			return null;
		FlowMapForEach[] forEachMaps = new FlowMapForEach[forEachNodes.size()];
		forEachNodes.copyInto(forEachMaps);
		return forEachMaps;
	}

	/**
	 * Checks whether any FlowElement instance is valid given all the other
	 * mappings in the FlowMap. A MapValidator utility of this instances owning
	 * FlowMap instance is used to check against.
	 * 
	 * @param map
	 *            the FlowElement to check.
	 * @return if the flow element passed in is not valid in the context of the
	 *         MapValidator then false is returned. If the FlowElement is valid
	 *         in the context given then true is returned.
	 */
	public boolean isValid(FlowElement map) {
		if (map == null)
			return false;
		// The ForEach scope check runs before the type-specific check, so a map outside the loop
		// arrays fails whatever its type.
		boolean isValidForEachMapping = isValidForEachMapping(map);
		if (!isValidForEachMapping)
			return false;
		if (map instanceof FlowMapCopy) {
			FlowMapCopy copy = (FlowMapCopy) map;
			boolean hasCond = copy.getCondition() != null;
			return isValidCopy(copy.getMapFrom(), copy.getMapTo(), hasCond);
		} else if (map instanceof FlowMapDelete) {
			MapWmPathInfo toPath = MapWmPathInfo.create(((FlowMapDelete) map).getField());
			return isValidAssignedField(getAllAssignedFields(), toPath, false);
		} else if (map instanceof FlowMapSet) {
			if (!((FlowMapSet) map).isValid())
				return false;
			MapWmPathInfo toPath = MapWmPathInfo.create(((FlowMapSet) map).getField());
			return isValidAssignedField(getAllAssignedFields(), toPath, false);
		} else if (map instanceof FlowMapInvoke) {
			return isValidInvoke((FlowMapInvoke) map);
		} else if (map instanceof FlowMapForEach) {
			FlowMapForEach forEach = (FlowMapForEach) map;
			return isValidForEach(forEach.getInarray(), forEach.getOutarray());
		}
		// Element types not listed above are never valid.
		return false;
	}

	/**
	 * Checks whether any FlowElement instance is valid given all the other
	 * mappings in the FlowMap. A MapValidator utility of this instances owning
	 * FlowMap instance is used to check against.
	 * 
	 * @param map
	 *            the FlowElement to check.
	 * @return null if the flow element passed in is valid, if not a message
	 *         describing why it's not valid is returned.
	 */
	public String getValidation(FlowElement map) {
		if (map == null) {
			return new LocalizedExceptionInfo(FlowExceptionBundle.class.getName()
					, FlowExceptionBundle.NULL_FLOWMAP, FlowExceptionBundle.class.getClassLoader())
							.formatMsgOnly(Locale.getDefault());
		}
		if (map instanceof FlowMapCopy) {
			FlowMapCopy copy = (FlowMapCopy) map;
			boolean hasCond = copy.getCondition() != null;
			return validateCopy(copy.getMapFrom(), copy.getMapTo(), hasCond);
		} else if (map instanceof FlowMapDelete) {
			String path = ((FlowMapDelete) map).getField();
			MapWmPathInfo toPath = MapWmPathInfo.create(path);
			if (!isValidAssignedField(getAllAssignedFields(), toPath, false)) {
				return new LocalizedExceptionInfo(FlowExceptionBundle.class.getName()
						, FlowExceptionBundle.PATH_USED
						, FlowExceptionBundle.class.getClassLoader())
								.formatMsgOnly(Locale.getDefault());
			}

		} else if (map instanceof FlowMapSet) {
			if (!((FlowMapSet) map).isValid()) {
				return new LocalizedExceptionInfo(FlowExceptionBundle.class.getName()
						, FlowExceptionBundle.DATA_TYPE_NOT_MATCH
						, FlowExceptionBundle.class.getClassLoader())
								.formatMsgOnly(Locale.getDefault());
			}

			MapWmPathInfo toPath = MapWmPathInfo.create(((FlowMapSet) map).getField());
			boolean isValidAssignedField = isValidAssignedField(getAllAssignedFields(), toPath, false);
			if (!isValidAssignedField) {
				return new LocalizedExceptionInfo(FlowExceptionBundle.class.getName()
						, FlowExceptionBundle.PATH_USED
						, FlowExceptionBundle.class.getClassLoader())
								.formatMsgOnly(Locale.getDefault());
			}
		} else if (map instanceof FlowMapForEach) {
			// The ForEach branch checks only the array definitions, not overlaps with other
			// mappings.
			MapWmPathInfo inArray = ((FlowMapForEach) map).getInarrayPathInfo();
			MapWmPathInfo outArray = ((FlowMapForEach) map).getOutarrayPathInfo();
			return FlowMapForEach.getValidation(inArray, outArray);
		}

		return null;
	}

	/**
	 * Checks if a path for an assigned variable is valid in the FlowMap.
	 * 
	 * @param to
	 *            the path to check.
	 * @return if the path checked is valid true is returned, otherwise false is
	 *         returned.
	 */
	public boolean isValidAssignedField(String to) {
		MapWmPathInfo toPath = MapWmPathInfo.create(to);
		return isValidAssignedField(getAllAssignedFields(), toPath);
	}

	/**
	 * Checks a candidate FlowMapCopy's from and to mappings for validity
	 * within a FlowMap.
	 * 
	 * @param from
	 *            the from mapping of a FlowMapCopy
	 * @param to
	 *            the to mapping of a FlowMapCopy
	 * @return true if the from and to pair provided is valid, false otherwise.
	 */
	public boolean isValidCopy(String from, String to, boolean condition) {
		MapWmPathInfo fromPath = MapWmPathInfo.create(from);
		MapWmPathInfo toPath = MapWmPathInfo.create(to);

		FlowMapForEach parentForEach = getParentForEach();
		if (parentForEach != null) {
			MapWmPathInfo inarrayPathInfo = MapWmPathInfo.create(parentForEach.getInarray());
			reduceLastPathDim(inarrayPathInfo);
			MapWmPathInfo outarrayPathInfo = MapWmPathInfo.create(parentForEach.getOutarray());
			reduceLastPathDim(outarrayPathInfo);

			if (!isValidForEachCopy(inarrayPathInfo, outarrayPathInfo,
					fromPath, toPath)) {
				return false;
			}
		}
		String validCopy = FlowMapCopy.getValidation(fromPath, toPath);
		if (validCopy != null) {
			JournalLogger.logDebugPlus(5, 1, 50, validCopy);
			return false;
		}
		// A conditional copy skips the overlap check against other assigned fields, and
		// getAllAssignedFields(false) likewise leaves conditional copies out.
		if (!condition) {
			boolean isValidAssignedField = isValidAssignedField(getAllAssignedFields(), toPath, false);
			if (!isValidAssignedField) {
				JournalLogger.logDebugPlus(5, 2, 50, String.valueOf(isValidAssignedField));
				return false;
			}
		}
		boolean hasValidCommonParents = hasValidCommonParents(fromPath, toPath);
		if (!hasValidCommonParents) {
			JournalLogger.logDebugPlus(5, 3, 50, String.valueOf(hasValidCommonParents));
			return false;
		}
		return true;

	}

	/**
	 * Returns a boolean value indicating whether a FlowMapInvoke instance is
	 * valid.
	 * 
	 * @param mapInvoke
	 *            the FlowMapInvoke instance to validate.
	 * @return true if the mapInvoke instance is a valid mapping.
	 */
	boolean isValidInvoke(FlowMapInvoke mapInvoke) {
		return true;
	}

	/**
	 * Validates that the mapping for a FlowMapCopy instance is valid within the
	 * FlowMap the MapValidator is associated with.
	 * 
	 * @param from
	 *            the from mapping of the FlowMapCopy instance
	 * @param to
	 *            the to mapping of the FlowMapCopy instance
	 * @return a non-null message will be returned if the FlowMapCopy is not
	 *         valid.
	 */
	public String validateCopy(String from, String to, boolean condition) {
		MapWmPathInfo fromPath = MapWmPathInfo.create(from);
		MapWmPathInfo toPath = MapWmPathInfo.create(to);

		FlowMapForEach parentForEach = getParentForEach();
		if (parentForEach != null) {
			MapWmPathInfo inarrayPathInfo = MapWmPathInfo.create(parentForEach.getInarray());
			reduceLastPathDim(inarrayPathInfo);
			MapWmPathInfo outarrayPathInfo = MapWmPathInfo.create(parentForEach.getOutarray());
			reduceLastPathDim(outarrayPathInfo);

			if (!isValidForEachCopy(inarrayPathInfo, outarrayPathInfo,
					fromPath, toPath)) {
				return new LocalizedExceptionInfo(FlowExceptionBundle.class.getName()
						, FlowExceptionBundle.INVALID_FOR_EACH_COPY_PATH
						, FlowExceptionBundle.class.getClassLoader())
								.formatMsgOnly(Locale.getDefault());
			}
		}
		String validCopy = FlowMapCopy.getValidation(fromPath, toPath);
		if (validCopy != null)
			return validCopy;
		if (!condition) {
			boolean isValidAssignedField = isValidAssignedField(getAllAssignedFields(), toPath, false);
			if (!isValidAssignedField)
				return new LocalizedExceptionInfo(FlowExceptionBundle.class.getName()
						, FlowExceptionBundle.CANT_COPY_PATH
						, toPath.getPathID()
						, FlowExceptionBundle.class.getClassLoader())
								.formatMsgOnly(Locale.getDefault());
		}

		boolean hasValidCommonParents = hasValidCommonParents(fromPath, toPath);
		if (!hasValidCommonParents)
			return new LocalizedExceptionInfo(FlowExceptionBundle.class.getName()
					, FlowExceptionBundle.BAD_COPY
					, toPath.getPathID()
					, FlowExceptionBundle.class.getClassLoader())
							.formatMsgOnly(Locale.getDefault());
		return null;
	}

	/**
	 * Tests each FlowElement in the FlowMap for validity and removes any
	 * FlowElements that are not valid in the context of the entire FlowMap.
	 * Basically cleans up the FlowMap. Invalid node settings are removed if
	 * there are overlaps with other FlowElement settings contained in the
	 * FlowMap.
	 */
	public void validate() {
		// first check for assigned fields to be removed
		MapWmPathInfo fields[] = getAllAssignedFields();
		if (fields == null)
			return;
		int numFields = fields.length;
		if (numFields == 0)
			return;
		// Each field is compared only with the fields before it, so the first of two overlapping
		// fields is kept. The break stops after the first overlap found for field i.
		for (int i = numFields - 1; i > 0; i--) {
			if (fields[i] == null)
				continue;
			for (int j = 0; j < i; j++) {
				if (fields[j] == null)
					continue;
				if (isOverlap(fields[i], fields[j])) {
					if (flowMap.getNodeCount() > i) {
						// remove the nodes assigning the overlapping field
						for (Enumeration e = assignedFields.keys(); e.hasMoreElements();) {
							FlowElement key = (FlowElement) e.nextElement();
							if (key instanceof FlowMapForEach)
								continue;
							MapWmPathInfo value = (MapWmPathInfo) assignedFields.get(key);
							if (fields[i].equals(value))
								flowMap.deleteNode(key);
						}
					}
					break;
				}
			}
		}

		FlowElement[] nodes = flowMap.getNodes();

		// loop through the copy, set and forEach nodes to ensure they are valid
		for (int i = nodes.length - 1; i >= 0; i--) {
			if (nodes[i] instanceof FlowMapCopy) {
				FlowMapCopy copy = (FlowMapCopy) nodes[i];
				// The copy is taken out before hasValidCommonParents runs so it is not compared
				// against itself. It is then reinserted at the same index only if it passes.
				flowMap.deleteNodeAt(i);
				// check the from and to values.
				if (!copy.isValid() || !hasValidCommonParents(copy.getParsedFrom(), copy.getParsedTo()))
					System.err.println("Rejecting: " + nodes[i] + "  from=" + copy.getMapFrom() + "  to=" + copy.getMapTo());
				else
					flowMap.insertNodeAt(copy, i);
			} else if (nodes[i] instanceof FlowMapSet) {
				if (!((FlowMapSet) nodes[i]).isValid()) {
					flowMap.deleteNodeAt(i);
				}
			}
			else if(nodes[i] instanceof FlowMapForEach)
			{
				if(!((FlowMapForEach)nodes[i]).isValid())
					flowMap.deleteNodeAt(i);
			}
		}


	}

	/**
	 * Validates a FlowMapForEach, checking for both a valid definition and
	 * whether or not other mappings effect the ForEach mappings.
	 * 
	 * @param from
	 *            the inarray
	 * @param to
	 *            the outarray
	 * @return true if the mapping is valid.
	 */
	public boolean isValidForEach(String from, String to) {
		MapWmPathInfo fromPath = MapWmPathInfo.create(from);
		MapWmPathInfo toPath = MapWmPathInfo.create(to);

		FlowMapForEach parentForEach = getParentForEach();
		if (parentForEach != null) {
			MapWmPathInfo inarrayPathInfo = MapWmPathInfo.create(parentForEach.getInarray());
			reduceLastPathDim(inarrayPathInfo);
			MapWmPathInfo outarrayPathInfo = MapWmPathInfo.create(parentForEach.getOutarray());
			reduceLastPathDim(outarrayPathInfo);

			if (!isValidForEachInForEachView(inarrayPathInfo, outarrayPathInfo, fromPath, toPath)) {
				return false;
			}
		}

		String validForEach = FlowMapForEach.getValidation(from, to);
		if (validForEach != null)
			return false;
		// Passing true leaves out ForEach outarrays and includes conditional copies, so the
		// ForEach under check does not clash with its own outarray.
		boolean isValidAssignedField = isValidAssignedField(getAllAssignedFields(true), toPath, false);
		if (!isValidAssignedField)
			return false;
		// A second ForEach with the same inarray and outarray is rejected.
		boolean isForEachPresentForPath = isForEachPresentForPath(fromPath, toPath, true);
		if (isForEachPresentForPath)
			return false;

		return true;
	}

	/**
	 * A new copy is rejected when it shares a root item (same name and position) with an existing
	 * copy's target, and along their shared leading items some item gets a different common
	 * dimension. An empty map always passes.
	 */
	boolean hasValidCommonParents(MapWmPathInfo newFrom, MapWmPathInfo newTo) {

		FlowElement nodes[] = flowMap.getNodes();
		if (nodes == null || nodes.length == 0)
			return true;

		int toDims[] = newTo.getNodeDimInfo();
		int fromPathDim = newFrom.getNodePathDimension();
		int commonDims[] = getCommonDims(toDims, fromPathDim);

		WmPathItem newToInfo[] = newTo.getPathItems();

		boolean valid = true;

		for (int i = 0; i < nodes.length; ++i) {
			if (nodes[i] instanceof FlowMapCopy) {
				FlowMapCopy copy = (FlowMapCopy) nodes[i];
				MapWmPathInfo oldTo = copy.getParsedTo();
				MapWmPathInfo oldFrom = copy.getParsedFrom();
				WmPathItem pathItems[] = oldTo.getPathItems();
				if (newToInfo[0].getName() == null || !newToInfo[0].getName().equals(pathItems[0].getName())
						|| newToInfo[0].getPosition() != pathItems[0].getPosition()) {
					// no common root.
					continue;
				}
				int oldToDims[] = oldTo.getNodeDimInfo();
				int oldFromPathDim = oldFrom.getNodePathDimension();
				int oldCommonDims[] = getCommonDims(oldToDims, oldFromPathDim);

				// Only the first commonDims.length - 1 items are compared, and the walk stops at
				// the first item where the two paths diverge.
				for (int j = 0; j < commonDims.length - 1 && j < pathItems.length && j < oldCommonDims.length; ++j) {
					if (newToInfo[j].getName() == null || !newToInfo[j].getName().equals(pathItems[j].getName())
							|| newToInfo[j].getPosition() != pathItems[j].getPosition()) {
						// at least the array is different.
						break;
					}
					if (commonDims[j] != oldCommonDims[j]) {
						valid = false;
						break;
					}
				}
			}
		}

		return valid;
	}

	/**
	 * Spreads pathDim over the items from the last one back, filling each up to its own dimension.
	 * Example: dims {2,1} with pathDim 2 gives {1,1}, and dims {1,0,2} with pathDim 2 gives
	 * {0,0,2}. Any dimension left over after the first item is dropped.
	 */
	private int[] getCommonDims(int[] dims, int pathDim) {
		int commonDims[] = new int[dims.length];
		for (int i = 0; i < dims.length; ++i)
			commonDims[i] = 0;
		for (int i = dims.length - 1; i >= 0; --i) {
			if (pathDim >= dims[i]) {
				commonDims[i] = dims[i];
				pathDim -= dims[i];
			} else if (pathDim > 0) {
				commonDims[i] = pathDim;
				pathDim = 0;
			}
		}
		return commonDims;
	}

	final boolean isValidAssignedField(MapWmPathInfo fields[], MapWmPathInfo toPath) {
		return isValidAssignedField(fields, toPath, true);
	}

	/**
	 * When checkForForEach is true and the map sits inside a ForEach, the target must first fall
	 * within the loop's in or out array. After that, the target must not overlap any field already
	 * assigned.
	 */
	final boolean isValidAssignedField(MapWmPathInfo fields[], MapWmPathInfo toPath, boolean checkForForEach) {
		if (!isValidAssignedFieldForForEach(toPath) && checkForForEach)
			return false;

		if (fields == null || fields.length == 0)
			return true;
		for (int i = 0; i < fields.length; i++) {
			if (isOverlap(toPath, fields[i]))
				return false;
		}
		return true;
	}

	/**
	 * A null or empty path never overlaps anything.
	 */
	final boolean isOverlap(String pathA, String pathB) {
		if (pathA == null || pathA.length() == 0 || pathB == null || pathB.length() == 0)
			return false;
		MapWmPathInfo mapA = MapWmPathInfo.create(pathA);
		MapWmPathInfo mapB = MapWmPathInfo.create(pathB);
		return isOverlap(mapA, mapB);
	}

	/**
	 * Only the shorter path's length is compared, so a path overlaps every ancestor and descendant
	 * of itself. For example, "a/b" overlaps "a/b/c" but not "a/c". A null name in either path
	 * means no overlap.
	 */
	final boolean isOverlap(MapWmPathInfo mapA, MapWmPathInfo mapB) {
		if (mapA == null || mapB == null)
			return false;
		WmPathItem[] mapPathA = mapA.getPathItems();
		WmPathItem[] mapPathB = mapB.getPathItems();
		if (mapPathA == null || mapPathB == null)
			return false;
		int len = Math.min(mapPathA.length, mapPathB.length);
		for (int i = 0; i < len; i++) {
			String nameA = mapPathA[i].getName();
			String nameB = mapPathB[i].getName();
			if (nameA == null || nameB == null)
				return false;
			if (!nameA.equals(nameB))
				return false;
			if (mapPathA[i].getPosition() != mapPathB[i].getPosition())
				return false;
			if (mapPathA[i].getArrayIndex() != mapPathB[i].getArrayIndex())
				return false;
			// -2 marks a variable index
			if (mapPathA[i].getArrayIndex() == -2
					&& !mapPathA[i].getVarArrayIndex().equals(mapPathB[i].getVarArrayIndex()))
				return false;
			// Table indexes only matter when the item carries an array index. An index of -2 is
			// then compared by its variable name.
			if (mapPathA[i].getArrayIndex() != -1) {
				if (mapPathA[i].getTableIndex() != mapPathB[i].getTableIndex())
					return false;
				if (mapPathA[i].getTableIndex() == -2
						&& !mapPathA[i].getVarTableIndex().equals(mapPathB[i].getVarTableIndex()))
					return false;
			}
		}
		return true;
	}

	MapWmPathInfo[] getAllAssignedFields() {
		return getAllAssignedFields(false);
	}

	/**
	 * These semantics are deeply special.
	 * 
	 * With includeAllCopyNodesAndExcludeForEachNodes == true:
	 * 
	 * - all copy nodes are returned (whether or not condition is not null).
	 * - outArray paths of forEach are excluded.
	 * 
	 * With includeAllCopyNodesAndExcludeForEachNodes == false:
	 * 
	 * - only copy nodes NOT conditionally mapped are returned (condition ==
	 * null) - nodes of any other type are also returned - outArray paths of
	 * forEach are included.
	 */
	private MapWmPathInfo[] getAllAssignedFields(boolean includeAllCopyNodesAndExcludeForEachNodes) {
		if (flowMap.getNodeCount() < 1)
			return null;
		if (assignedFields == null) {
			FlowElement[] nodes = flowMap.getNodes();
			for (int i = 0; i < nodes.length; i++) {
				addAssignedField(nodes[i]);
			}
		}
		if (!assignedFields.isEmpty()) {
			Vector v = new Vector();
			for (Enumeration keys = assignedFields.keys(); keys.hasMoreElements();) {
				Object node = keys.nextElement();
				if (includeAllCopyNodesAndExcludeForEachNodes) {
					if (!(node instanceof FlowMapForEach))
						v.addElement(assignedFields.get(node));
				} else {
					if (node instanceof FlowMapCopy) {
						if (((FlowMapCopy) node).getCondition() == null)
							v.addElement(assignedFields.get(node));
					} else
						v.addElement(assignedFields.get(node));
				}
			}
			// Null stands for "no assigned fields", and isValidAssignedField treats null as
			// nothing to clash with.
			if (v.isEmpty())
				return null;
			MapWmPathInfo fields[] = new MapWmPathInfo[v.size()];
			v.copyInto(fields);
			return fields;
		}
		return null;
	}

	/**
	 * Node types other than copy, delete, set and ForEach are not recorded.
	 */
	void addAssignedField(FlowElement node) {
		if (node == null)
			return;
		if (assignedFields == null)
			assignedFields = new Hashtable();
		if (node instanceof FlowMapCopy) {
			assignedFields.put(node, ((FlowMapCopy) node).getParsedTo());
		} else if (node instanceof FlowMapDelete) {
			assignedFields.put(node, ((FlowMapDelete) node).getParsedPath());
		} else if (node instanceof FlowMapSet) {
			assignedFields.put(node, ((FlowMapSet) node).getParsedPath());
		} else if (node instanceof FlowMapForEach) {
			assignedFields.put(node, ((FlowMapForEach) node).getOutarrayPathInfo());
		}
	}

	void deleteAssignedField(FlowElement node) {

		if (assignedFields == null || node == null)
			return;

		assignedFields.remove(node);
	}

	/**
	 * Returns null when there are no invoke maps or all of them have a valid input map.
	 */
	FlowMapInvoke[] getInvalidTransformers() {
		FlowMapInvoke[] invokes = getInvokeMaps();
		if (invokes == null || invokes.length == 0)
			return null;
		Vector invalids = new Vector();
		for (int i = 0; i < invokes.length; i++) {
			if (!invokes[i].hasValidInputMap())
				invalids.addElement(invokes[i]);
		}
		if (invalids.isEmpty())
			return null;
		invokes = new FlowMapInvoke[invalids.size()];
		invalids.copyInto(invokes);
		return invokes;
	}

	/**
	 * Only maps nested directly under a ForEach are constrained. Elsewhere every element passes
	 * this check.
	 */
	private boolean isValidForEachMapping(FlowElement map) {
		FlowMapForEach parentForEach = getParentForEach();
		if (parentForEach == null)
			return true;
		boolean isValid = false;

		MapWmPathInfo inarrayPathInfo = MapWmPathInfo.create(parentForEach.getInarray());
		reduceLastPathDim(inarrayPathInfo);
		MapWmPathInfo outarrayPathInfo = MapWmPathInfo.create(parentForEach.getOutarray());
		reduceLastPathDim(outarrayPathInfo);

		if (map instanceof FlowMapCopy) {
			isValid = isValidForEachCopy((FlowMapCopy) map, inarrayPathInfo, outarrayPathInfo);
		} else if (map instanceof FlowMapDelete) {
			isValid = isValidForEachDelete((FlowMapDelete) map, inarrayPathInfo, outarrayPathInfo);
		} else if (map instanceof FlowMapSet) {
			isValid = isValidForEachSet((FlowMapSet) map, inarrayPathInfo, outarrayPathInfo);
		} else if (map instanceof FlowMapInvoke) {
			isValid = isValidForEachInvoke((FlowMapInvoke) map, inarrayPathInfo, outarrayPathInfo);
		} else if (map instanceof FlowMapForEach) {
			isValid = isValidForEachInForEachView((FlowMapForEach) map, inarrayPathInfo, outarrayPathInfo);
		}
		return isValid;
	}

	private boolean isValidForEachInForEachView(FlowMapForEach mapForEach, MapWmPathInfo inarrayPathInfo, MapWmPathInfo outarrayPathInfo) {
		MapWmPathInfo forEachInArray = mapForEach.getInarrayPathInfo();
		MapWmPathInfo forEachOutArray = mapForEach.getOutarrayPathInfo();

		if (forEachInArray == null || forEachOutArray == null)
			return true;

		return isValidForEachInForEachView(inarrayPathInfo, outarrayPathInfo, forEachInArray, forEachOutArray);
	}

	/**
	 * A nested ForEach is accepted when its inarray overlaps the parent's reduced inarray. The
	 * outarrays are not compared.
	 */
	private boolean isValidForEachInForEachView(MapWmPathInfo inarrayPathInfo, MapWmPathInfo outarrayPathInfo, MapWmPathInfo forEachInArray,
			MapWmPathInfo forEachOutArray) {
		return isOverlap(forEachInArray, inarrayPathInfo);
	}

	private boolean isValidForEachInvoke(FlowMapInvoke mapInvoke, MapWmPathInfo inarrayPathInfo, MapWmPathInfo outarrayPathInfo) {
		return true;
	}

	/**
	 * Inside a ForEach, a set must target the outarray and a delete must target the inarray. A
	 * missing parsed path is accepted.
	 */
	private boolean isValidForEachSet(FlowMapSet map, MapWmPathInfo inarrayPathInfo, MapWmPathInfo outarrayPathInfo) {
		MapWmPathInfo path = map.getParsedPath();
		if (path != null)
			return isOverlap(path, outarrayPathInfo);
		return true;
	}

	private boolean isValidForEachDelete(FlowMapDelete mapDelete, MapWmPathInfo inarrayPathInfo, MapWmPathInfo outarrayPathInfo) {
		MapWmPathInfo path = mapDelete.getParsedPath();
		if (path != null)
			return isOverlap(path, inarrayPathInfo);
		return true;
	}

	private boolean isValidForEachCopy(FlowMapCopy mapCopy, MapWmPathInfo inarrayPathInfo, MapWmPathInfo outarrayPathInfo) {
		MapWmPathInfo from = mapCopy.getParsedFrom();
		MapWmPathInfo to = mapCopy.getParsedTo();

		if (from == null || to == null)
			return true;

		return isValidForEachCopy(inarrayPathInfo, outarrayPathInfo, from, to);
	}

	/**
	 * Inside a ForEach, a copy is accepted if it reads from within the inarray or writes within
	 * the outarray. Either one is enough.
	 */
	private boolean isValidForEachCopy(MapWmPathInfo inarrayPathInfo, MapWmPathInfo outarrayPathInfo, MapWmPathInfo from, MapWmPathInfo to) {
		if (isOverlap(from, inarrayPathInfo))
			return true;
		if (isOverlap(to, outarrayPathInfo))
			return true;
		return false;
	}

	/**
	 * Only applies when both paths have dimension 1. It compares whole path strings exactly, and
	 * when checkFromPath is true both the in and out arrays must match.
	 */
	private boolean isForEachPresentForPath(MapWmPathInfo fromPath, MapWmPathInfo toPath, boolean checkFromPath) {
		int fromDim = fromPath.getPathDimension();
		int toDim = toPath.getPathDimension();

		if (fromDim == 1 && toDim == 1) {
			String toName = toPath.getPathString();
			String fromName = fromPath.getPathString();

			FlowMapForEach forEachMaps[] = getForEachMaps();
			if (forEachMaps != null) {
				for (FlowMapForEach forEach : forEachMaps) {
					boolean condition = toName.equals(forEach.getOutarrayPathInfo().getPathString());
					if (checkFromPath)
						condition = condition && fromName.equals(forEach.getInarrayPathInfo().getPathString());
					if (condition)
						return true;
				}
			}
		}
		return false;
	}

	private boolean isValidAssignedFieldForForEach(MapWmPathInfo toPath) {
		FlowMapForEach parentForEach = getParentForEach();
		if (parentForEach == null)
			return true;

		MapWmPathInfo inarrayPathInfo = MapWmPathInfo.create(parentForEach.getInarray());
		reduceLastPathDim(inarrayPathInfo);
		MapWmPathInfo outarrayPathInfo = MapWmPathInfo.create(parentForEach.getOutarray());
		reduceLastPathDim(outarrayPathInfo);

		if (isOverlap(toPath, inarrayPathInfo))
			return true;
		if (isOverlap(toPath, outarrayPathInfo))
			return true;
		return false;
	}

	/**
	 * The enclosing ForEach is taken only from the map's direct parent.
	 */
	private FlowMapForEach getParentForEach() {
		FlowElement parent = flowMap.getParent();
		if (parent instanceof FlowMapForEach) {
			return (FlowMapForEach) parent;
		}
		return null;
	}

	/**
	 * Lowers the node dimension of the last path item by one, in place, so a ForEach array path
	 * can be compared with the per-item paths mapped inside the loop. Example: a last item of
	 * dimension 1 becomes 0, and one of dimension 0 is left as is. The path must have at least one
	 * item.
	 */
	private void reduceLastPathDim(MapWmPathInfo inarrayPathInfo) {
		// reduce last path item's dim
		WmPathItem arrayPathItems[] = inarrayPathInfo.getPathItems();
		WmPathItem arrayLastEle = arrayPathItems[arrayPathItems.length - 1];
		if (arrayLastEle.getNodeDimension() > 0)
			arrayLastEle.setNodeDimension(arrayLastEle.getNodeDimension() - 1);
	}
}
