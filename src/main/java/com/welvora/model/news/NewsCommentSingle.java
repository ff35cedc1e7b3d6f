/*
 * A news comment's content, author and creation time. created_at alone has a setter, so it can be
 * replaced after the comment is filled.
 */
package com.welvora.model.news;

import com.welvora.model.User;

public class NewsCommentSingle {

    private String content;
    private String created_at;
    private User user;

    public String getContent() {
        return content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public User getUser() {
        return user;
    }
}
