package com.elnevan.patient.api;

import com.elrinex.tkecg.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Packs the files of one ECG record (data, result, sport) into a flat zip for upload, and unpacks a
 * downloaded record archive.
 */
public class ZipUtil {

	private static final int BUFFER_SIZE = 8 * 1024;

	public ZipUtil() {
	}

	/**
	 * Zips the existing files among files, each under its own name, into zipName (".zip" is added
	 * when missing) and returns the archive.
	 */
	public File doZip(File[] files, String zipName) throws IOException {
		File zipFile = new File(zipName.endsWith(".zip") ? zipName : zipName + ".zip");
		ZipOutputStream out = null;
		try {
			out = new ZipOutputStream(new FileOutputStream(zipFile));
			for (File file : files) {
				// Missing files and directories are skipped. If none are left, the archive has no
				// entries.
				if (!file.isFile()) {
					continue;
				}
				// Only the name is stored, so files of the same name from different folders clash;
				// ZipOutputStream rejects the second as a duplicate entry.
				out.putNextEntry(new ZipEntry(file.getName()));
				FileInputStream in = null;
				try {
					in = new FileInputStream(file);
					copy(in, out);
				} finally {
					IOUtils.close(in);
				}
				out.closeEntry();
			}
		} finally {
			// Closing writes the central directory; an archive that was never closed cannot be
			// read.
			IOUtils.close(out);
		}
		return zipFile;
	}

	/**
	 * Unpacks the archive at zipPath into destDir; entries are written by their file name only.
	 */
	public void unZip(String zipPath, String destDir) throws IOException {
		File dir = new File(destDir);
		dir.mkdirs();
		ZipInputStream in = null;
		try {
			in = new ZipInputStream(new FileInputStream(zipPath));
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				if (entry.isDirectory()) {
					continue;
				}
				FileOutputStream out = null;
				try {
					// Only the last part of the name is used. Entries from subfolders land side by
					// side, and a later entry overwrites an earlier one of the same name.
					out = new FileOutputStream(new File(dir, new File(entry.getName()).getName()));
					// Reads only to the end of the current entry, where ZipInputStream returns -1.
					copy(in, out);
				} finally {
					IOUtils.close(out);
				}
			}
		} finally {
			IOUtils.close(in);
		}
	}

	private void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
