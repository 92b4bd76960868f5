/*
 * Robolectric tests of the Accounts screen: its empty state, how activated and pending accounts
 * are shown, reopening a stored activation link, and swipe-to-delete with its drawing and flush.
 * Each test stores its rows first, then builds the activity and waits for Room's LiveData to fill
 * the list before it acts.
 */
package com.melterix.android;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AccountsTest extends AppTestCase {

    /**
     * Waits until exactly rows items are laid out, with the empty text shown only when rows is 0;
     * open(2) therefore means two children with no_connection gone.
     */
    private RecyclerView open(int rows) throws Exception {
        Accounts accounts = Robolectric.buildActivity(Accounts.class).setup().get();
        RecyclerView list = accounts.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == rows
                && accounts.findViewById(R.id.no_connection).getVisibility() == (rows == 0 ? View.VISIBLE : View.GONE));
        return list;
    }

    @Test
    public void withoutAccountsShowsTheEmptyText() throws Exception {
        open(0);
    }

    @Test
    public void listsAccountsAndReopensTheStoredLink() throws Exception {
        storeAccount("a1", "Work", true);
        storeAccount("a2", "Pending", false);
        // The preference key carries the remote id, so this is the link that activating a2 should
        // open.
        prefs.edit().putString("link-a2", "https://www.powerlink.example/link/a2").commit();
        RecyclerView list = open(2);
        assertEquals("Work", ((TextView) list.getChildAt(0).findViewById(R.id.account_name)).getText().toString());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.activate_account).getVisibility());
        View activate = list.getChildAt(1).findViewById(R.id.activate_account);
        assertEquals(View.VISIBLE, activate.getVisibility());

        activate.performClick();
        // The click only records a service start. Running that start opens the stored link and
        // removes the preference, which is what the asserts check.
        runStartedServices();
        assertEquals("https://www.powerlink.example/link/a2", shadowOf(app).getNextStartedActivity().getDataString());
        assertNull(prefs.getString("link-a2", null));

        // The stored link is used up: a second try shows the error and drops the account.
        activate.performClick();
        runStartedServices();
        assertEquals(app.getString(R.string.message_confirm_error), notices.get(notices.size() - 1));
        // work runs the DAO call on the test worker instead of the main thread.
        assertNull(work(() -> db.accountDao().loadByRemoteId("a2")));
    }

    @Test
    public void swipingLeftShowsTheDeleteBackgroundAndFlushes() throws Exception {
        ChargeStatusAccount account = storeAccount("a1", "Work", true);
        RecyclerView list = open(1);
        // The screen's ItemTouchHelper is the list's first decoration. Its callback field is read
        // by reflection to reach the RecyclerItemTouchHelper directly.
        ItemTouchHelper touch = (ItemTouchHelper) list.getItemDecorationAt(0);
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        RecyclerItemTouchHelper swipe = (RecyclerItemTouchHelper) field.get(touch);
        RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(0));

        // A dX of -300 is a 300-pixel drag to the left while the user is active. The expected
        // background left edge, right minus 299, equals right + dX + 1.
        swipe.onChildDraw(new Canvas(), list, holder, -300, 0, ItemTouchHelper.ACTION_STATE_SWIPE, true);
        View item = holder.itemView;
        assertEquals(Color.RED, ((ColorDrawable) swipe.background).getColor());
        assertEquals(item.getRight() - 299, swipe.background.getBounds().left);
        assertEquals(item.getRight() - swipe.iconMargin, swipe.icon.getBounds().right);

        swipe.onSwiped(holder, ItemTouchHelper.LEFT);
        // peek leaves the intent recorded, so runStartedServices below still runs it.
        assertEquals("LinkService.FLUSH", shadowOf(app).peekNextStartedService().getAction());
        useServer();
        runStartedServices(); // the account is not in the service: its HTTP error is not shown
        assertNull(work(() -> db.accountDao().loadById(account.getId())));
        assertEquals(app.getString(R.string.message_flush_success), notices.get(0));
    }
}
