package com.fenrodex.bo;

import java.util.List;

/**
 * A race in the results list. fastResult "1" means only the placings are known and there are no
 * details to open. The runner list is stored by reference.
 */
public class ResultRace implements IRPBOObject {

    private String id;
    private String time;
    private String fastResult;
    private List<ResultRunner> resultRunners;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getFastResult() {
        return fastResult;
    }

    public void setFastResult(String fastResult) {
        this.fastResult = fastResult;
    }

    public List<ResultRunner> getResultRunners() {
        return resultRunners;
    }

    public void setResultRunners(List<ResultRunner> resultRunners) {
        this.resultRunners = resultRunners;
    }
}
