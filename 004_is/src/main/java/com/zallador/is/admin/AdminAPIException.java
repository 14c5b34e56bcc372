/*
 * Builds admin API failures that carry a status code, an optional reason phrase, response headers,
 * extra messages and a cause. The message and cause live in this class's own fields, which the
 * getMessage and getCause overrides return. The plain constructors take the message text as given.
 * The bundle-key constructors and the Builder instead build the text through formatMessage, which
 * looks the key up in a ResourceBundle class and puts a bracketed code in front of it. The Builder
 * gathers the same values with defaults, and build checks them before calling the Builder-taking
 * constructor.
 */
package com.zallador.is.admin;

import com.zallador.is.admin.util.AdminAPILogUtil;
import com.zallador.is.resources.AdminAPIMsgBundle;
import com.wm.app.b2b.server.BundleUtil;
import com.wm.app.b2b.server.ServiceException;

import java.util.ResourceBundle;

public class AdminAPIException extends ServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * The Builder treats zero as unset, so an exception made by build always has a non-zero status
     * code; the plain constructors accept any int.
     */
    private final int statusCode;
    private String[][] responseHeaders;
    private final String reasonPhrase;
    private final String message;
    private final Throwable cause;
    private String[] otherMessages;
    
    public AdminAPIException(String message, int statusCode) {
        this(message, statusCode, (String)null);
    }

    public AdminAPIException(String message, int statusCode, String reasonPhrase) {
        this(message, statusCode, reasonPhrase, null);
    }

    public AdminAPIException(String message, int statusCode, String[][] responseHeaders) {
        // Delegating with null for both reason phrase and cause means this form never carries
        // either; the headers are assigned afterwards because the four-argument constructor takes
        // no headers.
        this(message, statusCode, null, null);
        this.responseHeaders = responseHeaders;
    }

    public AdminAPIException(String message, int statusCode, String reasonPhrase, Throwable cause) {
        this.message = message;
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
        this.cause = cause;
    }

    /**
     * Formats the message stored under {@code msgCode} in {@code AdminAPIMsgBundle},
     * prefixed with the product code, logging facility and message code.
     * @param msgCode
     * 			the bundle key of the message
     * @param args
     * 			conversions for the format identifiers in the message
     * @param statusCode
     * 			the status code
     */
    public AdminAPIException(String msgCode, Object[] args, int statusCode) {
        this(msgCode, args, statusCode, null, null);
    }

    /**
     * The first argument is a bundle key in AdminAPIMsgBundle, formatted with the fixed product
     * code ISS and facility 30, so a key such as abc.12 gives a message starting with
     * [ISS.0030.0012].
     */
    public AdminAPIException(String bundleKey, Object[] args, int statusCode, String reasonPhrase, Throwable cause) {
        Class<? extends ResourceBundle> bundle = AdminAPIMsgBundle.class;
        this.message = formatMessage(bundle, bundleKey, "ISS", 30, args);
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
        this.cause = cause;
    }
    
    public AdminAPIException(Builder builder) {
        this.message = formatMessage(builder.bundleClass, builder.bundleKey, builder.productCode, builder.loggingFacility, builder.args);
        this.statusCode = builder.statusCode;
        this.reasonPhrase = builder.reasonPhrase;
        this.responseHeaders = builder.responseHeaders;
        this.otherMessages = builder.otherMessages;
        this.cause = builder.cause;
    }

    /**
     * Makes a fresh instance of the bundle class on every call, so that class needs an accessible
     * no-argument constructor. If instantiation fails, the error is logged and the message falls
     * back to the class's simple name, a colon and the raw key, e.g. AdminAPIMsgBundle:abc.12.
     */
    private String formatMessage(Class<? extends ResourceBundle> bundle, String bundleKey, String productCode, int loggingFacility, Object[] args) {
        try {
            ResourceBundle resourceBundle = bundle.newInstance();
            if(productCode == null) {
                productCode = "ISS";
            }
            StringBuilder sb = new StringBuilder();
            String key = getJustTheMsgCode(bundleKey);
            // The %04d pattern zero-pads the facility, so 30 becomes 0030. The bundle lookup uses
            // the full key with its prefix, while only the shortened code goes inside the
            // brackets.
            return sb.append(  String.format("[%s.%04d.%s] ", productCode, loggingFacility, key) )
                          .append(BundleUtil.getString(resourceBundle, bundleKey, args))
                          .toString()
                    ;
        } catch (InstantiationException | IllegalAccessException e) {
            AdminAPILogUtil.error(e);
        }
        return bundle.getSimpleName() + ":" + bundleKey;
    }
    
    /**
     * Keeps what follows the first dot, or the whole key if there is no dot, and left-pads it with
     * zeros to at least four characters: abc.12 becomes 12, then two spaces and 12, then 0012.
     * Longer codes are not cut, and any space inside the code also turns into a zero.
     */
    private String getJustTheMsgCode(String bundleKey) {

        int idx = bundleKey.indexOf('.');
        // lop off the prefix
        if(idx > -1) {
            bundleKey = bundleKey.substring(idx + 1);
        }

        return String.format("%4s", bundleKey).replace(' ', '0');
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    /**
     * Returns the field set at construction rather than a cause held by the superclass, and keeps
     * the synchronized modifier of Throwable.getCause.
     */
    @Override
    public synchronized Throwable getCause() {
        return cause;
    }

    public String[][] getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(String[][] responseHeaders) {
        this.responseHeaders = responseHeaders;
    }
    
    public void setOtherMessages(String[] otherMessages) {
        this.otherMessages = otherMessages;
    }
    
    public String[] getOtherMessages() {
        return otherMessages;
    }

    /**
     * Each fluent setter stores one value and returns the builder, so calls chain in any order;
     * only statusCode, bundleClass and bundleKey must be given before build.
     */
    public static class Builder {
        private int statusCode;
        private String reasonPhrase;
        private String bundleKey;
        private Object[] args;
        private Throwable cause;
        private String[][] responseHeaders;
        private String[] otherMessages;
        
        // defaults
        private Class<? extends ResourceBundle> bundleClass;
        private String productCode;
        private int loggingFacility;
        
        {
            this.statusCode = 0; // sentinel requires explicit set
            // The defaults match the ISS and 30 used by the bundle-key constructor. A later
            // productCode(null) is turned back into ISS by formatMessage.
            this.productCode = "ISS";
            this.loggingFacility = 30;
        }
        
        public Builder statusCode(int status) {
            this.statusCode = status;
            return this;
        }
        
        public Builder reasonPhrase(String reason) {
            this.reasonPhrase = reason;
            return this;
        }
        
        public Builder responseHeaders(String[][] headers) {
            this.responseHeaders = headers;
            return this;
        }
        
        public Builder bundleClass(Class<? extends ResourceBundle> bundleClz) {
            this.bundleClass = bundleClz;
            return this;
        }
        
        public Builder bundleKey(String key) {
            this.bundleKey = key;
            return this;
        }
        
        public Builder productCode(String code) {
            this.productCode = code;
            return this;
        }
        
        public Builder loggingFacility(int number) {
            this.loggingFacility = number;
            return this;
        }
        
        public Builder args(Object... args) {
            this.args = args;
            return this;
        }
        
        public Builder cause(Throwable cause) {
            this.cause = cause;
            return this;
        }
        
        public Builder otherMessages(String[] otherMsgs) {
            this.otherMessages = otherMsgs;
            return this;
        }
        
        /**
         * The checks run in the order status code, bundle class, bundle key, so only the first
         * missing value is reported.
         */
        private void validate() {
            if (statusCode == 0) {
                throw new IllegalStateException("statusCode has not been set");
            }
            
            if(bundleClass == null) {
                throw new IllegalStateException("bundleClass is null");
            }
            
            if(bundleKey == null) {
                throw new IllegalStateException("bundleKey is null");
            }
        }
        
        public AdminAPIException build() {
            validate();
            return new AdminAPIException(this);
        }
        
    }
}
