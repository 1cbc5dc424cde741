package com.wm.txn;

import com.wm.txn.resources.TransactionExceptionBundle;
import com.wm.util.BasisException;

/**
 * Thrown when a transaction cannot be started or joined. The id names its message in
 * TransactionExceptionBundle, for example "BAC.0003.0029" when the data object does not support
 * transactions.
 */
public class TransactionException extends BasisException {

	private static final long serialVersionUID = 1L;

	public TransactionException(String id) {
		// The id is a full message id such as "BAC.0003.0029", looked up in the bundle named by
		// its fully qualified class name.
		super(id, TransactionExceptionBundle.class.getName());
	}
}
