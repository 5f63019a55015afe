/*
 * Shows a paged pull-to-refresh grid of posters for the key in newInds, loaded through
 * PosterApi.posterList. Pulling down reloads page 1 and pulling up appends the next page;
 * currPage, isRefresh and postersList are shared by the request callback, the adapter and the
 * click handler. When newInds equals "4", the grid gets one extra trailing cell that opens a
 * camera or album choice. The chosen image goes through CImageManager, is uploaded with a token
 * from FileApi, and its returned url is handed to PosterUploadAct. Tapping a poster opens
 * PosterShareAct, and a RESULT_OK from either screen reloads page 1.
 */
package com.lordemex.ui.activity.poster;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.lordemex.ui.activity.base.BaseFragment;
import com.lordemex.ui.app.App;
import com.lordemex.ui.bean.entity.AutoItem;
import com.lordemex.ui.bean.entity.Poster;
import com.lordemex.ui.http.api.FileApi;
import com.lordemex.ui.http.api.PosterApi;
import com.lordemex.ui.utils.CImageManager;
import com.lordemex.ui.utils.SizeUtils;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.utils.XLog;
import com.lordemex.ui.view.DefaultView;
import com.lordemex.ui.view.DialogBuilder;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class PosterListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, AdapterView
        .OnItemClickListener, CImageManager.OnImageBackListener, DialogBuilder.OnItemOptionListener {
    private View baseView;
    private GradAdapter adapter;
    /**
     * Option group id passed to dialogBuilder.addOptionArray and matched again in itemOption to
     * tell the photo choice apart.
     */
    protected final int OPTION_FILE_GROUP = 2 + 1;
    private final String[] photoStr = {"拍照", "从手机相册选择"};  //相册操作选项
    private CImageManager cImageManager;  //图片加载管理
    /**
     * Crop output width: one third of the screen width after subtracting 30dp, with the height set
     * to 1.5 times this. For example, a 1080px screen at 3x density gives (1080 - 90) / 3 = 330px
     * wide and 495px high.
     */
    private int fileViewW;
    /**
     * List key sent with every request and compared with "4" to decide whether the extra add cell
     * and the delete-capable share screen are used.
     */
    private String newInds;
    private DefaultView defaultView;
    private PullToRefreshGridView gridView;
    private DialogBuilder dialogBuilder;

    /**
     * Set by the pull handlers. It decides whether a successful page replaces or extends
     * postersList, and whether a failure rolls back currPage.
     */
    private boolean isRefresh;

    private List<AutoItem> newsList = new ArrayList<>();
    /**
     * One-based page number. It is raised before a pull-up request and lowered again when that
     * page comes back empty or fails, so the next pull-up asks for the same page.
     */
    private int currPage = 1;
    /**
     * Backing data for GradAdapter. A refresh may replace this field with the response's own list
     * object, and the adapter always reads it through the field.
     */
    private List<Poster> postersList = new ArrayList<>();

    public PosterListFragment() {
        super();
        fileViewW = (App.getsInstance().getScreenWidth() - SizeUtils.dip2px(30)) / 3;
    }

    @SuppressLint("ValidFragment")
    public PosterListFragment(String newIndex) {
        super();
        this.fileViewW = (App.getsInstance().getScreenWidth() - SizeUtils.dip2px(30)) / 3;
        this.newInds = newIndex;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only falls back to saved state when no constructor argument supplied the key.
        if (newInds == null && savedInstanceState != null)
            newInds = savedInstanceState.getString("newInds");
        baseView = inflater.inflate(R.layout.fragment_poster_list, null);
        initView();
        return baseView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("newInds", newInds);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request is sent only after the views exist, because its callback touches gridView
        // and defaultView.
        initData();
    }

    protected void initView() {
        gridView = (PullToRefreshGridView) baseView.findViewById(R.id.fragment_news_lv);
        // BOTH enables pull-down, which reloads, and pull-up, which loads the next page.
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        gridView.setOnRefreshListener(this);
        gridView.setOnItemClickListener(this);
        defaultView = (DefaultView) baseView.findViewById(R.id.fragment_news_default);

        // One single-select dialog is built here and refilled on each add-cell tap; choices come
        // back through itemOption.
        dialogBuilder = DialogBuilder.start(getActivity(), DialogBuilder.TYPE_SINGLE_SELECT);
        dialogBuilder.setListener(this);
    }

    protected void initData() {
        requestPosterList();
    }

    private void requestPosterList() {
        // Fetches page currPage for newInds; the callback below merges the result according to
        // isRefresh and currPage.
        PosterApi.posterList("", newInds, currPage, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Ends the pull gesture before branching, so every success path clears the refresh
                // indicator.
                gridView.onRefreshComplete();
                Poster poster = (Poster) obj;
                UIUtils.dismissLoadingDialog();
                // Three outcomes. A non-empty page hides the placeholder and replaces or appends.
                // An empty first page resets the list to the empty result. An empty later page
                // only toasts and steps back, so an empty pull-up on page 3 returns currPage to 2.
                if (poster.list.size() > 0) {
                    defaultView.setVisibility(View.GONE);
                    if (isRefresh) {
                        // Empties the old list object before the field is pointed at the new
                        // result.
                        if (postersList != null)
                            postersList.clear();
                        postersList = poster.list;
                    } else {
                        postersList.addAll(poster.list);
                    }
                    initAdapter();
                } else if (currPage == 1) {
                    // With key "4" the placeholder stays hidden, so the grid and its trailing add
                    // cell remain visible even with no posters.
                    if (newInds.equals("4")) {
                        defaultView.setVisibility(View.GONE);
                    } else {
                        defaultView.showView(2);
                    }
                    if (postersList != null)
                        postersList.clear();
                    postersList = poster.list;
                    initAdapter();
                } else {
                    UIUtils.toastShort("无更多数据");
                    currPage--;
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                gridView.onRefreshComplete();
                // Only a failed pull-up rolls back the page; a refresh is already on page 1.
                if (!isRefresh && currPage > 1)
                    currPage--;
                // Failure code -11 switches the placeholder to its state 1; other codes leave it
                // unchanged.
                if (ret == -11)
                    defaultView.showView(1);
            }
        });
    }

    /**
     * The adapter is created and attached once. Later calls only notify it and, 300ms afterwards,
     * scroll the inner grid by 40px over 100ms.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new GradAdapter();
            gridView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
            gridView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gridView.getRefreshableView().smoothScrollBy(40, 100);
                }
            }, 300);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Page and flag are reset before the request so the callback replaces the list instead of
        // appending to it.
        currPage = 1;
        this.isRefresh = true;
        newsList.clear();
        requestPosterList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Advances first; the callback undoes this if the page is empty or the request fails.
        currPage = currPage + 1;
        this.isRefresh = false;
        requestPosterList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With key "4", position equal to the poster count is the add cell. Other cells open the
        // share screen for result with the poster id, which shows its delete button.
        if (newInds.equals("4")) {
            if (position == postersList.size()) {
                dialogBuilder.addOptionArray(OPTION_FILE_GROUP, photoStr)
                        .done()
                        .show();
            } else {
                startActivityForResult(new Intent(getActivity(), PosterShareAct.class)
                                .putExtra(PosterShareAct.POSTER_ICON_TITLE, postersList.get(position).title)
                                .putExtra(PosterShareAct.POSTER_ICON_URL, postersList.get(position).preview)
                                .putExtra(PosterShareAct.POSTER_ICON_DEL, postersList.get(position).id)
                        , 1);
            }
        } else {
            // Without the id extra the share screen keeps delete hidden, and no result is awaited.
            startActivity(new Intent(getActivity(), PosterShareAct.class)
                    .putExtra(PosterShareAct.POSTER_ICON_TITLE, postersList.get(position).title)
                    .putExtra(PosterShareAct.POSTER_ICON_URL, postersList.get(position).preview));
        }
    }

    @Override
    public void itemOption(int optionGroup, String title, int position) {
        switch (optionGroup) {
            case OPTION_FILE_GROUP:
                // Uses a 2:3 crop sized from fileViewW and image type 3, which backFile checks.
                // Positions 0 and 1 follow the order of photoStr.
                cImageManager = new CImageManager.Builder().setAspectX(2).setAspectY(3).setOutputX(fileViewW).setOutputY(fileViewW * 3 / 2).setImageType
                        (3).build(getActivity());
                cImageManager.setOnImageBackListener(this);
                if (position == 0) {
                    // take a photo
                    cImageManager.start(CImageManager.REQUEST_CAMERA);
                } else if (position == 1) {
                    // pick from the album
                    cImageManager.start(CImageManager.REQUEST_ALBUM);
                }
                break;
        }
    }

    @Override
    public void backFile(final CImageManager.LocalFile file) {
        // Only type-3 images are uploaded; itemOption always builds the manager with that type.
        if (cImageManager.imageType == 3) {
            // Two steps: fetch an upload token, then put the local file through the app's upload
            // manager with no key and no options.
            FileApi.getUploadToken("image", new AsyncCallback() {
                @Override
                public void onSuccess(final Object obj) {
                    App.getsInstance().uploadManager.put(file.path, null, (String) obj,
                            new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    // On success the response's key and url are stored on the
                                    // file, and the url is sent to PosterUploadAct for result. A
                                    // missing field throws JSONException, which is printed, and
                                    // nothing opens.
                                    if (info.isOK()) {
                                        try {
                                            file.key = response.getString("key");
                                            String url = file.url = response.getString("url");
                                            if (url != null) {
                                                startActivityForResult(new Intent(getActivity(), PosterUploadAct.class)
                                                        .putExtra(PosterUploadAct.PICTURE_URL, url), 1);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        UIUtils.toastShort("图片上传失败");
                                        XLog.e("upload err :" + info.error);
                                    }
                                }
                            }, null
                    );
                }
            });

        }
    }

    @Override
    public void getFileErr(String errMsg) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the image manager first so camera and album returns reach backFile.
        // Then any RESULT_OK, including those, reloads page 1.
        if (cImageManager != null)
            cImageManager.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            onPullDownToRefresh(gridView);
        }
    }

    /**
     * Shows one cell per poster, plus one add cell when the key is "4". For example, 5 posters
     * give a count of 6, and getItem(5) returns null.
     */
    public class GradAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return newInds.equals("4") ? postersList.size() + 1 : postersList.size();
        }

        @Override
        public Poster getItem(int position) {
            return newInds.equals("4") && postersList.size() == position ? null : postersList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PosterHolder holder;
            // Inflates each cell once and keeps its views in the tag, so recycled cells skip
            // findViewById.
            if (convertView == null) {
                holder = new PosterHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_poster_home, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.image);
                holder.title = (TextView) convertView.findViewById(R.id.item_title);

                convertView.setTag(holder);
            } else {
                holder = (PosterHolder) convertView.getTag();
            }

            // The add cell hides the title. Because cells are recycled, the poster branch sets the
            // title visible again.
            if (newInds.equals("4") && position == postersList.size()) {
                holder.title.setVisibility(View.GONE);
                holder.icon.setImageResource(R.mipmap.icon_poster_add);
            } else {
                Poster poster = getItem(position);
                holder.title.setVisibility(View.VISIBLE);
                ImageOptions imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType
                        .FIT_XY).build();
                x.image().bind(holder.icon, poster.preview, imageOptions);
                holder.title.setText(poster.title);
            }

            return convertView;
        }

        class PosterHolder {
            ImageView icon;
            TextView title;
        }

    }
}
