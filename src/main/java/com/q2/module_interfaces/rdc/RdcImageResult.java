/*
 * Carries one capture's outcome from the camera module back to the host as four files and an
 * optional error, all fixed at construction.
 */
package com.q2.module_interfaces.rdc;

import androidx.annotation.Nullable;

import java.io.File;

/**
 * The images of one check capture with their submission data. A side that was not required is
 * null; error is set only when the capture failed.
 */
public class RdcImageResult {

    private final File front;
    private final File back;
    private final File frontSubmissionData;
    private final File backSubmissionData;
    private final RdcError error;

    /**
     * Nothing is checked here. A failed capture may pass null files alongside its error, and a
     * one-sided capture passes null for the other side's image and data.
     */
    public RdcImageResult(File front, File back, File frontSubmissionData, File backSubmissionData,
                          @Nullable RdcError error) {
        this.front = front;
        this.back = back;
        this.frontSubmissionData = frontSubmissionData;
        this.backSubmissionData = backSubmissionData;
        this.error = error;
    }

    public File getFront() {
        return front;
    }

    public File getBack() {
        return back;
    }

    public File getFrontSubmissionData() {
        return frontSubmissionData;
    }

    public File getBackSubmissionData() {
        return backSubmissionData;
    }

    @Nullable
    public RdcError getError() {
        return error;
    }
}
