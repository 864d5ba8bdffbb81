/*
 * Describes a received message: its topic, headers and records, whether it is a delta or an
 * initial topic load, and its acknowledgement requirement, ID and timeout.
 */
package com.dortaria.mobile;

public interface Message {

    public String getTopic();

    public Record[] getRecords();

    public boolean getAckRequired();

    public String getAckID();

    public int getAckTimeout();

    public String[] getHeaders();

    public boolean isInitialTopicLoad();

    public boolean isDeltaMessage();

    public int getNumberOfHeaders();

    public int getNumberOfRecords();

    public String setAckRequired(int aTimeout);

}
