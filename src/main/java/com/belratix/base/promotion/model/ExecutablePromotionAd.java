/*
 * Opens the promoted app if it has a launcher activity, and otherwise opens the install URL. When
 * the app launches and an engagement URL is set, that URL is requested in the background.
 * launchable picks the branch by asking the package manager for launcher activities in the package
 * named by appHandler.
 */
package com.belratix.base.promotion.model;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;

import java.util.List;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class ExecutablePromotionAd
{
	public String appHandler;
	public String installUrl;
	public String engagementUrl;

	/**
	 * Sends a GET on a new thread and discards both the response and any exception. A null URL
	 * sends nothing.
	 */
	public void accessUrl ( String urlStr )
	{
		final HttpClient client = new DefaultHttpClient ();
		if (urlStr != null) {
			final HttpUriRequest request = new HttpGet ( urlStr );
			Thread thread = new Thread () {

				public void run ()
				{
					try {
						client.execute ( request );
					} catch (Exception e) {
					}
				}
			};
			thread.start ();
		}
	}

	public void executeTouchAction ()
	{
		// An empty location means no location parameter is added.
		executeTouchActionFromLocation ( "" );
	}

	public void executeTouchActionFromLocation ( String location )
	{
		Intent intent = null;

		if (launchable ()) {

			String urlStr = null;

			if (engagementUrl != null && engagementUrl.length () != 0) {
				urlStr = engagementUrl;
				if (location != null && location.length () != 0) {
					// Picks the separator by whether a '?' appears after the first character:
					// "a?b" with location "x" gives "a?b&location=x", and "a" gives
					// "a?location=x".
					if (engagementUrl.indexOf ( '?' ) > 0) {
						urlStr = String.format ( Locale.ENGLISH, "%s&location=%s", urlStr, location );
					} else {
						urlStr = String.format ( Locale.ENGLISH, "%s?location=%s", urlStr, location );
					}
				}
			}

			accessUrl ( urlStr );
			intent = new Intent ( Intent.ACTION_MAIN );
			intent.addCategory ( Intent.CATEGORY_LAUNCHER );
			intent.setPackage ( appHandler );
			PackageManager pm = RootAppBase.instance ().getPackageManager ();
			List<ResolveInfo> activities = pm.queryIntentActivities ( intent, 0 );
			// Points the intent at the first matching launcher activity by class name. With no
			// match, the intent keeps only the package restriction.
			if (activities != null && activities.size () > 0) {
				ResolveInfo resolveInfo = activities.get ( 0 );
				intent.setClassName ( resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name );
			}

		} else {
			String urlStr = installUrl;
			// When the app is not installed and installUrl is null, there is nothing to open.
			if (urlStr == null) {
				return;
			}
			intent = new Intent ( android.content.Intent.ACTION_VIEW );
			intent.setData ( Uri.parse ( urlStr ) );
		}

		// Any failure to start the activity is swallowed, so a tap that can open nothing simply
		// does nothing.
		try {
			intent.setFlags ( 0x10000000 );
			RootAppBase.instance ().startActivity ( intent );
		} catch (Exception e) {
		}
	}

	public boolean launchable ()
	{

		final Intent intent = new Intent ( android.content.Intent.ACTION_MAIN );
		intent.addCategory ( Intent.CATEGORY_LAUNCHER );
		intent.setPackage ( appHandler );

		PackageManager manager = CallCenter.getGameActivity ().getPackageManager ();
		List<ResolveInfo> resolveInfoList = manager.queryIntentActivities ( intent, 0 );
		// Any launcher activity in the package counts as launchable. A null or empty result means
		// the app is treated as not installed.
		return resolveInfoList != null && resolveInfoList.size () > 0;

	}

}
