/*
 * One BBS comment with its author, its created and updated timestamps, enabled and host flags, and
 * the reply target, lecture and audio, all kept as strings. Values come from the eleven-argument
 * constructor or stay at their defaults after the no-argument one. is_host() keeps the field's
 * snake_case name.
 */
package com.welvora.model.BBS;

import com.welvora.model.User;

public class BBSComment {

    private boolean is_host;
    private String created_at;
    private boolean enabled;
    private String updated_at;
    private String content;
    private User user;
    private String reply_to;
    private String lecture;
    private String audio;
    private int id;
    private String resource_uri;

    /**
     * BBSCommentSend declares no constructor, so its implicit one calls this; removing it would
     * stop that subclass compiling.
     */
    public BBSComment() {
    }

    /**
     * Each argument maps one to one onto the field of the same name.
     */
    public BBSComment(boolean is_host, String created_at, boolean enabled, String updated_at,
                      String content, User user, String reply_to, String lecture, String audio,
                      int id, String resource_uri) {
        this.is_host = is_host;
        this.created_at = created_at;
        this.enabled = enabled;
        this.updated_at = updated_at;
        this.content = content;
        this.user = user;
        this.reply_to = reply_to;
        this.lecture = lecture;
        this.audio = audio;
        this.id = id;
        this.resource_uri = resource_uri;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getContent() {
        return content;
    }

    public User getUser() {
        return user;
    }

    public String getReply_to() {
        return reply_to;
    }

    public String getAudio() {
        return audio;
    }

    public String getResource_uri() {
        return resource_uri;
    }

    public boolean is_host() {
        return is_host;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getLecture() {
        return lecture;
    }

    public int getId() {
        return id;
    }
}
