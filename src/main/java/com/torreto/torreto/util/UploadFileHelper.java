/*
 * Uploads image files to a server interface. sendImage starts a Compress task that shows the
 * activity's waiting dialog. In the background the task optionally replaces each path with a
 * compressed, saved copy and adds the files to the request params as image0, image1 and so on.
 * Back on the main thread it passes the params to send, which posts them, forwards success to the
 * CallBack and shows the message on failure. When the request finishes, send deletes cached files
 * and closes the dialog. Only one Compress is tracked at a time, and a new call cancels the
 * previous one.
 */
package com.torreto.torreto.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.loopj.android.http.RequestParams;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.ui.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传文件的工具类
 */

public class UploadFileHelper {


    /**
     * The most recent task; kept static so a later sendImage can cancel it.
     */
    public static Compress mCompress;

    /**
     * 上传图片
     *
     * @param activity
     * @param interfaceName
     * @param requestParams 上传后台参数  需要自己在外面声明好
     * @param mImageUriList 从相册或者拍照获取的图片path
     * @param isCompress    是否需要要对图片进行压缩   是的话则传true
     * @param callBack      回调监听
     */
    public static void sendImage(BaseActivity activity, String interfaceName, RequestParams requestParams, ArrayList<String> mImageUriList, boolean isCompress, CallBack callBack) {
        // Cancelling the earlier task before starting a new one means two uploads started back to
        // back do not both proceed.
        if (mCompress != null) mCompress.cancel(true);
        mCompress = new Compress(activity, interfaceName, requestParams, mImageUriList, isCompress, callBack);
        mCompress.execute();
    }


    /**
     * Posts the params to the interface url; the parser returns null and the handler passes the
     * content straight to the callback.
     */
    private static void send(final BaseActivity activity, String url, RequestParams requestParams, final CallBack callBack) {
        HttpClientApi.post(activity, url, requestParams, new BaseParser() {
            @Override
            public Object parseIType(JSONObject jsonObject) throws JSONException {
                return null;
            }
        }, new HttpResponseHandler() {
            @Override
            public void onSuccess(Object content) {
                // A null callback is allowed; the upload still runs and cleans up.
                if (callBack != null) callBack.onSuccess(content);
            }

            @Override
            public void onFailure(int statusCode, String responseString, boolean isServerError) {
                activity.showToastMsg(responseString);
            }

            @Override
            public void onFinish() {
                // Runs after both success and failure, so cached files are removed and the dialog
                // closes either way.
                FileUtils.deleteCacheFile();
                activity.cancelWaitingDialog();
            }
        });
    }


    public interface CallBack {
        public void onSuccess(Object content);
    }

    /**
     * 压缩图片  异步处理
     */
    public static class Compress extends AsyncTask {
        private final BaseActivity activity;
        private final ArrayList<String> mImageUriList;
        private final CallBack callBack;
        private final boolean isCompress;
        /**
         * Holds the interface name passed to sendImage; the loop below uses a local of the same
         * name for image paths.
         */
        private String url;
        private RequestParams requestParams;

        public Compress(BaseActivity activity, String url, RequestParams requestParams, ArrayList<String> mImageUriList, boolean isCompress, CallBack callBack) {
            this.activity = activity;
            this.mImageUriList = mImageUriList;
            this.callBack = callBack;
            this.isCompress = isCompress;
            this.url = url;
            this.requestParams = requestParams;
        }

        @Override
        protected void onPreExecute() {
            activity.showWaitingDialog(null);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {

                // The part name uses the list index, so null entries leave gaps: for a list of a,
                // null, b the parts are image0 and image2.
                for (int i = 0; i < mImageUriList.size(); i++) {
                    if (mImageUriList.get(i) != null) {
                        String url = mImageUriList.get(i);
                        // If compression returns null or saving throws, the original path is
                        // uploaded instead.
                        if (isCompress) {
                            Bitmap bitmap = FileUtils.compressImage(mImageUriList.get(i));
                            if (bitmap != null) {
                                try {
                                    url = FileUtils.saveBitmap(bitmap);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        File file = new File(url);
                        // The file is read and closed only when the request is sent.
                        requestParams.put("image" + i, file);

                    }
                }

                // Returns the caller's params object with the files added.
                return requestParams;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Continues only while the activity's progress dialog is still showing; if it was
            // dismissed meanwhile, nothing is sent.
            if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing()) {
                if (o == null) {
                    activity.showToastMsg("上传文件失败");
                    activity.cancelWaitingDialog();
                } else {
                    RequestParams requestParams = (RequestParams) o;
                    // Uses the url field, which holds the interface name and not an image path.
                    send(activity, url, requestParams, callBack);
                    cancel(true);
                }
            }
        }
    }

}
