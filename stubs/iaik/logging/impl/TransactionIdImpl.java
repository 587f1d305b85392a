// Stand-in for the iaik library's TransactionIdImpl, written for this project.
package iaik.logging.impl;

import iaik.logging.TransactionId;

public class TransactionIdImpl implements TransactionId {

	private final String id;

	public TransactionIdImpl(String id) {
		this.id = id;
	}

	public String getLogID() {
		return id;
	}
}
