/*
 * Sends the edited Account through UserApi.updateUserInfo and, on success, hands it back to the
 * calling screen.
 */
package com.lordemex.ui.activity.mine.companyAddress;

import android.content.Intent;

import com.lordemex.ui.R;
import com.lordemex.ui.bean.entity.Account;
import com.lordemex.ui.http.api.UserApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.util.AsyncCallback;

public class CompanyAddressPresenter extends CompanyAddressContract.Presenter {

    public CompanyAddressPresenter(CompanyAddressContract.View basicView) {
        super(basicView);
    }

    @Override
    public void requestUpdateUserInfo(final Account account) {
        UserApi.updateUserInfo(account, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                UIUtils.dismissLoadingDialog();
                // After a success toast, the result carrying the same account under
                // COMPANY_ADDRESS_MESSAGE is set before closeActivity so it is in place as the
                // screen finishes; failures are left to AsyncCallback's default onFail.
                mView.showToast(mView.getContext().getResources().getString(R.string.upload_success));
                mView.setActivityResult(CompanyAddressAct.COMPANY_ADDRESS,new Intent().putExtra(CompanyAddressAct.COMPANY_ADDRESS_MESSAGE,account));
                mView.closeActivity();
            }
        });
    }
}
