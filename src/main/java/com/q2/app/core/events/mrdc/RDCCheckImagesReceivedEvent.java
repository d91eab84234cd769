/*
 * Wraps one RdcImageResult unchanged so the camera module's outcome can travel over the bus to its
 * subscribers.
 */
package com.q2.app.core.events.mrdc;

import com.q2.module_interfaces.rdc.RdcImageResult;

/** The check-capture camera returned its images (or an error). */
public class RDCCheckImagesReceivedEvent {
    private final RdcImageResult rdcImageResult;

    public RDCCheckImagesReceivedEvent(RdcImageResult rdcImageResult) {
        this.rdcImageResult = rdcImageResult;
    }

    public RdcImageResult getRdcImageResult() {
        return rdcImageResult;
    }
}
