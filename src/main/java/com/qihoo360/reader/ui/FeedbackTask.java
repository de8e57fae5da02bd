/*
 * Sends user feedback as a UTF-8 form POST off the UI thread and reports the outcome back on it.
 * doInBackground hands off to submitFeedback, which returns true only for an HTTP 200 reply.
 * onPostExecute passes that Boolean to showResult. On success showResult toasts and finishes the
 * activity, on failure it toasts only, and in both cases it hides the activity's progress
 * indicator.
 */
package com.qihoo360.reader.ui;

import android.os.AsyncTask;
import android.os.Build;

import com.qihoo360.reader.R;
import com.qihoo360.reader.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class FeedbackTask extends AsyncTask<Void, Void, Boolean> {

    final FeedBackActivity activity;

    final String feedback;

    final String contact;

    final int version;

    FeedbackTask(FeedBackActivity activity, String feedback, String contact,
            int version) {
        this.activity = activity;
        this.feedback = feedback;
        this.contact = contact;
        this.version = version;
    }

    protected Boolean submitFeedback(Void... param) {
        HttpPost request = new HttpPost("http://feedback.example/feedback_reader/fbsubmit");
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("feedback", feedback));
        data.add(new BasicNameValuePair("contact", contact));
        // The version goes out as a decimal string, and the device field is taken from
        // Build.DEVICE.
        data.add(new BasicNameValuePair("version", String.valueOf(version)));
        data.add(new BasicNameValuePair("device", Build.DEVICE));
        data.add(new BasicNameValuePair("os", "iReaderApad7"));
        HttpParams httpParameters = new BasicHttpParams();
        // Connect timeout is 5000 ms and read timeout 10000 ms, so a stalled server surfaces as an
        // exception and the task yields false.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
        HttpConnectionParams.setSoTimeout(httpParameters, 10000);
        HttpClient httpClient = new DefaultHttpClient(httpParameters);
        try {
            request.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));
            HttpResponse resp = httpClient.execute(request);
            int respStatus = resp.getStatusLine().getStatusCode();
            if (respStatus == HttpStatus.SC_OK) {
                return true;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            LogUtils.logError("info", "----------exception protocol");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logError("info", "----------请求超时");
        } finally {
            // The client is created per call and shut down on every path, including the early
            // return of true.
            httpClient.getConnectionManager().shutdown();
        }
        // Reached on any status other than 200 and after either catch block.
        return false;
    }

    protected void showResult(Boolean result) {
        if (result) {
            UiUtils.showToastRes(R.string.feedback_sucess);
            activity.finish();
        } else {
            UiUtils.showToastRes(R.string.feedback_fail);
        }
        activity.hideProgress();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return submitFeedback(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

}
