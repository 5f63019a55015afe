/*
 * Renders the flat, group-ordered NewsTab list built by the search screen. For each row it
 * compares the item's type label with the previous row's to decide whether to show a group header;
 * that header's "more" link opens NewSearchMoreAct for that category and keyword. The row body
 * switches between a cover-and-stats layout for news and course items and a single text line for
 * exam and material items. Keyword matches in the title are colored through HTML. setDataList must
 * run before the list is drawn, because getView inflates rows with the stored context.
 */
package com.lordemex.ui.activity.news;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.bean.entity.NewsTab;
import com.lordemex.ui.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class NewSearchAdapter extends BaseAdapter {

    /**
     * Starts as an empty list, so getCount returns 0 until setDataList is called.
     */
    private List<NewsTab> dataList = new ArrayList<>();
    private Context context;
    private String keyword;
    private boolean isTitle=false;

    public void setDataList(Context context, List<NewsTab> dataList, String keyword,boolean isTitle) {
        // Keeps the caller's list reference, so changes made by the activity show up after
        // notifyDataSetChanged.
        this.dataList = dataList;
        this.context = context;
        this.keyword = keyword;
        this.isTitle=isTitle;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public NewsTab getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsHolder newsHolder = null;
        // Views are looked up once per inflated row and cached in the tag; recycled rows reuse the
        // holder.
        if (convertView == null) {
            newsHolder = new NewsHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news_search_view, null);

            newsHolder.iconIv = (ImageView) convertView.findViewById(R.id.item_news_view_cover);
            newsHolder.arrowIv = (ImageView) convertView.findViewById(R.id.item_news_view_arrow);
            newsHolder.videoIv=(ImageView)convertView.findViewById(R.id.item_news_view_video);
            newsHolder.titleTv = (TextView) convertView.findViewById(R.id.item_news_title_tv);
            newsHolder.contextTv = (TextView) convertView.findViewById(R.id.item_news_view_title);
            newsHolder.newsTv = (TextView) convertView.findViewById(R.id.item_news_view_type_01);
            newsHolder.readTv = (TextView) convertView.findViewById(R.id.item_news_view_type_02);
            newsHolder.commentTv = (TextView) convertView.findViewById(R.id.item_news_view_from);
            newsHolder.paperTv = (TextView) convertView.findViewById(R.id.item_news_view_paper_tv);
            newsHolder.moreTv = (TextView) convertView.findViewById(R.id.item_news_more_tv);

            newsHolder.titleView = (LinearLayout) convertView.findViewById(R.id.item_news_title_layout);
            newsHolder.dataView = (LinearLayout) convertView.findViewById(R.id.item_news_view_type_layout);

            convertView.setTag(newsHolder);
        } else {
            newsHolder = (NewsHolder) convertView.getTag();
        }

        NewsTab newsTab = getItem(position);
        newsHolder.titleTv.setText(newsTab.type);

        String newType = newsTab.type;
        String oldType;
        // The first row compares against " ", which no type label equals, so it always gets a
        // header. Example: types [news, news, course] show headers on rows 0 and 2.
        if (position - 1 >= 0) {
            oldType = getItem(position - 1).type;
        } else {
            oldType = " ";
        }
        if (!newType.equals(oldType)) {
            newsHolder.titleView.setVisibility(View.VISIBLE);
            // The type and keyword are stored as tags so one shared listener can serve every
            // header. Without the marker, the listener is cleared so a recycled header does not
            // keep an old one.
            if (newsTab.more != null && newsTab.more.equals("查看更多")) {
                newsHolder.moreTv.setVisibility(View.VISIBLE);
                newsHolder.titleView.setTag(R.id.tag_train_type, newsTab.type);
                newsHolder.titleView.setTag(R.id.tag_train_keyword, newsTab.keyword);
                newsHolder.titleView.setOnClickListener(onClickListener);
            } else {
                newsHolder.moreTv.setVisibility(View.GONE);
                newsHolder.titleView.setOnClickListener(null);
            }
        } else {
            newsHolder.titleView.setVisibility(View.GONE);
        }
        // When headers are switched off, this overrides the visibility set above.
        if(!isTitle){
            newsHolder.titleView.setVisibility(View.GONE);
        }
        // Material items carry their text in name; copying it into title lets the highlight code
        // below read title for every type.
        if ((newsTab.type).equals("资料")) {
            newsTab.title = newsTab.name;
        }
        String state;
        // The verb used after the view count: the watch text for course items, the read text for
        // others.
        if ((newsTab.type).equals("课堂")) {
            state = "观看";
            newsHolder.videoIv.setVisibility(View.VISIBLE);
        } else {
            state = "阅读";
            newsHolder.videoIv.setVisibility(View.GONE);
        }
        if (newType.equals("资讯") || newType.equals("课堂")) {
            newsHolder.iconIv.setVisibility(View.VISIBLE);
            newsHolder.dataView.setVisibility(View.VISIBLE);

            newsHolder.arrowIv.setVisibility(View.GONE);
            newsHolder.paperTv.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(newsTab.nr_tag)) {
                newsHolder.newsTv.setVisibility(View.VISIBLE);
                newsHolder.newsTv.setText(newsTab.nr_tag);
            } else {
                newsHolder.newsTv.setVisibility(View.GONE);
            }
            if (newsTab.type.equals("资讯")) {
                // If both counters are empty the text is "0" plus the verb. Otherwise each is
                // parsed with toCount and the two are summed. Example: "12" and "" give 12 plus
                // the verb.
                if (TextUtils.isEmpty(newsTab.checks) && TextUtils.isEmpty(newsTab.real_checks)) {
                    newsHolder.readTv.setText("0" + state);
                } else {
                    newsHolder.readTv.setText((toCount(newsTab.checks) + toCount(newsTab.real_checks)) + state);
                }
            } else {
                if (TextUtils.isEmpty(newsTab.base_views) && TextUtils.isEmpty(newsTab.real_views)) {
                    newsHolder.readTv.setText("0" + state);
                } else {
                    newsHolder.readTv.setText((toCount(newsTab.base_views) + toCount(newsTab.real_views)) + state);
                }
                // Course items use their cover as the thumbnail shown below.
                newsTab.thumb = newsTab.cover;
            }
            if (!TextUtils.isEmpty(newsTab.comments)) {
                newsHolder.commentTv.setText(newsTab.comments + "评");
            } else {
                newsHolder.commentTv.setText("0评");
            }
            if (newsTab.thumb != null && newsTab.thumb.length() > 0) {
                // Loads the image through the xUtils image loader; rows without a thumbnail get
                // the bundled default picture.
                x.image().bind(newsHolder.iconIv, newsTab.thumb, ImageUtils.getImageOptions(9));
            } else {
                newsHolder.iconIv.setImageResource(R.mipmap.ic_def_new_img);
            }
        } else if (newType.equals("考试") || newType.equals("资料")) {
            newsHolder.iconIv.setVisibility(View.GONE);
            newsHolder.dataView.setVisibility(View.GONE);

            newsHolder.paperTv.setVisibility(View.VISIBLE);

            if (newType.equals("考试")) {
                // The exam row shows the completed question count in the highlight color against
                // the total.
                newsHolder.paperTv.setText(Html.fromHtml("您已经完成<font color='#3598FE'>" + newsTab.completed_qst_num + "</font>题/总共" + newsTab.qst_num + "题"));
                newsHolder.arrowIv.setVisibility(View.VISIBLE);
            } else {
                newsHolder.paperTv.setText(newsTab.date+"发布");
                newsHolder.arrowIv.setVisibility(View.GONE);
            }
        }

        // highlight colours every occurrence of the keyword; String.replace matches it literally.
        if (newsTab.title.startsWith(keyword)) {
            // When the title equals the keyword, the whole title is colored. Every other branch
            // that finds the keyword colors each occurrence with highlight.
            if(newsTab.title.equals(keyword)){
                newsHolder.contextTv.setText(Html.fromHtml("<font color='#3598FE'>" + keyword + "</font>"));
            }else{
                newsHolder.contextTv.setText(Html.fromHtml(highlight(newsTab.title)));
            }
        } else if(newsTab.title.endsWith(keyword)) {
            newsHolder.contextTv.setText(Html.fromHtml(highlight(newsTab.title)));
        }else if(newsTab.title.contains(keyword)){
            newsHolder.contextTv.setText(Html.fromHtml(highlight(newsTab.title)));
        }else{
            // No match, so the title is set as plain text without HTML parsing.
            newsHolder.contextTv.setText(newsTab.title);
        }

        return convertView;
    }

    /**
     * An empty or null value counts as 0; otherwise the string is parsed as a decimal integer.
     */
    private static int toCount(String value) {
        return TextUtils.isEmpty(value) ? 0 : Integer.valueOf(value);
    }

    private String highlight(String title) {
        return title.replace(keyword, "<font color='#3598FE'>" + keyword + "</font>");
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Maps the header's type label to the same "1" to "4" codes the search screen uses,
            // and passes along the keyword stored on that header.
            String type = (String) v.getTag(R.id.tag_train_type);
            String keyWord = (String) v.getTag(R.id.tag_train_keyword);
            if (type.equals("资讯")) {
                context.startActivity(new Intent(context, NewSearchMoreAct.class)
                        .putExtra("news_search_type", "1")
                        .putExtra("news_search_keyword", keyWord));
            } else if (type.equals("课堂")) {
                context.startActivity(new Intent(context, NewSearchMoreAct.class)
                        .putExtra("news_search_type", "2")
                        .putExtra("news_search_keyword", keyWord));
            } else if (type.equals("资料")) {
                context.startActivity(new Intent(context, NewSearchMoreAct.class)
                        .putExtra("news_search_type", "3")
                        .putExtra("news_search_keyword", keyWord));
            } else if (type.equals("考试")) {
                context.startActivity(new Intent(context, NewSearchMoreAct.class)
                        .putExtra("news_search_type", "4")
                        .putExtra("news_search_keyword", keyWord));
            }

        }
    };

    /**
     * Per-row cache of child views, kept in the row's tag.
     */
    class NewsHolder {
        ImageView iconIv;
        ImageView arrowIv;
        ImageView videoIv;
        TextView titleTv;
        TextView contextTv;
        TextView newsTv;
        TextView readTv;
        TextView commentTv;
        TextView paperTv;
        TextView moreTv;

        LinearLayout titleView;
        LinearLayout dataView;
    }
}
