/*
 * One news item with title, summary, content, cover, author, pub_date, resource_uri and a list of
 * NewsCategory entries. content is the only field with a setter, so it alone can be replaced after
 * the item is filled while the rest stay as they are.
 */
package com.welvora.model.news;

import java.util.List;

public class NewsSingle {

    private String title;
    private String summary;
    private String content;
    private String cover;
    private String author;
    private String pub_date;
    private List<NewsCategory> category;
    private String resource_uri;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCover() {
        return cover;
    }

    public String getAuthor() {
        return author;
    }

    public String getPub_date() {
        return pub_date;
    }

    public List<NewsCategory> getCategory() {
        return category;
    }

    public String getResource_uri() {
        return resource_uri;
    }
}
