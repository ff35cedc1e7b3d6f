package com.welvora.model.BBS;

import com.welvora.model.User;

public class BBSCommentSend {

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

    public boolean is_host() {
        return is_host;
    }

    public String getCreated_at() {
        return created_at;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getUpdated_at() {
        return updated_at;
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

    public String getLecture() {
        return lecture;
    }

    public String getAudio() {
        return audio;
    }

    public int getId() {
        return id;
    }

    public String getResource_uri() {
        return resource_uri;
    }
}
