package com.fenrodex.bo;

/**
 * A top story: a feed item with the thumbnail's size and whether the link opens full screen.
 */
public class TopStoriesNews extends VideoNews implements IRPBOObject {

    private String imageWidth;
    private String imageHeight;
    private Boolean fullScreen;

    public String getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(String imageWidth) {
        this.imageWidth = imageWidth;
    }

    public String getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(String imageHeight) {
        this.imageHeight = imageHeight;
    }

    public Boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(Boolean fullScreen) {
        this.fullScreen = fullScreen;
    }
}
