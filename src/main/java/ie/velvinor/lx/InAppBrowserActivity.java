/*
 * Hosts an in-app web page. On creation it requests a custom title, inflates the layout, turns on
 * zoom controls and DOM storage, then makes a new controller that loads the page for feedLinkKey
 * into the WebView. A reset clears the old controller's feed and runs that load again. Menus and
 * observable registration go to the inherited activityController.
 */
package ie.velvinor.lx;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import ie.velvinor.lx.activities.LXActivity;
import ie.velvinor.lx.activities.controllers.InAppBrowserController;

public class InAppBrowserActivity extends LXActivity
    implements GxObservable {

  private ProgressDialog progressDialog;
  private InAppBrowserController inAppBrowserController;
  private WebView webView;
  // whether the custom title feature was granted
  private boolean customTitleSupported;

  @Override
  public void resetContents() throws Exception {
    // Clears the feed on the old controller before it is replaced, so createActivity must have run
    // first or this field is still null.
    inAppBrowserController.resetFeed();
    initializeModelAndFeed();
  }

  @Override
  public void createActivity(Bundle savedInstanceState) {
    // requestWindowFeature has to come before setContentView, since Android rejects feature
    // requests once content is set.
    customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    setContentView(R.layout.inappbrowser_layout);
    webView = (WebView) findViewById(R.id.webView);
    final WebSettings webSettings = webView.getSettings();
    webSettings.setBuiltInZoomControls(true);
    webSettings.setDomStorageEnabled(true);
    initializeModelAndFeed();
  }

  private void initializeModelAndFeed() {
    // Each load makes a new controller, so no state carries over from an earlier one.
    inAppBrowserController = new InAppBrowserController();
    inAppBrowserController.loadWebView(this, feedLinkKey, webView);
  }

  @Override
  public void resumeActivity() {
  }

  @Override
  public void pauseActivity() {
  }

  @Override
  public void destroyActivity() {
  }

  @Override
  public void addGxObservable() {
    // Keyed by the class's simple name, the same key removeGxObservable uses to undo this.
    activityController
        .addGxObservable(this.getClass().getSimpleName(), this);
  }

  @Override
  public void removeGxObservable() {
    activityController.removeGxObservable(this.getClass().getSimpleName());
  }

  @Override
  public void setPageViewValue() {
    pageViewValue = "/InAppBrowser";
  }

  @Override
  public boolean createOptionsMenu(final Menu menu) {
    return activityController.createOptionsMenu(this, menu);
  }

  @Override
  public boolean optionsItemSelected(final MenuItem item) {
    return activityController.optionItemSelected(this, item);
  }

}
