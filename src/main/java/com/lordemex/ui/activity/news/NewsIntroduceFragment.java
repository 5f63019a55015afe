/*
 * Shows a course's introduction as a list header above a pull-to-refresh list of paged comments.
 * onCreateView inflates the list and header, schedules the header fill from course and registers a
 * broadcast receiver. onActivityCreated then requests the recommended videos and the first comment
 * page by id. Pull-down reloads page 1 and replaces the comments, while pull-up requests the next
 * page and appends it. The fields currPage, isRefresh, noData and commentList are shared by the
 * network callbacks, the refresh handlers, the receiver and the adapter, which reads them directly
 * on each redraw.
 */
package com.lordemex.ui.activity.news;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseFragment;
import com.lordemex.ui.activity.mine.HomePageV2Act;
import com.lordemex.ui.bean.entity.NewsCourse;
import com.lordemex.ui.bean.entity.NewsTab;
import com.lordemex.ui.http.api.NewsApi;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.util.AsyncCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

@SuppressLint({"NewApi", "ValidFragment"})
public class NewsIntroduceFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
    private View baseView;
    private PullToRefreshListView listView;
    private IntroduceAdapter adapter;
    private List<NewsTab> tabList;
    private List<NewsTab.Comment> commentList = new ArrayList<>();
    // One-based comment page number. Pull-up raises it before requesting, and an empty or failed
    // later page lowers it again.
    private int currPage = 1;
    // Course id sent with both list requests, taken from course or from the saved state.
    private String id="";
    private static String num="";
    private LinearLayout recommentLayout,footNoDataLayout;
    private ImageView videoIcon01, videoIcon02,portraitIv;
    private TextView videoTv01, videoTv02,commentTv,titleTv,readTv,nameTv,dutyTv,contextTv,courseTv01,courseTv02,unfoldTv;
    private RelativeLayout courseLayout;
    private LinearLayout introduceLayout;
    private View view;
    // True when the pending comment request came from pull-down, so onSuccess replaces the list
    // instead of appending to it.
    private boolean isRefresh;
    private  BroadcastReceiver receiver;
    // When true, the adapter reports one hidden placeholder row instead of commentList.
    private boolean noData=false;
    // The system rebuilds the fragment through this one: course and id come back from the saved
    // state, and comentNum stays null.
    public NewsIntroduceFragment(){}
    private SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
    @SuppressLint("NewApi")
    public NewsIntroduceFragment(NewsCourse course,CommentNum num) {
        this.course=course;
        comentNum=num;
        id=course.id;
    }
    // Opens the profile of the commenter whose uid getView stored as the avatar's tag.
    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String uid = (String) v.getTag();
            startActivity(new Intent(getActivity(), HomePageV2Act.class).putExtra("EXTRA_USER_ID", uid));
        }
    };
    // Flipped by each scroll broadcast. It starts false, so the first broadcast scrolls to the
    // top.
    private boolean isFirstClick=false;
    public CommentNum comentNum;
    private NewsCourse course;
    // Implemented by the host to receive the server's comment total, as a string, every time a
    // comment page succeeds.
    public interface CommentNum{
        void setCommentNum(String num);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On recreation the saved course and id take the place of the values the no-argument
        // constructor leaves unset.
        if (savedInstanceState != null) {
            course = (NewsCourse) savedInstanceState.getSerializable("course");
            id = savedInstanceState.getString("id");
        }
        baseView=inflater.inflate(R.layout.fragment_new_introduce,null);
        listView= (PullToRefreshListView) baseView.findViewById(R.id.fragment_news_list_view);
        // BOTH enables pull-down (reload from page 1) and pull-up (load the next page).
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        // The header holds the course details, the recommendations, the comment count and the
        // empty-list footer, so its views are looked up in view rather than baseView.
        listView.getRefreshableView().addHeaderView(view=LayoutInflater.from(getActivity()).inflate(R.layout.item_news_introduce_head,null));
        introduceLayout= (LinearLayout) view.findViewById(R.id.fragment_new_introduce_layout);
        courseLayout= (RelativeLayout) view.findViewById(R.id.fragment_new_introduce_course_context_layout);
        recommentLayout= (LinearLayout) view.findViewById(R.id.fragment_new_introduce_recomment_layout);
        footNoDataLayout = (LinearLayout) view.findViewById(R.id.foot_view_no_data_layout);
        portraitIv= (ImageView) view.findViewById(R.id.fragment_new_introduce_portrait);
        titleTv= (TextView) view.findViewById(R.id.act_video_title_tv);
        readTv= (TextView) view.findViewById(R.id.act_video_read_tv);
        nameTv= (TextView) view.findViewById(R.id.fragment_new_introduce_name_tv);
        dutyTv= (TextView) view.findViewById(R.id.fragment_new_introduce_duty_tv);
        contextTv= (TextView) view.findViewById(R.id.fragment_new_introduce_context_tv);
        courseTv01= (TextView) view.findViewById(R.id.fragment_new_introduce_course_context_tv01);
        courseTv02= (TextView) view.findViewById(R.id.fragment_new_introduce_course_context_tv02);
        unfoldTv= (TextView) view.findViewById(R.id.fragment_new_introduce_unfold_tv);
        // The unfold link and both video icons send their clicks to onClick below.
        unfoldTv.setOnClickListener(this);
        videoIcon01 = (ImageView) view.findViewById(R.id.fragment_new_introduce_video_icon01);
        videoIcon01.setOnClickListener(this);
        videoIcon02 = (ImageView) view.findViewById(R.id.fragment_new_introduce_video_icon02);
        videoIcon02.setOnClickListener(this);
        videoTv01 = (TextView) view.findViewById(R.id.fragment_new_introduce_video_tv01);
        videoTv02 = (TextView) view.findViewById(R.id.fragment_new_introduce_video_tv02);
        commentTv= (TextView) view.findViewById(R.id.fragment_new_introduce_video_comment_tv);
        // The header fill is deferred 300 ms after inflation. It reads course, which the
        // two-argument constructor or the saved state sets.
        titleTv.postDelayed(new Runnable() {
            @Override
            public void run() {
                initView();
            }
        },300);
        registerReceivers();
        return baseView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("course", course);
        outState.putString("id", id);
    }
    // Fills the header from course and does nothing when course is null.
    private void initView(){
        if(course!=null){
            titleTv.setText(course.title);
            // The count is the sum of two numeric strings: base_views "100" and real_views "23"
            // show "123人观看过". A non-numeric value throws NumberFormatException.
            readTv.setText((Integer.valueOf(course.base_views)+Integer.valueOf(course.real_views))+"人观看过");
            // "1" shows introduceLayout only and hides the unfold link, "2" shows courseLayout
            // only, and "3" shows both. Any other value keeps the layout's default visibility.
            if(course.intro_show.equals("1")){
                introduceLayout.setVisibility(View.VISIBLE);
                courseLayout.setVisibility(View.GONE);
                unfoldTv.setVisibility(View.GONE);
            }else if(course.intro_show.equals("2")){
                courseLayout.setVisibility(View.VISIBLE);
                introduceLayout.setVisibility(View.GONE);
            }else if(course.intro_show.equals("3")){
                introduceLayout.setVisibility(View.VISIBLE);
                courseLayout.setVisibility(View.VISIBLE);
            }
            // An empty lecturer field keeps whatever text the layout already has.
            if(!TextUtils.isEmpty(course.lecturer)){
                nameTv.setText(course.lecturer);
            }
            if(!TextUtils.isEmpty(course.lecturer_title)){
                dutyTv.setText(course.lecturer_title);
            }
            if(!TextUtils.isEmpty(course.lecturer_intro)){
                contextTv.setText(course.lecturer_intro);
            }
            // Rounds the avatar with a 35 dp radius and shows the default avatar while it loads or
            // when loading fails.
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setRadius(SizeUtils.dip2px(35.0F))
                    .setLoadingDrawableId(R.mipmap.ic_default_avatar)
                    .setFailureDrawableId(R.mipmap.ic_default_avatar)
                    .setImageScaleType(ImageView.ScaleType.FIT_XY)
                    .build();
            x.image().bind(portraitIv, course.avatar, imageOptions);
            // Both views get the same text. courseTv01 is the collapsible copy and courseTv02 is
            // the full copy that onClick swaps in.
            if(!TextUtils.isEmpty(course.introduce)){
                courseTv01.setText(course.introduce);
                courseTv02.setText(course.introduce);
            }
            // Collapse long introductions to four lines once the text has been laid out
            courseTv01.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A text laid out in 6 lines is cut to 4 with an ending ellipsis and the
                    // unfold link is shown. At 4 lines or fewer the link stays hidden.
                    if(courseTv01.getLineCount()>4){
                        courseTv01.setMaxLines(4);
                        courseTv01.setEllipsize(TextUtils.TruncateAt.END);
                        unfoldTv.setVisibility(View.VISIBLE);
                    }else{
                        unfoldTv.setVisibility(View.GONE);
                    }
                }
            },500);
        }
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requests start only after the view exists, so their callbacks can write into header
        // views that are already found.
        initData();
    }

    private void initData() {
        if(id!=null){
            requestRecommendList();
            requestCommentList();
        }
    }
    public void requestRecommendList(){
        // Fetches recommendations for this course, which fill up to two video slots in the header.
        NewsApi.recommendList("2",id, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                tabList= (List<NewsTab>) obj;
                ImageOptions imageOptions=new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY).build();
                // Two items fill both slots and one item hides the second slot. A null or empty
                // result, or more than two items, hides the whole section.
                if(tabList!=null&&tabList.size()==2){
                    x.image().bind(videoIcon01, tabList.get(0).cover, imageOptions);
                    videoTv01.setText(tabList.get(0).title);
                    x.image().bind(videoIcon02, tabList.get(1).cover, imageOptions);
                    videoTv02.setText(tabList.get(1).title);
                }else if(tabList!=null&&tabList.size()==1){
                    x.image().bind(videoIcon01, tabList.get(0).cover, imageOptions);
                    videoTv01.setText(tabList.get(0).title);
                    videoIcon02.setVisibility(View.GONE);
                    videoTv02.setVisibility(View.GONE);
                }else{
                    recommentLayout.setVisibility(View.GONE);
                }
            }
        });
    }
    public void requestCommentList(){
        // Requests page currPage for this course. Both success and failure end the pull-to-refresh
        // animation.
        NewsApi.commentList(currPage, "2", id,new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                listView.onRefreshComplete();
                NewsTab result= (NewsTab) obj;
                commentTv.setText("热门评论 （"+result.tptalCount+"）");
                if(comentNum!=null){
                    comentNum.setCommentNum(result.tptalCount);
                }
                // A non-empty page either replaces the list (pull-down) or is appended to it. The
                // append case covers pull-up and the reload after posting, which clears the list
                // first.
                if(result!=null&&result.list.size()>0){
                    if(isRefresh){
                        if(commentList!=null){
                            commentList.clear();
                        }
                        // The response's own list becomes commentList, so later pull-ups append to
                        // that object.
                        commentList=result.list;
                    }else{
                        commentList.addAll(result.list);
                    }
                    noData=false;
                    footNoDataLayout.setVisibility(View.GONE);
                    initAdapter();
                }else{
                    // An empty first page resets the list and the adapter, while an empty later
                    // page keeps the rows already shown.
                    if(currPage==1){
                        if(result!=null&&result.list.size()==0){
                            // noData makes the adapter report one row that it renders as GONE, and
                            // the footer shows the empty message instead.
                            noData=true;
                            footNoDataLayout.setVisibility(View.VISIBLE);
                        }else{
                            footNoDataLayout.setVisibility(View.GONE);
                            noData=false;
                        }
                        if(commentList!=null){
                            commentList.clear();
                        }
                        commentList=result.list;
                    initAdapter();
                    }else{
                        UIUtils.toastShort("无更多数据");
                        // Empty page: step back so the next load retries the same page
                      currPage--;
                    }
                }
            }
            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                listView.onRefreshComplete();
                if(!isRefresh&&currPage>1){
                    currPage--;
                }
            }
        });
    }
    // Creates and attaches the adapter on first use. Later calls only notify it, because it reads
    // commentList and noData on every redraw.
    private void initAdapter() {
        if(adapter==null){
            adapter=new IntroduceAdapter();
            listView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fragment_new_introduce_unfold_tv:
                // isShown tells the collapsed state (courseTv01 visible) from the expanded one.
                // The label and icon switch between 展开 and 收起 to match.
                if(courseTv01.isShown()){
                    courseTv01.setVisibility(View.GONE);
                    courseTv02.setVisibility(View.VISIBLE);
                    unfoldTv.setText("收起");
                    unfoldTv.setCompoundDrawablesWithIntrinsicBounds( null,null,getResources().getDrawable(R.mipmap.icon_train_video_pack),null);
                }else{
                    courseTv01.setVisibility(View.VISIBLE);
                    courseTv02.setVisibility(View.GONE);
                    unfoldTv.setText("展开");
                    unfoldTv.setCompoundDrawablesWithIntrinsicBounds( null,null,getResources().getDrawable(R.mipmap.icon_train_video_expand),null);
                }
                break;
            case R.id.fragment_new_introduce_video_icon01:
                // Opens the video player with the url, id and cover of the first recommendation,
                // but only when its url and id are present.
                if(tabList!=null&&tabList.get(0).video_url!=null&&tabList.get(0).id!=null)
                startActivity(new Intent(getActivity(), NewsVideoAct.class).putExtra("video_url",tabList.get(0).video_url).putExtra("video_id",tabList.get(0).id).putExtra("video_banner",tabList.get(0).cover));
                break;
            case R.id.fragment_new_introduce_video_icon02:
                if(tabList!=null&&tabList.get(1).video_url!=null&&tabList.get(1).id!=null)
                    startActivity(new Intent(getActivity(), NewsVideoAct.class).putExtra("video_url",tabList.get(1).video_url).putExtra("video_id",tabList.get(1).id).putExtra("video_banner",tabList.get(1).cover));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Clears and redraws the list at once, then requests page 1 with isRefresh set so that the
        // response replaces the list.
        currPage=1;
        isRefresh=true;
        commentList.clear();
        initAdapter();
        requestCommentList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The page is advanced before the request. onSuccess or onFail lowers it again if nothing
        // new arrives.
        currPage++;
        isRefresh=false;
        requestCommentList();
    }
    // Builds the comment rows from commentList, or a single hidden row while noData is set.
    public class IntroduceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return noData?1:commentList.size();
        }

        @Override
        public NewsTab.Comment getItem(int position) {
            // Returns null for the placeholder row, so getView reads an item only when noData is
            // false.
            return noData?null:commentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IntroduceHolder holder;
            // Inflates a row only when none is recycled and caches its child views in a holder
            // stored as the row's tag.
            if (convertView == null) {
                holder = new IntroduceHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_news_introduce, null);
                holder.pictureIv = (ImageView) convertView.findViewById(R.id.item_news_introduce_picture);
                holder.nameTv = (TextView) convertView.findViewById(R.id.item_news_introduce_name_tv);
                holder.contextTv = (TextView) convertView.findViewById(R.id.item_news_introduce_context_tv);
                holder.timeTv = (TextView) convertView.findViewById(R.id.item_news_introduce_time_tv);
                convertView.setTag(holder);
            } else {
                holder = (IntroduceHolder) convertView.getTag();
            }
            if(noData){
                // The placeholder row is GONE, so only the footer's empty message is visible.
                convertView.setVisibility(View.GONE);
            }else{
                convertView.setVisibility(View.VISIBLE);
                NewsTab.Comment tab=getItem(position);
                holder.nameTv.setText(tab.nick_name);
                holder.contextTv.setText(tab.content);
                // addtime is in seconds. Multiplying by 1000L gives milliseconds in long
                // arithmetic for the formatter.
                holder.timeTv.setText(format.format(tab.addtime*1000L));
                ImageOptions imageOptions = new ImageOptions.Builder()
                        .setRadius(SizeUtils.dip2px(18.0F))
                        .setCrop(true)
                        .setLoadingDrawableId(R.mipmap.ic_auth_user)
                        .setFailureDrawableId(R.mipmap.ic_auth_user)
                        .setImageScaleType(ImageView.ScaleType.FIT_XY)
                        .build();
                x.image().bind(holder.pictureIv, tab.avatar, imageOptions);
                // The tag and listener are set on every bind because recycled rows carry the
                // previous comment's uid.
                holder.pictureIv.setTag(tab.uid);
                holder.pictureIv.setOnClickListener(clickListener);
            }
            return convertView;
        }

        class IntroduceHolder {
            ImageView pictureIv;
            TextView nameTv,contextTv,timeTv;
        }
    }
    // Creates the receiver on first use and registers it with the host activity for three actions.
    private void registerReceivers() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    switch (action) {
                      case  "com.lordemex.ui.video_comment_num":
                            // Alternate between scrolling to the top and to position 4
                            isFirstClick=isFirstClick?false:true;
                          if(isFirstClick){
                              listView.getRefreshableView().smoothScrollToPosition(0);
                          }else{
                              listView.getRefreshableView().smoothScrollToPosition(4);
                          }
                            break;
                        // After a comment is posted, empties the list and loads page 1. With
                        // isRefresh false, the response is appended to the emptied list.
                        case  "com.lordemex.ui.video_comment_success":
                            commentList.clear();
                            isRefresh=false;
                            noData=false;
                            currPage=1;
                            footNoDataLayout.setVisibility(View.GONE);
                            initAdapter();
                            requestCommentList();
                            break;
                        case  "count_num":
                            // Requires course to be set by the two-argument constructor or the
                            // saved state.
                            addCount(course.id);
                            break;
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lordemex.ui.video_comment_num");
        filter.addAction("com.lordemex.ui.video_comment_success");
        filter.addAction("count_num");
        getActivity().registerReceiver(receiver, filter);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
    }
    // Reports one view of the given course id to the server and ignores the response. It is
    // static, so it needs no fragment instance.
    public static void addCount(final String id){
    NewsApi.count(id,"course", new AsyncCallback() {
        @Override
        public void onSuccess(Object obj) {
        }
    });
}
}
