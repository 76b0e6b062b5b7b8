/*
 * Lists choices in a ChoiceListAdapter, where the names depend on type and typeCodes. The
 * adapter's action is forwarded to the caller's callback and the dialog is dismissed. Type 0 turns
 * comma-separated upload-kind codes into EpEntryTypeEnum display names. A type equal to
 * ENTRY_ZWXNS's upload kind gives the PERSON and CLASS group names. Any other type gives every
 * EpEntryGroupTypeEnum name in declaration order. show() makes the dialog full width and centered.
 */
package net.quatenex.szxy.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter2.ChoiceListAdapter;
import net.quatenex.szxy.android.callback.ActionCallback;
import net.quatenex.szxy.android.enums.EpEntryGroupTypeEnum;
import net.quatenex.szxy.android.enums.EpEntryTypeEnum;

public class WorkUploadDialog extends Dialog {

    private TextView titleView;
    private ListView checkList;
    private ChoiceListAdapter adapter;
    List<Integer> selectedTypes = new ArrayList<Integer>();
    List<String> selectedNames = new ArrayList<String>();
    
    private String title;
    private int type;
    private Activity activity;
    private String typeCodes;
	private ActionCallback callback;

    public WorkUploadDialog(Activity activity, String title, int type, String typeCodes, ActionCallback callback) {
        super(activity, R.style.dialog);
        this.title = title;
        this.type = type;
        this.activity = activity;
        this.typeCodes = typeCodes;
        this.callback = callback;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_upload_dialog);
        initViews();
    }
    
    private void initViews() {
        titleView = (TextView) findViewById(R.id.dialogTitle);
        checkList = (ListView) findViewById(R.id.checkListView);
        
        titleView.setText(title);
        // typeCodes is read only when type is 0 and must then be non-null. For "1,x,3" only "1"
        // and "3" are looked up, because "x" fails Validators.isNumber and is skipped.
        if(type == 0) {
        	String[] typeCode = typeCodes.split(",");
        	for (int i = 0; i < typeCode.length; i++) {
				if(Validators.isNumber(typeCode[i])) {
					selectedNames.add(EpEntryTypeEnum.fromUploadKind(Integer.parseInt(typeCode[i])).getDisplayName());
				} 
			}
        } else if(EpEntryTypeEnum.ENTRY_ZWXNS.getUploadKind() == type) {
        	selectedNames.add(EpEntryGroupTypeEnum.PERSON.getDisplayName());
        	selectedNames.add(EpEntryGroupTypeEnum.CLASS.getDisplayName());
        } else {
        	for (EpEntryGroupTypeEnum item : EpEntryGroupTypeEnum.values()) {
            	selectedNames.add(item.getDisplayName());
            }
        }
        
        adapter = new ChoiceListAdapter(activity, selectedNames, new ActionCallback() {
			
			@Override
			public void onAction(Object... arg) {
				// The same argument array goes to the caller's callback, so it sees exactly what
				// the adapter reported, and then the dialog closes.
				callback.onAction(arg);
				WorkUploadDialog.this.dismiss();
			}
		});
        checkList.setAdapter(adapter);
    }
    
    @Override
    public void show() {
    	super.show();
    	
    	final Display display = activity.getWindowManager().getDefaultDisplay();
    	final WindowManager.LayoutParams p = getWindow().getAttributes();
    	p.width = display.getWidth();
    	getWindow().setAttributes(p);
    	// Unlike the other full-width dialogs this one is centered, and it is set after
    	// super.show() so the window exists.
    	getWindow().setGravity(Gravity.CENTER);
    	getWindow().setWindowAnimations(R.style.voiceDialog);
    	
    	setCanceledOnTouchOutside(true);
    }
}
