/*
 * Reports app sessions to a stats server over HTTP. The constructor loads the stored server id and
 * deviceID from the "PGSStat" preferences, creates and saves a random UUID deviceID on first run,
 * and reads the versionCode. OnSessionStart sends a register request when no id is stored and a
 * login request otherwise, each on a new thread as a GET carrying the shared query parameters. A
 * register response is parsed for a 19-character id, which is saved before OnSessionStart runs
 * again, so the follow-up request is a login.
 */
package com.evneza.mermaid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class PGSStat
{
    /**
     * Base URL taken from the "mermaid.stats" system property or the default; the appendix is
     * added directly, so the base must end in "/".
     */
    String SERVER_ADDRESS = System.getProperty("mermaid.stats", "http://stats.example/projects/mermaid/");
    Activity sourceActivity;
    /**
     * Replaced by each new request.
     */
    Thread urlThread;
    
    final int ACTION_REGISTER = 0;
    final int ACTION_LOGIN = 1;
    
    String id = "";
    String deviceID = "";
    String platform = "android";
    String lang = "ENG";
    String codeVersion = "1";
    
    public PGSStat(Activity activity)
    {
    	if( Consts.DEV_BUILD == true )
    	{
    		// DEV_BUILD builds report their platform as "tizen".
    		platform = "tizen";
    	}
    	
    	sourceActivity = activity;
    	SharedPreferences settings = sourceActivity.getSharedPreferences("PGSStat", Context.MODE_PRIVATE);
    	id = settings.getString("id","");
    	deviceID = settings.getString("deviceID", "");
    	if( deviceID.length() == 0 )
    	{
    		deviceID = UUID.randomUUID().toString();
    		SharedPreferences.Editor editor = settings.edit();
          	editor.putString("deviceID", deviceID);
          	editor.commit();
    	}
    	
    	try
        {
        	// If the lookup fails, codeVersion keeps its default of "1".
        	codeVersion = String.valueOf( activity.getPackageManager().getPackageInfo( activity.getPackageName(), 0 ).versionCode );
        } 
        catch (PackageManager.NameNotFoundException e)
        {
        	android.util.Log.e("PGSStat",e.getMessage());
        }
    	{
        	String strLang = Locale.getDefault().getLanguage();
        	strLang = strLang.split("\\_")[0];
        	if( strLang.equalsIgnoreCase("ru") )
        	{
        	}
    	}
    	
    }
    
    public void OnSessionStart()
    {
    	int action = ACTION_LOGIN;
    	String appendix = "";
    	// An empty id means this device has never registered.
    	if( id.length() == 0 )
    	{
    		appendix = "index.php?action=register";
    		action = ACTION_REGISTER;
    	}
    	else
    	{
    		appendix = "index.php?action=login";
    		action = ACTION_LOGIN;
    	}
    	urlRequest(appendix, action);
    }
    
    private void urlResponse(int action, String response)
    {
    	if( action == ACTION_REGISTER )
    	{
    		// the id starts four characters before the ':' that follows "ID"
    		int id_index = response.indexOf("ID");
    		char c = 'a';
    		// The scan starts at "ID" and stops on the first ':' after it, leaving id_index on
    		// that colon. For "ID:" found at index 10, the loop reads 10, 11 and 12 (':'), then 12
    		// - 4 = 8 and the id is substring(8, 27). With no "ID", charAt(-1) throws, and the
    		// exception is caught and logged in urlRequest.
    		for( int a = id_index ; c != ':' ;a++ )
    		{
    			c = response.charAt(a);
    			id_index = a;
    		}
    		
    		id_index -= 4;
    		
    		// A response shorter than id_index + 19 throws here, so no id is saved.
    		id = response.substring(id_index, id_index+19);
    		
    		android.util.Log.e("PGSStat","ID: " + id);
    		
    		SharedPreferences settings = sourceActivity.getSharedPreferences("PGSStat", Context.MODE_PRIVATE);
          	SharedPreferences.Editor editor = settings.edit();
          	editor.putString("id", id);
          	editor.commit();
    		
    		// Runs on the worker thread and, now that id is set, sends a login request.
    		OnSessionStart();
    	}
    }
    
    private void urlRequest(final String appendix, final int action)
    {
    	 urlThread = new Thread(new Runnable()
    	 {
         	public void run()
         	{
         		// Runs on a new thread because Android does not allow network calls on the main
         		// thread.
         		HttpClient httpclient = new DefaultHttpClient();
     			// The appendix already holds the "?", so every shared parameter starts with "&".
     			String defAppendix = "&deviceID=" + deviceID + "&uniqueID=" + id + "&platform=" + platform + "&lang=" + lang + "&codeVersion=" + codeVersion;
     			
     			HttpGet msg = new HttpGet( SERVER_ADDRESS+appendix + defAppendix );
     			try
     			{
     				HttpResponse httpresp = httpclient.execute(msg);
     				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
     				httpresp.getEntity().writeTo(outstream);
     				byte[] blob = outstream.toByteArray();
     				String text = new String();
     				for( int x = 0; x < blob.length; x++ )
     				{
     					text = text + (char)blob[x];
     				}
     				urlResponse(action, text);
     			}
     			catch( Exception e )
     			{
     				// Failures are only logged; id stays empty, so the next OnSessionStart tries
     				// to register again.
     				android.util.Log.e("PGSStat", "Login exception: " + e.toString());
     			}
         	}
		});
         
         urlThread.start();
    }
}
