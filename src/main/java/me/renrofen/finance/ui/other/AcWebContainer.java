/*
 * Shows either a web page or an HTML string in a WebView, with an optional title. start puts each
 * non-null argument into the intent extras, and onCreate reads them back into fields before
 * calling initLayout, which configures the WebView and loads the content. When both url and
 * htmlContent are given, the url is loaded and the HTML is ignored.
 */
package me.renrofen.finance.ui.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import me.renrofen.finance.R;
import me.renrofen.finance.ui.base.AcBaseHeadAppbarInfo;

public class AcWebContainer extends AcBaseHeadAppbarInfo {

    private final static String KEY_URL = "url";
    private final static String KEY_TITLE = "title";
    private final static String KEY_HTML_CONTENT = "htmlcontent";
    private String url = null;
    private String title = null;
    private String htmlContent = null;

    /**
     * Any argument may be null; a null argument is left out of the bundle, so the matching field
     * stays null in onCreate.
     */
    public static void start(Context context, String htmlContent, String url, String title){
        Bundle bundle = new Bundle();
        if(htmlContent!=null){
            bundle.putString(KEY_HTML_CONTENT,htmlContent);
        }
        if(url!=null){
            bundle.putString(KEY_URL, url);
        }
        if(title!=null){
            bundle.putString(KEY_TITLE, title);
        }
        Intent intent = new Intent();
        intent.setClass(context, AcWebContainer.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void initLayout(int contentLayoutId, String titleResId) {
        super.initLayout(contentLayoutId, titleResId);

        WebView webView = (WebView) findViewById(R.id.webview);

        // A software layer makes the WebView draw without hardware acceleration.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        WebSettings settings=webView.getSettings();
        settings.setJavaScriptEnabled(true);

        settings.setSupportZoom(true);//是否可以缩放，默认true
        settings.setLoadsImagesAutomatically(true);//是否自动加载图片
        // Wide viewport together with overview mode fits pages wider than the screen into the
        // view's width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        // LOAD_NO_CACHE sends every load to the network instead of reading the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDefaultTextEncodingName("UTF-8");//设置编码格式
        // If neither url nor htmlContent is set, nothing is loaded and the view stays blank.
        if(url!=null) {
            webView.loadUrl(url);
        }else if(htmlContent!=null){
            // With a null base URL the page loads as about:blank, so relative links in the HTML do
            // not resolve against any site.
            webView.loadDataWithBaseURL(null,htmlContent,
                    "text/html", "utf-8", null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle savedBundle = getIntent().getExtras();
        if(savedBundle!=null){
            if(savedBundle.containsKey(KEY_URL)) {
                url = savedBundle.getString(KEY_URL, null);
            }
            if(savedBundle.containsKey(KEY_TITLE)) {
                title = savedBundle.getString(KEY_TITLE, null);
            }
            if(savedBundle.containsKey(KEY_HTML_CONTENT)){
                htmlContent = savedBundle.getString(KEY_HTML_CONTENT,null);
            }
        }

        // The fields must be filled before this call because initLayout reads url and htmlContent;
        // title may be null.
        initLayout(R.layout.content_web, title);
    }
}
