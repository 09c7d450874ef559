/*
 * Applies root-level customizations to the running device by starting an "su" shell and writing
 * shell commands to its standard input, mostly through the busybox binary at
 * Common.BusyBoxFilePath. Almost every method follows the same sequence: start su, write commands,
 * usually end with "exit", flush, call Main.OCOM.processWaitFor, close, then set a success flag. A
 * true flag therefore means the commands were sent and the wait returned, not that each command
 * succeeded. String-returning methods give null on success and a message otherwise;
 * boolean-returning methods report through Main.OCOM.showAlert. The only instance state is the
 * Context, used for resources, assets and the files directory; MakeImageFlasherZIP also writes
 * Common.resultPublicBuffer for its callers.
 */
package com.j.y.daddy.customizer;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Each call opens its own su processes and closes them before returning, so an instance carries
 * nothing from one call to the next apart from the Context.
 */
public class SystemProcess
{
	/**
	 * Must be non-null before any method runs, because even the catch blocks call
	 * context.getString for the log tag; a null here would make the error path throw as well.
	 */
	private Context context = null;
		
	public SystemProcess(Context cntx)
	{
		context = cntx;
	}	
	
	/**
	 * Wraps the text in single quotes so the shell takes it as one word with no expansion. Each
	 * embedded quote becomes '\'' (close, escaped quote, reopen), so it's becomes 'it'\''s'. A
	 * null argument throws NullPointerException from replace, which the callers' catch blocks turn
	 * into their failure result.
	 */
	private static String shellQuote(String s)
	{
		return "'" + s.replace("'", "'\\''") + "'";
	}
	
	/**
	 * Deletes the files in four dalvik-cache directories and then calls directReboot. It returns
	 * null when rstFlag was set and the messsage1006 string otherwise; the exception text added in
	 * the catch blocks is always overwritten by the final if/else.
	 */
	public String ExcuteDalvikCacheDelete(boolean msgFlag)
	{
		boolean rstFlag = false;
		String resultString = null;
		DataOutputStream os = null;
		
		try 
		{
			Process p = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(p.getOutputStream());
			
			// rm -f does not fail on paths that are missing, so listing directories that exist on
			// only some devices does no harm. When a glob matches nothing, the literal pattern is
			// passed on and silently ignored.
			os.writeBytes(Common.BusyBoxFilePath + " rm -f " + Common.DataRootPath + "/dalvik-cache/*\n");
			os.writeBytes(Common.BusyBoxFilePath + " rm -f /cache/dalvik-cache/*\n");
			os.writeBytes(Common.BusyBoxFilePath + " rm -f /sd-ext/dalvik-cache/*\n");
			os.writeBytes(Common.BusyBoxFilePath + " rm -f /sddata/dalvik-cache/*\n");
			// The stream stays open until after processWaitFor, so the shell ends only because of
			// this "exit"; without it the wait would depend on stdin being closed.
			os.writeBytes("exit\n");
			os.flush();
			Main.OCOM.processWaitFor(p);
			os.close();
			// This is set before the reboot call, so an exception thrown by directReboot is logged
			// but the method still returns null, as on success.
			rstFlag = true;
			
			Main.OCOM.directReboot();
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
			Log.d(context.getString(R.string.logerrtag), ioe.toString());
			resultString += ioe.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d(context.getString(R.string.logerrtag), e.toString());
			resultString += e.toString();
		}
		finally
		{
			// The stream was already closed on the normal path, so this close is a repeat; any
			// exception from it is swallowed. This block matters when a write fails part-way and
			// leaves the su stdin open.
			if(os != null)
			{
				try {
					os.close();
				} catch (Exception ex) {}
			}
		}
		
		if(rstFlag)
		{
			resultString = null;
		} 
		else
		{
			resultString = context.getString(R.string.messsage1006);
		}
		
		return resultString;
	}
	
	/**
	 * Copies up to three user font files over fixed names in /system/fonts. Each path is used only
	 * when it is not blank, so passing "" for a slot keeps the current font. The method then
	 * restores read-only mode and calls goHotReboot. It returns null on success and the exception
	 * text on failure; messsage1006 replaces the text only if it is still empty.
	 */
	public String FontsUserChange(String normalFilePath, String boldFilePath, String clockFilePath, boolean msgFlag)
	{
		String resultString = "";
		boolean rstFlag = false;
		DataOutputStream os = null;
		
		try 
		{
			Process p = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(p.getOutputStream());
			
			// /system is remounted read-write first because every cp and chmod below writes inside
			// it. The matching read-only remount is the last command before "exit".
			os.writeBytes(Common.BusyBoxFilePath + " mount -o rw,remount /system /system\n");
			
			//Bold
			StringBuffer chgFilePath1 = new StringBuffer();
			
			// A null path throws NullPointerException here. That lands in the generic catch, so
			// the method returns that exception's text and no commands are run.
			if(!boldFilePath.trim().equals(""))
			{
				chgFilePath1.append(Common.BusyBoxFilePath + " cp -f ");
				chgFilePath1.append(shellQuote(boldFilePath));
				chgFilePath1.append(" /system/fonts/DroidSans-Bold.ttf\n");
				// The command goes through getBytes (the platform charset, UTF-8 on Android)
				// instead of writeBytes, which keeps only the low byte of each char and would
				// mangle non-ASCII file names. The fixed commands can use writeBytes because they
				// are ASCII.
				os.write(chgFilePath1.toString().getBytes());
				// Mode 644 is applied after the copy so the replaced file ends up readable by all,
				// whatever mode the source file had.
				os.writeBytes(Common.BusyBoxFilePath + " chmod 644 /system/fonts/DroidSans-Bold.ttf\n");
			}
			
			//Normal
			StringBuffer chgFilePath2 = new StringBuffer();
			
			if(!normalFilePath.trim().equals(""))
			{
				chgFilePath2.append(Common.BusyBoxFilePath + " cp -f ");
				chgFilePath2.append(shellQuote(normalFilePath));
				chgFilePath2.append(" /system/fonts/DroidSans.ttf\n");
				os.write(chgFilePath2.toString().getBytes());
				os.writeBytes(Common.BusyBoxFilePath + " chmod 644 /system/fonts/DroidSans.ttf\n");
			}
			
			//Clock
			StringBuffer chgFilePath3 = new StringBuffer();
			
			if(!clockFilePath.trim().equals(""))
			{
				chgFilePath3.append(Common.BusyBoxFilePath + " cp -f ");
				chgFilePath3.append(shellQuote(clockFilePath));
				chgFilePath3.append(" /system/fonts/Clockopia.ttf\n");
				os.write(chgFilePath3.toString().getBytes());
				os.writeBytes(Common.BusyBoxFilePath + " chmod 644 /system/fonts/Clockopia.ttf\n");
			}
			
			os.writeBytes(Common.BusyBoxFilePath + " mount -o ro,remount /system /system\n");
			os.writeBytes("exit\n");
			os.flush();
			Main.OCOM.processWaitFor(p);
			os.close();
			rstFlag = true;
			// The hot reboot runs only after rstFlag is set; an exception from it still leads to a
			// null return because of the check below.
			Main.OCOM.goHotReboot();
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
			Log.d(context.getString(R.string.logerrtag), ioe.toString());
			resultString = ioe.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d(context.getString(R.string.logerrtag), e.toString());
			resultString = e.toString();
		}
		finally
		{
			if(os != null)
			{
				try {
					os.close();
				} catch (Exception ex) {}
			}
		}
		
		// Once rstFlag is set, any exception text is dropped; failure text survives only when
		// nothing reached this point successfully.
		if(rstFlag)
		{
			resultString = null;
		} 
		else if(resultString != null)
		{
			if(resultString.equals(""))
			{
				resultString = context.getString(R.string.messsage1006);
			}
		}
		
		return resultString;
	}
	
	/**
	 * Replaces /system/media/bootanimation.zip with the given file, sets mode 644, remounts
	 * read-only and hot-reboots. It uses the same null-or-message result rule as FontsUserChange;
	 * filepath is shell-quoted, so spaces and quotes in it are kept.
	 */
	public String BootAniUserChange(String filepath, boolean msgFlag)
	{
		String resultString = "";
		boolean rstFlag = false;
		DataOutputStream os = null;
		
		try 
		{
			Process p = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(p.getOutputStream());
			// The remount must come before the cp, because the copy target lies inside /system.
			os.writeBytes(Common.BusyBoxFilePath + " mount -o rw,remount /system /system\n");
			
			StringBuffer chgFilePath = new StringBuffer();
			chgFilePath.append(Common.BusyBoxFilePath + " cp -f ");
			chgFilePath.append(shellQuote(filepath));
			chgFilePath.append(" /system/media/bootanimation.zip\n");
			os.write(chgFilePath.toString().getBytes());
			
			os.writeBytes(Common.BusyBoxFilePath + " chmod 644 /system/media/bootanimation.zip\n");
			os.writeBytes(Common.BusyBoxFilePath + " mount -o ro,remount /system /system\n");
			os.writeBytes("exit\n");
			os.flush();
			Main.OCOM.processWaitFor(p);
			os.close();
			rstFlag = true;
			Main.OCOM.goHotReboot();
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
			Log.d(context.getString(R.string.logerrtag), ioe.toString());
			resultString = ioe.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d(context.getString(R.string.logerrtag), e.toString());
			resultString = e.toString();
		}
		finally
		{
			if(os != null)
			{
				try {
					os.close();
				} catch (Exception ex) {}
			}
		}
		
		if(rstFlag)
		{
			resultString = null;
		} 
		else if(resultString != null)
		{
			if(resultString.equals(""))
			{
				resultString = context.getString(R.string.messsage1006);
			}
		}
		
		return resultString;
	}
	
	/**
	 * Writes a boot or recovery image straight onto this device's block partition with dd. It
	 * works in two su sessions: the first stages the image in TmpRootPath, taking it from a tar or
	 * md5 archive or copying a plain file; the second runs the raw write once the device model has
	 * been matched. If rebootFlag is set, goRebootThread is called after a successful write.
	 */
	public String ImageFlasher(String filepath, String imgName, boolean msgFlag, boolean rebootFlag)
	{
		String resultString = "";
		boolean rstFlag = false;
		DataOutputStream os = null;
		
		try 
		{	
			int imgFlag = 0;
			
			// Image kind is chosen by substring, with boot checked first: "boot.img" gives 1,
			// "recovery.img" gives 2, anything else leaves 0. With 0, no model table is loaded and
			// the method reports an unsupported device.
			if(imgName.indexOf("boot.img") >= 0)
			{
				//Boot
				imgFlag = 1;
			}
			else if(imgName.indexOf("recovery.img") >= 0)
			{
				//Recovery
				imgFlag = 2;
			}
			
			Process p = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(p.getOutputStream());
			// Any older staged copy is removed first, so the existence check further down only
			// sees a file produced by this run.
			os.write((Common.BusyBoxFilePath + " rm -f " + Common.TmpRootPath + "/" + imgName + "\n").getBytes());
	    	
	    	// The kind is taken from the last three characters of the source path, so
	    	// "/sdcard/k.tar.md5" takes the md5 branch. Both archive branches extract only the
	    	// member named imgName into TmpRootPath. A path shorter than three characters throws
	    	// StringIndexOutOfBoundsException, which becomes the returned text.
	    	if(filepath.substring(filepath.length() - 3).equals("tar"))
	    	{
	    		os.write((Common.BusyBoxFilePath + " tar -xvf " + shellQuote(filepath) + " " + imgName + " -C " + Common.TmpRootPath + "\n").getBytes());
	    	}
	    	else if(filepath.substring(filepath.length() - 3).equals("md5"))
	    	{
	    		os.write((Common.BusyBoxFilePath + " tar -xvf " + shellQuote(filepath) + " " + imgName + " -C " + Common.TmpRootPath + "\n").getBytes());
	    	}
	    	else
	    	{
	    		os.write((Common.BusyBoxFilePath + " cp -f " + shellQuote(filepath) + " " + Common.TmpRootPath + "/" + imgName + "\n").getBytes());
	    	}
	
	    	os.writeBytes("exit\n");
			os.flush();
			// Here the stream is closed before the wait, so the shell sees both "exit" and end of
			// input.
			os.close();
			
			Main.OCOM.processWaitFor(p);
		
			// This check runs in the app's own process, not as root, so the staged file must be
			// visible to the app; otherwise the method reports "File not found in" with the source
			// path.
			if(new File(Common.TmpRootPath + "/" + imgName).exists())
			{
				//Device Check
				String blkName = "";
				
				String flash_models[] = null;
				String flash_blocks[] = null;
				
				if(imgFlag == 1)
				{
					flash_models = context.getResources().getStringArray(R.array.flash_boot_models);
					flash_blocks = context.getResources().getStringArray(R.array.flash_boot_blocks);
				} 
				else if(imgFlag == 2)
				{
					flash_models = context.getResources().getStringArray(R.array.flash_recovery_models);
					flash_blocks = context.getResources().getStringArray(R.array.flash_recovery_blocks);
				}
				
				if((flash_models != null) && (flash_blocks != null))
				{
					// flash_models and flash_blocks are parallel arrays indexed together. Each
					// models entry is a comma-separated list of substrings, and a token matches
					// when it appears anywhere in the upper-cased Build.MODEL. For example, entry
					// "ABC,XYZ" matches the model "XYZ-9" and selects flash_blocks at the same
					// index. The first matching entry wins.
					for(int i = 0; i < flash_models.length; i++)
					{
						String thismodels[] = flash_models[i].split(",");
						
						for(int j = 0; j < thismodels.length; j++)
						{
							if(Build.MODEL.toUpperCase().indexOf(thismodels[j].toUpperCase()) >= 0)
							{
								//Matched.
								blkName = flash_blocks[i];
								// This break only leaves the token loop; the check after it stops
								// the outer loop, so later entries are never looked at once a
								// block is found.
								break;
							}
						}
						
						if(!blkName.equals(""))
						{
							//Found
							break;
						}
					}
				}
				
				if(blkName.equals(""))
				{
					//Cannot DD Flash. (Device Error or Not supported device)
					resultString = "is not supported device!";
				}
				else
				{
					// A second su session runs the raw write. The staged image is dd'ed to
					// /dev/block/<blkName>, then deleted, and "sync" flushes pending writes before
					// the shell ends on end of input (no "exit" is sent).
					p = Runtime.getRuntime().exec("su");
					os = new DataOutputStream(p.getOutputStream());
					
					if(imgFlag == 1)
			    	{
			    		os.write((Common.BusyBoxFilePath + " dd if=" + Common.TmpRootPath + "/" + imgName + " of=/dev/block/" + blkName + "\n").getBytes());
			    	}
					else if(imgFlag == 2)
			    	{
			    		os.write((Common.BusyBoxFilePath + " dd if=" + Common.TmpRootPath + "/" + imgName + " of=/dev/block/" + blkName + "\n").getBytes());
			    	}
					
					os.write((Common.BusyBoxFilePath + " rm -f " + Common.TmpRootPath + "/" + imgName + "\n").getBytes());
					os.writeBytes("sync\n");
					os.flush();
					os.close();
					
					Main.OCOM.processWaitFor(p);
					
					rstFlag = true;
					
					// The reboot is requested only after the write session has been waited for and
					// rstFlag is set.
					if(rebootFlag)
					{
						Main.OCOM.goRebootThread();
					}
				}
			} 
			else 
			{
				resultString = "File not found in " + filepath;
			}
    	}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
			Log.d(context.getString(R.string.logerrtag), ioe.toString());
			resultString = ioe.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d(context.getString(R.string.logerrtag), e.toString());
			resultString = e.toString();
		}
		finally
		{
			if(os != null)
			{
				try {
					os.close();
				} catch (Exception ex) {}
			}
		}
		
		if(rstFlag)
		{
			resultString = null;
		} 
		else if(resultString != null)
		{
			if(resultString.equals(""))
			{
				resultString = context.getString(R.string.messsage1006);
			}
		}
		
		return resultString;
	}
	
	/**
	 * Replaces /system/media/poweroffanimation.zip in the same way BootAniUserChange replaces the
	 * boot animation, but triggers no reboot; it uses the same null-or-message result rule.
	 */
	public String PowerOffAniUserChange(String filepath, boolean msgFlag)
	{
		String resultString = "";
		boolean rstFlag = false;
		DataOutputStream os = null;
		
		try 
		{
			Process p = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(p.getOutputStream());
			os.writeBytes(Common.BusyBoxFilePath + " mount -o rw,remount /system /system\n");
			
			StringBuffer chgFilePath = new StringBuffer();
			chgFilePath.append(Common.BusyBoxFilePath + " cp -f ");
			chgFilePath.append(shellQuote(filepath));
			chgFilePath.append(" /system/media/poweroffanimation.zip\n");
			os.write(chgFilePath.toString().getBytes());
			
			os.writeBytes(Common.BusyBoxFilePath + " chmod 644 /system/media/poweroffanimation.zip\n");
			os.writeBytes(Common.BusyBoxFilePath + " mount -o ro,remount /system /system\n");
			os.writeBytes("exit\n");
			os.flush();
			Main.OCOM.processWaitFor(p);
			os.close();
			rstFlag = true;
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
			Log.d(context.getString(R.string.logerrtag), ioe.toString());
			resultString = ioe.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d(context.getString(R.string.logerrtag), e.toString());
			resultString = e.toString();
		}
		finally
		{
			if(os != null)
			{
				try {
					os.close();
				} catch (Exception ex) {}
			}
		}
		
		if(rstFlag)
		{
			resultString = null;
		} 
		else if(resultString != null)
		{
			if(resultString.equals(""))
			{
				resultString = context.getString(R.string.messsage1006);
			}
		}
		
		return resultString;
	}
	
	/**
	 * Defaults rebootFlag to true, so this form always asks for a hot reboot after a successful
	 * swap.
	 */
	public String SysAppUserChange(String chgApkFilePath, String sysAppApkName, boolean msgFlag)
	{
		return SysAppUserChange(chgApkFilePath, sysAppApkName, msgFlag, true);
	}
	
	/**
	 * Replaces a system APK. The file is copied to /system/<name> first, given mode 644, and then
	 * moved into the app subdirectory, so it arrives there with its final mode. The chmod and mv
	 * find the copied file only when Common.SystemRootPath is "/system". The method returns null
	 * on success and messsage1006 otherwise; exception text is never returned.
	 */
	public String SysAppUserChange(String chgApkFilePath, String sysAppApkName, boolean msgFlag, boolean rebootFlag)
	{
		boolean rstFlag = false;
		String resultString = null;
		DataOutputStream os = null;
		
		try 
		{
			Process p = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(p.getOutputStream());
			os.writeBytes(Common.BusyBoxFilePath + " mount -o rw,remount /system /system\n");
			
			StringBuffer chgFilePath = new StringBuffer();
			chgFilePath.append(Common.BusyBoxFilePath + " cp -f ");
			chgFilePath.append(shellQuote(chgApkFilePath));
			// The destination name is quoted together with its directory prefix, so a name with
			// spaces stays a single argument.
			chgFilePath.append(" " + shellQuote("/system/" + sysAppApkName) + "\n");
			os.write(chgFilePath.toString().getBytes());
			
			os.write((Common.BusyBoxFilePath + " chmod 644 " + shellQuote(Common.SystemRootPath + "/" + sysAppApkName) + "\n").getBytes());
			os.write((Common.BusyBoxFilePath + " mv -f " + shellQuote(Common.SystemRootPath + "/" + sysAppApkName) + " " + shellQuote(Common.SystemRootPath + "/app/" + sysAppApkName) +  "\n").getBytes());
			os.writeBytes(Common.BusyBoxFilePath + " mount -o ro,remount /system /system\n");
			os.writeBytes("exit\n");
			os.flush();
			Main.OCOM.processWaitFor(p);
			os.close();
			rstFlag = true;
			if(rebootFlag) Main.OCOM.goHotReboot();
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
			Log.d(context.getString(R.string.logerrtag), ioe.toString());
			resultString += ioe.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d(context.getString(R.string.logerrtag), e.toString());
			resultString += e.toString();
		}
		finally
		{
			if(os != null)
			{
				try {
					os.close();
				} catch (Exception ex) {}
			}
		}
		
		if(rstFlag)
		{
			resultString = null;
		} 
		else
		{
			resultString = context.getString(R.string.messsage1006);
		}
		
		return resultString;
	}
	
	/**
	 * Resolves the property-name resource id to its string and delegates to the String overload.
	 */
	public String getSystemValue(int sysFileId, int propNameId)
	{
		return getSystemValue(sysFileId, context.getString(propNameId));
	}
	
	/**
	 * Reads the value of one property from the system file named by sysFileId. A root grep writes
	 * the matching lines to a temp file, which is made world-readable and then read back through
	 * ExcuteProcessResult("cat ..."). Any failure is only logged, so "" is returned both for a
	 * missing property and for an error.
	 */
	public String getSystemValue(int sysFileId, String propName)
	{
		String rstVal = "";
		DataOutputStream os = null;
		String propFile = context.getString(sysFileId);
		String tmpFile = Common.TmpRootPath + "/readbpvalue";
		
		try 
		{
			Process p = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(p.getOutputStream());
			
			os.writeBytes(Common.BusyBoxFilePath + " rm -f " + tmpFile + "\n");
			// grep matches the name anywhere in a line, and its output is redirected into tmpFile.
			// When nothing matches the file is empty, the split gives one element and the result
			// stays "".
			os.write((Common.BusyBoxFilePath + " grep " + shellQuote(propName) + " " + propFile + " > " + tmpFile + "\n").getBytes());
			os.writeBytes(Common.BusyBoxFilePath + " chmod 666 " + tmpFile + "\n");
			os.writeBytes("exit\n");
			os.flush();
			Main.OCOM.processWaitFor(p);
			os.close();
			
			// Only the text between the first and second "=" is kept, then trimmed: "ro.x=5" gives
			// "5", and "a=b=c" gives "b".
			String[] rdArr = Main.OCOM.ExcuteProcessResult("cat " + tmpFile).split("=");
			
			if(rdArr.length >= 2)
			{
				rstVal = rdArr[1].trim();
			}
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
			Log.d(context.getString(R.string.logerrtag), ioe.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d(context.getString(R.string.logerrtag), e.toString());
		}
		finally
		{
			if(os != null)
			{
				try {
					os.close();
				} catch (Exception ex) {}
			}
		}
		
		return ((rstVal == null) ? "" : rstVal);
	}
	
	/**
	 * Writes the value into the shared property script only: nowApplyFlag and applyOnly both
	 * default to false.
	 */
	public boolean setSystemValueScript(int valueHeaderId, String value, boolean msgFlag, boolean rebootFlag)
	{
		return setSystemValueScript(valueHeaderId, value, msgFlag, rebootFlag, false, false);
	}
	
	/**
	 * applyOnly defaults to false, so the script is always edited; nowApplyFlag additionally runs
	 * setprop at once.
	 */
	public boolean setSystemValueScript(int valueHeaderId, String value, boolean msgFlag, boolean rebootFlag, boolean nowApplyFlag)
	{
		return setSystemValueScript(valueHeaderId, value, msgFlag, rebootFlag, nowApplyFlag, false);
	}
	
	/**
	 * Keeps a property in the setprop script at Common.AllScriptFiles[4], the same file
	 * setPropValueScript edits, and can also apply it right away. The script is read before the su
	 * session starts, so the choice between sed and append reflects its content before this call.
	 * Outcomes are reported by alert: on failure the exception alert is followed by messsage1006,
	 * and messsage9003 is shown only when msgFlag is set and rebootFlag is not.
	 */
	public boolean setSystemValueScript(int valueHeaderId, String value, boolean msgFlag, boolean rebootFlag, boolean nowApplyFlag, boolean applyOnly)
	{
		boolean rstFlag = false;
		DataOutputStream os = null;
		String valueHeader = context.getString(valueHeaderId);
		
		String[] ScriptFileNamePublic = Common.AllScriptFiles;
		String propSHFile = Common.SCRIPT_DIR_PATH + "/" + ScriptFileNamePublic[4];

		try 
		{
			String buildPropSH = Main.OCOM.ExcuteProcessResult("cat " + propSHFile);
			
			Process p = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(p.getOutputStream());
			
			os.writeBytes(Common.BusyBoxFilePath + " mount -o rw,remount /system /system\n");
			
			if(!applyOnly)
			{
				// The existence check runs as the app. The Java "\n" inside the double-quoted echo
				// is a real newline in the shell string, so a new script starts with the shebang
				// line followed by a blank line.
				if(!new File(propSHFile).exists())
				{
					os.writeBytes(Common.BusyBoxFilePath + " echo \"#!/system/bin/sh\n\" > " + propSHFile + "\n");
				}
				
				//Edit prop TXT
				if(buildPropSH.indexOf(valueHeader) >= 0)
				{
					// If the header text appears anywhere in the old script, every line from
					// "setprop <header>" to its end is rewritten; otherwise a line is appended.
					// With header ro.x and value " 5 ", the line becomes "setprop ro.x 5".
					os.write((Common.BusyBoxFilePath + " sed -i " + shellQuote("s/setprop " + valueHeader + ".*/setprop " + valueHeader + " " + value.trim() + "/g") + " " + propSHFile + "\n").getBytes());
				}
				else
				{
					os.write((Common.BusyBoxFilePath + " echo " + shellQuote("setprop " + valueHeader + " " + value.trim()) + " >> " + propSHFile + "\n").getBytes());
				}
				
				// Mode 0777 keeps the script executable, which also covers a file just created by
				// the echo.
				os.writeBytes(Common.BusyBoxFilePath + " chmod 0777 " + propSHFile + "\n");
			}
			
			//Now applying
			if(nowApplyFlag)
			{
				// Runs the property change at once, in addition to any script edit. Both name and
				// value are quoted here, whereas the script line above contains them unquoted
				// inside a single quoted word.
				os.write(("setprop " + shellQuote(valueHeader) + " " + shellQuote(value.trim()) + "\n").getBytes());
			}
			
			os.writeBytes(Common.BusyBoxFilePath + " mount -o ro,remount /system /system\n");
			// No "exit" is sent here; the shell ends when the stream is closed just below, before
			// processWaitFor.
			os.writeBytes("sync\n");
			os.flush();
			os.close();
			
			Main.OCOM.processWaitFor(p);
			rstFlag = true;
			
			if(rebootFlag)
			{
				Main.OCOM.goRebootConfirm("reboot", context.getString(R.string.messsage1001));
			}
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
			Log.d(context.getString(R.string.logerrtag), ioe.toString());
			Main.OCOM.showAlert(ioe.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d(context.getString(R.string.logerrtag), e.toString());
			Main.OCOM.showAlert(e.toString());
		}
		finally
		{
			if(os != null)
			{
				try {
					os.close();
				} catch (Exception ex) {}
			}
		}
		
		if(rstFlag)
		{
			if(msgFlag)
			{
				if(!rebootFlag)
				{
					Main.OCOM.showAlert(context.getString(R.string.messsage9003));
				}
			}
		} 
		else
		{
			Main.OCOM.showAlert(context.getString(R.string.messsage1006));
		}
		
		return rstFlag;
	}
	
	/**
	 * Rewrites "<header>.*" to "<header>=<value>" in the system file named by systemFileId;
	 * "ro.x=3" with value "4" becomes "ro.x=4". A header that is absent leaves the file unchanged
	 * and still counts as success. Messages follow setSystemValueScript, except that success shows
	 * messsage1003.
	 */
	public boolean setSystemValue(int systemFileId, int valueHeaderId, String value, boolean msgFlag, boolean rebootFlag)
	{
		boolean rstFlag = false;
		DataOutputStream os = null;
		String propFile = context.getString(systemFileId);
		String valueHeader = context.getString(valueHeaderId);
		
		try 
		{
			Process p = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(p.getOutputStream());
			
			os.writeBytes(Common.BusyBoxFilePath + " mount -o rw,remount /system /system\n");
			os.write((Common.BusyBoxFilePath + " sed -i " + shellQuote("s/" + valueHeader + ".*/" + valueHeader + "=" + value.trim() + "/g") + " " + propFile + "\n").getBytes());
			os.writeBytes(Common.BusyBoxFilePath + " mount -o ro,remount /system /system\n");
			os.writeBytes("exit\n");
			os.flush();
			Main.OCOM.processWaitFor(p);
			os.close();
			rstFlag = true;
			
			if(rebootFlag)
			{
				Main.OCOM.goRebootConfirm("reboot", context.getString(R.string.messsage1001));
			}
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
			Log.d(context.getString(R.string.logerrtag), ioe.toString());
			Main.OCOM.showAlert(ioe.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d(context.getString(R.string.logerrtag), e.toString());
			Main.OCOM.showAlert(e.toString());
		}
		finally
		{
			if(os != null)
			{
				try {
					os.close();
				} catch (Exception ex) {}
			}
		}
		
		if(rstFlag)
		{
			if(msgFlag)
			{
				if(!rebootFlag)
				{
					Main.OCOM.showAlert(context.getString(R.string.messsage1003));
				}
			}
		} 
		else
		{
			Main.OCOM.showAlert(context.getString(R.string.messsage1006));
		}
		
		return rstFlag;
	}
	
	/**
	 * Applies a batch of build.prop edits in one su session. porpFlag drives the loop, and
	 * orgProps, propNames and propValues are read at the same index, so each must be at least as
	 * long as porpFlag; otherwise the resulting IndexOutOfBoundsException makes the method return
	 * false. Commands run in list order, so later edits see earlier ones. Failures are only
	 * logged; no alert is shown.
	 */
	public boolean setBuildPropValues(ArrayList<String> orgProps, ArrayList<String> porpFlag, ArrayList<String> propNames, ArrayList<String> propValues)
	{
		final String flagUpdate = "U";
		final String flagDelete = "D";
		final String flagAppend = "A";
		
		boolean rstFlag = false;
		DataOutputStream os = null;
		String propFile = context.getString(R.string.C_BUILD_PROP_FILE);
		
		try 
		{
			Process p = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(p.getOutputStream());
			
			os.writeBytes(Common.BusyBoxFilePath + " mount -o rw,remount /system /system\n");
			
			for(int i = 0; i < porpFlag.size(); i++)
			{
				// "U" rewrites every line matching "<name>.*" to name=value, "D" deletes every
				// line containing the orgProps entry, and "A" appends. Any other flag is skipped.
				// For example, flags [U, A] with names [ro.a, ro.b] and values [1, 2] run a sed on
				// ro.a and then append ro.b=2.
				if(porpFlag.get(i).equals(flagUpdate))
				{
					os.write((Common.BusyBoxFilePath + " sed -i " + shellQuote("s/" + propNames.get(i) + ".*/" + propNames.get(i) + "=" + propValues.get(i) + "/g") + " " + propFile + "\n").getBytes());
				}
				else if(porpFlag.get(i).equals(flagDelete))
				{
					os.write((Common.BusyBoxFilePath + " sed -i " + shellQuote("/" + orgProps.get(i) + "/d") + " " + propFile + "\n").getBytes());
				}
				else if(porpFlag.get(i).equals(flagAppend))
				{
					// The "\n" sits inside the single quotes, so echo writes name=value, a literal
					// line break and then its own newline; each appended property is followed by a
					// blank line.
					os.write((Common.BusyBoxFilePath + " echo " + shellQuote(propNames.get(i) + "=" + propValues.get(i) + "\n") + " >> " + propFile + "\n").getBytes());
				}
			}
			
			os.writeBytes(Common.BusyBoxFilePath + " mount -o ro,remount /system /system\n");
			os.writeBytes("exit\n");
			os.flush();
			Main.OCOM.processWaitFor(p);
			os.close();
			rstFlag = true;
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
			Log.d(context.getString(R.string.logerrtag), ioe.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d(context.getString(R.string.logerrtag), e.toString());
		}
		finally
		{
			if(os != null)
			{
				try {
					os.close();
				} catch (Exception ex) {}
			}
		}

		return rstFlag;
	}
	
	/**
	 * Sets ro.sf.lcd_density in build.prop through an in-place sed; if the line does not exist
	 * nothing is added. Unlike the confirm-based methods, rebootFlag reboots immediately through
	 * directReboot, and the messsage1003 alert is shown whenever msgFlag is set, even when
	 * rebooting.
	 */
	public boolean LCDDensityChange(String LcdSize, boolean msgFlag, boolean rebootFlag)
	{
		boolean rstFlag = false;
		DataOutputStream os = null;
		String propFile = context.getString(R.string.C_BUILD_PROP_FILE);
		
		try 
		{
			Process p = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(p.getOutputStream());
			
			os.writeBytes(Common.BusyBoxFilePath + " mount -o rw,remount /system /system\n");
			os.write((Common.BusyBoxFilePath + " sed -i " + shellQuote("s/ro.sf.lcd_density.*/ro.sf.lcd_density=" + LcdSize.trim() + "/g") + " " + propFile + "\n").getBytes());
			os.writeBytes(Common.BusyBoxFilePath + " mount -o ro,remount /system /system\n");
			os.writeBytes("exit\n");
			os.flush();
			Main.OCOM.processWaitFor(p);
			os.close();
			rstFlag = true;
			
			if(rebootFlag)
			{
				Main.OCOM.directReboot();
			}
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
			Log.d(context.getString(R.string.logerrtag), ioe.toString());
			Main.OCOM.showAlert(ioe.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d(context.getString(R.string.logerrtag), e.toString());
			Main.OCOM.showAlert(e.toString());
		}
		finally
		{
			if(os != null)
			{
				try {
					os.close();
				} catch (Exception ex) {}
			}
		}
		
		if(rstFlag)
		{
			if(msgFlag)
			{
				Main.OCOM.showAlert(context.getString(R.string.messsage1003));
			}
		} 
		else
		{
			Main.OCOM.showAlert(context.getString(R.string.messsage1006));
		}
		
		return rstFlag;
	}
	
	/**
	 * Applies or removes the launcher property set held in the parallel arrays launcher_prop_names
	 * and launcher_prop_values. jobflag "0" applies and any other value removes; a null jobflag
	 * throws inside the try and is reported as a failure. build.prop is read once beforehand, so
	 * whether a name is present is judged on the content before this call.
	 */
	public boolean HomeLauncherDelaySetting(String jobflag, boolean msgFlag, boolean rebootFlag)
	{
		boolean rstFlag = false;
		DataOutputStream os = null;
		String propFile = context.getString(R.string.C_BUILD_PROP_FILE);
		
		String[] propn = context.getResources().getStringArray(R.array.launcher_prop_names);
		String[] propv = context.getResources().getStringArray(R.array.launcher_prop_values);
		
		try
		{
			String BuildPropTXT = Main.OCOM.ExcuteProcessResult("cat " + propFile);
			
			Process p = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(p.getOutputStream());
			
			os.writeBytes(Common.BusyBoxFilePath + " mount -o rw,remount /system /system\n");
		
			if(jobflag.equals("0"))
			{
				//apply
				for(int i = 0; i < propn.length; i++)
				{
					// A name found anywhere in the old text is rewritten with sed, otherwise
					// name=value is appended. These values come from resources and are placed
					// inside double quotes without shellQuote.
					if(BuildPropTXT.indexOf(propn[i]) >= 0)
					{
						os.writeBytes(Common.BusyBoxFilePath + " sed -i \"s/" + propn[i] + ".*/" + propn[i] + "=" + propv[i] + "/g\" " + propFile + "\n");
					}
					else
					{
						os.writeBytes(Common.BusyBoxFilePath + " echo \"" + propn[i] + "=" + propv[i] + "\" >> " + propFile + "\n");
					}
				}
			}
			else
			{
				//delete
				for(int i = 0; i < propn.length; i++)
				{
					// Removal deletes every line that contains the name, including lines for
					// longer names that start with it.
					os.writeBytes(Common.BusyBoxFilePath + " sed -i \"/" + propn[i] + "/d\" " + propFile + "\n");
				}
			}
			
			os.writeBytes(Common.BusyBoxFilePath + " mount -o ro,remount /system /system\n");
			os.writeBytes("exit\n");
			os.flush();
			Main.OCOM.processWaitFor(p);
			os.close();
			rstFlag = true;
			
			if(rebootFlag)
			{
				Main.OCOM.goRebootConfirm("reboot", context.getString(R.string.messsage1001));
			}
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
			Log.d(context.getString(R.string.logerrtag), ioe.toString());
			Main.OCOM.showAlert(ioe.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d(context.getString(R.string.logerrtag), e.toString());
			Main.OCOM.showAlert(e.toString());
		}
		finally
		{
			if(os != null)
			{
				try {
					os.close();
				} catch (Exception ex) {}
			}
		}
		
		if(rstFlag)
		{
			if(msgFlag)
			{
				if(!rebootFlag)
				{
					Main.OCOM.showAlert(context.getString(R.string.messsage1003));
				}
			}
		} 
		else
		{
			Main.OCOM.showAlert(context.getString(R.string.messsage1006));
		}
		
		return rstFlag;
	}
	
	/**
	 * Maps a preset number to value rows: a positive jobflag selects row jobflag-2, so 2 gives row
	 * 0 and 3 gives row 1. Property values in optmize3g_prop_value are comma-separated, public
	 * values in optmize3g_prop_public_value are semicolon-separated. This lookup is outside any
	 * try, so a positive jobflag outside 2 to length+1 throws to the caller. Zero passes null
	 * arrays, which only the reset branch accepts.
	 */
	public boolean Optimize3GSetting(int jobflag, boolean msgFlag, boolean rebootFlag)
	{
		String[] optvalues = context.getResources().getStringArray(R.array.optmize3g_prop_value);
		String[] proppv = context.getResources().getStringArray(R.array.optmize3g_prop_public_value);
		
		String[] propv = null;
		String[] proppvArr = null;
		
		if(jobflag > 0)
		{
			propv = optvalues[(jobflag - 2)].split(",");
			proppvArr = proppv[(jobflag - 2)].split(";");
		}
		
		return Optimize3GSetting(jobflag, propv, proppvArr, msgFlag, rebootFlag);
	}
	
	/**
	 * Takes user-typed comma-separated property values with public values from row 0. jobflag -1
	 * sends the call to the add branch of the core method.
	 */
	public boolean Optimize3GSetting(String values, boolean msgFlag, boolean rebootFlag)
	{
		String[] proppv = context.getResources().getStringArray(R.array.optmize3g_prop_public_value);
		
		return Optimize3GSetting(-1, values.split(","), proppv[0].split(";"), msgFlag, rebootFlag);
	}
	
	/**
	 * Moves the listed 3G properties into the setprop script at Common.AllScriptFiles[7]. jobflag
	 * 0 deletes every known name, including old public names, from build.prop and from the script.
	 * Any other jobflag writes each name into the script and deletes it from build.prop and
	 * local.prop, so only the script sets it. propv must be at least as long as
	 * optmize3g_prop_name and proppvArr as long as optmize3g_prop_public_name. Failure shows
	 * messsage1004.
	 */
	public boolean Optimize3GSetting(int jobflag, String[] propv, String[] proppvArr, boolean msgFlag, boolean rebootFlag)
	{
		boolean rstFlag = false;
		DataOutputStream os = null;
		String propFile = context.getString(R.string.C_BUILD_PROP_FILE);
		String propLocal = context.getString(R.string.C_LOCAL_PROP_FILE);
		
		String[] propn = context.getResources().getStringArray(R.array.optmize3g_prop_name);
		String[] proppn = context.getResources().getStringArray(R.array.optmize3g_prop_public_name);
		String[] proppnold = context.getResources().getStringArray(R.array.optmize3g_prop_public_name_old);
		
		String[] ScriptFileNamePublic = Common.AllScriptFiles;
		String propSHFile = Common.SCRIPT_DIR_PATH + "/" + ScriptFileNamePublic[7];
		
		try
		{
			String lcoalPropTXT;
			String buildPropTXT;
			String buildPropSH;
			Process p;
			
			// All three files are read before the su session starts, so every presence test below
			// is based on their state before this call.
			buildPropTXT = Main.OCOM.ExcuteProcessResult("cat " + propFile);
			lcoalPropTXT = Main.OCOM.ExcuteProcessResult("cat " + propLocal);
			buildPropSH = Main.OCOM.ExcuteProcessResult("cat " + propSHFile);

			p = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(p.getOutputStream());
			
			os.writeBytes(Common.BusyBoxFilePath + " mount -o rw,remount /system /system\n");
			
			if(jobflag == 0)
			{
				//Reset
				for(int i = 0; i < proppnold.length; i++)
				{
					// In reset mode the sed runs on the script even if it does not exist; that
					// shell error does not affect rstFlag.
					os.writeBytes(Common.BusyBoxFilePath + " sed -i \"/" + proppnold[i] + "/d\" " + propFile + "\n");
				}
				
				for(int i = 0; i < propn.length; i++)
				{
					os.writeBytes(Common.BusyBoxFilePath + " sed -i \"/" + propn[i] + "/d\" " + propFile + "\n");
					os.writeBytes(Common.BusyBoxFilePath + " sed -i \"/" + propn[i] + "/d\" " + propSHFile + "\n");
				}
				
				for(int i = 0; i < proppn.length; i++)
				{
					os.writeBytes(Common.BusyBoxFilePath + " sed -i \"/" + proppn[i] + "/d\" " + propFile + "\n");
					os.writeBytes(Common.BusyBoxFilePath + " sed -i \"/" + proppn[i] + "/d\" " + propSHFile + "\n");
				}
			} 
			else
			{
				//Add
				if(!new File(propSHFile).exists())
				{
					os.writeBytes(Common.BusyBoxFilePath + " echo \"#!/system/bin/sh\n\" > " + propSHFile + "\n");
				}
				
				for(int i = 0; i < propn.length; i++)
				{
					//Edit SH
					if(buildPropSH.indexOf(propn[i]) >= 0)
					{
						// An existing "setprop <name>" line in the script is rewritten, otherwise
						// a line is appended. The deletions that follow use the text read earlier
						// and skip files that never mentioned the name.
						os.write((Common.BusyBoxFilePath + " sed -i " + shellQuote("s/setprop " + propn[i] + ".*/setprop " + propn[i] + " " + propv[i] + "/g") + " " + propSHFile + "\n").getBytes());
					}
					else
					{
						os.write((Common.BusyBoxFilePath + " echo " + shellQuote("setprop " + propn[i] + " " + propv[i]) + " >> " + propSHFile + "\n").getBytes());
					}
					
					if(buildPropTXT.indexOf(propn[i]) >= 0)
					{
						os.writeBytes(Common.BusyBoxFilePath + " sed -i \"/" + propn[i] + "/d\" " + propFile + "\n");
					}
					
					if(lcoalPropTXT.indexOf(propn[i]) >= 0)
					{
						os.writeBytes(Common.BusyBoxFilePath + " sed -i \"/" + propn[i] + "/d\" " + propLocal + "\n");
					}
				}
				
				for(int i = 0; i < proppn.length; i++)
				{
					//Edit SH
					if(buildPropSH.indexOf(proppn[i]) >= 0)
					{
						os.write((Common.BusyBoxFilePath + " sed -i " + shellQuote("s/setprop " + proppn[i] + ".*/setprop " + proppn[i] + " " + proppvArr[i] + "/g") + " " + propSHFile + "\n").getBytes());
					}
					else
					{
						os.write((Common.BusyBoxFilePath + " echo " + shellQuote("setprop " + proppn[i] + " " + proppvArr[i]) + " >> " + propSHFile + "\n").getBytes());
					}
					
					if(buildPropTXT.indexOf(proppn[i]) >= 0)
					{
						os.writeBytes(Common.BusyBoxFilePath + " sed -i \"/" + proppn[i] + "/d\" " + propFile + "\n");
					}
					
					if(lcoalPropTXT.indexOf(proppn[i]) >= 0)
					{
						os.writeBytes(Common.BusyBoxFilePath + " sed -i \"/" + proppn[i] + "/d\" " + propLocal + "\n");
					}
				}
				
				// chmod runs only in the add branch, since that is the only branch that may create
				// the script.
				os.writeBytes(Common.BusyBoxFilePath + " chmod 0777 " + propSHFile + "\n");
			}
			
			os.writeBytes(Common.BusyBoxFilePath + " mount -o ro,remount /system /system\n");
			os.writeBytes("exit\n");
			os.flush();
			Main.OCOM.processWaitFor(p);
			os.close();
			rstFlag = true;
			
			if(rebootFlag)
			{
				Main.OCOM.goRebootConfirm("reboot", context.getString(R.string.messsage1001));
			}
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
			Log.d(context.getString(R.string.logerrtag), ioe.toString());
			Main.OCOM.showAlert(ioe.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d(context.getString(R.string.logerrtag), e.toString());
			Main.OCOM.showAlert(e.toString());
		}
		finally
		{
			if(os != null)
			{
				try {
					os.close();
				} catch (Exception ex) {}
			}
		}
		
		if(rstFlag)
		{
			if(msgFlag)
			{
				if(!rebootFlag)
				{
					Main.OCOM.showAlert(context.getString(R.string.messsage1003));
				}
			}
		} 
		else
		{
			Main.OCOM.showAlert(context.getString(R.string.messsage1004));
		}

		return rstFlag;
	}
	
	/**
	 * Keeps the 3G properties directly in build.prop instead of a script, with the same reset,
	 * arrays and length rules as the core Optimize3GSetting. For each name it first tries "name=",
	 * then "name =", and otherwise appends name=value. Lines for the same names are removed from
	 * local.prop so that they do not override the build.prop values.
	 */
	public boolean Optimize3GSettingOLD(int jobflag, String[] propv, String[] proppvArr, boolean msgFlag, boolean rebootFlag)
	{
		boolean rstFlag = false;
		DataOutputStream os = null;
		String propFile = context.getString(R.string.C_BUILD_PROP_FILE);
		String propLocal = context.getString(R.string.C_LOCAL_PROP_FILE);
		
		String[] propn = context.getResources().getStringArray(R.array.optmize3g_prop_name);
		String[] proppn = context.getResources().getStringArray(R.array.optmize3g_prop_public_name);
		String[] proppnold = context.getResources().getStringArray(R.array.optmize3g_prop_public_name_old);
		
		try 
		{
			String buildPropTXT = Main.OCOM.ExcuteProcessResult("cat " + propFile);
			String lcoalPropTXT = Main.OCOM.ExcuteProcessResult("cat " + propLocal);
			
			Process p = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(p.getOutputStream());
			
			os.writeBytes(Common.BusyBoxFilePath + " mount -o rw,remount /system /system\n");
			
			if(jobflag == 0)
			{
				for(int i = 0; i < proppnold.length; i++)
				{
					os.writeBytes(Common.BusyBoxFilePath + " sed -i \"/" + proppnold[i] + "/d\" " + propFile + "\n");
				}
				
				for(int i = 0; i < propn.length; i++)
				{
					os.writeBytes(Common.BusyBoxFilePath + " sed -i \"/" + propn[i] + "/d\" " + propFile + "\n");
				}
				
				for(int i = 0; i < proppn.length; i++)
				{
					os.writeBytes(Common.BusyBoxFilePath + " sed -i \"/" + proppn[i] + "/d\" " + propFile + "\n");
				}
			} 
			else
			{
				for(int i = 0; i < propn.length; i++)
				{
					if(buildPropTXT.indexOf(propn[i] + "=") >= 0)
					{
						os.write((Common.BusyBoxFilePath + " sed -i " + shellQuote("s/" + propn[i] + "=.*/" + propn[i] + "=" + propv[i] + "/g") + " " + propFile + "\n").getBytes());
					}
					else if(buildPropTXT.indexOf(propn[i] + " =") >= 0)
					{
						// The spaced form is rewritten to the compact form: "net.x = 5" with value
						// 7 becomes "net.x=7".
						os.write((Common.BusyBoxFilePath + " sed -i " + shellQuote("s/" + propn[i] + " =.*/" + propn[i] + "=" + propv[i] + "/g") + " " + propFile + "\n").getBytes());
					}
					else
					{
						os.write((Common.BusyBoxFilePath + " echo " + shellQuote(propn[i] + "=" + propv[i]) + " >> " + propFile + "\n").getBytes());
					}
					
					if(lcoalPropTXT.indexOf(propn[i]) >= 0)
					{
						os.writeBytes(Common.BusyBoxFilePath + " sed -i \"/" + propn[i] + "/d\" " + propLocal + "\n");
					}
				}
				
				for(int i = 0; i < proppn.length; i++)
				{
					if(buildPropTXT.indexOf(proppn[i] + "=") >= 0)
					{
						os.write((Common.BusyBoxFilePath + " sed -i " + shellQuote("s/" + proppn[i] + "=.*/" + proppn[i] + "=" + proppvArr[i] + "/g") + " " + propFile + "\n").getBytes());
					}
					else if(buildPropTXT.indexOf(proppn[i] + " =") >= 0)
					{
						os.write((Common.BusyBoxFilePath + " sed -i " + shellQuote("s/" + proppn[i] + " =.*/" + proppn[i] + "=" + proppvArr[i] + "/g") + " " + propFile + "\n").getBytes());
					}
					else
					{
						os.write((Common.BusyBoxFilePath + " echo " + shellQuote(proppn[i] + "=" + proppvArr[i]) + " >> " + propFile + "\n").getBytes());
					}
					
					if(lcoalPropTXT.indexOf(proppn[i]) >= 0)
					{
						os.writeBytes(Common.BusyBoxFilePath + " sed -i \"/" + proppn[i] + "/d\" " + propLocal + "\n");
					}
				}
			}
			
			os.writeBytes(Common.BusyBoxFilePath + " mount -o ro,remount /system /system\n");
			os.writeBytes("exit\n");
			os.flush();
			Main.OCOM.processWaitFor(p);
			os.close();
			rstFlag = true;
			
			if(rebootFlag)
			{
				Main.OCOM.goRebootConfirm("reboot", context.getString(R.string.messsage1001));
			}
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
			Log.d(context.getString(R.string.logerrtag), ioe.toString());
			Main.OCOM.showAlert(ioe.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d(context.getString(R.string.logerrtag), e.toString());
			Main.OCOM.showAlert(e.toString());
		}
		finally
		{
			if(os != null)
			{
				try {
					os.close();
				} catch (Exception ex) {}
			}
		}
		
		if(rstFlag)
		{
			if(msgFlag)
			{
				if(!rebootFlag)
				{
					Main.OCOM.showAlert(context.getString(R.string.messsage1003));
				}
			}
		} 
		else
		{
			Main.OCOM.showAlert(context.getString(R.string.messsage1004));
		}

		return rstFlag;
	}
	
	/**
	 * Removes or restores system apps, keeping backups on external storage under
	 * system_apps_backup_path. dirLoc, fileList and pkgList are parallel and read by index, so
	 * each must be at least as long as fileList. Any workFlag other than remove or restore
	 * (ignoring case) does nothing and returns null. The result is null on success, the
	 * sdcardnotready text, or the exception text.
	 */
	public String SystemAppManagements(String workFlag, ArrayList<String> dirLoc, ArrayList<String> fileList, ArrayList<String> pkgList)
	{
		boolean rstFlag = false;
		String resultString = "";
		DataOutputStream os = null;
		
		String sdBackPath = Common.SDCardRootPath + context.getString(R.string.system_apps_backup_path);
		
		try 
		{
			if(!Main.OCOM.CheckSD())
			{
				resultString = context.getString(R.string.sdcardnotready);
				// Returning from inside the try still runs the finally; rstFlag is false, so the
				// sdcardnotready text is returned unchanged.
				return resultString;
			}
		
			if(workFlag.equalsIgnoreCase("remove"))
			{
				// Removal uses two sessions: every backup copy is sent and waited for before the
				// session that deletes the originals starts. This orders the two phases but does
				// not check that each copy succeeded.
				Process p = Runtime.getRuntime().exec("su");
				os = new DataOutputStream(p.getOutputStream());
				
				os.writeBytes(Common.BusyBoxFilePath + " mount -o rw,remount /system /system\n");
				os.writeBytes(Common.BusyBoxFilePath + " mkdir -p " + sdBackPath + "\n");
				os.writeBytes(Common.BusyBoxFilePath + " mkdir -p " + sdBackPath + "/app\n");
				os.writeBytes(Common.BusyBoxFilePath + " mkdir -p " + sdBackPath + "/priv-app\n");
				
				for(int i = 0; i < fileList.size(); i++)
				{
					String chgCommand = Common.BusyBoxFilePath + " cp -fR " + shellQuote(Common.SystemRootPath + "/" + dirLoc.get(i).toString() + "/" + fileList.get(i).toString());
					
					// From SDK level 21 the target is the backup subdirectory, so cp -R places the
					// item there under its own name; earlier levels name the full target path.
					// Directory "app" and item "Foo" end up at <backup>/app/Foo either way,
					// because mkdir has created the app and priv-app subdirectories.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					{
						chgCommand += " " + shellQuote(sdBackPath + "/" + dirLoc.get(i).toString() + "/");
						chgCommand += "\n";
					} else {
						chgCommand += " " + shellQuote(sdBackPath + "/" + dirLoc.get(i).toString() + "/" + fileList.get(i).toString());
						chgCommand += "\n";
					}
					
					os.write(chgCommand.getBytes());
				}
				
				os.writeBytes(Common.BusyBoxFilePath + " mount -o ro,remount /system /system\n");
				os.writeBytes("exit\n");
				os.flush();
				os.close();
				Main.OCOM.processWaitFor(p);
				
				p = Runtime.getRuntime().exec("su");
				os = new DataOutputStream(p.getOutputStream());
				
				os.writeBytes(Common.BusyBoxFilePath + " mount -o rw,remount /system /system\n");
				
				for(int i = 0; i < fileList.size(); i++)
				{
					os.write((Common.BusyBoxFilePath + " rm -fR " + shellQuote(Common.SystemRootPath + "/" + dirLoc.get(i).toString() + "/" + fileList.get(i).toString()) + "\n").getBytes());
					
					// A blank package name removes only the system file; otherwise the package's
					// data directory and its external Android/data directory are deleted too.
					if(!pkgList.get(i).toString().trim().equals(""))
					{
						os.write((Common.BusyBoxFilePath + " rm -fR " + shellQuote(Common.DataDataPath + "/" + pkgList.get(i).toString()) + "\n").getBytes());
						os.write((Common.BusyBoxFilePath + " rm -fR " + shellQuote(Common.SDCardRootPath + "/Android/data/" + pkgList.get(i).toString()) + "\n").getBytes());
					}
				}
				
				os.writeBytes(Common.BusyBoxFilePath + " mount -o ro,remount /system /system\n");
				os.writeBytes("exit\n");
				os.flush();
				os.close();
				Main.OCOM.processWaitFor(p);
			}
			else if(workFlag.equalsIgnoreCase("restore"))
			{
				// Restore stages each item in TmpRootPath/abr, resets modes there, and then moves
				// it back into its /system subdirectory.
				String tmpPath = Common.TmpRootPath + "/abr";
				
				Process p = Runtime.getRuntime().exec("su");
				os = new DataOutputStream(p.getOutputStream());
				
				os.writeBytes(Common.BusyBoxFilePath + " mount -o rw,remount /system /system\n");
				os.writeBytes(Common.BusyBoxFilePath + " mkdir -p " + tmpPath + "\n");
				
				for(int i = 0; i < fileList.size(); i++)
				{
					String chgCommand = Common.BusyBoxFilePath + " mv -f " + shellQuote(sdBackPath + "/" + dirLoc.get(i).toString() + "/" + fileList.get(i).toString());
					os.write((chgCommand + " " + shellQuote(tmpPath + "/" + fileList.get(i).toString()) + "\n").getBytes());
					
					os.writeBytes(Common.BusyBoxFilePath + " cd " + "\"" + tmpPath + "\"" + "\n");
					// The find commands run over the whole staging directory on every pass:
					// directories get 755 and files 644, so items moved in earlier passes are set
					// again.
					chgCommand = Common.BusyBoxFilePath + " find " + tmpPath + "/ -type d -exec chmod 755 {} \\;" + "\n";
					os.write((chgCommand + Common.BusyBoxFilePath + " find " + tmpPath + "/ -type f -exec chmod 644 {} \\;" + "\n").getBytes());
					
					chgCommand = Common.BusyBoxFilePath + " mv -f " + shellQuote(tmpPath + "/" + fileList.get(i).toString());
					
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
					{
						chgCommand += " " + shellQuote(Common.SystemRootPath + "/" + dirLoc.get(i).toString() + "/" + fileList.get(i).toString());
						chgCommand += "\n";
					}
					else
					{
						chgCommand += " " + shellQuote(Common.SystemRootPath + "/" + dirLoc.get(i).toString() + "/");
						chgCommand += "\n";
					}
					
					os.write(chgCommand.getBytes());
				}
				
				os.writeBytes(Common.BusyBoxFilePath + " mount -o ro,remount /system /system\n");
				os.writeBytes("exit\n");
				os.flush();
				os.close();
				
				Main.OCOM.processWaitFor(p);
			}
			
			rstFlag = true;
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
			Log.d(context.getString(R.string.logerrtag), ioe.toString());
			resultString = ioe.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d(context.getString(R.string.logerrtag), e.toString());
			resultString = e.toString();
		}
		finally
		{
			if(os != null)
			{
				try
				{
					os.close();
				} catch (Exception ex) {}
			}
		}
		
		if(rstFlag)
		{
			resultString = null;
		} 
		
		return resultString;
	}
	
	/**
	 * Fills the CPU template from assets (Common.AllScriptFiles[3]) with governor and scaling
	 * limits, then runs or installs it. nowFlag runs the filled copy from the app's files
	 * directory without saving it. Otherwise the copy is saved to the script directory and run
	 * unless firstFlag is set. boxFlag gates every alert, and msgFlag additionally gates the
	 * success alert.
	 */
	public boolean ExecuteCPUPolicyOnlyScript(boolean msgFlag, String Governor, String ScalMin, String ScalMax, boolean nowFlag, boolean boxFlag, boolean firstFlag)
	{
		boolean rstFlag = false;
		
		String scrptFile = Common.AllScriptFiles[3];
		String scriptFullPathFile = Common.SCRIPT_DIR_PATH + "/" + scrptFile;
		String dataDirFile = context.getFilesDir().getAbsolutePath() + "/" + scrptFile;
		
		DataOutputStream os = null;
		AssetManager assets = context.getAssets();
			
		try
		{
			InputStream is = assets.open(scrptFile);
			String sFileTxt = Main.OCOM.getProcessReturnString(is);
			is.close();
			
			// replaceAll treats the placeholder as a regex and gives "$" and "\" special meaning
			// in the replacement, so values containing them do not come through literally. The
			// values also enter the script unquoted.
			sFileTxt = sFileTxt.replaceAll("SCALING_VALUE", Governor);
			sFileTxt = sFileTxt.replaceAll("CPU_SCMIN_VALUE", ScalMin);
			sFileTxt = sFileTxt.replaceAll("CPU_SCMAX_VALUE", ScalMax);
			
			// The file is written from the app's own process, which is why it goes to the files
			// directory first; the root session then copies or runs it from there.
			BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(dataDirFile));
			bufferedWriter.write(sFileTxt + "\n");
			bufferedWriter.close();
			
			Process p = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(p.getOutputStream());
			
			if(nowFlag)
			{
				os.writeBytes(Common.BusyBoxFilePath + " chmod 0777 " + dataDirFile + "\n");
				os.writeBytes("/system/bin/sh " + dataDirFile + "\n");
			}
			else
			{
				os.writeBytes(Common.BusyBoxFilePath + " mkdir -p " + Common.SCRIPT_DIR_PATH + "\n");
				os.writeBytes(Common.BusyBoxFilePath + " chmod 0777 " + Common.SCRIPT_DIR_PATH + "\n");
				os.writeBytes(Common.BusyBoxFilePath + " cp -f " + dataDirFile + " " + scriptFullPathFile + "\n");
				os.writeBytes(Common.BusyBoxFilePath + " chmod 0777 " + scriptFullPathFile + "\n");
				
				if(!firstFlag)
				{
					//apply here or after reboot.
					os.writeBytes("/system/bin/sh " + scriptFullPathFile + " " + "\n");
				}
			}
			
			// The temp copy is removed on both paths, so only the script-directory copy, if any,
			// remains.
			os.writeBytes(Common.BusyBoxFilePath + " rm -f " + dataDirFile + "\n");
			os.writeBytes("exit\n");
			os.flush();
			os.close();
			
			Main.OCOM.processWaitFor(p);
			rstFlag = true;
		}
		catch(IOException ioe)
		{
			Log.d(context.getString(R.string.logerrtag), "cpu: " + ioe.toString());
			if(boxFlag)
			{
				Main.OCOM.showAlert(ioe.toString());
			}
		}
		catch (Exception e)
		{
			Log.d(context.getString(R.string.logerrtag), "cpu: " + e.toString());
			if(boxFlag)
			{
				Main.OCOM.showAlert(e.toString());
			}
		}
		finally
		{
			if(os != null)
			{
				try {
					os.close();
				} catch (Exception ex) {}
			}
		}
		
		if(rstFlag)
		{
			if(msgFlag && boxFlag)
			{
				Main.OCOM.showAlert(context.getString(R.string.messsage1003));
			}
		} 
		else
		{
			if(boxFlag)
			{
				Main.OCOM.showAlert(context.getString(R.string.messsage1004));
			}
		}
		
		return rstFlag;
	}
	
	/**
	 * Defaults realApplyFlag to true, so a saved script is also run at once.
	 */
	public boolean ExecuteMinfreeScript(boolean msgFlag, String padj, String pminfree, boolean nowFlag)
	{
		return ExecuteMinfreeScript(msgFlag, padj, pminfree, nowFlag, true);
	}
	
	/**
	 * Builds a script that writes the adj and minfree strings into the lowmemorykiller parameters,
	 * with both values quoted. nowFlag writes the two parameters directly and saves nothing.
	 * Otherwise the script is installed at Common.AllScriptFiles[2] and run when realApplyFlag is
	 * set. msgFlag gates every alert.
	 */
	public boolean ExecuteMinfreeScript(boolean msgFlag, String padj, String pminfree, boolean nowFlag, boolean realApplyFlag)
	{
		boolean rstFlag = false;
		DataOutputStream os = null;
		
		String[] scriptFiles = Common.AllScriptFiles;
		
		String dataDirFile = context.getFilesDir().getAbsolutePath() + "/" + scriptFiles[2];
		String scriptFullPathFile = Common.SCRIPT_DIR_PATH + "/" + scriptFiles[2];
		
		try
		{
			StringBuffer cmdBuff = new StringBuffer();
			cmdBuff.append("#!/system/bin/sh\n\n");
			cmdBuff.append("echo " + shellQuote(padj) + " > /sys/module/lowmemorykiller/parameters/adj\n\n");
			cmdBuff.append("echo " + shellQuote(pminfree) + " > /sys/module/lowmemorykiller/parameters/minfree\n");
			
			BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(dataDirFile));
			bufferedWriter.write(cmdBuff.toString() + "\n");
			bufferedWriter.close();
			
			Process p = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(p.getOutputStream());
			
			if(nowFlag)
			{
				os.write(("echo " + shellQuote(padj) + " > /sys/module/lowmemorykiller/parameters/adj\n").getBytes());
				os.write(("echo " + shellQuote(pminfree) + " > /sys/module/lowmemorykiller/parameters/minfree\n").getBytes());
			}
			else
			{
				os.writeBytes(Common.BusyBoxFilePath + " mkdir -p " + Common.SCRIPT_DIR_PATH + "\n");
				os.writeBytes(Common.BusyBoxFilePath + " chmod 0777 " + Common.SCRIPT_DIR_PATH + "\n");
				os.writeBytes(Common.BusyBoxFilePath + " cp -f " + dataDirFile + " " + scriptFullPathFile + "\n");
				os.writeBytes(Common.BusyBoxFilePath + " chmod 0777 " + scriptFullPathFile + "\n");
				
				if(realApplyFlag)
				{
					//Only apply now.
					os.writeBytes("/system/bin/sh " + scriptFullPathFile + "\n");
				}
			}
			
			os.writeBytes(Common.BusyBoxFilePath + " rm -f " + dataDirFile + "\n");
			os.writeBytes("exit\n");
			os.flush();
			os.close();
			
			Main.OCOM.processWaitFor(p);
			rstFlag = true;
		}
		catch(IOException ioe)
		{
			Log.d(context.getString(R.string.logerrtag), "minfree: " + ioe.toString());
			if(msgFlag)
			{
				Main.OCOM.showAlert(ioe.toString());
			}
		}
		catch (Exception e)
		{
			Log.d(context.getString(R.string.logerrtag), "minfree: " + e.toString());
			if(msgFlag)
			{
				Main.OCOM.showAlert(e.toString());
			}
		}
		finally
		{
			if(os != null)
			{
				try {
					os.close();
				} catch (Exception ex) {}
			}
		}
		
		
		if(rstFlag)
		{
			if(msgFlag)
			{
				Main.OCOM.showAlert(context.getString(R.string.messsage1003));
			}
		} 
		else
		{
			if(msgFlag)
			{
				Main.OCOM.showAlert(context.getString(R.string.messsage1004));
			}
		}
		
		return rstFlag;
	}
	
	/**
	 * Builds the optimize script (Common.AllScriptFiles[1]) from asset fragments and can also
	 * install a RAM-based minfree preset. optFlag needs at least five entries: entry i selects
	 * fragment i in optAssetFiles, and the last entry also decides the preset step. For example,
	 * {1,0,1,0,1} merges fragments .01, .03 and .06 and installs the preset. It returns null on
	 * success or "system: " plus the exception text.
	 */
	public String ExecuteOneTouchOptimize(int[] optFlag)
	{
		String rstString = null;
		DataOutputStream os = null;
		
		String scriptHeader = "01.optimize.sh.tmp";
		
		String[] scriptFiles = Common.AllScriptFiles;
		String optimizeScriptFile = Common.SCRIPT_DIR_PATH + "/" + scriptFiles[1];
		String minfreeScriptFile = Common.SCRIPT_DIR_PATH + "/" + scriptFiles[2];
		String assetScriptFile = scriptHeader;
		
		String optAssetFiles[] = 
		{
			scriptHeader + ".01",
			scriptHeader + ".02",
			scriptHeader + ".03",
			scriptHeader + ".05",
			scriptHeader + ".06"
		};
		
		try
		{
			File f2 = new File(optimizeScriptFile);
			File f3 = new File(minfreeScriptFile);
			
			// Both old scripts are deleted and the new one is written with plain file I/O from the
			// app, so the script directory must be writable by the app. File.delete returns false
			// instead of throwing when it cannot delete.
			if(f2.exists())
			{
				f2.delete();
			}
			
			if(f3.exists())
			{
				f3.delete();
			}
			
			StringBuffer mergeScripts = new StringBuffer();
			
			for(int i = 0; i < optAssetFiles.length; i++)
			{
				if(optFlag[i] == 1)
				{
					InputStream is = context.getAssets().open(optAssetFiles[i]);
					mergeScripts.append(Main.OCOM.getProcessReturnString(is) + "\n\n");
					is.close();
				}
			}
			
			InputStream ist = context.getAssets().open(assetScriptFile);
			String sFileTxt = Main.OCOM.getProcessReturnString(ist);
			ist.close();
			
			// The merged fragments, each followed by a blank line, replace the <OPTIMIZE_SCRIPTS>
			// marker in the header template; plain replace is used, so the text is taken
			// literally.
			sFileTxt = sFileTxt.replace("<OPTIMIZE_SCRIPTS>", mergeScripts.toString());
			
			FileOutputStream fos = new FileOutputStream(f2);
			OutputStreamWriter isw = new OutputStreamWriter(fos);
			BufferedWriter bw = new BufferedWriter(isw);
			bw.write(sFileTxt + "\n");
			bw.close();
			isw.close();
			fos.close();
			
			Main.OCOM.ExcuteProcessResult(Common.BusyBoxFilePath + " chmod 0777 " + optimizeScriptFile);
			
			if(optFlag[optFlag.length - 1] == 1)
			{
				String memTxt = Main.OCOM.ExcuteProcessResult("cat /proc/meminfo");
				String memArr[] = memTxt.split("\n");
				// Reads the total from the first meminfo line with spaces removed. "MemTotal:
				// 1894060 kB" becomes "MemTotal:1894060kB", the number part is 1894060, and
				// dividing by 1024 gives 1849 MB.
				String memTot = memArr[0].replaceAll(" ", "");
				String memTotArr[] = memTot.split(":");
				long memTotMB = Long.parseLong(memTotArr[1].replaceAll("KB", "").replaceAll("kB", "").replaceAll("Kb", "").replaceAll("kb", "")) / 1024;
				
				String adjList[] = context.getResources().getStringArray(R.array.RAM_PRESET_ADJ);
				String minList[];
				
				// Thresholds are exclusive: more than 1024 MB uses the 2048 preset, more than 512
				// the 1024 preset, more than 256 the 512 preset, and anything else the 256 preset.
				// So 1849 MB picks 2048 and exactly 1024 MB picks 1024.
				if(memTotMB > 1024)
				{
					minList = context.getResources().getStringArray(R.array.RAM_PRESET_MINFREE_2048);
				}
				else if(memTotMB > 512)
				{
					minList = context.getResources().getStringArray(R.array.RAM_PRESET_MINFREE_1024);
				}
				else if(memTotMB > 256)
				{
					minList = context.getResources().getStringArray(R.array.RAM_PRESET_MINFREE_512);
				}
				else
				{
					minList = context.getResources().getStringArray(R.array.RAM_PRESET_MINFREE_256);
				}

				// Row 1 of each preset array is saved to the minfree script without alerts and
				// without running it. The boolean result is not checked, so a failure here does
				// not change the returned string.
				ExecuteMinfreeScript(false, adjList[1], minList[1], false, false);
			}
		}
		catch(IOException ioe)
		{
			Log.d(context.getString(R.string.logerrtag), ioe.toString());
			rstString = "system: " + ioe.toString();
		}
		catch (Exception e)
		{
			Log.d(context.getString(R.string.logerrtag), e.toString());
			rstString = "system: " + e.toString();
		}
		finally
		{
			if(os != null)
			{
				try {
					os.close();
				} catch (Exception ex) {}
			}
		}
		
		return rstString;
	}
	
	/**
	 * Deletes the optimize and minfree scripts from the app process. It returns null unless an
	 * exception is thrown; a delete that fails quietly still returns null.
	 */
	public String ExecuteOneTouchOptimizeRemove()
	{
		String rstString = null;
		DataOutputStream os = null;
		
		String[] scriptFiles = Common.AllScriptFiles;
		String optimizeScriptFile = Common.SCRIPT_DIR_PATH + "/" + scriptFiles[1];
		String minfreeScriptFile = Common.SCRIPT_DIR_PATH + "/" + scriptFiles[2];
	
		try
		{
			File f1 = new File(optimizeScriptFile);
			File f2 = new File(minfreeScriptFile);
			
			if(f1.exists())
			{
				f1.delete();
			}
			
			if(f2.exists())
			{
				f2.delete();
			}
		}
		catch (Exception e)
		{
			Log.d(context.getString(R.string.logerrtag), "minfree: " + e.toString());
			rstString = e.toString();
		}
		finally
		{
			if(os != null)
			{
				try {
					os.close();
				} catch (Exception ex) {}
			}
		}
		
		return rstString;
	}
	
	/**
	 * Backs up this device's EFS partition when the model appears in flash_efs_models, which is
	 * parallel to flash_efs_blocks and flash_efs_mounts. It makes a raw dd image and, unless the
	 * mount is NONE, a tar of the mount path, then packs the dd image as efs.img into a flashable
	 * zip next to them. It returns MakeImageFlasherZIP's result, "is not supported device!", or
	 * the exception text.
	 */
	public String ExecuteEFSBackup()
	{
		String rstString = null;
		DataOutputStream os = null;
		
		String backupRootPath = Common.SDCardRootPath + context.getString(R.string.efs_backup_path);
		String backupDDFile = backupRootPath + "/" + context.getString(R.string.efs_backup_dd_file);
		String backupTarFile = backupRootPath + "/" + context.getString(R.string.efs_backup_tar_file);

		String thisBlock = "";
		String thisMount = "";
		String thisModel = Build.MODEL.toUpperCase().trim();
		
		final String[] efs_blocks = context.getResources().getStringArray(R.array.flash_efs_blocks);
		final String[] efs_mounts = context.getResources().getStringArray(R.array.flash_efs_mounts);
		final String[] efs_models = context.getResources().getStringArray(R.array.flash_efs_models);
		
		try
		{
			for(int i = 0; i < efs_models.length; i++)
			{
				// The match is the reverse of ImageFlasher's: the whole table entry must contain
				// the upper-cased model name. So the model "ABC" also matches an entry "ABC-1";
				// the first such entry wins.
				if(efs_models[i].toUpperCase().indexOf(thisModel) >= 0)
				{
					thisBlock = efs_blocks[i];
					thisMount = efs_mounts[i];
					break;
				}
			}
			
			// Both a block and a mount must be non-empty; a table entry with an empty mount counts
			// as unsupported.
			if(!(thisBlock.equals("") || thisMount.equals("")))
			{
				Process p = Runtime.getRuntime().exec("su");
				os = new DataOutputStream(p.getOutputStream());
				
				//Refresh Dir
				os.writeBytes(Common.BusyBoxFilePath + " mkdir -p " + backupRootPath + "\n");
				os.writeBytes(Common.BusyBoxFilePath + " rm -f " + backupDDFile + "\n");
				os.writeBytes(Common.BusyBoxFilePath + " dd if=/dev/block/" + thisBlock + " of=" + backupDDFile + " bs=4096\n");
				os.writeBytes(Common.BusyBoxFilePath + " rm -f " + backupTarFile + "\n");
				
				//Tar the mount unless it is NONE
				if(!thisMount.equalsIgnoreCase("NONE"))
				{
					os.writeBytes(Common.BusyBoxFilePath + " tar " + Common.tarCVZFOpt + " " + backupTarFile + " " + thisMount + "\n");
				}
				
				os.writeBytes("sync\n");
				os.writeBytes("exit\n");
				os.flush();
				os.close();
				// Clearing the reference keeps the finally block from closing an already closed
				// stream.
				os = null;
				
				Main.OCOM.processWaitFor(p);
				
				//Make ZIP
				String zipFile = "UPDATE_EFS_" + Build.MODEL.toUpperCase().trim() + "_" + Main.OCOM.getCurrentDateTime(1);
				rstString = MakeImageFlasherZIP(backupDDFile, "efs.img", zipFile, false, backupRootPath);
			}
			else
			{
				rstString = "is not supported device!";
			}
		}
		catch (Exception e)
		{
			Log.d(context.getString(R.string.logerrtag), e.toString());
			rstString = e.toString();
		}
		finally
		{
			if(os != null)
			{
				try {
					os.close();
				} catch (Exception ex) {}
			}
		}
		
		return rstString;
	}
	
	/**
	 * Restores the EFS backup for this model, using the same table lookup as ExecuteEFSBackup. If
	 * the tar backup and the mount path are both visible to the app, it extracts the tar with the
	 * root filesystem briefly remounted read-write. Otherwise it dd's the raw image back onto the
	 * block. When neither backup exists, only sync runs and null is still returned.
	 */
	public String ExecuteEFSRestore()
	{
		String rstString = null;
		DataOutputStream os = null;
		
		String backupRootPath = Common.SDCardRootPath + context.getString(R.string.efs_backup_path);
		String backupDDFile = backupRootPath + "/" + context.getString(R.string.efs_backup_dd_file);
		String backupTarFile = backupRootPath + "/" + context.getString(R.string.efs_backup_tar_file);
		
		String thisBlock = "";
		String thisMount = "";
		String thisModel = Build.MODEL.toUpperCase().trim();
		
		final String[] efs_blocks = context.getResources().getStringArray(R.array.flash_efs_blocks);
		final String[] efs_mounts = context.getResources().getStringArray(R.array.flash_efs_mounts);
		final String[] efs_models = context.getResources().getStringArray(R.array.flash_efs_models);
		
		try
		{
			for(int i = 0; i < efs_models.length; i++)
			{
				if(efs_models[i].toUpperCase().indexOf(thisModel) >= 0)
				{
					thisBlock = efs_blocks[i];
					thisMount = efs_mounts[i];
					break;
				}
			}
			
			if(!(thisBlock.equals("") || thisMount.equals("")))
			{
				Process p = Runtime.getRuntime().exec("su");
				os = new DataOutputStream(p.getOutputStream());
				
				//TAR
				if(new File(backupTarFile).exists() && new File(thisMount).exists())
				{
					os.writeBytes(Common.BusyBoxFilePath + " mount -oremount,rw rootfs /\n");
					os.writeBytes(Common.BusyBoxFilePath + " tar " + Common.tarXVZFOpt + " " + backupTarFile + " -C /\n");
					os.writeBytes(Common.BusyBoxFilePath + " mount -oremount,ro rootfs /\n");
				}
				else if(new File(backupDDFile).exists())
				{
					os.writeBytes(Common.BusyBoxFilePath + " dd if=" + backupDDFile + " of=/dev/block/" + thisBlock + " bs=4096\n");
				}
				
				os.writeBytes("sync\n");
				os.writeBytes("exit\n");
				os.flush();
				os.close();
				os = null;
				
				Main.OCOM.processWaitFor(p);
			}
			else
			{
				rstString = "is not supported device!";
			}
		}
		catch (Exception e)
		{
			Log.d(context.getString(R.string.logerrtag), e.toString());
			rstString = e.toString();
		}
		finally
		{
			if(os != null)
			{
				try {
					os.close();
				} catch (Exception ex) {}
			}
		}
		
		return rstString;
	}
	
	/**
	 * Leaves applyOnly false, so the script is always edited before any immediate setprop.
	 */
	public boolean setPropValueScript(String propName, String value, boolean rtflag, boolean msgFlag, boolean errMsgFlag, boolean rebootFlag)
	{
		return setPropValueScript(propName, value, rtflag, msgFlag, errMsgFlag, rebootFlag, false);
	}
	
	/**
	 * Does the same work as setSystemValueScript, on the same script file
	 * (Common.AllScriptFiles[4]), but takes the property name directly. rtflag runs setprop
	 * immediately, and errMsgFlag gates both the exception alert and the messsage1006 alert.
	 * Unlike that method, it sends "exit" and waits before closing.
	 */
	public boolean setPropValueScript(String propName, String value, boolean rtflag, boolean msgFlag, boolean errMsgFlag, boolean rebootFlag, boolean applyOnly)
	{
		boolean rstFlag = false;
		DataOutputStream os = null;
		
		String[] ScriptFileNamePublic = Common.AllScriptFiles;
		String propSHFile = Common.SCRIPT_DIR_PATH + "/" + ScriptFileNamePublic[4];

		try 
		{
			String buildPropSH = Main.OCOM.ExcuteProcessResult("cat " + propSHFile);
			
			Process p = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(p.getOutputStream());
			
			os.writeBytes(Common.BusyBoxFilePath + " mount -o rw,remount /system /system\n");
			
			if(!applyOnly)
			{
				if(!new File(propSHFile).exists())
				{
					os.writeBytes(Common.BusyBoxFilePath + " echo \"#!/system/bin/sh\n\" > " + propSHFile + "\n");
				}
				
				//Edit prop TXT
				if(buildPropSH.indexOf(propName) >= 0)
				{
					// Rewrites an existing "setprop <name>" line if the name appears anywhere in
					// the old script, otherwise appends one; " 8 " is stored as "setprop <name>
					// 8".
					os.write((Common.BusyBoxFilePath + " sed -i " + shellQuote("s/setprop " + propName + ".*/setprop " + propName + " " + value.trim() + "/g") + " " + propSHFile + "\n").getBytes());
				}
				else
				{
					os.write((Common.BusyBoxFilePath + " echo " + shellQuote("setprop " + propName + " " + value.trim()) + " >> " + propSHFile + "\n").getBytes());
				}
				
				os.writeBytes(Common.BusyBoxFilePath + " chmod 0777 " + propSHFile + "\n");
			}
			
			if(rtflag)
			{
				os.write(("setprop " + shellQuote(propName) + " " + shellQuote(value.trim()) + "\n").getBytes());
			}
			
			os.writeBytes(Common.BusyBoxFilePath + " mount -o ro,remount /system /system\n");
			os.writeBytes("exit\n");
			os.flush();
			Main.OCOM.processWaitFor(p);
			os.close();
			rstFlag = true;
			
			if(rebootFlag)
			{
				Main.OCOM.goRebootConfirm("reboot", context.getString(R.string.messsage1001));
			}
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
			Log.d(context.getString(R.string.logerrtag), ioe.toString());
			
			if(errMsgFlag)
			{
				Main.OCOM.showAlert(ioe.toString());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d(context.getString(R.string.logerrtag), e.toString());
			
			if(errMsgFlag)
			{
				Main.OCOM.showAlert(e.toString());
			}
		}
		finally
		{
			if(os != null)
			{
				try {
					os.close();
				} catch (Exception ex) {}
			}
		}
		
		if(rstFlag)
		{
			if(msgFlag)
			{
				if(!rebootFlag)
				{
					Main.OCOM.showAlert(context.getString(R.string.messsage1003));
				}
			}
		}
		else if(errMsgFlag)
		{
			Main.OCOM.showAlert(context.getString(R.string.messsage1006));
		}
		
		return rstFlag;
	}
	
	/**
	 * Passes "" as makeFolder, so the zip goes to the default folder under external storage.
	 */
	public String MakeImageFlasherZIP(String filepath, String imgName, String zipName, boolean msgFlag)
	{
		return MakeImageFlasherZIP(filepath, imgName, zipName, msgFlag, "");
	}
	
	/**
	 * Builds a flashable zip that raw-writes a boot, recovery or EFS image to this model's block.
	 * It stages files in TmpRootPath, starts from a template zip taken from assets, adds the image
	 * and a generated updater-script with the zipbin tool, and moves the result to the target
	 * folder. On success Common.resultPublicBuffer holds the final zip path and null is returned.
	 * On failure the buffer stays "" and a message is returned.
	 */
	public String MakeImageFlasherZIP(String filepath, String imgName, String zipName, boolean msgFlag, String makeFolder)
	{
		String resultString = "";
		boolean rstFlag = false;
		DataOutputStream stream = null;
		int imgFlag = 0;
		
		String cacheFolder = Common.DataDataPath + "/" + Common.PkgName + "/cache";
		// Cleared first, so callers reading the buffer after a failure see "" rather than an older
		// path.
		Common.resultPublicBuffer = "";
		
		try 
		{
			if(new File(cacheFolder).exists() == false)
			{
				// mkdir creates only the last level, so the package directory under DataDataPath
				// must already exist.
				new File(cacheFolder).mkdir();
			}
			
			//File Name
			String ZipTarFileName = zipName + ".zip";
			String scriptPath = "META-INF/com/google/android";
			String tarMoveFolder = Common.SDCardRootPath + context.getString(R.string.make_zip_move_path);
			
			if(makeFolder != null && !makeFolder.equals(""))
			{
				tarMoveFolder = makeFolder;
			}
			
			Process p = Runtime.getRuntime().exec("su");
			stream = new DataOutputStream(p.getOutputStream());
			// Leftovers from earlier runs are cleared in both the cache and the temp area, and the
			// updater-script directory tree is recreated empty.
			stream.write((Common.BusyBoxFilePath + " rm -f " + cacheFolder + "/zipbin\n").getBytes());
			stream.write((Common.BusyBoxFilePath + " rm -f " + cacheFolder + "/" + ZipTarFileName + "\n").getBytes());
			stream.write((Common.BusyBoxFilePath + " rm -f " + cacheFolder + "/updater-script-kernel-tmp" + "\n").getBytes());
			stream.write((Common.BusyBoxFilePath + " rm -f " + cacheFolder + "/updater-script-recovery-tmp" + "\n").getBytes());
			stream.write((Common.BusyBoxFilePath + " rm -f " + cacheFolder + "/updater-script-efs-tmp" + "\n").getBytes());
			stream.write((Common.BusyBoxFilePath + " rm -f " + Common.TmpRootPath + "/zipbin\n").getBytes());
			stream.write((Common.BusyBoxFilePath + " rm -f " + Common.TmpRootPath + "/" + ZipTarFileName + "\n").getBytes());
			stream.write((Common.BusyBoxFilePath + " rm -fR " + Common.TmpRootPath + "/" + scriptPath + "\n").getBytes());
			stream.write((Common.BusyBoxFilePath + " rm -f " + Common.TmpRootPath + "/boot.img\n").getBytes());
			stream.write((Common.BusyBoxFilePath + " rm -f " + Common.TmpRootPath + "/recovery.img\n").getBytes());
			stream.write((Common.BusyBoxFilePath + " rm -f " + Common.TmpRootPath + "/efs.img\n").getBytes());
			stream.write((Common.BusyBoxFilePath + " mkdir -p " + Common.TmpRootPath + "/" + scriptPath + "\n").getBytes());
			stream.write((Common.BusyBoxFilePath + " chmod -R 0666 " + Common.TmpRootPath + "/META-INF" + "\n").getBytes());
			stream.writeBytes("exit\n");
			stream.flush();
			stream.close();
			Main.OCOM.processWaitFor(p);
			
			Main.OCOM.createFileFromAssets("zipbin", cacheFolder + "/zipbin", false);
			
			//image
			if(imgName.indexOf("boot.img") >= 0)
			{
				//Boot
				imgFlag = 1;
				Main.OCOM.createFileFromAssets("UPDATE_Kernel_tmp.zip", cacheFolder + "/" + ZipTarFileName, false);
			}
			else if(imgName.indexOf("recovery.img") >= 0)
			{
				//Recovery
				imgFlag = 2;
				Main.OCOM.createFileFromAssets("UPDATE_Recovery_tmp.zip", cacheFolder + "/" + ZipTarFileName, false);
			}
			else if(imgName.indexOf("efs.img") >= 0)
			{
				//EFS
				imgFlag = 3;
				Main.OCOM.createFileFromAssets("UPDATE_EFS_tmp.zip", cacheFolder + "/" + ZipTarFileName, false);
			}
			
			p = Runtime.getRuntime().exec("su");
			stream = new DataOutputStream(p.getOutputStream());
			stream.write((Common.BusyBoxFilePath + " rm -f " + Common.TmpRootPath + "/" + imgName + "\n").getBytes());
	    	
	    	// The source is staged with the same last-three-characters rule as ImageFlasher: tar
	    	// and md5 files are extracted, anything else is copied.
	    	if(filepath.substring(filepath.length() - 3).equals("tar"))
	    	{
	    		stream.write((Common.BusyBoxFilePath + " tar -xvf " + shellQuote(filepath) + " " + imgName + " -C " + Common.TmpRootPath + "\n").getBytes());
	    	}
	    	else if(filepath.substring(filepath.length() - 3).equals("md5"))
	    	{
	    		stream.write((Common.BusyBoxFilePath + " tar -xvf " + shellQuote(filepath) + " " + imgName + " -C " + Common.TmpRootPath + "\n").getBytes());
	    	}
	    	else
	    	{
	    		stream.write((Common.BusyBoxFilePath + " cp -f " + shellQuote(filepath) + " " + Common.TmpRootPath + "/" + imgName + "\n").getBytes());
	    	}
	
	    	stream.writeBytes("exit\n");
			stream.flush();
			stream.close();
			Main.OCOM.processWaitFor(p);
			
			if(new File(Common.TmpRootPath + "/" + imgName).exists())
			{
				//Device Check
				String blkName = "";
				
				String flash_models[] = null;
				String flash_blocks[] = null;
				
				// EFS uses the flash_efs tables here but matches by token in the model name, as
				// for boot and recovery, unlike the EFS backup lookup.
				if(imgFlag == 1)
				{
					flash_models = context.getResources().getStringArray(R.array.flash_boot_models);
					flash_blocks = context.getResources().getStringArray(R.array.flash_boot_blocks);
				} 
				else if(imgFlag == 2)
				{
					flash_models = context.getResources().getStringArray(R.array.flash_recovery_models);
					flash_blocks = context.getResources().getStringArray(R.array.flash_recovery_blocks);
				}
				else if(imgFlag == 3)
				{
					flash_models = context.getResources().getStringArray(R.array.flash_efs_models);
					flash_blocks = context.getResources().getStringArray(R.array.flash_efs_blocks);
				}
				
				if((flash_models != null) && (flash_blocks != null))
				{
					for(int i = 0; i < flash_models.length; i++)
					{
						String thismodels[] = flash_models[i].split(",");
						
						for(int j = 0; j < thismodels.length; j++)
						{
							if(Build.MODEL.toUpperCase().indexOf(thismodels[j].toUpperCase()) >= 0)
							{
								//Matched.
								blkName = flash_blocks[i];
								break;
							}
						}
						
						if(!blkName.equals(""))
						{
							//Found
							break;
						}
					}
				}
				
				if(blkName.equals(""))
				{
					//Cannot DD Flash. (Device Error or Not supported device)
					resultString = "is not supported device!";
				}
				else
				{
					// The generated updater-script extracts the image to /tmp in recovery,
					// raw-writes it to /dev/block/<blkName> and deletes it, all inside one assert,
					// so a failing step aborts the install. The show_progress lines only drive the
					// recovery progress bar.
					StringBuffer sFileTxtBuff = new StringBuffer();
					
					if(imgFlag == 1)
					{
						//MakeZip Boot
						sFileTxtBuff.append("ui_print(\"Update Kernel ...\");\n");
						sFileTxtBuff.append("show_progress(0.500000, 0);\n");
						sFileTxtBuff.append("show_progress(0.200000, 0);\n");
						sFileTxtBuff.append("show_progress(0.200000, 10);\n");
						sFileTxtBuff.append("assert(package_extract_file(\"boot.img\", \"/tmp/boot.img\"),\n");
						sFileTxtBuff.append("       write_raw_image(\"/tmp/boot.img\", \"/dev/block/" + blkName + "\"),\n");
						sFileTxtBuff.append("       delete(\"/tmp/boot.img\"));\n");
						sFileTxtBuff.append("show_progress(0.200000, 10);\n");
						sFileTxtBuff.append("ui_print(\"Completed.\");\n");
						sFileTxtBuff.append("show_progress(0.100000, 0);\n");
					} 
					else if(imgFlag == 2)
					{
						//MakeZip Recovery
						sFileTxtBuff.append("ui_print(\"Update Recovery ...\");\n");
						sFileTxtBuff.append("show_progress(0.500000, 0);\n");
						sFileTxtBuff.append("show_progress(0.200000, 0);\n");
						sFileTxtBuff.append("show_progress(0.200000, 10);\n");
						sFileTxtBuff.append("assert(package_extract_file(\"recovery.img\", \"/tmp/recovery.img\"),\n");
						sFileTxtBuff.append("       write_raw_image(\"/tmp/recovery.img\", \"/dev/block/" + blkName + "\"),\n");
						sFileTxtBuff.append("       delete(\"/tmp/recovery.img\"));\n");
						sFileTxtBuff.append("show_progress(0.200000, 10);\n");
						sFileTxtBuff.append("ui_print(\"Completed.\");\n");
						sFileTxtBuff.append("show_progress(0.100000, 0);\n");
					}
					else if(imgFlag == 3)
					{
						//MakeZip EFS
						sFileTxtBuff.append("ui_print(\"Update EFS ...\");\n");
						sFileTxtBuff.append("show_progress(0.500000, 0);\n");
						sFileTxtBuff.append("show_progress(0.200000, 0);\n");
						sFileTxtBuff.append("show_progress(0.200000, 10);\n");
						sFileTxtBuff.append("assert(package_extract_file(\"efs.img\", \"/tmp/efs.img\"),\n");
						sFileTxtBuff.append("       write_raw_image(\"/tmp/efs.img\", \"/dev/block/" + blkName + "\"),\n");
						sFileTxtBuff.append("       delete(\"/tmp/efs.img\"));\n");
						sFileTxtBuff.append("show_progress(0.200000, 10);\n");
						sFileTxtBuff.append("ui_print(\"Completed.\");\n");
						sFileTxtBuff.append("show_progress(0.100000, 0);\n");
					}
					
					// The script is written by the app into its cache folder and then moved as
					// root into the zip's META-INF/com/google/android directory.
					File f = new File(cacheFolder + "/updater-script");
					
					if(f.exists())
					{
						f.delete();
					}
					
					FileOutputStream fos = new FileOutputStream(f);
					OutputStreamWriter isw = new OutputStreamWriter(fos);
					BufferedWriter bw = new BufferedWriter(isw);
					bw.write(sFileTxtBuff.toString());
					bw.close();
					isw.close();
					fos.close();
					
					p = Runtime.getRuntime().exec("su");
					stream = new DataOutputStream(p.getOutputStream());
					stream.write((Common.BusyBoxFilePath + " mv -f " + cacheFolder + "/zipbin" + " " + Common.TmpRootPath + "/zipbin\n").getBytes());
					stream.write((Common.BusyBoxFilePath + " mv -f " + cacheFolder + "/" + ZipTarFileName + " " + Common.TmpRootPath + "/" + ZipTarFileName + "\n").getBytes());
					stream.write((Common.BusyBoxFilePath + " mv -f " + cacheFolder + "/updater-script" + " " + Common.TmpRootPath + "/" + scriptPath + "/updater-script\n").getBytes());
					stream.write((Common.BusyBoxFilePath + " chmod 0777 " + Common.TmpRootPath + "/zipbin\n").getBytes());
					stream.write((Common.BusyBoxFilePath + " chmod 0666 " + Common.TmpRootPath + "/" + imgName + "\n").getBytes());
					stream.write((Common.BusyBoxFilePath + " chmod 0666 " + Common.TmpRootPath + "/" + ZipTarFileName + "\n").getBytes());
					stream.write((Common.BusyBoxFilePath + " chmod -R 0666 " + Common.TmpRootPath + "/META-INF" + "\n").getBytes());
					stream.writeBytes("exit\n");
					stream.flush();
					stream.close();
					Main.OCOM.processWaitFor(p);
					
					p = Runtime.getRuntime().exec("su");
					stream = new DataOutputStream(p.getOutputStream());
					// Running from TmpRootPath keeps the paths stored in the zip relative: the
					// image under its bare name and the script under META-INF/com/google/android.
					// No "exit" is sent; the shell ends when the stream is closed.
					stream.write(("cd " + Common.TmpRootPath + "\n").getBytes());
					stream.write((Common.TmpRootPath + "/zipbin -r " + Common.TmpRootPath + "/" + ZipTarFileName + " " + imgName + "\n").getBytes());
					stream.write((Common.TmpRootPath + "/zipbin -r " + Common.TmpRootPath + "/" + ZipTarFileName + " " + scriptPath + "/updater-script\n").getBytes());
					stream.flush();
					stream.close();
					Main.OCOM.processWaitFor(p);
					
					p = Runtime.getRuntime().exec("su");
					stream = new DataOutputStream(p.getOutputStream());
					// The target folder is created if needed, and a zip of the same name already
					// there is overwritten by mv -f.
					stream.write((Common.BusyBoxFilePath + " mkdir -p " + tarMoveFolder + "\n").getBytes());
					stream.write((Common.BusyBoxFilePath + " mv -f " + Common.TmpRootPath + "/" + ZipTarFileName + " " + tarMoveFolder + "/" + ZipTarFileName + "\n").getBytes());
					stream.writeBytes("exit\n");
					stream.flush();
					stream.close();
					Main.OCOM.processWaitFor(p);
					
					p = Runtime.getRuntime().exec("su");
					stream = new DataOutputStream(p.getOutputStream());
					stream.write((Common.BusyBoxFilePath + " rm -f " + Common.TmpRootPath + "/zipbin\n").getBytes());
					stream.write((Common.BusyBoxFilePath + " rm -f " + Common.TmpRootPath + "/" + ZipTarFileName + "\n").getBytes());
					stream.write((Common.BusyBoxFilePath + " rm -fR " + Common.TmpRootPath + "/META-INF\n").getBytes());
					stream.write((Common.BusyBoxFilePath + " rm -f " + Common.TmpRootPath + "/boot.img\n").getBytes());
					stream.write((Common.BusyBoxFilePath + " rm -f " + Common.TmpRootPath + "/recovery.img\n").getBytes());
					stream.write((Common.BusyBoxFilePath + " rm -f " + Common.TmpRootPath + "/boot.img\n").getBytes());
					stream.writeBytes("exit\n");
					stream.flush();
					stream.close();
					Main.OCOM.processWaitFor(p);
					
					// Set only on full success; this path is how callers find the finished zip.
					Common.resultPublicBuffer = tarMoveFolder + "/" + ZipTarFileName;
					rstFlag = true;
				}
			} 
			else 
			{
				resultString = "File not found in " + filepath;
			}
    	}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
			Log.d(context.getString(R.string.logerrtag), ioe.toString());
			resultString = ioe.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d(context.getString(R.string.logerrtag), e.toString());
			resultString = e.toString();
		}
		finally
		{
			if(stream != null)
			{
				try {
					stream.close();
				} catch (Exception ex) {}
			}
		}
		
		if(rstFlag)
		{
			resultString = null;
		} 
		else if(resultString != null)
		{
			if(resultString.equals(""))
			{
				resultString = context.getString(R.string.messsage1006);
			}
		}
		
		return resultString;
	}
	
	/**
	 * Writes a script that puts the given I/O scheduler name into queue/scheduler for every mmcblk
	 * and mtdblock device, runs it at once, and with cflag also saves it as
	 * Common.AllScriptFiles[5] in the script directory. The scheduler name is quoted in the
	 * script. Errors show an alert, and true means the session finished, not that each device
	 * accepted the scheduler.
	 */
	public boolean ExecuteSchedulerScript(String scheduler, boolean cflag)
	{
		boolean rstFlag = false;
		
		String[] scriptFiles = Common.AllScriptFiles;
		
		String tarFile = Common.SCRIPT_DIR_PATH + "/" + scriptFiles[5];
		String dataDirFile = context.getFilesDir().getAbsolutePath() + "/" + scriptFiles[5];
		
		DataOutputStream os = null;
	
		try
		{
			StringBuffer cmdBuff = new StringBuffer();
			
			cmdBuff.append("#!/system/bin/sh\n");
			cmdBuff.append("\n");
			// If no mtdblock device exists, the unmatched glob stays as literal text; the echo
			// into that path fails but the loop continues for the other devices.
			cmdBuff.append("for i in `ls -d /sys/block/mmcblk*` /sys/block/mtdblock*;\n");
			cmdBuff.append("do\n");
			cmdBuff.append("\techo " + shellQuote(scheduler) + " > $i/queue/scheduler;\n");
			cmdBuff.append("done;\n");
			cmdBuff.append("\n");
			
			BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(dataDirFile));
			bufferedWriter.write(cmdBuff.toString());
			bufferedWriter.close();
			
			Process p = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(p.getOutputStream());

			os.write((Common.BusyBoxFilePath + " chmod 0777 " + dataDirFile + "\n").getBytes());
			// The script runs from the app's files directory before any copy, so the setting takes
			// effect even when cflag is false.
			os.write(("/system/bin/sh " + dataDirFile + "\n").getBytes());
			
			if(cflag)
			{
				os.write((Common.BusyBoxFilePath + " cp -f " + dataDirFile + " " + tarFile + "\n").getBytes());
				os.write((Common.BusyBoxFilePath + " chmod 0777 " + tarFile + "\n").getBytes());
			}
			
			os.writeBytes(Common.BusyBoxFilePath + " rm -f " + dataDirFile + "\n");
			os.writeBytes("sync\n");
			os.writeBytes("exit\n");
			os.flush();
			os.close();
			
			Main.OCOM.processWaitFor(p);
			rstFlag = true;
		}
		catch(IOException ioe)
		{
			Log.d(context.getString(R.string.logerrtag), "ExecuteSchedulerScript: " + ioe.toString());
			Main.OCOM.showAlert(ioe.toString());
		}
		catch (Exception e)
		{
			Log.d(context.getString(R.string.logerrtag), "ExecuteSchedulerScript: " + e.toString());
			Main.OCOM.showAlert(e.toString());
		}
		finally
		{
			if(os != null)
			{
				try {
					os.close();
				} catch (Exception ex) {}
			}
		}
		
		return rstFlag;
	}
	
}
