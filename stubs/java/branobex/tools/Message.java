// Stand-in of the BranoBex identity server: a message text, not the server's own class.
package branobex.tools;

public class Message {

	private String message;

	public Message(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
