/*
 * Zips a file or directory tree into one archive, naming entries relative to the source's parent
 * so the top name is kept. addToZip recurses through directories, copies each file in 1 MB chunks
 * and adds an explicit entry for each empty directory.
 */
package com.huawei.secoclient.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩工具类
 */
public class ZipUtil {

	public static void zipFile(String srcPath, String zipFileName) throws IOException{
	    ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFileName));
	    File file = new File(srcPath);
	    try {
	        // Entry names start at the source's own name, e.g. zipping /a/logs gives entries like
	        // logs/x.txt.
	        addToZip(file.getParent() + File.separator, file.getName(), out);
	        out.finish();
	    } finally {
	        // close runs even if adding fails.
	        out.close();
	    }
	}
	
	private static void addToZip(String path, String srcFileString, ZipOutputStream out) throws IOException{
	    if(out==null){
	    	return;
	    }
		File file = new File(path + srcFileString); 
	    //判断是否为文件
	    if (file.isFile()) { 
	        // Any file whose relative path contains "zip" anywhere is left out of the archive.
	        if (!srcFileString.contains("zip")) {
				ZipEntry entry = new ZipEntry( srcFileString); 
				FileInputStream fis = new FileInputStream(file); 
				try {
					out.putNextEntry(entry); 
					byte[] buffer = new byte[1024 * 1024];
					int byteread = 0;
					while (true) { 
						byteread = fis.read(buffer);
						if (byteread == -1) {   
							break;   
					    }
						out.write(buffer, 0, byteread);    	
					}  
					out.closeEntry();
				} finally {
					fis.close();
				}
			}
		}    
	    else { 
	    	String fileList[] = file.list();
	    	if (fileList.length <= 0) {
	    		// An empty directory gets an entry ending in a separator, since it would otherwise
	    		// not appear in the archive.
	    		out.putNextEntry(new ZipEntry( srcFileString + File.separator )); 
	    		out.closeEntry();    		
	    	}
	    	for (int i=0; i<fileList.length; ++i) { 
	    		addToZip(path, srcFileString + File.separator + fileList[i], out); 
	    	}    	    	
	    }
	}	
}
