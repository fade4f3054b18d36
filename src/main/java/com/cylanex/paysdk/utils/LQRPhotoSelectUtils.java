package com.cylanex.paysdk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照 / 从相册选图，可选裁剪成正方形，最后把图片文件交给 PhotoSelectListener。
 * 7.0 起不能把 file:// 交给其他应用，相机和裁剪的输出先写进 MediaStore 新建的条目，再拷到本应用的文件里。
 * 页面嵌在父 Activity 里时从父 Activity 启动，结果由父 Activity 的 onActivityResult 转给 attachToActivityForResult。
 */
public class LQRPhotoSelectUtils {
    private static final String TAG = "LQRPhotoSelectUtils";

    public static final int REQ_TAKE_PHOTO = 10001;
    public static final int REQ_SELECT_PHOTO = 10002;
    public static final int REQ_ZOOM_PHOTO = 10003;
    /** 裁剪输出的边长（像素） */
    private static final int CROP_SIZE = 300;

    private Activity mActivity;
    private PhotoSelectListener mListener;
    private boolean mShouldCrop;

    /** 最终交给回调的图片文件 */
    private File mOutputFile;
    /** 相机输出位置 */
    private Uri mCameraUri;
    /** 裁剪输出位置 */
    private Uri mCropUri;

    public LQRPhotoSelectUtils(Activity activity, PhotoSelectListener listener, boolean shouldCrop) {
        mActivity = activity;
        mListener = listener;
        mShouldCrop = shouldCrop;
    }

    public void takePhoto() {
        mOutputFile = newImageFile();
        mCameraUri = newOutputUri(mOutputFile);
        if (mCameraUri == null) {
            LogUtils.e(TAG, "无法创建拍照输出位置");
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (!start(intent, REQ_TAKE_PHOTO)) {
            releaseTempUris();
        }
    }

    public void selectPhoto() {
        mOutputFile = newImageFile();
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(intent, REQ_SELECT_PHOTO);
    }

    /**
     * 只处理本类的请求码，其他的忽略
     */
    public void attachToActivityForResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQ_TAKE_PHOTO && requestCode != REQ_SELECT_PHOTO && requestCode != REQ_ZOOM_PHOTO) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            releaseTempUris();
            return;
        }
        switch (requestCode) {
            case REQ_TAKE_PHOTO:
                handleImage(mCameraUri);
                break;
            case REQ_SELECT_PHOTO:
                if (data == null || data.getData() == null) {
                    LogUtils.e(TAG, "相册没有返回图片");
                    return;
                }
                handleImage(data.getData());
                break;
            case REQ_ZOOM_PHOTO:
                deliver(mCropUri);
                break;
        }
    }

    private void handleImage(Uri source) {
        if (mShouldCrop) {
            crop(source);
        } else {
            deliver(source);
        }
    }

    /**
     * 系统裁剪，1:1；没有可用的裁剪程序时直接用原图
     */
    private void crop(Uri source) {
        mCropUri = newOutputUri(newImageFile());
        if (mCropUri == null) {
            deliver(source);
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCropUri);
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, mCropUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (!start(intent, REQ_ZOOM_PHOTO)) {
            releaseUri(mCropUri);
            mCropUri = null;
            deliver(source);
        }
    }

    /**
     * file:// 直接用该文件，content:// 拷到 mOutputFile
     */
    private void deliver(Uri uri) {
        File file;
        if ("file".equals(uri.getScheme())) {
            file = new File(uri.getPath());
        } else {
            file = mOutputFile;
            try {
                copy(uri, file);
            } catch (IOException e) {
                LogUtils.e(TAG, "图片读取失败：" + e.getMessage());
                releaseTempUris();
                return;
            }
        }
        releaseTempUris();
        if (mListener != null) {
            mListener.onFinish(file, Uri.fromFile(file));
        }
    }

    private void copy(Uri uri, File file) throws IOException {
        InputStream in = mActivity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no stream for " + uri);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private File newImageFile() {
        File dir = mActivity.getExternalCacheDir();
        if (dir == null) {
            dir = mActivity.getCacheDir();
        }
        return new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * 7.0 以下直接用 file://，之后用 MediaStore 新建的条目
     */
    private Uri newOutputUri(File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            return mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            LogUtils.e(TAG, "MediaStore 条目创建失败：" + e.getMessage());
            return null;
        }
    }

    /**
     * 删除拍照、裁剪时临时建的 MediaStore 条目
     */
    private void releaseTempUris() {
        releaseUri(mCameraUri);
        releaseUri(mCropUri);
        mCameraUri = null;
        mCropUri = null;
    }

    private void releaseUri(Uri uri) {
        if (uri != null && "content".equals(uri.getScheme())) {
            try {
                mActivity.getContentResolver().delete(uri, null, null);
            } catch (Exception e) {
                LogUtils.e(TAG, "MediaStore 条目删除失败：" + e.getMessage());
            }
        }
    }

    /**
     * 嵌在父 Activity 中时由父 Activity 启动，这样结果才会回到父 Activity 的 onActivityResult
     */
    private boolean start(Intent intent, int requestCode) {
        Activity host = mActivity.getParent() != null ? mActivity.getParent() : mActivity;
        try {
            host.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, "没有可处理的应用：" + intent.getAction());
            return false;
        }
    }

    public interface PhotoSelectListener {
        void onFinish(File outputFile, Uri outputUri);
    }
}
