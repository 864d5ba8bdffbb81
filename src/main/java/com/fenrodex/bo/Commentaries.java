/*
 * Wraps a list of commentary strings; the getter and setter are synchronized on the instance, so
 * the reference swap is visible across threads, but these methods do not lock the list's contents.
 */
package com.fenrodex.bo;

import java.util.List;

public class Commentaries implements IRPBOObject {

    List<String> commentaries;

    public synchronized List<String> getCommentaries() {
        return commentaries;
    }

    public synchronized void setCommentaries(List<String> commentaries) {
        this.commentaries = commentaries;
    }
}
