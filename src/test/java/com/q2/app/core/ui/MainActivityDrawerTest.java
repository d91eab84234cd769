package com.q2.app.core.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.q2.app.core.R;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.*;
import com.q2.app.core.models.DrawerItem;
import com.q2.app.core.online.WebFragment;
import com.q2.q2_ui_components.theme.AppColors;
import com.q2.q2_ui_components.theme.Theme;
import com.q2.q2_ui_components.widgets.q2ad.Q2AdModel;
import com.q2.q2_ui_components.widgets.q2drawer.*;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Issue 7: the drawer menu, its badges and colours, and the ads in it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDrawerTest {
    private static final String MENU = "[{route:'dashboard',shortName:'dashboard',displayText:'Home',icon:'home'},"
            + "{route:'messages',shortName:'messages',displayText:'Messages',cssClass:'message-center',unreadCount:2},"
            + "{shortName:'money',displayText:'Money',unreadCount:1,children:["
            + "{route:'transfers',shortName:'transfers',displayText:'Transfers'},"
            + "{route:'messages',shortName:'mail',displayText:'Secure mail'},"
            + "{route:'bills',shortName:'bills',displayText:'Bills',showOnMobile:false}]},"
            + "{route:'hidden',shortName:'hidden',displayText:'Hidden',showOnMobile:false}]";

    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Q2Drawer drawer;

    @Before
    public void setUp() {
        ObserverBus.getInstance().postStickyToDefault(new DrawerEvent(DrawerEvent.Action.ADD,
                Arrays.asList(new Gson().fromJson(MENU, DrawerItem[].class))));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        drawer = activity.binding.drawer;
        idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Also ends the drawer's slide, which runs only when the view draws. */
    private void idle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (activity != null) {
                activity.binding.drawerLayout.computeScroll();
            }
        }
    }

    private void post(Object event) {
        ObserverBus.getInstance().postToDefault(event);
        idle();
    }

    private static String badge(View row) {
        TextView badge = row.findViewById(R.id.q2_drawer_item_badge);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    private Q2DrawerItem item(String route) {
        return drawer.findItemsByRoute(route).get(0);
    }

    private boolean drawerOpen() {
        return activity.binding.drawerLayout.isDrawerOpen(Gravity.START);
    }

    @Test
    public void stickyMenuIsBuiltAndATapNavigatesToTheItem() {
        assertEquals("Home", drawer.selectedItem.getTitle().getText().toString());
        assertEquals(2, drawer.findItemsByRoute("messages").size());
        assertTrue(drawer.findItemsByRoute("bills").isEmpty() && drawer.findItemsByRoute("hidden").isEmpty());
        assertEquals("2", badge(item("messages")));
        assertEquals("Messages, 0 unread messages", item("messages").getTitle().getContentDescription());
        Q2DrawerItemGroup money = drawer.findGroupByRoute("transfers").get(0);
        assertEquals("1", badge(money));
        assertNull(activity.getDrawerItemByRoute("hidden"));

        post(new DrawerEvent(DrawerEvent.Action.OPEN));
        assertTrue(drawerOpen());
        money.getChildAt(0).performClick();
        assertTrue(money.isExpanded());
        item("transfers").performClick();
        idle();
        assertSame(item("transfers"), drawer.selectedItem);
        assertFalse(drawerOpen());
        assertTrue(shadowOf(WebFragment.mWebView).getLastLoadedUrl().endsWith("#/transfers"));

        item("dashboard").performClick();
        assertFalse(money.isExpanded());
        activity.navigateHome();
        idle();
        assertEquals("dashboard", activity.getDrawerItemByRoute("dashboard").getShortName());
        assertTrue(shadowOf(WebFragment.mWebView).getLastLoadedUrl().endsWith("#/dashboard"));
    }

    @Test
    public void unreadCountShowsOnTheMessagesItemsAndGroups() {
        post(new UpdateUnreadCountEvent(5));
        assertEquals("5", badge(drawer.findItemsByRoute("messages").get(1)));
        assertEquals("5", badge(drawer.findGroupByRoute("messages").get(0)));
        post(new UpdateUnreadCountEvent(-3));
        assertEquals("", badge(item("messages")));
    }

    @Test
    public void themeChangeRecoloursDrawerAndStatusBar() {
        assertEquals(app.getColor(R.color.menu), ((ColorDrawable) drawer.getBackground()).getColor());
        assertEquals(app.getColor(R.color.menu_cell_selected_text_color), drawer.selectedItem.getTitle().getCurrentTextColor());
        post(new ThemeRefreshEvent(false));
        assertEquals(app.getColor(R.color.menu), ((ColorDrawable) drawer.getBackground()).getColor());

        post(new ThemeRefreshEvent(true));
        AppColors colors = Theme.getThemeColors(app);
        assertEquals(Color.parseColor(colors.menuBackground), ((ColorDrawable) drawer.getBackground()).getColor());
        assertEquals(Color.parseColor(colors.headerBackgroundColor), activity.getWindow().getStatusBarColor());
    }

    @Test
    public void adShowsWhileTheDrawerIsOpenAndATapOpensItsTarget() {
        activity.onQ2AdReceived(new ArrayList<>());
        assertNull(activity.q2AdView);
        activity.onQ2AdReceived(new ArrayList<>(Arrays.asList(new Gson().fromJson(
                "[{id:'a1',title:'Save more',text:'Open a savings account',targetUrl:'https://127.0.0.1/save'}]",
                Q2AdModel[].class))));
        assertEquals(View.GONE, activity.q2AdView.getVisibility());

        post(new DrawerEvent(DrawerEvent.Action.OPEN));
        assertEquals(View.VISIBLE, activity.q2AdView.getVisibility());
        activity.q2AdView.performClick();
        assertEquals("window.open(\"https://127.0.0.1/save\", '__blank');",
                shadowOf(WebFragment.mWebView).getLastEvaluatedJavascript());
        assertEquals(1, app.getSharedPreferences("q2_ads", Context.MODE_PRIVATE).getInt("clicks_a1", 0));

        activity.binding.drawerLayout.closeDrawer(Gravity.START);
        idle();
        assertEquals(View.GONE, activity.q2AdView.getVisibility());
    }
}
