/*
 * Robolectric tests drive MainAct's team tab and the screens it opens, against an in-process
 * backend. Each test first calls openTeamTab, which sets member type and authentication, adds one
 * paid and one unpaid policy, logs in, opens the tab and waits for its main figure. Expected
 * figures are computed independently from the team_order and team_member tables through rows, sum,
 * pct, month and in. Each must then equal the shown text exactly, as a plain decimal string. The
 * fields main and me are set by openTeamTab and read by text, tab, refreshTab and
 * applyForQuasiLeader, so openTeamTab must run first.
 */
package com.lordemex.ui.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.ui.AppRunner;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.MainAct;
import com.lordemex.ui.activity.friend.team.TeamProfitAct;
import com.lordemex.ui.activity.friend.team.TeamUserDetailAct;
import com.lordemex.ui.activity.mine.HomePageV2Act2;
import com.lordemex.ui.activity.mine.auth.AuthAct;
import com.lordemex.ui.activity.team.TeamActivityListAct;
import com.lordemex.ui.activity.team.TeamAddPersonAct;
import com.lordemex.ui.activity.team.TeamApplyStatusAct;
import com.lordemex.ui.activity.team.TeamBSearchAct;
import com.lordemex.ui.activity.team.TeamHomeFragment;
import com.lordemex.ui.activity.team.TeamSearchAct;
import com.lordemex.ui.activity.team.TeamTotalPremiumAct;
import com.lordemex.ui.activity.team.TeamTotalPremiumDetailAct;
import com.lordemex.ui.activity.team.TeamTotalPremiumListAct;
import com.lordemex.ui.activity.team.b_team.PersonageTotalIncomeAct;
import com.lordemex.ui.activity.team.b_team.TeamRecommendPersonAct;
import com.lordemex.ui.html.H5Act;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import backend.InsuranceRoutes;
import backend.MainBackend;
import backend.TeamRoutes;
import backend.UserRoutes;

/** J50–J55: the team tab, the leader application, the premium figures, the members, a "B" member's income and the monthly gains. */
@RunWith(RobolectricTestRunner.class)
public class TeamTest {
    /**
     * The backend for the current test, set in setUp. Its tables give the expected values.
     */
    private MainBackend b;
    /**
     * The account JSON taken from the backend in openTeamTab. Its "mid" keys team_state rows and
     * the remark lookup.
     */
    private JSONObject me;
    /**
     * The MainAct hosting the team tab. text() and the tab lookups read from it.
     */
    private FragmentActivity main;
    /** The premium of the paid policy each user here has sold (product 103). */
    private static final BigDecimal OWN = new BigDecimal("1200.00");

    /**
     * Runs before each test, so every test starts from the backend AppRunner.startBackend returns.
     */
    @Before
    public void setUp() throws Exception {
        b = AppRunner.startBackend();
    }

    // ---- J50 ----

    @Test
    public void J50_dashboardShowsTotalsComputedFromTheMembersOrders() throws Exception {
        // Member type 1 without real-name authentication.
        openTeamTab("13900005001", 1, 0);
        // The current calendar month as {year, month}.
        int[] ym = month(0);
        List<String> members = new ArrayList<>(b.table("team_member").keySet());
        // the user's own: the paid 1200.00 policy (23% spread), not the unpaid one
        assertEquals(new BigDecimal(sum(o -> in(o, ym))).add(OWN).toPlainString(), text(R.id.fragment_team_home_team_total_money_tv));
        // The user's own figure: 1200.00 × 23 / 100 = 276.00.
        assertEquals("276.00", text(R.id.fragment_team_home_person_total_money_tv));
        // An ordinary member has no management figure.
        assertEquals("0.00", text(R.id.fragment_team_home_team_manage_total_money_tv));
        // joined counts members whose join_at is in this month. active counts members who sold at
        // least one order this month.
        int joined = 0, active = 0;
        for (JSONObject m : b.table("team_member").values()) {
            if (in(m.optLong("join_at"), ym)) joined++;
            String mid = m.optString("mid");
            if (!rows(o -> o.optString("seller").equals(mid) && in(o, ym)).isEmpty()) active++;
        }
        // The month's additions must match the joined count.
        assertEquals(String.valueOf(joined), text(R.id.fragment_team_home_month_add_number_tv));
        assertEquals(String.valueOf(active), text(R.id.fragment_team_home_month_activity_num_tv));
        assertEquals("普通用户", text(R.id.fragment_team_home_leader_tv));
        // The headcount is every member in team_member, not only this month's.
        assertEquals("当前人力：" + members.size(), text(R.id.fragment_team_home_person_tv01));
        // An ordinary member is offered the quasi-leader application.
        assertEquals("申请成为准团队长", text(R.id.fragment_team_home_apply_leader_tv));
    }

    // ---- J51 ----

    @Test
    public void J51_quasiLeaderApplicationGoesInAndItsStatusShows() throws Exception {
        // Authenticated (status 1), so the application goes straight to the city picker.
        openTeamTab("13900005101", 1, 1);
        // The dialog returned is the one shown after submitting the chosen city.
        Dialog done = applyForQuasiLeader("上海");
        // Submitting stores status 1 and keeps the picked city as the company.
        JSONObject state = b.table("team_state").get(me.optString("mid"));
        assertEquals(1, state.optInt("status"));
        assertEquals("上海", state.optString("company"));
        // The confirmation text ends with the service phone defined by TeamRoutes.
        assertTrue(((TextView) done.findViewById(R.id.dialog_fragment_team_home_context_tv)).getText().toString().endsWith(TeamRoutes.SERVICE_PHONE));
        // The tab's button turns into a link to the application status.
        AppRunner.idleUntil(() -> text(R.id.fragment_team_home_apply_leader_tv).equals("查看申请状态"), 10000);

        // The confirmation dialog's submit opens the status screen.
        done.findViewById(R.id.dialog_fragment_team_home_submit_tv).performClick();
        Activity status = AppRunner.next(main);
        assertTrue(status instanceof TeamApplyStatusAct);
        TextView message = status.findViewById(R.id.act_team_apply_message01_tv);
        AppRunner.idleUntil(() -> message.getText().toString().contains("申请成为准团队长"), 10000);
        assertTrue(message.getText().toString().endsWith(TeamRoutes.SERVICE_PHONE));
        // A speed-up request that succeeds sets the title to "加速成功".
        status.findViewById(R.id.act_team_apply_add_speed_tv).performClick();
        TextView speed = status.findViewById(R.id.act_team_apply_dialog_title_tv);
        AppRunner.idleUntil(() -> "加速成功".equals(speed.getText().toString()), 10000);

        // the back office approves: the tab shows the benefits, and they open
        TeamRoutes.review(b, me.optString("mid"), true);
        // The approval was written straight into the backend, so the tab has to reload before it
        // can show it.
        refreshTab();
        AppRunner.idleUntil(() -> text(R.id.fragment_team_home_apply_leader_tv).equals("查看利益体系"), 10000);
        main.findViewById(R.id.fragment_team_home_apply_leader_tv).performClick();
        // An approved application turns the button into a link to the benefits page, opened in
        // H5Act.
        Intent benefit = shadowOf(main).getNextStartedActivity();
        assertEquals(H5Act.class.getName(), benefit.getComponent().getClassName());
        assertTrue(benefit.getStringExtra("url").endsWith("team/benefit-a"));
    }

    @Test
    public void J51_applicationNeedsRealNameAndCityAndSpeedUpIsLimited() throws Exception {
        // without real-name authentication the application asks for it first
        openTeamTab("13900005102", 1, 0);
        // Without authentication (status 0), tapping apply shows the authentication part of the
        // dialog.
        main.findViewById(R.id.fragment_team_home_apply_leader_tv).performClick();
        Dialog auth = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, auth.findViewById(R.id.dialog_auth_layout).getVisibility());
        auth.findViewById(R.id.dialog_fragment_team_home_auth_tv).performClick();
        // The dialog's button leads to AuthAct.
        assertEquals(AuthAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // with it, the region must be picked
        openTeamTab("13900005103", 1, 1);
        // A second, authenticated user now applies.
        main.findViewById(R.id.fragment_team_home_apply_leader_tv).performClick();
        // A one-element array lets the lambda hand back the dialog it found, since a lambda can
        // only capture effectively final locals.
        Dialog[] picker = {null};
        AppRunner.idleUntil(() -> (picker[0] = cityDialog()) != null, 10000);
        // Submitting with no city picked only shows a toast.
        picker[0].findViewById(R.id.dialog_apply_leader_list_submit).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.team_home_fragment_dialog_no_select_city), ShadowToast.getTextOfLatestToast());
        // The refused submit leaves the user's team_state at status 0.
        assertEquals(0, b.table("team_state").get(me.optString("mid")).optInt("status"));

        // speed-up reminders: three a day
        applyForQuasiLeader("杭州");
        // The application has to be pending before its status screen can be opened.
        AppRunner.idleUntil(() -> text(R.id.fragment_team_home_apply_leader_tv).equals("查看申请状态"), 10000);
        main.findViewById(R.id.fragment_team_home_apply_leader_tv).performClick();
        Activity status = AppRunner.next(main);
        TextView speed = status.findViewById(R.id.act_team_apply_dialog_title_tv);
        // Four presses. The title is cleared each time so the wait sees the new reply, not the
        // previous one. The fourth reply is the daily limit message.
        for (int i = 1; i <= 4; i++) {
            speed.setText("");
            status.findViewById(R.id.act_team_apply_add_speed_tv).performClick();
            AppRunner.idleUntil(() -> speed.getText().length() > 0, 10000);
        }
        // Confirms the fourth speed-up was refused.
        assertEquals("加速上限啦", speed.getText().toString());

        // approved and in effect (next month has come): the quasi leader applies to lead
        TeamRoutes.review(b, me.optString("mid"), true);
        // effective is set to 0 on the state row after the review has been written.
        b.table("team_state").get(me.optString("mid")).put("effective", 0);
        refreshTab();
        // The refreshed tab shows the quasi-leader rank and offers the leader application.
        AppRunner.idleUntil(() -> text(R.id.fragment_team_home_leader_tv).equals("准团队长"), 10000);
        assertEquals("申请成为团队长", text(R.id.fragment_team_home_apply_leader_tv));
        main.findViewById(R.id.fragment_team_home_apply_leader_tv).performClick();
        // The second application stores status 1 again, now with leader 2.
        AppRunner.idleUntil(() -> b.table("team_state").get(me.optString("mid")).optInt("status") == 1, 10000);
        assertEquals(2, b.table("team_state").get(me.optString("mid")).optInt("leader"));
    }

    // ---- J52 ----

    @Test
    public void J52_monthFilterChangesTheFiguresAndDrillDownListsTheOrders() throws Exception {
        // Ordinary member, not authenticated.
        openTeamTab("13900005201", 1, 0);
        // The team total opens TeamTotalPremiumAct.
        main.findViewById(R.id.fragment_team_home_team_total_money_layout).performClick();
        Activity totals = AppRunner.next(main);
        assertTrue(totals instanceof TeamTotalPremiumAct);
        TextView total = totals.findViewById(R.id.act_team_total_premium_money_tv);
        // This month's total is every team order this month plus the user's own paid 1200.00.
        String thisMonth = new BigDecimal(sum(o -> in(o, month(0)))).add(OWN).toPlainString();
        AppRunner.idleUntil(() -> total.getText().toString().equals(thisMonth), 10000);

        // today: its orders, the newest the user's paid policy, and its detail
        ListView days = list(totals, R.id.act_team_total_premium_list);
        // Waits for the day list to load.
        AppRunner.idleUntil(() -> count(days) > 0, 10000);
        // Today's date in the default time zone, in the same form as the day rows.
        String day = date(System.currentTimeMillis() / 1000, "yyyy-MM-dd");
        // The first day row is today.
        assertEquals(day, ((TextView) row(days, 0).findViewById(R.id.item_team_total_time01_tv)).getText().toString());
        click(days, 0);
        Activity orders = AppRunner.next(totals);
        assertTrue(orders instanceof TeamTotalPremiumListAct);
        // The +1 is the user's own paid policy, which is kept apart from team_order just as in the
        // totals.
        int dayOrders = rows(o -> day.equals(date(o.optLong("create_at"), "yyyy-MM-dd"))).size() + 1;
        ListView orderList = list(orders, R.id.act_team_premium_list_view);
        // Today's order list holds the team's orders plus the user's own.
        AppRunner.idleUntil(() -> count(orderList) == dayOrders, 10000);
        // The first order, per the note above, is the user's paid policy.
        click(orderList, 0);
        Activity detail = AppRunner.next(orders);
        assertTrue(detail instanceof TeamTotalPremiumDetailAct);
        TextView money = detail.findViewById(R.id.act_team_ins_money_tv);
        AppRunner.idleUntil(() -> money.getText().length() > 0, 10000);
        // The detail shows the premium with the "元" suffix and the product name.
        assertEquals("1200.00元", money.getText().toString());
        assertEquals("康健重疾险", ((TextView) detail.findViewById(R.id.act_team_ins_name_tv)).getText().toString());

        // the previous month
        int[] prev = month(-1);
        // The title's right button opens the month picker.
        totals.findViewById(R.id.title).findViewById(R.id.base_title_right_layout).performClick();
        pickMonth(prev);
        // No OWN is added here: the own policy was created now, so it belongs to the current month
        // only.
        String prevTotal = sum(o -> in(o, prev));
        AppRunner.idleUntil(() -> total.getText().toString().equals(prevTotal), 10000);
        // The month is zero-padded, so month 3 shows as "03月".
        assertEquals(prev[0] + "年" + String.format("%02d", prev[1]) + "月", ((TextView) totals.findViewById(R.id.act_person_total_list_tv)).getText().toString());
    }

    // ---- J53 ----

    @Test
    public void J53_newMembersListTheirOrdersAndTheCardTakesARemark() throws Exception {
        // Ordinary member, not authenticated.
        openTeamTab("13900005301", 1, 0);
        int[] ym = month(0);
        // A member who joined this month with an empty inviter is direct. Any other member who
        // joined this month is indirect.
        int direct = 0, indirect = 0;
        for (JSONObject m : b.table("team_member").values())
            if (in(m.optLong("join_at"), ym)) {
                if (m.optString("inviter").isEmpty()) direct++;
                else indirect++;
            }
        // The month's additions open TeamAddPersonAct.
        main.findViewById(R.id.fragment_team_home_month_total_add_layout).performClick();
        Activity added = AppRunner.next(main);
        assertTrue(added instanceof TeamAddPersonAct);
        TextView directTv = added.findViewById(R.id.act_team_direct_add_person_tv);
        AppRunner.idleUntil(() -> directTv.getText().length() > 0, 10000);
        // Both counters must match the table-derived counts.
        assertEquals(String.valueOf(direct), directTv.getText().toString());
        assertEquals(String.valueOf(indirect), ((TextView) added.findViewById(R.id.act_team_indirect_add_person_tv)).getText().toString());

        // a new member: their policies, then their card with a remark saved
        Fragment directTab = ((FragmentActivity) added).getSupportFragmentManager().getFragments().get(0);
        // getFragments() lists the screen's pages in order, so index 0 is the direct tab.
        ListView l = ((PullToRefreshListView) directTab.getView().findViewById(R.id.act_preson_total_premium_list)).getRefreshableView();
        // n is an effectively final copy of direct, which the loop above changes, so the lambda
        // can use it. k below does the same for indirect.
        int n = direct;
        AppRunner.idleUntil(() -> count(l) == n, 10000);
        // rebuilt by the system (a rotation, say), the second tab still lists the indirect members
        FragmentActivity rebuilt = Robolectric.buildActivity(TeamAddPersonAct.class, added.getIntent()).setup().recreate().get();
        // After the rebuild, index 1 is the indirect tab.
        ListView indirectList = ((PullToRefreshListView) rebuilt.getSupportFragmentManager().getFragments().get(1).getView()
                .findViewById(R.id.act_preson_total_premium_list)).getRefreshableView();
        List<String> indirectNames = new ArrayList<>();
        for (JSONObject m : b.table("team_member").values())
            if (in(m.optLong("join_at"), ym) && !m.optString("inviter").isEmpty()) indirectNames.add(m.optString("name"));
        int k = indirect;
        // The rebuilt indirect tab must reload all of this month's indirect members.
        AppRunner.idleUntil(() -> count(indirectList) == k, 10000);
        // The first row must show one of them by name.
        assertTrue(AppRunner.texts(row(indirectList, 0)).stream().anyMatch(indirectNames::contains));
        // Taps the first direct member in the original, not the rebuilt, screen.
        click(l, 0);
        Activity orders = AppRunner.next(added);
        assertTrue(orders instanceof TeamActivityListAct);
        // The member is found by the name shown on the orders screen. If two members share the
        // name, the last one wins; if none matches, the next line but one throws.
        String name = ((TextView) orders.findViewById(R.id.item_team_user_name_tv)).getText().toString();
        JSONObject member = null;
        for (JSONObject m : b.table("team_member").values()) if (m.optString("name").equals(name)) member = m;
        String mid = member.optString("mid");
        ListView orderList = list(orders, R.id.act_team_search_list_view);
        // The list must hold every team order this member sold, in any month.
        AppRunner.idleUntil(() -> count(orderList) == rows(o -> o.optString("seller").equals(mid)).size(), 10000);

        orders.findViewById(R.id.item_team_user_more_tv).performClick();
        Activity card = AppRunner.next(orders);
        assertTrue(card instanceof HomePageV2Act2);
        // the card shows the member's own team: those they invited, and themselves
        int team = 1;
        for (JSONObject m : b.table("team_member").values()) if (m.optString("inviter").equals(mid)) team++;
        TextView crew = card.findViewById(R.id.act_home_page_team_crew_tv);
        AppRunner.idleUntil(() -> crew.getText().length() > 0, 10000);
        // The card shows the member plus everyone they invited.
        assertEquals(String.valueOf(team), crew.getText().toString());
        card.findViewById(R.id.home_insert_ramk).performClick();
        Dialog remark = ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.insert_remark_edt)).setText("老同事");
        // Submitting the remark closes the dialog.
        remark.findViewById(R.id.share_insert_submit).performClick();
        AppRunner.idleUntil(() -> !remark.isShowing(), 10000);
        // The remark is expected in the account's "_alias" object, keyed by the member's mid.
        assertEquals("老同事", me.optJSONObject("_alias").optString(mid));
    }

    @Test
    public void J53_activeMembersAndSearchByName() throws Exception {
        // Ordinary member, not authenticated.
        openTeamTab("13900005302", 1, 0);
        // The active-member counter opens the activity list.
        main.findViewById(R.id.fragment_team_home_month_activity_num_layout).performClick();
        Activity act = AppRunner.next(main);
        // The "all" tab counts every member in team_member.
        int total = b.table("team_member").size();
        TextView all = act.findViewById(R.id.act_team_all_person_tv);
        AppRunner.idleUntil(() -> all.getText().toString().equals(String.valueOf(total)), 10000);

        // 周婷 sold nothing this month: the search of the active tab misses her, that of the whole team finds her
        EditText et = search(act);
        // An empty search only shows a toast.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        et.setText("周");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The field belongs to the search activity, so its context gives that screen.
        Activity s = (Activity) et.getContext();
        // The active tab's search finds nobody and shows the empty-data text.
        AppRunner.idleUntil(() -> AppRunner.texts(s.getWindow().getDecorView()).contains("哎呀，暂时没有数据"), 10000);
        // Switching to the whole-team tab before searching again changes where the search looks.
        act.findViewById(R.id.act_presson_total_add_layout02).performClick();
        et = search(act);
        et.setText("周");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = list((Activity) et.getContext(), R.id.act_team_search_list_view);
        // The whole-team search finds a match, named in its first row.
        AppRunner.idleUntil(() -> count(found) > 0, 10000);
        assertTrue(AppRunner.texts(row(found, 0)).contains("周婷"));
    }

    @Test
    public void J53_searchShowsTheWholeNameThatRepeatsTheTerm() throws Exception {
        // The member's name is changed before login, so the name repeats the search term.
        for (JSONObject m : b.table("team_member").values()) if (m.optString("name").equals("周婷")) m.put("name", "周周");
        openTeamTab("13900005303", 1, 0);
        main.findViewById(R.id.fragment_team_home_month_activity_num_layout).performClick();
        Activity act = AppRunner.next(main);
        // Searches the whole-team tab, where the renamed member is listed.
        act.findViewById(R.id.act_presson_total_add_layout02).performClick();
        EditText et = search(act);
        et.setText("周");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = list((Activity) et.getContext(), R.id.act_team_search_list_view);
        AppRunner.idleUntil(() -> count(found) > 0, 10000);
        // the name is the term twice: the row shows it whole, the first "周" highlighted
        assertTrue(AppRunner.texts(row(found, 0)).contains("周周"));
    }

    /**
     * Opens the title-bar search from a team screen and returns its input field. It fails if the
     * search does not open TeamSearchAct.
     */
    private static EditText search(Activity from) {
        from.findViewById(R.id.title).findViewById(R.id.base_title_right_layout).performClick();
        Activity search = AppRunner.next(from);
        assertTrue(search instanceof TeamSearchAct);
        return search.findViewById(R.id.act_team_search_et);
    }

    // ---- J54 ----

    @Test
    public void J54_bMemberSeesItsIncomeAndRecommendations() throws Exception {
        // Member type 4 gets the B layout, and openTeamTab waits for the B income figure.
        openTeamTab("13900005401", 4, 0);
        int[] ym = month(0);
        List<String> direct = new ArrayList<>();
        // Members with an empty inviter are this user's direct recommendations.
        for (JSONObject m : b.table("team_member").values()) if (m.optString("inviter").isEmpty()) direct.add(m.optString("mid"));
        BigDecimal spread = new BigDecimal("276.00");
        // The bonus is 3% of the direct members' sales this month, rounded half up. For example,
        // 1000.00 gives 30.00.
        BigDecimal bonus = new BigDecimal(pct(sum(o -> direct.contains(o.optString("seller")) && in(o, ym)), 3));
        // The A member's totals block is hidden for B members.
        assertEquals(View.GONE, main.findViewById(R.id.fragment_team_home_team_total_a_layout).getVisibility());
        // Total income is the spread plus the bonus. The bonus is also shown on its own.
        assertEquals(spread.add(bonus).toPlainString(), text(R.id.fragment_team_home_b_person_total_money_tv));
        assertEquals(bonus.toPlainString(), text(R.id.fragment_team_home_b_jj_total_tv));

        main.findViewById(R.id.fragment_team_home_b_person_total_money_layout).performClick();
        Activity income = AppRunner.next(main);
        assertTrue(income instanceof PersonageTotalIncomeAct);
        TextView total = income.findViewById(R.id.act_personage_total_money_tv);
        AppRunner.idleUntil(() -> total.getText().length() > 0, 10000);
        assertEquals(spread.add(bonus).toPlainString(), total.getText().toString());
        // The left figure on the income screen is the spread alone.
        assertEquals(spread.toPlainString(), ((TextView) income.findViewById(R.id.act_personage_left_money_tv)).getText().toString());

        main.findViewById(R.id.fragment_team_home_b_tj_total_layout).performClick();
        Activity rec = AppRunner.next(main);
        assertTrue(rec instanceof TeamRecommendPersonAct);
        TextView number = rec.findViewById(R.id.act_team_recommend_money_tv);
        AppRunner.idleUntil(() -> number.getText().length() > 0, 10000);
        // The recommendation count is the number of direct members.
        assertEquals(String.valueOf(direct.size()), number.getText().toString());

        // 推荐现金 opens on its monthly tab, and a search there looks in the monthly list
        main.findViewById(R.id.fragment_team_home_b_jj_total_layout).performClick();
        Activity money = AppRunner.next(main);
        money.findViewById(R.id.title).findViewById(R.id.base_title_right_layout).performClick();
        // A search started from the monthly tab carries this path in SEARCH_URL.
        assertEquals("v6/team/month-spread-profit", shadowOf(money).getNextStartedActivity().getStringExtra(TeamBSearchAct.SEARCH_URL));
    }

    // ---- J55 ----

    @Test
    public void J55_teamProfitListsEachMonthsGainAndTheMembersWhoSold() throws Exception {
        // Ordinary member, not authenticated.
        openTeamTab("13900005501", 1, 0);
        int[] ym = month(0);
        // Built with no intent, so the screen loads its own data.
        TeamProfitAct profit = Robolectric.buildActivity(TeamProfitAct.class).setup().get();
        ExpandableListView lv = ((PullToRefreshExpandableListView) profit.findViewById(R.id.act_team_profit_list_lv)).getRefreshableView();
        // Waits until the list has drawn at least one row.
        AppRunner.idleUntil(() -> lv.getChildCount() > 0, 10000);
        // this month first: the user's own spread, as the team tab shows it (an ordinary member has no allowance)
        ExpandableListAdapter a = lv.getExpandableListAdapter();
        // The group row's texts, joined with spaces: the unpadded month number, then "总收益:" and
        // the tab's own figure.
        assertEquals(ym[1] + " 总收益:" + text(R.id.fragment_team_home_person_total_money_tv), String.join(" ", AppRunner.texts(a.getGroupView(0, true, null, lv))));
        // under it, the members who sold this month and their premium
        List<String> sold = new ArrayList<>(), shown = new ArrayList<>();
        // sold follows team_member's order. assertEquals on lists needs the children shown in that
        // same order.
        for (JSONObject m : b.table("team_member").values()) {
            String s = sum(o -> o.optString("seller").equals(m.optString("mid")) && in(o, ym));
            // Only members whose sum this month is above zero are listed.
            if (new BigDecimal(s).signum() > 0) sold.add(m.optString("name") + " " + s);
        }
        for (int i = 0; i < a.getChildrenCount(0); i++) shown.add(String.join(" ", AppRunner.texts(a.getChildView(0, i, false, null, lv))));
        assertEquals(sold, shown);
        // This is the flat position right after the header and group 0's row, which is the first
        // child when group 0 is expanded.
        lv.performItemClick(null, lv.getHeaderViewsCount() + 1, 0);
        assertEquals(TeamUserDetailAct.class.getName(), shadowOf(profit).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers ----

    /** Logs in (member_type, auth_status as given), opens the main tabs and the team tab, and waits for its figures. */
    private void openTeamTab(String mobile, int memberType, int auth) throws Exception {
        // An existing account is reused. Otherwise a new one is created with the same password
        // that login uses.
        me = b.accounts.get(mobile);
        if (me == null) me = UserRoutes.newAccount(b, mobile, "pass1234");
        // Sets the member type and the authentication status that the tests pass in.
        me.put("member_type", memberType).put("auth_status", auth);
        // Product 103 is added paid and 104 unpaid, so only the first counts toward the figures.
        InsuranceRoutes.addPolicy(b, me, "103", true, "张三", "李四");
        InsuranceRoutes.addPolicy(b, me, "104", false, "张三", "王五");
        AppRunner.loggedIn(mobile, "pass1234");
        // setup() creates, starts and resumes MainAct.
        main = Robolectric.buildActivity(MainAct.class, new Intent(RuntimeEnvironment.getApplication(), MainAct.class)).setup().get();
        // tab_ll_03 switches to the team tab.
        main.findViewById(R.id.tab_ll_03).performClick();
        // B members have no team total, so the wait uses their income figure instead.
        int figure = memberType == 4 ? R.id.fragment_team_home_b_person_total_money_tv : R.id.fragment_team_home_team_total_money_tv;
        AppRunner.idleUntil(() -> text(figure).length() > 0, 10000);
    }

    private TeamHomeFragment tab() {
        // Throws if the team tab fragment is not attached to main.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof TeamHomeFragment) return (TeamHomeFragment) f;
        throw new AssertionError("no team tab");
    }

    /** The tab's pull-down refresh. */
    private void refreshTab() {
        // Calls the tab's pull-down handler directly with a null view so it reloads from the
        // backend.
        tab().onPullDownToRefresh(null);
    }

    /** The showing city-picker dialog with its cities, or null. */
    private static Dialog cityDialog() {
        // The picker only counts as ready when it is showing, its list layout is visible and the
        // list has rows. Until then null keeps the caller waiting.
        Dialog d = ShadowDialog.getLatestDialog();
        View layout = d == null ? null : d.findViewById(R.id.dialog_apply_leader_list_layout);
        if (layout == null || !d.isShowing() || layout.getVisibility() != View.VISIBLE) return null;
        return ((ListView) d.findViewById(R.id.dialog_apply_leader_list_view)).getCount() > 0 ? d : null;
    }

    /** Taps apply, picks the city in the dialog and submits; returns the dialog that tells the application is in. */
    private Dialog applyForQuasiLeader(String city) {
        main.findViewById(R.id.fragment_team_home_apply_leader_tv).performClick();
        Dialog[] shown = {null};
        AppRunner.idleUntil(() -> (shown[0] = cityDialog()) != null, 10000);
        Dialog d = shown[0];
        ListView cities = d.findViewById(R.id.dialog_apply_leader_list_view);
        for (int i = 0; i < cities.getCount(); i++)
            if (AppRunner.texts(row(cities, i)).contains(city)) cities.performItemClick(null, i, i);
        d.findViewById(R.id.dialog_apply_leader_list_submit).performClick();
        // Waits until a different dialog from the picker is the latest one and is showing.
        AppRunner.idleUntil(() -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog().isShowing(), 10000);
        return ShadowDialog.getLatestDialog();
    }

    private void pickMonth(int[] ym) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, hence ym[1] - 1. The day is set to 1.
        find(d.getWindow().getDecorView()).updateDate(ym[0], ym[1] - 1, 1);
        // The positive button applies the picked month.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Searches depth first and returns the first DatePicker, or null if there is none.
     */
    private static DatePicker find(View v) {
        if (v instanceof DatePicker) return (DatePicker) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                DatePicker p = find(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        return null;
    }

    private String text(int id) {
        TextView v = main.findViewById(id);
        // An id missing from main's window reads as the empty string, which the figure waits treat
        // as not yet loaded.
        return v == null ? "" : v.getText().toString();
    }

    private static ListView list(Activity a, int id) {
        // Unlike tab lists, this looks the id up directly in the activity and unwraps the
        // pull-to-refresh list.
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /** The data rows of a list (without its header and footer rows). */
    private static int count(ListView l) {
        return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /** A data row's view (after the headers). */
    private static View row(ListView l, int row) {
        return l.getAdapter().getView(l.getHeaderViewsCount() + row, null, l);
    }

    /** Taps a data row (after the headers). */
    private static void click(ListView l, int row) {
        int p = l.getHeaderViewsCount() + row;
        // Unlike a bare position click, this passes a freshly built view of the row to the
        // listener.
        l.performItemClick(row(l, row), p, p);
    }

    private List<JSONObject> rows(Predicate<JSONObject> test) {
        List<JSONObject> l = new ArrayList<>();
        // Returns the team_order rows that pass the test, in table order.
        for (JSONObject o : b.table("team_order").values()) if (test.test(o)) l.add(o);
        return l;
    }

    private String sum(Predicate<JSONObject> test) {
        // Starting at scale 2 makes an empty sum print as "0.00" rather than "0", matching the
        // shown figures.
        BigDecimal s = BigDecimal.ZERO.setScale(2);
        for (JSONObject o : rows(test)) s = s.add(new BigDecimal(o.optString("premium")));
        return s.toPlainString();
    }

    private static String pct(String money, int rate) {
        // For example, "1000.00" at rate 3 gives 3000.00 / 100 = 30.00, at two decimals rounded
        // half up.
        return new BigDecimal(money).multiply(new BigDecimal(rate)).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP).toPlainString();
    }

    /** {year, month 1-12} some months from this one. */
    private static int[] month(int add) {
        Calendar c = Calendar.getInstance();
        // Moving to day 1 before adding months stops a 31st from rolling past a shorter target
        // month.
        c.set(Calendar.DATE, 1);
        c.add(Calendar.MONTH, add);
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1};
    }

    private static boolean in(JSONObject order, int[] ym) {
        return in(order.optLong("create_at"), ym);
    }

    private static boolean in(long sec, int[] ym) {
        // "yyyy-M" leaves the month unpadded, so it matches ym[0] + "-" + ym[1]; month 3 gives
        // "-3".
        return date(sec, "yyyy-M").equals(ym[0] + "-" + ym[1]);
    }

    private static String date(long sec, String pattern) {
        // Times are stored in seconds, hence the × 1000. Formatting uses the default time zone.
        return new SimpleDateFormat(pattern).format(new Date(sec * 1000));
    }
}
