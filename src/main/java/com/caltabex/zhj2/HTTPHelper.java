/*
 * Sends one HTTP POST off the main thread and hands the outcome back to ZH2Activity through the
 * given Handler. backgroundHttpPost starts a new thread that runs blockingHttpPost, then posts a
 * Runnable that passes sequence, success and the body to asyncHttpRequestComplete. success is set
 * on the worker thread before that post and read on the handler's thread; a request that throws
 * leaves it untouched, so it stays false for a new helper.
 */
package com.caltabex.zhj2;

import android.os.Handler;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HTTPHelper {
  /**
   * Returned unchanged with the result so the activity can tell which request finished.
   */
  final int sequence;
  final ZH2Activity activity;
  boolean success;

  HTTPHelper(ZH2Activity activity, int sequence) {
    this.activity = activity;
    this.sequence = sequence;
    this.success = false;
  }

  void backgroundHttpPost(final Handler mainHandler, final String host, final String resource,
                          final String encodedContent) {
    final HTTPHelper httpHelper = this;
    Runnable task = new Runnable() {
        public void run() {
          // result is null whenever the request failed.
          final String result = httpHelper.blockingHttpPost(host, resource, encodedContent);
          // deliver the result on the main thread
          Runnable uiUpdater = new Runnable() {
              public void run() {
                activity.asyncHttpRequestComplete(sequence, success, result);
              }
            };
          mainHandler.post(uiUpdater);
          Log.i("ZH2", "http done dONE");
        }
      };
    (new Thread(task)).start();
  }

  String blockingHttpPost(String host, String resource, String encodedContent) {
    InputStreamReader reader = null;
    HttpURLConnection connection = null;
    try {
      Log.i("ZH2", "establishing connection");
      connection = (HttpURLConnection) new URL("http", host, resource).openConnection();
      connection.setUseCaches(false);
      connection.setDefaultUseCaches(false);
      connection.setRequestMethod("POST");
      // Connecting and reading each give up after 5000 ms.
      connection.setConnectTimeout(5000);
      connection.setReadTimeout(5000);
      connection.setInstanceFollowRedirects(false);
      connection.setDoOutput(true);
      byte[] content = encodedContent.getBytes("UTF-8");
      // The length must be the encoded byte count: "é" is one char but two UTF-8 bytes.
      connection.setFixedLengthStreamingMode(content.length);
      OutputStream out = new BufferedOutputStream(connection.getOutputStream());
      out.write(content);
      out.flush();
      Log.i("ZH2", "oout");

      reader = new InputStreamReader(connection.getInputStream());
      StringBuilder content_builder = new StringBuilder();
      char[] buffer = new char[4096];

      while (true) {
        Log.i("ZH2", "in");
        // Only -1 ends the loop; a 0 result just reads again.
        int n = reader.read(buffer, 0, buffer.length);
        if (n > 0) {
          content_builder.append(buffer, 0, n);
        } else if (n < 0) {
          break;
        }
      }
      // Only an exact 200 counts as success; statuses of 400 and up make getInputStream throw,
      // ending in the catch blocks.
      success = (connection.getResponseCode() == 200);
      return content_builder.toString(); 
    } catch (SocketTimeoutException e) {
      Log.w("ZH2", "Connection timeout to " + resource);
    } catch (Exception e) {
      Log.w("ZH2", e.toString());
    } finally {
      try {
        if (reader != null) reader.close();
      } catch (Exception e) {}
      if (connection != null) connection.disconnect();
    }
    // Reached only after an exception.
    return null;
  }
}
