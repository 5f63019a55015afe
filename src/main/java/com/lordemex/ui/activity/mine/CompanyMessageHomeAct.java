/*
 * Shows and edits the company part of the user's profile: company, address, position and join
 * date. The Account passed in the ACCOUNT_MESSAGE extra fills the labels, and tapping a label
 * opens a picker screen or a date dialog. A picked company, position or date is sent on its own
 * through requestUpdateUserInfo, in a new Account that holds only that field. A picked address
 * only updates the label and the held account.
 */
package com.lordemex.ui.activity.mine;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.mine.companyAddress.CompanyAddressAct;
import com.lordemex.ui.bean.entity.Account;
import com.lordemex.ui.bean.entity.Item;
import com.lordemex.ui.http.api.UserApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.util.AsyncCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CompanyMessageHomeAct extends BaseActivity {
    /**
     * Intent extra key for the serializable Account that fills the screen; without it the labels
     * keep their layout text and the address row does nothing.
     */
    public static final String ACCOUNT_MESSAGE = "account_message";
    private TextView companyTv;
    private TextView locationTv;
    private TextView rankTv;
    private TextView timeTv;

    private Account account;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_company_message_home_act);
        companyTv = (TextView) findViewById(R.id.act_company_message_tv);
        locationTv = (TextView) findViewById(R.id.act_company_message_location_tv);
        rankTv = (TextView) findViewById(R.id.act_company_message_rank_tv);
        timeTv = (TextView) findViewById(R.id.act_company_message_time_tv);

        companyTv.setOnClickListener(this);
        locationTv.setOnClickListener(this);
        rankTv.setOnClickListener(this);
        timeTv.setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("公司信息");
    }

    @Override
    protected void initData() {
        super.initData();

        if (getIntent().hasExtra(ACCOUNT_MESSAGE)) {
            account = (Account) getIntent().getSerializableExtra(ACCOUNT_MESSAGE);
            // Each label is filled only when its field is non-null, so a null field leaves the
            // layout text.
            if (account.company != null)
                companyTv.setText(account.company);
            if (account.join_at != null)
                timeTv.setText(account.join_at);
            if (account.member_position != null)
                rankTv.setText(account.member_position);
            if (account.company_address != null) {
                // Null province, city or region parts become empty strings through orEmpty, so
                // with only city and address set the label shows the city followed by the address;
                // a null address leaves the label unchanged.
                locationTv
                        .setText(orEmpty(account.company_province) + orEmpty(account.company_city) + orEmpty(account.company_region) + account.company_address);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_company_message_tv:
                // list_type 0 asks CompanyRankListAct for companies and 1 for positions, with the
                // current label passed as list_content. Every request uses code 1, so results are
                // told apart by result code.
                startActivityForResult(
                        new Intent(CompanyMessageHomeAct.this, CompanyRankListAct.class).putExtra("list_type", 0).putExtra(
                                "list_content", companyTv.getText().toString()), 1);
                break;
            case R.id.act_company_message_location_tv:
                // Needs the account from the intent, since that object is handed to the address
                // screen.
                if (account != null)
                    startActivityForResult(
                            new Intent(CompanyMessageHomeAct.this, CompanyAddressAct.class).putExtra("company_address_data",
                                    account), 1);
                break;
            case R.id.act_company_message_rank_tv:
                startActivityForResult(
                        new Intent(CompanyMessageHomeAct.this, CompanyRankListAct.class).putExtra("list_type", 1).putExtra(
                                "list_content", rankTv.getText().toString()), 1);
                break;
            case R.id.act_company_message_time_tv:
                Locale myLocale = getResources().getConfiguration().locale;
                // Sets the process-wide default locale to the one in the app's resource
                // configuration before the picker is built.
                Locale.setDefault(myLocale);
                // The dialog helper is made once and reused; each show reads the label again, so
                // the picker opens on the last chosen date.
                if (mDialog == null) {
                    mDialog = new DateDialog(timeTv);
                }
                mDialog.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Branches on resultCode, using constants from the two picker screens, rather than on
        // requestCode.
        switch (resultCode) {
            case CompanyRankListAct.COMPANY:
                // A fresh Account carries only the changed field, so the update request sends just
                // that value.
                Account account1 = new Account();
                Item item = (Item) data.getSerializableExtra("company_rank");
                if (item != null) {
                    companyTv.setText(item.name);
                    account1.company = item.id;
                    requestUpdateUserInfo(account1);
                }
                break;
            case CompanyRankListAct.RANK:
                Account account2 = new Account();
                Item item2 = (Item) data.getSerializableExtra("company_rank");
                if (item2 != null) {
                    rankTv.setText(item2.name);

                    account2.member_position = item2.id;
                    requestUpdateUserInfo(account2);
                }
                break;
            case CompanyAddressAct.COMPANY_ADDRESS:
                Account accountAddress = (Account) data.getSerializableExtra("company_address_message");

                // The address result updates the label and the held account but sends no request
                // from here.
                if (account != null) {
                    locationTv.setText(accountAddress.province + accountAddress.city + accountAddress.county + accountAddress.company_address);
                    account.company_province = accountAddress.province;
                    account.company_city = accountAddress.city;
                    account.company_region = accountAddress.county;
                    account.company_address = accountAddress.company_address;
                }
                break;
        }
    }

    /**
     * Sends a partial Account to the server. Only success is handled here, with a toast; failures
     * get AsyncCallback's own handling.
     */
    public void requestUpdateUserInfo(Account info) {
        UserApi.updateUserInfo(info, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                UIUtils.dismissLoadingDialog();
                UIUtils.toastShort("上传成功");
            }
        });
    }

    /**
     * Wraps a DatePickerDialog bound to one label: it presets the picker from the label's
     * yyyy-MM-dd text and writes the picked date back before sending it as join_at.
     */
    private class DateDialog {

        public int mYear;
        public int mMonth;
        public int mDay;
        public TextView mTextView;

        public DateDialog(TextView tv) {
            mTextView = tv;
        }

        public void show() {
            String dataStr = mTextView.getText().toString();

            Date date = new Date();

            // An empty or unparsable label leaves date at the current time, so the picker opens on
            // today.
            if (!TextUtils.isEmpty(dataStr)) {
                try {
                    date = format.parse(dataStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            mYear = calendar.get(Calendar.YEAR);
            // Calendar months are 0-based like DatePickerDialog's, so the month passes through
            // unchanged; for example, March is 2 in both.
            mMonth = calendar.get(Calendar.MONTH);
            mDay = calendar.get(Calendar.DAY_OF_MONTH);
            Dialog mDialog = new DatePickerDialog(CompanyMessageHomeAct.this, DatePickerDialog.THEME_HOLO_LIGHT, mDateSetListener, mYear, mMonth,
                    mDay);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
        }

        private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
                updateDisplay();
            }
        };

        private void updateDisplay() {
            Calendar calender = Calendar.getInstance();
            // set changes only year, month and day, and the time of day left in the calendar is
            // dropped by the date-only format.
            calender.set(mYear, mMonth, mDay);
            mTextView.setText(format.format(calender.getTime()));

            Account account = new Account();
            account.join_at = mTextView.getText().toString();
            requestUpdateUserInfo(account);
        }

    }

    /**
     * Date-only pattern shared by the parsing in show and the formatting in updateDisplay.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private DateDialog mDialog;

    /**
     * Turns null into an empty string, so missing address parts add nothing to the joined text.
     */
    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
