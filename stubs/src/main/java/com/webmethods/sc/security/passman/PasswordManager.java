/*
 * Stand-in for the maker's shared password manager API (another product of the maker): the one
 * call the server makes, looking up a stored password by its handle.
 */
package com.webmethods.sc.security.passman;

import com.webmethods.sc.WmSecureString;

public interface PasswordManager {

    /** The password stored under the handle, or null when there is none. */
    WmSecureString retrievePassword(String handle);
}
