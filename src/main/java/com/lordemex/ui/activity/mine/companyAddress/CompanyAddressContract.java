/*
 * Pairs the company address screen with its presenter: the view adds a way to set the activity
 * result, and the presenter must implement the user-info update request.
 */
package com.lordemex.ui.activity.mine.companyAddress;

import android.content.Intent;

import com.lordemex.ui.bean.entity.Account;
import com.mellatix.mvp.BasicPresenter;
import com.mellatix.mvp.BasicView;

public interface CompanyAddressContract {

    interface View extends BasicView{
        void setActivityResult(int resultCode, Intent data);
    }

    abstract class Presenter extends BasicPresenter<View>{
        public Presenter(View basicView) {
            super(basicView);
        }

        public abstract void requestUpdateUserInfo(Account account);
    }
}
