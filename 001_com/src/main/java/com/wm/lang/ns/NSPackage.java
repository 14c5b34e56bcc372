package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.util.IntEnum;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.sort.Sortable;

import java.text.Collator;

/** 
 * Package info.
 *
 */
public abstract class NSPackage implements Sortable, ValuesCodable, IDataPortable {

    /** Package type unknown. */
    public static final int PKG_UNKNOWN = -1;

    /** Java package. */
    public static final int PKG_JAVA = 1;

    /** Native package. */
    public static final int PKG_NATIVE = 2;


    /**
     * Maps type names to constants. "unknown" is not registered; lookups fall back to the defaults
     * passed at each call.
     */
    static final IntEnum typeEnum;

    static {
        typeEnum = new IntEnum(0);
        typeEnum.addInt("java", PKG_JAVA);
        typeEnum.addInt("native", PKG_NATIVE);
    }

  	/** Name of package. */
    protected String name;

    /** Type of package. */
    protected int pkgType;

    /**
     * Construct an NSPackage with a package name.
     * @param pkgName the package name
     */
    protected NSPackage(String pkgName) {
        this.name = pkgName;
        // A package built from a name alone is a Java package.
        this.pkgType = PKG_JAVA;
    }
    
    /** 
     * Construcs an NSPackage from data.
     * @param inData the data
     */
    protected NSPackage(IData inData) {
        // An unrecognised or absent type string leaves pkgType at PKG_UNKNOWN.
        setFromData(inData);
    }

    /**
     * Construct from Values.
     * @param inValues the values
     */
    protected NSPackage(Values inValues) {
        setValues(inValues);
    }

    /**
     * Gets the name of the Package.
     * @return the package name
     */
    public String getName() {
        return name;
    }

    /**
     * Get the type of package.
     * Consult type constants.  
     * @return one of {@link #PKG_JAVA}, {@link #PKG_NATIVE}, {@link #PKG_UNKNOWN}
     * @see #getPackageTypeString
     */
    public int getPackageType() {
        return pkgType;
    }

    /**
     * Get the type of package as a string.
     * @return the type constant as a string
     * @see #getPackageType
     */
    public String getPackageTypeString() {
        // Any unregistered value, including PKG_UNKNOWN, reads as "unknown".
        return typeEnum.getString(pkgType, "unknown");
    }
    
    /** 
     * Construct an informative description.
     * @return an informative description
     */
    public String toString() {
        // Only native packages get a marker. Java and unknown packages both print as "PKG:".
        return(
            ((pkgType == PKG_NATIVE) ? "PKG(native):" : "PKG:") + name
        );
    }

    /**
     * Set the type of package.
     * Consult type constants.  
     * @param pType one of {@link #PKG_JAVA}, {@link #PKG_NATIVE}
     * @see #setPackageType(String)
     */
    public void setPackageType(int pType) {
        pkgType = pType;
    }
    
    /**
     * Set the type of package.
     * Consult type constants.  
     * @param pType one of "java", "native", "unknown"
     * @see #setPackageType(int)
     */
    public void setPackageType(String pType) {
        // "unknown" and any other unregistered string map to PKG_UNKNOWN.
        pkgType = typeEnum.getInt(pType, PKG_UNKNOWN);
    }
    
    /// Values Codable interface ///
    
    /**
     * ValuesCodable method. 
     * @return Values encapsulation of the this instance.
     */
    public Values getValues() {
        // The type is written as a string, so setValues restores it, including "unknown" back to
        // PKG_UNKNOWN.
        Object[][] o = {
            {KEY_PKG_NAME, name},
            {KEY_PKG_TYPE, getPackageTypeString()}
        };	 
        return new Values(o);
    }	
		  
    /** 
     * ValuesCodable method.
     * @param theValues the Values
     */
    public void setValues(Values theValues) {
        name = theValues.getString(KEY_PKG_NAME);
        // Same effect as setPackageType(String).
        setPackageType(typeEnum.getInt(theValues.getString(KEY_PKG_TYPE), PKG_UNKNOWN));
    }

    /// IData-related ///

    /** Keys used in IData. */
    public static final String KEY_PKG_TYPE = "pkg_type";
    public static final String KEY_PKG_NAME = "pkg_name";
    
    /** @return IData encapsulation of the this instance. */
    public IData getAsData() {
        Object[][] o = {
            {KEY_PKG_NAME, name},
            {KEY_PKG_TYPE, getPackageTypeString()}
        };	 
        return IDataFactory.create(o);
    }
    
    /** Set this instance from data. 
    	* @param inData the data Map. */
    public void setFromData(IData inData) {
        IDataCursor ic = inData.getCursor();
        name = IDataUtil.getString(ic, KEY_PKG_NAME);
        setPackageType(typeEnum.getInt(IDataUtil.getString(ic, KEY_PKG_TYPE), PKG_UNKNOWN));
        // The cursor is released only after both keys are read.
        ic.destroy();
    }

  	/// Sortable interface ///
      
	/** Compare by name.
		* @param cmp the object to compare
		* @return the comparison
		*/
    public int compare(Sortable cmp, boolean reverse, int sortBy) {
        if (cmp instanceof NSPackage) {
            NSPackage pkg = (NSPackage)cmp;
            int result = 0;
            // A new Collator is built on every call, using the default locale. TERTIARY strength
            // distinguishes case and accents. sortBy is ignored.
            Collator col = Collator.getInstance();
            col.setStrength(Collator.TERTIARY);
            result = col.compare(name, pkg.getName());
            if (reverse) {
                // Negating the result flips the order for a reverse sort.
                result = 0 - result;
            }
            return(result);
        } else {
            // Anything that is not an NSPackage sorts as equal.
            return(0);
        }
    }

  	/**
  	 * Is package a system package.
  	 * @return true if a system package
  	 */
    public boolean isSystemPackage() {
    	// This class never reports a system package.
    	return(false);
    }
}
