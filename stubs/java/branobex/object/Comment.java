// Stand-in of the BranoBex identity server: a comment on an approval, not the server's own class.
package branobex.object;

public class Comment {

	private String comment;
	private String author;

	public Comment(String comment, String author) {
		this.comment = comment;
		this.author = author;
	}
}
