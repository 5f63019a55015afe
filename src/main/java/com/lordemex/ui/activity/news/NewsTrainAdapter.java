/*
 * Fills a fixed ten-row list from item_news_exam_adapter without binding any data. Only the
 * visibility of the arrow, case and issue-time views varies, and the pos given to the constructor
 * decides it for every row.
 */
package com.lordemex.ui.activity.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordemex.ui.R;

public class NewsTrainAdapter extends BaseAdapter {
    private Context context;
    /**
     * 0 shows the issue time and hides the arrow and case views; any other value does the reverse.
     */
    private int pos;

    public NewsTrainAdapter(Context context, int pos) {
        super();
        this.context = context;
        this.pos = pos;
    }

    @Override
    public int getCount() {
        // The row count is ten whatever the data.
        return 10;
    }
    @Override
    public Object getItem(int position) {
        // There is no backing data: getItem returns null, and getItemId returns 0 for every row.
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExamHolder holder;
        // The views are looked up once per inflated row and cached in the tag; recycled rows reuse
        // the cached holder.
        if (convertView == null) {
            holder = new ExamHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news_exam_adapter, null);
            holder.bgTv = (TextView) convertView.findViewById(R.id.item_news_exam_bg_tv);
            holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.item_news_exam_title_layout);
            holder.titleTv = (TextView) convertView.findViewById(R.id.item_news_exam_title_tv);
            holder.examTimeTv = (TextView) convertView.findViewById(R.id.item_news_exam_time_tv);
            holder.examCaseTv = (TextView) convertView.findViewById(R.id.item_news_exam_case_tv);
            holder.arrowIv = (ImageView) convertView.findViewById(R.id.item_news_exam_arrow_iv);
            holder.issueTimeTv = (TextView) convertView.findViewById(R.id.item_news_exam_issue_time_tv);
            convertView.setTag(holder);
        } else {
            holder = (ExamHolder) convertView.getTag();
        }

        // Both branches set all three views, so the result does not depend on the state a recycled
        // row held before.
        if (pos == 0) {
            holder.arrowIv.setVisibility(View.GONE);
            holder.examCaseTv.setVisibility(View.GONE);
            holder.issueTimeTv.setVisibility(View.VISIBLE);
        } else {
            holder.arrowIv.setVisibility(View.VISIBLE);
            holder.examCaseTv.setVisibility(View.VISIBLE);
            holder.issueTimeTv.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds the looked-up views of one row so findViewById runs only on first inflation.
     */
    class ExamHolder {
        TextView bgTv;
        RelativeLayout titleLayout;
        TextView titleTv;
        TextView examTimeTv;
        TextView examCaseTv;
        ImageView arrowIv;
        TextView issueTimeTv;
    }
}
