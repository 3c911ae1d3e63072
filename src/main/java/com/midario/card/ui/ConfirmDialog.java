/*
 * Wraps an Android Dialog that reports ok and cancel to a ConfirmListener. The view constructor
 * wires no buttons. The layout constructor wires the ok and cancel buttons to OkClickListener and
 * ConfirmCancelClickListener, which read the package-visible listener field. It also blocks
 * back-press and outside-touch cancelling, so those buttons are the way out. The no-argument
 * constructor creates no Dialog, so show and dismiss need one of the other constructors.
 */
package com.midario.card.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.midario.pos.hp.ViewIds2;

public class ConfirmDialog<T extends View> {

    private Context    context;
    private T          view;
    private Dialog     dialog;
    private Button     okButton;
    private Button     cancelButton;
    /**
     * Package-visible so both click listeners can read it; while null, neither button does
     * anything.
     */
    ConfirmListener listener;

    public ConfirmDialog(Context context, T view, int themeResId) {
        this.context = context;
        this.view = view;
        dialog = new Dialog(context, themeResId);
        dialog.setContentView(view);
    }

    /**
     * The layout must contain buttons with ViewIds2.ok and ViewIds2.cancle, or the click setup
     * throws.
     */
    public ConfirmDialog(final Context context, int layoutId, int themeResId) {
        this.context = context;
        dialog = new Dialog(context, themeResId);
        dialog.setContentView(layoutId);

        okButton = (Button) dialog.findViewById(ViewIds2.ok);
        okButton.setOnClickListener(new OkClickListener(this));

        cancelButton = (Button) dialog.findViewById(ViewIds2.cancle);
        cancelButton.setOnClickListener(new ConfirmCancelClickListener(this));        

        // Together with the next line, this stops the dialog closing except through the buttons'
        // handlers.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    public ConfirmDialog() {

    }

    public T getView() {
        return this.view;

    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
