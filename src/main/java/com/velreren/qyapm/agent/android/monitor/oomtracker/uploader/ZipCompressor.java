/*
 * Writes a file, or a directory tree, into a new zip archive and returns whether every step
 * succeeded. Each file is deleted from disk right after its bytes are written. Entries use only
 * each file's own name, so nested paths are flattened.
 */
package com.velreren.qyapm.agent.android.monitor.oomtracker.uploader;

import com.velreren.qyapm.agent.logger.LogFacade;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipCompressor { 
    static public boolean zipFile(File fileToZip, String zipName) { 


        ZipOutputStream zos;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipName));
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return false;
        }
        LogFacade.logError("---->" +fileToZip.getParent() + "===" + fileToZip.getAbsolutePath());
        try {
			addToZip(fileToZip, zos);
		} catch (Exception e1) {
            e1.printStackTrace();
            try {
                zos.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
			// The archive stream is closed before returning false so its file handle is released;
			// the partial zip stays on disk.
			return false;
		}
        try {
        	zos.finish();
        	zos.close();

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

		return true;
    }

	private static void addToZip(File fileToZip, ZipOutputStream zos) throws Exception {
		LogFacade.logError("zip file " + fileToZip.getAbsolutePath());
		if (zos == null) {
			return;
		}
		if (fileToZip.isFile()) {
			ZipEntry zipEntry = new ZipEntry(fileToZip.getName());
			FileInputStream fis = new FileInputStream(fileToZip);
			try {
				zos.putNextEntry(zipEntry);

				// Copies in 4 KiB chunks until read returns -1 at end of file.
				byte[] bytes = new byte[1024 * 4];
				int length;
				while ((length = fis.read(bytes)) != -1) {
					zos.write(bytes, 0, length);
				}
				zos.closeEntry();
			} finally {
				fis.close();
			}
			fileToZip.delete();
			return;
		}
		// A path that is neither a file nor a listable directory yields null here, and the
		// resulting exception makes zipFile return false.
		String[] children = fileToZip.list();
		if (children.length <= 0) {
			zos.putNextEntry(new ZipEntry(fileToZip.getName() + File.separator));//对于空子文件夹，在zip中建立
			zos.closeEntry();
		}
		for (String childrenFilePath : children) {
			addToZip(new File(fileToZip, childrenFilePath), zos);
		}
	}
}
