/*
 * Holds one message's id, text and status. The string constructor parses a stored status code,
 * mapping 0 to 2 to the first three values and any other number to Unknown.
 */
package app.model;

public class MessageRecord {
	public String message;
	public String id;
	public Status status;

	public enum Status {
		Success,
		LynxNotReceived,
		NotSent,
		Unknown
	}

	public Status statusFromCode(int code) {
		switch (code) {
			case 0: return Status.Success;
			case 1: return Status.LynxNotReceived;
			case 2: return Status.NotSent;
		}
		return Status.Unknown;
	}
	
	public MessageRecord() { }
	public MessageRecord(String msg, String i, Status s) {
		message = msg;
		id = i;
		status = s;
	}
	public MessageRecord(String msg, String i, String si) {
		int code = Integer.parseInt(si);
		message = msg;
		id = i;
		status = statusFromCode(code);
	}
}
