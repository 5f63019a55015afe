/*
 * A screen for filing a complaint about a goods item whose id arrives as an intent extra. Tapping
 * any of the five reason rows flips its checkbox, and each checkbox carries its reason text as a
 * tag. The Submit action in the title bar joins the checked reasons and the typed text into one
 * string and sends it through MarketApi. The activity finishes only when the request succeeds.
 */
package com.lordemex.ui.activity.mall.goods;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.http.api.MarketApi;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 投诉
 *
 */
public class ComplainAct extends BaseActivity {
    /**
     * Intent extra key for the id of the goods being reported.
     */
    public static final String ID = "id";

    private RelativeLayout itemOne;
    private RelativeLayout itemTwo;
    private RelativeLayout itemThree;
    private RelativeLayout itemFour;
    private RelativeLayout itemFive;

    private CheckBox checkBoxOne;
    private CheckBox checkBoxTwo;
    private CheckBox checkBoxThree;
    private CheckBox checkBoxFour;
    private CheckBox checkBoxFive;

    /**
     * Checkboxes in display order; requestComplain reads their tags by position 0 to 4.
     */
    private List<CheckBox> checkboxs;

    private EditText contentEt;

    private String id;

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("投诉");
        registerTitleRightText("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestComplain();
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_complain);
        itemOne = (RelativeLayout) findViewById(R.id.act_complain_item_one);
        itemTwo = (RelativeLayout) findViewById(R.id.act_complain_item_two);
        itemThree = (RelativeLayout) findViewById(R.id.act_complain_item_three);
        itemFour = (RelativeLayout) findViewById(R.id.act_complain_item_four);
        itemFive = (RelativeLayout) findViewById(R.id.act_complain_item_five);
        checkBoxOne = (CheckBox) findViewById(R.id.act_complain_checkbox_one);
        checkBoxTwo = (CheckBox) findViewById(R.id.act_complain_checkbox_two);
        checkBoxThree = (CheckBox) findViewById(R.id.act_complain_checkbox_three);
        checkBoxFour = (CheckBox) findViewById(R.id.act_complain_checkbox_four);
        checkBoxFive = (CheckBox) findViewById(R.id.act_complain_checkbox_five);

        // The tag strings are the exact reason text that gets sent to the server.
        checkboxs = new ArrayList<>();
        checkBoxOne.setTag("骚扰广告");
        checkBoxTwo.setTag("色情");
        checkBoxThree.setTag("欺诈骗钱");
        checkBoxFour.setTag("诅咒谩骂");
        checkBoxFive.setTag("政治");
        checkboxs.add(checkBoxOne);
        checkboxs.add(checkBoxTwo);
        checkboxs.add(checkBoxThree);
        checkboxs.add(checkBoxFour);
        checkboxs.add(checkBoxFive);

        // A tap on a whole row, not only on its checkbox, reaches onClick below.
        itemOne.setOnClickListener(this);
        itemTwo.setOnClickListener(this);
        itemThree.setOnClickListener(this);
        itemFour.setOnClickListener(this);
        itemFive.setOnClickListener(this);

        contentEt = (EditText) findViewById(R.id.act_complain_content_et);
        UIUtils.hideKeypad(this, contentEt);
    }

    @Override
    protected void initData() {
        super.initData();
        // If the extra is absent, id stays null and is passed on unchanged in the request.
        if (getIntent().hasExtra(ID)) id = getIntent().getExtras().getString(ID);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each row id toggles only its own checkbox; any other view is handled solely by the
        // parent's onClick.
        switch (v.getId()) {
            case R.id.act_complain_item_one:
                checkBoxOne.setChecked(!checkBoxOne.isChecked());
                break;
            case R.id.act_complain_item_two:
                checkBoxTwo.setChecked(!checkBoxTwo.isChecked());
                break;
            case R.id.act_complain_item_three:
                checkBoxThree.setChecked(!checkBoxThree.isChecked());
                break;
            case R.id.act_complain_item_four:
                checkBoxFour.setChecked(!checkBoxFour.isChecked());
                break;
            case R.id.act_complain_item_five:
                checkBoxFive.setChecked(!checkBoxFive.isChecked());
                break;
        }
    }

    //提交投诉
    private void requestComplain() {
        // Checked reasons and the text are joined with no separator. For example, checking rows
        // one and three and typing "x" sends "骚扰广告欺诈骗钱x".
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            if (checkboxs.get(i).isChecked()) content.append((String) checkboxs.get(i).getTag());
        }
        content.append(contentEt.getText().toString().trim());
        // The request is blocked only when no box is checked and the trimmed text is empty.
        if (TextUtils.isEmpty(content.toString()))
            UIUtils.toastShort("至少选一项投诉原因或输入投诉原因");
        else MarketApi.getInstance().complaint("goods", id, content.toString(), new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                finish();
            }
        });

    }
}
