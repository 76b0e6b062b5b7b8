/*
 * Shows the text templates for the message type given in the "type" extra, taking them from a
 * per-user memory cache or from a server task that fills that cache. templates holds the full
 * list, while shownTemplates and selectedMap describe what the list view currently shows and which
 * row is picked. setupAdapter rebuilds all three views of the data together, and the search
 * watcher calls it on every query change. The item click listener reads shownTemplates and
 * selectedMap to either mark a row or return it.
 */
package net.quatenex.szxy.android.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter4.TemplateTextAdapter;
import net.quatenex.szxy.android.activity.TitleBaseActivity;
import net.quatenex.szxy.android.b.message.PersonalNoticeTemplateTask;
import net.quatenex.szxy.android.b.message.PersonalPerformanceTemplateTask;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.util.ToastHelper;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;

/**
 * Lists text templates for one message type. A first tap selects an item; tapping the selected
 * item again returns it to the caller in the "template" extra with RESULT_OK.
 */
public class SelectTemplateActivity extends TitleBaseActivity {

    @InjectView(R.id.templateListView)
    private ListView templateListView;

    @InjectView(R.id.keyWord)
    private TextView keyWord;

    @InjectView(R.id.clearBtn)
    private Button clearBtn;

    @InjectView(R.id.noResult)
    private TextView noResult;

    /**
     * Recreated by each setupAdapter call; the click listener refreshes whichever instance is
     * current.
     */
    private TemplateTextAdapter templateAdapter;
    /**
     * Full unfiltered list, from the cache or the server. Search filters it, and setupAdapter
     * sizes selectedMap from it rather than from the shown list.
     */
    private List<String> templates = new ArrayList<String>();
    // 当前列表中显示的模板
    private List<String> shownTemplates = new ArrayList<String>();
    /**
     * 每一个index代表对应的模板,值为这个模板是否被选中的状态
     */
    private Map<Integer, Boolean> selectedMap = new HashMap<Integer, Boolean>();
    /**
     * type: 2:日常表现 3:班级通知 4:同事留言
     */
    private int selectedType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_template);
        // loadTemplates also attaches the search, clear and item listeners, so it runs after the
        // layout is set.
        loadTemplates();
    }

    /**
     * Besides building the title, this is the only place selectedType is read from the intent.
     * loadTemplates depends on it having run first.
     */
    @Override
    protected TitleConfig initTitle() {
        // Defaults to 0 when the extra is absent; then the title stays empty and loadTemplates
        // loads nothing.
        selectedType = this.getIntent().getIntExtra("type", 0);
        String title = "";
        if (selectedType == 2) {
            // Only type 2 depends on the user's role for its title, though types 2 and 4 load the
            // same templates.
            title = getCurrentUser().isTeacher() ? "日常表现模板" : "联系教师模板";
        } else if (selectedType == 3) {
            title = "班级通知模板";
        } else if (selectedType == 4) {
            title = "同事留言模板";
        }
        // 监听
        View.OnClickListener leftBtnOnclickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        };
        return new TitleConfig(title, leftBtnOnclickListener, null, null);
    }

    private void loadTemplates() {
        // Types 2 and 4 share one cache key and one server task. Any type other than 2, 3 or 4
        // loads nothing.
        if (selectedType == 2 || selectedType == 4) {
            // Keyed by user id, so each user gets their own cached list; loadTemplatesFromServer
            // writes this same key.
            Object cacheObj = MemoryCacheUtils.get2("message.template"
                    + getCurrentUser().getUserId());
            if (cacheObj != null) {
                // The cached list object itself becomes templates; it is not copied here.
                templates = (List<String>) cacheObj;
                setupAdapter(templates);
            } else {
                // The adapter is only set in the task's success callback, so until then templates
                // is empty and any search shows the no-result view.
                loadTemplatesFromServer();
            }
        } else if (selectedType == 3) {
            Object cacheObj = MemoryCacheUtils.get2("teacher.classnotice.template"
                    + getCurrentUser().getUserId());
            if (cacheObj != null) {
                templates = (List<String>) cacheObj;
                setupAdapter(templates);
            } else {
                loadClassNoticeTemplates();
            }
        }
        // Attached for every type, including ones that loaded nothing.
        keyWord.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.debug("sxzy", "SEARCH WORDS:" + s.toString());
                // With an empty query every template contains the empty string, so the loop below
                // also collects the full list and setupAdapter runs a second time with it.
                if (StringUtils.isEmpty(s.toString())) {
                    clearBtn.setVisibility(View.INVISIBLE);
                    noResult.setVisibility(View.GONE);
                    templateListView.setVisibility(View.VISIBLE);
                    if (!Validators.isEmpty(templates)) {
                        setupAdapter(templates);
                    }
                } else {
                    clearBtn.setVisibility(View.VISIBLE);
                }

                // Example: templates "Bring book" and "Book fair" with query "Book" gives only
                // "Book fair", since contains is case-sensitive; row 0 of the shown list is then
                // "Book fair".
                List<String> searchList = new ArrayList<String>();
                if (!Validators.isEmpty(templates)) {
                    for (int i = 0; i < templates.size(); i++) {
                        // Plain substring match. Each time the adapter is rebuilt, setupAdapter
                        // resets the selection.
                        if (templates.get(i).contains(s)) {
                            searchList.add(templates.get(i));
                        }
                    }
                }
                if (searchList.size() > 0) {
                    LogUtils.debug("sxzy", "SEARCH RESULT:searchList SIZE:" + searchList.size()
                            + ";templateList SIZE:" + templates.size());
                    noResult.setVisibility(View.GONE);
                    templateListView.setVisibility(View.VISIBLE);
                    setupAdapter(searchList);
                } else {
                    // The previous adapter stays attached but hidden, so clearing the query shows
                    // the full list again.
                    templateListView.setVisibility(View.INVISIBLE);
                    noResult.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher's empty branch, which restores the full
                // list.
                keyWord.setText("");
                clearBtn.setVisibility(View.INVISIBLE);
                noResult.setVisibility(View.GONE);
            }
        });
        templateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the currently shown (possibly filtered) list, not the full
                // template list.
                String template = shownTemplates.get(position);
                // 先判断当前点击的项是否已选中
                if (selectedMap.get(position)) {
                    // Second tap on an already marked row: it is handed back instead of being
                    // marked again.
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.putExtra("template", template);
                    if (selectedType == 2) {
                        intent.setClass(SelectTemplateActivity.this,
                                SendDailyPerformanceActivity.class);// 日常表现 新建
                    } else if (selectedType == 3) {
                        intent.setClass(SelectTemplateActivity.this, SendClassNoticeActivity.class);// 班级通知
                    } else if (selectedType == 4) {
                        intent.setClass(SelectTemplateActivity.this,
                                SendColleagueMessageActivity.class);// 同事留言
                    }
                    // The caller receives the template through onActivityResult; the transition
                    // override follows finish so the closing animation uses these resources.
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                } else {
                    // 没选中,现在改为选择
                    for (Integer key : selectedMap.keySet()) {
                        // key is an Integer and position an int, so this unboxes and compares
                        // values. Keys span the full list, which is at least as long as the shown
                        // list, so exactly the tapped row ends up true.
                        if (key != position) {
                            // 将其它项的选项置为false
                            selectedMap.put(key, false);
                        } else {
                            // 选中后保存
                            selectedMap.put(key, true);
                        }
                    }
                    // 更新数据
                    templateAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void loadTemplatesFromServer() {
        PersonalPerformanceTemplateTask task = new PersonalPerformanceTemplateTask(this, false);
        task.setSuccessCallback(new SuccessCallback() {
            @Override
            public void onSuccess(Result result) {
                // The local variable shadows the field, so the field is assigned explicitly before
                // caching.
                List<String> templates = (List<String>) result.getValue();
                // Caching the same list that is now the field means later screens reuse it
                // directly.
                SelectTemplateActivity.this.templates = templates;
                // Same key loadTemplates checks, so the next visit for type 2 or 4 skips the
                // request.
                MemoryCacheUtils.put2("message.template" + getCurrentUser().getUserId(),
                        templates);
                setupAdapter(templates);
            }
        });
        task.setFailureCallback(new ErrorCallback() {

            @Override
            public void onError(Result result) {
                // On failure the list stays as it was and only the server's message is shown.
                ToastHelper.showLongToast(SelectTemplateActivity.this, result.getMessage());
            }
        });
        // The current user is the only input passed to the task.
        KeyValuePair kvp = new KeyValuePair(getCurrentUser());
        task.execute(kvp);
    }

    /**
     * Same flow as loadTemplatesFromServer, but for type 3 with the class-notice task and its own
     * cache key.
     */
    private void loadClassNoticeTemplates() {
        PersonalNoticeTemplateTask task = new PersonalNoticeTemplateTask(this, false);
        task.setSuccessCallback(new SuccessCallback() {
            @Override
            public void onSuccess(Result result) {
                List<String> templates = (List<String>) result.getValue();
                SelectTemplateActivity.this.templates = templates;
                MemoryCacheUtils.put2("teacher.classnotice.template" + getCurrentUser().getUserId(),
                        templates);
                setupAdapter(templates);
            }
        });
        task.setFailureCallback(new ErrorCallback() {

            @Override
            public void onError(Result result) {
                // On failure templates keeps its previous value and only the server's message is
                // shown.
                ToastHelper.showLongToast(SelectTemplateActivity.this, result.getMessage());
            }
        });
        KeyValuePair kvp = new KeyValuePair(getCurrentUser());
        task.execute(kvp);
    }

    /**
     * Marks every index of the full template list unselected, so any rebuild, including each
     * search keystroke, drops the current selection.
     */
    private void setupAdapter(List<String> list) {
        // 对每个item设置初始化时的选中状态
        for (int i = 0; i < templates.size(); i++) {
            // Indices come from the full list even when list is a filtered subset, so every shown
            // position has an entry.
            selectedMap.put(i, false);
        }
        // Must change together with the adapter, so that click positions resolve against the same
        // list the adapter displays.
        shownTemplates = list;
        // The adapter gets this same map instance, so the click listener's in-place puts show up
        // after notifyDataSetChanged.
        templateAdapter = new TemplateTextAdapter(this, list, selectedMap);
        templateListView.setAdapter(templateAdapter);
        templateAdapter.notifyDataSetChanged();
    }
}
