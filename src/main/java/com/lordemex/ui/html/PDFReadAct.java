/*
 * Downloads the PDF at the URL given in the EXTRA_PDF_PATH extra into the HTML cache directory and
 * shows it in a PDFView with vertical swiping. baseTitle is looked up in initView, so initTitle
 * depends on initView having run first. An xUtils GET request saves the file under the last
 * segment of the URL. On success the file is loaded with this activity as the page-change
 * listener, which keeps the page counter text up to date. A loading dialog covers the download and
 * is dismissed in every ending callback.
 */
package com.lordemex.ui.html;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.exception.FileNotFoundException;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.base.BaseTitle;
import com.lordemex.ui.app.Constant;
import com.lordemex.ui.utils.UIUtils;
import com.lordemex.ui.utils.XLog;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.BaseParams;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * PDF
 * <p>
 */
public class PDFReadAct extends BaseActivity implements OnPageChangeListener {

    public static final String EXTRA_PDF_PATH = "EXTRA_PDF_PATH";
    public static final String EXTRA_PDF_TITLE = "EXTRA_PDF_TITLE";
    private PDFView pdfView;
    private TextView pageTv;
    private BaseTitle baseTitle;
    private String TAG = "[PDFReadAct]";
    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_pdf);
        pdfView = (PDFView) findViewById(R.id.act_pdf_view);
        pageTv = (TextView)findViewById(R.id.act_pdf_page);
        baseTitle = (BaseTitle)findViewById(R.id.title);
    }
    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        // The first left text reads "back" and the second reads "close"; both the second text and
        // the whole left area finish the activity.
        baseTitle.getLeftText().setText("返回");
        baseTitle.getLeftText().setTextColor(Color.parseColor("#464646"));
        baseTitle.getLeftText02().setText("关闭");
        baseTitle.getLeftText02().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        baseTitle.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        if (getIntent().hasExtra(EXTRA_PDF_TITLE)) {
            // If the title extra is present but null, PDF is used as the title; without the extra,
            // no title is set.
            setTitleContent(getIntent().getExtras().getString(EXTRA_PDF_TITLE)!=null ? getIntent().getExtras().getString(EXTRA_PDF_TITLE): "PDF");
        }
        if (getIntent().hasExtra(EXTRA_PDF_PATH)) {
            String path = getIntent().getExtras().getString(EXTRA_PDF_PATH);
            // openPDF runs only when the path extra is present, and that path is treated as a URL
            // to download, not as a local file.
            openPDF(path);
            XLog.d(TAG,path);
        }
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // The pdf_page format string receives page and then pageCount, for example 3 and 10.
        String txt = String.format(getResources().getString(R.string.pdf_page),page,pageCount);
        pageTv.setText(txt);
    }
    /**
     * Set to true while a download is in progress and reset to false by the success, error, cancel
     * and finish callbacks.
     */
    boolean isDownLoad = false;
    /**
     * The request is asynchronous, so synchronized only covers setting it up, not the download
     * itself.
     */
    private synchronized void openPDF(String pdfUrl){
        verifyStoragePermissions(this);
        isDownLoad = true;
        XLog.d(TAG,"openPDF:"+pdfUrl);
        File cacheFile = new File(Constant.HTML_CACHE_PATH);
        // The cache directory is created first so the download has a folder to be saved in.
        if(!cacheFile.exists())
            cacheFile.mkdirs();
        // The file name is the last URL segment; a URL ending in /docs/a.pdf gives a.pdf, appended
        // directly to HTML_CACHE_PATH, and setAutoRename is also enabled.
        String[] texts = pdfUrl.split("/");
        RequestParams params = new RequestParams(pdfUrl);
        params.setSaveFilePath(Constant.HTML_CACHE_PATH+texts[texts.length-1]);
        params.setAutoRename(true);
        UIUtils.showLoadingDialog(PDFReadAct.this);
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }

            @Override
            public void onSuccess(File file) {
                isDownLoad = false;
                XLog.d(TAG,file.getPath());
                UIUtils.dismissLoadingDialog();
                try {
                    assert file.getPath() != null;
                    File f = new File(file.getPath());
                    // onPageChange(this) routes page changes to onPageChanged, which rewrites the
                    // counter.
                    pdfView.fromFile(f).defaultPage(1).onPageChange(PDFReadAct.this).swipeVertical(true).load();
                }catch (FileNotFoundException e){
                    // A FileNotFoundException from the viewer shows the same failure toast as a
                    // download error.
                    UIUtils.toastShort("文件打开失败");  return;
                }
            }

            @Override
            public void onRequestSuccess(BaseParams baseParams, File file) {
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                UIUtils.dismissLoadingDialog();
                isDownLoad = false;
                throwable.printStackTrace();
                UIUtils.toastShort("文件打开失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                UIUtils.dismissLoadingDialog();
                isDownLoad = false;
            }

            // Repeats the cleanup already done in the other ending callbacks.
            @Override
            public void onFinished() {
                UIUtils.dismissLoadingDialog();
                isDownLoad = false;
            }
        });
    }

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Requests both storage permissions when write permission is missing, without waiting for an
     * answer, so openPDF starts the download whatever the user decides.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int writePermission = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
        }
    }

}
