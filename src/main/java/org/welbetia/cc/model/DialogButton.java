/*
 * Pairs a string resource id for a dialog button's label with the callback run when that button is
 * clicked.
 */
package org.welbetia.cc.model;

import android.view.View;

public class DialogButton
{
    private int textResId;
    private ClickListener listener;

    public DialogButton(int textResId, ClickListener listener)
    {
        setTextResId(textResId);
        setListener(listener);
    }

    public int getTextResId() {
        return textResId;
    }

    public void setTextResId(int textResId) {
        this.textResId = textResId;
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    public ClickListener getListener() {
        return listener;
    }

    /**
     * Receives the clicked view and a Result.
     */
    public interface ClickListener
    {
        void onClick(View v, Result result);
    }
}
