/*
 * One BBS entry with text fields for its title, category, lecturer and description, plus cover,
 * audio and video references, an is_old flag and its resource_uri. It has getters only, and
 * is_old() keeps the field's snake_case name, as is_host() does in BBSComment.
 */
package com.welvora.model.BBS;

public class BBSSingle {

    private int id;
    private String title;
    private String category;
    private String lecturer;
    private String description;
    private String cover;
    private String audio;
    private String video;
    private boolean is_old;
    private String created_at;
    private String resource_uri;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public String getLecturer() {
        return lecturer;
    }

    public String getDescription() {
        return description;
    }

    public String getCover() {
        return cover;
    }

    public String getAudio() {
        return audio;
    }

    public String getVideo() {
        return video;
    }

    public boolean is_old() {
        return is_old;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getResource_uri() {
        return resource_uri;
    }
}
