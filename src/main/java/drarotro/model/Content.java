/*
 * A serializable model that is read from server replies and sent back as request bodies. Its
 * getters expose the raw boxed fields, and its helper methods turn them into labels, icon
 * resources, the chosen media and the purchase state. redirect ties it to navigation: it puts this
 * object in the AppInstance singleton and asks the activity to open the screen matching
 * content_type, which then reads the content from there. The same type nests as parent, contents,
 * stats and data, so one reply can carry a tree of contents.
 */
package drarotro.model;

import java.io.Serializable;
import java.util.ArrayList;

import drarotro.R;
import drarotro.activity.CategoryActivity;
import drarotro.activity.DataListActivity;
import drarotro.activity.SessionActivity;
import drarotro.activity.StepActivity;
import drarotro.instance.AppInstance;
import drarotro.lib.BaseActivity;

/**
 * One piece of content of any kind: content_type 0 is a session, 1 a step, 2 a course and 3 a
 * field. The same class is the list reply (data), the request body that carries only an id or
 * record flags, and the stats of a session (stats). Numbers and flags are boxed, so a request
 * only carries what was set.
 */
public class Content implements Serializable {

    /**
     * Filled only in list replies; each element is a full Content.
     */
    private Content[] data;

    /**
     * Setting only this id turns a new Content into a request body for one item.
     */
    private String content_id;
    private Integer content_type;
    /**
     * The format code behind getMediaTypeFormat and getMediaTypeResource.
     */
    private Integer content_format;
    private String content_title;
    private String content_description;
    private String content_brief;
    private String content_author;
    private String content_poster;
    private String content_picture;
    private String content_share;
    private String content_duration;
    private Long content_views;
    /**
     * The price that isPurchased compares with zero.
     */
    private Double content_price;
    private Double content_sell_price;
    private Integer content_discount;
    /**
     * Read only by getRateResource.
     */
    private Double content_rate;
    private Boolean content_donatable;
    private Boolean content_purchasable;
    private Boolean content_sub_purchasable;
    private Attach[] content_attachments;
    /**
     * Every playable file of the content; getMedia and hasLink read from this list.
     */
    private ArrayList<Media> mediaList;

    /**
     * The content above this one; isUnderStep checks its type.
     */
    private Content parent;
    /**
     * Child contents, nested as full Content objects so each can redirect on its own.
     */
    private Content[] contents;
    private Content stats;

    /**
     * The user's own records of this content; the setters for share, download, favourite and
     * finished let a request body carry just that change.
     */
    private Boolean record_favorite;
    private Boolean record_finished;
    private Boolean record_summarized;
    private Boolean record_share;
    private Boolean record_download;

    /**
     * Access flags from the server; accessible feeds isPurchased.
     */
    private Boolean accessible;
    private Boolean refundable;
    private Boolean summarized;
    private Boolean precoursed;

    /**
     * total and progress are kept as sent; this class never computes them.
     */
    private Integer total;
    private Integer progress;

    /**
     * The local file of a finished download; only the download history stores it.
     */
    private String path;

    public Content[] getData() {
        return data;
    }

    public String getContent_id() {
        return content_id;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public Integer getContent_type() {
        return content_type;
    }

    public Integer getContent_format() {
        return content_format;
    }

    public String getContent_title() {
        return content_title;
    }

    public String getContent_description() {
        return content_description;
    }

    public String getContent_brief() {
        return content_brief;
    }

    public String getContent_author() {
        return content_author;
    }

    public String getContent_poster() {
        return content_poster;
    }

    public String getContent_picture() {
        return content_picture;
    }

    public String getContent_share() {
        return content_share;
    }

    public String getContent_duration() {
        return content_duration;
    }

    public Long getContent_views() {
        return content_views;
    }

    public Double getContent_price() {
        return content_price;
    }

    public Double getContent_sell_price() {
        return content_sell_price;
    }

    public Integer getContent_discount() {
        return content_discount;
    }

    public Boolean getContent_donatable() {
        return content_donatable;
    }

    public Boolean getContent_purchasable() {
        return content_purchasable;
    }

    public Boolean getContent_sub_purchasable() {
        return content_sub_purchasable;
    }

    public Attach[] getContent_attachments() {
        return content_attachments;
    }

    public ArrayList<Media> getMediaList() {
        return mediaList;
    }

    /**
     * The media picked in the player (Media.setSelected), else the first one; null when there is
     * no media.
     */
    public Media getMedia() {
        // An empty list is treated like a missing one.
        if (mediaList == null || mediaList.isEmpty())
            return null;
        // If several media are marked, the first selected one wins.
        for (Media media : mediaList)
            if (media.isSelected())
                return media;
        return mediaList.get(0);
    }

    public Content getParent() {
        return parent;
    }

    public Content[] getContents() {
        return contents;
    }

    public Content getStats() {
        return stats;
    }

    public void setStats(Content stats) {
        this.stats = stats;
    }

    public Boolean getRecord_favorite() {
        return record_favorite;
    }

    public void setRecord_favorite(Boolean record_favorite) {
        this.record_favorite = record_favorite;
    }

    public Boolean getRecord_finished() {
        return record_finished;
    }

    public void setRecord_finished(Boolean record_finished) {
        this.record_finished = record_finished;
    }

    public Boolean getRecord_summarized() {
        return record_summarized;
    }

    public void setRecord_share(Boolean record_share) {
        this.record_share = record_share;
    }

    public void setRecord_download(Boolean record_download) {
        this.record_download = record_download;
    }

    public Boolean getAccessible() {
        return accessible;
    }

    public Boolean getRefundable() {
        return refundable;
    }

    public Boolean getSummarized() {
        return summarized;
    }

    public Boolean getPrecoursed() {
        return precoursed;
    }

    public Integer getTotal() {
        return total;
    }

    public Integer getProgress() {
        return progress;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Purchased means the user may open it although it has a price; free content is not counted
     * as purchased. A null accessible flag counts as not accessible.
     */
    public boolean isPurchased() {
        // For example, accessible true with a sell price of 12000 gives true, while the same flag
        // with a sell price of 0 gives false.
        return accessible != null && accessible && content_sell_price > 0;
    }

    /**
     * A session whose parent is a step (type 1).
     */
    public boolean isUnderStep() {
        // Each null is checked first, so a missing parent or a missing parent type gives false.
        return parent != null && parent.content_type != null && parent.content_type == 1;
    }

    /**
     * True when there is a media with a link to play, e.g. the teaser of a course.
     */
    public boolean hasLink() {
        Media media = getMedia();
        // trim means a link made only of spaces counts as no link.
        return media != null && media.getRecord_link() != null && media.getRecord_link().trim().length() > 0;
    }

    /**
     * A label for the content type. A null or unknown type gives the empty string.
     */
    public String getTypeFormat() {
        String type = "";
        if (content_type == null)
            return type;

        switch (content_type) {
            case 0:
                type = "جلسه آموزشی";
                break;
            case 1:
                type = "مقام آموزشی";
                break;
            case 2:
                type = "دوره آموزشی";
                break;
            case 3:
                type = "حوزه آموزشی";
                break;
        }

        return type;
    }

    /**
     * A label for the media format: 0 video, 1 audio, 2 image. A null or unknown format gives the
     * empty string.
     */
    public String getMediaTypeFormat() {
        String type = "";
        if (content_format == null)
            return type;

        switch (content_format) {
            case 0:
                type = "فایل ویدئویی";
                break;
            case 1:
                type = "فایل صوتی";
                break;
            case 2:
                type = "فایل تصویری";
                break;
        }

        return type;
    }

    /**
     * The icon for the media format. Unknown or null formats fall back to the video icon.
     */
    public int getMediaTypeResource() {
        // Format 0 has no branch of its own and takes the default video icon, along with unknown
        // values.
        if (content_format != null && content_format == 1)
            return R.mipmap.icon_play_voice;
        if (content_format != null && content_format == 2)
            return R.mipmap.icon_play_image;
        return R.mipmap.icon_play;
    }

    /**
     * Rounds content_rate to the nearest half star. For example, 2.6 gives star_2_5 and 2.8 gives
     * star_3. A missing rate gives star_0, and values from 4.75 up give star_5.
     */
    public int getRateResource() {

        float rate = content_rate == null ? 0 : content_rate.floatValue();

        // Each threshold sits a quarter star above a half step; e.g. 1.3 fails < 1.25 but passes <
        // 1.75, giving star_1_5. Only exactly 0 gives star_0, so any rate between 0 and 0.75, or
        // below 0, gives star_0_5.
        return rate == 0 ? R.mipmap.star_0 : rate < .75f ? R.mipmap.star_0_5 : rate < 1.25f ? R.mipmap.star_1 : rate < 1.75f ? R.mipmap.star_1_5 : rate < 2.25f ? R.mipmap.star_2 : rate < 2.75 ? R.mipmap.star_2_5 : rate < 3.25f ? R.mipmap.star_3 : rate < 3.75f ? R.mipmap.star_3_5 : rate < 4.25 ? R.mipmap.star_4 : rate < 4.75f ? R.mipmap.star_4_5 : R.mipmap.star_5;

    }

    /**
     * Stores this content in AppInstance, where the screens read it, and opens the screen of its
     * type: a session, a step or a course. A field (type 3) opens the list of its contents, as its
     * "more" link on the home page does. Other types do nothing.
     */
    public void redirect(BaseActivity context) {
        // Stored first, so the opened screen can read this content from the singleton as it
        // starts.
        AppInstance.getInstance().setContent(this);

        switch (content_type) {
            case 0:
                context.redirect(SessionActivity.class);
                break;
            case 1:
                context.redirect(StepActivity.class);
                break;
            case 2:
                context.redirect(CategoryActivity.class);
                break;
            case 3:
                // The list screen is told which kind of list to show before it opens.
                AppInstance.getInstance().setType(DataListActivity.Type.CONTENTS);
                context.redirect(DataListActivity.class);
                break;
        }
    }

}
