package com.fennotro.data;

import java.io.Serializable;

/**
 * One news item of the home screen's news ticker, as HTML text.
 */
public class NewsPanel implements Serializable {

    private String news = "";

    public String getNews() {
        return news;
    }

    public void setNews(String news) {
        this.news = news;
    }
}
