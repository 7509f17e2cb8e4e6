package ie.velvinor.lx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The GX "about us" page, started by GxSearchActivity for a result. Its menu offers the GX
 * search and map screens; choosing one returns RESULT_OK with the item id in the int extra "tab",
 * which GxSearchActivity then shows. Back returns with no result. The "gx" extra is true in simple
 * GX mode, where (as in GxSearchActivity) there is no menu.
 */
public class AboutUsActivity extends Activity {

    private boolean isSimpleGx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        // Read here in onCreate, before the options menu is first built, because
        // onCreateOptionsMenu depends on it.
        isSimpleGx = getIntent().getBooleanExtra("gx", false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!isSimpleGx) {
            getMenuInflater().inflate(R.menu.gx_menu, menu);
            // This page is already showing.
            menu.removeItem(R.id.gxAboutUsMenuOption);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.gxSearchMenuOption:
            case R.id.gxMapViewMenuOption:
                Intent result = new Intent();
                // The menu item id itself is the tab value, so the caller must compare it with the
                // same R.id constants.
                result.putExtra("tab", item.getItemId());
                setResult(RESULT_OK, result);
                finish();
                return true;
        }
        // Any other item goes to the default handling, and no result is set.
        return super.onOptionsItemSelected(item);
    }
}
