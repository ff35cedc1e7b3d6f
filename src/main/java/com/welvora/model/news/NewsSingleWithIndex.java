/*
 * Bundles a NewsSingle with a sort order and a name; only the NewsSingle can be read back, since
 * the other two have no getters.
 */
package com.welvora.model.news;

public class NewsSingleWithIndex {

    private int sortOrder;
    private String name;
    private NewsSingle newsSingle;

    public NewsSingleWithIndex(int sortOrder, String name, NewsSingle newsSingle) {
        this.sortOrder = sortOrder;
        this.name = name;
        this.newsSingle = newsSingle;
    }

    public NewsSingle getNewsSingle() {
        return newsSingle;
    }
}
