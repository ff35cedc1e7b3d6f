/*
 * One advertisement with a type number, title, image, url, resource_uri and content.
 * NewsWebActivity renders the content, and shows an error toast when it is null.
 */
package com.welvora.model.ad;

public class AdSingle {

    private int type;
    private String title;
    private String image;
    private String url;
    private String resource_uri;
    private String content;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getResource_uri() {
        return resource_uri;
    }

    public String getContent() {
        return content;
    }
}
