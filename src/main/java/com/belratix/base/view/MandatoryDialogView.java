/*
 * Shows a notice in a WebView, with an optional button that dismisses the dialog. init picks the
 * content source and sets whether the button shows, which isDismissable then reports. Links whose
 * path is /delegate are caught by shouldOverrideUrlLoading and may open the Play Store games
 * category; other links load in the WebView as usual.
 */
package com.belratix.base.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.belratix.base.ConfigManager;
import com.belratix.base.MandatoryNotice;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class MandatoryDialogView extends DialogView
{
    WebView webView;
    Button button;
    
    public MandatoryDialogView(Context context)
    {
        super(context);
        S8LayoutInflater inflater = S8LayoutInflater.getInflater(context);
		inflater.inflate(ResourceHelper.getLayout("mandatory_dialog_view"), this, true);

        webView = (WebView)findViewById(ResourceHelper.getId("web_view"));
        button = (Button)findViewById(ResourceHelper.getId("main_button"));
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                buttonPressed();
            }
        });
        
        // Routes link clicks to the overridable method below, so subclasses can change the
        // handling.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                return MandatoryDialogView.this.shouldOverrideUrlLoading(view, url);
            }
        });


    }
    
    public void buttonPressed()
    {
        dismiss();
    }
    
    public void init(MandatoryNotice notice)
    {
        if (!notice.hasButton)
        {
            // INVISIBLE keeps the button's space in the layout while hiding it.
            button.setVisibility(View.INVISIBLE);
        }
        else
        {
            button.setVisibility(View.VISIBLE);
        }

        if (notice.html != null && notice.html.length() > 0)
        {
            // html wins over text and url, and notice.url then serves as the base for relative
            // links.
            webView.loadDataWithBaseURL(notice.url, notice.html, null, "UTF-8", null);
        }
        else if (notice.text != null && notice.text.length() > 0)
        {
            // loadData treats percent signs as escapes, so %25 in the markup becomes the percent
            // sign of 100%.
            String html = "<html><body style=\"font-family: Helvetica; background: none\"><table style=\"height: 100%25; width:100%25\"><tr><td style=\"vertical-align: middle\">" + notice.text + "</td></tr></table></body></html>";
            webView.loadData(html, "text/html", "UTF-8");
        }
        else
        {
            // With neither html nor text, the url itself is loaded.
            webView.loadUrl(notice.url);
        }
    }

    public boolean isDismissable()
    {
        return (button.getVisibility() == View.VISIBLE);
    }
    
    /**
     * Splits a&b pairs on = and keeps only pairs that have a value; values are stored URL-encoded.
     * For example, goToAppId=12&x gives {goToAppId: 12}, and a=b=c keeps only a=b.
     */
    protected HashMap<String, String> parseQuery(String queryString)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        String[] pairs = queryString.split("&");
        for (String pair : pairs)
        {
            String[] fields = pair.split("=");
            if (fields.length >= 2)
            {
                try
                {
                    String value = URLEncoder.encode(fields[1], "UTF-8");
                    String name = fields[0];
                    params.put(name, value);
                }
                catch (UnsupportedEncodingException e)
                {
                    // ignore this param
                }
            }
        }
        return params;
    }
    
    protected boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        URL parsedUrl;
        try
        {
            parsedUrl = new URL(url);
        }
        catch (MalformedURLException e)
        {
            return false;
        }
        String path = parsedUrl.getPath();
        // Returning false hands any other URL back to the WebView to load normally.
        if (path.equals("/delegate") == false)
        {
            return false;
        }

        String query = parsedUrl.getQuery() != null ? parsedUrl.getQuery() : "";
        // getQuery returns null when the URL has no query, so an empty string is used instead.
        HashMap<String, String> queries = parseQuery(query);
        String appid = queries.get("goToAppId");
        // The appid value only gates the action; the page opened is always the fixed games
        // category.
        if (appid != null && appid.length() > 0)
        {
            String id = "GAME";
            String androidStoreUrl = "http://play.google.com/store/apps/category/" + id;
            
            try
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(androidStoreUrl));
                RootAppBase appBase = (RootAppBase)ConfigManager.instance().getValue("AppBase");
                appBase.startActivity(intent);
            }
            catch (Exception e)
            {
                String errorMessage = "loading URL=" + androidStoreUrl+" error";
                Log.e("Storm8", errorMessage, e);
            }
        }
        // Every /delegate URL is consumed, with or without goToAppId, so the WebView never
        // navigates to it.
        return true;
        
    }
}
