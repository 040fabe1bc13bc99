/*
 * Starts BaseTabActivity for a signed-in user and checks tab switching by fragment tag, the
 * missed-count badge, and which tab the "from" extra selects. main() builds the user and the start
 * intent shared by the tab tests; missedBadgeCountsAndClearsOnLogs builds its own fixtures because
 * it needs messages on the server before sign-in.
 */
package com.galleVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.app.redcall.fragments.ContactsFragment;
import com.app.redcall.fragments.LogsFragment;
import com.app.redcall.fragments.RecordingBaseFragment;

import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;

/** The main screen: tabs and the missed-message badge. */
public class MainScreenTest extends AppTest {

	private BaseTabActivity main(boolean fromNotification) throws Exception {
		alice = server.addUser("Alice", "Smith", "alice@mail.example", "password1", false);
		signIn(alice);
		// "from" true stands for a start from a notification and opens the logs tab.
		return start(BaseTabActivity.class, new Intent(RuntimeEnvironment.getApplication(), BaseTabActivity.class).putExtra("from", fromNotification));
	}

	private Fragment tab(BaseTabActivity activity, String tag) {
		// Null when that tab's fragment was never added.
		return activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void tabsSwitch() throws Exception {
		BaseTabActivity activity = main(false);
		assertTrue(tab(activity, "contacts") instanceof ContactsFragment);
		click(activity, R.id.contactRecordingBtn);
		assertTrue(tab(activity, "recording") instanceof RecordingBaseFragment);
		assertTrue(tab(activity, "recording").isVisible());
		click(activity, R.id.contactLogsBtn);
		assertTrue(tab(activity, "logs") instanceof LogsFragment);
		assertTrue(tab(activity, "logs").isVisible());
		click(activity, R.id.contactContactsBtn);
		assertTrue(tab(activity, "contacts").isVisible());
	}

	@Test
	public void missedBadgeCountsAndClearsOnLogs() throws Exception {
		alice = server.addUser("Alice", "Smith", "alice@mail.example", "password1", false);
		bob = server.addUser("Bob", "Jones", "bob@mail.example", "password1", false);
		follow(alice, bob);
		for (int i = 0; i < 2; i++) {
			server.call(bob.id, "/gallevio", new byte[] { 1, 2, 3 }, "resource_id", "" + alice.id);
		}
		signIn(alice);
		BaseTabActivity activity = start(BaseTabActivity.class);
		// The badge starts at 2, one for each message sent before sign-in.
		await(() -> "2".equals(text(activity, R.id.missedCountTv)));
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("missed").putExtra("count", 1));
		// LocalBroadcastManager delivers through the main looper, so the broadcast reaches the
		// badge only after idling; count 1 takes it from 2 to 3.
		ShadowLooper.idleMainLooper();
		assertEquals("3", text(activity, R.id.missedCountTv));
		click(activity, R.id.contactLogsBtn);
		// Opening logs hides the badge.
		assertEquals(View.GONE, activity.findViewById(R.id.missedCountTv).getVisibility());
	}

	@Test
	public void fromANotificationOpensOnLogs() throws Exception {
		BaseTabActivity activity = main(true);
		assertTrue(tab(activity, "logs").isVisible());
	}
}
