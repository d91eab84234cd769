/*
 * Callback that hands over a list of ad models once they arrive.
 */
package com.q2.app.core.smart;

import com.q2.q2_ui_components.widgets.q2ad.Q2AdModel;

import java.util.ArrayList;

/**
 * Receives the ads the ad service has for this user.
 */
public interface Q2AdListener {
    void onQ2AdReceived(ArrayList<Q2AdModel> ads);
}
