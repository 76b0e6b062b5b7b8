/*
 * One answer page: a WrapWebView that holds a scrollable HTML view with a hidden top bar, plus a
 * footer behind it. setQuestion stores the question, answer HTML, extra info and book title and
 * then renders. renderContent returns early while the fragment is not added, so values set before
 * attachment are drawn when onCreateView calls renderContent. The scroll checks answer the
 * WrapWebView's CheckListener queries and the activity's isContentAtTop test.
 */
package com.obbelix.search.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelix.common.activity.BaseFragment;
import com.obbelix.common.utils.DensityUtils;
import com.obbelix.common.utils.HtmlUtil;
import com.obbelix.common.views.CommHtmlView;
import com.obbelix.common.views.WrapWebView;
import com.obbelix.sdk.R;

/**
 * 题目答案页显示fragment
 */
@SuppressLint("ValidFragment")
public class FeedSearchFragment extends BaseFragment implements
        CommHtmlView.OnOverrideUrlLoadingListener, WrapWebView.CheckListener {
    private CommHtmlView htmlView;

    private String questionText;

    private String answerHtml;

    private String extraInfo;
    private String bookTitle;

    private WrapWebView wrap;
    private android.view.View topBar;
    private android.widget.TextView topTxt;
    private android.widget.ScrollView scrollView;
    private LinearLayout webviewWrap;

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        android.view.View vi = inflater.inflate(R.layout.fragment_feed_anwer, null);
        wrap = (WrapWebView) vi.findViewById(R.id.skin_feedwrap_layout);

        android.view.View contentview = inflater.inflate(R.layout.feed_answer_webview, null);
        topBar = contentview.findViewById(R.id.skin_top_classic);
        topTxt = (TextView) contentview.findViewById(R.id.skin_top_classic_info);
        scrollView = (android.widget.ScrollView) contentview.findViewById(R.id.skin_scroll_view);
        webviewWrap = (LinearLayout) contentview.findViewById(R.id.layout_wrap);
        wrap.setContent(contentview);

        // The footer becomes the wrapper's back content, with its bottom height set to 80 dp
        // converted to pixels.
        android.view.View footer = inflater.inflate(R.layout.feed_foot, null);
        wrap.setBackContent(footer);
        wrap.setBottomHeight(DensityUtils.dipToPx(getActivity(), 80.0F));
        wrap.setChecklister(this);

        htmlView = (CommHtmlView) contentview.findViewById(R.id.feed_search_result_webview);
        // Long clicks go to AnswerLongClickListener, and overridden URL loads come back to
        // onOverrideUrl.
        htmlView.setOnLongClickListener(new AnswerLongClickListener(this));
        htmlView.setOverrideUrlLoadingListener(this);

        // This draws any values stored by setQuestion before the view existed.
        renderContent();
        return vi;
    }

    /**
     * 展示答案内容
     */
    private void renderContent() {
        // Calls made before the fragment is attached return here and leave the stored values to
        // onCreateView.
        if (!isAdded()) {
            return;
        }
        // A bookTitle that was never set shows as "null" in this text, but the bar is hidden right
        // after.
        topTxt.setText("查看 《" + bookTitle + " 》更多资料");

        topBar.setVisibility(View.GONE);
        StringBuffer stringBuffer = new StringBuffer();
        // Without an answer, a fixed fallback message is shown instead. The section header is
        // added only when a real answer exists.
        if (answerHtml == null) {
            answerHtml = "哈哈，答案跑丢了<br>退出应用再次打开，答案立即屁颠屁颠的回来<br>快来试试！！！";
        } else {
            stringBuffer.append("<h4 class=\"section-header\">");
            stringBuffer.append("题目");

            stringBuffer.append("</h4>");
        }

        stringBuffer = stringBuffer.append(HtmlUtil.buildBody(questionText, answerHtml));
        htmlView.loadContent(stringBuffer.toString(), questionText);
    }


    public void setQuestion(String q, String anwer, String extra, String bookTitle) {
        questionText = q;
        answerHtml = anwer;
        extraInfo = extra;
        this.bookTitle = bookTitle;
        renderContent();
    }

    @Override
    public void onDestroy() {
        // The web view is stopped and destroyed before the base class finishes tearing the
        // fragment down.
        if (htmlView != null) {
            htmlView.stopLoading();
            htmlView.destroy();
        }
        super.onDestroy();
    }


    @Override
    public boolean isScrolledToBottom() {
        // The zoom scale, floored at 1, is the slack in pixels. With content 2000 px tall, a
        // scroll view 800 px tall and scrollY 1199, the remaining 1 px is within the slack, so the
        // page counts as scrolled to the bottom.
        float scale = htmlView.getScale();
        if (scale <= 1.0f) {
            scale = 1.0f;
        }
        // Content no taller than the scroll view always counts as at the bottom.
        return (webviewWrap.getHeight() - scrollView.getHeight() - scrollView.getScrollY() <= scale)
                || webviewWrap.getHeight() <= scrollView.getHeight();
    }

    public boolean isScrolledToTop() {

        // Both the inner scroll view and the wrapper must be at their top. This is false before
        // onCreateView has set scrollView.
        return scrollView !=null && scrollView.getScrollY() == 0 && wrap.isAtTop();
    }

    public void scrollToTop() {
        if (scrollView!=null && scrollView.getScrollY() != 0) {

            scrollView.scrollTo(0, 0);
        }
    }

    @Override
    public void onOverrideUrl(String url) {
        if (!isAdded()) {
            return;
        }
    }

}
