/*
 * Static helpers that share no state with each other. They cover file copying and directory
 * clearing, loading a typeface from a raw resource through a temp file, decoding bitmaps scaled to
 * fit bounds, and building handler Messages from a Bundle. They also play a one-shot sound, do
 * simple XML tag extraction and entity escaping, pad strings on the left, and check the current
 * Wi-Fi SSID against a configured network.
 */
package de.brarolor.cajacmobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.customize.Customizer;
import de.brarolor.cajacmobile.kernel.action.GlobalSettings;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class X
{
	/**
	 * Copies file ff to the path tf and overwrites any existing target. Does nothing when ff is
	 * missing. Errors are logged, and both streams are closed in the finally block whatever
	 * happens.
	 */
	public static void copyFile(File ff, String tf)
	{
		// File exists
		if(ff.exists())
		{
			// copy file
			InputStream oI = null;
			OutputStream oO = null;
			byte[] buf;
			try
			{
				oI = new FileInputStream(ff);
				oO = new FileOutputStream(new File(tf));
				buf = new byte[1024];
				int len;
				while ((len = oI.read(buf)) > 0)
					oO.write(buf, 0, len);
				oI.close();
				oO.close();
			}
			catch(Exception oE)
			{
				Log.instance.addLogEntry(oE);
			}
			finally
			{
				try { if(oI != null) oI.close(); } catch(Exception oX) {}
				try { if(oO != null) oO.close(); } catch(Exception oX) {}
			}
		}
	}
	
	/**
	 * Typeface.createFromFile needs a file path, so the raw resource is copied to a fixed temp
	 * file under HOME_TMP, loaded, then deleted. Returns null on any failure.
	 */
	public static Typeface getFont(int resID, Context context)
	{
		InputStream oInput = context.getResources().openRawResource(resID);
		Typeface tf_obj    = null;
		BufferedOutputStream bout = null;

		// Temp file
		String tmpPath  = GlobalSettings.HOME_TMP + File.separator + "tmpFont";
		File   tmpFile  = new File(tmpPath);
		
		try
		{
			// Copy from R.raw to filesystem
			byte[] buffer = new byte[oInput.available()];
			bout = new BufferedOutputStream( new FileOutputStream(tmpPath) );
			
			int len;
			while( (len = oInput.read(buffer)) > 0 )
				bout.write(buffer, 0, len);
			
			bout.close();
			
			// create typeface
			tf_obj = Typeface.createFromFile(tmpPath);
			
			// delete tmp file
			tmpFile.delete();
		}
		catch (Exception ex)
		{
			return null;
		}
		finally
		{
			try { oInput.close(); } catch (Exception ex) {}
			try { if(bout != null) bout.close(); } catch (Exception ex) {}
		}

		return tf_obj;
	}
	
	/**
	 * Bounds of 125 high by 200 wide.
	 */
	public static Bitmap generateBitmapUnterschift(String path)
	{
		return generateBitmap(path , 125,200);
	}
	
	public static Bitmap generateBitmap(String path)
	{
		return generateBitmap(path ,600,800);
	}
	
	/**
	 * oSH is the maximum height and oSW the maximum width. The result keeps the aspect ratio and
	 * fits inside both bounds.
	 */
	public static Bitmap generateBitmap(String path, double oSH, double oSW)
	{
		//decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The first pass reads only the image dimensions, without allocating pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		
		// larger of the two maximum dimensions
		final int REQUIRED_SIZE = oSW > oSH ? (int)oSW : (int)oSH;
		
		// Find a sample size that reduces memory use while decoding
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		// Halves while both halves stay at or above the larger bound. Example: a 3200x1600 image
		// with 600x800 bounds gives 800; one halving gives 1600x800 and scale 2, then 400 < 800
		// stops the loop.
		while(true) {
		    if(width_tmp/2 < REQUIRED_SIZE || height_tmp/2 < REQUIRED_SIZE)
		        break;
		    width_tmp /= 2;
		    height_tmp /= 2;
		    scale *= 2;
		}
		
		//decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		Bitmap sizedBmp = BitmapFactory.decodeFile(path, o2);
		
		//calc scale according to originals thumbnail size
		int currH = sizedBmp.getHeight();
		int currW = sizedBmp.getWidth();
		
		// Erzeuge Skalierungsfaktor für Thumbnail
		double mS = 0;
		double sFH = oSH / currH;
		double sFW = oSW / currW;
		// The smaller factor makes both sides fit. Continuing the example: 600/800 = 0.75 and
		// 800/1600 = 0.5, so 0.5 gives 800x400.
		mS = sFH < sFW ? sFH : sFW;
		
		// create resized thumbnail
		int nW = (int) (currW * mS);
		int nH = (int) (currH * mS);
		Bitmap scaledBmp = Bitmap.createScaledBitmap(sizedBmp, nW, nH, true);
		// createScaledBitmap may return the source itself when the size is unchanged
		if(scaledBmp != sizedBmp)
			sizedBmp.recycle();
		
		return scaledBmp;
	}

	// Create message carrying type and text
	public static Message createSimpleMessage(String type, String message)
	{
		Bundle b = new Bundle();
		b.putString("type", type);
		b.putString("message", message);
		
		Message m = Message.obtain();
		m.setData(b);
		return m;
	}
	
	/**
	 * data[0] must be a Boolean and data[1] any non-null object; indexes 2 and 3 are not read.
	 * Indexes 4 and 5 are optional and fall back to false when absent or not Boolean, since the
	 * cast failure is caught too.
	 */
	@SuppressWarnings("rawtypes")
	public static Message createMessage(String type, List data)
	{
		Bundle b = new Bundle();
		b.putString("type", type);
		b.putBoolean("success", (Boolean)data.get(0));
		b.putString("message", data.get(1).toString());
		
		// Catch index out of bounds, if messagebox-information is not given
		try
		{
			b.putBoolean("messagebox", (Boolean)data.get(4));
		}
		catch (Exception ex)
		{
			b.putBoolean("messagebox", false);
		}
		
		// Catch index out of bounds, if playstore-information is not given
		try
		{
			b.putBoolean("playstore", (Boolean)data.get(5));
		}
		catch (Exception ex)
		{
			b.putBoolean("playstore", false);
		}
		
		Message m = Message.obtain();
		m.setData(b);
		return m;
	}
	
	/**
	 * Deletes only the direct entries and keeps the directory itself. A subdirectory that still
	 * has contents stays, because File.delete does not remove a non-empty directory.
	 */
	public static void clearDirectory(String dir)
	{
		File deleteDir = new File(dir);
		if( deleteDir.exists() )
		{
			File df[] = deleteDir.listFiles();
			for( int counter = 0; counter < df.length; counter++ ) 
			{
				File remove = df[counter];
				remove.delete();
			}
		}
	}
	
	// Play a simple sound
	public static void playSound(Context context)
	{
		// The player releases itself in the completion listener, so the caller keeps no reference.
		final MediaPlayer mPlayer = MediaPlayer.create(context, R.raw.beep_double);
		mPlayer.setLooping(false);
		mPlayer.start();
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				if(mPlayer != null) {
					mPlayer.release();
				}
			}
		});
	}
	
	/**
	 * Returns the text between the first start tag and the first end tag, or "" when either tag is
	 * missing. Example: "<a>5</a>" with field "a" gives "5".
	 */
	public static String getXMLField(String source, String field)
	{
		// preset reply and tags
		String reply = "";
		String fieldStart = "<"+field+">";
		String fieldEnd = "</"+field+">";
		
		// check if xml contains tags... if so get content
		if(source.contains(fieldStart) && source.contains(fieldEnd))
		{
			reply = source.substring( source.indexOf(fieldStart) + fieldStart.length(), source.indexOf(fieldEnd) );
		}
		
		return reply;
	}
	
	/**
	 * Returns true without checking when no main-warehouse network is configured or
	 * Customizer.isCustomized_GS() is false. Otherwise it returns true only when Wi-Fi is enabled,
	 * association is COMPLETED and the SSID matches. Each outcome except a null WifiInfo is
	 * written to both logs.
	 */
	public static boolean connectedToWLAN(Context context)
	{
		if( GlobalSettings.instance.m_sSV_HauptlagerWlan != null &&
				GlobalSettings.instance.m_sSV_HauptlagerWlan.m_sValue.length() != 0 &&
				Customizer.isCustomized_GS() )
		{
			try {
				WifiManager wManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				
				if( wManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED )
				{
					WifiInfo wInfo = wManager.getConnectionInfo();
					if( wInfo != null )
					{
						SupplicantState sState = wInfo.getSupplicantState();
						if( sState.toString().equals( SupplicantState.COMPLETED.toString() ) )
						{
							String sFoundSSID = wInfo.getSSID();
							if( GlobalSettings.instance.m_sSV_HauptlagerWlan != null &&
								GlobalSettings.instance.m_sSV_HauptlagerWlan.m_sValue.length() > 0 )
							{
								// The SSID can arrive wrapped in quotes, so they are stripped
								// before the comparison, which ignores case.
								sFoundSSID = sFoundSSID.replaceAll("\"", "");
								if( ! sFoundSSID.toUpperCase().equals( GlobalSettings.instance.m_sSV_HauptlagerWlan.m_sValue.toUpperCase() ) )
								{
									Log.instance.addLogEntry("Mit WLAN-Netzwerk "+sFoundSSID+" verbunden. Buchungen können nicht vorgenommen werden.");
									Log.instance.addUserLogEntry("Mit WLAN-Netzwerk "+sFoundSSID+" verbunden. Buchungen können nicht vorgenommen werden.", true);
									
									return false;
								}
							}
							
							Log.instance.addLogEntry("Mit WLAN "+sFoundSSID+" verbunden, um Buchung von Hauptlager vorzunehmen");
							Log.instance.addUserLogEntry("Mit WLAN "+sFoundSSID+" verbunden, um Buchung von Hauptlager vorzunehmen", false);
							return true;
						}
						else
						{
							Log.instance.addLogEntry("Mit keinem WLAN-Netzwerk verbunden, um Buchung von Hauptlager vorzunehmen");
							Log.instance.addUserLogEntry("Mit keinem WLAN-Netzwerk verbunden, um Buchung von Hauptlager vorzunehmen", false);
							return false;
						}
					}
					else
					{
						return false;
					}
				}
				else
				{
					Log.instance.addLogEntry("Buchung vom Hauptlager kann nicht vorgenommen werden, da WLAN deaktiviert ist");
					Log.instance.addUserLogEntry("Buchung vom Hauptlager kann nicht vorgenommen werden, da WLAN deaktiviert ist", false);
					return false;
				}
			} catch (Exception e) {
				Log.instance.addLogEntry(e);
				return false;
			}
		}
		else
			return true;
	}
	
	/**
	 * Prepends c until the length reaches at least len. Example: ("7", "0", 3) gives "007"; a
	 * string that is already long enough comes back unchanged.
	 */
	public static String fillWith(String s, String c, int len)
	{
		String sCount = s;
		
		while( sCount.length() < len )
		{
			sCount = c + sCount;
		}
		
		return sCount;
	}
	
	/**
	 * Reverses escapeSpecialXMLChars and the numeric references. &amp; is replaced last, so
	 * "&amp;lt;" becomes "&lt;" and is not decoded a second time into "<".
	 */
	public static String escapeSpecialXMLCharsReverse(String in)
	{
		String out = "";
		if( in != null )
		{
			out = in;
			
			if(out.contains("&apos;"))
				out = out.replace("&apos;", "'");
			
			if(out.contains("&quot;"))
				out = out.replace("&quot;", "\"");
			
			if(out.contains("&lt;"))
				out = out.replace("&lt;", "<");
			
			if(out.contains("&gt;"))
				out = out.replace("&gt;", ">");
			
			// Restore escaped tags from database
			if(out.contains("&#228;"))
				out = out.replace("&#228;", "ä");
			
			if(out.contains("&#224;"))
				out = out.replace("&#224;", "à");
			
			if(out.contains("&#225;"))
				out = out.replace("&#225;", "á");
			
			if(out.contains("&#232;"))
				out = out.replace("&#232;", "è");
			
			if(out.contains("&#233;"))
				out = out.replace("&#233;", "é");
			
			if(out.contains("&#246;"))
				out = out.replace("&#246;", "ö");
			
			if(out.contains("&#252;"))
				out = out.replace("&#252;", "ü");
			
			if(out.contains("&#196;"))
				out = out.replace("&#196;", "Ä");
			
			if(out.contains("&#214;"))
				out = out.replace("&#214;", "Ö");
			
			if(out.contains("&#220;"))
				out = out.replace("&#220;", "Ü");
			
			if(out.contains("&#223;"))
				out = out.replace("&#223;", "ß");
			
			if(out.contains("&#216;"))
				out = out.replace("&#216;", "Ø");
			
			if(out.contains("&#248;"))
				out = out.replace("&#248;", "ø");
			
			if(out.contains("&#176;"))
				out = out.replace("&#176;", "°");
			
			if(out.contains("&#177;"))
				out = out.replace("&#177;", "±");
			
			if(out.contains("&#181;"))
				out = out.replace("&#181;", "µ");
			
			if(out.contains("&#186;"))
				out = out.replace("&#186;", "º");
			
			if(out.contains("&#8364;"))
				out = out.replace("&#8364;", "€");
			
			// Numeric references for line feed and carriage return become the control characters
			// again.
			if(out.contains("&#10;"))
				out = out.replace("&#10;", "\n");
			
			if(out.contains("&#13;"))
				out = out.replace("&#13;", "\r");
			
			if(out.contains("&amp;"))
				out = out.replace("&amp;", "&");
		}
		
		return out;
	}
	
	/**
	 * Escapes &, <, >, the two quote characters and CR, and returns "" for null. Each character is
	 * handled once, so case order does not matter, and line feeds pass through unchanged.
	 */
	public static String escapeSpecialXMLChars(String in)
	{
		if( in == null )
		{
			return "";
		}
		else
		{
			char[] data = in.toCharArray();
		    StringBuffer out = new StringBuffer();
		    
		    for(int counter = 0; counter < data.length; counter++)
		        switch(data[counter])
		        {
		        	default:
		                out.append(data[counter]);
		                break;
		        	case '\r':
		        		// Escape CR as a character reference
		        		out.append("&#13;");
		        		break;
		        	case '&':
		        		out.append("&amp;");
		        		break;
		        	case '<':
		        		out.append("&lt;");
		        		break;
		        	case '>':
		        		out.append("&gt;");
		        		break;
		        	case '"':
		        		out.append("&quot;");
		        		break;
		        	case '\'':
		        		out.append("&apos;");
		        		break;
		        }
		    
		    return out.toString();
		}
	}
}
