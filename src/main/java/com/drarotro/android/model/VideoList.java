/*
 * Wraps an array of sessions together with a total count. getVideos returns an empty array instead
 * of null, and on every call it marks each non-null stored session as free.
 */
package com.drarotro.android.model;

public class VideoList {
    private Session[] videos;
    private int all_videos;

    public Session[] getVideos() {
        if (videos == null)
            return new Session[0];

        for (Session s : videos) {
            if (s != null)
                s.setIs_free(true);
        }

        return videos;
    }

    public void setVideos(Session[] videos) {
        this.videos = videos;
    }

    public int getAll_videos() {
        return all_videos;
    }

    public void setAll_videos(int all_videos) {
        this.all_videos = all_videos;
    }
}
