package com.fenrodex.bo;

/**
 * A tipster's pick for the race: who tipped it (source) and the runner's name.
 */
public class TipstersSelection implements IRPBOObject {

    private String source;
    private String runnerName;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getRunnerName() {
        return runnerName;
    }

    public void setRunnerName(String runnerName) {
        this.runnerName = runnerName;
    }
}
