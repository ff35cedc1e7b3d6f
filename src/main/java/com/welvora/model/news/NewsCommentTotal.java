/*
 * Reply wrapper with code, status_code and the objects list of NewsCommentSingle entries.
 */
package com.welvora.model.news;

import java.util.List;

public class NewsCommentTotal {

    private int code;
    private int status_code;
    private List<NewsCommentSingle> objects;

    public int getCode() {
        return code;
    }

    public int getStatus_code() {
        return status_code;
    }

    public List<NewsCommentSingle> getObjects() {
        return objects;
    }
}
