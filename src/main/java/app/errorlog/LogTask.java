/*
 * Sends one message to the log URL from a background AsyncTask thread and only logs the true or
 * false result of ErrorLogSender.sendErrorLog. Nothing is returned to onPostExecute.
 */
package app.errorlog;

import android.os.AsyncTask;

import app.net.Logger;
import app.notice4.NoticeUrls;

public class LogTask extends AsyncTask<Void, Void, Void> {

        public static Logger LOG = new Logger("LAN-LOG");
        public String message;

        public LogTask(String message) {
            this.message = message;
        }

        @Override
        public Void doInBackground(Void... params) {
            // The URL is looked up when the task runs, not when it is constructed.
            String url = NoticeUrls.logUrl();
            ErrorLogSender errorLogSender = new ErrorLogSender();
            boolean ret = errorLogSender.sendErrorLog(url, message);
            LOG.debug("LoggingAsynTask result:" + ret);
            return null;
        }

        @Override
        public void onPostExecute(Void param) {
            super.onPostExecute(param);
        }
    }
