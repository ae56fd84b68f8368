/*
 * Android helpers for the command screens: alerts that are skipped when their context cannot show
 * a dialog, a network check, and private-file storage. Message history is saved one record per
 * line as id@message@statusCode, and readHistory splits it back the same way. Read and write
 * failures are logged, not thrown.
 */
package app.command;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.toro.lynxhandheld.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import app.model.MessageRecord;

public class HhriUtils {

	/**
	 * A null context or a finishing Activity cannot host a dialog. Any other context is allowed.
	 */
	public static boolean canShowDialog(Context context) {
		if (context == null) return false;
		if (context instanceof Activity) {
			if (((Activity)context).isFinishing()) return false;
		}
		return true;
	}

	public static void showTimeoutAlert(Context context) {
		if (canShowDialog(context) == false) return;
		String title = context.getString(R.string.global_timeout_title);
		String msg = context.getString(R.string.global_timeout_message);
		HhriUtils.showAlert(context, title, msg);
	}

	/**
	 * Returns an empty list when the file is missing. If a line fails to parse, it stops there and
	 * keeps the records already read.
	 */
	public static List<MessageRecord> readHistory(Context context, String file) {
		List<MessageRecord> rv = new ArrayList<MessageRecord>();
		try {
			File f = context.getFileStreamPath(file);
			if (f.exists() == true) {
				FileInputStream fis = context.openFileInput(file);
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
					String line;
					while ((line = reader.readLine()) != null) {
						String[] parts = line.split("@");
						// The fields are stored as id, message, status, while the constructor
						// takes message first, so parts[1] is passed before parts[0].
						rv.add(new MessageRecord(parts[1], parts[0], parts[2]));
					}
				} finally {
					fis.close();
				}
			}
		} catch (OutOfMemoryError e) {
      Log.w("HHRI", e.getMessage());
		}
		catch (Exception e) {
			HhriUtils.logError(e);
		}
		return rv;
	}

	/**
	 * Writes at most the newest 50 records and overwrites the file. The line format must match what
	 * readHistory splits.
	 */
	public static void writeHistory(Context context, String file, List<MessageRecord> hx) {
		try {
			FileOutputStream fos = context.openFileOutput(file, Context.MODE_PRIVATE);
			int maxWrites = 50;
			// With 70 records the sublist runs from index 20 to the end. Fewer than 50 starts at
			// 0.
			for (MessageRecord m : hx.subList(Math.max(0, hx.size() - maxWrites), hx.size())) {
				// The ordinal is stored as the status code, and MessageRecord.statusFromCode maps
				// ordinals 0 to 2 back to their values.
				String line = m.id + "@" + m.message + "@" + m.status.ordinal() + "\n";
				fos.write(line.getBytes());
			}
			fos.close();
		} catch (FileNotFoundException e) {
			HhriUtils.logError(e);
		} catch (IOException e) {
			HhriUtils.logError(e);
		}
	}

	public static void logError(Exception e) {
      Log.w("HHRI", e.getMessage());
	}

	/**
	 * Returns true whenever the system reports an active network, without checking its connection
	 * state.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mgr.getActiveNetworkInfo();
		return info != null;
	}


	/**
	 * Replaces the file's contents rather than appending.
	 */
	public static void writeText(Context context, String file, String content) {
		try {
			FileOutputStream fos = context.openFileOutput(file, Context.MODE_PRIVATE);
			fos.write(content.getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			HhriUtils.logError(e);
		} catch (IOException e) {
			HhriUtils.logError(e);
		}
	}

	public static void showAlert(Context context, String title, String msg) {
		if (canShowDialog(context) == false) return;
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok, null)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();
	}
}
