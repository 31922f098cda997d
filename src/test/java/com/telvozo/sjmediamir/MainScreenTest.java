package com.telvozo.sjmediamir;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.slidingmenu.jeremyfeinstein.lib.SlidingMenu;
import com.telvozo.sjmediamir.async_tasks.ThreadPoolManager;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.start.StartApp;
import com.telvozo.sjmediamir.ui.MainSlidePager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen of a main.xml with a side menu (menu_type "sliding_menu") and a two-page slider:
 * the slider's pager and timer, the side menu that SlidingMenuActivity puts behind the content, and
 * the item that the next screen gets through the intent OnClickHelper makes.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private SlidingMenu slidingMenu;

    @Before
    public void setUp() throws Exception {
        TestContent.start("main.xml", "slider.xml");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        slidingMenu = main.getSlidingMenu();
        // the slider file's update comes back and sets the pager's pages anew
        ThreadPoolExecutor executor = ThreadPoolManager.getInstance().getThreadPoolExecutor();
        StartApp.waitFor(() -> executor.getActiveCount() == 0 && executor.getQueue().isEmpty(), 10000);
        StartApp.idle();
    }

    @After
    public void tearDown() {
        controller.pause();
    }

    @Test
    public void swipeTurnsTheSlideAndTheTimerWrapsToTheFirst() throws Exception {
        MainSlidePager pager = (MainSlidePager) main.findViewById(R.id.pager);
        assertEquals(2, pager.getChildCount());
        assertEquals(0, pager.getCurrentItem());

        long time = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f, from = pager.getWidth() * 0.8f, to = pager.getWidth() * 0.2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++)
            pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 * i, MotionEvent.ACTION_MOVE,
                    from + (to - from) * i / 10, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, to, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(pager.getWidth() > 0);
        assertEquals(pager.getWidth(), pager.getScrollX());

        // five seconds after the page change the timer turns the last slide to the first
        StartApp.waitFor(() -> pager.getCurrentItem() == 0, 15000);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void toggleOpensTheSideMenuAndBackClosesItBeforeLeaving() {
        View toggle = main.findViewById(R.id.menu_toggle);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        assertFalse(slidingMenu.isMenuShowing());

        toggle.performClick();
        assertTrue(slidingMenu.isMenuShowing());
        assertEquals(View.VISIBLE, slidingMenu.getMenu().getVisibility());

        main.onBackPressed();
        assertFalse(slidingMenu.isMenuShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void sideMenuItemReachesTheScreenItOpens() {
        main.showSlidingMenu();
        ListView list = (ListView) slidingMenu.getMenu().findViewById(R.id.slidingmenumain);
        list.getAdapter().getView(0, null, list).performClick();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SubMenuActivity screen = Robolectric.buildActivity(SubMenuActivity.class, next).setup().get();
        Item item = screen.getItemByIntent();
        assertEquals("again", item.getId());
        assertEquals(Item.TYPE_SUBMENU, item.getType());
        assertEquals(0xffff0000, (int) item.getTextColor());
        assertEquals("main.xml", item.getParentFileName());
        assertEquals("main.xml", screen.getFileNameByIntent());
        assertEquals("Again", screen.getActionBar().getTitle().toString());
    }
}
