/*
 * A DialogButton whose text resource id is 0.
 */
package org.welbetia.cc.model;

public class DefaultDialogButton extends DialogButton
{
    public DefaultDialogButton(ClickListener listener) {
        super(0, listener);
    }
}
