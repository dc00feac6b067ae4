package com.thuongnh.zprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * Stand-in for the ZProgressHUD library, which no registry serves: a small progress dialog with
 * a spinner, with only the members the app calls.
 */
public class ZProgressHUD extends Dialog {

    private final ProgressBar spinner;

    private ZProgressHUD(Context context, int spinnerType) {
        super(context);
        setCancelable(false);
        spinner = new ProgressBar(context);
        setSpinnerType(spinnerType);
        setContentView(spinner);
    }

    public static ZProgressHUD getInstance(Context context, int spinnerType) {
        return new ZProgressHUD(context, spinnerType);
    }

    /** 0 is a small spinner; any other type a large one. */
    public void setSpinnerType(int spinnerType) {
        int size = (int) (getContext().getResources().getDisplayMetrics().density * (spinnerType == 0 ? 24 : 48));
        spinner.setMinimumWidth(size);
        spinner.setMinimumHeight(size);
    }
}
