/*
 * Holds one session's data in plain fields that are read and written through getters and setters.
 * Only a few accessors compute anything. getMedia_link adds a scheme to a bare link, and
 * getShare_text falls back to the description for free sessions. isVideo, isAudio and
 * getMediaTypeFormat classify media_type against the three TYPE_ constants. VideoList.getVideos
 * calls setIs_free(true) on each session it returns, which changes what getShare_text yields for
 * those sessions.
 */
package com.drarotro.android.model;

public class Session {
    /**
     * isVideo, isAudio and getMediaTypeFormat compare media_type to these values with exact,
     * case-sensitive equality, so "video" in lower case matches none of them.
     */
    public static final String TYPE_Video = "Video";
    public static final String TYPE_Sound = "Sound";
    public static final String TYPE_Image = "Image";

    private String session_id;
    private String session_name;
    private String session_description;
    private String session_duration;
    private int session_index;
    private int session_visits;
    private String share_text;
    private String step_id;
    /**
     * getShare_text reads this flag to decide whether the description may stand in for missing
     * share text.
     */
    private boolean is_free;
    /**
     * The link is stored exactly as given, and the http prefix is added only when it is read, so a
     * set followed by a get may not return the same string.
     */
    private String media_link;
    /**
     * Any value other than the three TYPE_ constants makes isVideo and isAudio false and makes
     * getMediaTypeFormat return an empty string.
     */
    private String media_type;
    private double amount;
    private boolean can_play;
    /**
     * getAttaches and getSummaries return these arrays themselves rather than copies, so a caller
     * that changes their elements changes this session's data.
     */
    private Attach[] attaches;
    private boolean is_favorite;
    private String video_id;
    private Summary[] summaries;
    private boolean summary_writed;
    private boolean is_buy;
    /**
     * The nested step, category and collection objects are held by reference, so changes made
     * through their getters affect this session too.
     */
    private Step step_object;
    private Category category_object;
    private Collection collection_object;
    private int session_force;
    private String session_banner;
    private String path;
    private boolean deleted;
    private String step_name;

    public Collection getCollection_object() {
        return collection_object;
    }

    public void setCollection_object(Collection collection_object) {
        this.collection_object = collection_object;
    }

    public Category getCategory_object() {
        return category_object;
    }

    public void setCategory_object(Category category_object) {
        this.category_object = category_object;
    }

    public Step getStep_object() {
        return step_object;
    }

    public void setStep_object(Step step_object) {
        this.step_object = step_object;
    }

    public boolean is_buy() {
        return is_buy;
    }

    public void setIs_buy(boolean is_buy) {
        this.is_buy = is_buy;
    }

    public Summary[] getSummaries() {
        return summaries;
    }

    public void setSummaries(Summary[] summaries) {
        this.summaries = summaries;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public boolean is_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public Attach[] getAttaches() {
        return attaches;
    }

    public void setAttaches(Attach[] attaches) {
        this.attaches = attaches;
    }

    public boolean isCan_play() {
        return can_play;
    }

    public void setCan_play(boolean can_play) {
        this.can_play = can_play;
    }

    public String getMedia_link() {
        if (media_link != null && !media_link.startsWith("http"))
            return "http://" + media_link;
        return media_link;
    }

    public void setMedia_link(String media_link) {
        this.media_link = media_link;
    }

    public String getMedia_type() {
        return media_type;
    }

    public void setMedia_type(String media_type) {
        this.media_type = media_type;
    }

    public int getSession_force() {
        return session_force;
    }

    public void setSession_force(int session_force) {
        this.session_force = session_force;
    }

    public boolean isSummary_writed() {
        return summary_writed;
    }

    public void setSummary_writed(boolean summary_writed) {
        this.summary_writed = summary_writed;
    }

    public String getSession_banner() {
        return session_banner;
    }

    public void setSession_banner(String session_banner) {
        this.session_banner = session_banner;
    }

    public String getSession_description() {
        return session_description;
    }

    /**
     * VideoList.getVideos calls this for every session it returns, and setting it changes the
     * fallback in getShare_text.
     */
    public void setIs_free(boolean is_free) {
        this.is_free = is_free;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public boolean isIs_free() {
        return is_free;
    }

    public void setSession_description(String session_description) {
        this.session_description = session_description;
    }

    public String getSession_duration() {
        return session_duration;
    }

    public void setSession_duration(String session_duration) {
        this.session_duration = session_duration;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public int getSession_index() {
        return session_index;
    }

    public void setSession_index(int session_index) {
        this.session_index = session_index;
    }

    public String getSession_name() {
        return session_name;
    }

    public void setSession_name(String session_name) {
        this.session_name = session_name;
    }

    public String getShare_text() {
        // && binds tighter than ?:, so the description is used only when is_free is true and
        // share_text is null. A free session with no share text gives its description, and a paid
        // session with no share text gives null.
        return is_free && share_text == null ? session_description : share_text;
    }

    public void setShare_text(String share_text) {
        this.share_text = share_text;
    }

    public String getStep_id() {
        return step_id;
    }

    public void setStep_id(String step_id) {
        this.step_id = step_id;
    }

    public int getSession_visits() {
        return session_visits;
    }

    public void setSession_visits(int session_visits) {
        this.session_visits = session_visits;
    }

    public boolean isVideo() {
        // The null check comes first, so a missing type gives false instead of a
        // NullPointerException from equals.
        return media_type != null && media_type.equals(TYPE_Video);
    }

    public boolean isAudio() {
        return media_type != null && media_type.equals(TYPE_Sound);
    }

    public String getMediaTypeFormat() {
        // Starting from an empty string means a null or unrecognised media_type returns "" rather
        // than null.
        String type = "";
        // This early return is required because a switch on a null String throws a
        // NullPointerException.
        if (media_type == null)
            return type;

        // A switch on a String matches with equals, so each case needs an exact match. Each case
        // sets a user-facing label, and there is no default, so any other value keeps the empty
        // string.
        switch (getMedia_type()) {
            case TYPE_Video:
                type = "فایل ویدئویی";
                break;
            case TYPE_Sound:
                type = "فایل صوتی";
                break;
            case TYPE_Image:
                type = "فایل تصویری";
                break;
        }

        return type;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setStep_name(String step_name) {
        this.step_name = step_name;
    }

    public String getStep_name() {
        return step_name;
    }
}
