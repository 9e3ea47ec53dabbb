/*
 * Holds a comments array plus an all_comments count kept apart from the array length; getComments
 * returns a new empty array when unset.
 */
package drarotro.model;

public class CommentList {

    private int all_comments;
    private Comment[] comments;

    public int getAll_comments() {
        return all_comments;
    }

    public void setAll_comments(int all_comments) {
        this.all_comments = all_comments;
    }

    public Comment[] getComments() {
        return comments == null ? new Comment[0] : comments;
    }

    public void setComments(Comment[] comments) {
        this.comments = comments;
    }

}
