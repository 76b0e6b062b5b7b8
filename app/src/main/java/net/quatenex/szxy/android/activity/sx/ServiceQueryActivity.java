/*
 * Lets the user pick a year and a month from two drop-down lists, checks that the pick lies within
 * the last six months, then runs CalledMinutesTask for that month and shows the returned message
 * counts and family-call minutes. onCreate wires the listeners before it reads the current year
 * and month, but the listeners only read those fields when clicked, so the values are in place by
 * then. The year and month popups write selectedYear and selectedMonth, and the query button
 * checks them, with 0 meaning nothing has been picked yet.
 */
package net.quatenex.szxy.android.activity.sx;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.textviewhtml.TextViewHtmlUtils;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter.list.NumberAdapter;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.sx.TrafficInfo;
import net.quatenex.szxy.android.task.CalledMinutesTask;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.NetworkUtils;

/**
 * 业务量查询界面活动类
 */
public class ServiceQueryActivity extends BaseActivity{

    @InjectView(R.id.returnBtn)
    private Button backButton;
    @InjectView(R.id.title)
    private TextView titleText;
    @InjectView(R.id.yearInput)
    private TextView yearInput;
    @InjectView(R.id.monthInput)
    private TextView monthInput;
    @InjectView(R.id.yearSelectBtn)
    private ImageButton yearSelectBtn;
    @InjectView(R.id.monthSelectBtn)
    private ImageButton monthSelectBtn;
    @InjectView(R.id.queryBtn)
    private Button queryBtn;
    @InjectView(R.id.jxhdmessageCountText)
    private TextView jxhdCountText;
    @InjectView(R.id.jxhdmessageCount)
    private TextView jxhdCount;
    @InjectView(R.id.paqdmessageCountText)
    private TextView paqdCountText;
    @InjectView(R.id.paqdmessageCount)
    private TextView paqdCount;
    @InjectView(R.id.phoneTimeResult)
    private TextView phoneTimeResult;

    private PopupWindow yearPopup;
    private PopupWindow monthPopup;
    private ListView yearListView;
    private ListView monthListView;
    /**
     * 0 means no year has been picked yet; the query button refuses to run until the year list
     * stores a real year here.
     */
    private int selectedYear = 0;
    private int selectedMonth = 0;
    /**
     * Filled in onCreate from DateUtils2; it bounds both the year list and the six-month check in
     * the query button.
     */
    private int currentYear = 0;
    private int currentMonth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.query_business);
        initViews();
        currentYear = DateUtils2.currentYear();
        currentMonth = DateUtils2.currentMonth();
    }


    private void initViews() {
        titleText.setText("业务量查询");
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ServiceQueryActivity.this.finish();
            }
        });
        yearInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showYearPopup();
            }
        });
        yearSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showYearPopup();
            }
        });
        monthInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonthPopup();
            }
        });
        monthSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonthPopup();
            }
        });
        queryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedYear==0){
                    ToastUtils.displayTextShort(ServiceQueryActivity.this,"请选择年份");
                }else if(selectedMonth==0){
                    ToastUtils.displayTextShort(ServiceQueryActivity.this,"请选择月份");
                }else if(selectedYear==currentYear?(currentMonth-selectedMonth>5||selectedMonth>currentMonth):(selectedMonth-currentMonth<7)){
                    ToastUtils.displayTextShort(ServiceQueryActivity.this,"只能查最近6个月的业务量，请重新选择");
                }else {
                    // Built from the logged-in user and passed as the task's execute argument; the
                    // year and month go through the constructor instead.
                    KeyValuePair keyValuePair = new KeyValuePair(getCurrentUser());
                    CalledMinutesTask task = new CalledMinutesTask(ServiceQueryActivity.this,selectedYear,selectedMonth);
                    task.setSuccessCallback(new SuccessCallback() {
                        @Override
                        public void onSuccess(Result result) {
                            // The result object is cast to TrafficInfo. The labels stay hidden
                            // until the first successful result makes them visible, and each
                            // number is wrapped in a green font tag that TextViewHtmlUtils renders
                            // as HTML.
                            TrafficInfo trafficInfo = (TrafficInfo)result.getObject();
                            jxhdCountText.setVisibility(View.VISIBLE);
                            paqdCountText.setVisibility(View.VISIBLE);
                            TextViewHtmlUtils.setTextByHtml(jxhdCount,"<font color='#2eaf10'>"+trafficInfo.getMessageTypeSmsCount()+"</font>条");
                            TextViewHtmlUtils.setTextByHtml(paqdCount,"<font color='#2eaf10'>"+trafficInfo.getStakeoutSmsCount()+"</font>条");
                            TextViewHtmlUtils.setTextByHtml(phoneTimeResult,"亲情通话分钟数共<font color='#2eaf10'>"+trafficInfo.getTotalFamilyPhoneTime()
                                    +"</font>分钟，已使用亲情通话<font color='#2eaf10'>"+trafficInfo.getUseredFamilyPhoneTime()+"</font>分钟");
                        }
                    });
                    task.execute(keyValuePair);
                }
            }
        });
    }

    /**
     * Builds a fresh popup on each call and drops it below the month field with the months 1 to
     * 12. Tapping an entry closes it and stores that month in selectedMonth and in the field text.
     */
    protected void showMonthPopup() {
        monthPopup = createPopupWindow();
        monthListView = (ListView)monthPopup.getContentView().findViewById(R.id.listView);
        monthListView.setDividerHeight(0);
        if (monthPopup.isShowing()) {
            monthPopup.dismiss();
            return;
        }
        // The width is the month input's width plus the year select button's width, replacing the
        // 10 dp width set in createPopupWindow.
        int width = monthInput.getWidth()+yearSelectBtn.getWidth();
        monthPopup.setWidth(width);
        monthPopup.showAsDropDown(monthInput, 0, 0);
        final List<Integer> months = new ArrayList<Integer>();
        for (int i = 1; i <=12 ; i++) {
            months.add(i);
        }
        NumberAdapter adapter = new NumberAdapter(this,months);
        monthListView.setAdapter(adapter);
        monthListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                monthPopup.dismiss();
                selectedMonth = months.get(position);
                monthInput.setText(""+months.get(position));
            }
        });
    }

    /**
     * Same flow as showMonthPopup, but the list holds only last year and this year, in that order.
     */
    protected void showYearPopup() {
        yearPopup = createPopupWindow();
        yearListView = (ListView)yearPopup.getContentView().findViewById(R.id.listView);
        yearListView.setDividerHeight(0);
        if (yearPopup.isShowing()) {
            yearPopup.dismiss();
            return;
        }
        int width = yearInput.getWidth()+yearSelectBtn.getWidth();
        yearPopup.setWidth(width);
        yearPopup.showAsDropDown(yearInput, 0, 0);
        final List<Integer> years = new ArrayList<Integer>();
        // These are the only two years that can be picked; the query check treats any year other
        // than currentYear as the previous year.
        years.add(currentYear-1);
        years.add(currentYear);
        NumberAdapter adapter = new NumberAdapter(this,years);
        yearListView.setAdapter(adapter);
        yearListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                yearPopup.dismiss();
                selectedYear = years.get(position);
                yearInput.setText(""+years.get(position));
            }
        });
    }

     /**
     * 创建一个PopupWindow
     */
    @SuppressWarnings("deprecation")
    private PopupWindow createPopupWindow() {
        // The 10 dp width is only a starting value, since each caller sets the real width before
        // showing the popup; the height wraps the list.
        View popView = getLayoutInflater().inflate(R.layout.popupwindow_list, null);
        PopupWindow popWin = new PopupWindow(popView, NetworkUtils.dpToPx(10.0F, this), ViewGroup.LayoutParams.WRAP_CONTENT);
        popWin.setContentView(popView);
        // Focusable so the list takes touch and key focus while shown. The deprecation warning
        // suppressed above comes from Resources.getDrawable(int).
        popWin.setFocusable(true);
        popWin.setBackgroundDrawable(getResources().getDrawable(R.drawable.apptype_select_popup_window));
        return popWin;
    }
}
