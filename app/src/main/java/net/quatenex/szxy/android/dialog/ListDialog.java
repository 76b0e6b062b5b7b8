/*
 * Builder.create returns a plain Dialog, not a ListDialog. Its content is an inflated layout
 * emptied and refilled with one inflated TextView per item. Tapping a row calls the listener with
 * that dialog and the row index, then dismisses. setItems must be called before create; with null
 * or empty items the dialog has no rows.
 */
package net.quatenex.szxy.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.android.R;

/**
 * 选项列表对话框
 */
public class ListDialog extends Dialog {
    protected ListDialog() {
        super(null);
    }

    /**
     * 创建对象
     */
    public static class Builder {

        private final Context context;
        /**
         * Resolves to DialogInterface.OnClickListener, which is inherited through Dialog.
         */
        private OnClickListener listener;
        private List<String> items;

        public Builder(final Context context) {
            this.context = context;
        }

        public void setItems(List<String> items, OnClickListener listener) {
            this.items = items;
            this.listener = listener;
        }

        public Dialog create() {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Dialog dialog = new Dialog(context, R.style.dialog);
            final View layout = inflater.inflate(R.layout.dialog_conform_del, null);

            LinearLayout dialogLayout = (LinearLayout) layout;
            // Removes the children defined in the layout file so only item rows remain. The layout
            // root must be a LinearLayout or the cast throws.
            dialogLayout.removeAllViews();

            if (!Validators.isEmpty(items)) {
                for (int i = 0; i < items.size(); i++) {
                    final TextView textView = (TextView) inflater.inflate(R.layout.dialog_chooese_item, null);
                    // The handler captures a final copy of the index, so the third item reports 2.
                    final int position = i;
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Called without a null check, so the listener must be set whenever
                            // items is non-empty.
                            listener.onClick(dialog, position);
                            dialog.dismiss();
                        }
                    });
                    textView.setText(items.get(i));
                    dialogLayout.addView(textView);
                }
            }

            dialog.setContentView(layout);
            return dialog;
        }
    }
}
