/*
 * Creates, writes and reads files. Each operation first checks that external storage is mounted
 * and otherwise does nothing, returning false or null. Failures are logged through Logger rather
 * than thrown, except that writeBytes can throw while closing its stream. The string and plain
 * byte writers are synchronized on the instance returned by getInstance.
 */
package cn.melvono.vip.feng.utils;

import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 可以运用文件IO来开发和文件相关的处理
 */
public class FileUtil {

	private static FileUtil instance = null;

	public static FileUtil getInstance() {
		if (instance == null) {
			synchronized (FileUtil.class) {
				instance = new FileUtil();
			}
		}
		return instance;
	}

	private FileUtil() {
	}

	public void createDirAndFile(String dirPath, String fileName) {

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File filedir = new File(dirPath);
			File file = new File(new StringBuilder().append(dirPath).append("/").append(fileName).toString());
			try {

				if (!filedir.exists()) {
					// mkdir creates only the last directory level. If a parent is missing, the
					// directory is not made, and createNewFile then throws an IOException that is
					// printed.
					filedir.mkdir();
				}
				if (!file.exists() && !file.isDirectory()) {
					file.createNewFile();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	
	public synchronized boolean writeString(final File f, final String content) {
		boolean success = false;
		FileWriter fWriter = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			try {
				// FileWriter replaces any existing content and encodes with the platform default
				// charset.
				fWriter = new FileWriter(f);
				fWriter.write(content);
				fWriter.close();
				success = true;
			} catch (IOException e) {
				Logger.print("写入log报错："  + e.getMessage());
			} finally {
				if (fWriter != null) {
					try {
						fWriter.close();
					} catch (IOException e) {
					}
				}
			}

		}
		return success;
	}
	
	public synchronized boolean writeBytes(final File f, final byte[] content) throws IOException {
		boolean success = false;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			FileOutputStream fout = null;
			try {
				fout = new FileOutputStream(f);
				fout.write(content);
				fout.flush();
				success = true;
			} catch (Exception e) {
				Logger.error(FileUtil.class.getName(), e.toString());
				// On a failed write the partial file is deleted, so no truncated output remains.
				f.delete();
			} finally {
				if (fout != null) {
					// This close sits outside any catch, so an IOException while closing
					// propagates to the caller.
					fout.close();
				}
			}
		}
		return success;
	}

	/**
	 * 
	 * 增强写入文件的效率
	 */
	public boolean writeBytesBuffered(final byte[] bytes, final File f) {

		boolean success = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			FileOutputStream fout = null;
			FileWriter fWriter = null;
			BufferedOutputStream stream = null;
			try {
				// Writing an empty string through FileWriter truncates the file before the
				// buffered byte write.
				fWriter = new FileWriter(f);
				fWriter.write("");
				fWriter.close();

				fout = new FileOutputStream(f);

				// The buffer is 20 KB. A null bytes array throws inside the try, which is logged
				// and returns false.
				stream = new BufferedOutputStream(fout, 20 * 1024);
				stream.write(bytes, 0, bytes.length);
				stream.flush();

				stream.close();
				fout.close();

				success = true;
			} catch (Exception e) {
				Logger.info("GEFileUtil", e.toString());
			} finally {
				try {
					if (fWriter != null) {
						fWriter.close();
					}
					if (stream != null) {
						stream.close();
					}
					if (fout != null) {
						fout.close();
					}
				} catch (IOException e) {
				}
			}
		}
		return success;

	}




	public byte[] readBytes(File f) {

		byte[] content = null;

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				FileInputStream fin = new FileInputStream(f);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Reads in 1 KB chunks until read returns -1, collecting everything in memory, so
				// the whole file must fit in the heap. A missing file or read error returns null.
				byte data[] = new byte[1024];
				for (int read = fin.read(data); read != -1; read = fin
						.read(data)) {
					bos.write(data, 0, read);
				}

				bos.flush();
				content = bos.toByteArray();
				bos.close();
				fin.close();
			} catch (Exception e) {
				Logger.error(FileUtil.class.getName(), e.toString());
				content = null;
			}
		}

		return content;
	}
}
