/*
 * Checks the help pages. The map menu opens a list of three entries, and each entry starts the
 * page screen with a file-name extra. That extra sets the page's title and the bundled asset its
 * web view loads, in the default locale's language. The default locale is saved when the test
 * object is created and restored after each test, because the test changes it.
 */
package com.elbedor.android.lib.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.elbedor.android.lib.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ViewHelpActivityTest {

    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void menuOpensTheListAndEachPageShowsTheBundledFileInTheUsersLanguageWithItsTitle() throws Exception {
        final MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        shadowOf(map).clickMenuItem(R.id.menu_help);
        final ListHelpActivity list = Robolectric.buildActivity(ListHelpActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
        // The list has no id of its own, so it is taken as the first child of the content view.
        final ListView pages = (ListView) ((android.view.ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        final int[] titles = {R.string.copyright, R.string.terms_and_conditions, R.string.privacy_statements};
        final String[] files = {"copyright.html", "terms_conditions.html", "privacy_statements.html"};
        assertEquals(titles.length, pages.getAdapter().getCount());
        // German maps to the de folder; French has no folder of its own and falls back to en.
        for (Locale userLocale : new Locale[] {Locale.GERMANY, Locale.FRANCE}) {
            Locale.setDefault(userLocale);
            final String lang = userLocale == Locale.GERMANY ? "de" : "en";
            for (int i = 0; i < titles.length; i++) {
                // Each click starts the page screen, and its intent is taken at once so the next
                // click's intent is read fresh.
                pages.performItemClick(null, i, i);
                final Intent intent = shadowOf(list).getNextStartedActivity();
                assertEquals(files[i], intent.getStringExtra("helpfile"));
                final ViewHelpActivity help = Robolectric.buildActivity(ViewHelpActivity.class, intent).setup().get();
                assertEquals(help.getString(titles[i]), help.getTitle().toString());
                final String url = shadowOf((WebView) help.findViewById(R.id.help)).getLastLoadedUrl();
                assertEquals("file:///android_asset/lib/help/" + lang + "/" + files[i], url);
                // Opening the asset path cut from the URL proves the file is actually bundled, not
                // only named.
                assertNotNull(help.getAssets().open(url.substring("file:///android_asset/".length())));
            }
        }
    }

    @Test
    public void anyOtherOrNoPageIsTitledHelp() {
        // An unknown file name, an intent without the extra and no intent at all all get the
        // generic title.
        final Intent other = new Intent().putExtra("helpfile", "faq.html");
        assertEquals("Help", Robolectric.buildActivity(ViewHelpActivity.class, other).setup().get().getTitle().toString());
        assertEquals("Help", Robolectric.buildActivity(ViewHelpActivity.class, new Intent().putExtra("x", 1)).setup().get().getTitle().toString());
        assertEquals("Help", Robolectric.buildActivity(ViewHelpActivity.class).setup().get().getTitle().toString());
    }
}
