/*
 * Shows a material progress spinner in a dialog. The instance built with a Context acts as a
 * handle: show builds a second CustomProgressDialog with the ProgressDialog style and the spinner
 * layout, stores it in dialog and returns it, and dismiss closes that stored dialog. Call show
 * before dismiss, because dismiss does nothing while dialog is null.
 */
package com.dornelio.icalling.india;

import android.app.Dialog;
import android.content.Context;

import com.materialprogress.MaterialProgressBar;

public class CustomProgressDialog extends Dialog {

    Context mContext;
    CustomProgressDialog dialog;
    MaterialProgressBar progress1;

    /**
     * show reads mContext, and only this constructor sets it, so create the handle with this
     * constructor.
     */
    public CustomProgressDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomProgressDialog show(CharSequence title) {

        dialog = new CustomProgressDialog(mContext, R.style.ProgressDialog);
        dialog.setContentView(R.layout.view_material_progress);
        progress1 = dialog.findViewById(R.id.progress1);
        // Gives the spinner four stroke colours.
        progress1.setColorSchemeResources(R.color.progress_stroke_red, R.color.progress_stroke_green, R.color.progress_stroke_blue, R.color.progress_stroke_orange);

        dialog.setCancelable(true);
        if (dialog != null) {
            dialog.show();
        }
        return dialog;
    }

    public CustomProgressDialog dismiss(CharSequence title) {
        if (dialog != null) {
            dialog.dismiss();
        }
        return dialog;
    }
}
