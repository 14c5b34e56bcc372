package com.wm.lang.ns;

import com.wm.msg.ICondition;
import com.wm.msg.MessageTypeFilterPair;

import java.util.List;

/**
 * Describes the values that are found on a trigger filter path.
 */
public class TriggerPathInfo extends ServicePathInfo {
	/**
	 * The version tag found at the beginning of trigger paths.
	 */
	private static final String VERSION_TAG = "Trigger Path";
	private static final String VERSION_NUMBER = "1.0";

	public static final String KEY_PATH_FILTER = "Filter";

	/**
	 * Shared instance returned by current().
	 */
	private static TriggerPathInfo _instance = new TriggerPathInfo();

	public static TriggerPathInfo current() {
		return _instance;
	}

	@Override
	protected String getVersionTag() {
		return VERSION_TAG;
	}

	@Override
	protected String getVersionNumber() {
		return VERSION_NUMBER;
	}

	/**
	 * Creates a path that points to a filter of a trigger condition
	 * 
	 * @param conditionIndex
	 *            the index of the condition
	 * @param filterType
	 *            the type of the filter
	 * @param filterIndex
	 *            the index of the filter
	 * @param filterString
	 *            the filter text
	 */
	public String createPath(int conditionIndex, String filterType, int filterIndex, String filterString) {
		// The path is the version header, then conditions with conditionIndex, then Filter with
		// filterIndex, then filterType carrying the filter text with index -1.
		StringBuilder p = new StringBuilder(createVersion());
		ServicePathItem item;

		item = new ServicePathItem("conditions", conditionIndex, null);
		p.append(item.toString());

		item = new ServicePathItem(KEY_PATH_FILTER, filterIndex, null);
		p.append(item.toString());

		item = new ServicePathItem(filterType, -1, filterString);
		p.append(item.toString());

		return p.toString();
	}

	/**
	 * Returns null when the trigger has no conditions, the path cannot be parsed (the stack trace
	 * is printed), or no conditions item is present. If an item type repeats, the last index wins.
	 */
	public Object get(NSBrokerLocalTrigger trigger, String triggerPath) {
		ICondition[] conditions = trigger.conditions;
		ICondition ret = null;
		if (conditions == null || conditions.length == 0) {
			return null;
		}
		ServicePathItem[] triggerPathItems = null;
		try {
			triggerPathItems = TriggerPathInfo.current().parsePath(triggerPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (triggerPathItems == null)
			return null;
		int conditionIndex = -1;
		int filterIndex = -1;
		for (ServicePathItem triggerPathItem : triggerPathItems) {
			String attr = triggerPathItem.getType();
			if ("conditions".equals(attr)) {
				conditionIndex = triggerPathItem.getIndex();

			} else if (KEY_PATH_FILTER.equals(attr)) {
				filterIndex = triggerPathItem.getIndex();
			} else if ("filter".equals(attr)) {
				boolean isLocalFilter = true;

				triggerPathItem.getSubPath();

			} else if ("umFilter".equals(attr)) {
				triggerPathItem.getSubPath();

			}
		}
		if (conditionIndex < 0 || conditionIndex >= conditions.length || filterIndex < 0)
			return null;
		ret = conditions[conditionIndex];
		List<MessageTypeFilterPair> messageTypeFilterPairList = ret.getMessageTypeFilterPairs();
		return messageTypeFilterPairList.get(filterIndex);
	}
}
