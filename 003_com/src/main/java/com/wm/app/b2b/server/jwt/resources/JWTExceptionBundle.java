/*
 * Holds the resource strings for JSON Web Token (JWT) error messages, each keyed by a numeric
 * identifier stored as a string. Most templates hold numbered placeholders such as {0} and {1}, to
 * be filled with values like an issuer name or a certificate alias. getContents hands out the
 * single static table, and the two fixed methods supply the component code "S" and facility number
 * 163 that go with these identifiers.
 */
package com.wm.app.b2b.server.jwt.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Defines unique identifiers and resource strings for
 * JSON Web Token (JWT) error messages.
 */
public class JWTExceptionBundle extends B2BListResourceBundle
{


    public String getProdComponent()
    {
        return "S";
    }

    public int getFacility()
    {
        return 163;
    }

    /**
     * Codes run without gaps from 9001 to 9009. Each constant is also the key of one row in
     * contents, so a new message needs both a constant here and a matching row there.
     */
    public static final String JWT_INIT_ERROR                               = String.valueOf(9001);
    public static final String JWT_ISSUER_CERT_MAPPING_ALREADY_PRESENT      = String.valueOf(9002);
    public static final String JWT_ISSUER_CERT_MAPPING_NOT_FOUND            = String.valueOf(9003);
    public static final String JWT_ISSUER_DOES_NOT_EXIST                    = String.valueOf(9004);
    public static final String JWT_ISSUER_ALREADY_EXISTS                    = String.valueOf(9005);
    public static final String JWT_ISSUER_IN_USE                            = String.valueOf(9006);
    public static final String JWT_AUDIENCE_INVALID                         = String.valueOf(9007);
    public static final String JWT_ISSUER_CERT_MAPPING_NOT_FOUND_FOR_KEY    = String.valueOf(9008);
    public static final String JWT_SKEW_INVALID                             = String.valueOf(9009);


    /**
     * Returns the same static table on every call, with no copy made here, so every caller sees
     * identical rows.
     */
    public Object[][] getContents()
    {
            Object[][] objs =
            JWTExceptionBundle.contents;

            return objs;
    }

    // Message identifiers paired with their resource strings.
    static final Object[][] contents =
    {
            {JWT_INIT_ERROR,
                "Error occured while loading the JSON Web Token (JWT) configuration: " + "{0}."},
            {JWT_ISSUER_CERT_MAPPING_ALREADY_PRESENT,
                "Mapping between the issuer " + "\"{0}\"" + " and certificate alias " + "\"{1}\"" + " already exists."},
            {JWT_ISSUER_CERT_MAPPING_NOT_FOUND,
                "No mapping found for the specified issuer " + "\"{0}\"" + " and certificate alias " + "\"{1}\"" + "."},
            {JWT_ISSUER_DOES_NOT_EXIST,
                "Issuer " + "\"{0}\"" + " does not exist."},
            {JWT_ISSUER_ALREADY_EXISTS,
                "Issuer " + "\"{0}\"" + " already exists."},
            {JWT_ISSUER_IN_USE,
                "Cannot delete the Issuer " + "\"{0}\"" + ". Remove all the mappings for the Issuer " + "\"{1}\"" + " and try again."},
            {JWT_AUDIENCE_INVALID,
                "Error modifying audience. Audience can either be a string or a URI value. "+
                        "Set correct value."},
            {JWT_ISSUER_CERT_MAPPING_NOT_FOUND_FOR_KEY,
                "Issuer certificate mapping " + "\"{0}\"" + " not found."},
            {JWT_SKEW_INVALID,
                "Skew must be a non-negative integer"},
    };
}
