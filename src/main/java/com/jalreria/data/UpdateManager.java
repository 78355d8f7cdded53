/*
 * Runs an app update in three steps: checkUpdate asks the user, downloadApk streams the file at
 * the map's "url" into the cache directory under its "name" on a background thread while a
 * progress dialog shows the percentage, and installApk opens the package installer on that file.
 * The Handler, bound to the constructing thread's looper, carries every progress update and the
 * final result back to that thread, so the manager must be created on the UI thread for those
 * dialog calls.
 */
package com.jalreria.data;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * @ClassName UpdateManager
 * @Desc 版本更新：询问用户，下载安装包(显示进度)，然后打开安装界面
 */
public class UpdateManager {

	private Context mContext;
	/** name: 安装包文件名, url: 下载地址 */
	private HashMap<String, String> mHashMap;
	private ProgressDialog mProgressDialog;
	private Handler mHandler = new Handler();

	public UpdateManager(Context context, HashMap<String, String> hashMap) {
		mContext = context;
		mHashMap = hashMap;
	}

	public void checkUpdate() {
		new AlertDialog.Builder(mContext)
				.setTitle("软件更新")
				.setMessage("发现新版本，是否下载更新？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadApk();
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	private void downloadApk() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMessage("正在下载更新");
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		File dir = mContext.getExternalCacheDir();
		// Uses the external cache directory, falling back to the internal one when
		// getExternalCacheDir returns null because external storage is unavailable.
		final File apk = new File(dir != null ? dir : mContext.getCacheDir(), mHashMap.get("name"));
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					URLConnection conn = new URL(mHashMap.get("url")).openConnection();
					// Returns -1 when the server sends no length, in which case the progress stays
					// at 0 until the download ends.
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[4096];
					int n, count = 0;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						count += n;
						// Multiplies as long before dividing so large files do not overflow int;
						// e.g. 2,000,000 of 4,000,000 bytes gives 50.
						final int progress = length > 0 ? (int) (count * 100L / length) : 0;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mProgressDialog.setProgress(progress);
							}
						});
					}
					out.close();
					in.close();
					// Reached only when the whole stream was copied; any exception leaves ok
					// false, and the result runnable shows a failure toast instead of installing.
					ok = true;
				} catch (Exception e) {
				}
				final boolean done = ok;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mProgressDialog.dismiss();
						if (done) {
							installApk(apk);
						} else {
							Toast.makeText(mContext, "下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	private void installApk(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Needed to start an activity from a Context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
