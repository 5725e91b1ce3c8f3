package oms.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class JZip {
	
	public static void compress(String source,String destinct,boolean includeCurFolder) throws IOException{
		// Holds source first, then everything below it, with each directory before its contents.
		List fileList = loadFilename(new File(source));
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(new File(destinct)));
		byte[] buffere = new byte[8192];
		for(int i=0;i<fileList.size();i++){
			File file = (File)fileList.get(i);
			String entryName = getEntryName(source, file, includeCurFolder);
			if(!file.isDirectory()){
				ZipEntry entry = new ZipEntry(entryName);
				zos.putNextEntry(entry);
				BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
				int length;
				while (true) {
					length = bis.read(buffere);
					if (length != -1)
						zos.write(buffere, 0, length);
					else
						break;
				}
				bis.close();
			}else{
				// The trailing '/' marks the entry as a directory when the archive is read back.
				ZipEntry entry = new ZipEntry(entryName+'/');
				zos.putNextEntry(entry);
			}
			zos.closeEntry();
		}
		zos.close();
	}
	
	
	public static void decompression(String unZipFile,String destination) throws IOException{
		boolean succeed =true;
		ZipInputStream zis = null;
		ZipEntry zipEntry = null;
		File f = new File(unZipFile);
		File file = null;
		BufferedOutputStream bos = null;
		int length =-1;
		byte[] buffer = new byte[8192];
		
		zis = new ZipInputStream(new FileInputStream(unZipFile));
		// The appended separator stops a sibling such as "out2" from passing the prefix check for
		// "out".
		String destPath = new File(destination).getCanonicalPath() + File.separator;
		while((zipEntry=zis.getNextEntry())!=null){
			file = new File(destination,zipEntry.getName());
			// skip entries that would land outside the destination folder
			if(!file.getCanonicalPath().startsWith(destPath)){
				zis.closeEntry();
				continue;
			}
			// Entries need not follow their directory entries, so parent folders are created on
			// demand.
			if(!file.getParentFile().exists()){
				file.getParentFile().mkdirs();
			}
			if(!zipEntry.isDirectory()){
				bos = new BufferedOutputStream(new FileOutputStream(file));
				while(true){
					// Returns -1 at the end of the current entry, not the archive.
					length = zis.read(buffer);
					if(length != -1){
						bos.write(buffer, 0, length);
					}else{
						break;
					}
				}
				bos.close();
			}else{
				file.mkdir();
			}
			zis.closeEntry();
		}
		zis.close();
	}
	
	private static List loadFilename(File file){
		List filenameList = new ArrayList();
		if(file.isFile()){
			filenameList.add(file);
		}
		if(file.isDirectory()){
			filenameList.add(file);
			for(File f : file.listFiles()){
				filenameList.addAll(loadFilename(f));
			}
		}else{
			return filenameList;
		}
		return filenameList;
	}
	
	private static String getEntryName(String base, File file, boolean includeCurFolder){
		String filename = file.getPath();
		File baseFile = new File(base);
		String basename = null;
		if(includeCurFolder){
			basename = baseFile.getParent();
		}else{
			basename = baseFile.getPath();
		}
		// Strips the base and one separator. For base "/a/b" and file "/a/b/c.txt", this gives
		// "b/c.txt" with includeCurFolder and "c.txt" without.
		return filename.substring(basename.length() + (basename.endsWith(File.separator)?0:1));
	}
}
