/*
 * Builds a plain Dialog listing one tappable text row per string; tapping a row reports that row's
 * index to the caller's listener and then dismisses the dialog. Builder keeps the context, the
 * strings and the listener, and create turns the values last passed to setItems into the dialog's
 * rows, so setItems supplies what create reads.
 */
package net.quatenex.szxy.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.android.R;

public class ChooseDialog extends Dialog {
   
    public ChooseDialog(Context context, int theme) {
        super(context, theme);
    }
    
    public ChooseDialog(Context context) {
        super(context);
    }

    /**
     * Each create call builds a new Dialog from the current messages and listener, and returns it
     * as a plain Dialog rather than a ChooseDialog.
     */
    public static class Builder {
        private final Context context;
        private List<String> messages;
        private DialogInterface.OnClickListener onClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public void setItems(List<String> messages, DialogInterface.OnClickListener onClickListener) {
            this.messages = messages;
            this.onClickListener = onClickListener;
        }

        public Dialog create() {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Dialog dialog = new Dialog(context, R.style.dialog);
            
            // The inflated layout's children are cleared so its root LinearLayout only holds the
            // rows added below.
            LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.dialog_conform_del, null);
            layout.removeAllViews();
            // When Validators.isEmpty reports the list empty, no rows are added and the dialog
            // shows the bare container.
            if (!Validators.isEmpty(messages)) {
                for (int i = 0; i < messages.size(); i++) {
                    TextView textView = (TextView) layoutInflater.inflate(R.layout.dialog_chooese_item,null);
                    // Copied into a final local so the anonymous listener keeps this row's index;
                    // with rows A and B, tapping B calls onClick(dialog, 1).
                    final int which = i;
                    textView.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // The listener runs before dismiss, so it receives the dialog while it
                            // is still open.
                            onClickListener.onClick(dialog, which);
                            dialog.dismiss();
                        }
                    });
                    textView.setText(messages.get(i));
                    layout.addView(textView);
                }
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
