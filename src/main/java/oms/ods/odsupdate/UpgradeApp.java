/*
 * Runs as a standalone program that copies the folder named in its first argument over the install
 * folder one level above its own code location, deletes that folder and starts bin/ods.exe from
 * the install. The copy and delete go through Windows cmd commands, xcopy and rd. Each step is
 * logged to OdsUpgradeLog.log, and any exception is written with its stack trace to
 * OdsUpgradeError.txt in the working directory.
 */
package oms.ods.odsupdate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UpgradeApp {
	private static final String cFileSeparator = "/";

	public static void main(String args[])
	{
		try
		{
			PrintStream psl=new PrintStream("OdsUpgradeLog.log");
			Thread.sleep(1000);
			psl.append("params:").append('\n');
			for(String s : args)
			{
				psl.append(s).append('\n');
			}
			// Fallback path, replaced by the code source location below unless decoding throws, in
			// which case it becomes "".
			String curPath =UpgradeApp.class.getResource("").getPath();
			try{
				String file = UpgradeApp.class.getProtectionDomain().getCodeSource().getLocation().getFile();
				// '+' is escaped first so URLDecoder keeps it instead of turning it into a space,
				// e.g. "C:/a+b/x.jar" stays "C:/a+b/x.jar".
				curPath = URLDecoder.decode(file.replace("+", "%2B"), "UTF-8");
				File curfile = new File(curPath);
				curPath = curfile.getParentFile().getPath();
			} catch(UnsupportedEncodingException e1)
			{
				curPath="";
			}


			if(!curPath.endsWith(cFileSeparator))
				curPath+=cFileSeparator;

			// One level above the code's folder, e.g. "C:/ods/libs/" gives "C:/ods/libs/../".
			String setupPath=String.format("%s..%s",curPath,cFileSeparator);

			if(args.length>0)
			{
				final String cCopyfiles="cmd /c xcopy /E /Y \"%s\" \"%s\"";
				final String cDeleteDir="cmd /c rd /s/q \"%s\"";
				final String cRunOds ="%sbin%sods.exe";						
				{
					String s = args[0];
					// Slashes become backslashes for cmd, and a trailing one is cut so no
					// backslash sits right before the closing quote.
					String ts1 = s.replace('/', '\\');
					String ts2 = setupPath.replace('/', '\\');
					if(ts1.endsWith("\\"))
					{
						ts1=ts1.substring(0,ts1.length()-1);
					}
					String command= String.format(cCopyfiles,ts1,ts2);
					Process proc = Runtime.getRuntime().exec(command);
					psl.append("copyfiles:"+command).append('\n');
					// xcopy names every file it copies; its output is read so that it never waits
					// on a full pipe.
					proc.getInputStream().transferTo(OutputStream.nullOutputStream());
					// A failed copy keeps the update folder; the error file tells of it.
					if (proc.waitFor() != 0)
						throw new IllegalStateException("copy failed: " + command);
					// The source folder is deleted only after xcopy exited with 0.
					command=String.format(cDeleteDir,ts1);
					proc = Runtime.getRuntime().exec(command);
					psl.append("delete dir:"+command).append('\n');
					proc.waitFor();
					// E.g. setupPath "C:/ods/libs/../" gives "C:/ods/libs/../bin/ods.exe"; this
					// process is not waited for.
					command = String.format(cRunOds,setupPath,cFileSeparator);
					proc = Runtime.getRuntime().exec(command);
					psl.append("load ods:"+command).append('\n');
				}
			}
			psl.flush();
			psl.close();
		}
		catch(Exception e)
		{
			try {
				PrintStream ps = new PrintStream("OdsUpgradeError.txt");
				ps.append(e.toString()).append('\n');
				e.printStackTrace(ps);
				ps.flush();
				ps.close();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}

	}
}
