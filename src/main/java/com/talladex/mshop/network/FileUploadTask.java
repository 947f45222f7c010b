package com.talladex.mshop.network;

import android.content.Context;
import android.util.Log;
import android.widget.ProgressBar;

import com.talladex.mshop.interfaces.BasicListener;
import com.talladex.mshop.utils.CommonUtils;
import com.talladex.mshop.utils.Const;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.builder.Builders;

import java.io.File;

/**
 * Class to upload files to server
 *
 */
public class FileUploadTask {

    /**
     * Tag comes from the runtime class name and labels the upload progress log lines.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * Upload a shopping video together with supplier and customer details
     *
     * @param context     Set context
     * @param listener    Set response callback listener
     * @param serviceCode set service code
     * @param progressBar set correspondingly progress bar for update UI
     * @param file        set file object
     */

    public void uploadShopVideo(Context context, final BasicListener listener, final int serviceCode, ProgressBar progressBar, File file, String supId, String supName,
                                String custId, String custName, String custPhone

    ) {

        // Timeout is 2 * 60 * 1000 = 120000 ms, two minutes, to allow for large video uploads.
        Builders.Any.B ion = Ion.with(context)

                .load(Const.Urls.UPLOAD_FILE).setTimeout(2 * 60 * 1000);
        // Ion moves the bar as bytes are sent; the callback below only logs loaded / total.
        ion.uploadProgressBar(progressBar);
        ion.uploadProgress(new ProgressCallback() {
            @Override
            public void onProgress(long loaded, long total) {
                Log.d(TAG, loaded + " / " + total);
            }
        });
        // The file goes as the multipart part "file", and the supplier and customer fields go as
        // text parts under the keys the server reads.
        ion.setMultipartFile("file", file);
        ion.setMultipartParameter("sup_id", supId)
                .setMultipartParameter("sup_name", supName).setMultipartParameter("cust_id", custId).setMultipartParameter("cust_name", custName)
                .setMultipartParameter("cust_phone", custPhone).asString().setCallback(new FutureCallback<String>() {

            @Override
            public void onCompleted(Exception e, String result) {
                // Success is judged only by whether the result is valid JSON. The exception is not
                // inspected, and anything else reports false with a fixed message.
                if (CommonUtils.isValidJsonResponse(result)) {
                    listener.isSuccess(serviceCode, true, result);
                } else {
                    listener.isSuccess(serviceCode, false, "Failed to upload shopping video, Please try again");
                }
            }

        });
    }
}
