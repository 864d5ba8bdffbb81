package com.fenrodex.adapter.helper;

import android.widget.Adapter;

/**
 * Wraps a {@link Adapter} and adds section header.
 *
 */
public class TableSection {

    private String caption;
    private Adapter adapter;

    /**
     * Both arguments are stored as given, without null checks or copies. The setters below replace
     * them the same way, so a null caption or adapter is returned unchanged.
     */
    public TableSection(String caption, Adapter adapter) {
        this.caption = caption;
        this.adapter = adapter;
    }

    /**
     * @return the caption of this (section)
     */
    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * @return the adapter of this section
     */
    public Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
    }


}
