package com.fenrodex.bo;

import java.util.Date;

/**
 * A feed item: a video, a banner ad or, through TopStoriesNews, a story. image is the thumbnail
 * url; pubDate is null when missing or unparseable.
 */
public class VideoNews implements IRPBOObject {

    private String title;
    private String link;
    private String description;
    private String guid;
    private String image;
    private Date pubDate;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public void setPubDate(Date pubDate) {
        this.pubDate = pubDate;
    }
}
