package com.zallador.is.odata.external;

import com.wm.lang.ns.NSSignature;

/**
 * Interface for generating the input and output signatures for insert, update,
 * delete and select operations of the adapter.
 */
public interface SignatureGenerator {
	/**
	 * Method for obtaining the signature for the delete operation.
	 */
	NSSignature getSignatureForDelete();

	/**
	 * Method for obtaining the signature for the insert operation.
	 */
	NSSignature getSignatureForInsert();

	/**
	 * Retrieve operation's signature.
	 */
	NSSignature getSignatureForRetrieve();

	/**
	 * Method for obtaining the signature for the update operation.
	 */
	NSSignature getSignatureForUpdate();

}
