/*
 * Keeps two routes to validators keyed by type code. A static map is filled once at class load
 * with shared instances, and checkIfValidatorInstanceIsNumeric reads from it. getValidatorInstance
 * instead builds a new validator on each call through a switch over the same codes. The singleton
 * instance is created in the same static block after the map is filled.
 */
package com.wm.validator;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class ValidatorFactory {

    // Access constants for validators map
    public static final Integer VALIDATOR_TYPE_UNKNOWN = -1;
    /**
     * The Integer codes key the map and must keep the same values as the int TYPE_ codes below,
     * which serve as the switch case labels. Case labels must be compile-time int constants, so
     * the Integer forms can't be used there.
     */
    public static final Integer VALIDATOR_TYPE_NOT_VALIDATED = 0;
    public static final Integer VALIDATOR_TYPE_BYTE = 101;
    public static final Integer VALIDATOR_TYPE_CHARACTER = 102;
    public static final Integer VALIDATOR_TYPE_DOUBLE = 103;
    public static final Integer VALIDATOR_TYPE_FLOAT = 104;
    public static final Integer VALIDATOR_TYPE_INTEGER = 105;
    public static final Integer VALIDATOR_TYPE_LONG = 106;
    public static final Integer VALIDATOR_TYPE_SHORT = 107;
    public static final Integer VALIDATOR_TYPE_DATE = 108;
    public static final Integer VALIDATOR_TYPE_STRING = 109;
    public static final Integer VALIDATOR_TYPE_TIME = 110;
    public static final Integer VALIDATOR_TYPE_DATETIME = 111;
    public static final Integer VALIDATOR_TYPE_BOOLEAN = 112;
    /**
     * Codes 113 and 114 exist only here; AbstractValidator's TYPE constants stop at 112.
     */
    public static final Integer VALIDATOR_TYPE_BIGDECIMAL = 113;
    public static final Integer VALIDATOR_TYPE_BIGINTEGER = 114;
    //Constants
    public static final int TYPE_BYTE = 101;
    public static final int TYPE_CHARACTER = 102;
    public static final int TYPE_DOUBLE = 103;
    public static final int TYPE_FLOAT = 104;
    public static final int TYPE_INTEGER = 105;
    public static final int TYPE_LONG = 106;
    public static final int TYPE_SHORT = 107;
    public static final int TYPE_DATE = 108;
    public static final int TYPE_STRING = 109;
    public static final int TYPE_TIME = 110;
    public static final int TYPE_DATETIME = 111;
    public static final int TYPE_BOOLEAN = 112;
    public static final int TYPE_BIGDECIMAL = 113;
    public static final int TYPE_BIGINTEGER = 114;
    
    //Stores the Validator instances
    private static Map validatorMap = new HashMap();
    // Storage for Singleton design pattern
    private static ValidatorFactory _validatorFactory;

    // Static block registering the shared Validator instances
    static {
        // Keys are autoboxed Integers, and HashMap compares them with equals, so any Integer
        // holding 112 finds this entry.
        validatorMap.put(VALIDATOR_TYPE_BOOLEAN, new BooleanValidator());

        validatorMap.put(VALIDATOR_TYPE_BYTE, new ByteValidator());

        validatorMap.put(VALIDATOR_TYPE_CHARACTER, new CharacterValidator());

        validatorMap.put(VALIDATOR_TYPE_DOUBLE, new DoubleValidator());

        validatorMap.put(VALIDATOR_TYPE_FLOAT, new FloatValidator());

        validatorMap.put(VALIDATOR_TYPE_INTEGER, new IntegerValidator());

        validatorMap.put(VALIDATOR_TYPE_LONG, new LongValidator());

        validatorMap.put(VALIDATOR_TYPE_SHORT, new ShortValidator());

        // The same DateValidator object is stored under 108, 110 and 111. A setLocale call on the
        // validator fetched for one of these codes therefore changes the validator for the other
        // two as well.
        DateValidator the_Date_Validator = new DateValidator();
        validatorMap.put(VALIDATOR_TYPE_DATE, the_Date_Validator);
        validatorMap.put(VALIDATOR_TYPE_TIME, the_Date_Validator);
        validatorMap.put(VALIDATOR_TYPE_DATETIME, the_Date_Validator);

        validatorMap.put(VALIDATOR_TYPE_STRING, new StringValidator());

        validatorMap.put(VALIDATOR_TYPE_BIGDECIMAL, new BigDecimalValidator());

        validatorMap.put(VALIDATOR_TYPE_BIGINTEGER, new BigIntegerValidator());

        // Instantate the Singleton class
        _validatorFactory = new ValidatorFactory();
    }

    /**
     * Private Constructor for Singleton ValidatorFactory
     */
    private ValidatorFactory() {
    }

    /**
     * The static block assigns this field, so it is set as soon as the class has loaded.
     */
    public static ValidatorFactory getInstance() {
        return _validatorFactory;
    }

    // Get the particular instance of a Validator
    public static Validator getValidatorInstance(Integer aValidatorType) throws Exception {
        // Passes the JVM default locale, read at the time of each call.
        return getValidatorInstance(aValidatorType, Locale.getDefault());
    }

    public static Validator getValidatorInstance(Integer aValidatorType, Locale locale)
            throws Exception {
        // Create a new Validator of the requested type; an unknown or null
        // type results in an exception.

        try {
            Validator theValidator;
            // The switch unboxes aValidatorType, so a null type throws NullPointerException here,
            // which the catch below turns into an Exception. For example, 110 and 111 fall through
            // to 108's case and each returns a new DateValidator.
            switch (aValidatorType) {
                case TYPE_BYTE:
                    theValidator = new ByteValidator();
                    break;
                case TYPE_CHARACTER:
                    theValidator = new CharacterValidator();
                    break;
                case TYPE_DOUBLE:
                    theValidator = new DoubleValidator();
                    break;
                case TYPE_FLOAT:
                    theValidator = new FloatValidator();
                    break;
                case TYPE_INTEGER:
                    theValidator = new IntegerValidator();
                    break;
                case TYPE_LONG:
                    theValidator = new LongValidator();
                    break;
                case TYPE_SHORT:
                    theValidator = new ShortValidator();
                    break;
                case TYPE_DATE:
                case TYPE_TIME:
                case TYPE_DATETIME:
                    theValidator = new DateValidator();
                    break;
                case TYPE_STRING:
                    theValidator = new StringValidator();
                    break;
                case TYPE_BOOLEAN:
                    theValidator = new BooleanValidator();
                    break;
                case TYPE_BIGDECIMAL:
                    theValidator = new BigDecimalValidator();
                    break;
                case TYPE_BIGINTEGER:
                    theValidator = new BigIntegerValidator();
                    break;
                default:
                    // Codes with no case, such as -1, 0 or 115, end up here.
                    throw new Exception();
            }

            return theValidator;
        }
        catch (Exception exc) {
            // Every failure in the try, whether an unknown code or a null type, reaches the caller
            // as an Exception with no message and no cause.
            throw new Exception();
        }
    }
    // Find if the Validator instance is numeric or not
   
    public boolean checkIfValidatorInstanceIsNumeric(Integer aValidatorType, Locale aLocale)
            throws Exception {
        // A code with no map entry, for example 115, throws an Exception whose message is the
        // ValidatorNotFound text from the bundle for aLocale.
        if (!validatorMap.containsKey(aValidatorType)) {
            try {
                ResourceBundle bundle = ResourceBundle.getBundle(
                        "com.wm.validator.resources.ValidatorMessages",aLocale);
                String validatorNotFoundMsg = bundle.getString("ValidatorNotFound");
                throw new Exception(validatorNotFoundMsg);
            }
            catch (MissingResourceException mre) {
                // If the bundle or the key can't be found, the MissingResourceException is printed
                // and then rethrown wrapped in an Exception.
                mre.printStackTrace();
                throw new Exception(mre);
            }
        }
        // Asks the shared instance rather than a new one. BigDecimalValidator and
        // BigIntegerValidator answer true, while AbstractValidator's default is false.
        return ((Validator) validatorMap.get(aValidatorType)).isNumeric();
    }
}
