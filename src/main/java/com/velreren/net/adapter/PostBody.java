package com.velreren.net.adapter;

/**
 * The body of a POST request: its content, content type and the kind of content.
 */
public class PostBody {

    public enum BodyType {
        STRING_BODY, JSON_BODY, FORM_BODY, BYTE_ARRAY_BODY, POST_FILE_BODY
    }

    private final Object content;
    private final String contentType;
    private final BodyType bodyType;

    public PostBody(Object content, String contentType, BodyType bodyType) {
        this.content = content;
        this.contentType = contentType;
        this.bodyType = bodyType;
    }

    public Object getContent() {
        return content;
    }

    public String getContentType() {
        return contentType;
    }

    public BodyType getBodyType() {
        return bodyType;
    }
}
