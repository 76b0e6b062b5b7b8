/*
 * Shows a message with two labelled buttons and an optional title, with a caller-supplied listener
 * for each button. The constructors only store texts and listeners; initWidgets looks up and fills
 * the views from onCreate, once setContentView has built them. Each button click calls its
 * listener and then dismisses this dialog, and a listener left null is replaced by one that
 * dismisses whatever DialogInterface it is given.
 */
package net.quatenex.szxy.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.android.R;

/**
 *双按钮弹窗
 */
public class CommonTwoBtnDialog  extends Dialog{
    private final  Context context;
    private String content;
    private final String button1;
    private DialogInterface.OnClickListener button1Click;
    private final String button2;
    private DialogInterface.OnClickListener button2Click;
    private TextView titleText;
    private String title;
    private TextView contentText;
    private Button btnOK;
    private Button btnCancel;
    
    /**
     * Leaves title null, so the title view keeps the visibility its layout defines.
     */
    public CommonTwoBtnDialog(Context context, int theme,String content,String button1,DialogInterface.OnClickListener button1Click,
            String button2, DialogInterface.OnClickListener button2Click) {
        super(context, theme);
        this.context=context;
        this.content=content;
        this.button1=button1;
        this.button1Click=button1Click;
        this.button2=button2;
        this.button2Click=button2Click;
    }
    /**
     * Same as the other constructor but also stores a title, which initWidgets makes visible and
     * sets when it is not null.
     */
    public CommonTwoBtnDialog(Context context, int theme,String content,String button1,DialogInterface.OnClickListener button1Click,
            String button2, DialogInterface.OnClickListener button2Click,String title) {
        super(context, theme);
        this.context=context;
        this.content=content;
        this.button1=button1;
        this.button1Click=button1Click;
        this.button2=button2;
        this.button2Click=button2Click;
        this.title=title;
    }
    
   
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initWidgets, whose findViewById calls look up views inside this layout.
        setContentView(R.layout.common_twobtn_dialog);
        initWidgets();
    }
    
private void initWidgets(){
    titleText=(TextView) findViewById(R.id.titleText);
    contentText=(TextView) findViewById(R.id.contentText);
    btnOK=(Button) findViewById(R.id.btnOK);
    btnCancel=(Button) findViewById(R.id.btnCancel);
    // A separate Dialog, not this instance, is the object handed to both listeners as their
    // DialogInterface.
    final Dialog dialog = new Dialog(context, R.style.dialog);
    
    // All three emptiness checks assign a placeholder prompt to content, so when several texts are
    // empty the last check that matches decides the message shown.
    if (Validators.isEmpty(content)) {
        content = "请输入内容";
    }
    if(Validators.isEmpty(button1)){
        content = "请输入按钮1内容";
    }
    if(Validators.isEmpty(button2)){
        content = "请输入按钮2内容";
    }
    // A default listener dismisses the DialogInterface it receives; since the click handlers pass
    // the separate dialog, this dialog is closed by the dismiss call that follows each listener.
    if(button1Click==null)
    {
        button1Click=new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        };
    }
    if(button2Click==null)
    {
        button2Click=new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        };
    }
    if(title!=null){
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(title);
    }
    
    contentText.setText(content);
    // Lets long content scroll inside the text view.
    contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
    btnOK.setText(button1);
    btnOK.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           // Both buttons pass which = 0, so a listener shared by the two buttons cannot tell them
           // apart by index; the dialog is dismissed only after the listener returns.
           button1Click.onClick(dialog, 0);
           CommonTwoBtnDialog.this.dismiss();
        }
    });
    btnCancel.setText(button2);
    btnCancel.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View arg0) {
            button2Click.onClick(dialog, 0);
            CommonTwoBtnDialog.this.dismiss();
        }
    });
}

}
