/*
 * Robolectric tests of the theme screen: the toolbar, gallery, cover and apply button, the
 * full-screen preview pager, the delayed light sweep, the gallery's auto play and page scaling,
 * and the blur's arithmetic. sweeping reads LightningView's private animator by reflection, since
 * the view exposes no running state; that field is non-null from startLightning until
 * stopLightning, even after the sweeps end.
 */
package com.melvalia.emoji.themes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.melvalia.emoji.themes.forsolo.ThemePreviewApplyActivity;
import com.melvalia.emoji.themes.gorgeousa.a.R;
import com.melvalia.emoji.themes.grally.GalleryRecyclerView;
import com.melvalia.emoji.themes.grally.PageTransformer;
import com.melvalia.emoji.themes.transformation.BlurTransformation;
import com.melvalia.emoji.themes.widget.LightningView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

public class MainScreenTest extends ThemeTestCase {

    private static boolean sweeping(ThemePreviewApplyActivity activity) {
        LightningView lightning = activity.findViewById(R.id.lightning_view);
        return ReflectionHelpers.getField(lightning, "animator") != null;
    }

    @Test
    public void screenOpensWithToolbarGalleryCoverAndApplyButton() throws Exception {
        installLauncher(LAUNCHER, true);
        ThemePreviewApplyActivity activity = Robolectric.buildActivity(ThemePreviewApplyActivity.class).setup().get();
        ActionBar actionBar = activity.getSupportActionBar();
        assertNotNull(actionBar);
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        RecyclerView gallery = activity.findViewById(R.id.theme_recycler);
        // The preview gallery holds three pages.
        assertEquals(3, gallery.getAdapter().getItemCount());
        assertEquals("Apply", ((TextView) activity.findViewById(R.id.theme_button)).getText().toString());
        assertEquals("Gorgeous Emoji Theme", ((TextView) activity.findViewById(R.id.theme_name)).getText().toString());
        assertFalse(sweeping(activity));
        // The sweep starts half a second after the screen opens, not at once.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(sweeping(activity));
        ImageView cover = activity.findViewById(R.id.theme_bg);
        // The cover background arrives asynchronously, so the test idles until it is set.
        idleUntil(() -> cover.getBackground() != null);

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingPreviewOpensItFullScreenAndTappingItClosesIt() {
        ActivityController<ThemePreviewApplyActivity> controller =
                Robolectric.buildActivity(ThemePreviewApplyActivity.class).setup();
        ThemePreviewApplyActivity activity = controller.get();
        RecyclerView gallery = activity.findViewById(R.id.theme_recycler);
        View pager = activity.findViewById(R.id.theme_vp);
        assertEquals(View.GONE, pager.getVisibility());

        // Position 1 has a holder because the gallery lays out its items during setup.
        gallery.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(1, ((android.support.v4.view.ViewPager) pager).getCurrentItem());
        // Opening the preview also makes the window full screen.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // After a second the pager has settled, and the page on show is the child whose left edge
        // lines up with the pager's scroll.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewGroup pages = (ViewGroup) pager;
        View shown = null;
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            if (page.getLeft() - pager.getScrollX() == 0) {
                shown = page;
            }
        }
        shown.performClick();
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Drives the screen through its teardown after the preview has been opened and closed.
        controller.pause().stop().destroy();
    }

    @Test
    public void applyTappedBeforeHalfASecondKeepsTheSweepOff() {
        ThemePreviewApplyActivity activity = Robolectric.buildActivity(ThemePreviewApplyActivity.class).setup().get();
        // Tapping apply before the half second passes keeps the delayed sweep from starting.
        activity.findViewById(R.id.theme_button).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(sweeping(activity));
    }

    @Test
    public void galleryAutoPlaysAndScalesPagesAroundTheCurrentOne() {
        ThemePreviewApplyActivity activity = Robolectric.buildActivity(ThemePreviewApplyActivity.class).setup().get();
        // The light sweep runs its frames on the same clock: let it end first.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        GalleryRecyclerView gallery = new GalleryRecyclerView(activity, null);
        gallery.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        gallery.setAdapter(((RecyclerView) activity.findViewById(R.id.theme_recycler)).getAdapter());
        ((FrameLayout) activity.findViewById(R.id.title_layout)).addView(gallery, new FrameLayout.LayoutParams(300, 200));
        // At density 1 this gives 50 px of side padding and 190 px pages inside the 300 px view,
        // with auto play every 1000 ms.
        gallery.setPageParams(10, 40).setAnimFactor(0.1f).setAnimType(0).setAutoPlay(true).setIntervalTime(1000).setUp();
        ShadowLooper.idleMainLooper();
        LinearLayoutManager layout = (LinearLayoutManager) gallery.getLayoutManager();
        // At rest on page 0, the current page keeps scale 1 and its neighbour is shrunk by the 0.1
        // factor to 0.9.
        assertEquals(0, layout.findFirstCompletelyVisibleItemPosition());
        assertEquals(1f, layout.findViewByPosition(0).getScaleX(), 0.001f);
        assertEquals(0.9f, layout.findViewByPosition(1).getScaleX(), 0.001f);

        // The first auto play step, due at 1000 ms, has run and settled on page 1 by 1.9 s; the
        // next step, due at 2000 ms, has not run yet.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertEquals(1, layout.findFirstCompletelyVisibleItemPosition());
        assertEquals(1f, layout.findViewByPosition(1).getScaleX(), 0.001f);
        // After release, three more seconds leave the gallery on page 1.
        gallery.release();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, layout.findFirstCompletelyVisibleItemPosition());

        // Between page 1 and page 2, three tenths of the way.
        PageTransformer transformer = new PageTransformer();
        // A fresh transformer, never given setScale, still steps by 0.1 * 0.3 = 0.03, so its
        // default factor also gives these values: page 1 shrinks to 0.97 and page 2 grows to 0.93,
        // scaled from its bottom edge.
        transformer.transform(gallery, 1, 0.3f);
        assertEquals(0.97f, layout.findViewByPosition(1).getScaleX(), 0.001f);
        assertEquals(0.93f, layout.findViewByPosition(2).getScaleY(), 0.001f);
        assertEquals(layout.findViewByPosition(2).getHeight(), layout.findViewByPosition(2).getPivotY(), 0.001f);
        // Mode 1 gives page 1 0.93 and page 2 0.97, and also scales page 0 to 0.97.
        transformer.setMode(1);
        transformer.transform(gallery, 1, 0.3f);
        assertEquals(0.93f, layout.findViewByPosition(1).getScaleX(), 0.001f);
        assertEquals(0.97f, layout.findViewByPosition(2).getScaleY(), 0.001f);
        assertEquals(0.97f, layout.findViewByPosition(0).getScaleX(), 0.001f);
    }

    @Test
    public void blurSpreadsAnEdgeAndKeepsFlatAreas() {
        // A single row, black in pixels 0 to 9 and white in 10 to 19, so there is one sharp edge.
        Bitmap bitmap = Bitmap.createBitmap(20, 1, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++) {
            bitmap.setPixel(x, 0, x < 10 ? Color.BLACK : Color.WHITE);
        }
        // Radius 2 averages five pixels; on a one-pixel-high image the vertical pass sees only
        // clamped copies of the same pixel, so it leaves the row as it is.
        Bitmap blurred = new BlurTransformation(app, 2)
                .transform(app, BitmapResource.obtain(bitmap, Glide.get(app).getBitmapPool()), 20, 1).get();
        // Pixel 0 averages clamped copies of pixels 0, 1 and 2, all black, so it stays black;
        // pixel 19 stays white the same way.
        assertEquals(Color.BLACK, blurred.getPixel(0, 0));
        assertEquals(Color.WHITE, blurred.getPixel(19, 0));
        // Pixel 8 averages pixels 6 to 10, four black and one white: 255 / 5 = 51 per colour
        // channel.
        assertEquals(Color.rgb(51, 51, 51), blurred.getPixel(8, 0));
        // Pixel 10 averages pixels 8 to 12, two black and three white: 765 / 5 = 153.
        assertEquals(Color.rgb(153, 153, 153), blurred.getPixel(10, 0));
    }
}
