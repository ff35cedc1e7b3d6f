/*
 * A news category's name and sort_order, attached as a list to each NewsSingle.
 */
package com.welvora.model.news;

public class NewsCategory {

    private String name;
    private int sort_order;

    public String getName() {
        return name;
    }

    public int getSort_order() {
        return sort_order;
    }
}
