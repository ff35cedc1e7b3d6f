/*
 * One magazine issue with its id, its year as an int, season2 as a string, and its cover and
 * editorial, all read-only.
 */
package com.welvora.model.magazine;

public class MagazineSingle {

    private int id;
    private int year;
    private String season2;
    private String cover;
    private String editorial;

    public int getId() {
        return id;
    }

    public int getYear() {
        return year;
    }

    public String getSeason2() {
        return season2;
    }

    public String getCover() {
        return cover;
    }

    public String getEditorial() {
        return editorial;
    }
}
