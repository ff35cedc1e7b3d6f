/*
 * Groups three NewsMentionConfigSingle settings, one each for news, magazine and lecture. Each
 * starts null and changes only through its setter. Nothing checks that all three are present
 * before use.
 */
package com.welvora.model.news;

public class NewsMentionConfigTotal {

    private NewsMentionConfigSingle news;
    private NewsMentionConfigSingle magazine;
    private NewsMentionConfigSingle lecture;

    public NewsMentionConfigSingle getLecture() {
        return lecture;
    }

    public void setLecture(NewsMentionConfigSingle lecture) {
        this.lecture = lecture;
    }

    public NewsMentionConfigSingle getMagazine() {
        return magazine;
    }

    public void setMagazine(NewsMentionConfigSingle magazine) {
        this.magazine = magazine;
    }

    public NewsMentionConfigSingle getNews() {
        return news;
    }

    public void setNews(NewsMentionConfigSingle news) {
        this.news = news;
    }
}
