/*
 * Reply combining a NewsMentionConfigTotal config with two lists, articles as MagazineContent and
 * lectures as BBSSingle, so one reply feeds items of both the magazine and BBS types. code and
 * status_code sit beside them.
 */
package com.welvora.model.news;

import com.welvora.model.BBS.BBSSingle;
import com.welvora.model.magazine.MagazineContent;

import java.util.List;

public class NewsMentionTotal {

    private int code;
    private int status_code;
    private NewsMentionConfigTotal config;
    private List<MagazineContent> articles;
    private List<BBSSingle> lectures;

    public int getCode() {
        return code;
    }

    public int getStatus_code() {
        return status_code;
    }

    public NewsMentionConfigTotal getConfig() {
        return config;
    }

    public List<MagazineContent> getArticles() {
        return articles;
    }

    public List<BBSSingle> getLectures() {
        return lectures;
    }
}
