/*
 * Writes diagnostic data to files on disk: text log lines, raw bytes, or shorts converted to
 * bytes. Each write first calls ensureDirectory on the target folder and does nothing when it
 * returns false. The file is then opened, written and closed within that one call, so no stream
 * stays open between calls.
 */
package com.landicorp.robert.comm.storage;

import com.landicorp.bluetooth.comm.impl.BluetoothCommManager;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class FileWriteUtil {
	private static FileWriteUtil instance = null;
	private static File baseDir = null;

	/**
	 * 写入日志
	 */
	public static void writeLog(String dirPath, String fileName, String tag,
			String content) {
		File destDir = new File(dirPath);

		if (ensureDirectory(destDir)) {
			// 在指定的文件夹中创建文件
			File destFile = new File(destDir.getPath() + File.separator
					+ fileName);
			try {
				// createNewFile leaves an existing file unchanged. FileWriter is opened in append
				// mode, so each call adds one line such as "[T] : msg" ending in CRLF.
				destFile.createNewFile();
				try {
					FileWriter fw = new FileWriter(destFile, true);
					try {
						fw.write("[" + tag + "] : " + content + "\r\n");
					} finally {
						fw.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void writeBytes(String dirPath, String fileName,
			byte[] content, boolean append) {
		File destDir = new File(dirPath);

		if (ensureDirectory(destDir)) {
			// 在指定的文件夹中创建文件
			File destFile = new File(destDir.getPath() + File.separator
					+ fileName);
			try {
				if (!destFile.exists() || !destFile.isFile()) {
					destFile.createNewFile();
				}

				try {
					DataOutputStream fs = new DataOutputStream(
							new BufferedOutputStream(new FileOutputStream(
									destFile, append)));
					try {
						fs.write(content);
					} finally {
						fs.close();
					}
				} catch (Exception e) {

				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void writeShorts(String dirPath, String fileName,
			short[] content, boolean append) {
		byte[] datas = BluetoothCommManager.shortsToBytes(content);

		writeBytes(dirPath, fileName, datas, append);
	}

	public static boolean ensureDirectory(File f) {
		if (f != null) {
			// 如果文件夹不存在，则创建一个新的文件夹
			if (!(f.exists() && f.isDirectory())) {
				// The mkdirs result is ignored and the isDirectory check below decides instead. So
				// false comes back for null and for a path that exists as a regular file.
				f.mkdirs();
			}

			if (f.isDirectory()) {
				return true;
			}
		}

		return false;
	}

}
