/*
 * Prints a version string given on the command line, and holds an inner class that reads, changes
 * and writes back a VERSION entry in a properties file. main passes its first argument to
 * ModifyVersionTag, which prints it. ODSConfig loads the file when it is built; getVersion and
 * setVersion work on that in-memory copy, and storePorperty writes it back to the same path, so a
 * change made by setVersion reaches the file only after storePorperty.
 */
package oms.ods.version;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class MakeVersionTag {
	public void ModifyVersionTag(String strVersion)
	{
		Date curDate=new Date();
		SimpleDateFormat sipDateFormat=new SimpleDateFormat();
		sipDateFormat.applyPattern("yyyyMMdd");

		sipDateFormat.format(curDate);
		
		System.out.println("The version is:"+strVersion);
	}

    class ODSConfig
    {
    	/**
    	 * Key under which the version is kept in the properties file.
    	 */
    	final static String VERSION="VERSION";//current version in the config file
    	
    	private Properties properties;
    	
        /** conf.properties */
    	private static final String CONFIG_NAME = "conf.properties";
    	
    	/**
    	 * Set once by the constructor and reused by storePorperty, so the file written is the file
    	 * that was read.
    	 */
    	private String strConfigPath=null;

        /** Loads the properties from conf.properties under the given path prefix */
        public ODSConfig(String strPath) {
            
        	try
        	{
            	properties = new Properties();
            	
            	String strSystemPath=strPath;
            	
            	if(strSystemPath!=null)
            	{
                	// The prefix is joined with no separator, so "cfg/" gives
                	// "cfg/conf.properties" while "cfg" gives "cfgconf.properties".
                	this.strConfigPath=strSystemPath+CONFIG_NAME;
            	}
            	else
            	{
            		// With a null prefix the file is looked up relative to the working directory.
            		this.strConfigPath=ODSConfig.CONFIG_NAME;
            	}

				try(FileInputStream fsIn=new FileInputStream(this.strConfigPath))
				{
					properties.load(fsIn);
				}
            }
            catch(Exception e)
            {
            	// A missing or unreadable file is only printed; properties is already an empty
            	// Properties by then, so getVersion returns null.
            	e.printStackTrace();
            }
        }

        public String getVersion() {
            String strVersion = properties.getProperty(VERSION);
            return strVersion;
        }
        public void setVersion(String strVersion){
        	properties.setProperty(VERSION,strVersion);
        }
        
        
        public void storePorperty()
        {
        	try(FileOutputStream outStream=new FileOutputStream(this.strConfigPath))
        	{
				properties.store(outStream,this.strConfigPath);
        	}
        	catch(Exception e)
        	{
        		// Unlike loading, a failed write is raised as an unchecked exception carrying the
        		// path.
        		throw new IllegalStateException("Cannot write "+this.strConfigPath, e);
        	}
        }
    }

	public static void main(String[] argv)
	{
		MakeVersionTag mVersionTag = new MakeVersionTag();
		// With no arguments argv[0] throws ArrayIndexOutOfBoundsException.
		mVersionTag.ModifyVersionTag(argv[0]);
	}
}
