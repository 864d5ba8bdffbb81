package com.fenrodex.bo;

/**
 * A row offering to download or update data for offline use. An empty id stands for the news,
 * "-1" for a row that only shows text, any other id is a meeting id.
 */
public class DownloadItem implements IRPBOObject {

    private String id;
    private String text;

    public DownloadItem() {
    }

    public DownloadItem(String id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
