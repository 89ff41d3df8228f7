/*
 * Appends timestamped messages and stack traces to a daily-named file under a directory set by
 * isLog, which must be called first. Until then, or with a blank directory, every v call does
 * nothing. The file is opened lazily on the first write and then stays open.
 */
package com.tordevia.nfc;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Calendar;

public class Logger {

	private static PrintWriter writer = null;
	private static RandomAccessFile randomFile = null;
	private static boolean isOk = false;
	private static String dir_str = null;

	// open File流
	private static void openLogFiles() throws IOException {
		File dir = new File(dir_str);
		if (!dir.exists()) {
			dir.mkdir();
		}
		Calendar cal = Calendar.getInstance();
		int y = cal.get(Calendar.YEAR);
		int m = cal.get(Calendar.MONTH) + 1;
		int d = cal.get(Calendar.DATE);
		// The month is zero-padded but the day is not. The name is fixed at first open, so later
		// days keep writing to the same file.
		String name = y + "-" + (m < 10 ? "0" : "") + m + "-" + d + ".log";

		File f = new File(dir, name);
		if (!f.exists()) {
			f.createNewFile();
		}
		writer = new PrintWriter(new FileWriter(f, true), true);
		randomFile = new RandomAccessFile(f, "rw");
	}

	// 返回时间戳
	private static String currentTimestamp() {
		Calendar cal = Calendar.getInstance();
		int y = cal.get(Calendar.YEAR);
		int m = cal.get(Calendar.MONTH) + 1;
		int d = cal.get(Calendar.DATE);
		int h = cal.get(Calendar.HOUR_OF_DAY);
		int mi = cal.get(Calendar.MINUTE);
		int s = cal.get(Calendar.SECOND);
		return y + "-" + (m < 10 ? "0" : "") + m + "-" + (d < 10 ? "0" : "")
				+ d + " " + (h < 10 ? "0" : "") + h + ":" + (mi < 10 ? "0" : "")
				+ mi + ":" + (s < 10 ? "0" : "") + s;
	}

	// step1 判断是否调试模式
	public static void isLog(String dir) {
		dir_str = dir;
		// dir == null is checked first so trim is never called on null.
		if (dir == null || "".equals(dir_str.trim())) {
			isOk = false;
		} else {
			isOk = true;
		}
	}

	// step2 写入信息
	public static void v(String message) {
		if (isOk) {
			try {
				if (randomFile == null) {
					openLogFiles();
				}

				// 定位到文件尾
				randomFile.seek(randomFile.length());
				// Seeking to the current length before each write keeps entries appended, even
				// when writer has also written to the file.
				String info = "" + currentTimestamp() + "\r\n" + message
						+ "\r\n";
				randomFile.write(info.getBytes());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void v(Throwable t) {
		if (isOk) {
			try {
				// Opening also sets randomFile, so whichever v overload runs first opens the file
				// for both.
				if (writer == null) {
					openLogFiles();
				}
				writer.append(currentTimestamp());
				writer.append("\r\n");
				t.printStackTrace(writer);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
