/*
 * Receiver for downloaded data, with getType naming its kind, such as BITMAP.
 */
package com.fenrodex.task;

public interface DownloadConsumer {
    
    public static int BITMAP = 0;

    public int getType();
    
    public void consume(Object data);
}
