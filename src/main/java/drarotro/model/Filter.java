/*
 * Callers build a Filter through its setters, or start from full(), and send it as a list request.
 * It has no getters, so only the request encoding reads its fields.
 */
package drarotro.model;

/**
 * The body of list requests. Every field is boxed, so a field that is not set is left out of the
 * request and the server uses its default. offset_by is a page index, not a row offset.
 */
public class Filter {

    private Integer content_type;
    /**
     * order_by, sort_by, filter_by, parent_by and search_by are free strings passed on as given;
     * nothing here checks them.
     */
    private String order_by;
    private String sort_by;
    private String filter_by;
    private Integer limit_by;
    /**
     * e.g. with limit_by 20, offset_by 2 asks for the third page.
     */
    private Integer offset_by;
    private String parent_by;
    private String search_by;
    private String content_id;
    private Integer comment_type;
    private Integer payment_type;

    /**
     * A filter for the whole list: the first page with no limit (-1).
     */
    public static Filter full() {
        Filter filter = new Filter();
        filter.setOffset_by(0);
        // The limit of -1 is what makes the list unbounded; all other fields stay unset.
        filter.setLimit_by(-1);
        return filter;
    }

    public void setContent_type(Integer content_type) {
        this.content_type = content_type;
    }

    public void setOrder_by(String order_by) {
        this.order_by = order_by;
    }

    public void setSort_by(String sort_by) {
        this.sort_by = sort_by;
    }

    public void setFilter_by(String filter_by) {
        this.filter_by = filter_by;
    }

    public void setLimit_by(Integer limit_by) {
        this.limit_by = limit_by;
    }

    public void setOffset_by(Integer offset_by) {
        this.offset_by = offset_by;
    }

    public void setParent_by(String parent_by) {
        this.parent_by = parent_by;
    }

    public void setSearch_by(String search_by) {
        this.search_by = search_by;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public void setComment_type(Integer comment_type) {
        this.comment_type = comment_type;
    }

    public void setPayment_type(Integer payment_type) {
        this.payment_type = payment_type;
    }

}
