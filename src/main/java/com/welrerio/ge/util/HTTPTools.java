/*
 * Sends URL-encoded form posts with Apache HttpClient through a lazily created shared instance. It
 * logs the URL, each field, the status and the body through MMYLog under this class's name.
 */
package com.welrerio.ge.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;

/**
 * HTTP请求的工具类
 */
public class HTTPTools {
 private HTTPTools() {
 }

 /**
  * Maps a one-letter level to the matching MMYLog method; any other letter logs at info.
  */
 private static void SystemLogCat(String level, String value) {

  String TAG = HTTPTools.class.toString();

  if (level.equals("i")) {
   MMYLog.i(TAG, value);
  } else if (level.equals("v")) {
   MMYLog.v(TAG, value);
  } else if (level.equals("d")) {
   MMYLog.d(TAG, value);
  } else if (level.equals("w")) {
   MMYLog.w(TAG, value);
  } else if (level.equals("e")) {
   MMYLog.e(TAG, value);
  } else {
   MMYLog.i(TAG, value);
  }
 }

 private static void SystemLogCat(Throwable e) {
  String TAG = HTTPTools.class.toString();
  MMYLog.e(TAG, e);
 }

 private static HTTPTools instance = null;

 // 获得HTTPTools 实例
 public static HTTPTools getInstance() {
  // Created on the first call and reused afterwards.
  if (instance == null) {
   instance = new HTTPTools();
  }
  return instance;
 }

 /*
 * 发送POST信息
 */
 public String sendPostRegData(String path, String[] names, String[] values) throws IOException {
  // http client
  HttpClient client = new DefaultHttpClient();
  // post
  HttpPost post = new HttpPost(path);

  // post params
  BasicHttpParams params = new BasicHttpParams();

  // post data params
  List<NameValuePair> nvs = new ArrayList<NameValuePair>();

  SystemLogCat("i", "url  -> " + path);
  // set params
  if (names != null) {
   // names and values are paired by index, so values needs at least names.length entries; a null
   // names array posts an empty form.
   for (int i = 0; i < names.length; i++) {
    nvs.add(new BasicNameValuePair(names[i], values[i]));
    SystemLogCat("i", names[i] + "  -> " + values[i]);
   }
  }

  // set form data
  UrlEncodedFormEntity se = new UrlEncodedFormEntity(nvs, "UTF-8");
  post.setEntity(se);

  post.setParams(params);

  HttpResponse response = null;
  String responseString = null;

  try {
   // A new client is built for each call and shut down in finally, so its connections are released
   // even when execute or reading the body throws; the IOException then reaches the caller.
   response = client.execute(post);
   if (response != null) {
    SystemLogCat("i", "服务器返回状态  -> " + response.getStatusLine().getStatusCode());
    responseString = EntityUtils.toString(response.getEntity());
    SystemLogCat("i", "服务器返回的内容  -> " + responseString);
   }
  } finally {
   client.getConnectionManager().shutdown();
  }

  // Null only when execute returned no response; otherwise the whole body as a string.
  return responseString;
 }
}
