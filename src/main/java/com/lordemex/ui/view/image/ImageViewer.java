/*
 * Pages through a list of media entries and also acts as its own launcher. Callers use
 * getInstance, then init, addFileList, addPosition and show, in that order, because the add
 * methods write into the intent that init creates. The activity started by show is a separate
 * instance created by the system. In initData it reads the extras and gives the list to
 * ImageViewerAdapter on the ViewPager, opening at the stored position.
 */
package com.lordemex.ui.view.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseFragmentActivity;
import com.lordemex.ui.bean.entity.Media;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageViewer extends BaseFragmentActivity {
    private ViewPager viewPager;
    private List<Media> files = new ArrayList<>();
    private int position;
    private ImageViewerAdapter adapter;
    public static final String FILE_LIST = "file_list";
    public static final String FILE_POSITION = "file_position";
    /**
     * The init and add methods return this shared instance rather than this, so a chain only works
     * on the object from getInstance.
     */
    public static ImageViewer instance;

    /** 上下文对象 */
    public Context context;
    public Intent intent;


    @Override
    protected void initTitle() {
        super.initTitle();

    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.view_image);
        viewPager=(ViewPager) findViewById(R.id.image_viewpager);
    }

    @Override
    protected void initData() {
        super.initData();
        // With no list extra, no adapter is set and the pager stays empty; a missing position
        // defaults to 0.
        if(getIntent().hasExtra(FILE_LIST)){
            files=(List<Media>) getIntent().getSerializableExtra(FILE_LIST);
            position=getIntent().getIntExtra(FILE_POSITION,0);
            initAdapter();
        }
    }

    private void initAdapter() {
        adapter=new ImageViewerAdapter(getSupportFragmentManager());
        adapter.setData(files);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
    }

    public ImageViewer init(Context context) {
        this.context = context;
        intent = new Intent(context, ImageViewer.class);
        return instance;
    }
    public ImageViewer addFileList(List<Media> files){
        // A null or empty list adds no extra, so the launched viewer skips adapter setup.
        if(files!=null&&files.size()>0){
            intent.putExtra(FILE_LIST, (Serializable) files);
        }
        return instance;
    }
    public ImageViewer addPosition(int position) {
        intent.putExtra(FILE_POSITION, position);
        return instance;
    }
    /**
     * The context must be an Activity because of the cast below; any other context throws
     * ClassCastException after the activity has already been started.
     */
    public void show() {
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(
                R.anim.zoom_enter, R.anim.aliwx_alpha_fade_out);
    }
    /**
     * Synchronized lazy creation, so threads share one instance.
     */
    public static synchronized ImageViewer getInstance() {
        if (instance == null) {
            instance = new ImageViewer();
        }
        return instance;
    }
}
