/*
 * Holds one descriptor's publishing outcome, filled through setters; until they are called,
 * processed is false and result is null.
 */
package com.zallador.is.metadata.api.beans;

/** The outcome of publishing one descriptor: "Success" or "Failure". */
public class APIPublishResult {

    private String descriptorName;
    /**
     * Set separately from result, so either can be read without the other having been set.
     */
    private boolean processed;
    private String result;

    public String getDescriptorName() {
        return descriptorName;
    }

    public void setDescriptorName(String descriptorName) {
        this.descriptorName = descriptorName;
    }

    public boolean isProcessed() {
        return processed;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
