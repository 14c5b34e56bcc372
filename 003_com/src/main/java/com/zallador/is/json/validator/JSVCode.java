package com.zallador.is.json.validator;

/** The codes of the violations, one for each JSON schema keyword that can fail; OTHER for the rest and for several at once. */
public enum JSVCode {
    TYPE("type"), REQUIRED("required"), ENUM("enum"), CONST("const"), FORMAT("format"), PATTERN("pattern"),
    MIN_LENGTH("minLength"), MAX_LENGTH("maxLength"), MINIMUM("minimum"), MAXIMUM("maximum"),
    EXCLUSIVE_MINIMUM("exclusiveMinimum"), EXCLUSIVE_MAXIMUM("exclusiveMaximum"), MULTIPLE_OF("multipleOf"),
    MIN_ITEMS("minItems"), MAX_ITEMS("maxItems"), UNIQUE_ITEMS("uniqueItems"), ITEMS("items"), CONTAINS("contains"),
    ADDITIONAL_ITEMS("additionalItems"), MIN_PROPERTIES("minProperties"), MAX_PROPERTIES("maxProperties"),
    ADDITIONAL_PROPERTIES("additionalProperties"), PROPERTY_NAMES("propertyNames"), DEPENDENCIES("dependencies"),
    ALL_OF("allOf"), ANY_OF("anyOf"), ONE_OF("oneOf"), NOT("not"), IF("if"), OTHER(null);

    private final String keyword;

    JSVCode(String keyword) {
        this.keyword = keyword;
    }

    /** The code of the keyword; OTHER for null or a keyword not listed. */
    public static JSVCode getCode(String keyword) {
        for (JSVCode c : values()) {
            if (c.keyword != null && c.keyword.equals(keyword))
                return c;
        }
        return OTHER;
    }
}
