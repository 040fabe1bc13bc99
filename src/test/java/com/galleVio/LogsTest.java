/*
 * Fills the logs tab from the stub server with one missed, one received and one sent message, then
 * checks row texts, the reload after a server-side delete, and which rows open ActivityIncoming.
 * logs() creates the messages in that order, and the list shows them newest first: sent at 0,
 * received at 1, missed at 2. Both tests start from logs() and read rows through the text helper.
 */
package com.galleVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.app.redcall.beans.GallevioBean;

import org.junit.Test;
import org.robolectric.Shadows;

/** The logs tab. */
public class LogsTest extends AppTest {

	private BaseTabActivity activity;
	/**
	 * Server ids of the three messages logs() creates.
	 */
	private long missed, played, sent;

	private ListView logs() throws Exception {
		alice = server.addUser("Alice", "Smith", "alice@mail.example", "password1", false);
		bob = server.addUser("Bob", "Jones", "bob@mail.example", "password1", false);
		follow(alice, bob);
		follow(bob, alice);
		missed = server.call(bob.id, "/gallevio", new byte[] { 1 }, "resource_id", "" + alice.id).getJSONObject("VALUE").getLong("gallevio");
		played = server.call(bob.id, "/gallevio", new byte[] { 2 }, "resource_id", "" + alice.id).getJSONObject("VALUE").getLong("gallevio");
		// Setting status "0" on the second message makes it a received row; the first stays
		// missed.
		server.call(alice.id, "/gallevio/put", null, "id", "" + played, "resource_id", "" + bob.id, "status", "0");
		sent = server.call(alice.id, "/gallevio", new byte[] { 3 }, "resource_id", "" + bob.id).getJSONObject("VALUE").getLong("gallevio");
		signIn(alice);
		activity = start(BaseTabActivity.class);
		click(activity, R.id.contactLogsBtn);
		ListView list = (ListView) activity.findViewById(R.id.contactsLogsList);
		// Three log rows plus one extra adapter item.
		await(() -> list.getAdapter().getCount() == 3 + 1);
		return list;
	}

	private String text(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	@Test
	public void logsShowSentReceivedAndMissedRows() throws Exception {
		ListView list = logs();
		assertEquals(activity.getString(R.string.logSentText), text(list, 0, R.id.inflateLogsTv));
		assertEquals(activity.getString(R.string.logReceivedText) + " Bob Jones", text(list, 1, R.id.inflateLogsTv));
		assertEquals("Bob Jones " + activity.getString(R.string.logMissedText), text(list, 2, R.id.inflateLogsTv));
		// Every row shows a time.
		for (int i = 0; i < 3; i++) {
			assertFalse(text(list, i, R.id.inflateLogsTimeTv).isEmpty());
		}

		server.deleteMessage(played);
		// Leaving the tab and coming back reloads the logs: now two rows plus the extra item, with
		// the missed row moved up to position 1.
		click(activity, R.id.contactContactsBtn);
		click(activity, R.id.contactLogsBtn);
		ListView again = (ListView) activity.findViewById(R.id.contactsLogsList);
		await(() -> again.getAdapter().getCount() == 2 + 1);
		assertEquals("Bob Jones " + activity.getString(R.string.logMissedText), text(again, 1, R.id.inflateLogsTv));
	}

	@Test
	public void aMissedRowOpensTheIncomingScreenToPlay() throws Exception {
		ListView list = logs();
		list.performItemClick(row(list, 0), 0, 0);
		// The sent row at position 0 starts nothing.
		assertTrue(Shadows.shadowOf(activity).getNextStartedActivityForResult() == null);
		list.performItemClick(row(list, 2), 2, 0);
		Intent incoming = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ActivityIncoming.class.getName(), incoming.getComponent().getClassName());
		// The logs tab passes "from" false, unlike a push start.
		assertFalse(incoming.getBooleanExtra("from", true));
		assertEquals(missed, ((GallevioBean) incoming.getSerializableExtra("gallevio")).getId());
	}
}
