/*
 * Bottom-anchored input dialog for writing a comment or a reply on a class-circle item, switching
 * between the soft keyboard and an emoji grid. Send checks the network, then empty text, then a
 * 200-character limit for photo comments only. It then builds a ClassComment with a fresh id and
 * runs CommentShareTask. On success it clears the text, dismisses the dialog and passes the
 * server's returned comment to the callback. The reply constructor forces isPhoto to false and
 * adds a "reply to" hint.
 */
package net.quatenex.szxy.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.textviewhtml.helper.ImageSpanUtils;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter.ImageResAdapter;
import net.quatenex.szxy.android.callback.ActionCallback;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.changelog.ChatResources;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.android.enums.ShareTypeEnum;
import net.quatenex.szxy.android.helper.ShareHelper;
import net.quatenex.szxy.android.task.classcircle.CommentShareTask;
import net.quatenex.szxy.android.util.StringHelper;

import org.apache.commons.lang.StringUtils;

public class CommentDialog extends Dialog {
	
	private Button writeButton;
	
	private Button imageButton;
	
	private Button sendButton;
	
	private EditText contentEdit;
	
	private LinearLayout imageTool;
	
	private GridView imageGrid;
	
	private final Activity activity;

	/**
	 * isReply and replyTo are set only by the reply constructor.
	 */
	private boolean isReply;

	private String replyTo;

	private InputMethodManager inputManager;

	private boolean isPhoto;

	private ActionCallback callback;

	/**
	 * Sent as the comment's topId, while ownerId is sent as replyUserId.
	 */
	private String targetId;
	
	private String ownerId;
	
	public CommentDialog(final Context context, final int theme, String targetId, String ownerId, boolean isPhoto,
			ActionCallback callback){
		super(context, theme);
		this.activity = (Activity) context;
		this.isPhoto = isPhoto;
		this.callback = callback;
		this.targetId = targetId;
		this.ownerId = ownerId;
	}

	/**
	 * Delegates with isPhoto false, so replies always use the COMMENT type and skip the
	 * 200-character limit.
	 */
	public CommentDialog(final Context context, final int theme, String targetId, String ownerId, boolean isReply,
			String replyTo, ActionCallback callback){
		this(context, theme, targetId, ownerId, false, callback);
		this.isReply = isReply;
		this.replyTo = replyTo;
	}
	
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_dialog);
        
        initViews();
    }

    private void initViews() {
    	writeButton = (Button) findViewById(R.id.writeBtn);
    	imageButton = (Button) findViewById(R.id.imageBtn);
    	sendButton = (Button) findViewById(R.id.sendBtn);
    	contentEdit = (EditText) findViewById(R.id.content);
    	imageTool = (LinearLayout) findViewById(R.id.imageTool);
    	imageGrid = (GridView) findViewById(R.id.imageGridView);
    	
    	if(isReply){
    		contentEdit.setHint("回复"+replyTo+"：");
    	}
    	inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    	// The flag value 2 is InputMethodManager.SHOW_FORCED.
    	inputManager.showSoftInput(contentEdit,2);
    	
    	imageGrid.setAdapter(new ImageResAdapter(activity,ChatResources.getEmojiIcons()));
    	imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid position is padded to two digits (position 3 gives "03") and used as
				// the key in the emoji code map. Unboxing to int throws NullPointerException if
				// that code has no entry, so every grid position needs one.
				String code = StringHelper.padLeft(String.valueOf(position), "0", 2);
				int resId = ChatResources.getEmojiCodeMap().get(code);
				// 把表情图片插入到光标位置
				SpannableString sp = ImageSpanUtils.getSpannableStringByTextReplaceBitmap(activity,
						StringHelper.toImgTag(code), resId);
				Editable edittext = contentEdit.getEditableText();
				// Inserts at the selection start without replacing any selected text. The span is
				// built from the tag text that StringHelper.toImgTag returns for the code.
				edittext.insert(contentEdit.getSelectionStart(), sp);
			}
		});
    	
    	imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before the emoji panel shows. The image button becomes
				// INVISIBLE rather than GONE, so it keeps its layout space while the write button
				// takes over.
				ShareHelper.setKeyboardVisible(activity, contentEdit, false);
				imageButton.setVisibility(View.INVISIBLE);
		    	writeButton.setVisibility(View.VISIBLE);
		    	imageTool.setVisibility(View.VISIBLE);
		    	imageTool.setBackgroundColor(Color.WHITE);
		    	contentEdit.requestFocus();
			}
		});
    	
    	writeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageTool.setVisibility(View.GONE);
				inputManager.showSoftInput(contentEdit,2);
		    	writeButton.setVisibility(View.INVISIBLE);
		    	imageButton.setVisibility(View.VISIBLE);
			}
		});
    	
    	// Tapping the text field acts like the write button, leaving the emoji panel for the
    	// keyboard.
    	contentEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageTool.setVisibility(View.GONE);
				inputManager.showSoftInput(contentEdit,2);
		    	writeButton.setVisibility(View.INVISIBLE);
		    	imageButton.setVisibility(View.VISIBLE);
			}
		});
    	
    	sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network is checked first, so when offline the keyboard and the typed text
				// are left untouched.
				if(!ContextUtils.hasNetwork(activity)){
	    			ToastUtils.displayTextShort(activity, "请先连接Wifi或蜂窝网络");
	    			return;
	    		}
				inputManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
				
				String comment = contentEdit.getEditableText().toString();
				if(StringUtils.isEmpty(comment)){
					ToastUtils.displayTextShort(activity, "还没评论呢");
    				return;
				}else{
					// The limit counts Java chars from String.length and applies only to photo
					// comments: 201 chars is rejected when isPhoto is true and accepted otherwise.
					if(comment.length() > 200 && isPhoto){
						ToastUtils.displayTextShort(activity, "评论字数不超过200字");
	    				return;
					}
				}
				
				CommentShareTask shareTask = new CommentShareTask(activity);
				shareTask.setSuccessCallback(new SuccessCallback() {
					@Override
					public void onSuccess(Result result) {
						ToastUtils.displayTextLong(activity, "评论成功");
						contentEdit.setText("");
						dismiss();
						
						// The callback receives the object the server returned, not the local cc
						// built below.
						ClassComment myComment = (ClassComment) result.getObject();
						if(callback != null) {
							callback.onAction(myComment);
						}
					}
				});
				shareTask.setFailureCallback(new ErrorCallback() {
					@Override
					public void onError(Result result) {
						ToastUtils.displayTextLong(activity, "发送失败：" + result.getMessage());
					}
				});
				// Each send creates a new id, so sending again after a failure submits a comment
				// with a different id.
				String commentId = UUIDUtils.createId();
				ClassComment cc = new ClassComment();
				cc.setWords(comment);
				cc.setTopId(targetId);
				cc.setReplyUserId(ownerId);
				cc.setId(commentId);
				if(isPhoto){
					cc.setCommentType(ShareTypeEnum.CLASSPHOTO_COMMENT.getValue());
				}else{
					cc.setCommentType(ShareTypeEnum.COMMENT.getValue());
				}
				shareTask.execute(new KeyValuePair[]{new KeyValuePair(cc)});
			}
		});
    }
    
    @Override
    public void show() {
    	// Window attributes are changed only after super.show(), then focus and a forced keyboard
    	// are requested. setCanceledOnTouchOutside runs last, and its override below also executes
    	// here.
    	super.show();
    	
    	final Display display = activity.getWindowManager().getDefaultDisplay();
    	final WindowManager.LayoutParams p = getWindow().getAttributes();
    	p.width = display.getWidth();
    	getWindow().setAttributes(p);
    	getWindow().setGravity(Gravity.BOTTOM);
    	getWindow().setWindowAnimations(R.style.voiceDialog);
    	
    	contentEdit.requestFocus();
    	inputManager.showSoftInput(contentEdit,2);
    	setCanceledOnTouchOutside(true);
    }
    
    /**
     * Overridden so any call also refocuses the field and calls ShareHelper.setKeyboardVisible
     * with false. It uses contentEdit, so it needs onCreate to have bound the views first.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
    	super.setCanceledOnTouchOutside(cancel);
    	
    	contentEdit.requestFocus();
    	ShareHelper.setKeyboardVisible(activity, contentEdit, false);
    }
}
