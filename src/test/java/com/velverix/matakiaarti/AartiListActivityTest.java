/*
 * Robolectric tests of the launcher list against the real sloka.json asset. The first checks every
 * row's title and the centre colour of its image once Glide has loaded it. The second checks that
 * tapping a row starts MainActivity with that row's Aartus as the Serializable extra "aarti". The
 * pixel helpers come from MainActivityTest.
 */
package com.velverix.matakiaarti;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import model.Aartus;

@RunWith(RobolectricTestRunner.class)
public class AartiListActivityTest {

    /**
     * setupActivity runs create, start and resume, so the RecyclerView is laid out and its first
     * rows exist as views, which findViewByPosition needs; it returns null for a position not laid
     * out.
     */
    private static RecyclerView openList() {
        AartiListActivity activity = Robolectric.setupActivity(AartiListActivity.class);
        return activity.findViewById(R.id.aartiList);
    }

    /**
     * Native graphics mode makes drawing produce real pixels, which loadedPixel reads; without it
     * the sampled colour would not reflect the image.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listsEveryAartiOfSlokaJsonWithTitleAndImage() throws InterruptedException {
        RecyclerView list = openList();
        String[] titles = {"Sukhkarta Dukhharta", "Jai Ambe Gauri", "Om Jai Jagdish Hare"};
        // One expected centre colour per row, in the same order as titles, compared after Glide
        // has replaced the loading placeholder.
        int[] colours = {0xFFF9A825, 0xFFAD1457, 0xFF6A1B9A};
        assertEquals(titles.length, list.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            View row = list.getLayoutManager().findViewByPosition(i);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.aartiName)).getText().toString());
            assertEquals(colours[i], MainActivityTest.loadedPixel((ImageView) row.findViewById(R.id.image)));
        }
    }

    @Test
    public void tapOnARowOpensTheAartiScreenWithThatAarti() {
        RecyclerView list = openList();
        // Position 1 is the second row, "Jai Ambe Gauri"; the shadow application records the
        // started intent instead of launching it, and getNextStartedActivity hands that intent
        // back.
        list.getLayoutManager().findViewByPosition(1).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Jai Ambe Gauri", ((Aartus) started.getSerializableExtra("aarti")).getAartiTitle());
    }
}
