/*
 * Exercises the customer book screens against the in-process backend. Each test logs in as a new
 * user whose book the backend seeds. Screens are opened by clicking the app's own views, and each
 * started screen is taken with child(). Waits go through AppRunner.idleUntil, which also lets the
 * backend's pending answers finish. Assertions compare what the screens show (texts, toasts, list
 * rows, pager titles) with the backend's customer and follow_up tables, read through customer()
 * and followUp() while holding the backend's lock. Every test starts from hub(); all(), detail()
 * and recordFollowUp() lead on from it.
 */
package com.lordemex.ui.customer;

import static com.lordemex.ui.customer.Ui.back;
import static com.lordemex.ui.customer.Ui.child;
import static com.lordemex.ui.customer.Ui.edit;
import static com.lordemex.ui.customer.Ui.right;
import static com.lordemex.ui.customer.Ui.rows;
import static com.lordemex.ui.customer.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.AppRunner;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.customer.AddOrEditCustomerAct;
import com.lordemex.ui.activity.customer.CustomerAct;
import com.lordemex.ui.activity.customer.CustomerAllAct;
import com.lordemex.ui.activity.customer.CustomerDetailAct;
import com.lordemex.ui.activity.customer.CustomerGroupEditAct;
import com.lordemex.ui.activity.customer.CustomerInfoDetailAct;
import com.lordemex.ui.activity.customer.GiveCustomerInsuranceAct;
import com.lordemex.ui.activity.customer.GodLockAct;
import com.lordemex.ui.activity.customer.TodoAct;
import com.lordemex.ui.activity.customer.TodoCallBackAct;
import com.lordemex.ui.activity.friend.newfriend.PhoneContactsAct;
import com.lordemex.ui.activity.mall.AutoAdapter;
import com.lordemex.ui.bean.entity.AutoItem;
import com.lordemex.ui.view.citywheel.view.WheelView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * J27-J35: the customer book, from the home feed's customer icon. Each test has a user of its own, whose
 * book starts (as the backend seeds it) with two gift-insurance customers, 刘芳 and 黄磊, and two
 * windfall customers, 吴静 and 郑伟.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest {
    /**
     * A static counter, so each test gets another mobile: the first gets 1380000 + 2701 =
     * 13800002701, the next 13800002702.
     */
    private static int users;
    /**
     * The account loggedIn returns; its mid is matched against the customers' uid to pick out this
     * user's rows.
     */
    private JSONObject me;

    @Before
    public void setUp() throws Exception {
        // loggedIn reuses an account that already exists for a mobile, so the distinct numbers are
        // what give each test a freshly seeded book.
        me = AppRunner.loggedIn("1380000" + (2700 + ++users), "pw123456");
    }

    /** Opens the hub as the home feed's "customer" icon does, and waits for its counts. */
    private CustomerAct hub() {
        // Builds the action the home feed's customer item carries and lets AutoAdapter.toAction
        // start the hub from a bare Activity.
        AutoItem.Action a = new AutoItem.Action();
        a.type = AutoAdapter.ACTION_TYPE_CUSTOMER;
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        AutoAdapter.toAction(home, a);
        CustomerAct hub = (CustomerAct) child(home);
        // The fifth count stays empty until the counts request has answered, so later reads see
        // the loaded values.
        AppRunner.idleUntil(() -> text(hub, R.id.fragment_customer_item_num_05).length() > 0, 10000);
        return hub;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The backend's row of one of my customers, by name (null if there is none). */
    private JSONObject customer(String name) {
        // The backend's tables are changed while it answers requests, so the scan holds the
        // backend's lock.
        synchronized (AppRunner.backend) {
            for (JSONObject c : AppRunner.backend.table("customer").values())
                if (c.optString("uid").equals(me.optString("mid")) && c.optString("name").equals(name)) return c;
            return null;
        }
    }

    /** The backend's follow-up record of one of my customers. */
    private JSONObject followUp(String name) {
        // The caller must name an existing customer: with none, customer() returns null and this
        // line throws.
        String id = customer(name).optString("id");
        synchronized (AppRunner.backend) {
            // Returns the first follow-up found for the customer; if there are several, the order
            // of the table's values decides which.
            for (JSONObject f : AppRunner.backend.table("follow_up").values()) if (f.optString("cus_id").equals(id)) return f;
            return null;
        }
    }

    private CustomerAllAct all(CustomerAct hub) {
        hub.findViewById(R.id.fragment_customer_list_item_layout).performClick();
        CustomerAllAct all = (CustomerAllAct) child(hub);
        // Waits for the row whose initial, Z, sorts last among the seeded customers, then idles
        // 500 ms more.
        Ui.awaitRow(Ui.list(all, R.id.fragment_contacts_lv), "郑伟");
        AppRunner.idleFor(500);
        return all;
    }

    private CustomerDetailAct detail(Activity from, ListView lv, String name) {
        Ui.tapRow(lv, name);
        CustomerDetailAct d = (CustomerDetailAct) child(from);
        // Waits for both the name and the first sub-title, so the customer's data has arrived and
        // not only the name.
        AppRunner.idleUntil(() -> text(d, R.id.view_customer_name).equals(name) && text(d, R.id.view_customer_item_sub_title_01).length() > 0, 10000);
        return d;
    }

    @Test
    public void J27_hubShowsTheBookCountsAndReadingACategoryClearsItsBadge() throws Exception {
        CustomerAct hub = hub();
        // The seeded book: four customers in all, two gift and two windfall, and four unread in
        // the first category.
        assertEquals("(4)", text(hub, R.id.fragment_customer_item_num_01));
        assertEquals("(4)", text(hub, R.id.fragment_customer_item_num_05));
        assertEquals("2", text(hub, R.id.fragment_give_insurance_tv));
        assertEquals("2", text(hub, R.id.fragment_loot_tv));
        assertEquals("4", text(hub, R.id.fragment_customer_item_msg_01));
        AppRunner.idleUntil(() -> AppRunner.texts(hub.findViewById(R.id.vf)).contains("三步学会客户分组管理"), 10000);

        hub.findViewById(R.id.fragment_customer_add_tv).performClick(); // back from adding one, the counts reload
        AddOrEditCustomerAct add = (AddOrEditCustomerAct) child(hub);
        edit(add, R.id.act_customer_item_name_layout, "安然");
        edit(add, R.id.act_customer_item_tel_layout, "13911112222");
        right(add);
        AppRunner.idleUntil(add::isFinishing, 10000);
        back(hub, add);
        // Saving a fifth customer and coming back makes the hub reload, and the count goes from
        // (4) to (5).
        AppRunner.idleUntil(() -> text(hub, R.id.fragment_customer_item_num_05).equals("(5)"), 10000);

        hub.findViewById(R.id.fragment_customer_list_item_layout_01).performClick();
        assertTrue(child(hub) instanceof TodoAct);
        // Opening the first category hides its badge, and the backend drops unread_1 from the
        // customers it covered.
        AppRunner.idleUntil(() -> hub.findViewById(R.id.fragment_customer_item_msg_01).getVisibility() == View.GONE, 10000);
        assertFalse(customer("郑伟").has("unread_1"));
    }

    @Test
    public void J28_addACustomerThenEditItFromTheDetail() throws Exception {
        CustomerAct hub = hub();
        hub.findViewById(R.id.fragment_customer_add_tv).performClick();
        AddOrEditCustomerAct add = (AddOrEditCustomerAct) child(hub);
        edit(add, R.id.act_customer_item_name_layout, "安然");
        edit(add, R.id.act_customer_item_tel_layout, "13911112222");
        edit(add, R.id.act_customer_item_sex_layout, "女");
        right(add);
        AppRunner.idleUntil(add::isFinishing, 10000);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        JSONObject c = customer("安然");
        assertEquals("13911112222", c.optString("mobile"));
        // "女" is stored as sex 2, and a hand-added customer gets the source "手动添加".
        assertEquals(2, c.optInt("sex"));
        assertEquals("手动添加", c.optString("source"));

        CustomerAllAct all = all(hub);
        CustomerDetailAct d = detail(all, Ui.list(all, R.id.fragment_contacts_lv), "安然");
        d.findViewById(R.id.view_customer_detail_user_msg_layout).performClick();
        CustomerInfoDetailAct info = (CustomerInfoDetailAct) child(d);
        assertEquals("联系电话：13911112222", text(info, R.id.act_customer_item_mobile_tv));
        right(info);
        AddOrEditCustomerAct ed = (AddOrEditCustomerAct) child(info);
        assertEquals("安然", text(ed, R.id.act_customer_item_name_tv));
        edit(ed, R.id.act_customer_item_desc_layout, "想给孩子买教育金");
        right(ed);
        AppRunner.idleUntil(ed::isFinishing, 10000);
        // c is the row object read before the edit, so these checks hold only if the backend
        // updates that same object in place.
        assertEquals("想给孩子买教育金", c.optString("remarks"));
        assertEquals("13911112222", c.optString("mobile"));
    }

    @Test
    public void J28_rules_nameAndMobileAreChecked() throws Exception {
        CustomerAct hub = hub();
        hub.findViewById(R.id.fragment_customer_add_tv).performClick();
        AddOrEditCustomerAct add = (AddOrEditCustomerAct) child(hub);
        right(add);
        // Saving an empty form is refused with no request.
        assertEquals("请输入客户基本信息", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.act_customer_item_name_layout).performClick();
        Activity e = child(add);
        right(e);
        // The name editor refuses an empty value and stays open.
        assertEquals("未输入", ShadowToast.getTextOfLatestToast());
        assertFalse(e.isFinishing());

        edit(add, R.id.act_customer_item_name_layout, "钱多");
        // "12345" fails the mobile check; 13711110001 then passes it but belongs to a seeded
        // customer, so the backend refuses it and nothing is saved.
        edit(add, R.id.act_customer_item_tel_layout, "12345");
        right(add);
        AppRunner.idleUntil(() -> "请输入正确的手机号".equals(ShadowToast.getTextOfLatestToast()), 10000);
        edit(add, R.id.act_customer_item_tel_layout, "13711110001");
        right(add);
        AppRunner.idleUntil(() -> "该手机号的客户已存在".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(add.isFinishing());
        assertNull(customer("钱多"));
    }

    @Test
    public void J29_importPhoneContactsAsCustomers() throws Exception {
        // Installs three phone contacts whose numbers carry a country code, dashes and spaces;
        // import strips them, so "+86 138-0013-8001" becomes 13800138001.
        PhoneBook.install("张伟", "+86 138-0013-8001", "李娜", "139 0013 9002", "王芳", "13700137003");
        CustomerAct hub = hub();
        hub.findViewById(R.id.fragment_customer_input_tv).performClick();
        PhoneContactsAct book = (PhoneContactsAct) child(hub);
        ListView lv = Ui.list(book, R.id.fragment_contacts_lv);
        Ui.awaitRow(lv, "张伟");
        assertEquals(3, rows(lv).size());
        // The contact rows come sorted, with 李娜 first.
        assertTrue(rows(lv).get(0).contains("李娜"));
        right(book);
        assertEquals("请选择要导入的联系人", ShadowToast.getTextOfLatestToast());

        // Tapping a row selects it; only the two selected contacts are imported, and the third
        // stays out of the book.
        Ui.tapRow(lv, "张伟");
        Ui.tapRow(lv, "王芳");
        right(book);
        AppRunner.idleUntil(book::isFinishing, 10000);
        assertEquals("导入成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13800138001", customer("张伟").optString("mobile"));
        assertEquals("通讯录导入", customer("王芳").optString("source"));
        assertNull(customer("李娜"));

        // the add screen can take a customer's name and number from one contact
        hub.findViewById(R.id.fragment_customer_add_tv).performClick();
        AddOrEditCustomerAct add = (AddOrEditCustomerAct) child(hub);
        // This button opens the contact picker; after one row is tapped and the picker is left,
        // saving stores that contact's name and number.
        add.findViewById(R.id.act_customer_btn).performClick();
        PhoneContactsAct pick = (PhoneContactsAct) child(add);
        ListView pl = Ui.list(pick, R.id.fragment_contacts_lv);
        Ui.awaitRow(pl, "李娜");
        Ui.tapRow(pl, "李娜");
        back(add, pick);
        right(add);
        AppRunner.idleUntil(add::isFinishing, 10000);
        assertEquals("13900139002", customer("李娜").optString("mobile"));
    }

    @Test
    public void J30_allCustomersAtoZSearchAndDeleteSome() throws Exception {
        CustomerAct hub = hub();
        all(hub).finish();
        // the second time the list opens from the phone's copy, and "编辑" is on from the start
        CustomerAllAct all = all(hub);
        ListView lv = Ui.list(all, R.id.fragment_contacts_lv);
        List<String> rows = rows(lv);
        assertEquals(4, rows.size());
        // A row starts with the index letter, the surname, the name and the mobile; the windfall
        // customers' numbers show masked.
        assertTrue(rows.get(0).startsWith("H 黄 黄磊 13711110002"));
        assertTrue(rows.get(1).startsWith("L 刘 刘芳 13711110001"));
        assertTrue(rows.get(2).startsWith("W 吴 吴静 137****0003"));
        assertTrue(rows.get(3).startsWith("Z 郑 郑伟 137****0004"));
        // The index list starts with "@", followed by one letter for each initial found.
        assertEquals(Arrays.asList("@", "H", "L", "W", "Z"), all.firstStr);

        EditText search = all.findViewById(R.id.view_friend_search_et);
        // "0004" matches only the number that ends in it.
        search.setText("0004");
        assertEquals(1, rows(lv).size());
        assertTrue(rows(lv).get(0).contains("郑伟"));
        search.setText("");

        right(all);
        right(all);
        // With no row selected, the delete press only shows this toast.
        assertEquals("请选择至少一位客户", ShadowToast.getTextOfLatestToast());
        Ui.tapRow(lv, "黄磊");
        Ui.tapRow(lv, "吴静");
        right(all);
        // Confirming deletes both selected customers on the backend, and the list drops to the two
        // left.
        tap(Ui.dialog(), "继续删除");
        AppRunner.idleUntil(() -> customer("吴静") == null, 10000);
        assertNull(customer("黄磊"));
        AppRunner.idleUntil(() -> rows(lv).size() == 2, 10000);
        assertTrue(rows(lv).get(0).contains("刘芳"));
    }

    @Test
    public void J30_tappingTheSearchHeaderRowOpensNothing() throws Exception {
        CustomerAllAct all = all(hub());
        ListView lv = Ui.list(all, R.id.fragment_contacts_lv);
        // One less than the header count is the position of the last header, the search bar.
        shadowOf(lv).performItemClick(lv.getHeaderViewsCount() - 1); // the search bar above the rows
        assertNull(shadowOf(all).getNextStartedActivity());
        assertFalse(all.isFinishing());
        assertEquals(4, rows(lv).size());
    }

    @Test
    public void J31_detailShowsPoliciesMovesGroupAndDeletes() throws Exception {
        CustomerAct hub = hub();
        CustomerAllAct all = all(hub);
        CustomerDetailAct d = detail(all, Ui.list(all, R.id.fragment_contacts_lv), "刘芳");
        assertEquals("来源: 赠险获客", text(d, R.id.view_customer_source));
        assertEquals("13711110001", text(d, R.id.view_customer_mobile));
        // A gift customer has its number in full, and its policy count reaches "1个" once loaded.
        AppRunner.idleUntil(() -> text(d, R.id.view_customer_item_sub_title_03).equals("1个"), 10000);
        d.findViewById(R.id.view_customer_item_03).performClick();
        Ui.awaitRow(Ui.list(d, R.id.act_customer_detail_lv), "少儿意外险（赠险）");

        right(d);
        d.findViewById(R.id.act_customer_right_pop_edit_tv).performClick();
        CustomerGroupEditAct group = (CustomerGroupEditAct) child(d);
        // The third group button puts the customer in group 4 on the backend, and the group's
        // count shows (1).
        group.findViewById(R.id.act_customer_edit_group_03).performClick();
        AppRunner.idleUntil(() -> "移动分组成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        AppRunner.idleUntil(() -> text(group, R.id.act_customer_edit_group_count_iv_03).equals("(1)"), 10000);
        assertEquals(4, customer("刘芳").optInt("group"));
        assertEquals(1, customer("刘芳").optInt("is_policy"));

        // a windfall customer's number stays masked until signed
        CustomerDetailAct w = detail(all, Ui.list(all, R.id.fragment_contacts_lv), "吴静");
        // A windfall customer's number stays masked on the detail too.
        assertEquals("137****0003", text(w, R.id.view_customer_mobile));
        assertEquals("白金客户", text(w, R.id.item_todo_type));
        right(w);
        w.findViewById(R.id.act_customer_right_pop_del_tv).performClick();
        tap(Ui.dialog(), "继续删除");
        AppRunner.idleUntil(w::isFinishing, 10000);
        assertNull(customer("吴静"));
    }

    /** Records a follow-up with intention from the detail: next contact on 1 January next year, 10:30, reminded a day before. */
    private void recordFollowUp(CustomerAllAct all, String name) {
        // recordFollowUp takes a follow-up with intention: year item 1 is next year, date item 0
        // gives 01月01日, and hour 10 and minute 30 give 10时30分, as the text checked below shows;
        // the reminder is one day before.
        CustomerDetailAct d = detail(all, Ui.list(all, R.id.fragment_contacts_lv), name);
        d.findViewById(R.id.act_customer_follow_tv).performClick();
        TodoCallBackAct todo = (TodoCallBackAct) child(d);
        assertEquals("有意向用户，可以进一步跟进", text(todo, R.id.act_todo_et));
        todo.findViewById(R.id.act_todo_call_back_time_01).performClick();
        View wheel = Ui.dialog();
        ((WheelView) wheel.findViewById(com.nordatec.wheelview.R.id.year_wv)).setCurrentItem(1);
        ((WheelView) wheel.findViewById(com.nordatec.wheelview.R.id.date_wv)).setCurrentItem(0);
        ((WheelView) wheel.findViewById(com.nordatec.wheelview.R.id.hour_wv)).setCurrentItem(10);
        ((WheelView) wheel.findViewById(com.nordatec.wheelview.R.id.minute_wv)).setCurrentItem(30);
        wheel.findViewById(com.nordatec.wheelview.R.id.sure_btn).performClick();
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        assertEquals(year + "年01月01日 10时30分", text(todo, R.id.act_todo_call_back_next_time_tv));
        todo.findViewById(R.id.act_todo_call_back_time_02).performClick();
        tap(Ui.dialog(), "提前一天");
        todo.findViewById(R.id.item_todo_btn).performClick();
        AppRunner.idleUntil(todo::isFinishing, 10000);
        back(d, todo);
        // Back on the detail, the follow-up count reads "1条".
        AppRunner.idleUntil(() -> text(d, R.id.view_customer_item_sub_title_01).equals("1条"), 10000);
    }

    @Test
    public void J33_recordAFollowUpWithTheNextContactDate() throws Exception {
        CustomerAllAct all = all(hub());
        recordFollowUp(all, "黄磊");
        JSONObject f = followUp("黄磊");
        Calendar next = Calendar.getInstance();
        next.set(next.get(Calendar.YEAR) + 1, Calendar.JANUARY, 1, 10, 30, 0);
        // The backend stores times in seconds; the reminder is 86400 s, one day, before the next
        // contact, so 10:30 on 1 January gives 10:30 on 31 December.
        assertEquals(next.getTimeInMillis() / 1000, f.optLong("next_at"));
        assertEquals(next.getTimeInMillis() / 1000 - 86400, f.optLong("remind_at"));
        assertEquals(1, f.optInt("status"));
        // A follow-up with intention has status 1 and moves the customer to group 3.
        assertEquals(3, customer("黄磊").optInt("group"));

        // no intention: no next date, and the customer stays where it was
        CustomerDetailAct d = detail(all, Ui.list(all, R.id.fragment_contacts_lv), "郑伟");
        d.findViewById(R.id.act_customer_follow_tv).performClick();
        TodoCallBackAct todo = (TodoCallBackAct) child(d);
        todo.findViewById(R.id.act_todo_no_intention).performClick();
        assertEquals(View.GONE, todo.findViewById(R.id.act_todo_has_intention_layout).getVisibility());
        todo.findViewById(R.id.item_todo_btn).performClick();
        AppRunner.idleUntil(todo::isFinishing, 10000);
        JSONObject g = followUp("郑伟");
        // Without intention: status 2, next_at 0, the preset message, and the customer stays in
        // group 1.
        assertEquals(2, g.optInt("status"));
        assertEquals(0, g.optLong("next_at"));
        assertEquals("无意向用户，不需要继续跟进了", g.optString("msg"));
        assertEquals(1, customer("郑伟").optInt("group"));
    }

    @Test
    public void J32_followUpListsByIntention() throws Exception {
        CustomerAct hub = hub();
        recordFollowUp(all(hub), "黄磊");

        // The third category lists only follow-ups with intention, so only the one just recorded
        // appears.
        hub.findViewById(R.id.fragment_customer_list_item_layout_03).performClick();
        TodoAct prospects = (TodoAct) child(hub);
        ListView lv = Ui.list(prospects, R.id.act_todo_prompt_lv);
        Ui.awaitRow(lv, "黄磊");
        assertEquals(1, rows(lv).size());
        assertTrue(rows(lv).get(0).contains("有意向用户，可以进一步跟进"));
        EditText search = prospects.findViewById(R.id.view_friend_search_et);
        search.setText("刘");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Searching for a name with no follow-up empties the list.
        AppRunner.idleUntil(() -> rows(lv).isEmpty(), 10000);

        hub.findViewById(R.id.fragment_customer_list_item_layout_02).performClick();
        ListView recent = Ui.list(child(hub), R.id.act_todo_prompt_lv);
        Ui.awaitRow(recent, "黄磊");

        hub.findViewById(R.id.fragment_customer_list_item_layout_01).performClick();
        TodoAct waiting = (TodoAct) child(hub);
        ListView wl = Ui.list(waiting, R.id.act_todo_prompt_lv);
        Ui.awaitRow(wl, "郑伟");
        // The first category lists the three customers not followed up, leaving out the one just
        // recorded.
        assertEquals(3, rows(wl).size());
        assertFalse(String.join("|", rows(wl)).contains("黄磊"));
    }

    @Test
    public void J32_aSelectionLeftBeforeARefreshIsNotDeletedWithALaterOne() throws Exception {
        CustomerAct hub = hub();
        hub.findViewById(R.id.fragment_customer_list_item_layout_01).performClick();
        TodoAct waiting = (TodoAct) child(hub);
        ListView lv = Ui.list(waiting, R.id.act_todo_prompt_lv);
        Ui.awaitRow(lv, "郑伟");
        right(waiting); // 编辑
        // This selection is made before the pull-to-refresh; after the refresh, edit mode is
        // turned on again and only the other customer is picked.
        Ui.tapRow(lv, "刘芳");
        PullToRefreshListView ptr = waiting.findViewById(R.id.act_todo_prompt_lv);
        ptr.setRefreshing();
        AppRunner.idleUntil(() -> !ptr.isRefreshing() && String.join("|", rows(lv)).contains("郑伟"), 10000);
        right(waiting); // 编辑 again, then only 黄磊
        Ui.tapRow(lv, "黄磊");
        right(waiting);
        tap(Ui.dialog(), "继续删除");
        AppRunner.idleUntil(() -> customer("黄磊") == null, 10000);
        // Only the customer picked after the refresh is deleted; the earlier selection does not
        // carry over.
        assertNotNull(customer("刘芳"));
    }

    /** The list on one page of a tabbed screen. */
    private static ListView page(ViewPager pager, int i) {
        // Relies on getItem returning the fragment the pager is showing, with its view already
        // made.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView().findViewById(android.R.id.list);
    }

    @Test
    public void J34_giftInsuranceCustomersAndTheirSignRate() throws Exception {
        CustomerAct hub = hub();
        // Marks one gift customer as signed right in the backend row before the screen opens, so
        // one of two is signed: 1 / 2 = 50%.
        customer("刘芳").put("group", 4).put("is_policy", 1);
        hub.findViewById(R.id.fragment_give_insurance_layout).performClick();
        GiveCustomerInsuranceAct gift = (GiveCustomerInsuranceAct) child(hub);
        ViewPager pager = gift.findViewById(R.id.act_give_customer_ins_pager);
        AppRunner.idleUntil(() -> pager.getAdapter() != null, 10000);
        // Each page title is the label, a line break and that page's count.
        assertEquals("全部\n2", pager.getAdapter().getPageTitle(0));
        assertEquals("未签单\n1", pager.getAdapter().getPageTitle(1));
        assertEquals("已签单\n1", pager.getAdapter().getPageTitle(2));
        assertEquals("50%", text(gift, R.id.act_give_customer_ins_percent));
        pager.setCurrentItem(2);
        ListView signed = page(pager, 2);
        AppRunner.idleUntil(() -> String.join("|", rows(signed)).contains("刘芳"), 10000);
        assertEquals(1, rows(signed).size());
        // The signed row shows the signed state and the gift policy's name.
        assertTrue(rows(signed).get(0).contains("已签单"));
        assertTrue(rows(signed).get(0).contains("少儿意外险（赠险）"));
    }

    @Test
    public void J35_windfallCustomersAndTheirFollowRate() throws Exception {
        CustomerAct hub = hub();
        hub.findViewById(R.id.fragment_loot_layout).performClick();
        GodLockAct lock = (GodLockAct) child(hub);
        ViewPager pager = lock.findViewById(R.id.act_god_lock_pager);
        AppRunner.idleUntil(() -> pager.getAdapter() != null, 10000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 4; i++) titles.add(pager.getAdapter().getPageTitle(i).toString());
        // The windfall screen has four pages; with no follow-up or signing yet, both customers
        // fall under "未跟进".
        assertEquals(Arrays.asList("全部\n2", "已跟进\n0", "未跟进\n2", "已签单\n0"), titles);
        ListView lv = page(pager, 0);
        Ui.awaitRow(lv, "吴静");
        // The row shows the customer's level and that a follow-up is still due.
        assertTrue(Ui.row(lv, "吴静").contains("白金客户"));
        assertTrue(Ui.row(lv, "吴静").contains("等待跟进"));

        // before calling a windfall customer the screen shows what the customer left
        Ui.rowView(lv, "吴静").findViewById(R.id.item_give_customer_icon).performClick();
        assertEquals(View.VISIBLE, lock.findViewById(R.id.act_customer_dialog_layout).getVisibility());
        assertEquals("想了解重疾险，工作日晚上方便联系", text(lock, R.id.act_customer_msg_tv));
    }
}
