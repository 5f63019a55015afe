/*
 * Holds a chat-service response as public fields: action, params array, application details, uri,
 * duration, timestamp and a Data object.
 */
package com.evrinor.network.bean;

public class ChatResultBean {
    public String[] params;
    public String action;
    public String duration;
    public String applicationName;
    public String application;
    public String organization;
    public String uri;
    public Data data;
    public String timestamp;

    /**
     * Declares no members, so it carries no content.
     */
    public class Data {
        
    }
}
