/*
 * Offers an app update in a dialog and, when the user taps download, fetches the APK on a
 * background thread while a notification shows progress. One shared instance keeps the context,
 * the S_Version on offer and the open dialog, so getI must run before showUpdate to set mContext.
 * The downloader reports to mHandler. Negative codes end the download with a message, 200 hands
 * over the saved File for installation, and any other code is taken as a percentage. The
 * downloading flag is set on the worker and cleared by each ending code, which blocks a new
 * download while it is set.
 */
package com.brivarix.sdd.util;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mars.util.MNetWorkUtil;
import com.mars.util.MThreadManager;
import com.mars.util.MUtil;
import com.brivarix.sdd.R;
import com.brivarix.sdd.bean.S_Version;

import java.io.File;

public class DialogUtil implements View.OnClickListener {
	private Context mContext;
	private S_Version s_version;
	private AlertDialog cdialog;

	private DialogUtil() {
	};

	private static DialogUtil dialog;

	/**
	 * Creates the instance lazily. Each call overwrites the stored context, so dialogs, toasts and
	 * notifications use the context from the most recent call.
	 */
	public static DialogUtil getI(Context context) {
		if (dialog == null) {
			dialog = new DialogUtil();
		}
		dialog.mContext = context;
		return dialog;
	}

	/**
	 * Keeps sv for the download click and shows s_info, rendered from HTML, in a custom layout.
	 * This instance listens to both buttons.
	 */
	public void showUpdate(S_Version sv) {
		s_version = sv;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_update, null);
		TextView tv_info = (TextView) view.findViewById(R.id.dialog_update_tv_info);
		Button btn_cancel = (Button) view.findViewById(R.id.dialog_update_btn_cancel);
		Button btn_down = (Button) view.findViewById(R.id.dialog_update_btn_down);
		btn_down.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

		tv_info.setText(Html.fromHtml(sv.s_info));
		builder.setView(view);
		// builder.show() creates and shows the dialog. The reference is kept so onClick can
		// dismiss it.
		cdialog = builder.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_update_btn_cancel: {
			if (cdialog != null) {
				cdialog.dismiss();
			}
		}
			break;
		case R.id.dialog_update_btn_down: {
			if (cdialog != null) {
				cdialog.dismiss();
			}
			// The flag is set only inside the worker runnable, so it means a download is already
			// running.
			if (downloading) {
				Toast.makeText(mContext, "省点点正在下载中...", Toast.LENGTH_SHORT).show();
			} else {
				// The notification must exist before progress arrives, because setProgress does
				// nothing while notification or notificationManager is null.
				show();// 下载进度通知
				MThreadManager.getInstant().run(new Runnable() {
					@Override
					public void run() {
						downloading = true;
						// The APK path is the MUtil cache folder plus sdd.apk. The download uses
						// the version's URL and MD5 and posts its results to mHandler.
						String save_file = MUtil.getCacheFolder(mContext) + "sdd.apk";
						MNetWorkUtil.getInstant().downLoadFile(s_version.s_durl, mHandler, save_file,
								s_version.s_md5);
					}
				});
			}
		}
			break;
		default:
			break;
		}

	}

	/**
	 * True from the start of the worker until the handler gets -4, -3, -2, -1 or 200.
	 */
	public boolean downloading = false;
	private NotificationManager notificationManager;
	private NotificationCompat.Builder notification;

	/**
	 * Removes the progress notification with id 1; it does nothing before show() has run.
	 */
	public void diss() {
		if (notificationManager != null) {
			notificationManager.cancel(1);
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the singleton, so
	 * messages are handled there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// If the -2 message text contains "Permission denied", the user is asked to grant
			// storage access. Any other -2 falls through into the -4 branch. toString is called on
			// msg.obj, so obj must be non-null.
			case -2: {
				downloading = false;
				if (msg.obj.toString().contains("Permission denied")) {
					Toast.makeText(mContext, "请打开省点点的SD卡的读写权限", Toast.LENGTH_LONG).show();
					diss();
					break;
				}
			}
				// 其他错误按下载失败处理
			case -4: {
				downloading = false;
				Toast.makeText(mContext, "下载失败,请重试", Toast.LENGTH_SHORT).show();
				diss();
			}
				break;
			case -3: {
				downloading = false;
				Toast.makeText(mContext, "获取失败,请重试", Toast.LENGTH_SHORT).show();
				diss();
			}
				break;
			case -1: {
				downloading = false;
				Toast.makeText(mContext, "内存空间不足", Toast.LENGTH_SHORT).show();
				diss();
			}
				break;
			// 200 carries the downloaded File in msg.obj. It is passed to Util.installApk before
			// the notification is cleared.
			case 200: {
				downloading = false;
				File f = (File) msg.obj;
				Util.installApk(mContext, f);
				diss();
			}
				break;
			// Any other what value is a percentage; for example, what 42 sets the bar to 42 of 100
			// with the text 42%.
			default: {
				setProgress(msg.what);
			}
				break;
			}
		}
	};

	/**
	 * Updates notification id 1 with a maximum of 100 and a percent text. It does nothing until
	 * show() has built the notification.
	 */
	public void setProgress(int sub) {
		if (notification != null && notificationManager != null) {
			notification.setProgress(100, sub, false).setContentText(sub + "%");
			notificationManager.notify(1, notification.build());
		}
	}

	/**
	 * Posts an ongoing, maximum-priority notification with id 1 at 0%. Because it is ongoing, it
	 * stays until diss cancels it.
	 */
	public void show() {
		notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new NotificationCompat.Builder(mContext);
		notification.setSmallIcon(R.drawable.ic_launcher);
		notification.setOngoing(true);
		notification.setPriority(NotificationCompat.PRIORITY_MAX);
		notification.setContentTitle("省点点下载中...");
		notification.setContentText("0%");
		notification.setProgress(100, 0, false);
		notificationManager.notify(1, notification.build());
	}

}
