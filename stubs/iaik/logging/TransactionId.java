// Stand-in for the iaik library's TransactionId, written for this project.
package iaik.logging;

public interface TransactionId {

	String getLogID();
}
