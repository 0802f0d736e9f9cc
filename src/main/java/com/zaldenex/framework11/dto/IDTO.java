package com.zaldenex.framework11.dto;

/**
 * A request body that serializes itself to JSON text.
 */
public interface IDTO {
    public String toJson();
}
