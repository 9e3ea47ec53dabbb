/*
 * Holds one comment with its text, rating, dates, like counts, an optional admin_reply and two
 * local flags, requesting and summary. getResource turns comment_rate into a star image, or into a
 * transparent color for the -1 entries that getReply builds from admin_reply. isReply picks out
 * such entries by their username. Both rate-taking constructors cut the float rating down to an
 * int.
 */
package drarotro.model;

import drarotro.R;

/**
 * A rate of -1 marks a synthetic reply entry built by getReply(). A comment with no user is a
 * reply from the team; comment_type 1 marks a summary and 0 a plain comment.
 */
public class Comment {

    /**
     * Nested comments of this same type; getter only, and null when unset.
     */
    private Comment[] data;
    private String comment_body;
    private int comment_like;
    /**
     * These two are boxed, so they can be null; comment_public has a setter but no getter.
     */
    private Integer comment_type;
    private Boolean comment_public;
    private String content_id;
    private String create_at;
    private User user;
    private Content content;
    private String comment_id;
    private String user_id;
    private String user_icon;
    private String username;
    private String comment_text;
    private String category_id;
    private int comment_rate;
    private String comment_date;
    private String admin_reply;
    private int all_likes;
    private String video_id;
    /**
     * Null until set; setLiked takes a primitive, so after any setLiked call this is never null.
     */
    private Boolean liked;
    private String page;
    private String count;
    /**
     * Local flags that the constructors leave false.
     */
    private boolean requesting;
    private boolean summary;

    public boolean isSummary() {
        return summary;
    }

    public void setSummary(boolean summary) {
        this.summary = summary;
    }

    public String getAdmin_reply() {
        return admin_reply;
    }

    public void setAdmin_reply(String admin_reply) {
        this.admin_reply = admin_reply;
    }

    public int getAll_likes() {
        return all_likes;
    }

    public void setAll_likes(int all_likes) {
        this.all_likes = all_likes;
    }

    /**
     * Null when the server did not say; callers treat that as not liked.
     */
    public Boolean getLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public Comment() {

    }

    public Comment[] getData() {
        return data;
    }

    public String getComment_body() {
        return comment_body;
    }

    public void setComment_body(String comment_body) {
        this.comment_body = comment_body;
    }

    public int getComment_like() {
        return comment_like;
    }

    public void setComment_like(int comment_like) {
        this.comment_like = comment_like;
    }

    public Integer getComment_type() {
        return comment_type;
    }

    public void setComment_type(Integer comment_type) {
        this.comment_type = comment_type;
    }

    public void setComment_public(Boolean comment_public) {
        this.comment_public = comment_public;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public String getCreate_at() {
        return create_at;
    }

    public User getUser() {
        return user;
    }

    public Content getContent() {
        return content;
    }

    /**
     * The cast truncates toward zero: 3.5 becomes 3 and 4.9 becomes 4, so half stars are lost.
     */
    public Comment(String comment_text, float comment_rate, String category_id) {
        this.comment_text = comment_text;
        this.comment_rate = (int) comment_rate;
        this.category_id = category_id;
    }

    public Comment(String comment_text, float comment_rate) {
        this.comment_text = comment_text;
        this.comment_rate = (int) comment_rate;
    }

    public String getComment_date() {
        return comment_date;
    }

    public void setComment_date(String comment_date) {
        this.comment_date = comment_date;
    }

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_icon() {
        return user_icon;
    }

    public void setUser_icon(String user_icon) {
        this.user_icon = user_icon;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getComment_text() {
        return comment_text;
    }

    public void setComment_text(String comment_text) {
        this.comment_text = comment_text;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public int getComment_rate() {
        return comment_rate;
    }

    public void setComment_rate(int comment_rate) {
        this.comment_rate = comment_rate;
    }

    /**
     * Because comment_rate is an int, -1 gives the transparent color and 0 gives star_0. Values 1
     * to 4 give star_1 to star_4, and 5 or more give star_5. Any other negative value falls into
     * the below-0.75 band and gives star_0_5.
     */
    public int getResource() {

        float rate = this.comment_rate;
        return rate == -1 ? R.color.transparent : rate == 0 ? R.mipmap.star_0 : rate < .75f ? R.mipmap.star_0_5 : rate < 1.25f ? R.mipmap.star_1 : rate < 1.75f ? R.mipmap.star_1_5 : rate < 2.25f ? R.mipmap.star_2 : rate < 2.75 ? R.mipmap.star_2_5 : rate < 3.25f ? R.mipmap.star_3 : rate < 3.75f ? R.mipmap.star_3_5 : rate < 4.25 ? R.mipmap.star_4 : rate < 4.75f ? R.mipmap.star_4_5 : R.mipmap.star_5;

    }

    /**
     * True only when username equals the fixed name string that getReply assigns. A null username
     * gives false, and any comment whose username matches counts, whatever its rate or user.
     */
    public boolean isReply() {
        return username != null && username.equals("\u062a\u06cc\u0645 \u0645\u0633 \u0628\u0647 \u0637\u0644\u0627");
    }

    public boolean getRequesting() {
        return requesting;
    }

    public void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }

    /**
     * Builds a new, unlinked entry carrying this comment's date, with admin_reply as its text and
     * rate -1 so getResource hides its stars. It is built even when admin_reply is null, leaving
     * the text null.
     */
    public Comment getReply() {

        Comment comment = new Comment();
        comment.setUsername("\u062a\u06cc\u0645 \u0645\u0633 \u0628\u0647 \u0637\u0644\u0627");
        comment.setComment_rate(-1);
        comment.setComment_date(getComment_date());
        comment.setComment_text(getAdmin_reply());

        return comment;

    }

}
