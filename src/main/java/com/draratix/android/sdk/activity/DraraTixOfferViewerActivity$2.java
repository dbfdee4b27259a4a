/*
 * WebViewClient for the offer viewer that hides the loading view when a page finishes and, when
 * the activity's checkProscenium flag is set, runs a script that reports through
 * AndroidOfferViewerJavascriptInterface.onProsceniumElementExist whether the page has an element
 * with id 'proscenium'. Page errors and SSL errors are both logged and then sent to
 * handleLoadError. Every callback asserts that it runs on the main thread, and all of them work on
 * the activity passed to the constructor.
 */
package com.draratix.android.sdk.activity;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.Utils;

/**
 * Hides the loading view once a page has loaded, optionally checks the page for a proscenium element,
 * and cancels the offer when the page fails to load.
 */
final class DraraTixOfferViewerActivity$2 extends WebViewClient
{
	/**
	 * Activity whose loadingView, loadingIndicator and checkProscenium fields these callbacks read
	 * and change.
	 */
	final DraraTixOfferViewerActivity activity;

	DraraTixOfferViewerActivity$2(DraraTixOfferViewerActivity activity) {
		this.activity = activity;
	}
	
	/**
     * Javascript injection for proscenium check
     */
	public void onPageFinished( WebView view, final String url )
    {
        Utils.assertRunningOnMainThread();
        DraraTixLog.d( "setupWebView - onPageFinished");
        this.activity.loadingView.setVisibility( View.GONE );
        if( activity.checkProscenium )
        {
        	DraraTixOfferViewerActivity.injectProsceniumCheck( activity );	
        	String checkBaseClass = "javascript:";
        	String checkProsceniumElement =  "var draratix_proscenium_element = document.getElementById('proscenium');";
        	String checkProsceniumVariable = "if (draratix_proscenium_element != null) {";
        	String callbackTrue =   "AndroidOfferViewerJavascriptInterface.onProsceniumElementExist(true);";
        	String callbackFalse =   "AndroidOfferViewerJavascriptInterface.onProsceniumElementExist(false);";  
        	
        	// The pieces join into one line: "javascript:var draratix_proscenium_element =
        	// document.getElementById('proscenium');if (draratix_proscenium_element != null)
        	// {…onProsceniumElementExist(true);} else {…onProsceniumElementExist(false);}". The
        	// literal "} else {" and the final "}" close the braces that the pieces open.
        	String instructions = checkBaseClass + checkProsceniumElement + checkProsceniumVariable + callbackTrue + "} else {" +  callbackFalse + "}"; 
	    	// A javascript: URL runs the script in the page that is already loaded instead of
	    	// navigating away from it.
	    	view.loadUrl(instructions);            	
        }
    }
    
    /**
     * Forces offer to be canceled if a load error occurs.
     */
    public void onReceivedError(WebView aWebView, int aErrorCode, String aDescription, String aFailingUrl) 
    {
        super.onReceivedError(aWebView, aErrorCode, aDescription, aFailingUrl);
        Utils.assertRunningOnMainThread();
        this.activity.loadingIndicator.a();
        DraraTixLog.d("onReceivedError called with description - " + aDescription);
        DraraTixOfferViewerActivity.handleLoadError(activity, activity);
    }
    
    public void onReceivedSslError(WebView aWebView, SslErrorHandler aErrorHandler, SslError aError)
    {
        // The base WebViewClient cancels the handler, so the page is not loaded over the failed
        // connection, and the failure then goes through the same error path as onReceivedError.
        super.onReceivedSslError(aWebView, aErrorHandler, aError);
        Utils.assertRunningOnMainThread();
        this.activity.loadingIndicator.a();
        DraraTixLog.d("onReceivedSslError called with error - " + aError.toString());
        DraraTixOfferViewerActivity.handleLoadError(activity, activity);
    }
}
