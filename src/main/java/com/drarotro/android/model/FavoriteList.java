/*
 * Holds favorite sessions and videos. On every call, each getter flags its non-null entries as
 * favorite, and videos as free too. It then returns the stored array itself, or a new empty one
 * when unset, so changes callers make to a returned array reach the field.
 */
package com.drarotro.android.model;

public class FavoriteList {

    private Session[] videos;
    private Session[] sessions;

    public Session[] getSessions() {

        if (sessions == null)
            return new Session[0];

        for (Session session : sessions) {

            if (session != null)
                session.setIs_favorite(true);

        }

        return sessions;

    }

    public Session[] getVideos() {

        if (videos == null)
            return new Session[0];

        for (Session session : videos) {

            if (session != null) {
                session.setIs_favorite(true);
                session.setIs_free(true);
            }

        }

        return videos;

    }

    public void setSessions(Session[] sessions) {
        this.sessions = sessions;
    }

    public void setVideos(Session[] videos) {
        this.videos = videos;
    }

}
