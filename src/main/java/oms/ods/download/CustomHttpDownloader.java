/*
 * Reads update descriptions over HTTP from a configured server and downloads the files they list,
 * resuming partial files. GetODSInfo and GetImageInfo join the server and config paths, fetch the
 * XML with getHttpServerFile and hand it to getOdsResultItems or getImageResultItems. Those add a
 * ResultItem for each Release, inside a matching Update, whose base versions include the requested
 * version. The download methods append an item's name to the server URL, choose a default local
 * path when none is given, and pass the existing file length as the resume offset to
 * downloadHttpServerFile, which reports progress to a DownloadListener.
 */
package oms.ods.download;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import oms.ods.OdsUtil;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 用于从url中下载文件/数据
 * */
public class CustomHttpDownloader extends HttpDownloader {
	/**
	 * The constructor replaces all three initial values with the config entries serverurl, odsurl
	 * and imageurl, so later code never reads these literals.
	 */
	protected String cCustomServerAppUrl = "http://192.168.1.237";//serverurl
	
	protected String cOdsConfigUrl = "/dell_pc_tool_update.xml";//odsurl
	
	protected String cImageConfigUrl = "/dell_phone_image_update.xml";//imageurl
	
	/**
	 * Written into every result list as its Vendor, which both XML parsers compare against an
	 * Update attribute.
	 */
	public static String sVendor = "dell";
	
	protected CustomHttpDownloader()
	{
		cCustomServerAppUrl = OdsUtil.GetUpdateConfig("serverurl");
		cOdsConfigUrl = OdsUtil.GetUpdateConfig("odsurl");
		cImageConfigUrl = OdsUtil.GetUpdateConfig("imageurl");
	}
	
	@Override
	public String getDefaultImageName(ResultItem item)
	{
		// Keeps the text after the last slash, or the whole name when there is none (index -1
		// gives substring(0)); "/files/a.bin" becomes mUpgradeFilePath + "a.bin". trim only
		// affects the ends of the combined path.
		int index = item.name.lastIndexOf("/");
		String str = mUpgradeFilePath + item.name.substring(index + 1);
		
		return str.trim();
	}
	
	@Override
	public String getDefaultODSName(ResultItem item)
	{
		int index = item.name.lastIndexOf("/");
		String str = mUpgradeFilePath + item.name.substring(index + 1);
		
		return str.trim();	
	}
	
	@Override
	public ResultItems GetODSInfo(String vendor,
								  String model,
								  String version,
								  String name)
	{
		ResultItems items = new ResultItems();
	    try
	    {
	    	// Plain concatenation, so the config path needs its own leading slash when the server
	    	// value has no trailing one.
	    	String httpFileName = String.format("%s%s", cCustomServerAppUrl, cOdsConfigUrl);
	    
	    	String xml = this.getHttpServerFile(httpFileName);
	    	// Three outcomes: a parsed list, an empty list with no fields set when the status is
	    	// neither 200 nor 202, or null on any exception.
	    	if(xml != null)
	    	{
	    		items.Vendor = sVendor;
	    		items.Model = model;
	    		items.Version = version;
	    		items.name = name;
	    		
	    		getOdsResultItems(xml, items);
	    	}
	        return items;
	    } 
	    catch (Exception e) 
	    {
	        Log.e("HttpDownloader", e);
	        return null;
	    }
	}
	
	@Override
	public ResultItems GetImageInfo(String vendor,
									String model,
									String version)
	{
		try
	    {
			String httpFileName = String.format("%s%s", cCustomServerAppUrl, cImageConfigUrl);
	    
			String xml = this.getHttpServerFile(httpFileName);
			
			ResultItems items = new ResultItems();
	    	if(xml != null)
	    	{    		
	    		items.Vendor = sVendor;
	    		items.Model = model;
	    		items.Version = version;
	    		
	    		getImageResultItems(xml, items);
	    	}
	        return items;
	    }
	    catch (Exception e) 
	    {
	    	Log.e("HttpDownloader", e);
	        return null;
	    }
	}
	
	@Override
	public boolean downloadODSItem(String vendor,
			String model,
			String version,
			String name,
			ResultItem item,
			String fileName,
			DownloadListener dl)
	{
		try
	    {
	    	// A null or empty name falls back to the upgrade folder plus the last path segment of
	    	// item.name.
	    	if(fileName == null || fileName.isEmpty()) {
	    		fileName = getDefaultODSName(item);
	    	}

	    	long start = 0;
	    	File f = new File(fileName);
	    	// An existing file's length becomes the resume offset: 1024 bytes on disk asks for
	    	// data from byte 1024, though downloadHttpServerFile may reset it to 0.
	    	if(f.exists()){
	    		start = f.length();
	    	}
	    	
	    	// item.name is appended straight to the server base, so it must carry its own leading
	    	// slash.
	    	return downloadHttpServerFile(cCustomServerAppUrl + item.name, fileName, start, dl);
	    }
	 
	    catch (Exception e) 
	    {
	        Log.e("HttpDownloader", e);
	        return false;
	    }
	}
 
	@Override
	public boolean downloadImageItem(String vendor,
								     String model,
								     String version,
								     ResultItem item,
								     String fileName,
								     DownloadListener dl)
	{
		try
	    {
			if(fileName == null || fileName.isEmpty()) {
	    		fileName = getDefaultImageName(item);
	    	}

	    	long start = 0;
	    	File f = new File(fileName);
	    	if(f.exists()){
	    		start = f.length();
	    	}
	    	
			// Same resume rule as downloadODSItem; any exception, including a failed
			// partial-transfer check, gives false.
			return downloadHttpServerFile(cCustomServerAppUrl + item.name, fileName, start, dl);
	    }
	 
	    catch (Exception e) 
	    {
	        Log.e("HttpDownloader", e);
	        return false;
	    }
	}
	
	/**
	 * Expects a PhoneSoftware root with version "1.0", else adds nothing. Under it, Updates holds
	 * Update entries, and only those whose vendor and model match itemList are read. Items added
	 * before a parse error stay in itemList.
	 */
	protected void getImageResultItems(String xml, ResultItems itemList)
	{
		KXmlParser parser = new KXmlParser();
		String md5 = null;
		
	    try
	    {
	    	parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
	    	parser.nextTag();
			
			parser.require(KXmlParser.START_TAG, null, "PhoneSoftware");
			
			String ver = parser.getAttributeValue(0);
			if(!"1.0".equals(ver)){
				return;
			}
			
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "Updates");

			parser.nextTag();
			while(parser.getEventType() != KXmlParser.END_TAG)
			{
                parser.require(KXmlParser.START_TAG, null, "Update");
				
				// Attributes are read by position: the first is ignored, the second is vendor and
				// the third model, so attribute order is part of the format.
				parser.getAttributeValue(0);
				
				String Vendor =  parser.getAttributeValue(1);				
	    		String Model = parser.getAttributeValue(2);
	    		
				if(Model.equalsIgnoreCase(itemList.Model) && Vendor.equalsIgnoreCase(itemList.Vendor))
				{
	    			parser.nextTag();
					if(parser.getName().equals("Latest_Versions"))//跳过此tag
					{
						// skipSubTree leaves the parser on the block's end tag, so nextTag is
						// needed to reach Releases.
						parser.skipSubTree();
						parser.nextTag();
					}
	
					if(parser.getName().equals("Releases"))
					{
						parser.nextTag();
						while(parser.getEventType() != KXmlParser.END_TAG)
						{
							if(parser.getName().equals("Release")) {
								// 获取当前Release里的配置信息
								String FileName = null;
								// Reset per Release so one without an md5 element does not reuse
								// the previous checksum.
								md5 = null;
								boolean correctVersion = false;//检测版本范围来源于tag：Base_Versions
								parser.nextTag();
								
								while(parser.getEventType() != KXmlParser.END_TAG)
								{
									if(parser.getName().equals("Base_Versions"))
									{
										parser.nextTag();
										while(parser.getEventType() != KXmlParser.END_TAG)
										{
											// Each Base_Versions child is one version, compared
											// exactly; with Version "2.1", children "2.0" and
											// "2.1" set correctVersion.
											String v = parser.nextText();
											if(v.equals(itemList.Version))
											{
												correctVersion = true;
											}
											
											parser.nextTag();
										}
									}
									else if(parser.getName().equals("Update_FILE_URL"))
									{
										FileName = parser.nextText();
									}  else if(parser.getName().equalsIgnoreCase("md5")) {
										// This tag name matches ignoring case, unlike the others
										// here.
										md5 = parser.nextText();
									}
	
									// nextText already ends on the element's end tag; this moves
									// to the next child or the Release end tag.
									parser.nextTag();
								}
								
								// 检测是否需要下载相应配置的文件
								if(correctVersion)
								{
									// Only a Release listing the requested version adds an item;
									// one without Update_FILE_URL adds an item whose name is null.
									ResultItem item = new ResultItem();
									item.name = FileName;
									item.MD5 = md5;
									itemList.add(item);
								}
							} 
	                        else 
	                        {
								parser.skipSubTree();
							}
							parser.nextTag();
						}
						
						// Leaves Releases; the nextTag below leaves the Update, landing on the
						// next Update or the closing Updates tag.
						parser.nextTag();
					}
					
					parser.nextTag();
				} 
	            else 
	            {
					parser.skipSubTree();
					parser.nextTag();
				}
			}
			
			parser.require(KXmlParser.END_TAG, null, "Updates");
			parser.nextTag();
			parser.require(KXmlParser.END_TAG, null, "PhoneSoftware");
 
			parser.next();
			parser.require(KXmlParser.END_DOCUMENT, null, null);
            return;
	    }
	    catch(XmlPullParserException e) 
	    {
	        Log.e("HttpDownloader", e);
	    } 
	    catch (IOException e) 
	    {
	        Log.e("HttpDownloader", e);
	    }
	}
	
	/**
	 * Same walk as the image parser under a PCSync root. The differences: an Update is chosen by
	 * its second attribute alone, OSs blocks are skipped, Releases carry no md5 and file URLs are
	 * trimmed.
	 */
	protected void getOdsResultItems(String xml, ResultItems itemList)
	{
		KXmlParser parser = new KXmlParser();
	    try
	    {
	    	parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
			parser.nextTag();
			
			parser.require(KXmlParser.START_TAG, null, "PCSync");
			
			String ver = parser.getAttributeValue(0);
			if(!"1.0".equals(ver)){
				return;
			}
			
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "Updates");

			parser.nextTag();
			while(parser.getEventType() != KXmlParser.END_TAG)
			{
				parser.require(KXmlParser.START_TAG, null, "Update");
				
				parser.getAttributeValue(0);
				
	    		String Model = parser.getAttributeValue(1);
	    		
	    		// The attribute held in Model is compared with the vendor field; a mismatch skips
	    		// the whole Update.
	    		if(!Model.equalsIgnoreCase(itemList.Vendor)){		    			
	    			parser.skipSubTree();
					parser.nextTag();
					continue;
				}
	    		
	    		parser.nextTag();
	    		
				if(parser.getName().equals("Latest_Versions"))
				{
					parser.skipSubTree();
					parser.nextTag();
				}

				if(parser.getName().equals("Releases"))
				{
					parser.nextTag();
					while(parser.getEventType() != KXmlParser.END_TAG)
					{
						if(parser.getName().equals("Release")) {
							// 获取当前Release里的配置信息
							String FileName = null;
							boolean correctVersion = false;
							parser.nextTag();
							
							while(parser.getEventType() != KXmlParser.END_TAG)
							{
								if(parser.getName().equals("OSs"))
						        {
									// skipSubTree stops on the OSs end tag; the shared nextTag
									// below moves past it.
									parser.skipSubTree();
								}
								else if(parser.getName().equals("Base_Versions"))
								{
									parser.nextTag();
									while(parser.getEventType() != KXmlParser.END_TAG)
									{										
										String v = parser.nextText();
										if(v.equals(itemList.Version))
										{
											correctVersion = true;
										}
												
								    	parser.nextTag();
									}
								}
								else if(parser.getName().equals("Update_FILE_URL"))
								{
									FileName = parser.nextText().trim();
								}

								parser.nextTag();
							}
							
							// 检测是否需要下载相应配置的文件
							if(correctVersion)
							{
								ResultItem item = new ResultItem();
								item.name = FileName;
								itemList.add(item);
							}
						}
						else
						{
							parser.skipSubTree();
						}
						parser.nextTag();
					}
					
					parser.nextTag();
				}
				
				parser.nextTag();
			}
			
			parser.require(KXmlParser.END_TAG, null, "Updates");
			parser.nextTag();
			parser.require(KXmlParser.END_TAG, null, "PCSync");
			 
			parser.next();
			parser.require(KXmlParser.END_DOCUMENT, null, null);
		
            return;
	    }
	    catch(XmlPullParserException e) 
	    {
	        Log.e("HttpDownloader", e);
	    } 
	    catch (IOException e) 
	    {
	        Log.e("HttpDownloader", e);
	    }
	}
	
	/**
	 * Returns the body with line breaks dropped, since readLine strips them and lines are joined
	 * directly; null for any status but 200 or 202.
	 */
	public String getHttpServerFile(String fileUrl)
			throws MalformedURLException, IOException, ProtocolException {
		URL site = new URL(fileUrl);

		HttpURLConnection con = null;
		InputStream in = null;

		try {
			con = openHttpConnection(site);
			con.setRequestMethod("GET");
			// Connecting and reading each give up after 10 seconds with an exception to the
			// caller.
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			con.connect();

			if (con.getResponseCode() != HttpURLConnection.HTTP_ACCEPTED && 
	                con.getResponseCode() != HttpURLConnection.HTTP_OK ) {
	            Log.e("HttpDownloader", "Bad response code:" + con.getResponseCode());
	            return null;
	        }
				 
			in = con.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));  
			StringBuffer result = new StringBuffer();
			String line;  
			while((line = reader.readLine()) != null)
			{
				result.append(line);
			}
			reader.close();

			Log.d("HttpDownloader", result.toString());
			return result.toString();
		} finally {
			if (in != null)
				in.close();

			if (con != null)
				con.disconnect();
		}
	}
	
	public boolean downloadHttpServerFile(String fileUrl,
			String fileName,
			long start,
			DownloadListener dl)
			throws MalformedURLException, IOException, ProtocolException, Exception {
		// Cleared so an earlier stop request does not end this download; the read loop checks it
		// before every chunk.
		mInterrupted = false;
		
		byte[] buf = new byte[BUFFER_SIZE];

		RandomAccessFile fos = null;
		HttpURLConnection con = null;
		BufferedInputStream bis = null;
		
		try {
			String connStr = fileUrl;
			
			// Negative aborts with an exception, zero restarts from byte 0 after deleting any
			// partial file, and a positive value keeps the caller's offset.
			int ret = isPartialFileTransferSupport(connStr);
	        
			File theFile = new File(fileName); 

		    if (theFile.getParentFile() != null) 
		        theFile.getParentFile().mkdirs();
		
			if (ret < 0)
	        {
				throw new Exception("Partial transfer check failed: " + ret);
	        }
			else if (ret == 0)
	        {
				start = 0;
				if (theFile.exists())
					theFile.delete();
	        }
			
			URL site = new URL(connStr);
			con = openHttpConnection(site);
            long dl_size = start;
			con.setRequestMethod("GET");
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			con.setDoOutput(true);
			con.setDoInput(true);

			// Resumption partial
			if (start > 0)
			{
			    // start 1024 sends "bytes=1024-", asking for everything from that byte on.
			    String range = "bytes=" + start + "-";
			    con.setRequestProperty("RANGE", range);
			}
			
	        con.setRequestProperty("Accept", "image/gif,image/x-xbitmap,application/msword,*/*");
	        con.setRequestProperty("Connection", "Keep-Alive");
	       
	        con.connect();
			
			if (con.getResponseCode() != HttpURLConnection.HTTP_ACCEPTED && 
					con.getResponseCode() != HttpURLConnection.HTTP_OK && 
					con.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
	        {
				// 416: requested range not satisfiable, the file is already complete
				if (416 == con.getResponseCode() && start > 0){
					// 416 with a non-zero offset is taken as an already complete file, so success
					// is reported without writing.
					return true;
				}
				
				// Any other status, including 416 on a fresh download, throws with the server's
				// reason phrase.
				throw new Exception(con.getResponseMessage());
	        }
			
            long contentLength = con.getContentLength();
            // 1000 bytes on disk plus a 500-byte response gives totalSize 1500, the figure passed
            // to onWork.
            long totalSize = start + contentLength;
			// "rw" keeps existing content, so after the seek new bytes continue the partial file.
			fos = new RandomAccessFile(fileName, "rw");
            if(start > 0){
                fos.seek(start);
            }

			bis = new BufferedInputStream(con.getInputStream());
			int readSize = 0;
			
			while(!mInterrupted && ((readSize = bis.read(buf, 0, BUFFER_SIZE)) > 0))
			{
				fos.write(buf, 0, readSize);
				dl_size += readSize;
				
				if (dl != null)
                    dl.onWork(dl_size, totalSize);
			}
            // With an unknown length (-1), success means not stopped; otherwise every expected
            // byte must arrive, so 1500 of 1500 is true and a stop at 1200 is false.
            return contentLength < 0 ? !mInterrupted : dl_size == totalSize;
		} finally {
			if (bis != null)
				bis.close();

			if (fos != null)
				fos.close();

			if (con != null)
				con.disconnect();
		} 
	}
}
