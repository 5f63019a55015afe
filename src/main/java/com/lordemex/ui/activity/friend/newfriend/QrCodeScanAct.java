/*
 * Scans a QR code with the camera and, when the text has the personal-code shape, opens that
 * user's homepage. initData builds one CameraManager and wires it into the decoding
 * CaptureHandler, the preview view and the bounding overlay. onResume then requests a preview
 * frame through a PreviewCallback. A decoded string reaches OnDecoded, which routes it through
 * gotoActivity and stops the preview, and the camera is released shortly after the activity is
 * destroyed.
 */
package com.lordemex.ui.activity.friend.newfriend;

import android.content.Intent;
import android.os.Handler;

import com.lordemex.ui.R;
import com.lordemex.ui.activity.base.BaseActivity;
import com.lordemex.ui.activity.friend.HomepageAct;
import com.lordemex.ui.activity.friend.newfriend.zxing.CameraManager;
import com.lordemex.ui.activity.friend.newfriend.zxing.CaptureHandler;
import com.lordemex.ui.activity.friend.newfriend.zxing.PreviewCallback;
import com.lordemex.ui.activity.friend.newfriend.zxing.view.BoundingView;
import com.lordemex.ui.activity.friend.newfriend.zxing.view.CameraPreviewView;
import com.lordemex.ui.utils.XLog;

public class QrCodeScanAct extends BaseActivity {

    private final String TAG = "[QrCodeScanAct]";

    /**
     * Single camera owner shared by the handler, the preview and the overlay; it is created in
     * initData, which has to run before onResume uses it.
     */
    private CameraManager cameraManager;
    private CameraPreviewView cameraPreview;
    private BoundingView boundingView;

    /** 处理扫描数据的回调 **/
    private CaptureHandler captureHandler;

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("扫一扫");
        registerTitleBack();
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_qrcode);

    }

    @Override
    public void initData() {
        // 实例化CameraManager
        cameraManager = new CameraManager(this);

        // 实例化CaptureHandler, 解码结果交给OnDecoded处理
        captureHandler = new CaptureHandler(cameraManager, this, new OnDecoded());

        // 实例化CameraPreview, 将CameraManager交给 CameraPreview 进行管理
        cameraPreview = (CameraPreviewView) findViewById(R.id.camera_preview);
        cameraPreview.setCameraManager(cameraManager);

        // 实例化BoundingView, 将CameraManager交给BoundingView 进行管理
        boundingView = (BoundingView) findViewById(R.id.bounding_view);
        boundingView.setCameraManager(cameraManager);

        // The links go both ways: each view holds the manager, and the manager also holds the
        // bounding view.
        cameraManager.setBoundingView(boundingView);
    }

    /**
     * 解析结果监听器
     */
    private class OnDecoded implements CaptureHandler.OnDecodedCallback{
        @Override
        public void onDecoded(String rawResult) {
            // gotoActivity calls finish, but finishing is not immediate, so stopPreview still runs
            // within this same callback.
            gotoActivity(rawResult);
            cameraManager.stopPreview();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 在onResume中请求预览数据
        resetScan();
    }

    /**
     * Each call builds a fresh PreviewCallback, so every resume starts a new decode cycle.
     */
    private void resetScan(){
        // 回调PreviewCallback用于处理二维码的解析
        cameraManager.requestNextFrame(new PreviewCallback(captureHandler, cameraManager));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void gotoActivity(String result){
        XLog.d(TAG, result);
        String[] ss = result.split("/");
        if (ss.length > 3){ // 个人二维码
            if (ss[ss.length - 2].equals("user")) {
                XLog.d(TAG, CodeOpenUitls.decodeRandomHash(ss[ss.length - 1]));
                startActivity(new Intent(QrCodeScanAct.this, HomepageAct.class)
                        .putExtra("uid",
                                CodeOpenUitls.decodeRandomHash(ss[ss.length - 1])));
            }
        }
        // Runs for every result, so an unrecognised code simply closes the scanner.
        finish();
    }

    private Handler handler = new Handler();
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 延时100ms后释放相机
        handler.postDelayed(new Runnable() {
            public void run() {
                cameraManager.release();
            }
        }, 100);
    }


}
