/*
 * Builds a campus home screen: a once-per-creation advert dialog, a grid of modules, two column
 * lists (TBYX and JRGZ), an unfilled JCHD grid, and two picture tiles (STCS and FJYD) that open
 * web pages. onCreateView injects the views, then initWidigets lays out the screen and starts the
 * network tasks, then initDialog decides on the advert. In the logged-in edition the screen first
 * shows columns cached in the local database. It then asks the server for each column type's
 * latest time and refetches, through excuteTask, only the types whose cached first item is missing
 * or differs. excuteTask updates the adapters and tiles and, in that edition only, writes the
 * fetched map back to the database. In the other edition every type is fetched on each view
 * creation, fixed links back the tiles, and nothing is cached.
 */
package net.quatenex.szxy.android.activity.frame.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.ioc.ViewUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.action.EduNewsActivity;
import net.quatenex.szxy.android.activity.login.LoginActivity;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.android.activity.xyj.HotThemeActivity;
import net.quatenex.szxy.android.adapter.frame.EtohGridViewAdapter;
import net.quatenex.szxy.android.adapter.frame.JCHDListAdapter;
import net.quatenex.szxy.android.adapter.frame.JRGZListAdapter;
import net.quatenex.szxy.android.adapter.frame.TBYXListAdapter;
import net.quatenex.szxy.android.asynctask.GetTokenTask;
import net.quatenex.szxy.android.asynctask.column.GetColumnPicsTask;
import net.quatenex.szxy.android.asynctask.column.GetEtohColumnMapTask;
import net.quatenex.szxy.android.asynctask.column.GetEtohColumnTimeMapTask;
import net.quatenex.szxy.android.asynctask.sx.SystemGroupTask;
import net.quatenex.szxy.android.db.ColumnDaoAdapter;
import net.quatenex.szxy.android.dialog.FestivalDialog;
import net.quatenex.szxy.android.entity.Column;
import net.quatenex.szxy.android.entity.EtohShowModule;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.enums.ColumnTypeEnum;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.enums.Types;
import net.quatenex.szxy.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.android.helper.OTSHelper;
import net.quatenex.szxy.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.android.listener.impl.EtohListViewItemClickListener;
import net.quatenex.szxy.android.config.PreferenceStore;
import net.quatenex.szxy.android.model.weixin.SystemGroupModel;
import net.quatenex.szxy.android.resourse.module.ShowModuleResource;
import net.quatenex.szxy.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.android.util.BitmapUtils;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.view.MyGridView;
import net.quatenex.szxy.android.view.MyListView;

/**
 * Each network task here reports back through success and fail callbacks that run later. Views and
 * adapters set up in initWidigets are therefore changed again from those callbacks, and a
 * maintainer must keep every field that a callback touches assigned before its task is executed.
 */
public class Fragment4Etoh extends BaseFragment {
    @InjectView(R.id.tbyxMoreText)
    private TextView tbyxMoreText;
    @InjectView(R.id.jchdGridView)
    private MyGridView jchdGridView;
    @InjectView(R.id.tbyxGridView)
    private MyGridView tbyxGridView;
    @InjectView(R.id.jrgzListView)
    private MyListView jrgzListView;
    @InjectView(R.id.etohGridView)
    private MyGridView etohGridView;
    @InjectView(R.id.stcsImage)
    private ImageView stcsImage;
    @InjectView(R.id.fjydImage)
    private ImageView fjydImage;
    @InjectView(R.id.marqueeNoticeText)
    private TextView marqueeNoticeText;
    @InjectView(R.id.noticeLayout)
    private RelativeLayout noticeLayout;
    @InjectView(R.id.cancelIcon)
    private ImageView cancelIcon;
    @InjectView(R.id.stcsMoreText)
    private TextView stcsMoreText;
    @InjectView(R.id.fjydMoreText)
    private TextView fjydMoreText;
    @InjectView(R.id.jchdMoreText)
    private TextView jchdMoreText;
    @InjectView(R.id.jrgzMoreText)
    private TextView jrgzMoreText;

    private TBYXListAdapter tbyxListAdapter;
    private JRGZListAdapter jrgzListAdapter;
    private JCHDListAdapter jchdListAdapter;
    private EtohGridViewAdapter etohGridViewAdapter;
    /**
     * Static, so one flag is shared by all instances. onCreate raises it and initDialog lowers it
     * after its first check. A view recreated without a new onCreate therefore shows no second
     * advert, while any new instance's onCreate re-arms it.
     */
    private static boolean actionShow;
    /**
     * The same DAO object is read in initWidigets for the cached lists and written in excuteTask
     * after a fetch, so what one view creation saves is what the next one shows first.
     */
    private final ColumnDaoAdapter columnDaoAdapter = new ColumnDaoAdapter();
    /**
     * Only the advert task's success callback assigns this, replacing the list with the task's
     * result. Only its first element is used.
     */
    private List<Column> columnList = new ArrayList<Column>();
    /**
     * Assigned at the start of initDialog and read later inside the advert task's success
     * callback, so it must be set before that task is executed.
     */
    private PreferenceStore preferenceModel;
    /**
     * Created with the fragment, so its posts run on the looper of the creating thread. excuteTask
     * posts the tile updates through it.
     */
    private final Handler handler = new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-arms the advert check so that the next initDialog call on this fragment may show or
        // fetch the dialog.
        actionShow = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_4_etoh, container, false);
        // Injection has to come before initWidigets and initDialog, because both dereference the
        // injected view fields. Without it they would fail with null references.
        ViewUtils.inject(this, parentView);
        initWidigets();
        initDialog();
        return parentView;
    }

    /**
     * Chooses between a cached advert and a fetched one. The cache key joins a fixed prefix, the
     * edition flag and today's date from DateUtils2.nowDate(). The advert is therefore fetched at
     * most once per day and edition, once a success has stored it, and read back from preferences
     * after that.
     */
    private void initDialog() {
        preferenceModel = PreferenceStore.getInstance(getActivity());
        // 广告弹框
        boolean loginedEdition = ApplicationConfigHelper.isLoginedEdition(getActivity());
        if (actionShow) {
            // The stored value is four comma-joined parts: picture URL, remark, need-token flag
            // and title. An empty default means nothing is stored yet for today, which sends
            // control to the fetch branch below.
            String alertImageUrl = (String) preferenceModel.get("alert.image.url" + loginedEdition + DateUtils2.nowDate(), "", Types.STRING);
            if (!Validators.isEmpty(alertImageUrl)) {
                String[] spliUrlt = alertImageUrl.split(",");
                // The dialog appears only when the split gives exactly four parts. For example,
                // "p.jpg,page,1,Title" gives four parts with needToken 1. If any part itself
                // contains a comma, the count changes and nothing is shown. Java's split also
                // drops trailing empty parts, so an empty title gives three parts and likewise
                // shows nothing.
                if (spliUrlt.length == 4) {
                    String picUrl = spliUrlt[0];
                    String remark = spliUrlt[1];
                    // Integer.parseInt throws NumberFormatException when the third part is not a
                    // whole number. Only the value 1 maps to true below.
                    int needToken = Integer.parseInt(spliUrlt[2]);
                    String title = spliUrlt[3];
                    // Rebuilds a Column from the cached parts so the cached path and the fetched
                    // path pass the same shape into toDialogColumn.
                    Column column = new Column();
                    column.setPictureUrl(picUrl);
                    column.setRemark(remark);
                    column.setNeedToken(needToken == 1 ? true : false);
                    column.setTitle(title);
                    FestivalDialog festivalDialog = new FestivalDialog(getActivity(), R.style.dialog, toDialogColumn(column));
                    festivalDialog.show();
                }
            } else {
                // Opens a timing log entry under this label and key. Each of the two callbacks
                // below closes it, with true on success and false on failure.
                OTSHelper.addDelayStartLog("校园-弹框", "xyTankang");
                GetColumnPicsTask getColumnPicsTask = new GetColumnPicsTask(getActivity(), false);
                getColumnPicsTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    @Override
                    public void successCallback(Result result) {
                        OTSHelper.addDelayEndLog("校园-弹框", "xyTankang", true);
                        columnList = (List<Column>) result.getObject();
                        // The dialog is shown and cached only when the server returned at least
                        // one column and the first one has a non-empty picture URL. Otherwise
                        // nothing is stored, so the next creation today fetches again.
                        if (columnList.size() > 0 && !Validators.isEmpty(columnList.get(0).getPictureUrl())) {
                            Column column = columnList.get(0);
                            String picUrl = column.getPictureUrl();
                            String remark = column.getRemark();
                            // Turns the boolean back into 0 or 1 so that the cached branch's
                            // parseInt and its check against 1 read it back unchanged.
                            int needToken = column.isNeedToken() == false ? 0 : 1;
                            String title = column.getTitle();
                            // String concatenation writes any null field as the text "null". It
                            // joins with commas in the same order the cached branch splits.
                            String columnInfo = "" + picUrl + "," + remark + "," + needToken + "," + title;
                            // Saved under today's key, so a later creation on the same day takes
                            // the cached branch and makes no request.
                            preferenceModel.put("alert.image.url" + loginedEdition + DateUtils2.nowDate(), columnInfo, Types.STRING);
                            FestivalDialog festivalDialog = new FestivalDialog(getActivity(), R.style.dialog, toDialogColumn(column));
                            festivalDialog.show();
                        }
                    }
                });
                getColumnPicsTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                    @Override
                    public void failCallback(Result result) {
                        OTSHelper.addDelayEndLog("校园-弹框", "xyTankang", false);
                    }
                });
                // The request carries the advert column type value, so the server returns columns
                // of that type only.
                getColumnPicsTask.execute(new Params(ColumnTypeEnum.APP_ALERT_IMAGE.getValue()));
            }
            // Cleared whichever branch ran, and before the task finishes. A failed fetch is
            // therefore not retried until the next onCreate.
            actionShow = false;
        }
    }

    /**
     * Builds the screen in one of two editions, chosen by
     * ApplicationConfigHelper.isLoginedEdition. All listeners and adapters must be attached here,
     * before any task callback can replace them.
     */
    private void initWidigets() {
        // Shared by the timestamp task and by excuteTask, so both requests carry the same user.
        final Params params = new Params(getLoginedUser());
        // Holds every column type this screen shows. It is sent to the timestamp task, and in the
        // other edition it is used as the full fetch list.
        final String columnTypeStr = ShowModuleResource.getEtohTypeStr();

        // 初始化InfoList
        jchdListAdapter = new JCHDListAdapter(getActivity());
        jchdGridView.setAdapter(jchdListAdapter);

        jrgzMoreText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent intent = new Intent();
                // setFlags replaces any flags already on the intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.setClass(Fragment4Etoh.this.getActivity(), HotThemeActivity.class);
                startActivity(intent);
            }
        });

        boolean isLogined = ApplicationConfigHelper.isLoginedEdition(getActivity());
        if (isLogined) {
            jchdMoreText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.setClass(Fragment4Etoh.this.getActivity(), EduNewsActivity.class);
                    startActivity(intent);
                }
            });
            // The flag key includes the account id, so each account runs the system-group setup
            // once. The default false means first run.
            boolean isInit = (boolean) PreferenceStore.getInstance(getActivity()).get("init.systemgroup.first.sign" + getLoginedUser().getAccountId(), false, Types.BOOLEAN);
            if (!isInit) {
                OTSHelper.addDelayStartLog("校园-系统群组","xySystemGroup");
                final Params paramss = new Params(getLoginedUser());
                SystemGroupTask systemGroupTask = new SystemGroupTask(getActivity(), false);
                systemGroupTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    @Override
                    public void successCallback(Result result) {
                        OTSHelper.addDelayEndLog("校园-系统群组","xySystemGroup", true);
                        // The flag is raised only after the group setup has run on success. A
                        // failure leaves it false, so the task runs again on the next view
                        // creation.
                        SystemGroupModel.initSystemGroup(getActivity(), getLoginedUser().getAccountId());
                        PreferenceStore.getInstance(getActivity()).put("init.systemgroup.first.sign" + getLoginedUser().getAccountId(), true, Types.BOOLEAN);
                    }
                });
                systemGroupTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                    @Override
                    public void failCallback(Result result) {
                       OTSHelper.addDelayEndLog("校园-系统群组","xySystemGroup", false);
                    }
                });
                systemGroupTask.execute(paramss);
            }
            List<EtohShowModule> etohShowModules = ShowModuleResource.getEtohItem(getLoginedUser());
            // Reads the cached columns of this screen's types for the current user id, keyed by
            // column type value. A type with no cached rows gives null from the lookups below.
            Map<Integer, List<Column>> localMap = columnDaoAdapter.getType2ColumnMap(ShowModuleResource.getEtohColumnType(), getLoginedUser().getUserId());
            final List<Column> localTbyxList = localMap.get(ColumnTypeEnum.APP_TBYX.getValue());
            final List<Column> localStcsList = localMap.get(ColumnTypeEnum.APP_STCS.getValue());
            final List<Column> localfjydList = localMap.get(ColumnTypeEnum.APP_FJYD.getValue());
            final List<Column> localjrgzList = localMap.get(ColumnTypeEnum.APP_JRGZ.getValue());
            final List<Column> localappList = localMap.get(ColumnTypeEnum.APP_THIRD_PART_APP.getValue());

            // Module grid items come from ShowModuleResource for this user. Clicks go to
            // EtohListViewItemClickListener, which is given the same user.
            etohGridViewAdapter = new EtohGridViewAdapter(getActivity(), etohShowModules, false);
            etohGridView.setAdapter(etohGridViewAdapter);
            etohGridView.setOnItemClickListener(new EtohListViewItemClickListener(getActivity(), getLoginedUser()));
            // 添加本地数据
            tbyxListAdapter = new TBYXListAdapter(getActivity(), localTbyxList);
            tbyxGridView.setAdapter(tbyxListAdapter);

            jrgzListAdapter = new JRGZListAdapter(getActivity(), localjrgzList);
            jrgzListView.setAdapter(jrgzListAdapter);

            // The cached STCS tile is used only when its first column exists and has a picture
            // URL. Otherwise the branch below shows the fail image and a fixed page.
            if (localStcsList != null && localStcsList.size() > 0 && (localStcsList.get(0) != null && localStcsList.get(0).getPictureUrl() != null)) {
                final Column localStcsColumn = localStcsList.get(0);
                // Loading and failure bitmaps are read from resources for AnBitmapUtilsFace to
                // show while the remote picture loads and if it fails.
                Bitmap defaultBitmap = BitmapUtils.readBitMap(getActivity(), R.drawable.loading_stcs);
                Bitmap failBitmap = BitmapUtils.readBitMap(getActivity(), R.drawable.fail_stcs);
                AnBitmapUtilsFace.display(stcsImage, localStcsColumn.getPictureUrl(), defaultBitmap, failBitmap, false);
                stcsImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // A click does something only when the column content is an http or https
                        // link. Any other content makes the tap do nothing.
                        if (!Validators.isEmpty(localStcsColumn.getContent()) && localStcsColumn.getContent().startsWith("http")) {
                            Params params = new Params(getLoginedUser());
                            GetTokenTask getTokenTask = new GetTokenTask(getActivity(), false);
                            getTokenTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                                @Override
                                public void successCallback(Result result) {
                                    String token = (String) result.getObject();
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), WebViewActivity.class);
                                    intent.putExtra("titileName", "随堂测试");
                                    // The token fetched just before is appended with an ampersand.
                                    // For example, content "page?a=1" and token T give
                                    // "page?a=1&token=T".
                                    intent.putExtra("webUrl", localStcsColumn.getContent() + "&" + "token=" + token);
                                    intent.putExtra("moduleType", ModuleType.SUITANG_CESHI.getValue() + "");
                                    startActivity(intent);
                                }
                            });
                            getTokenTask.execute(params);
                        }
                    }
                });
            } else {
                // Fallback tile: the fail image plus a fixed link that still asks GetTokenTask for
                // a token. That token is appended the same way as in the cached case.
                stcsImage.setImageResource(R.drawable.fail_stcs);
                stcsImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Params params = new Params(getLoginedUser());
                        GetTokenTask getTokenTask = new GetTokenTask(getActivity(), false);
                        getTokenTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                            @Override
                            public void successCallback(Result result) {
                                String token = (String) result.getObject();
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), WebViewActivity.class);
                                intent.putExtra("titileName", "随堂测试");
                                intent.putExtra("webUrl", "http://umfun.example/sx_homepage_redirect?missionId=1189" + "&" + "token=" + token);
                                intent.putExtra("moduleType", ModuleType.SUITANG_CESHI.getValue() + "");
                                startActivity(intent);
                            }
                        });
                        getTokenTask.execute(params);
                    }
                });
            }
            // FJYD follows the STCS pattern, except that its links are opened without a token and
            // the cached column's title becomes the page title.
            if (localfjydList != null && localfjydList.size() > 0 && (localfjydList.get(0) != null && localfjydList.get(0).getPictureUrl() != null)) {
                final Column localFjydColumn = localfjydList.get(0);
                Bitmap defaultBitmap = BitmapUtils.readBitMap(getActivity(), R.drawable.loading_fjyd);
                Bitmap failBitmap = BitmapUtils.readBitMap(getActivity(), R.drawable.fail_fjyd);
                AnBitmapUtilsFace.display(fjydImage, localFjydColumn.getPictureUrl(), defaultBitmap, failBitmap, false);
                fjydImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (!Validators.isEmpty(localFjydColumn.getContent()) && localFjydColumn.getContent().startsWith("http")) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), WebViewActivity.class);
                            intent.putExtra("titileName", localFjydColumn.getTitle());
                            intent.putExtra("webUrl", localFjydColumn.getContent());
                            intent.putExtra("moduleType", ModuleType.FENJI_YUEDU.getValue() + "");
                            startActivity(intent);
                        }
                    }

                });
            } else {
                fjydImage.setImageResource(R.drawable.fail_fjyd);
                fjydImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), WebViewActivity.class);
                        intent.putExtra("titileName", "分级阅读");
                        intent.putExtra("webUrl", "http://203.0.113.70/ywb/ProseAppreciation/2824.jhtml");
                        intent.putExtra("moduleType", ModuleType.FENJI_YUEDU.getValue() + "");
                        startActivity(intent);
                    }
                });
            }

            // Asks the server for the latest time of each type in columnTypeStr. The reply decides
            // which types excuteTask must refetch.
            GetEtohColumnTimeMapTask columnTimeMapTask = new GetEtohColumnTimeMapTask(getActivity(), false, columnTypeStr);
            // No fail callback is set here. If this request fails, the screen keeps the cached
            // rows and the tiles set above.
            columnTimeMapTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Result result) {
                    Map<Integer, Date> dateMap = new HashMap<Integer, Date>();
                    Map<Integer, Date> columnType2TimeMap = (Map<Integer, Date>) result.getObject();

                    // Collects the value of each type that needs refetching, each followed by a
                    // comma. For example, if TBYX matches and only JRGZ differs, the builder holds
                    // the JRGZ value and a comma.
                    StringBuilder typeStr = new StringBuilder();
                    // A type is refetched when its cache list is null or empty, or its first item
                    // is null, or the server gave no time for it, or the cached publish time is
                    // null, or the two times differ at all, earlier or later.
                    if (localTbyxList != null && localTbyxList.size() > 0 && (localTbyxList.get(0) != null && columnType2TimeMap.get(ColumnTypeEnum.APP_TBYX.getValue()) != null && localTbyxList.get(0).getPublishTime() != null)) {
                        Date localTbyxTime = localTbyxList.get(0).getPublishTime();
                        if (localTbyxTime.compareTo(columnType2TimeMap.get(ColumnTypeEnum.APP_TBYX.getValue())) != 0) {
                            typeStr.append(ColumnTypeEnum.APP_TBYX.getStringValue() + ",");
                        }
                    } else {
                        typeStr.append(ColumnTypeEnum.APP_TBYX.getStringValue() + ",");
                    }
                    if (localjrgzList != null && localjrgzList.size() > 0 && (localjrgzList.get(0) != null && columnType2TimeMap.get(ColumnTypeEnum.APP_JRGZ.getValue()) != null && localjrgzList.get(0).getPublishTime() != null)) {
                        Date localJrgzTime = localjrgzList.get(0).getPublishTime();
                        if (localJrgzTime.compareTo(columnType2TimeMap.get(ColumnTypeEnum.APP_JRGZ.getValue())) != 0) {
                            typeStr.append(ColumnTypeEnum.APP_JRGZ.getStringValue() + ",");
                        }
                    } else {
                        typeStr.append(ColumnTypeEnum.APP_JRGZ.getStringValue() + ",");
                    }
                    if (localStcsList != null && localStcsList.size() > 0 && (localStcsList.get(0) != null && columnType2TimeMap.get(ColumnTypeEnum.APP_STCS.getValue()) != null && localStcsList.get(0).getPublishTime() != null)) {
                        Date localStscTime = localStcsList.get(0).getPublishTime();
                        if (localStscTime.compareTo(columnType2TimeMap.get(ColumnTypeEnum.APP_STCS.getValue())) != 0) {
                            typeStr.append(ColumnTypeEnum.APP_STCS.getStringValue() + ",");
                        }
                    } else {
                        typeStr.append(ColumnTypeEnum.APP_STCS.getStringValue() + ",");
                    }
                    if (localfjydList != null && localfjydList.size() > 0 && (localfjydList.get(0) != null && columnType2TimeMap.get(ColumnTypeEnum.APP_FJYD.getValue()) != null && localfjydList.get(0).getPublishTime() != null)) {
                        Date localFjydTime = localfjydList.get(0).getPublishTime();
                        if (localFjydTime.compareTo(columnType2TimeMap.get(ColumnTypeEnum.APP_FJYD.getValue())) != 0) {
                            typeStr.append(ColumnTypeEnum.APP_FJYD.getStringValue() + ",");
                        }
                    } else {
                        typeStr.append(ColumnTypeEnum.APP_FJYD.getStringValue() + ",");
                    }
                    // The third-party-app check differs from the four above. A cached item with a
                    // null publish time counts as current and is skipped, and the fallback branch
                    // appends its value with no trailing comma.
                    if (localappList != null && localappList.size() > 0 && (localappList.get(0) != null && columnType2TimeMap.get(ColumnTypeEnum.APP_THIRD_PART_APP.getValue()) != null)) {
                        Date localAppTime = localappList.get(0).getPublishTime();
                        if (localAppTime != null && localAppTime.compareTo(columnType2TimeMap.get(ColumnTypeEnum.APP_THIRD_PART_APP.getValue())) != 0) {
                            typeStr.append(ColumnTypeEnum.APP_THIRD_PART_APP.getStringValue() + ",");
                        }
                    }else{
                        typeStr.append(ColumnTypeEnum.APP_THIRD_PART_APP.getStringValue());
                    }
                    // When every type matches its server time, no fetch is made and the cached
                    // display stays as it is.
                    if (typeStr.length() > 0) {
                        excuteTask(typeStr.toString(), params);
                    }
                }
            });
            columnTimeMapTask.execute(params);
        } else {
            // In this edition the JCHD "more" link leads to the login screen instead of
            // EduNewsActivity.
            jchdMoreText.setOnClickListener(ToLoginActivity());
            // Passing null selects the modules and click handling for a screen with no logged-in
            // user.
            List<EtohShowModule> etohShowModules = ShowModuleResource.getEtohItem(null);
            etohGridViewAdapter = new EtohGridViewAdapter(getActivity(), etohShowModules, false);
            etohGridView.setAdapter(etohGridViewAdapter);
            etohGridView.setOnItemClickListener(new EtohListViewItemClickListener(getActivity(), null));
            // With no cache in this edition, the tiles start with fail images and fixed links that
            // carry no token and no moduleType extra.
            stcsImage.setImageResource(R.drawable.fail_stcs);
            stcsImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), WebViewActivity.class);
                    intent.putExtra("titileName", "随堂测试");
                    intent.putExtra("webUrl", "http://umfun.example/sx_homepage_redirect");
                    startActivity(intent);
                }
            });
            fjydImage.setImageResource(R.drawable.fail_fjyd);
            fjydImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), WebViewActivity.class);
                    intent.putExtra("titileName", "分级阅读");
                    intent.putExtra("webUrl", "http://203.0.113.70/ywb/ProseAppreciation/2824.jhtml");
                    startActivity(intent);
                }
            });
            // Fetches every type on each view creation, because this edition keeps no cache and
            // excuteTask does not save its results here.
            excuteTask(columnTypeStr, params);
        }
    }

    /**
     * Fetches the given comma-joined types and applies the result map to the lists and tiles. In
     * the logged-in edition it then saves the map. initWidigets calls it either with the stale
     * types or with all types.
     */
    private void excuteTask(String columnTypeStr, final Params params) {
        GetEtohColumnMapTask getEtohColumnMapTask = new GetEtohColumnMapTask(getActivity(), false, columnTypeStr);
        getEtohColumnMapTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            @SuppressLint("UseSparseArrays")
            public void successCallback(Result result) {
                Map<Integer, List<Column>> columnTypeListMap = new HashMap<Integer, List<Column>>();
                // Replaces the empty map just created. A type that is absent from the result gives
                // null in the lookups below.
                columnTypeListMap = (Map<Integer, List<Column>>) result.getObject();
                final List<Column> tbyxList = columnTypeListMap.get(ColumnTypeEnum.APP_TBYX.getValue());
                final List<Column> stcsList = columnTypeListMap.get(ColumnTypeEnum.APP_STCS.getValue());
                final List<Column> jrgzList = columnTypeListMap.get(ColumnTypeEnum.APP_JRGZ.getValue());
                final List<Column> fjydList = columnTypeListMap.get(ColumnTypeEnum.APP_FJYD.getValue());
                // An adapter is created here only when initWidigets made none, as in the edition
                // without a cache. An adapter made earlier is kept and fed the new rows instead.
                if (tbyxListAdapter == null) {
                    tbyxListAdapter = new TBYXListAdapter(getActivity(), tbyxList);
                }
                tbyxGridView.setAdapter(tbyxListAdapter);

                if (jrgzListAdapter == null) {
                    jrgzListAdapter = new JRGZListAdapter(getActivity(), jrgzList);
                }
                jrgzListView.setAdapter(jrgzListAdapter);
                // The list is refreshed only when the fetch returned rows for that type. A null or
                // empty result keeps the cached rows already shown.
                if (tbyxList != null && tbyxList.size() > 0) {
                    tbyxListAdapter.notifyDataSetChanged(tbyxList);
                }
                if (jrgzList != null && jrgzList.size() > 0) {
                    jrgzListAdapter.notifyDataSetChanged(jrgzList);
                }
                // Tile updates are posted to the handler, so they run on its looper after this
                // callback returns, one after the other.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The tile changes only when the fetched first column has a picture URL.
                        // Otherwise the tile and listener from initWidigets stay in place.
                        if (stcsList != null && stcsList.size() > 0 && (stcsList.get(0) != null && stcsList.get(0).getPictureUrl() != null)) {
                            final Column stcsColumn = stcsList.get(0);
                            Bitmap defaultBitmap = BitmapUtils.readBitMap(getActivity(), R.drawable.loading_stcs);
                            Bitmap failBitmap = BitmapUtils.readBitMap(getActivity(), R.drawable.fail_stcs);
                            AnBitmapUtilsFace.display(stcsImage, stcsColumn.getPictureUrl(), defaultBitmap, failBitmap, false);
                            stcsImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    // The edition is checked again at click time. Only a logged-in
                                    // edition with an http content link fetches a token, and every
                                    // other case opens the fixed page without one.
                                    if (!Validators.isEmpty(stcsColumn.getContent()) && stcsColumn.getContent().startsWith("http") && ApplicationConfigHelper.isLoginedEdition(getActivity())) {
                                        Params params = new Params(getLoginedUser());
                                        GetTokenTask getTokenTask = new GetTokenTask(getActivity(), false);
                                        getTokenTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                                            @Override
                                            public void successCallback(Result result) {
                                                String token = (String) result.getObject();
                                                Intent intent = new Intent();
                                                intent.setClass(getActivity(), WebViewActivity.class);
                                                intent.putExtra("titileName", "随堂测试");
                                                intent.putExtra("webUrl", stcsColumn.getContent() + "&" + "token=" + token);
                                                intent.putExtra("moduleType", ModuleType.SUITANG_CESHI.getValue() + "");
                                                startActivity(intent);
                                            }
                                        });
                                        getTokenTask.execute(params);
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(), WebViewActivity.class);
                                        intent.putExtra("titileName", "随堂测试");
                                        intent.putExtra("webUrl", "http://umfun.example/sx_homepage_redirect");
                                        startActivity(intent);
                                    }
                                }
                            });
                        }
                    }
                });
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fjydList != null && fjydList.size() > 0 && (fjydList.get(0) != null && fjydList.get(0).getPictureUrl() != null)) {
                            final Column fjydColumn = fjydList.get(0);
                            Bitmap defaultBitmap = BitmapUtils.readBitMap(getActivity(), R.drawable.loading_fjyd);
                            Bitmap failBitmap = BitmapUtils.readBitMap(getActivity(), R.drawable.fail_fjyd);
                            AnBitmapUtilsFace.display(fjydImage, fjydColumn.getPictureUrl(), defaultBitmap, failBitmap, false);
                            fjydImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    // Unlike the cached FJYD tile, this listener opens the column
                                    // content without checking that it is an http link.
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), WebViewActivity.class);
                                    intent.putExtra("titileName", "分级阅读");
                                    intent.putExtra("webUrl", fjydColumn.getContent());
                                    intent.putExtra("moduleType", ModuleType.FENJI_YUEDU.getValue() + "");
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                });
                // Only the logged-in edition saves results. It passes the whole fetched map and
                // the user id to the DAO, and initWidigets reads them back through
                // getType2ColumnMap on the next creation.
                if (ApplicationConfigHelper.isLoginedEdition(getActivity())) {
                    // 存入数据库
                    columnDaoAdapter.addBatchColumnAndClear(columnTypeListMap, getLoginedUser().getUserId());
                }
            }
        });

        // No fail callback is set. If the fetch fails, the adapters and tiles keep whatever
        // initWidigets gave them.
        getEtohColumnMapTask.execute(params);
    }

    /**
     * 弹框读取的栏目：图片、链接（remark）、标题
     */
    private net.quatenex.szxy.android.entity.column.Column toDialogColumn(Column column) {
        net.quatenex.szxy.android.entity.column.Column dialogColumn = new net.quatenex.szxy.android.entity.column.Column();
        dialogColumn.setPictureUrl(column.getPictureUrl());
        dialogColumn.setThirdPartUrl(column.getRemark());
        dialogColumn.setNeedToken(column.isNeedToken() ? 1 : 0);
        dialogColumn.setTitle(column.getTitle());
        dialogColumn.setNickname(column.getTitle());
        return dialogColumn;
    }

    /**
     * 用户未登录时，点击后跳转到登录界面
     */
    public View.OnClickListener ToLoginActivity() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.setClass(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        };
        return onClickListener;
    }

    @Override
    public void handleCall(int command, Object... data) {
        super.handleCall(command, data);
        switch (command) {
            case 2:
                etohGridViewAdapter.notifyDataSetChanged(true);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
