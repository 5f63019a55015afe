/*
 * Shows the signed-in user's photo album as a grid and lets them delete photos or add a new one.
 * The grid reads postersList, and dataMap holds the photos to keep. Edit mode shows a checkbox on
 * each cell and turns the bottom button into a delete-count button; tapping a cell removes or
 * restores its entry in dataMap. Both deleting and adding end in requestUpdateUserInfo, which
 * sends the kept URLs to the server and rebuilds the list from the account it returns. Adding runs
 * through a camera or gallery picker, then an upload-token request, then a file upload, in that
 * order.
 */
package com.lordemex.ui.activity.mine;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.Account;
import com.lordemex.ui.http.api.FileApi;
import com.lordemex.ui.http.api.UserApi;
import com.lordemex.ui.utils.CImageManager;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.utils.XLog;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.ui.view.DialogBuilder;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MyPhotoAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2,
        AdapterView.OnItemClickListener, CImageManager.OnImageBackListener, DialogBuilder.OnItemOptionListener {

    private PullToRefreshGridView gridView;
    public static final String PHOTO_LIST = "photo_list";
    /**
     * Backing list for the grid adapter; once an album arrives it is the same list object as
     * account.mien, so adding to it also changes the count checked against the 20-photo limit.
     */
    private List<String> postersList = new ArrayList<>();
    /**
     * True while in edit mode; it controls checkbox visibility in getView, whether item clicks
     * toggle selection, and whether the bottom button deletes or uploads.
     */
    private boolean isSelectRound = false;
    private PhotoAdapter adapter;
    private int pos = 0;
    /**
     * Keyed by grid position and holding the photos that stay. A position missing from the map is
     * marked for deletion, so the delete count is postersList.size() minus the map size. Because
     * this is a TreeMap, values stay in position order even when a position is removed and put
     * back, so the uploaded list keeps the album order.
     */
    private Map<Integer, String> dataMap = new TreeMap<>();
    private TextView rightTv;
    private TextView uploadTv;
    private CImageManager cImageManager;

    /**
     * Group id given to the dialog's option array and matched again in itemOption to tell which
     * menu was picked.
     */
    protected final int OPTION_FILE_GROUP = 3;

    /**
     * Index 0 is the camera and index 1 is the gallery, matching the positions handled in
     * itemOption.
     */
    private final String[] photoStr = {"拍照", "从手机相册选择"};
    private DialogBuilder dialogBuilder;
    private int fileViewW;

    private Account account = new Account();

    private DefaultView defaultView;

    public MyPhotoAct() {
        // Width in pixels of one of three grid columns after 30dp of spacing; for example, a
        // 1080px screen with 30dp equal to 90px gives (1080 - 90) / 3 = 330.
        fileViewW = (App.getsInstance().getScreenWidth() - SizeUtils.dip2px(30)) / 3;
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_my_photo_act);
        gridView = (PullToRefreshGridView) findViewById(R.id.act_my_photo_view);
        // Pull gestures are off, so the two refresh callbacks below are not triggered by the user.
        gridView.setMode(PullToRefreshBase.Mode.DISABLED);
        gridView.setOnRefreshListener(this);
        gridView.setOnItemClickListener(this);
        defaultView = (DefaultView) findViewById(R.id.act_my_photo_default);
        uploadTv = (TextView) findViewById(R.id.act_my_photo_upload_tv);
        uploadTv.setOnClickListener(this);

        dialogBuilder = DialogBuilder.start(this, DialogBuilder.TYPE_SINGLE_SELECT);
        dialogBuilder.setListener(this);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        rightTv = registerTitleRightText("编辑", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state of the right title text is the edit-mode toggle; each tap
                // flips it, and the label, mode flag and bottom button follow.
                rightTv.setSelected(!rightTv.isSelected());
                if (rightTv.isSelected()) {
                    rightTv.setText("取消");
                    isSelectRound = true;
                    if (dataMap.size() > 0) {
                        // Photos missing from dataMap are the ones marked for deletion, so the
                        // label shows the list size minus the map size.
                        uploadTv.setText("删除(" + ((postersList.size() - dataMap.size())) + ")");
                    } else {
                        uploadTv.setText("删除(" + postersList.size() + ")");
                    }
                } else {
                    rightTv.setText("编辑");
                    isSelectRound = false;
                    // Leaving edit mode does not clear dataMap, so marks made earlier are still
                    // shown on the next entry.
                    uploadTv.setText("上传照片");
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }).getRightText();

    }

    @Override
    protected void initData() {
        super.initData();
        if (getIntent().hasExtra(PHOTO_LIST)) {
            // The album arrives as a serialized Account under PHOTO_LIST; every photo starts as
            // kept, so each index goes into dataMap.
            account = (Account) getIntent().getSerializableExtra(PHOTO_LIST);
            if (account != null && account.mien.size() > 0) {
                setTitleContent("个人相册" + "(" + account.mien.size() + ")张");
                for (int i = 0; i < account.mien.size(); i++) {
                    dataMap.put(i, account.mien.get(i));
                }
                postersList = account.mien;
                initAdapter();
            } else {
                defaultView.showView(DefaultView.DEFAULT_NULL_DATA);
                setTitleContent("个人相册" + "(" + "0" + ")张");
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.act_my_photo_upload_tv) {
            if (isSelectRound) {
                // The button text doubles as the selection count, so a zero count is detected by
                // comparing the label.
                if (uploadTv.getText().toString().equals("删除(0)")) {
                    UIUtils.toastShort("请选择至少一张图片");
                } else {
                    requestUpdateUserInfo();
                }
            } else {
                uploadTv.setText("上传照片");
                // account.mien is the same list as postersList after loading, so this counts the
                // photos currently shown.
                if(account.mien.size()>=20){
                    UIUtils.toastShort("最多上传20张照片");
                }else {
                    dialogBuilder.addOptionArray(OPTION_FILE_GROUP,photoStr).done().show();
                }
            }
        }
    }

    private void initAdapter() {
        // The adapter is created once; later calls only refresh it, because postersList may be
        // replaced by a new list object.
        if (adapter == null) {
            adapter = new PhotoAdapter();
            gridView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return postersList.size();
        }

        @Override
        public Object getItem(int position) {
            return postersList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PhotoHolder holder;
            if (convertView == null) {
                holder = new PhotoHolder();
                convertView = LayoutInflater.from(MyPhotoAct.this).inflate(R.layout.item_my_photo, null);
                holder.phontIv = (ImageView) convertView.findViewById(R.id.item_my_photo_icon);
                holder.showRoundIv = (ImageView) convertView.findViewById(R.id.item_my_photo_is_select);
                convertView.setTag(holder);
            } else {
                holder = (PhotoHolder) convertView.getTag();
            }
            String po = postersList.get(position);
            if (isSelectRound) {
                holder.showRoundIv.setVisibility(View.VISIBLE);
            } else {
                holder.showRoundIv.setVisibility(View.GONE);
            }
            // A position absent from dataMap is marked for deletion and gets the selected checkbox
            // icon.
            if (!dataMap.containsKey(position)) {
                holder.showRoundIv.setImageResource(R.mipmap.icon_me_item_checkbox_select);
            } else {
                holder.showRoundIv.setImageResource(R.mipmap.icon_me_item_checkbox_normal);
            }
            ImageOptions imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY).build();
            x.image().bind(holder.phontIv, po, imageOptions);
            return convertView;
        }

        class PhotoHolder {
            public ImageView phontIv;
            public ImageView showRoundIv;
        }

    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks do nothing outside edit mode; inside it, a click removes or restores the cell's
        // entry and refreshes the count.
        if (isSelectRound) {
            pos = position;
            if (dataMap.containsKey(position)) {
                dataMap.remove(position);
                uploadTv.setText("删除(" + (postersList.size() - dataMap.size()) + ")");
            } else {
                dataMap.put(position, postersList.get(position));
                uploadTv.setText("删除(" + (postersList.size() - dataMap.size()) + ")");
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private StringBuilder sb = new StringBuilder();

    private void requestUpdateUserInfo() {
        // sb is a field reused between calls, so it is emptied first; otherwise URLs from an
        // earlier request would be sent again.
        sb.setLength(0);
        Account ac = new Account();
        // dataMap iterates in position order, so for postersList [a, b, c] with position 1 removed
        // the server receives "a,c".
        for (String str : dataMap.values()) {
            sb.append(str);
            sb.append(",");
        }
        // If every photo was removed, an empty string is sent so the server clears the album.
        if (sb.length() == 0) {
            ac.miens = "";
        } else {
            ac.miens = sb.substring(0, sb.length() - 1);
        }
        UIUtils.showLoadingDialog(this);
        UserApi.updateUserInfo(ac, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                UIUtils.dismissLoadingDialog();
                // The reply holds the updated account; the list and map are rebuilt from it, so
                // positions start again at 0 with every photo kept.
                account = Account.fromJson((String) obj, Account.class);
                postersList.clear();
                dataMap.clear();
                if (account != null && account.mien.size() > 0) {
                    for (int i = 0; i < account.mien.size(); i++) {
                        setTitleContent("个人相册" + "(" + account.mien.size() + ")张");
                        dataMap.put(i, account.mien.get(i));
                    }
                    postersList = account.mien;
                    defaultView.setVisibility(View.GONE);
                } else {
                    setTitleContent("个人相册" + "(" + "0" + ")张");
                    defaultView.showView(DefaultView.DEFAULT_NULL_DATA);
                }
                // Result code 1 tells the calling screen the album changed.
                setResult(1);
                // After any successful update the screen returns to view mode, whether the update
                // was a delete or an add.
                rightTv.setSelected(false);
                rightTv.setText("编辑");
                isSelectRound = false;
                uploadTv.setText("上传照片");
                initAdapter();
            }
        });
    }

    @Override
    public void itemOption(int optionGroup, String title, int position) {
        switch (optionGroup) {
            case OPTION_FILE_GROUP:
                // The picker crops to a 2:3 portrait at one column's width, so with a 330px column
                // the output is 330 x 495.
                cImageManager = new CImageManager.Builder().setAspectX(2).setAspectY(3)
                        .setOutputX(fileViewW).setOutputY(fileViewW * 3 / 2)
                        .setImageType(3).build(this);
                cImageManager.setOnImageBackListener(this);
                // position 0 takes a photo, position 1 picks from the gallery
                if (position == 0) {
                    cImageManager.start(CImageManager.REQUEST_CAMERA);
                } else if (position == 1) {
                    cImageManager.start(CImageManager.REQUEST_ALBUM);
                }
                break;
        }
    }

    @Override
    public void backFile(final CImageManager.LocalFile file) {
        // Only image type 3, the type set in itemOption, goes through the album upload path.
        if (cImageManager.imageType == 3) {
            // A fresh upload token is requested for each file before the upload starts.
            FileApi.getUploadToken("image", new AsyncCallback() {
                @Override
                public void onSuccess(Object obj) {
                    App.getsInstance().uploadManager.put(file.path, null, (String) obj, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            // On success the server reply gives the stored key and public URL; a
                            // failed upload only shows a toast and logs the error.
                            if (info.isOK()) {
                                try {
                                    file.key = response.getString("key");
                                    file.url = response.getString("url");

                                    if (file.url != null) {
                                        // The new photo goes to the front, and dataMap is refilled
                                        // with every position so that all photos, the new one
                                        // included, are sent as kept.
                                        postersList.add(0, file.url);
                                        dataMap.clear();
                                        for (int i = 0; i < postersList.size(); i++) {
                                            dataMap.put(i, postersList.get(i));
                                        }
                                        requestUpdateUserInfo();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                UIUtils.toastShort("图片上传失败");
                                XLog.e("upload err :" + info.error);
                            }
                        }
                    }, null);
                }
            });
        }
    }

    @Override
    public void getFileErr(String errMsg) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera and gallery results are forwarded to the image manager, which then calls backFile
        // or getFileErr.
        if (cImageManager != null) {
            cImageManager.onActivityResult(requestCode, resultCode, data);
        }
    }

}
