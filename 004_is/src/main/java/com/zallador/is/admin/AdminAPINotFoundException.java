package com.zallador.is.admin;

/**
 * Subclass of {@code AdminAPIException} signalling that a requested resource was not found.
 */
public class AdminAPINotFoundException extends AdminAPIException {

	/**
	 * The message comes from AdminAPIMsgBundle under msgCode, with no reason phrase or cause.
	 */
	public AdminAPINotFoundException(String msgCode, Object[] args, int statusCode) {
		super(msgCode, args, statusCode, null, null);
	}

}
