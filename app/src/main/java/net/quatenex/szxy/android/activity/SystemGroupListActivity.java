/*
 * Lists message threads that belong to known class or system groups, so a shared image can be
 * forwarded to one of them. The image URL comes from the launching intent and is handed to the
 * adapter once. Rows are rebuilt by loadGroups on creation and again on every resume. Each rebuild
 * matches the account's message lists against the cached entity map.
 */
package net.quatenex.szxy.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.study.adapter.ForwardMsgAdapter;
import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.dao.MsgListDao;
import net.quatenex.szxy.android.entity.LabeledItem;
import net.quatenex.szxy.android.entity.message.MsgList;
import net.quatenex.szxy.android.entity.message.MsgList4SystemGroup;
import net.quatenex.szxy.android.message.EntityMapCache;

public class SystemGroupListActivity extends TitleBaseActivity
{
    /**
     * Filled by InjectView from the same ids the base class looks up; because initTitle is not
     * overridden here, the base class leaves the title bar alone and this screen sets it up
     * itself.
     */
    @InjectView(R.id.returnBtn)
    private Button returnButton2;

    @InjectView(R.id.title)
    private TextView titleView2;

    @InjectView(R.id.rightBtn)
    private Button rightButton2;

    @InjectView(R.id.contentList)
    private ListView contentList;

    private ForwardMsgAdapter adapter;

    private String shareImageUrl = null;

    /**
     * The DAO is fetched once, when the activity is constructed.
     */
    protected MsgListDao messageService = DaoRegistry.getMsgListDao();

    /**
     * Only the first, empty list reaches the adapter constructor; loadGroups later hands each
     * freshly built list over through setMsgs.
     */
    List<MsgList4SystemGroup> groups = new ArrayList<MsgList4SystemGroup>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_list);
        // 获取转发图片地址
        shareImageUrl = getIntent().getStringExtra("share_sysgroup_imageUrl");
        initViews();
    }

    private void initViews()
    {
        // The right button is hidden because this list only offers a way back.
        rightButton2.setVisibility(View.GONE);

        titleView2.setText("\u73ed\u7ea7\u7fa4\u804a");
        returnButton2.setVisibility(View.VISIBLE);
        returnButton2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    finishWithAnim();
                }

            });

        adapter = new ForwardMsgAdapter(this, groups, getCurrentUser(), shareImageUrl);
        contentList.setAdapter(adapter);

        loadGroups();
    }

    private void loadGroups()
    {
        // Loads every message list of the current account; the cached entity map below is keyed by
        // the same target ids.
        List<MsgList> msgList = messageService.loadMsgLists(getCurrentUser().getAccountId());
        groups = new ArrayList<MsgList4SystemGroup>();

        Map<String, LabeledItem> entityMap = EntityMapCache.getEntityMap(this, getCurrentUser().getAccountId());
        MsgList msg;
        for (Iterator<MsgList> iterator = msgList.iterator(); iterator.hasNext();)
        {
            msg = iterator.next();
            // Only messages whose target id appears in the entity map become rows. For example,
            // with 5 message lists of which 2 target known entities, the screen shows 2 rows. Each
            // row's type is copied from the entity's count.
            if (entityMap.containsKey(msg.getToId()))
            {
                LabeledItem item = entityMap.get(msg.getToId());
                MsgList4SystemGroup msgList4SysGroup = new MsgList4SystemGroup(msg);
                msgList4SysGroup.setType(item.getCount());
                groups.add(msgList4SysGroup);
                iterator.remove();
            }
        }
        adapter.setMsgs(groups);
    }

    @Override
    protected void onResume()
    {
        // 返回时重新加载
        super.onResume();
        // Rebuilds the rows whenever the screen comes back into view, so changes made on other
        // screens show up.
        loadGroups();
    }

}
