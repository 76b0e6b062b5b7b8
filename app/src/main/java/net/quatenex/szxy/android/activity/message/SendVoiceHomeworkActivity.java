/*
 * A form screen where the logged-in user picks a subject and then a class from popup lists,
 * records one voice clip, and sends it as a voice homework. Subject data comes from an in-memory
 * cache keyed by account id; if the cache is empty, a background task fetches the list and fills
 * the cache. The title bar's send button checks the inputs and uploads the recorded amr file with
 * form fields. It then shows a success or failure banner for three seconds. On success, if the
 * group toggle is on, it also saves a local message record and pushes the same voice bytes to the
 * class group chat.
 */
package net.quatenex.szxy.android.activity.message;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.quatenex.szxy.android.view.SlipButton;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.http.client.RequestCallBack;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.TitleBaseActivity;
import net.quatenex.szxy.android.adapter4.PopupTextAdapter;
import net.quatenex.szxy.android.asynctask.message.SubjectClassListTask;
import net.quatenex.szxy.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.android.dialog.VoiceDialog;
import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.message.MsgDetail;
import net.quatenex.szxy.android.entity.clazz.ClazzSubject;
import net.quatenex.szxy.android.enums.HomeworkTypeEnum;
import net.quatenex.szxy.android.config.VoiceRecorder.RecordCallback;
import net.quatenex.szxy.android.message2.MessageClient;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.util.FileUtils;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import net.quatenex.szxy.android.util.VoiceManager;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.FromClientMsgMessage;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * The screen's state lives in fields that the click listeners share: the subject and class lists,
 * the current selections, and the id of the recorded voice file. The send handler reads them all
 * at once, so each must be set through its own widget before sending.
 */
public class SendVoiceHomeworkActivity extends TitleBaseActivity {
  
  @InjectView(R.id.rightArrow)
  private ImageView rightArrow;

  @InjectView(R.id.deletebtn)
  private ImageView deleteBtn;
  
  @InjectView(R.id.flag)
  private ImageView flag;
  
  @InjectView(R.id.text)
  private TextView text;

  @InjectView(R.id.subjectSelect)
  private ImageButton subjectSelect;
  
  @InjectView(R.id.classSelect)
  private ImageButton classSelect;
  
  @InjectView(R.id.sendGroupBtn)
  private SlipButton sendGroupBtn;

  @InjectView(R.id.subjectInput)
  private TextView subjectInput;

  @InjectView(R.id.classInput)
  private TextView classInput;

  @InjectView(R.id.signInput)
  private EditText signInput;
  
  @InjectView(R.id.addVoiceLayout)
  private RelativeLayout addVoiceLayout;

  @InjectView(R.id.addVoiceText)
  private TextView addVoiceText;
  
  @InjectView(R.id.playImg)
  private ImageView playImg;
  
  @InjectView(R.id.voiceTimeText)
  private TextView voiceTimeText;
  
  @InjectView(R.id.r1)
  private RelativeLayout existVoiceLayout;
  
  @InjectView(R.id.msgFlagLayout)
  private RelativeLayout msgFlagLayout;
  
  private PopupWindow subjectSelectWindow;
  private ListView subjectsListView;
  private PopupTextAdapter subjectListAdapter;

  private PopupWindow classSelectWindow;
  private ListView classListView;
  private PopupTextAdapter classListAdapter;
  
  /**
   * Set only by the subject task's fail callback, and shown as a toast when the subject list is
   * still empty. It stays null while the task is running or after it succeeds.
   */
  private String errorMessage;
  
  /**
   * Holds the id of the current recording, or an empty string after the delete button is tapped.
   * The send check rejects an empty id. On group sync the same id also serves as the local message
   * id and its content.
   */
  private String voiceFileId;
  /**
   * Length as returned by the voice manager for the current recording. It is sent as a string
   * parameter, and the label shows one more than this value.
   */
  private int voiceLength;
  
  /**
   * Offset added to the device clock when stamping the local group message. For example, a device
   * time of 1000 ms and a difference of 250 gives 1250 ms. It falls back to 0 when the cache holds
   * no value.
   */
  private long timeDifference;

  /**
   * Stays null until it is filled from the cache or by the task. Each subject carries its own
   * class list, which becomes classList when that subject is picked.
   */
  private List<ClazzSubject> subjectList;
  private List<Clazz> classList;

  /**
   * Set only by the popup item clicks. The send handler dereferences both, and it relies on the
   * subject and class text fields being filled only through those popups.
   */
  private ClazzSubject selectedSubject;
  private Clazz selectedClass;

  private MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();
  
  private VoiceManager voiceManager;
  
  private MessageClient msgClient;
  
  /**
   * Created on the UI thread. It runs the delayed runnables that hide the result banner after 3000
   * ms.
   */
  private final Handler handler = new Handler();
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.send_voice_homework);
    // The voice manager must exist before the listeners that initWidgits attaches can run, and
    // onDestroy also uses it.
    voiceManager = new VoiceManager();
    initWidgits();
  }

  @Override
  protected TitleConfig initTitle() {
    String titleTxt = "发语音作业";
    String rightBtnTxt = "发送";

    OnClickListener returnBtnListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPress();
      }
    };

    OnClickListener rightBtnListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The checks run in order: subject, then class, then voice. The first one missing shows a
        // toast, and nothing is sent.
        String subjectName = subjectInput.getText().toString();
        String clazzName = classInput.getText().toString();
        String smsSign = signInput.getText().toString();
        if (StringUtils.isEmpty(subjectName)) {
          ToastUtils.displayTextShort(SendVoiceHomeworkActivity.this, "请选择科目");
        } else if (StringUtils.isEmpty(clazzName)) {
          ToastUtils.displayTextShort(SendVoiceHomeworkActivity.this, "请选择班级");
        } else if (Validators.isEmpty(voiceFileId)) {
          ToastUtils.displayTextLong(SendVoiceHomeworkActivity.this, "请添加语音");
        } else {
          String accountId = getLoginedUser().getAccountId();

          // Form fields for the upload. The homework type is the VOICE enum value as a string, and
          // the format is fixed to amr to match the recorded file.
          HashMap<String, String> paramsMap = new HashMap<String, String>();
          paramsMap.put("accountId", accountId);
          paramsMap.put("voiceFileFormat", "amr");
          paramsMap.put("subjectId", selectedSubject.getSubjectId());
          paramsMap.put("classId", selectedClass.getId());
          paramsMap.put("smsSign", smsSign);
          paramsMap.put("voiceFileId", voiceFileId);
          paramsMap.put("voiceLength", voiceLength + "");
          paramsMap.put("type", HomeworkTypeEnum.VOICE.getValue() + "");
          
          HashMap<String, File> fileMap = new HashMap<String, File>();
          // The local path is derived from the voice id and uploaded under the multipart name
          // voiceFileItem.
          final String filePath = FileUtils.getVoiceFileName(voiceFileId);
          fileMap.put("voiceFileItem", new File(filePath));

          HttpUtils.uploadFile(
              getLoginedUser().getWebsiteConfig().getEtohUrl() + "/message/sendVoiceHomework.htm",
              paramsMap, accountId, fileMap, new RequestCallBack<String>() {
                @Override
                public void onSuccess(String retStr) {
                  LogUtils.debug(retStr);
                  // The flag starts false, so a reply that is not JSON, or lacks a success key, or
                  // has any value other than "1", is shown as a failure.
                  boolean isSuccess = false;
                  try {
                    JSONObject retObj = new JSONObject(retStr);
                    isSuccess = "1".equals(retObj.getString("success"));
                  } catch (Exception e) {
                    LogUtils.error(e);
                  }

                  if (isSuccess) {
                    msgFlagLayout.setVisibility(View.VISIBLE);
                    flag.setBackgroundResource(R.drawable.icon_success);
                    text.setText("发送成功");
                    // The banner stays visible for three seconds and is then hidden, though the
                    // layout space is kept because the view is set to INVISIBLE.
                    handler.postDelayed(new Runnable() {
                      @Override
                      public void run() {
                        msgFlagLayout.setVisibility(View.INVISIBLE);
                      }
                    }, 3000);
                    
                    // The toggle is checked by default in initWidgits, so group sync happens
                    // unless the user turns it off.
                    if(sendGroupBtn.isChecked()){
                      // The record is stored before the chat push. Its timestamp is the device
                      // time shifted by timeDifference, so it lines up with the offset held in the
                      // cache.
                      MsgDetail detail = new MsgDetail(voiceFileId, getLoginedUser().getAccountId(), "", ToType.GROUP.getValue(), selectedClass.getId(), true, MsgType.VOICE.getValue(), voiceFileId, new Date(new Date().getTime() + timeDifference),
                          true, false, "", getLoginedUser().getAccountId());
                      detail.setContentObj(voiceFileId);
                      msgDetailDaoAdapter.addDetails(detail);
                      
                      // The voice bytes are read back through the record's content object, which
                      // was just set to the voice id.
                      byte[] bs =  FileUtils.getVoiceBytes((String)detail.getContentObj());
                      String fileFormat = "amr";
                      FromClientMsgMessage fromClientMsgMessage = new FromClientMsgMessage(getLoginedUser().getAccountId(), ToType.GROUP,selectedClass.getId(),MsgType.VOICE, bs, fileFormat);

                      // The record is marked as sent only when sendMessage returns true. On false
                      // it stays in the database unsent, and a toast reports the failed group
                      // sync.
                      if (msgClient.sendMessage(null, null, fromClientMsgMessage)) {
                        msgDetailDaoAdapter.modifyMsgSent(detail.getId());
                      } else {
                        ToastUtils.displayTextShort(SendVoiceHomeworkActivity.this, "同步微信群聊失败");
                      }
                    }
                    
                  } else {
                    msgFlagLayout.setVisibility(View.VISIBLE);
                    flag.setBackgroundResource(R.drawable.icon_failure);
                    text.setText("发送失败");
                    handler.postDelayed(new Runnable() {
                      @Override
                      public void run() {
                        msgFlagLayout.setVisibility(View.INVISIBLE);
                      }
                    }, 3000);
                  }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                  // A failure at the transport level shows the same banner as a failure the server
                  // reports, so the user cannot tell the two apart.
                  msgFlagLayout.setVisibility(View.VISIBLE);
                  flag.setBackgroundResource(R.drawable.icon_failure);
                  text.setText("发送失败");
                  handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                      msgFlagLayout.setVisibility(View.INVISIBLE);
                    }
                  }, 3000);
                }
              });
        }
      }
    };

    return new TitleConfig(titleTxt, returnBtnListener, rightBtnTxt, rightBtnListener);
  }

  private void initWidgits() {
    // The signature starts as the user's name but can be edited, and its text is sent as smsSign.
    signInput.setText(getLoginedUser().getName());
    msgClient = MessageClient.getInstance();
    
    if (MemoryCacheUtils.get2("time.difference") != null) {
      timeDifference = (Long) MemoryCacheUtils.get2("time.difference");
    } else {
      timeDifference = 0;
    }
    
    // The cache key is per account, so switching users never reuses another user's subjects. On a
    // cache miss the task fills the list asynchronously. Until it finishes, tapping the subject
    // button shows errorMessage instead of a popup.
    Object cacheSubjectList = MemoryCacheUtils.get2("teacher.homework.subject" + getLoginedUser().getAccountId());
    // 先在缓存里取
    if (cacheSubjectList != null) {
      subjectList = (List<ClazzSubject>) cacheSubjectList;
    } else {
      // 然后到任务里取
      getSubjectClassList();
    }
    
    sendGroupBtn.setChecked(true);
    
    subjectSelect.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        // 检查
        if (Validators.isEmpty(subjectList)) {
          ToastUtils.displayTextLong(SendVoiceHomeworkActivity.this, errorMessage);
        } else {

          subjectSelectWindow = initPopupWindow();
          subjectsListView = (ListView) subjectSelectWindow.getContentView().findViewById(R.id.listView);

          if (subjectSelectWindow.isShowing()) {
            subjectSelectWindow.dismiss();
          } else {
            // The popup spans the text field plus its arrow button and is shifted 15 px to the
            // left, so it lines up under both.
            subjectSelectWindow.setWidth(subjectInput.getWidth() + subjectSelect.getWidth());
            subjectSelectWindow.showAsDropDown(subjectInput, -15, 0);
            final List<String> subjectNameList = new ArrayList<String>();
            for (ClazzSubject subject : subjectList) {
              subjectNameList.add(subject.getSubjectName());
            }
            subjectListAdapter = new PopupTextAdapter(SendVoiceHomeworkActivity.this, subjectNameList);
            subjectsListView.setAdapter(subjectListAdapter);
            subjectsListView.setOnItemClickListener(new OnItemClickListener() {
              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedSubjectName = subjectNameList.get(position);
                subjectInput.setText(selectedSubjectName);
                subjectSelectWindow.dismiss();
                // The class text is cleared because the class list belongs to the subject just
                // picked. The send check then demands a new class choice.
                classInput.setText("");
                // The loop does not break, so if two subjects share a name, the last match becomes
                // the selection.
                for (ClazzSubject subject : subjectList) {
                  if (selectedSubjectName.equals(subject.getSubjectName())) {
                    selectedSubject = subject;
                    classList = subject.getClazzList();
                  }
                }
              }
            });
          }

        }

      }
    });
    
    classSelect.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // 检查
        if (StringUtils.isEmpty(subjectInput.getText().toString())) {
          ToastUtils.displayTextShort(SendVoiceHomeworkActivity.this, "请选择科目");
        } else {
          classSelectWindow = initPopupWindow();
          classListView = (ListView) classSelectWindow.getContentView().findViewById(R.id.listView);
          if (classSelectWindow.isShowing()) {
            classSelectWindow.dismiss();
          } else {
            classSelectWindow.setWidth(classInput.getWidth() + classSelect.getWidth());
            classSelectWindow.showAsDropDown(classInput, -15, 0);
            
            final List<String> classNameList = new ArrayList<String>();
            for (Clazz clazz : classList) {
              classNameList.add((clazz.getName()));
            }
            classListAdapter = new PopupTextAdapter(SendVoiceHomeworkActivity.this, classNameList);
            classListView.setAdapter(classListAdapter);
            classListView.setOnItemClickListener(new OnItemClickListener() {
              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedClassName = classNameList.get(position);
                classInput.setText(selectedClassName);
                classSelectWindow.dismiss();
                // As with subjects, the last class whose name matches wins.
                for(Clazz clazz : classList){
                  if(selectedClassName.equals(clazz.getName())){
                    selectedClass = clazz;
                  }
                }
              }
            });
          }
        }
      }
    });
    
    addVoiceLayout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Any playback is stopped before a new recording starts, so the playing icon and the audio
        // do not clash with the dialog.
        voiceManager.stopVoicePlaying(playImg);
        final VoiceDialog voiceDialog = new VoiceDialog(SendVoiceHomeworkActivity.this, R.style.dialog);
        voiceDialog.setRecordCallback(new RecordCallback() {
          @Override
          public void onTooShort() {
            voiceDialog.dismiss();
          }
          
          @Override
          public void onRecordFinished(boolean success, String fileId) {
            voiceDialog.dismiss();
            if(success){
              addVoiceText.setVisibility(View.GONE);
              existVoiceLayout.setVisibility(View.VISIBLE);
              rightArrow.setVisibility(View.GONE);
              deleteBtn.setVisibility(View.VISIBLE);
              // A successful recording replaces the current id and switches the layout from the
              // add prompt to the player with its delete button.
              voiceFileId = fileId;
              byte[] bs = FileUtils.getVoiceBytes(fileId);
              FileUtils.saveVoice(fileId, bs);
              voiceTimeText.setVisibility(View.VISIBLE);
              voiceLength = voiceManager.getVoiceLength(fileId);
              // Integer addition runs before the string concatenation, so a length of 4 shows as 5
              // followed by a double-quote mark for seconds.
              voiceTimeText.setText(voiceLength + 1 + "\"");
            }
          }
        });

        if (!voiceDialog.isShowing()) {
          voiceDialog.show();
        }
        
      }
    });
    
    existVoiceLayout.setOnClickListener(new OnClickListener() {
      
      @Override
      public void onClick(View v) {
        // The icon is switched to the playing drawable before playback starts. The voice manager
        // is given the same view so it can reset the icon.
        playImg.setBackgroundResource(R.drawable.chatfrom_voice_playing);
        voiceManager.playRecordVoice(voiceFileId, playImg);
      }
    });
    
    deleteBtn.setOnClickListener(new OnClickListener() {
      
      @Override
      public void onClick(View v) {
        // Clearing the id to an empty string makes the send check reject the form until a new clip
        // is recorded. The add prompt and arrow come back in place of the player.
        FileUtils.deleteVoice(voiceFileId);
        voiceFileId = "";
        addVoiceText.setVisibility(View.VISIBLE);
        existVoiceLayout.setVisibility(View.GONE);
        rightArrow.setVisibility(View.VISIBLE);
        deleteBtn.setVisibility(View.GONE);
        voiceManager.stopVoicePlaying(playImg);
      }
    });
  }
  
  private PopupWindow initPopupWindow() {
    // Each call inflates a new list layout, so each tap gets a fresh window. The callers override
    // the starting width, which is the subject field's measured width.
    View contentView = getLayoutInflater().inflate(R.layout.popupwindow_list, null);

    PopupWindow popupWindow = new PopupWindow(contentView, subjectInput.getMeasuredWidth(), LayoutParams.WRAP_CONTENT);
    popupWindow.setContentView(contentView);
    popupWindow.setFocusable(true);// 触屏必须
    // Along with setFocusable, a background drawable lets a tap outside the window dismiss it.
    popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_select_popup_window));

    return popupWindow;
  }
  
  private void getSubjectClassList() {
    SubjectClassListTask task = new SubjectClassListTask(SendVoiceHomeworkActivity.this, true);
    task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<List<ClazzSubject>>() {
      @Override
      public void successCallback(Result<List<ClazzSubject>> result) {
        // On success the list is cached under the per-account key and assigned to subjectList, so
        // later screens and taps skip the fetch.
        List<ClazzSubject> resultSubjectList = result.getValue();

        MemoryCacheUtils.put2("teacher.homework.subject" + getLoginedUser().getAccountId(),
                resultSubjectList);
        subjectList = resultSubjectList;
      }
    });
    task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<List<ClazzSubject>>() {
      @Override
      public void failCallback(Result<List<ClazzSubject>> result) {
        // The failure message is kept for the subject button, which shows it while the list is
        // still empty.
        errorMessage = result.getMessage();
      }
    });
    task.execute(getLoginedUser());
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Playback is released when the screen is destroyed, so audio does not go on after the
    // activity is gone.
    voiceManager.onDestroyPlaying();
  }
}
