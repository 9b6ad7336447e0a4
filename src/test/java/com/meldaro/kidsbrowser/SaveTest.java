/*
 * Drives the browser in adult mode to a page, taps its save button twice, and checks the database
 * row, the image file, the snackbar texts and the home grid. A second test checks the sampling
 * factor that Utils computes for image sizes. Each test starts its own activity through TestHelp.
 * tearDown closes the shared database so the next test's app gets a fresh one.
 */
package com.meldaro.kidsbrowser;

import static com.meldaro.kidsbrowser.ModeTest.enterAdultMode;
import static com.meldaro.kidsbrowser.TestHelp.click;
import static com.meldaro.kidsbrowser.TestHelp.shown;
import static com.meldaro.kidsbrowser.TestHelp.startBrowser;
import static com.meldaro.kidsbrowser.TestHelp.tiles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.meldaro.kidsbrowser.db.DBHelper;
import com.meldaro.kidsbrowser.entities.SitePreviewItem;
import com.meldaro.kidsbrowser.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

/** Job 8: saving the shown page to the user's sites. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LaidOutWebView.class)
public class SaveTest {

    @After
    public void tearDown() {
        TestHelp.release();
    }

    /**
     * Reads the text of the design library's snackbar view. With no snackbar on screen,
     * findViewById returns null and the call fails with a NullPointerException.
     */
    static String snackbar(BrowserActivity activity) {
        return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text))
                .getText().toString();
    }

    @Test
    public void plusSavesShownPageOnce() throws Exception {
        BrowserActivity activity = startBrowser().get();
        enterAdultMode(activity);
        BrowserTest.search(activity, "https://www.example.org/zoo/lions.html");

        click(shown(activity).getView().findViewById(R.id.add_button));

        DBHelper db = DBHelper.getHelper(activity);
        // Looks the page up by its exact URL, so a second row for the same page would make the
        // size 2.
        List<SitePreviewItem> saved = db.getItemsByField(SitePreviewItem.URL,
                "https://www.example.org/zoo/lions.html", SitePreviewItem.class);
        assertEquals(1, saved.size());
        assertEquals("example.org", saved.get(0).getTitle());
        assertEquals("img3.png", saved.get(0).getImageFileName());
        // File.length is 0 for a missing file, so a positive length shows that the image was
        // written under the app's external files directory.
        File image = new File(activity.getExternalFilesDir(null), "kids_browser/img3.png");
        assertTrue(image.length() > 0);
        assertEquals("Сайт добавлен: https://www.example.org/zoo/lions.html", snackbar(activity));

        // A second tap on the same page must be refused: the snackbar text changes and the total
        // row count stays at 4.
        click(shown(activity).getView().findViewById(R.id.add_button));
        assertEquals("Уже в списке", snackbar(activity));
        assertEquals(4, db.getDao(SitePreviewItem.class).countOf());

        click(shown(activity).getView().findViewById(R.id.nav_button));
        assertTrue(tiles(shown(activity).getView()).contains("example.org"));
    }

    @Test
    public void sampleSizeIsLargestPowerOfTwoKeepingBothSidesAboveRequest() {
        assertEquals(1, sampleSize(150, 300, 200, 200));
        assertEquals(1, sampleSize(300, 300, 200, 200));
        // The comparison is strict. At factor 4, 1000x800 gives 250x200, and 200 is not above 200,
        // so 2 is expected.
        assertEquals(2, sampleSize(1000, 800, 200, 200));
        assertEquals(4, sampleSize(1600, 1600, 200, 200));
        // Both sides must stay above the request: the shorter one sets the factor.
        assertEquals(2, sampleSize(4000, 500, 200, 200));
    }

    /**
     * Fills only the decoded size fields, as a bounds-only decode would, so Utils can be called
     * without any image.
     */
    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return Utils.calculateInSampleSize(options, reqWidth, reqHeight);
    }
}
