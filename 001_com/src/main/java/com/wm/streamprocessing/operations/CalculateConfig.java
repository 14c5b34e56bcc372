/*
 * Holds the settings of a calculate terminal step: a semicolon-separated list of element names,
 * each matched by position to a comma-separated group of function names, plus an optional
 * grouping. Both value-taking constructors store the raw strings and then parse them in
 * setElementFunctionPairs into one ElementAndFunctionPair per element and function. The IData
 * constructor reads the keys inputElementNames, functions, groupByField and groupBy and falls back
 * to defaults. getTypeData writes the strings back as a nameValue array, and validate checks only
 * the raw strings, not the parsed pairs.
 */
package com.wm.streamprocessing.operations;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Note: JSON parsing NOT available in this class.
 */
public class CalculateConfig implements TerminalConfig {
    public static final String CALC_FUNCTIONS_DELIM = ",";

    // define calculation operation (aka functions) for a single element
    // Examples:  count, sum, average, max, min
    public enum FunctionType {
        /**
         * Each constant carries a display name, which is the exact text fromString accepts, and a
         * shorter abbreviation that fromString does not accept; for average these are "average"
         * and "avg".
         */
        count("count", "count"),
        sum("sum", "sum"),    
        average("average", "avg"),
        max("max", "max"),
        min("min", "min"),
        first("first", "first"),
        last("last", "last");

        final String display;
        final String abbreviation;

        FunctionType(String display, String abbreviation) {
            this.display = display;
            this.abbreviation = abbreviation;
        }

        public String getDisplay() {
            return display;
        }

        public String getAbbreviation() {
            return abbreviation;
        }

        /**
         * Matching is exact and case-sensitive, so null, "avg", "Sum" or " max" with a leading
         * space all throw IllegalArgumentException.
         */
        public static FunctionType fromString(String f) {
            if (f == null) {
                throw new IllegalArgumentException("invalid FunctionType enum value: " + f);
            }
            switch (f) {
                case "count": return count;
                case "sum": return sum;
                case "average": return average;
                case "max": return max;
                case "min": return min;
                case "first": return first;
                case "last": return last;
                default: throw new IllegalArgumentException("invalid FunctionType enum value: " + f); 
            }

        }
    }

    // Compute fields configuration
    private String _elementNames;
    private String _functions;
    private String _groupByField = "";
    private GroupBy _groupBy;
    /**
     * Stays null until setElementFunctionPairs finds both strings non-empty or
     * addFunctionElementPair adds a first pair.
     */
    private List<ElementAndFunctionPair> _elementFunctionPairs;

    /**
     * Separates element names from each other and function groups from each other; position i in
     * one list pairs with position i in the other.
     */
    public static final String CALC_SUBSET_DELIM = ";";

    // default constructor
    public CalculateConfig () { 
    }

    // constructor
    public CalculateConfig(String elementNames, String functions, 
                            GroupBy groupBy, String groupByField) {
        _elementNames = elementNames;
        _functions = functions;
        _groupByField = groupByField;
        _groupBy = groupBy;
        // These checks run before parsing so a missing value fails with a message naming the
        // input; parsing itself can still throw for a count mismatch or an unknown function name.
        if (_elementNames == null || _elementNames.length() == 0) {
            throw new IllegalArgumentException("Missing required input: inputElementNames");
        }

        if (_functions == null || _functions.length() == 0) {
            throw new IllegalArgumentException("Missing required input: function");
        }

        setElementFunctionPairs();
    }

    // constructor
    public CalculateConfig (IData data) {
        if (data == null) throw new IllegalArgumentException("Missing required input: data");
        setFromData(data);
    }

    private void setFromData(IData data) {
        IDataCursor ic = data.getCursor();
        _elementNames = IDataUtil.getString(ic, "inputElementNames");
        _functions = IDataUtil.getString(ic, "functions");
        // Pairs are built before the group-by keys are read, so a parse error leaves the
        // constructor before grouping is set; if either string is absent, parsing returns early,
        // the pair list stays null and nothing is thrown.
        setElementFunctionPairs();
        try {
            _groupByField = IDataUtil.getString(ic, "groupByField");
        } catch (Exception e) {
            // ignore errors from missing group by field, and use the empty string
            _groupByField = "";
        }

        // A missing or empty group-by field forces NONE whatever the groupBy key holds; a named
        // field with no groupBy key gives CONTENT.
        if (_groupByField == null || _groupByField.length() < 1) {
            _groupBy = GroupBy.NONE;
        } else {
            try {
                String groupByString = IDataUtil.getString(ic, "groupBy");
                if (groupByString == null) {
                    // default to CONTENT grouping
                    groupByString = "CONTENT";
                }
                // valueOf is case-sensitive here, so "content" throws and the catch below turns it
                // into NONE; GroupBy.value, which upper-cases first, is not used on this path.
                _groupBy = GroupBy.valueOf(groupByString);
            } catch (Exception e) {
                _groupBy = GroupBy.NONE;
            }
        }
    }
    
    // parse the incoming _elementNames and _functions to make paired objects 
    private void setElementFunctionPairs() {
        if (_elementNames == null || _elementNames.length() < 1) {
            return;
        }
        if (_functions == null || _functions.length() < 1) {
            return;
        }
        
        // The list is replaced on each call, so earlier pairs, including any added by
        // addFunctionElementPair, are discarded.
        _elementFunctionPairs = new ArrayList<>();

        // break the element names and matching function groups
        String[] elementNamesArray = _elementNames.split(CALC_SUBSET_DELIM);
        String[] functionSubsetsArray = _functions.split(CALC_SUBSET_DELIM);
        // Example: "price;qty" with "sum,max;count" yields the pairs price/sum, price/max and
        // qty/count, while "price;qty" with "sum" throws here.
        if (elementNamesArray.length != functionSubsetsArray.length) {
            throw new IllegalArgumentException("Number of element names must match number of function groups.");
        }

        for (int i = 0; i < elementNamesArray.length; i++) {
            String element = elementNamesArray[i];
            String functionSubset = functionSubsetsArray[i];
            // Pieces are not trimmed, so "sum, max" passes " max" to fromString, which rejects it.
            String[] functionsArray = functionSubset.split(CALC_FUNCTIONS_DELIM);
            for (String function : functionsArray) {
                _elementFunctionPairs.add(new ElementAndFunctionPair(element, FunctionType.fromString(function)));
            }
        }
    }

    /**
     * Group Configuration
     *     NONE - Don't group the calculation
     *     CONTENT - group using the content_ marker as a delimiter
     */
    public enum GroupBy { 
        NONE,
        CONTENT;

        /**
         * Null or empty gives NONE; other text is upper-cased before valueOf, so "content" gives
         * CONTENT and an unknown name throws IllegalArgumentException.
         */
        public static GroupBy value(String s) {
            if (s == null || s.length() < 1) {
                return NONE;
            } else {
                return valueOf(s.toUpperCase());
            }
        }
    }

    @Override
    public String getGroupByField() {return _groupByField;}

    public void setGroupByField(String groupByField) {_groupByField = groupByField;}

    public GroupBy getGroupBy() {return _groupBy;}

    public void setGroupBy(GroupBy groupBy) {_groupBy = groupBy;}

    /* (non-Javadoc)
     * @see com.wm.streamprocessing.operations.TerminalConfig#getType()
     */
    @Override
    public  OperationType getType() {
        return OperationType.CALCULATE;
    }
    
    /* (non-Javadoc)
     * @see com.wm.streamprocessing.operations.TerminalConfig#getTypeData()
     */
    @Override
    public IData getTypeData() {
        IData data = IDataFactory.create();
        IDataCursor ic;

        // Three name/value entries are written: inputElementNames, functions and groupByField.
        IData[] nameValue = new IData[3];

        nameValue[0] = IDataFactory.create();
        ic = nameValue[0].getCursor();
        IDataUtil.put(ic, "name", "inputElementNames");
        IDataUtil.put(ic, "value", _elementNames);
        
        nameValue[1] = IDataFactory.create();
        ic = nameValue[1].getCursor();
        IDataUtil.put(ic, "name", "functions");
        IDataUtil.put(ic, "value", _functions);

        nameValue[2] = IDataFactory.create();
        ic = nameValue[2].getCursor();
        IDataUtil.put(ic, "name", "groupByField");
        IDataUtil.put(ic, "value", _groupByField);

        // mask nameValue array to parameters
        ic = data.getCursor();
        IDataUtil.put(ic, "nameValue", nameValue);    
        ic.destroy();

        return data;
    }

   public String getElementNames() { return _elementNames; }

    public String getFunctions() { return _functions; }

    public void setElementNames(String n) { _elementNames = n; }

    public void setFunctions(String f) { _functions = f; }

    /**
     * Creates the list on first use; the raw element and function strings are not updated to match
     * the added pair.
     */
    public void addFunctionElementPair(ElementAndFunctionPair fieldFunctionPair) {
        if (_elementFunctionPairs == null) {
            _elementFunctionPairs = new ArrayList<>(); 
        }
        _elementFunctionPairs.add(fieldFunctionPair);
    }

    /**
     * Pairs compare equal by element name only, so this removes the first pair for that element
     * whatever its function, and returns false when nothing matched or no list exists yet.
     */
    public boolean removeFunctionElementPair(ElementAndFunctionPair fieldFunctionPair) {
        if (_elementFunctionPairs == null) {
            return false;
        }
        return _elementFunctionPairs.remove(fieldFunctionPair);
    }


    /**
     * Returns the internal list itself, so a caller's changes affect this config; it is null when
     * no pairs were ever built or added.
     */
    public List<ElementAndFunctionPair> getFieldFunctionPairs() {
        return _elementFunctionPairs;
    }

    public static class ElementAndFunctionPair {
        String _element;
        FunctionType _function;  // predefined function
        static final String _delim = "_";
        
        public ElementAndFunctionPair(String elementname, FunctionType function) {
            _element = elementname;
            _function = function;
        }
        public String getElementName() { return _element; }
        public FunctionType getFunction() { return _function; }

        // return unique concatenation for element and function (used to name internal and output elements)
        public String getCalcElementFunctionPairName() {
            // Uses the enum constant's name, so element price with average gives "price_average",
            // not the abbreviation.
            return _element + _delim + _function;
        }

        public static String[] getElementAndFuncArray(String calcElementName) {
            // Null or a name without "_" gives null; "price_average" gives {"price", "average"},
            // while an element name that itself contains "_" splits into more than two parts.
            if (calcElementName == null || ! calcElementName.contains(_delim)) return null;
            return calcElementName.split(_delim);
        }

        // pairs are equal when their element names match
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ElementAndFunctionPair)) return false;
            ElementAndFunctionPair that = (ElementAndFunctionPair) o;
            return Objects.equals(_element, that._element);
        }
    }
    /**
     * Validate the contents of this instance
     */
    @Override
    public void validate() {

        // Checks only the raw strings, so pairs added through addFunctionElementPair do not
        // satisfy it.
        if (_elementNames == null || _elementNames.length() < 1) {
            throw new IllegalArgumentException("Missing required configuration: Calculate - element names");
        }
        
        if (_functions == null || _functions.length() < 1) {
            throw new IllegalArgumentException("Missing required configuration: Calculate - functions");
        }
    }
}
