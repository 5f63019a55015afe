/*
 * Keeps the logged-in member's state in one lazily created, process-wide instance. On login the
 * member fields are written to SharedPreferencesManager and the Account is kept in memory; on
 * logout those keys are reset. Registered IAccountInterface listeners are told about both events.
 * The member-id, company, image and shop-state getters read the stored preferences, not mAccount.
 * After login an auth request saves the access token.
 */
package com.evrinor.business;

import com.android.volley.VolleyError;
import com.evrinor.network.api.AccountApi;
import com.evrinor.network.bean.Account;
import com.evrinor.network.bean.Auth;
import com.evrinor.network.request.NetWorkConfig;
import com.evrinor.network.request.ResponseCallBack;
import com.evrinor.util.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountManager {

    private static AccountManager instance;

    /**
     * ArrayList allows duplicates, so a callback registered twice is notified twice;
     * unRegisterListener removes one occurrence.
     */
    private List<IAccountInterface> listeners = new ArrayList<IAccountInterface>();

    public synchronized static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public void registerListener(IAccountInterface callback) {
        this.listeners.add(callback);
    }

    public void unRegisterListener(IAccountInterface callback) {
        this.listeners.remove(callback);
    }

    /**
     * Holds the listener notified most recently, overwritten on each loop step.
     */
    private IAccountInterface listener;

    private Account mAccount = new Account();

    public Account getCurrentAccount() {
        return mAccount;
    }

    public boolean isValidAccount() {
        // True when a member_id value is stored, no matter what mAccount holds.
        return SharedPreferencesManager.getInstance().getString("member_id") != null;
    }

    public String getMemberId() {
        return SharedPreferencesManager.getInstance().getString("member_id");
    }

    public String getShopUrl() {
        // Replaces every "www" in the host with the stored member id. A null id makes
        // String.replace throw NullPointerException.
        return NetWorkConfig.HOST.replace("www", getMemberId());
    }

    public String getMemberCompany() {
        return SharedPreferencesManager.getInstance().getString("member_company");
    }
    public String getMemberImg(){
        return NetWorkConfig.HOST+SharedPreferencesManager.getInstance().getString("member_img");
    }

    public String getShopState(){
        return SharedPreferencesManager.getInstance().getString("shop_state");
    }

    public void setCurrentAccount(Account ac) {
        this.mAccount = ac;
    }

    public void clearCurrentAcount() {

    }

    /**
     * The account is stored and set once, whether or not a listener is registered; then each
     * listener is told. The token request is sent in every case.
     */
    public void handleLoginResult(Account ac) {
        int i = 0;
        // Storing before notifying lets listeners that call getMemberId already see the new
        // member.
        storeUserInfo(ac);
        this.setCurrentAccount(ac);
        while (i < listeners.size()) {
            listener = listeners.get(i);
            listener.onLoginSuccess(getCurrentAccount());
            i++;
        }
        getAccessTokenRequest();
    }

    /**
     * The stored member data is reset and the current account set to null once, whether or not a
     * listener is registered, so every listener receives a null account.
     */
    public void handleLogoutResult() {
        int i = 0;
        resetUserInfo();
        this.setCurrentAccount(null);
        while (i < listeners.size()) {
            listener = listeners.get(i);
            listener.onLogout(getCurrentAccount());
            i++;
        }
    }

    /**
     * The image path is stored under "member_img", the key getMemberImg reads and prefixes with
     * the host.
     */
    private void storeUserInfo(Account ac) {
        Map<String, String> map = new HashMap<>();
        map.put("member_id", ac.member_id);
        map.put("member_name", ac.member_name);
        map.put("member_company", ac.member_company);
        map.put("member_img", ac.member_image);
        SharedPreferencesManager.getInstance().setStringAll(map);
    }

    private void resetUserInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("member_id", null);
        map.put("member_name", null);
        map.put("member_company", null);
        map.put("member_img", null);
        SharedPreferencesManager.getInstance().setStringAll(map);
    }

    private void getAccessTokenRequest() {
        AccountApi.getIntance().auth(new ResponseCallBack<Auth>() {

            @Override
            public void onResponseSuccess(Auth result) {
                // The token is stored only when result_code is "1". The failure callback writes
                // nothing.
                if (result.result_code.equals("1")) {
                    SharedPreferencesManager.getInstance().setString("access_token",
                            result.result_data.access_token);
                }
            }

            @Override
            public void onResponseFail(VolleyError error) {

            }
        });
    }
}
