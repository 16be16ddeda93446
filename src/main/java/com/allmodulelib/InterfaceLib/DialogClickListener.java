package com.allmodulelib.InterfaceLib;

/**
 * Implemented by the screen that hosts the library's dialogs and the home grid: a finished edit
 * dialog reports back through onFinishEditDialog, a tapped service tile through selectCall.
 */
public interface DialogClickListener {
    void onFinishEditDialog();

    void selectCall(int position);
}
