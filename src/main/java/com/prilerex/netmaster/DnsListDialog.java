/*
 * Wraps a non-cancelable AlertDialog holding a progress bar, a percentage label and three stage
 * lines. The constructor shows the dialog at once. setProgress moves the bar and label and lights
 * the stage line that matches the value. Any value of 100 or more closes the dialog. dismiss goes
 * through setProgress(100), so closing always passes through the 100 state. isShowing and
 * getProgress read the progress bar rather than the dialog itself.
 */
package com.prilerex.netmaster;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DnsListDialog {
    private TextView tvFirst = null;
    private TextView tvSecond = null;
    private TextView tvThird = null;
    private TextView tvPercentage = null;
    private ProgressBar progressBar = null;
    private Context mContext = null;
    private AlertDialog.Builder dialogBuilder = null;
    private AlertDialog dialog = null;

    DnsListDialog(Context mContext) {
        this.mContext = mContext;

        // The dialog is built and shown in one chain, so the layout is in place before the
        // findViewById calls below run.
        dialog = new AlertDialog.Builder(mContext).
                setView(R.layout.dialog_progress).
                setCancelable(false).
                show();
        Typeface mTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/avenir_next_regular.ttf");
        progressBar = dialog.findViewById(R.id.progressBar);
        progressBar.setMax(100);
        tvFirst = dialog.findViewById(R.id.tvFirst);
        tvSecond = dialog.findViewById(R.id.tvSecond);
        tvThird = dialog.findViewById(R.id.tvThird);
        tvPercentage = dialog.findViewById(R.id.tvPercentage);

        tvFirst.setTypeface(mTypeface);
        tvSecond.setTypeface(mTypeface);
        tvThird.setTypeface(mTypeface);

    }

    public boolean isShowing() {

        // Reports whether the progress bar is visible on screen. This becomes false once the
        // dialog has been dismissed.
        return progressBar.isShown();
    }

    public int getProgress() {

        return progressBar.getProgress();
    }


    void setProgress(int progress) {
        // Values at or above 100 are clamped to 100, and reaching that value also closes the
        // dialog.
        if (progress >= 100) {
            progressBar.setProgress(100);
            tvPercentage.setText("100");
            if (dialog != null) {
                dialog.dismiss();
            }
        } else {

            progressBar.setProgress(progress);
            tvPercentage.setText(String.valueOf(progress));

            // Stage by value: 0–30 lights the first line; 31–70 dims the first and lights the
            // second; above 70 dims the second and lights the third. For example, 13 stays in the
            // first stage.
            if (progressBar.getProgress() <= 30) {

                tvFirst.setText(mContext.getResources().getString(R.string.searching_dns_servers));
                tvFirst.setTextColor(mContext.getResources().getColor(R.color.white));

            } else if (progressBar.getProgress() <= 70) {
                tvFirst.setTextColor(mContext.getResources().getColor(R.color.gray));
                tvSecond.setText(mContext.getResources().getString(R.string.comparing_dns_servers));
                tvSecond.setTextColor(mContext.getResources().getColor(R.color.white));

            } else {

                tvSecond.setTextColor(mContext.getResources().getColor(R.color.gray));
                tvThird.setText(mContext.getResources().getString(R.string.listing_dns_servers));
                tvThird.setTextColor(mContext.getResources().getColor(R.color.white));
            }
        }
    }

    void dismiss() {
        // Once progress is 100 or the bar is gone, repeated calls do nothing.
        if (progressBar != null && progressBar.isShown() && progressBar.getProgress() != 100) {
            setProgress(100);
        }
    }
}
