/*
 * Runs a capture-or-pick-then-crop flow through startActivityForResult and reports one file or one
 * error message to a single listener. start either asks for the camera permission or launches the
 * camera or album picker. The host feeds results back through onRequestPermissionsResult and
 * onActivityResult, which chain a camera or album result into crop and a crop result into back.
 * cameraFile and cropFile are instance state shared between these calls, so the instance that
 * started a request must be the one that receives its callbacks.
 */
package com.lordemex.ui.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import com.lordemex.ui.WQXUtil;
import com.lordemex.ui.app.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照 / 相册选图 + 裁剪。
 * <p> start(16) 拍照，start(18) 从相册选择；宿主 Activity 要把 onActivityResult、
 * onRequestPermissionsResult 转给本类，裁剪后的文件通过 OnImageBackListener.backFile 返回。
 * <p> 文件存放在 Constant.ICON_SAVE_PATH；系统没有裁剪程序时直接返回原图的副本。
 */
public class CImageManager {

    /**
     * Request codes for startActivityForResult; 16 is also the permission request code, so the
     * host must pass both callbacks' codes through unchanged.
     */
    public static final int REQUEST_CAMERA = 16;
    public static final int REQUEST_CROP = 17;
    public static final int REQUEST_ALBUM = 18;

    /**
     * 调用方自定的图片用途，backFile 里据此区分
     */
    public int imageType;

    private Activity activity;
    /**
     * Crop box ratio and output size in pixels, copied from the Builder and used only as crop
     * intent extras.
     */
    private int aspectX, aspectY, outputX, outputY;
    private OnImageBackListener onImageBackListener;
    /**
     * Target of the current camera capture: set in start just before launching, and read when the
     * REQUEST_CAMERA result arrives.
     */
    private File cameraFile;
    /**
     * Output of the current crop: created in crop, then handed to back when REQUEST_CROP returns
     * or after the fallback copy.
     */
    private File cropFile;

    private CImageManager(Activity activity, Builder builder) {
        this.activity = activity;
        this.aspectX = builder.aspectX;
        this.aspectY = builder.aspectY;
        this.outputX = builder.outputX;
        this.outputY = builder.outputY;
        this.imageType = builder.imageType;
    }

    public void setOnImageBackListener(OnImageBackListener onImageBackListener) {
        this.onImageBackListener = onImageBackListener;
    }

    /**
     * Any code other than REQUEST_CAMERA opens the album and is rewritten to REQUEST_ALBUM, so
     * start(17) launches the picker with code 18. Without camera permission this only requests it
     * and returns; onRequestPermissionsResult then calls start again.
     */
    public void start(int requestCode) {
        Intent intent;
        if (requestCode == REQUEST_CAMERA) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                return;
            }
            // A fresh timestamped file is made for every capture, and the camera writes to its URI
            // through EXTRA_OUTPUT, so the camera branch reads this file rather than the result
            // Intent.
            cameraFile = newFile("camera_");
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFor(cameraFile));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            requestCode = REQUEST_ALBUM;
        }
        // When no installed app handles the intent, the listener gets an error instead of
        // startActivityForResult throwing ActivityNotFoundException.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            backErr(requestCode == REQUEST_CAMERA ? "没有可用的相机" : "没有可用的相册");
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // An empty grantResults array counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            start(REQUEST_CAMERA);
        } else {
            backErr("未获得相机权限");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped without telling the listener.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA:
                // cameraFile is null when no capture was started through this instance; in that
                // case nothing is reported.
                if (cameraFile != null) {
                    crop(uriFor(cameraFile));
                }
                break;
            case REQUEST_ALBUM:
                // The picker's result URI goes straight to crop, without being copied.
                if (data != null && data.getData() != null) {
                    crop(data.getData());
                } else {
                    backErr("图片获取失败");
                }
                break;
            case REQUEST_CROP:
                // back checks that the crop app actually wrote a non-empty file before reporting
                // it.
                back(cropFile);
                break;
        }
    }

    /**
     * Asks the system crop activity to write a JPEG into cropFile at the aspectX:aspectY ratio,
     * sized outputX by outputY, with no bitmap returned in the Intent. If nothing resolves the
     * crop action, it copies the source instead.
     */
    private void crop(Uri source) {
        cropFile = newFile("crop_");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFor(cropFile));
        // The output URI is also placed in ClipData so the grant flags below cover it. The flags
        // apply to the Intent's data and ClipData URIs, giving the crop app read access to the
        // source and write access to cropFile.
        intent.setClipData(ClipData.newRawUri("", uriFor(cropFile)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, REQUEST_CROP);
            return;
        }
        // 没有裁剪程序：复制原图返回
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(source);
            out = new FileOutputStream(cropFile);
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read signals the end of the stream.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
            // Both streams are closed before reporting, so the listener receives a file that no
            // stream still holds open.
            back(cropFile);
        } catch (Exception e) {
            // Any failure, including an unreadable source URI, closes whichever streams were
            // opened and reports a single error.
            e.printStackTrace();
            WQXUtil.closeQuietly(in);
            WQXUtil.closeQuietly(out);
            backErr("图片获取失败");
        }
    }

    /**
     * Reports an error for a null, missing or empty file. With no listener set, both success and
     * error are silently dropped. Only path is filled in; key, url and bitmap stay null.
     */
    private void back(File file) {
        if (file == null || !file.exists() || file.length() == 0) {
            backErr("图片获取失败");
            return;
        }
        if (onImageBackListener != null) {
            LocalFile localFile = new LocalFile();
            localFile.path = file.getAbsolutePath();
            onImageBackListener.backFile(localFile);
        }
    }

    private void backErr(String err) {
        if (onImageBackListener != null) {
            onImageBackListener.getFileErr(err);
        }
    }

    /**
     * Creates Constant.ICON_SAVE_PATH if it is missing, and names each file as the prefix, then
     * the current time in milliseconds, then .jpg.
     */
    private File newFile(String prefix) {
        File dir = new File(Constant.ICON_SAVE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }

    /**
     * From Android 7.0, file URIs can't be passed to other apps, so a FileProvider content URI is
     * used instead. The authority must match a provider declared for this app whose paths include
     * ICON_SAVE_PATH, or getUriForFile throws.
     */
    private Uri uriFor(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(activity, "com.lordemex.ui.fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * 本地文件；上传后 key、url 由调用方填写
     */
    public static class LocalFile {
        /**
         * Absolute path of the cropped or copied image, set by back.
         */
        public String path;
        public String key;
        public String url;
        public Bitmap bitmap;
    }

    public interface OnImageBackListener {
        void backFile(LocalFile file);

        void getFileErr(String err);
    }

    /**
     * The defaults give a 1:1 crop at 200 by 200 pixels and imageType 0.
     */
    public static class Builder {
        private int aspectX = 1;
        private int aspectY = 1;
        private int outputX = 200;
        private int outputY = 200;
        private int imageType;

        public Builder setAspectX(int aspectX) {
            this.aspectX = aspectX;
            return this;
        }

        public Builder setAspectY(int aspectY) {
            this.aspectY = aspectY;
            return this;
        }

        public Builder setOutputX(int outputX) {
            this.outputX = outputX;
            return this;
        }

        public Builder setOutputY(int outputY) {
            this.outputY = outputY;
            return this;
        }

        public Builder setImageType(int imageType) {
            this.imageType = imageType;
            return this;
        }

        public CImageManager build(Activity activity) {
            return new CImageManager(activity, this);
        }
    }
}
