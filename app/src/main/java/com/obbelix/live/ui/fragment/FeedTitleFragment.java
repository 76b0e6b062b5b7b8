/*
 * Shows one question item as either a loaded image or HTML text, with a status label, preview
 * overlay, retry button and circular progress bar. The owner calls setData, and optionally
 * setHandler, before the view is created. onCreateView binds the child views and calls
 * refreshView, which picks the image or text branch from the item's type. It then hands off to
 * updateUploadStatus or updateDownloadStatus to set visibilities from the status code.
 * updateProgress lets the owner push progress to the fragment whose position matches, and tapping
 * retry posts a message to the handler.
 */
package com.obbelix.live.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.common.activity.BaseFragment;
import com.obbelix.common.image.ImageLoader;
import com.obbelix.common.utils.StringUtil;
import com.obbelix.common.views.CommHtmlView;
import com.obbelix.live.ui.model.LiveImage;
import com.obbelix.live.ui.views.CircleProgressBar;
import com.obbelix.sdk.R;

public class FeedTitleFragment extends BaseFragment implements View.OnClickListener{

    private static final String TAG = FeedTitleFragment.class.getSimpleName();
    private View rootView;
    private CommHtmlView textView;
    private ImageView imgView;
    private LiveImage liveImage;
    private TextView statusView;
    private View previewView;
    private Button reuploadButton;
    private View progressView;
    /**
     * Index of this item in the owner's list; updateProgress matches against it, and refreshView
     * stores it as the retry button's tag.
     */
    private int position;
    /**
     * Receives retry requests; while it is null, retry taps do nothing.
     */
    Handler handler;

    public FeedTitleFragment() {
    }

    /**
     * Only stores the values; if the view already exists, call refreshView afterwards, because
     * onCreateView is the only place shown that redraws.
     */
    public void setData(LiveImage liveImage, int position) {
        this.liveImage = liveImage;
        this.position = position;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's own layout params from XML are not applied.
        rootView = inflater.inflate(R.layout.view_live_img_item, null);
        textView = (CommHtmlView) rootView.findViewById(R.id.live_text_view);
        imgView = (ImageView) rootView.findViewById(R.id.live_img_item_imgview);
        statusView = (TextView) rootView.findViewById(R.id.live_img_item_status);
        previewView = rootView.findViewById(R.id.live_img_item_preview);
        reuploadButton = (Button) rootView.findViewById(R.id.live_img_item_reupload);
        progressView = rootView.findViewById(R.id.live_img_item_progress);
        reuploadButton.setOnClickListener(this);
        // Runs after every child view is bound, because refreshView and the status helpers write
        // to all of them.
        refreshView();
        // An empty listener still makes the root clickable, so taps on the item are consumed here
        // rather than passing to views underneath.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        return rootView;
    }

    /**
     * Returns false when the position differs or the fragment is not attached, so a caller can
     * offer the update to each fragment in turn. For example, updateProgress(2, 40, View.VISIBLE)
     * on the fragment at position 2 shows the bar at 40 and returns true; visiable takes a View
     * visibility constant.
     */
    public boolean updateProgress(int position, int progress, int visiable) {
        if (position != this.position || !isAdded()) {
            return false;
        }
        // Looks up the same view as progressView by id, cast to CircleProgressBar so setProgress
        // is available.
        CircleProgressBar progressBar = (CircleProgressBar) rootView.findViewById(R.id.live_img_item_progress);
        progressBar.setVisibility(visiable);
        progressBar.setProgress(progress);
        return true;
    }

    /**
     * Used for text items. Success hides the label, preview, button and bar; downloading shows the
     * preview and bar; failure shows the preview and a retry button. Any other status leaves every
     * view as it was.
     */
    private void updateDownloadStatus() {
        if (liveImage.getStatus() == LiveImage.DOWNLOAD_SUCCESS) {
            statusView.setText("下载成功");
            statusView.setVisibility(View.GONE);
            previewView.setVisibility(View.GONE);
            reuploadButton.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);

        } else if (liveImage.getStatus() == LiveImage.DOWNLOAD_ING) {
            statusView.setText("下载中");
            previewView.setVisibility(View.VISIBLE);
            reuploadButton.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);

        } else if (liveImage.getStatus() == LiveImage.DOWNLOAD_FAILE) {
            statusView.setText("下载失败");
            previewView.setVisibility(View.VISIBLE);
            reuploadButton.setVisibility(View.VISIBLE);
            reuploadButton.setText("重新下载");
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Used for image items, with the same three-way layout as the download states. UPLOAD_FAILE
     * and UPLOAD_EXCEPTION both land in the failure branch with the retry button.
     */
    private void updateUploadStatus() {
        if (liveImage.getStatus() == LiveImage.UPLOAD_SUCCESS) {
            statusView.setText("上传成功");
            statusView.setVisibility(View.GONE);
            previewView.setVisibility(View.GONE);
            reuploadButton.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);

        } else if (liveImage.getStatus() == LiveImage.UPLOAD_ING) {
            statusView.setText("上传中");
            previewView.setVisibility(View.VISIBLE);
            reuploadButton.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);

        } else if (liveImage.getStatus() == LiveImage.UPLOAD_FAILE || liveImage.getStatus() == LiveImage.UPLOAD_EXCEPTION) {
            statusView.setText("上传失败");
            previewView.setVisibility(View.VISIBLE);
            reuploadButton.setVisibility(View.VISIBLE);
            reuploadButton.setText("重新上传");
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until the fragment is attached and setData has supplied an item. An image item
     * with an empty path changes no view, and a type other than the two question types falls
     * through both branches.
     */
    public void refreshView() {
        if (!isAdded() || liveImage == null) {
            return;
        }
        String liveImgPath = liveImage.getImgPath();
        int questionType = liveImage.getType();

        if (questionType == LiveImage.QUESTION_TYPE_IMG) {
            if (StringUtil.isNotEmpty(liveImgPath)) {
                ImageLoader.getInstance(getActivity()).displayImage(imgView, liveImgPath, ImageLoader.DEFAULT_OPTIONS);
                textView.setVisibility(View.GONE);
                imgView.setVisibility(View.VISIBLE);
                updateUploadStatus();
                // Sets the tag only when the image branch ran, so onClick can read the position
                // back from the button.
                reuploadButton.setTag(position);
            }

        } else if (questionType == LiveImage.QUESTION_TYPE_TEXT) {
            textView.setVisibility(View.VISIBLE);
            imgView.setVisibility(View.GONE);
            textView.loadContent(liveImage.getQuestion(), liveImage.getDomain());
            // Clears any size-change listener on the reused text view.
            textView.setOnViewSizeChangedListener(null);
            updateDownloadStatus();
            reuploadButton.setTag(position);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.live_img_item_reupload) {
            if (handler != null) {
                // Unboxes the Integer position that refreshView stored as the tag, and posts it as
                // the obj of a what-104 message.
                int index = (int) view.getTag();
                // 104: reupload request for the item at index
                Message.obtain(handler, 104, index).sendToTarget();
            }
        }
    }
}
