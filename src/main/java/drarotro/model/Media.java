/*
 * A serializable description of one media file: a link, a name and a selection flag.
 */
package drarotro.model;

import java.io.Serializable;

/**
 * One playable file of a content, e.g. one quality or the audio version. selected marks the one
 * picked in the player; Content.getMedia returns it.
 */
public class Media implements Serializable {

    private String record_link;
    private String record_name;
    /**
     * false until setSelected(true), so Content.getMedia falls back to the first entry.
     */
    private boolean selected;

    public String getRecord_link() {
        return record_link;
    }

    public String getRecord_name() {
        return record_name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
