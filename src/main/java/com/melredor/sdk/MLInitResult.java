package com.melredor.sdk;

/**
 * The server's init reply, handed to the game's listeners.
 */
public class MLInitResult {
    private String extension;

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
