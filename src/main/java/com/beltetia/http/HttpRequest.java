/*
 * Sends form, JSON, multipart-upload, PUT, DELETE and GET requests through the async HTTP client
 * library for an Android screen, passing each outcome to the one callback given at construction.
 * Every request method creates its own client, optionally shows the spinner built in the
 * constructor, and dismisses it before calling back. Text responses arrive as a String and
 * downloadBinary delivers bytes; any failure, or a success without a body, arrives as null. Once
 * setCache has been called, get and downloadBinary store successful responses under the full URL
 * and read that cache again when a request fails. get also returns a cached value without sending
 * anything.
 */
package com.beltetia.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance owns one callback and one spinner, so several requests in flight on the same
 * instance share that dialog: whichever finishes first dismisses it while the others are still
 * running.
 */
public class HttpRequest {
	/**
	 * Raw generic type, so onResult receives a String from the text methods and a byte[] from
	 * downloadBinary; a callback used with both must accept either.
	 */
	private HttpRequestCallback callback;
	/**
	 * Created only when a context is given; request methods show it when isShow is true and their
	 * handlers dismiss it before invoking the callback.
	 */
	private ProgressDialog mpDialog;
	private boolean isCache;
	/**
	 * Stays null until setCache is called; only get and downloadBinary use it, keyed by url + "?"
	 * + requestUrl.
	 */
	private ACache aCache;
	private Activity activity;
	private Context context;
	public HttpRequest(Context context,HttpRequestCallback callback) {
		this.callback = callback;
		this.context=context;
		// The same object as context, cast so isFinishing can be checked before the dialog is
		// shown; a context that is not an Activity makes this cast throw ClassCastException.
		activity = (Activity) context;
		if (context != null) {
			mpDialog = new ProgressDialog(context);
			mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mpDialog.setMessage("正在加载...");
			mpDialog.setIndeterminate(false);
			// The back key can cancel the dialog but a touch outside it cannot.
			mpDialog.setCancelable(true);
			mpDialog.setCanceledOnTouchOutside(false);
			// The listener does nothing, so cancelling only hides the spinner; the request keeps
			// running and still reports to the callback.
			mpDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		}
	}

	/**
	 * 设置缓存目录，开启缓存
	 * @param file
	 */
	public void setCache(File file){
		// Call this before get or downloadBinary, because those methods check for a cache when
		// they run and skip all caching if it is still null.
		aCache=ACache.get(file);
	}

	/**
	 * Form-encoded POST whose fields pair keys and values by index. If values is shorter,
	 * values.get throws, the exception is caught, and only the pairs added before it are sent:
	 * keys [a, b] with values [1] sends just a=1.
	 */
	public void postForString(String postUrl, List<String> keys, List<Object> values,final boolean isShow) {
		Log.d("HttpRequest", "--postUrl-->" + postUrl);
		AsyncHttpClient client = new AsyncHttpClient();
		if (isShow) {
			try {
				// The dialog is not shown on a screen that is finishing, and an exception thrown
				// while showing it cancels requests on this client.
				if(!activity.isFinishing()){
					mpDialog.show();
				}
			} catch (Exception e) {
				cancelAllRequest(client);
			}
		}
		RequestParams params = new RequestParams();
		try {
			for (int i = 0; i < keys.size(); i++) {
				params.put(keys.get(i), values.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("HttpRequest", "--postParams-->" + params.toString());
		client.post(postUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// A success without a body (e.g. 204) is handed to the failure branch, so the callback
				// gets null and the dialog is dismissed as on a failure.
				if (arg2 != null) {
					// Decoded with the platform default charset rather than any charset given in
					// the response headers.
					String response = new String(arg2);
					Log.d("HttpRequest", response);
					if (isShow && mpDialog.isShowing()) {
						mpDialog.dismiss();
					}
					// The dialog is dismissed before this call, so the callback runs with the
					// spinner already closed.
					callback.onResult(response);
				} else {
					onFailure(arg0, arg1, arg2, new Throwable("no body"));
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				Log.e("HttpRequest", "-fail->" + arg3.getMessage() + "--->" + arg0);
				if (isShow && mpDialog.isShowing()) {
					mpDialog.dismiss();
				}
				// null is the only failure signal the callback gets; the status code and error
				// reach only the log.
				callback.onResult(null);
			}
		});
	}

	/**
	 * POSTs a JSON object built from parallel arrays. A repeated key keeps its last value, so keys
	 * [id, id] with values [1, 2] send {"id":2}. Putting a null value removes that key from the
	 * object instead of writing null.
	 */
	public void postForJSON(String postUrl, String[] parseKey,
			Object[] postParams, final boolean isShow) {
		Log.d("HttpRequest", "--postUrl-->" + postUrl);
		AsyncHttpClient client = new AsyncHttpClient();
		if (isShow) {
			try {
				if(!activity.isFinishing()){
					mpDialog.show();
				}
			} catch (Exception e) {
				cancelAllRequest(client);
			}
		}
		JSONObject json = new JSONObject();
		try {
			// A postParams array shorter than parseKey throws ArrayIndexOutOfBoundsException,
			// which is caught below, and the body is sent with the pairs added so far.
			for (int i = 0; i < parseKey.length; i++) {
				json.put(parseKey[i], postParams[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("HttpRequest", "--postJSONParams-->" + json.toString());
		// Stays null only if the encoding is unsupported, and every Java platform must support
		// UTF-8.
		StringEntity entity = null;
		try {
			// The JSON text is encoded as UTF-8 (and typed so), so non-ASCII text arrives as sent.
			entity = new StringEntity(json.toString(), "application/json", "UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		client.post(context, postUrl, entity, "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						if (arg2 != null) {
							String response = new String(arg2);
							Log.d("HttpRequest", response);
							if (isShow && mpDialog.isShowing()) {
								// Any exception from dismiss is swallowed so that the callback
								// below is still reached.
								try {
									mpDialog.dismiss();
								} catch (Exception e) {
								}
							}
							callback.onResult(response);
						} else {
							onFailure(arg0, arg1, arg2, new Throwable("no body"));
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						Log.e("HttpRequest", "-fail->" + arg3.getMessage()
								+ "--->" + arg0);
						if (isShow && mpDialog.isShowing()) {
							try {
								mpDialog.dismiss();
							} catch (Exception e) {
							}
						}
						callback.onResult(null);
					}
				});
	}

	/**
	 * 上传复杂json，集合类型的值不会被放入
	 * @param postUrl
	 * @param parseKey
	 * @param postParams
	 * @param isShow
	 */
	public void postForComplexJSON(String postUrl, String[] parseKey,
			Object[] postParams, final boolean isShow) {
		Log.d("HttpRequest", "--postUrl-->" + postUrl);
		AsyncHttpClient client = new AsyncHttpClient();
		if (isShow) {
			try {
				if(!activity.isFinishing()){
					mpDialog.show();
				}
			} catch (Exception e) {
				cancelAllRequest(client);
			}
		}
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < parseKey.length; i++) {
				// A List, Set, Map or other Collection value leaves its key out of the body: keys
				// [name, tags] with values ["a", someList] send {"name":"a"}. Only the final else
				// writes a key.
				if (postParams[i] instanceof List) {
				} else if(postParams[i] instanceof Set){
					
				}else if(postParams[i] instanceof Map){
					JSONArray jsonList=new JSONArray();
					Map keyMap=(Map)postParams[i];
					for(int j=0;j<keyMap.size();j++){
						JSONObject attElt=new JSONObject();
					}
				}else if(postParams[i] instanceof Collection){
					
				}else{
					json.put(parseKey[i], postParams[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("HttpRequest", "--postJSONParams-->" + json.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(json.toString(), "application/json", "UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Sent with the same entity, content type and handlers as postForJSON, so only the
		// body-building loop above differs.
		client.post(context, postUrl, entity, "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						if (arg2 != null) {
							String response = new String(arg2);
							Log.d("HttpRequest", response);
							if (isShow && mpDialog.isShowing()) {
								try {
									mpDialog.dismiss();
								} catch (Exception e) {
								}
							}
							callback.onResult(response);
						} else {
							onFailure(arg0, arg1, arg2, new Throwable("no body"));
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						Log.e("HttpRequest", "-fail->" + arg3.getMessage()
								+ "--->" + arg0);
						if (isShow && mpDialog.isShowing()) {
							try {
								mpDialog.dismiss();
							} catch (Exception e) {
							}
						}
						callback.onResult(null);
					}
				});
	}

	/**
	 * 上传文件
	 * 
	 * @param parseKey
	 * @param postParams
	 * @param imgsKey
	 */
	public void upLoadFile(final String postUrl, String[] parseKey,
			Object[] postParams, String imgsKey, File file,final boolean isShow) {
		Log.d("HttpRequest", "--postUrl-->" + postUrl);
		AsyncHttpClient client = new AsyncHttpClient();
		if (isShow) {
			try {
				if(!activity.isFinishing()){
					mpDialog.show();
				}
			} catch (Exception e) {
				cancelAllRequest(client);
			}
		}
		RequestParams params = new RequestParams();
		try {
			// Fields pair parseKey and postParams by index. An exception here or while attaching
			// the file skips the request entirely through the catch below.
			for (int i = 0; i < parseKey.length; i++) {
				params.put(parseKey[i], postParams[i]);
			}
			// The file is attached under imgsKey with the content type its name gives (png, gif, jpeg).
			params.put(imgsKey, file,URLConnection.guessContentTypeFromName(file.getName()));
		} catch (Exception e) {
			e.printStackTrace();
			// Without its file the upload cannot succeed, so it is reported as a failure.
			if (isShow && mpDialog.isShowing()) {
				mpDialog.dismiss();
			}
			callback.onResult(null);
			// Returning here means no request is sent and the callback has already received null,
			// exactly once.
			return;
		}
		client.post(postUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (arg2 != null) {
					String response = new String(arg2);
					Log.d("HttpRequest", response);
					if (isShow && mpDialog.isShowing()) {
						mpDialog.dismiss();
					}
					callback.onResult(response);
				} else {
					onFailure(arg0, arg1, arg2, new Throwable("no body"));
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				Log.e("HttpRequest", "-fail->" + arg3.getMessage() + "--->" + arg0);
				if (isShow && mpDialog.isShowing()) {
					mpDialog.dismiss();
				}
				callback.onResult(null);
			}

		});
	}

	/**
	 * Multipart upload of fields plus one file, attached without a guessed content type, while a
	 * progress bar tracks the bytes sent.
	 */
	public void upLoadAnyFile(String postUrl, String[] parseKey,
			Object[] postParams, String imgsKey, File file,final boolean isShow) {
		Log.d("HttpRequest", "--postUrl-->" + postUrl);
		AsyncHttpClient client = new AsyncHttpClient();
		// This method always shows a horizontal progress dialog regardless of isShow, on a dialog of
		// its own: the style takes effect only before a dialog is first shown, and the shared
		// spinner keeps its own style and title.
		final ProgressDialog mpDialog = new ProgressDialog(context);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//这里将ProgressDialog设置为横向样式的  
		mpDialog.setTitle("上传中.....");
		mpDialog.setMessage("");
		mpDialog.show();
		RequestParams params = new RequestParams();
		try {
			for (int i = 0; i < parseKey.length; i++) {
				params.put(parseKey[i], postParams[i]);
			}
			params.put(imgsKey, file);
		} catch (Exception e) {
			e.printStackTrace();
			// Without its file the upload cannot succeed, so it is reported as a failure.
			mpDialog.dismiss();
			callback.onResult(null);
			return;
		}
		// These handlers close over the local dialog, which shadows the field, so this upload
		// never touches the shared spinner.
		client.post(postUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				// The maximum is reset on every call so the bar follows the size the library
				// reports: 512 of 2048 bytes written shows a quarter-filled bar.
				mpDialog.setMax((int) totalSize);//设置进度条的最大值  
				mpDialog.setProgress((int) bytesWritten);
				super.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (arg2 != null) {
					String response = new String(arg2);
					Log.d("HttpRequest", response);
					if (isShow && mpDialog.isShowing()) {
						mpDialog.dismiss();
					}
					mpDialog.dismiss();
					callback.onResult(response);
				} else {
					onFailure(arg0, arg1, arg2, new Throwable("no body"));
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				Log.e("HttpRequest", "-fail->" + arg3.getMessage() + "--->" + arg0);
				// Dismissed whatever isShow is, since the dialog was shown without checking it.
				if (mpDialog.isShowing()) {
					mpDialog.dismiss();
				}
				callback.onResult(null);
			}

		});
	}
	/**
	 * 上传名字数组文件
	 * 
	 * @param parseKey
	 * @param postParams
	 * @param keys
	 * @param files
	 */
	public void upLoadFileArray(final String postUrl, String[] parseKey,
			Object[] postParams, List<String> keys, List<File> files,final boolean isShow) {
		Log.d("HttpRequest", "--postUrl-->" + postUrl);
		AsyncHttpClient client = new AsyncHttpClient();
		if (isShow) {
			try {
				if(!activity.isFinishing()){
					mpDialog.show();
				}
			} catch (Exception e) {
				cancelAllRequest(client);
			}
		}
		RequestParams params = new RequestParams();
		// This loop runs outside the try block, so a postParams array shorter than parseKey throws
		// out of the method before any request is made.
		for (int i = 0; i < parseKey.length; i++) {
			params.put(parseKey[i], postParams[i]);
		}
		try {
			// Files pair with keys by index, and keys.size() sets how many are sent. Keys [a, b]
			// with files [f1, f2, f3] send f1 and f2, while more keys than files throws and takes
			// the failure path below.
			for (int i = 0; i < keys.size(); i++) {
				params.put(keys.get(i), files.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Without its file the upload cannot succeed, so it is reported as a failure.
			if (isShow && mpDialog.isShowing()) {
				mpDialog.dismiss();
			}
			callback.onResult(null);
			return;
		}
		client.post(postUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (arg2 != null) {
					String response = new String(arg2);
					Log.d("HttpRequest", response);
					if (isShow && mpDialog.isShowing()) {
						mpDialog.dismiss();
					}
					callback.onResult(response);
				} else {
					onFailure(arg0, arg1, arg2, new Throwable("no body"));
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				Log.e("HttpRequest", "-fail->" + arg3.getMessage() + "--->" + arg0);
				if (isShow && mpDialog.isShowing()) {
					mpDialog.dismiss();
				}
				callback.onResult(null);
			}
		});

	}

	/**
	 * 方法描述：通过Multipart方式上传
	 * 
	 * @param postUrl
	 * @param multipartKey
	 * @param values
	 * @param Key
	 * @param file
	 */
	public void upLoadFileByMultipart(final String postUrl,
			String[] multipartKey, Object[] values, String Key, File file,final boolean isShow) {
		Log.d("HttpRequest", "--postUrl-->" + postUrl);
		AsyncHttpClient client = new AsyncHttpClient();
		if (isShow) {
			try {
				if(!activity.isFinishing()){
					mpDialog.show();
				}
			} catch (Exception e) {
				cancelAllRequest(client);
			}
		}
		RequestParams params = new RequestParams();
		try {
			for (int i = 0; i < multipartKey.length; i++) {
				params.put(multipartKey[i], values[i]);
			}
			// The file is added after the plain fields, and an exception from either goes to the
			// catch below, which reports failure without sending.
			params.put(Key, file);
		} catch (Exception e) {
			e.printStackTrace();
			// Without its file the upload cannot succeed, so it is reported as a failure.
			if (isShow && mpDialog.isShowing()) {
				mpDialog.dismiss();
			}
			callback.onResult(null);
			return;
		}
		client.post(postUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (arg2 != null) {
					String response = new String(arg2);
					Log.d("HttpRequest", response);
					if (isShow && mpDialog.isShowing()) {
						mpDialog.dismiss();
					}
					callback.onResult(response);
				} else {
					onFailure(arg0, arg1, arg2, new Throwable("no body"));
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				Log.e("HttpRequest", "-fail->" + arg3.getMessage() + "--->" + arg0);
				if (isShow && mpDialog.isShowing()) {
					mpDialog.dismiss();
				}
				callback.onResult(null);
			}
		});
	}

	/**
	 * requestUrl is the query string without its leading "?"; url "/list" with requestUrl "page=2"
	 * requests, and caches under, "/list?page=2".
	 */
	public void get(final String url, final String requestUrl,final boolean isShow) {
		if(aCache!=null){
			String value=aCache.getAsString(url+"?"+requestUrl);
			// On a cache hit the callback runs synchronously, before get returns. No request is
			// sent and the dialog is never shown.
			if(value!=null){
				callback.onResult(value);
				return;
			}
		}
		AsyncHttpClient client = new AsyncHttpClient();
		if (isShow) {
			try {
				if(!activity.isFinishing()){
					mpDialog.show();
				}
			} catch (Exception e) {
			}
		}
		Log.d("HttpRequest", url+ "?" + requestUrl);
		client.get(url + "?" + requestUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (arg2 != null) {
					String response = new String(arg2);
					Log.d("HttpRequest", response);
					if(aCache!=null){
						// Stored under the same key that is read above, so later calls to get for
						// that query are answered from the cache until the entry is no longer
						// returned.
						aCache.put(url+"?"+requestUrl,response,3600);
					}
					if (isShow && mpDialog.isShowing()) {
						mpDialog.dismiss();
					}
					callback.onResult(response);
				} else {
					onFailure(arg0, arg1, arg2, new Throwable("no body"));
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				if (isShow && mpDialog.isShowing()) {
					mpDialog.dismiss();
				}
				// On failure the cache is read again under the same key, and the callback gets
				// whatever that lookup returns, which may be null.
				if (aCache != null) {
					callback.onResult(aCache.getAsString(url + "?" + requestUrl));
				} else {
					callback.onResult(null);
				}
			}
		});
	}

	/**
	 * Form-encoded PUT, with keys and values paired by index as in postForString.
	 */
	public void putForString(String requestUrl, String[] key, Object[] value,final boolean isShow) {
		Log.d("HttpRequest", "--putUrl-->" + requestUrl);
		AsyncHttpClient client = new AsyncHttpClient();
		if (isShow) {
			try {
				if(!activity.isFinishing()){
					mpDialog.show();
				}
			} catch (Exception e) {
				cancelAllRequest(client);
			}
		}
		RequestParams params = new RequestParams();
		try {
			for (int i = 0; i < key.length; i++) {
				params.put(key[i], value[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("HttpRequest", "--putParams-->" + params.toString());
		client.put(requestUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (arg2 != null) {
					String response = new String(arg2);
					Log.d("HttpRequest", response);
					if (isShow && mpDialog.isShowing()) {
						mpDialog.dismiss();
					}
					callback.onResult(response);
				} else {
					onFailure(arg0, arg1, arg2, new Throwable("no body"));
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				Log.e("HttpRequest", "-fail->" + arg3.getMessage() + "--->" + arg0);
				if (isShow && mpDialog.isShowing()) {
					mpDialog.dismiss();
				}
				callback.onResult(null);
			}
		});
	}

	/**
	 * DELETE request carrying key/value params paired by index; shortfalls in value are caught and
	 * the params are sent partially filled.
	 */
	public void deleteForString(String requestUrl, String[] key,Object[] value,final boolean isShow) {
		Log.d("HttpRequest", "--deleteUrl-->" + requestUrl);
		AsyncHttpClient client = new AsyncHttpClient();
		if (isShow) {
			try {
				if(!activity.isFinishing()){
					mpDialog.show();
				}
			} catch (Exception e) {
				cancelAllRequest(client);
			}
		}
		RequestParams params = new RequestParams();
		try {
			for (int i = 0; i < key.length; i++) {
				params.put(key[i], value[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("HttpRequest", "--deleteParams-->" + params.toString());
		client.delete(requestUrl,params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (arg2 != null) {
					String response = new String(arg2);
					Log.d("HttpRequest", response);
					if (isShow && mpDialog.isShowing()) {
						mpDialog.dismiss();
					}
					callback.onResult(response);
				} else {
					onFailure(arg0, arg1, arg2, new Throwable("no body"));
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				Log.e("HttpRequest", "-fail->" + arg3.getMessage() + "--->" + arg0);
				if (isShow && mpDialog.isShowing()) {
					mpDialog.dismiss();
				}
				callback.onResult(null);
			}
		});
	}

	/**
	 * 下载图片
	 * @param filePath
	 * @param url
	 * @param requestUrl
	 * @param isShow
	 */
	public void downloadBinary(final String filePath,final String url,final String requestUrl,final boolean isShow) {
		// Unlike get, this method does not look in the cache before requesting, so every call goes
		// to the network even when the bytes are already cached.
		AsyncHttpClient client = new AsyncHttpClient();
		if (isShow) {
			try {
				if(!activity.isFinishing()){
					mpDialog.show();
				}
			} catch (Exception e) {
			}
		}
		Log.d("HttpRequest", url+"?"+requestUrl);
		// BinaryHttpResponseHandler passes responses whose Content-Type does not match these types
		// to onFailure instead of onSuccess.
		String[] allowedTypes = new String[] { "image/png", "image/jpeg" };
		client.get(url+"?"+requestUrl, new BinaryHttpResponseHandler(allowedTypes) {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if(arg2==null){
					System.out.println("2222/111");
				}else{
					System.out.println("2222/222");
				}
				if (arg2 != null) {
					if(aCache!=null){
						// Cached as raw bytes under the full URL, so the failure branch below can
						// return them with getAsBinary.
						aCache.put(url+"?"+requestUrl,arg2,3600);
					}
					if (isShow && mpDialog.isShowing()) {
						mpDialog.dismiss();
					}
					// The callback receives a byte[] here, not a String as in the other methods.
					callback.onResult(arg2);
				} else {
					onFailure(arg0, arg1, arg2, new Throwable("no body"));
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				System.out.println("1111/"+arg0);
				if(arg2==null){
					System.out.println("111/111");
				}else{
					System.out.println("1111/222");
				}
				if (isShow && mpDialog.isShowing()) {
					mpDialog.dismiss();
				}
				if (aCache != null) {
					// The fallback reads the cached bytes, the same type that success delivers.
					callback.onResult(aCache.getAsBinary(url + "?" + requestUrl));
				} else {
					callback.onResult(null);
				}
			}
		});
	}
	/**
	 * Cancels every request started by the given client and interrupts those already running. Each
	 * request method creates its own client, so this affects only the client passed in.
	 */
	public void cancelAllRequest(AsyncHttpClient client) {
		client.cancelAllRequests(true);
	}
}
