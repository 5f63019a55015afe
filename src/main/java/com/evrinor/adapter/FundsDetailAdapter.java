/*
 * Flattens month-grouped fund records into one list and draws each record as a row with a title, a
 * signed and coloured amount, a date and a status text. Only the first record of each month shows
 * the month label and divider line, so the months appear as headers inside a flat ListView.
 */
package com.evrinor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrinor.network.bean.FundsDetailsResult;
import com.lordemex.ui.R;

import java.util.ArrayList;
import java.util.List;

public class FundsDetailAdapter extends BaseAdapter {
    /**
     * Flattened records in server order, filled once in the constructor.
     */
    private List<FundsDetailsResult.Detail> mDetails = new ArrayList<FundsDetailsResult.Detail>();

    public FundsDetailAdapter(Context context, List<FundsDetailsResult.FundsDetails> data) {
        this.mContext = context;
        addData(data);
    }

    /**
     * 转换数据
     */
    private void addData(List<FundsDetailsResult.FundsDetails> data) {
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).data.size() == 0) {
                    continue;
                }
                data.get(i).data.get(0).isMothHead = true;
                for (int j = 0; j < data.get(i).data.size(); j++) {
                    data.get(i).data.get(j).month = data.get(i).mouth;
                }
                mDetails.addAll(data.get(i).data);
            }
        }
    }

    private Context mContext;

    @Override
    public int getCount() {
        return mDetails == null ? 0 : mDetails.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * 获取订单状态
     *
     * @param status 0 ：交易成功  1：处理中  2：有退款
     */
    private String getStatus(String status) {
        String statusString = null;
        if (status.equals("0")) {
            statusString = "交易成功";
        } else if (status.equals("1")) {
            statusString = "处理中";
        } else if (status.equals("2")) {
            statusString = "有退款";
        }
        return statusString;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder _Holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.funds_detail_item, null);
            _Holder = new Holder();
            _Holder.textview_title = (TextView) convertView.findViewById(R.id.textview_title);
            _Holder.textview_money = (TextView) convertView.findViewById(R.id.textview_money);
            _Holder.textview_date = (TextView) convertView.findViewById(R.id.textview_date);
            _Holder.textview_month = (TextView) convertView.findViewById(R.id.textview_month);
            _Holder.textview_status = (TextView) convertView.findViewById(R.id.textview_status);
            _Holder.line = convertView.findViewById(R.id.textview_line);
            convertView.setTag(_Holder);
        } else {
            _Holder = (Holder) convertView.getTag();
        }
        // Both branches set visibility, so a recycled row never keeps another row's header.
        if (mDetails.get(position).isMothHead) {
            _Holder.textview_month.setText(mDetails.get(position).month);
            _Holder.textview_month.setVisibility(View.VISIBLE);
            _Holder.line.setVisibility(View.VISIBLE);
        } else {
            _Holder.textview_month.setVisibility(View.GONE);
            _Holder.line.setVisibility(View.GONE);
        }
        _Holder.textview_title.setText(mDetails.get(position).money_reason);
        // A minus sign anywhere marks an outgoing amount, shown in red as given. Other amounts are
        // shown in green with a plus added, e.g. "50.00" becomes "+50.00".
        if (mDetails.get(position).money_add.contains("-")) {
            _Holder.textview_money.setTextColor(mContext.getResources().getColor(R.color.funds_details_money_red));
            _Holder.textview_money.setText(mDetails.get(position).money_add);
        } else {
            _Holder.textview_money.setTextColor(mContext.getResources().getColor(R.color.funds_details_money_green));
            _Holder.textview_money.setText("+" + mDetails.get(position).money_add);
        }
        _Holder.textview_date.setText(mDetails.get(position).register_date);
        _Holder.textview_status.setText(getStatus(mDetails.get(position).deal_status));
        return convertView;
    }

    static class Holder {
        private TextView textview_month;
        private TextView textview_title;
        private TextView textview_money;
        private TextView textview_date;
        private TextView textview_status;
        private View line;
    }
}
