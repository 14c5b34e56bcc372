package com.zallador.is.metadata.api.beans;

/**
 * A descriptor to publish: its name in the namespace, its type (RAD_PRODUCER, RAD_CONSUMER or
 * WSD), the name and version of the API it becomes, and the host it was published to before.
 */
public class APIBean {

    private String descriptorName;
    private String type;
    private String apiName;
    private String apiVersion;
    private String publisherHostPort;

    public String getDescriptorName() {
        return descriptorName;
    }

    public void setDescriptorName(String descriptorName) {
        this.descriptorName = descriptorName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public String getPublisherHostPort() {
        return publisherHostPort;
    }

    public void setPublisherHostPort(String publisherHostPort) {
        this.publisherHostPort = publisherHostPort;
    }
}
