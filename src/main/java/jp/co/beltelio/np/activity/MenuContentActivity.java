/*
 * Shows the upload menu inside the upload tab of PrintUploadActivity. The shared UploadIntentInfo
 * arrives with the starting NPIntent, and each of the five options gets a listener carrying a
 * numeric tag. A click updates that info and swaps the upload tab's content for the chosen screen.
 * The mail option is the exception: it opens the mail-printing description page as a separate
 * LoadWebPageActivity. Back exits the application, and each resume requests the guide function
 * url.
 */
package jp.co.beltelio.np.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import jp.co.beltelio.np.common.NPConstants;
import jp.co.beltelio.np.common.NPException;
import jp.co.beltelio.np.entity.UploadIntentInfo;
import jp.co.beltelio.np.http.WebApi;
import jp.co.beltelio.np.intent.NPIntent;
import jp.co.beltelio.np.listener.NPActivityHandler;
import jp.co.beltelio.np.listener.NPOnClickListener;
import jp.co.beltelio.np.util.GuideFunctionNPDisposableObserver;

public class MenuContentActivity extends NPActivity {

    /**
     * The same object is handed to the next screen, so flags set here (menu origin, postcard mode,
     * easy photo) travel with it.
     */
    private UploadIntentInfo dataInfo = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu_content);

        // The cast requires this screen to be started with an NPIntent.
        dataInfo = (UploadIntentInfo) ((NPIntent) getIntent()).getIntentInfo();

        // tags: 0 easy photo, 1 upload file, 2 postcard, 3 mail, 4 other
        findViewById(R.id.optEasyPhoto).setOnClickListener(new UploadPrintOnClickListener(this, 0));
        findViewById(R.id.optUploadFile).setOnClickListener(new UploadPrintOnClickListener(this, 1));
        findViewById(R.id.optUploadPostcard).setOnClickListener(new UploadPrintOnClickListener(this, 2));
        findViewById(R.id.optUploadMail).setOnClickListener(new UploadPrintOnClickListener(this, 3));
        findViewById(R.id.optOther).setOnClickListener(new UploadPrintOnClickListener(this, 4));
    }

    @Override
    public void onResume() {
        super.onResume();
        getGuideFunctionUrl();
    }

    /**
     * subscribe GuideFunctionInfoData
     */
    private void getGuideFunctionUrl() {
        WebApi.getGuideFunctionUrl(this, new GuideFunctionNPDisposableObserver(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitApplication();
                return true;
            default:
                return false;
        }
    }

    private class UploadPrintOnClickListener extends NPOnClickListener {
        public UploadPrintOnClickListener(NPActivityHandler handler, int intentTag) {
            // The tag is boxed and kept by the base listener as extraData, which onClickHandler
            // unboxes.
            super(handler, Integer.valueOf(intentTag));
        }

        @Override
        public void onClickHandler(View v) throws NPException {
            int intentTag = (Integer) extraData;
            // The tab host stored in the info must be a PrintUploadActivity for this cast to
            // succeed.
            PrintUploadActivity preTab = (PrintUploadActivity) dataInfo.getTabHost();
            // Set for every tag, including the mail page that returns early.
            dataInfo.setComeFromMenu(true);
            NPIntent intent = null;
            if (intentTag == 0) {
                dataInfo.setEasyPhotoToCurrent();
                intent = new NPIntent(preTab, EasyUploadActivity.class);
            } else if (intentTag == 1) {
                // Tags 1 and 2 open the same sub-menu and differ only in the postcard flag; for
                // example, tag 2 sets it to true.
                dataInfo.setInPostcard(false);
                intent = new NPIntent(preTab, SubMenuContentActivity.class);
            } else if (intentTag == 2) {
                dataInfo.setInPostcard(true);
                intent = new NPIntent(preTab, SubMenuContentActivity.class);
            } else if (intentTag == 3) {
                intent = new NPIntent(preTab, LoadWebPageActivity.class);

                /** To display the content of email printing web page  */
                Bundle bundle = new Bundle();
                bundle.putString("skipUrl", "https://www.printing.ne.jp/support/m/ad_email_description.html");
                intent.putExtras(bundle);

                // Started as its own activity from this screen rather than placed in the tab, and
                // the return skips attaching dataInfo.
                startActivity(intent);

                return;
            } else {
                // Tag 4, and any tag not listed above, lands here.
                intent = new NPIntent(preTab, OtherLoginMethodActivity.class);
            }
            intent.setIntentInfo(dataInfo);
            // The new screen replaces the upload tab's content instead of being started as its own
            // activity.
            preTab.setTabHostTabContent(NPConstants.INDEX_UPLOAD, intent);
        }

    }
}
