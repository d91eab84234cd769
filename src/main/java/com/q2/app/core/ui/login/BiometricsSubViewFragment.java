/*
 * Base for the biometrics sub-views. A subclass passes string ids for the title, the message and
 * the action label, and supplies onAction. onCreateView fills one shared layout with those strings
 * and wires both buttons. Every sub-view therefore looks alike and closes the same way, by posting
 * a CloseSubViewEvent on the default bus.
 */
package com.q2.app.core.ui.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.q2.app.core.R;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.nav.CloseSubViewEvent;

/**
 * A biometrics sub-view: a title, a message, one action and "Not now". Either button closes it.
 */
abstract class BiometricsSubViewFragment extends Fragment {
    /**
     * These are string resource ids, fixed at construction. The subclasses' no-argument
     * constructors pass constants, so a recreated fragment shows the same text.
     */
    private final int titleId;
    private final int messageId;
    private final int actionId;

    BiometricsSubViewFragment(int titleId, int messageId, int actionId) {
        this.titleId = titleId;
        this.messageId = messageId;
        this.actionId = actionId;
    }

    /** The action button's work; the sub-view closes after it. */
    abstract void onAction();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_biometrics_subview, container, false);
        ((TextView) view.findViewById(R.id.biometrics_subview_title)).setText(titleId);
        ((TextView) view.findViewById(R.id.biometrics_subview_message)).setText(messageId);
        Button action = view.findViewById(R.id.biometrics_subview_positive);
        action.setText(actionId);
        // onAction runs before close, so its work, such as starting an activity, begins while this
        // view is still shown.
        action.setOnClickListener(v -> {
            onAction();
            close();
        });
        view.findViewById(R.id.biometrics_subview_negative).setOnClickListener(v -> close());
        return view;
    }

    private void close() {
        ObserverBus.getInstance().postToDefault(new CloseSubViewEvent(Boolean.TRUE, 3));
    }
}
