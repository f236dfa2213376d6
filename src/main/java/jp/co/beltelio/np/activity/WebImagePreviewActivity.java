package jp.co.beltelio.np.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.common.NPException;
import jp.co.beltelio.np.entity.PreviewItemData;
import jp.co.beltelio.np.entity.UploadIntentInfo;
import jp.co.beltelio.np.intent.NPIntent;
import jp.co.beltelio.np.listener.NPOnClickListener;

/**
 * Web画面
 * 
 * 
 */
public class WebImagePreviewActivity extends NPActivity{
    private WebView webView = null;
    private Button previewReturn;
    private ImageButton prevUrl;
    private ImageButton nextUrl;
    private UploadIntentInfo dataInfo = null;
    /**
     * Index into getPreviewItemDatas(); prev and next move it by one, and the upper bound is read
     * from the current item's getTotalPage().
     */
    private int currentItemIndex;
    private TextView printSetText;
    private TextView pageText;
    private Button setPrinting;
    private Button setNoPrinting;
    private View progressBar;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(7)
    protected void onCreate(Bundle anSavedInstanceState) {
        super.onCreate(anSavedInstanceState);
        setContentView(R.layout.web_image_preview);
        dataInfo = (UploadIntentInfo) ((NPIntent) this.getIntent()).getIntentInfo();

        progressBar = findViewById(R.id.loadUrlProgressBar);
        // Returning true consumes every touch on the progress view, so taps that land on it while
        // a page loads go no further.
        progressBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});

        currentItemIndex = dataInfo.getSelectedIndex();

        printSetText = (TextView) this.findViewById(R.id.text_print_set);
        pageText = (TextView)this.findViewById(R.id.loadUrlLabel);

        previewReturn = (Button) this.findViewById(R.id.previewReturn);
        previewReturn.setOnClickListener(new NPOnClickListener(this) {
			@Override
			public void onClickHandler(View view)
					throws NPException {
				returnBack();
			}
		});

        setPrinting = (Button) this.findViewById(R.id.setPrinting);
        setPrinting.setOnClickListener(new NPOnClickListener(this) {
			@Override
			public void onClickHandler(View view)
					throws NPException {
				// Changes the flag on the shared PreviewItemData itself, so the choice travels on
				// with dataInfo when returnBack hands it over.
				dataInfo.getPreviewItemDatas().get(currentItemIndex).setNoPrinting(false);
				setPrintingButton();
				setNoPrintingText();

			}
		});

        setNoPrinting = (Button) this.findViewById(R.id.setNoPrinting);
        setNoPrinting.setOnClickListener(new NPOnClickListener(this) {

			@Override
			public void onClickHandler(View view)
					throws NPException {
				dataInfo.getPreviewItemDatas().get(currentItemIndex).setNoPrinting(true);
				setPrintingButton();
				setNoPrintingText();

			}
		});


        prevUrl = (ImageButton) this.findViewById(R.id.loadPrevUrl);
        prevUrl.setOnClickListener(new NPOnClickListener(this) {
			@Override
			public void onClickHandler(View view)
					throws NPException {
				// Stops at the first page with no wrap-around.
				if(currentItemIndex != 0){
					currentItemIndex -= 1;
					loadImage();
				}

			}
		});
        nextUrl = (ImageButton) this.findViewById(R.id.loadNextUrl);
        nextUrl.setOnClickListener(new NPOnClickListener(this) {

			@Override
			public void onClickHandler(View view)
					throws NPException {
				// For example, with getTotalPage() of 3, index 2 is the last page and a tap does
				// nothing.
				if(currentItemIndex < dataInfo.getPreviewItemDatas().get(currentItemIndex).getTotalPage()-1){
					currentItemIndex += 1;
					loadImage();
				}
			}
		});

        webView = (WebView) this.findViewById(R.id.loadSpecifedUrl);
		webView.setWebViewClient(new LoadWebViewClient());

        WebSettings settings = webView.getSettings();

        settings.setSupportZoom(true); //支持聚局放大
        settings.setBuiltInZoomControls(true);//显示放大选项
        settings.setJavaScriptEnabled(true); 
        settings.setSaveFormData(false); 
        settings.setSavePassword(false); 
        settings.setUseWideViewPort(true); 
        settings.setLoadWithOverviewMode(true);

        settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        settings.setAllowFileAccess(true);  //设置存取文件的权限

        // Loads the selected page once the views and settings are ready.
        loadImage();

    }

    @Override
	public boolean onKeyDown(int anKeyCode, KeyEvent anEvent) {
		// Back is consumed and routed to returnBack; other keys return false without reaching the
		// superclass.
		if (anKeyCode == KeyEvent.KEYCODE_BACK) {
			returnBack();
			return true;

		}
		return false;
	}

	private void returnBack(){
		PrintUploadActivity tab= (PrintUploadActivity) dataInfo.getTabHost();
		NPIntent in = new NPIntent(tab, WebPagePreviewActivity.class);
		in.setIntentInfo(dataInfo);
		// comeFromMenu is set on the inherited pDataInfo rather than on dataInfo before the tab
		// switch.
		pDataInfo.setComeFromMenu(true);
		tab.setTabHostTabContent(NPConstants.INDEX_WEB_PREVIEW, in);
	}

	private void setArrowButton ( ) {

		boolean enablePrev = false;
		boolean enableNext = false;

		// For example, index 0 disables prev, with 4 pages index 3 disables next, and a single
		// page disables both.
		if(currentItemIndex == 0){
			enablePrev = false;
			prevUrl.setEnabled(enablePrev);
		}else{
			enablePrev = true;
			prevUrl.setEnabled(enablePrev);
		}

		if(currentItemIndex == dataInfo.getPreviewItemDatas().get(currentItemIndex).getTotalPage()-1){
			enableNext = false;
			nextUrl.setEnabled(enableNext);
		}else{
			enableNext = true;
			nextUrl.setEnabled(enableNext);
		}

        // The icons follow the same flags, so a disabled arrow also looks disabled.
        prevUrl.setImageResource(enablePrev ? R.drawable.allow_left : R.drawable.allow_left_enable_false);
        nextUrl.setImageResource(enableNext ? R.drawable.allow_right : R.drawable.allow_right_enable_false);
	 }

    private void setPrintingButton ( ) {
    	int colorWhite = ContextCompat.getColor(this, R.color.white);
    	int colorGray = ContextCompat.getColor(this, R.color.BUTTON_GRAY);

    	// Only one of the two buttons is enabled at a time: the one that would change the current
    	// flag is white, and the other is gray.
    	if(dataInfo.getPreviewItemDatas().get(currentItemIndex).isNoPrinting()){
    		setNoPrinting.setEnabled(false);
    		setNoPrinting.setTextColor(colorGray);
    		setPrinting.setEnabled(true);
    		setPrinting.setTextColor(colorWhite);
    	} else {
    		setNoPrinting.setEnabled(true);
    		setNoPrinting.setTextColor(colorWhite);
    		setPrinting.setEnabled(false);
    		setPrinting.setTextColor(colorGray);
		}
    }

    private void setNoPrintingText ( ) {
    	if(dataInfo.getPreviewItemDatas().get(currentItemIndex).isNoPrinting()){
    		printSetText.setVisibility(View.VISIBLE);
    	}else{
    		// INVISIBLE keeps the label's space, so the layout does not shift when the flag
    		// changes.
    		printSetText.setVisibility(View.INVISIBLE);
    	}
    }

    private void loadImage ( ) {
        // Shown before loadUrl and hidden again in onPageFinished.
        progressBar.setVisibility(View.VISIBLE);

        webView.loadUrl("file://" + dataInfo.getPreviewItemDatas().get(currentItemIndex).getPicName());

        // The label is 1-based: index 0 with 5 pages shows "1/5".
        pageText.setText(((currentItemIndex +1) + "/" + dataInfo.getPreviewItemDatas().get(currentItemIndex).getTotalPage()));
        setNoPrintingText();
        setArrowButton();
        setPrintingButton();
    }

    /**
     * 読み込み完了時にプログレスを隠すWebViewClient
     *
     */
    private class LoadWebViewClient extends WebViewClient{

        @Override
        public void onReceivedSslError(WebView view,SslErrorHandler handler,SslError error) {
        }

    	@Override
		public void onPageFinished(WebView anWebView, String url) {
    		// Hides the progress view that loadImage showed and restores zoom after each page
    		// load.
    		progressBar.setVisibility(View.GONE);
			webView.setEnabled(true);
			webView.getSettings().setSupportZoom(true); //支持聚局放大
		    webView.getSettings().setBuiltInZoomControls(true);//显示放大选项
		}
	}
}
