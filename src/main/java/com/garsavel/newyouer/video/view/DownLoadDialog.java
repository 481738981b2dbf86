/*
 * Dialog configured through chained setters before show(). The values live in fields, and
 * refreshView copies them into the views. refreshView runs after onCreate inflates the layout,
 * again on every show(), and on every setProgress. Taps on either button go to one optional
 * listener.
 */
package com.garsavel.newyouer.video.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsavel.newyouer.video.R;

/** Message dialog with an image, a progress bar while downloading, and one or two buttons. */
public class DownLoadDialog extends Dialog {

    /**
     * Each callback runs only when a listener is set. The dialog does not dismiss itself on either
     * click.
     */
    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    /**
     * -1 means no image was set, so the layout's own image stays.
     */
    private int imageResId = -1;
    private String title;
    private String message;
    private String positive;
    /**
     * downLoad shows the progress bar, and single hides the negative button.
     */
    private boolean downLoad;
    private boolean single;
    private int progress;
    private OnClickBottomListener listener;

    private ImageView image;
    private TextView titleView;
    private TextView messageView;
    private ProgressBar progressBar;
    private Button positiveButton;
    private Button negtiveButton;

    public DownLoadDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download);
        // Touching outside does not cancel the dialog. The back key still can, since the dialog
        // stays cancelable by default.
        setCanceledOnTouchOutside(false);
        image = findViewById(R.id.image);
        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
        progressBar = findViewById(R.id.progress);
        positiveButton = findViewById(R.id.positive);
        negtiveButton = findViewById(R.id.negtive);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositiveClick();
                }
            }
        });
        negtiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNegtiveClick();
                }
            }
        });
        // Applies the values given before the first show, because the views did not exist when the
        // setters ran.
        refreshView();
    }

    private void refreshView() {
        // The views are bound only in onCreate. Until then the values are just stored and applied
        // later.
        if (titleView == null) {
            return;
        }
        if (imageResId != -1) {
            image.setImageResource(imageResId);
        }
        titleView.setText(title);
        messageView.setText(message);
        // A null positive keeps the layout's default button text.
        if (positive != null) {
            positiveButton.setText(positive);
        }
        negtiveButton.setVisibility(single ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(downLoad ? View.VISIBLE : View.GONE);
        progressBar.setProgress(progress);
    }

    @Override
    public void show() {
        // On the first call super.show() runs onCreate, so refreshView after it sees bound views.
        // Later calls reapply any changed fields.
        super.show();
        refreshView();
    }

    /**
     * The chained setters only store values. The views change at the next show() or setProgress.
     */
    public DownLoadDialog setImageResId(int imageResId) {
        this.imageResId = imageResId;
        return this;
    }

    public DownLoadDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public DownLoadDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public DownLoadDialog setPositive(String positive) {
        this.positive = positive;
        return this;
    }

    public DownLoadDialog setDownLoad(boolean downLoad) {
        this.downLoad = downLoad;
        return this;
    }

    public DownLoadDialog setSingle(boolean single) {
        this.single = single;
        return this;
    }

    public DownLoadDialog setOnClickBottomListener(OnClickBottomListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Unlike the other setters, this one updates the views at once when they exist. Because it
     * touches views directly, call it on the UI thread.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        refreshView();
    }
}
