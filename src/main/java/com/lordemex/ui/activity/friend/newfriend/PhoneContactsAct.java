/*
 * Shows the phone's address book in one of three modes chosen from the intent extra. Contacts are
 * read from the system provider on a background thread, merged into the per-user local Contacts
 * table, sorted by initial and pinyin, then shown with a side letter bar that jumps to each
 * initial. In friend mode the numbers are uploaded afterwards and each row gets a registration
 * status; in import mode rows are ticked and sent as customers; in choose mode a tap returns the
 * contact.
 */
package com.lordemex.ui.activity.friend.newfriend;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.green.dao.Contacts;
import com.green.dao.ContactsDao;
import com.green.dao.Customer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.customer.CustomerAllAct;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Account;
import com.lordemex.ui.db.DBManager;
import com.lordemex.ui.http.api.CustomerApi;
import com.lordemex.ui.http.api.FriendApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.utils.XLog;
import com.lordemex.ui.utils.pinying.AssortPinyinList;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.ui.view.SideBar;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机通讯录：读手机联系人，存入本地 Contacts 表（按当前用户），按首字母列出。
 * <p> extra is_chose_type = true：选一个联系人，以 "contacts" 返回（添加客户时填姓名电话）
 * <p> extra is_chose_type = false：勾选联系人导入为客户（customer/import-book），已导入的不能再选
 * <p> 没有这个 extra（添加好友）：上传手机号（sns/up-contact），已注册的显示 添加/已添加，其余显示 邀请
 */
public class PhoneContactsAct extends BaseActivity {

    private final String TAG = "[PhoneContactsAct]";
    public static final String EXTRA_CHOSE_TYPE = "is_chose_type";
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the contacts request.
     */
    private final int REQUEST_READ_CONTACTS = 1;

    /** 0 添加好友，1 导入客户，2 选一个联系人 */
    private static final int MODE_FRIEND = 0;
    private static final int MODE_IMPORT = 1;
    private static final int MODE_CHOOSE = 2;
    /**
     * Set in initTitle and read by initData, the click handler and loadContacts.
     */
    private int mode;

    private ListView listView;
    private DefaultView emptyView;
    private SideBar barView;
    private ContactsAdapter adapter;
    /**
     * Maps each initial to the list position of its first row; rebuilt on every showContacts call.
     */
    private Map<String, Integer> barKey = new HashMap<>();

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_phone_contacts);
        // 与全部客户共用布局（无下拉刷新，不用底栏）
        listView = ((PullToRefreshListView) findViewById(R.id.fragment_contacts_lv)).getRefreshableView();
        emptyView = (DefaultView) findViewById(R.id.act_phone_def_view);
        barView = (SideBar) findViewById(R.id.fragment_message_bar);
        findViewById(R.id.view_friend_top_layouts).setVisibility(View.GONE);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        if (!getIntent().hasExtra(EXTRA_CHOSE_TYPE)) {
            mode = MODE_FRIEND;
        } else {
            // Example: an extra of true gives choose mode, false gives import mode; the default
            // false only applies if the extra exists without a boolean value.
            mode = getIntent().getBooleanExtra(EXTRA_CHOSE_TYPE, false) ? MODE_CHOOSE : MODE_IMPORT;
        }
        if (mode == MODE_IMPORT) {
            setTitleContent("导入通讯录");
            registerTitleRightText("导入", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    importCustomers();
                }
            });
        } else if (mode == MODE_CHOOSE) {
            setTitleContent("选择联系人");
        } else {
            setTitleContent("手机通讯录");
        }
    }

    @Override
    protected void initData() {
        super.initData();
        adapter = new ContactsAdapter(this);
        adapter.setFirstCB(mode == MODE_IMPORT);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include list headers, so they are subtracted; a tap on a header gives
                // a negative index and is ignored.
                int index = position - listView.getHeaderViewsCount();
                if (index >= 0) {
                    onContactClick(adapter.getItem(index));
                }
            }
        });
        barView.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Letters with no contact are ignored, so the list does not move.
                if (barKey.containsKey(s)) {
                    listView.setSelection(barKey.get(s));
                }
            }
        });

        // Below Android 6 the permission is granted at install time, so contacts load straight
        // away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
        } else {
            loadContacts();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_CONTACTS) {
            // grantResults is empty when the request is interrupted, which counts as a denial
            // here.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadContacts();
            } else {
                UIUtils.toastShort("请允许读取通讯录");
                // A denial still calls showContacts so the empty view appears and the letter bar
                // hides.
                showContacts(new ArrayList<Contacts>());
            }
        }
    }

    /**
     * 后台读通讯录并同步到本地表，完成后显示；添加好友时再上传手机号查注册状态。
     */
    private void loadContacts() {
        UIUtils.showLoadingDialog(this);
        // The provider query and database writes run off the main thread; only the final display
        // goes back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Contacts> contacts = syncContacts(readPhoneContacts());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIUtils.dismissLoadingDialog();
                        showContacts(contacts);
                        // Uploads only in friend mode and only with at least one number, so an
                        // empty address book makes no request.
                        if (mode == MODE_FRIEND && contacts.size() > 0) {
                            requestFriendStatus(contacts);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 手机通讯录里的 手机号 -> 姓名（同一号码只取第一个）
     */
    private Map<String, String> readPhoneContacts() {
        // LinkedHashMap keeps the cursor order and, with the containsKey check, the first name
        // seen for a number wins.
        Map<String, String> phones = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                String mobile = normalizeMobile(cursor.getString(1));
                if (mobile.length() > 0 && !phones.containsKey(mobile)) {
                    // A name that fails isNotNull falls back to the number itself as the display
                    // name.
                    phones.put(mobile, isNotNull(name) ? name.trim() : mobile);
                }
            }
        } catch (SecurityException e) {
            XLog.e(TAG, "no contacts permission");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return phones;
    }

    /**
     * 只留数字，去掉 +86 / 86 国家码，例如 "+86 138-1234-5678" -> "13812345678"
     */
    private String normalizeMobile(String number) {
        if (number == null) {
            return "";
        }
        String digits = number.replaceAll("[^0-9]", "");
        // Only a 13-digit string beginning with 86 loses the code: "8613812345678" becomes
        // "13812345678", while "008613812345678" (15 digits) stays as it is.
        if (digits.length() == 13 && digits.startsWith("86")) {
            digits = digits.substring(2);
        }
        return digits;
    }

    /**
     * 与本地表对齐：新号码插入，改了名字的更新，手机里已没有的标记删除。返回未删除的联系人。
     */
    private List<Contacts> syncContacts(Map<String, String> phones) {
        // Rows are scoped to the logged-in user's mid, so each account keeps its own set of
        // contacts.
        String userId = App.getsInstance().getUser_2().mid;
        ContactsDao dao = DBManager.getInstance().getDaoSession().getContactsDao();
        List<Contacts> saved = dao.queryBuilder().where(ContactsDao.Properties.UserId.eq(userId)).list();
        Map<String, Contacts> byMobile = new HashMap<>();
        // A number saved more than once keeps its first row; the extra rows are deleted here.
        for (Contacts c : saved) {
            if (!byMobile.containsKey(c.getUserMobile())) {
                byMobile.put(c.getUserMobile(), c);
            } else {
                dao.delete(c);
            }
        }
        List<Contacts> result = new ArrayList<>();
        for (Map.Entry<String, String> phone : phones.entrySet()) {
            String name = phone.getValue();
            // remove() takes matched rows out of byMobile, so after the loop it holds only numbers
            // no longer on the phone.
            Contacts c = byMobile.remove(phone.getKey());
            if (c == null) {
                c = new Contacts(null, userId, null, null, name, null, null,
                        AssortPinyinList.getPinYin(name), AssortPinyinList.getPinyinChars(name),
                        AssortPinyinList.getFirstChar(name), phone.getKey(), null, false, false);
                dao.insert(c);
            } else if (!name.equals(c.getUserName()) || Boolean.TRUE.equals(c.getIsDel())) {
                c.setUserName(name);
                c.setUserPinyin(AssortPinyinList.getPinYin(name));
                c.setUserNameShort(AssortPinyinList.getPinyinChars(name));
                c.setUserNameFirst(AssortPinyinList.getFirstChar(name));
                c.setIsDel(false);
                dao.update(c);
            }
            result.add(c);
        }
        // Rows for vanished numbers are flagged, not deleted, and are left out of the result; rows
        // already flagged are not written again.
        for (Contacts gone : byMobile.values()) {
            if (!Boolean.TRUE.equals(gone.getIsDel())) {
                gone.setIsDel(true);
                dao.update(gone);
            }
        }
        // A–Z，"#" 在最后；同一字母按拼音
        Collections.sort(result, new Comparator<Contacts>() {
            @Override
            public int compare(Contacts a, Contacts b) {
                int r = sortKey(a.getUserNameFirst()).compareTo(sortKey(b.getUserNameFirst()));
                return r != 0 ? r : String.valueOf(a.getUserPinyin()).compareTo(String.valueOf(b.getUserPinyin()));
            }
        });
        return result;
    }

    private static String sortKey(String first) {
        // "{" sorts after every letter in String.compareTo, e.g. "Z" (0x5A) is less than "{"
        // (0x7B), so "#" and missing initials land at the end.
        return first == null || "#".equals(first) ? "{" : first;
    }

    /**
     * Runs on the main thread, both after loading and after a permission denial.
     */
    private void showContacts(List<Contacts> contacts) {
        adapter.setFriends(contacts);
        adapter.notifyDataSetChanged();
        if (contacts.isEmpty()) {
            emptyView.showView("通讯录中没有联系人", R.mipmap.bg_customer_null_icon);
        } else {
            emptyView.hideView();
        }

        // 侧边字母条：只放列表里有的字母，记下每个字母第一行的位置
        List<String> letters = new ArrayList<>();
        barKey.clear();
        for (int i = 0; i < contacts.size(); i++) {
            String first = contacts.get(i).getUserNameFirst();
            if (!barKey.containsKey(first)) {
                // Stored with the header count added, matching what ListView.setSelection expects;
                // e.g. with no headers and sorted initials A, A, B, "B" maps to 2.
                barKey.put(first, listView.getHeaderViewsCount() + i);
                letters.add(first);
            }
        }
        barView.setBar(letters);
        barView.setVisibility(letters.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * 上传手机号，返回的是已注册用户；其余号码为 -1（未使用，可邀请）
     */
    private void requestFriendStatus(final List<Contacts> contacts) {
        // Joins the numbers with commas, e.g. "13812345678,13900001111".
        StringBuilder mobiles = new StringBuilder();
        for (Contacts c : contacts) {
            if (mobiles.length() > 0) {
                mobiles.append(",");
            }
            mobiles.append(c.getUserMobile());
        }
        FriendApi.getInstance().uploadContacts(mobiles.toString(), new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                Map<String, Account> byMobile = new HashMap<>();
                // A null response leaves the map empty, so every contact is marked -1.
                List<Account> accounts = (List<Account>) obj;
                if (accounts != null) {
                    for (Account account : accounts) {
                        if (account.mobile != null) {
                            byMobile.put(account.mobile, account);
                        }
                    }
                }
                ContactsDao dao = DBManager.getInstance().getDaoSession().getContactsDao();
                // Updates the same Contacts objects that showContacts handed to the adapter, then
                // asks it to redraw instead of rebuilding the list.
                for (Contacts c : contacts) {
                    Account account = byMobile.get(c.getUserMobile());
                    if (account != null) {
                        c.setMId(account.mid);
                        c.setUserNickName(account.nick_name);
                        c.setUserIconPath(account.avatar);
                        c.setFriendStatus(account.friend_status);
                    } else {
                        c.setFriendStatus(-1);
                    }
                    // Every contact is written back, including those set to -1, so the stored
                    // status matches this response.
                    dao.update(c);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void onContactClick(Contacts contact) {
        if (mode == MODE_CHOOSE) {
            setResult(RESULT_OK, new Intent().putExtra("contacts", contact));
            finish();
        } else if (mode == MODE_IMPORT) {
            // Already-imported contacts cannot be ticked; in friend mode a click falls through
            // both branches and does nothing.
            if (Boolean.TRUE.equals(contact.getIsInput())) {
                UIUtils.toastShort("已是您的客户");
                return;
            }
            // The tick lives only on the in-memory object and is not saved.
            contact.isCb = !contact.isCb;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 勾选的联系人导入为客户，成功后标记为已导入并返回
     */
    private void importCustomers() {
        final List<Contacts> chosen = new ArrayList<>();
        List<Customer> customers = new ArrayList<>();
        // Collects ticked rows from the adapter's current list; only name and mobile are sent for
        // each customer.
        for (Contacts c : adapter.getFriends()) {
            if (c.isCb) {
                chosen.add(c);
                Customer customer = new Customer();
                customer.setName(c.getUserName());
                customer.setMobile(c.getUserMobile());
                customers.add(customer);
            }
        }
        if (customers.isEmpty()) {
            UIUtils.toastShort("请选择要导入的联系人");
            return;
        }
        UIUtils.showLoadingDialog(this);
        CustomerApi.addMore(customers, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                UIUtils.dismissLoadingDialog();
                ContactsDao dao = DBManager.getInstance().getDaoSession().getContactsDao();
                // Rows are flagged as imported only after the server reports success, so a failed
                // request leaves ticks and flags as they were.
                for (Contacts c : chosen) {
                    c.isCb = false;
                    c.setIsInput(true);
                    dao.update(c);
                }
                UIUtils.toastShort("导入成功");
                CustomerAllAct.isRef = true;
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
