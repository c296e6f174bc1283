/*
 * Downloads bitmaps over HTTP and shows them in ImageViews, keeping an in-memory LruCache keyed by
 * url. showImageByThread downloads on a new thread every time, bypassing the cache, and posts the
 * result to a handler bound to the thread that built the loader. showImageByAsyncTask uses a
 * cached bitmap when present, otherwise downloads in an AsyncTask, caches any non-null result and
 * then shows it. Both paths set the image only when the view's tag still equals the url, so a view
 * reused for another url keeps its newer image.
 */
package com.privator.baileys.tools;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 图片加载，缓存在LruCache中
 */

public class ImageLoader {
	private LruCache<String, Bitmap> mCaches;
	
	public ImageLoader() {
		// 获取能占据的最大内存，取其五分之一作为缓存
		int maxSize = (int) Runtime.getRuntime().maxMemory();
		int cacheSize = maxSize/5;
		mCaches = new LruCache<String, Bitmap>(cacheSize){

			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Measured in bytes, matching the unit of cacheSize.
				return value.getByteCount();
			}
			
			
		};
	}

	/**
	 * 增加到缓存中
	 * 
	 * @param url
	 * @param bitmap
	 */
	public void addBitmapToCache(String url, Bitmap bitmap) {
		// An existing entry is never replaced, so the first bitmap stored for a url stays.
		if (getBitmapFromCache(url) == null) {
			mCaches.put(url, bitmap);
		}
	}

	/**
	 * 从缓存中获取图片
	 * 
	 * @param url
	 *            key 值
	 * @return Bitmap 存在 或者 null
	 */
	public Bitmap getBitmapFromCache(String url) {
		return mCaches.get(url);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Callers must tag the view with its url first. A view tagged with another url keeps
			// its image. Each message carries its own view and url, so downloads can overlap.
			ImageView iv = (ImageView) msg.obj;
			if (iv.getTag().equals(msg.getData().getString("url")))
				iv.setImageBitmap((Bitmap) msg.getData().getParcelable("bitmap"));
		};
	};
	
	
	public void showImageByThread(final ImageView imageview, final String url) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				// No cache lookup or store on this path.
				Bitmap bitmap = getBitmapFromURL(url);
				Message msg = Message.obtain();
				msg.obj = imageview;
				msg.getData().putString("url", url);
				// The bitmap is null when the download failed, and the handler then sets a null
				// image on a matching view.
				msg.getData().putParcelable("bitmap", bitmap);
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	public void showImageByAsyncTask(ImageView iv, String url){
		Bitmap bitmap = getBitmapFromCache(url);
		if(bitmap == null){
			// A new task per miss; two misses for one url both download, and only the first result
			// is kept in the cache.
			new MyAsyncTask(iv, url).execute(url);
		}else{
			iv.setImageBitmap(bitmap);
		}
	}
	
	private class MyAsyncTask extends AsyncTask<String, Void, Bitmap>{
		
		private ImageView imageview;
		private String mUrl;
		
		public MyAsyncTask(ImageView iv, String url) {
			imageview = iv;
			mUrl = url;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			String url = params[0];
			Bitmap bitmap = getBitmapFromURL(url);
			// Failed downloads are not cached, so the next request for that url downloads again.
			if(bitmap != null){
				addBitmapToCache(url, bitmap);
			}
			return bitmap;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// Runs on the UI thread; the result may be null when the download failed.
			if(imageview.getTag().equals(mUrl)){
				imageview.setImageBitmap(result);
			}
		}
	}
	
	/**
	 * Returns null for a malformed url, an I/O error or data BitmapFactory cannot decode; the
	 * finally block closes the stream and disconnects on every path, including the successful
	 * return.
	 */
	public Bitmap getBitmapFromURL(String urlStr){
		InputStream inputStream = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(urlStr);
			connection = (HttpURLConnection) url.openConnection();
			inputStream = new BufferedInputStream(connection.getInputStream());
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			return bitmap;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(connection!=null){
				connection.disconnect();
			}
		}
		return null;
	}

}
