/*
 * Lists AutoItem entries in one of two modes chosen by the starting Intent. When
 * NEWS_TEST_LIST_EXAM is present, it loads exam entries through NewsApi.examList with a type
 * derived from the title; otherwise it loads entries through NewsApi.dautmList for the
 * NEWS_TEST_LIST_ID value. Both loaders share currPage, isRefresh and newsList with the pull
 * handlers. The inner TestAdapter reads newsList directly, so initAdapter attaches it once and
 * later only notifies it. A tapped row opens the exam URL in H5Act, or, for other entries, a PDF
 * reader or an online document viewer depending on the file extension.
 */
package com.lordemex.ui.activity.news;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.bean.entity.AutoItem;
import com.lordemex.ui.html.H5Act;
import com.lordemex.ui.html.PDFReadAct;
import com.lordemex.ui.http.api.NewsApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

public class NewsTestListAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    private PullToRefreshListView listView;
    /**
     * Page number sent to both APIs; pull-down resets it to 1, and pull-up raises it by one.
     */
    private int currPage = 1;
    private DefaultView defaultView;
    private boolean isRefresh;
    /**
     * TestAdapter reads this field on every call, so replacing the reference in a callback still
     * reaches the adapter.
     */
    private List<AutoItem> newsList = new ArrayList<AutoItem>();
    private String title;
    private TestAdapter adapter;
    public static final String NEWS_TEST_LIST_TITLE = "news_test_list_title";
    public static final String NEWS_TEST_LIST_ID = "news_test_list_id";
    /**
     * Only the presence of this extra is checked; its value is never read.
     */
    public static final String NEWS_TEST_LIST_EXAM = "news_test_list_exam";
    /**
     * Stays empty when the Intent carries no NEWS_TEST_LIST_ID.
     */
    private String id = "";
    /**
     * Set once in initData; it picks the loader, the click target and the row layout.
     */
    private boolean isExam = false;
    /**
     * Stays "0" when the exam title matches neither known text.
     */
    private String type = "0";

    @Override
    protected void initView() {
        super.initView();

        // Reuses the fragment_news layout and its ids from NewsListFragment.
        setContentView(R.layout.fragment_news);
        listView = (PullToRefreshListView) findViewById(R.id.fragment_news_lv);
        // Both pull-down (reload) and pull-up (next page) are enabled.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        defaultView = (DefaultView) findViewById(R.id.fragment_news_default);
    }
    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
    }

    @Override
    protected void initData() {
        super.initData();
        if (getIntent().hasExtra(NEWS_TEST_LIST_TITLE)) {
            title = getIntent().getStringExtra(NEWS_TEST_LIST_TITLE);
            if (title != null) {
                setTitleContent(title);
            }
        }
        if (getIntent().hasExtra(NEWS_TEST_LIST_ID)) {
            id = getIntent().getStringExtra(NEWS_TEST_LIST_ID);
        }
        // Exam mode compares title, so the title extra has to be present as well. For example,
        // "已测试的题目" gives type "2", and "未测试的题目" gives type "1".
        if (getIntent().hasExtra(NEWS_TEST_LIST_EXAM)) {
            if(title.equals("已测试的题目")){
                type = "2";
            }else if(title.equals("未测试的题目")) {
                type = "1";
            }
            isExam = true;
            requestExamList();
        } else {
            isExam = false;
            requestNews();
        }
    }

    private void requestNews() {
        // Sends the current page and id; the callback merges the result exactly as requestExamList
        // does.
        NewsApi.dautmList(currPage, id, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                defaultView.hideView();
                listView.onRefreshComplete();
                List<AutoItem> result = (List<AutoItem>) obj;
                // A non-empty result replaces the list on refresh and appends on pull-up; for
                // example, 20 rows plus a 10-row page become 30.
                if (result.size() > 0) {
                    if (isRefresh) {
                        if (newsList != null) {
                            newsList.clear();
                        }
                        newsList = result;
                    } else {
                        newsList.addAll(result);
                    }
                    initAdapter();
                } else {
                    // An empty page 1 shows showView(2) with an empty list. An empty later page
                    // toasts and steps back, so the next pull-up asks for the same page.
                    if (currPage == 1) {
                        defaultView.showView(2);
                        if (newsList != null) {
                            newsList.clear();
                        }
                        newsList = result;
                        initAdapter();
                    } else {
                        UIUtils.toastShort("无更多数据");
                        currPage--;
                    }

                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                // Steps back after a failed later page; for example, a failed page 3 leaves
                // currPage at 2 for the retry.
                if (currPage > 1) {
                    currPage--;
                }
                if (ret == -11) {
                    defaultView.showView(1);
                }
                listView.onRefreshComplete();
            }
        });
    }

    private void requestExamList() {
        // Same page handling as requestNews, with the exam type and id added to the request.
        NewsApi.examList(currPage, type,id, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                defaultView.hideView();
                listView.onRefreshComplete();
                List<AutoItem> result = (List<AutoItem>) obj;
                if (result.size() > 0) {
                    if (isRefresh) {
                        if (newsList != null) {
                            newsList.clear();
                        }
                        newsList = result;
                    } else {
                        newsList.addAll(result);
                    }
                    initAdapter();
                } else {
                    if (currPage == 1) {
                        defaultView.showView(2);
                        if (newsList != null) {
                            newsList.clear();
                        }
                        newsList = result;
                        initAdapter();
                    } else {
                        UIUtils.toastShort("无更多数据");
                        currPage--;
                    }

                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                if (currPage > 1) {
                    currPage--;
                }
                if (ret == -11) {
                    defaultView.showView(1);
                }
                listView.onRefreshComplete();
            }
        });
    }
    /**
     * Because TestAdapter reads newsList itself, only the first call attaches it; later calls just
     * notify.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new TestAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - listView.getRefreshableView().getHeaderViewsCount();
        // Removes header rows from the position before indexing newsList.
        if (index < newsList.size()) {
            if (isExam) {
                String url = newsList.get(index).url;
                startActivity(new Intent(this, H5Act.class).putExtra("url", url));
            } else {
                String url = newsList.get(index).source_url;
                // Compares the last four characters with ".pdf", case-sensitive; "a/b.pdf" opens
                // PDFReadAct, and "a/b.docx" goes to the online viewer.
                if (".pdf".equals(url.substring(url.length() - 4, url.length()))) {
                    startActivity(new Intent(this, PDFReadAct.class).putExtra("EXTRA_PDF_PATH", url).putExtra("EXTRA_PDF_TITLE", newsList.get(index).name));
                } else {
                    // Uri.encode keeps the file URL's own characters from breaking the viewer's
                    // src parameter.
                    startActivity(new Intent(this, H5Act.class).putExtra("url", "https://view.officeapps.live.com/op/view.aspx?src=" + Uri.encode(url)).putExtra("title", newsList.get(index).name));
                }
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        currPage = 1;
        isRefresh = true;
        newsList.clear();
        // Notifies right away so the emptied list shows while the reload runs.
        initAdapter();
        if (isExam) {
            requestExamList();
        } else {
            requestNews();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Requests the next page. An empty or failed response lowers currPage again.
        currPage++;
        isRefresh = false;
        if (isExam) {
            requestExamList();
        } else {
            requestNews();
        }
    }

    /**
     * Reads newsList and isExam from the enclosing activity on each call, so it always reflects
     * the current field values.
     */
    public class TestAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return newsList.size();
        }

        @Override
        public AutoItem getItem(int position) {
            return newsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TestHolder holder;
            // Finds the row's views only on first inflation and caches them in the tag for
            // recycled rows.
            if (convertView == null) {
                holder = new TestHolder();
                convertView = LayoutInflater.from(NewsTestListAct.this).inflate(R.layout.item_news_test_adapter, null);
                holder.examNumTv = (TextView) convertView.findViewById(R.id.item_news_test_exam_num_tv);
                holder.topicNumTv = (TextView) convertView.findViewById(R.id.item_news_test_topic_num_tv);
                holder.arrowIv = (ImageView) convertView.findViewById(R.id.item_news_test_topic_arrow_iv);
                convertView.setTag(holder);
            } else {
                holder = (TestHolder) convertView.getTag();
            }
            AutoItem item = getItem(position);
            if (isExam) {
                holder.examNumTv.setText(item.title);
                // Html.fromHtml renders the font tag, coloring the completed count inside
                // "completed X / total Y".
                holder.topicNumTv.setText(Html.fromHtml("您已经完成<font color='#3598FE'>" + item.completed_qst_num + "</font>题/总共" + item.qst_num + "题"));
            } else {
                // isExam never changes after initData, so recycled rows never need the arrow shown
                // again.
                holder.arrowIv.setVisibility(View.GONE);
                holder.examNumTv.setText(item.name);
                holder.topicNumTv.setText(item.date + "发布");
            }
            return convertView;
        }

        class TestHolder {
            TextView examNumTv;
            TextView topicNumTv;
            ImageView arrowIv;
        }
    }
}
