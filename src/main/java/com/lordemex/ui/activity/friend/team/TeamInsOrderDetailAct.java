/*
 * Shows the breakdown of one team member's insurance order. initData reads an order id and a
 * member id from the launching Intent, and requestOrder fetches the detail through
 * FriendApi.teamOrderDetail. The success callback fills the header amount, shows up to three
 * optional fee rows and sets the screen title from the response. The response is kept in
 * teamInsItem, which the inner ItemInsAdapter reads on every call, so the adapter is attached to
 * the ListView only after that field is set. Nothing is requested when the Intent lacks
 * EXTRA_INS_ORDER.
 */
package com.lordemex.ui.activity.friend.team;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.bean.entity.TeamIns;
import com.lordemex.ui.bean.entity.TeamInsItem;
import com.lordemex.ui.http.api.FriendApi;
import com.lordemex.util.AsyncCallback;

public class TeamInsOrderDetailAct extends BaseActivity {

    /**
     * Intent key for the order id string; its presence alone decides whether the detail request is
     * made.
     */
    public static final String EXTRA_INS_ORDER="EXTRA_INS_ORDER";
    public static final String EXTRA_MID="EXTRA_MID";

    private ListView itemList;
    private TextView orderMoneyTv,gengraTv,terraceTv,activiTv;
    private  RelativeLayout gengraLayout,terraceLayout,activiLayout;


    private TeamIns.TeamInsOrder teamInsOrder;
    private ItemInsAdapter adapter;
    private  String order_id;
    private  String mid;
    /**
     * Latest server response; ItemInsAdapter dereferences its list in getCount and getItem, so it
     * must be set before the adapter is attached.
     */
    private TeamInsItem teamInsItem;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_team_ins_order_detail);
        orderMoneyTv=(TextView)findViewById(R.id.act_team_ins_order_money);
        itemList=(ListView)findViewById(R.id.act_item_ins_item_lv);
        gengraLayout=(RelativeLayout)findViewById(R.id.item_total_genera_layout);
        gengraTv=(TextView)findViewById(R.id.item_total_genera_tv);
        terraceLayout=(RelativeLayout)findViewById(R.id.item_total_terrace_layout);
        terraceTv=(TextView)findViewById(R.id.item_total_terrace_tv);
        activiLayout=(RelativeLayout)findViewById(R.id.item_total_activi_layout);
        activiTv=(TextView)findViewById(R.id.item_total_activi_tv);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
    }

    @Override
    protected void initData() {
        super.initData();
        if (getIntent().hasExtra(EXTRA_INS_ORDER)){
            order_id= getIntent().getExtras().getString(EXTRA_INS_ORDER);
            mid=getIntent().getExtras().getString(EXTRA_MID);
            // The adapter is created here but attached only inside the success callback, because
            // getCount would fail while teamInsItem is still null.
            adapter=new ItemInsAdapter();
            requestOrder();

        }

    }




    private  void requestOrder(){

        FriendApi.teamOrderDetail(order_id,mid, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {

                 teamInsItem=(TeamInsItem) obj;
                if (teamInsItem==null)
                    return;
                // The header amount comes from the first earn entry only; the text stays as laid
                // out when earn is empty or that entry's content is null.
                if (teamInsItem.earn.size()>0 && teamInsItem.earn.get(0).content!=null)
                orderMoneyTv.setText(teamInsItem.earn.get(0).content);


                if (teamInsItem!=null){
                    if (teamInsItem.detail_list.size()>0){
                        for (int i=0;i<teamInsItem.detail_list.size();i++){


                            // Each detail row is matched by exact title against three fixed
                            // labels, and a match makes its layout visible and shows its content.
                            // Rows with any other title are ignored, and when a title appears
                            // twice the later row's content is the one left on screen.
                            if (teamInsItem.detail_list.get(i).title.equals("推广费")){
                                gengraLayout.setVisibility(View.VISIBLE);
                                gengraTv.setText(teamInsItem.detail_list.get(i).content);
                            }
                            if (teamInsItem.detail_list.get(i).title.equals("平台补贴")){
                                terraceLayout.setVisibility(View.VISIBLE);
                                terraceTv.setText(teamInsItem.detail_list.get(i).content);
                            }
                            if (teamInsItem.detail_list.get(i).title.equals("活动奖励")){
                                activiLayout.setVisibility(View.VISIBLE);
                                activiTv.setText(teamInsItem.detail_list.get(i).content);
                            }



                        }
                    }

                }

                // The first entry of list becomes the screen title, and the same list feeds the
                // adapter, so that entry also shows as the first row.
                if (teamInsItem.list.size()>0){
                    setTitleContent(teamInsItem.list.get(0).content);
                }
                itemList.setAdapter(adapter);
            }
        });

    }




    /**
     * Renders teamInsItem.list as title and content rows, one per entry, using the position itself
     * as the item id.
     */
    class ItemInsAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return teamInsItem.list.size();
        }

        @Override
        public TeamInsItem.ItemInfo getItem(int position) {
            return teamInsItem.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row carries its ViewHolder in the tag, so findViewById runs only once for
            // each inflated row.
            if (convertView==null){
                convertView= LayoutInflater.from(TeamInsOrderDetailAct.this).inflate(R.layout.item_team_ins_item_view,null);
                viewHolder=new ViewHolder();
                viewHolder.titleTv=(TextView)convertView.findViewById(R.id.item_name);
                viewHolder.contentTv=(TextView)convertView.findViewById(R.id.item_content);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.titleTv.setText(getItem(position).title);
            viewHolder.contentTv.setText(getItem(position).content);
            // The content colour is set on every bind, so a recycled row always shows the same
            // dark grey whatever it showed before.
            viewHolder.contentTv.setTextColor(Color.parseColor("#3F3F3F"));
            return convertView;
        }

        class ViewHolder{
            public TextView titleTv;
            public TextView contentTv;

        }
    }

}
