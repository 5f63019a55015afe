/*
 * Lets the user type a query, search users through FriendApi and open a result's homepage. One
 * text view doubles as a cancel or search button: onTextChanged flips its label and an integer tag
 * (0 cancel, 1 search), and onClick reads that tag either to close the screen or to run
 * requestSearchUser. The keyboard's done, go and search actions also trigger the search. Results
 * go through initAdapter, which creates the RecommendFriendAdapter on first use and afterwards
 * only swaps its data.
 */
package com.lordemex.ui.activity.friend.newfriend;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.friend.HomepageAct;
import com.lordemex.ui.activity.friend.RecommendFriendAdapter;
import com.lordemex.ui.bean.entity.Account;
import com.lordemex.ui.http.api.FriendApi;
import com.lordemex.ui.view.ClearEditText;
import com.lordemex.util.AsyncCallback;

import java.util.List;

import org.xutils.x;

public class SearchUserAct extends BaseActivity implements BaseActivity.WTextWatcherICallback,
        AdapterView.OnItemClickListener,TextView.OnEditorActionListener {

    private LinearLayout searchLayout;
    private TextView searchSubmitTv;
    private ClearEditText searchEt;
    private ListView mlistView;
    private TextView noResultTv;

    /**
     * Null until the first initAdapter call; onItemClick relies on it, since rows can only exist
     * after data has been set.
     */
    private RecommendFriendAdapter adapter;
    /**
     * Fetched lazily by showKeyBox; while it is still null, hideKeyBox does nothing.
     */
    private InputMethodManager imm;

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("搜索好友");
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_search_user);
        searchLayout = (LinearLayout) findViewById(R.id.act_search_user_layout);
        searchSubmitTv = (TextView) findViewById(R.id.act_search_user_submit_tv);
        searchSubmitTv.setOnClickListener(this);
        // The tag starts at 0 to match the cancel state of the empty field, and onClick casts it
        // to int, so it must always hold an Integer.
        searchSubmitTv.setTag(0);
        searchEt = (ClearEditText) searchLayout.findViewById(R.id.act_search_user_et);
        searchEt.setOnEditorActionListener(this);

        mlistView = (ListView) findViewById(R.id.act_search_user_listview);
        mlistView.setOnItemClickListener(this);
        noResultTv = (TextView) findViewById(R.id.act_search_user_no_result_tv);

        setWTextWatcher(searchEt, this);
        searchEt.requestFocus();
        // The keyboard is shown 500 ms later through the xUtils task queue, after the field has
        // already taken focus.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyBox();
            }
        }, 500);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The mid of the tapped account is sent to HomepageAct as the uid extra.
        startActivity(new Intent(SearchUserAct.this, HomepageAct.class)
                .putExtra("uid", adapter.getItem(i).mid));
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        switch (actionId){
            case EditorInfo.IME_ACTION_DONE:
            case EditorInfo.IME_ACTION_GO:
            case EditorInfo.IME_ACTION_SEARCH:
                requestSearchUser();
                hideKeyBox();
                break;
        }
        // Returning false leaves the event unconsumed, so the editor's default action handling
        // still runs.
        return false;
    }

    /**搜索好友**/
    private void requestSearchUser(){
        // The trimmed text is sent as is, even when empty, and the callback replaces the list with
        // whatever comes back.
        FriendApi.getInstance().searchUser(searchEt.getText().toString().trim(),
                new AsyncCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        List<Account> accounts = (List<Account>) obj;
                        // An empty result clears the previous rows and shows the no-result text.
                        if (accounts.size() > 0){
                            initAdapter(accounts);
                            noResultTv.setVisibility(View.GONE);
                        } else{
                            initAdapter(accounts);
                            noResultTv.setVisibility(View.VISIBLE);
                        }

                    }
                });
    }

    @Override
    public void onTextChanged(View view, String text) {
        // Any character switches the button to search (tag 1); clearing the field restores cancel
        // (tag 0) and passes null to the adapter to empty the list.
        if (text.length() > 0){
            searchSubmitTv.setText("搜索");
            searchSubmitTv.setTag(1);

        }else{
            searchSubmitTv.setText("取消");
            searchSubmitTv.setTag(0);
            initAdapter(null);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.act_search_user_submit_tv:
                // Tag 0 hides the keyboard and closes the screen; tag 1 runs the same search as
                // the keyboard action.
                if ((int)searchSubmitTv.getTag() == 0){
                    hideKeyBox();
                    finish();
                } else{
                    requestSearchUser();
                }
                break;
        }
    }

    private void initAdapter(List<Account> accounts){
        // The first call creates and attaches the adapter; later calls reuse it and only notify it
        // of the new data.
        if (adapter==null){
            adapter = new RecommendFriendAdapter(SearchUserAct.this);
            adapter.setData(accounts);
            mlistView.setAdapter(adapter);
        } else{
            adapter.setData(accounts);
            adapter.notifyDataSetChanged();
        }
    }

    private void showKeyBox(){
        if (imm == null){
            imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        imm.showSoftInput(searchEt, InputMethodManager.SHOW_FORCED);
    }

    private void hideKeyBox(){
        // Hides only when the manager exists and the field is its active input target, using the
        // field's window token.
        if (imm !=null && imm.isActive(searchEt)){
            imm.hideSoftInputFromWindow(searchEt.getWindowToken(),0);
        }
    }
}
