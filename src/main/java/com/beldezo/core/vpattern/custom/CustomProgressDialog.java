/*
 * Progress dialog that replaces the platform look with its own layout: a transparent window
 * holding a spinner tinted with the accent color and an optional message. The static create
 * methods return it indeterminate and non-cancelable, so a back press doesn't dismiss it and the
 * caller must.
 */
package com.beldezo.core.vpattern.custom;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lockscreen.recorder.photo.pattern.R;

public class CustomProgressDialog extends ProgressDialog {

    /**
     * Set only by the constructor that takes a String; when it is null, the text view is hidden.
     */
    private String message;

    public CustomProgressDialog(Context context) {
        super(context);
    }

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomProgressDialog(Context context, String message){
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background leaves only the custom layout visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.custom_progress_dialog);
        TextView textView = findViewById(R.id.text_message);
        if(message == null){
            textView.setVisibility(View.GONE);
        }else{
            textView.setText(message);
        }
        ProgressBar progressBar = findViewById(R.id.progress_bar);
        // MULTIPLY tints the spinner's drawable with the accent color.
        progressBar.getIndeterminateDrawable()
                .setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent),
                        PorterDuff.Mode.MULTIPLY);
    }

    public static ProgressDialog create(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }

    public static ProgressDialog create(Context context, String message) {
        CustomProgressDialog dialog = new CustomProgressDialog(context, message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }
}
