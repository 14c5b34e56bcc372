/*
 * Holds the settings of a collect terminal step: which document to include, an optional grouping
 * by a field, a retain policy of all, first or last, and a maximum count per collection. The
 * argument constructor stores values as given, while the IData constructor applies defaults: NONE
 * grouping without a group-by field, ALL retention without a retain field, and 1000 as the maximum
 * when the count is missing or not a number. getTypeData writes all six settings as a nameValue
 * array, and validate requires only a non-empty documentToInclude.
 */
package com.wm.streamprocessing.operations;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

/**
 * A terminal type object. Used for creation of ProcessingRules.Terminal
 * Represent an Collect operation. Used for creation of ProcessingRules.Terminal
 * objects.
 */
public class CollectConfig implements TerminalConfig {

    /**
     * Document to Include
     */
    private String documentToInclude;

    /**
     * Group Configuration
     *     NONE - Don't group the collection
     *     CONTENT - Group based on the content marker
     */
    public enum GroupBy { 
        NONE,
        CONTENT;

        /**
         * Null or empty gives NONE; other text is upper-cased first, so "content" gives CONTENT
         * and an unknown name throws IllegalArgumentException.
         */
        public static GroupBy value(String s) {
            if (s == null || s.length() < 1) {
                return CollectConfig.GroupBy.NONE;
            } else {
                return CollectConfig.GroupBy.valueOf(s.toUpperCase());
            }
        }
    }
    /**
     * The IData constructor sets this to NONE whenever groupByField is empty.
     */
    private GroupBy groupBy;
    private String groupByField;

    /**
     * Limit each collection to there first retained element 
     * or the last retained element.  If retain is ALL, all of
     * the elements are going to be kept
     */
    public enum Retain {
        ALL,
        FIRST,
        LAST;

        /**
         * Same rule as GroupBy.value: null or empty gives ALL, other text is upper-cased, and an
         * unknown name throws.
         */
        public static CollectConfig.Retain value(String s) {
            if (s == null || s.length() < 1) {
                return CollectConfig.Retain.ALL;
            } else {
                return CollectConfig.Retain.valueOf(s.toUpperCase());
            }
        }
    }
    private Retain retain;
    private String retainField;

    /**
     * Maximum streamed element count per collection
     */
    private long maxCollectionCount;

    // default constructor
    public CollectConfig () { 
    }

    // constructor
    public CollectConfig(String documentToInclude, 
                            GroupBy groupBy, String groupByField, 
                            Retain retain, String retainField, 
                            int maxCollectionCount) {
        // No defaults or checks are applied here, so null enums stay null; the int count is
        // widened to long.
        this.documentToInclude = documentToInclude;
        this.groupBy = groupBy;
        this.groupByField = groupByField;
        this.retain = retain;
        this.retainField = retainField;
        this.maxCollectionCount = maxCollectionCount;
    }

    // constructor
    public CollectConfig (IData data) {
        if (data == null) throw new IllegalArgumentException("Missing required input: data");
        setFromData(data);
    }

    private void setFromData(IData data) {
        IDataCursor ic = data.getCursor();

        // No check happens here; a missing documentToInclude is caught only by validate.
        this.documentToInclude = IDataUtil.getString(ic, "documentToInclude");

        // Group by is optional.  Default value is GroupBy.NONE 
        this.groupByField = IDataUtil.getString(ic, "groupByField");
        // The groupBy key is only consulted when a group-by field is named.
        if (this.groupByField == null || this.groupByField.length() < 1) {
            this.groupBy = GroupBy.NONE;
        } else {
            try {
                // valueOf is case-sensitive and throws on null, so a missing, lower-case or
                // unknown groupBy falls back to NONE in the catch.
                this.groupBy = GroupBy.valueOf(IDataUtil.getString(ic, "groupBy"));    
            } catch (Exception e) {
                this.groupBy = GroupBy.NONE;
            }
        }

        // Retain is optional.  Default value is All 
        this.retainField = IDataUtil.getString(ic, "retainField");
        // As with grouping, retain is read only when retainField is set, and any value valueOf
        // rejects becomes ALL.
        if (this.retainField == null || this.retainField.length() < 1) {
            this.retain = CollectConfig.Retain.ALL;
        } else {
            try {
                this.retain = CollectConfig.Retain.valueOf(IDataUtil.getString(ic, "retain"));
            } catch (Exception e) {
                this.retain = CollectConfig.Retain.ALL;
            }
        }

        // Default maximum is 1,000
        String maxCollectionCountString = IDataUtil.getString(ic, "maxCollectionCount");
        // Example: a missing value or "abc" both give 1000, while "250" gives 250.
        if (maxCollectionCountString == null || maxCollectionCountString.length() == 0) {
            this.maxCollectionCount = 1000;
        } else {
            try {
                this.maxCollectionCount = Long.parseLong(maxCollectionCountString);
            } catch (NumberFormatException nfe) {
                this.maxCollectionCount = 1000;
            }
        }
        ic.destroy();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.wm.streamprocessing.operations.TerminalConfig#getTypeData()
     */
    @Override
    public IData getTypeData() {
        IData data = IDataFactory.create();
        IDataCursor ic;

        IData[] nameValue = new IData[6];

        nameValue[0] = IDataFactory.create();
        ic = nameValue[0].getCursor();
        IDataUtil.put(ic, "name", "documentToInclude");
        IDataUtil.put(ic, "value", this.documentToInclude);
        ic.destroy();

        nameValue[1] = IDataFactory.create();
        ic = nameValue[1].getCursor();
        IDataUtil.put(ic, "name", "groupBy");
        // Enums are written by their constant names, such as "CONTENT" or "LAST", which the IData
        // constructor's case-sensitive valueOf accepts back; null stays null.
        IDataUtil.put(ic, "value", this.groupBy == null ? null : this.groupBy.name());
        ic.destroy();
        
        nameValue[2] = IDataFactory.create();
        ic = nameValue[2].getCursor();
        IDataUtil.put(ic, "name", "groupByField");
        IDataUtil.put(ic, "value", this.groupByField);
        ic.destroy();
        
        nameValue[3] = IDataFactory.create();
        ic = nameValue[3].getCursor();
        IDataUtil.put(ic, "name", "retain");
        IDataUtil.put(ic, "value", this.retain == null ? null : this.retain.name());
        ic.destroy();
        
        nameValue[4] = IDataFactory.create();
        ic = nameValue[4].getCursor();
        IDataUtil.put(ic, "name", "retainField");
        IDataUtil.put(ic, "value", this.retainField);
        ic.destroy();
        
        nameValue[5] = IDataFactory.create();
        ic = nameValue[5].getCursor();
        IDataUtil.put(ic, "name", "maxCollectionCount");
        // The count is put as a boxed Long, not a string, unlike the other five values.
        IDataUtil.put(ic, "value", this.maxCollectionCount);
        ic.destroy();

        // mask nameValue array to parameters
        ic = data.getCursor();
        // Only the nameValue array goes into the result; the settings are not also written as
        // top-level keys.
        IDataUtil.put(ic, "nameValue", nameValue);    
        ic.destroy();

        return data;
    }

    /* (non-Javadoc)
     * @see com.wm.streamprocessing.operations.TerminalConfig#getType()
     */
    @Override
    public OperationType getType() {
        return OperationType.COLLECT;
    }

    // Document to Include
    public String getDocumentToInclude() { return this.documentToInclude; }

    public void setDocumentToInclude(String documentToInclude) { this.documentToInclude = documentToInclude; }

    // Group by
    public GroupBy getGroupBy() { return this.groupBy; }

    public void setGroupBy(GroupBy groupBy) { this.groupBy = groupBy; }

    @Override
    public String getGroupByField() { return this.groupByField; }

    public void setGroupByField(String groupByField) { this.groupByField = groupByField; }

    // Retain
    public Retain getRetain() { return this.retain; }

    public void setRetain(Retain retain) { this.retain = retain; }

    public String getRetainField() { return this.retainField; }

    public void setRetainField(String retainField) { this.retainField = retainField; }

    // Maximum number of streamed documents
    public long getMaxCollectionCount() { return this.maxCollectionCount; }

    public void setMaxCollectionCount(long maxCollectionCount) { this.maxCollectionCount = maxCollectionCount; }

    /**
     * Validate the contents of this instance
     */
    @Override
    public void validate() {
        // Collect must have documentToInclude
        if (this.documentToInclude == null || this.documentToInclude.length() < 1)
            throw new IllegalArgumentException("Missing required configuration: Collect - document to include");
    }
}
