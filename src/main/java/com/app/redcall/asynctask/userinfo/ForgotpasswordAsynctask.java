/*
 * Sends a password reset request for one email address to the server on a background thread and
 * reports the outcome to a listener. The caller's Context must implement ForgotPasswordListener.
 * execute starts the single wrapped AsyncTask. doInBackground posts a JSON body and records a
 * status code and message in the errorCode and errorString fields, and onPostExecute reads those
 * fields on the main thread to pick the success or failure callback.
 */
package com.app.redcall.asynctask.userinfo;

import android.content.Context;
import android.os.AsyncTask;

import com.app.redcall.helper.JsonParser;
import com.app.redcall.network.NetworkConnection;
import com.galleVio.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotpasswordAsynctask {


    private Context context;
    private int errorCode;
    private String errorString;
    private ForgotPasswordListener frgtPassListener;

    /**
     * The cast throws ClassCastException at construction when the Context does not implement
     * ForgotPasswordListener.
     */
    public ForgotpasswordAsynctask(Context context) {
        this.context = context;
        frgtPassListener = (ForgotPasswordListener) context;
    }

    /**
     * There is one AsyncTask per object, so execute works only once. A second call makes AsyncTask
     * throw IllegalStateException, so create a new ForgotpasswordAsynctask for each request.
     */
    private AsyncTask<String, Void, String> mTask = new AsyncTask<String, Void, String>() {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String URl = "https://dev.api-server.example/forgot";

            JSONObject json = new JSONObject();
            JsonParser parsing = new JsonParser();

            try {
                json.put("gallevio_email", params[0]);
                json.put("gallevio_key", "YOUR_FORGOT_PASSWORD_KEY");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                String response = NetworkConnection.networkHit(json, URl);
                if (response != null) {

                    // Codes 200 and 400 take their message from the response, 102 uses the local
                    // internet-issue string, and any other code is replaced by 100.
                    errorCode = parsing.getErorCode(response);
                    if (errorCode == 200) {
                        errorString = parsing.getErorString(response);
                    } else if (errorCode == 400) {
                        errorString = parsing.getErorString(response);
                    } else if (errorCode == 102) {
                        errorString = context.getString(R.string.internetIssue);
                    } else {
                        errorCode = 100; // SERVER is not responding.
                    }

                } else {
                    errorCode = 100; // SERVER is not responding.
                }

            } catch (JSONException e) {
                e.printStackTrace();
                errorCode = 101; // This is the issue in getting data in json.
            } catch (Exception e) {
                e.printStackTrace();
                errorCode = 100; // SERVER is not responding.
            }
            // The return value is not used. The outcome reaches onPostExecute only through
            // errorCode and errorString.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (context != null) {
                if (errorCode == 200) {
                    frgtPassListener.onForgotPasswordSuccess(errorString);
                } else {
                    frgtPassListener.onForgotPasswordFailure(errorCode, errorString);
                }
            }

        }
    };

    public void execute(String email) {
        mTask.execute(email);
    }

    public interface ForgotPasswordListener {
        public void onForgotPasswordSuccess(String msg);

        public void onForgotPasswordFailure(int errorCode, String errorString);
    }

}
