/*
 * Holds the title and message to show when a check capture fails; both are fixed once built.
 */
package com.q2.module_interfaces.rdc;

/**
 * Why a check capture returned no images.
 */
public class RdcError {

    private final String title;
    private final String message;

    public RdcError(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
