/*
 * A named entry with a color string and an int order, all read through getters.
 */
package com.welvora.model.news;

public class NewsMentionConfigSingle {

    private String name;
    private String color;
    private int order;

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public int getOrder() {
        return order;
    }
}
