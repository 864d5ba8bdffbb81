package com.fenrodex.bo;

import java.util.List;

/**
 * The Pricewise page. warning or error is set instead of the content when the page cannot be shown.
 * Text fields may hold escaped HTML; runners stay null when the reply has none.
 */
public class PricewiseInfo implements IRPBOObject {

    private String warning;
    private String error;
    private String title;
    private String text;
    private String bookmaker;
    private String byline;
    private String date;
    private List<PriceWiseRunner> runners;

    public String getWarning() {
        return warning;
    }

    public void setWarning(String warning) {
        this.warning = warning;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setBookmaker(String bookmaker) {
        this.bookmaker = bookmaker;
    }

    public String getByline() {
        return byline;
    }

    public void setByline(String byline) {
        this.byline = byline;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<PriceWiseRunner> getRunners() {
        return runners;
    }

    public void setRunners(List<PriceWiseRunner> runners) {
        this.runners = runners;
    }
}
