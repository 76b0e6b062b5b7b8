/*
 * Shows a full-width, bottom-anchored dialog with two buttons whose labels come from the
 * constructor. The buttons are wired in initViews during onCreate. The choose button gets a
 * handler only if setChooseListener was called with a non-null listener before the dialog was
 * first created. The cancel button dismisses the dialog unless a cancel listener is present.
 */
package net.quatenex.szxy.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import net.quatenex.szxy.android.R;

public class ChoiceDialog extends Dialog {
	
	
	private Button chooseButton;
	
	private Button cancelButton;

	private String chooseText;

	private String cancelText;

	private View.OnClickListener chooseListener;

	private View.OnClickListener cancelListener;

	private final Activity activity;

	
	public ChoiceDialog(final Context context, String chooseText, String cancelText){
		super(context, R.style.dialog);
		this.activity = (Activity) context;
		this.chooseText = chooseText;
		this.cancelText = cancelText;
	}
	
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choice_dialog);
        
        initViews();
    }

    private void initViews() {
        chooseButton = (Button) findViewById(R.id.chooseBtn);
        cancelButton = (Button) findViewById(R.id.cancelBtn);
        
        chooseButton.setText(chooseText);
        cancelButton.setText(cancelText);
        
        // Without a listener at creation the choose button has no click handler and does nothing.
        // The wrapper reads the field at click time, so a later setChooseListener replaces an
        // existing listener.
        if(chooseListener != null){
        	chooseButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					chooseListener.onClick(v);
				}
			});
        }
        
        if(cancelListener != null){
        	cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					cancelListener.onClick(v);
				}
			});
        }else{
        	// Default cancel behavior simply closes the dialog.
        	cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ChoiceDialog.this.dismiss();
				}
			});
        }
    }
    
    @Override
    public void show() {
    	super.show();
    	
    	// Runs after super.show() so the window exists. Width is set to the display width in
    	// pixels and the window sits at the bottom with the slide animation style.
    	final Display display = activity.getWindowManager().getDefaultDisplay();
    	final WindowManager.LayoutParams p = getWindow().getAttributes();
    	p.width = display.getWidth();
    	getWindow().setAttributes(p);
    	getWindow().setGravity(Gravity.BOTTOM);
    	getWindow().setWindowAnimations(R.style.voiceDialog);
    	
    	setCanceledOnTouchOutside(true);
    }
    
    public void setChooseListener(View.OnClickListener chooseListener){
    	this.chooseListener = chooseListener;
    }
}
