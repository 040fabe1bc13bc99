/*
 * Checks the group strip and the follow requests on the audience tab of BaseTabActivity, with
 * Robolectric's native graphics mode. audience() puts Alice's followers and groups on the server,
 * signs her in and starts the screen. It keeps the activity and the audience list in fields that
 * every helper reads. strip() and tiles() read the horizontal row of group tiles. names() and
 * header() read the member rows and the header, and server lookups check what each action changed.
 */
package com.galleVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import it.sephiroth.android.library.widget.HListView;
import stubserver.StubServer;

/** Groups and requests of the audience tab. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupsTest extends AppTest {

	private BaseTabActivity activity;
	private ListView list;

	private void audience(boolean privateProfile, String... groups) throws Exception {
		aliceAndHerAudience();
		// Set before signIn, which stores profileStatus == 1 as the signed-in user's private flag.
		alice.profileStatus = privateProfile ? 1 : 0;
		for (String group : groups) {
			// Creating a group answers with a VALUE array whose first object holds the new id.
			// That id is used to put Bob and Dave in the group, the ids joined by a comma.
			long id = server.call(alice.id, "/group", null, "group_name", group, "mode", "create").getJSONArray("VALUE").getJSONObject(0).getLong("id");
			server.call(alice.id, "/grouporgan", null, "gid", "" + id, "resource_id", bob.id + "," + dave.id, "mode", "manage", "group_owner", "" + alice.id);
		}
		signIn(alice);
		activity = start(BaseTabActivity.class);
		list = (ListView) activity.findViewById(R.id.contactsAudienceList);
		await(() -> !names().isEmpty());
	}

	private HListView strip() {
		// Idles the looper first so that pending binds and layouts land. Only laid-out children
		// are searched, so the result is null if the strip row is off screen.
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < list.getChildCount(); i++) {
			HListView strip = (HListView) list.getChildAt(i).findViewById(R.id.inflateAudienceFirstHorList);
			if (strip != null) {
				return strip;
			}
		}
		return null;
	}

	private String tiles() {
		StringBuilder names = new StringBuilder();
		// Walks the tiles until getItemView returns null, calling strip() afresh each time. With
		// one group this gives "All;Friends;New group;".
		for (int i = 0; strip().getItemView(i) != null; i++) {
			names.append(((TextView) strip().getItemView(i).findViewById(R.id.inflateGroupNameTv)).getText()).append(';');
		}
		return names.toString();
	}

	private String names() {
		StringBuilder names = new StringBuilder();
		// Skips positions 0 and 1 and the last position. Rows whose slot block is hidden are
		// skipped, and any visible slot counts, even one without text.
		for (int i = 2; i < list.getAdapter().getCount() - 1; i++) {
			View row = row(list, i);
			if (row.findViewById(R.id.inflateASObjects).getVisibility() != View.VISIBLE) {
				continue;
			}
			for (int id : new int[] { R.id.inflateASObj1Name, R.id.inflateASObj2Name, R.id.inflateASObj3Name, R.id.inflateASObj4Name }) {
				TextView name = (TextView) row.findViewById(id);
				if (name.getVisibility() == View.VISIBLE) {
					names.append(name.getText()).append(';');
				}
			}
		}
		return names.toString();
	}

	private String header() {
		return ((TextView) row(list, 2).findViewById(R.id.inflateASHeader)).getText().toString();
	}

	/**
	 * Works on the dialog shown last. It types the name and presses OK.
	 */
	private Dialog nameDialog(String name) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.dialogForgotEmailEt)).setText(name);
		dialog.findViewById(R.id.dialogForgotOkBtn).performClick();
		return dialog;
	}

	private Set<Long> members(String group) {
		// The members of Alice's group on the server, by group name; null if no such group.
		return server.groupsOf(alice.id).get(group);
	}

	@Test
	public void aGroupsTileShowsItsMembers() throws Exception {
		audience(false, "Friends");
		await(() -> tiles().equals("All;Friends;New group;"));
		// Tapping a group's tile filters the rows to its members and shows its name in the header.
		strip().getItemView(1).performClick();
		assertEquals("Friends", header());
		assertEquals("Bob Jones;Dave Miller;", names());
		strip().getItemView(0).performClick();
		assertEquals("Bob Jones;Carol Jonas;Dave Miller;", names());
	}

	@Test
	public void theLastTileCreatesAGroup() throws Exception {
		audience(false);
		await(() -> tiles().equals("All;New group;"));
		strip().getItemView(1).performClick();
		// The blank name is refused, so the tile has to be tapped again to reopen the dialog.
		nameDialog(" ");
		awaitToast(activity.getString(R.string.groupNameInvalid));
		strip().getItemView(1).performClick();
		nameDialog("Family");
		await(() -> tiles().equals("All;Family;New group;"));
		assertTrue(server.groupsOf(alice.id).containsKey("Family"));
	}

	@Test
	public void renameAndDeleteByLongPress() throws Exception {
		audience(false, "Friends");
		await(() -> tiles().equals("All;Friends;New group;"));
		strip().getItemView(1).performClick();
		// A long press opens the edit dialog of that group.
		strip().getItemView(1).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogEditGroupNameBtn).performClick();
		nameDialog("Friends");
		// Submitting the current name gives a toast and no server call.
		awaitToast(activity.getString(R.string.groupNameNotChanged));
		// renamed from the whole audience, which stays shown
		strip().getItemView(0).performClick();
		strip().getItemView(1).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogEditGroupNameBtn).performClick();
		nameDialog("Old friends");
		await(() -> tiles().equals("All;Old friends;New group;"));
		assertEquals("Bob Jones;Carol Jonas;Dave Miller;", names());
		assertTrue(server.groupsOf(alice.id).containsKey("Old friends"));

		strip().getItemView(1).performLongClick();
		// After a delete, the strip and the server lose the group and the header falls back to
		// "all".
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogEditGroupDeleteBtn).performClick();
		await(() -> tiles().equals("All;New group;"));
		assertTrue(server.groupsOf(alice.id).isEmpty());
		assertEquals(activity.getString(R.string.all), header());
	}

	@Test
	public void aGroupsPictureIsChanged() throws Exception {
		audience(false, "Friends");
		await(() -> tiles().equals("All;Friends;New group;"));
		strip().getItemView(1).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogEditGroupPictureBtn).performClick();
		// pickPhoto answers the chooser, the gallery and the crop screen. The server then stores
		// an image ending in .jpg, and the tile loads it as a bitmap.
		pickPhoto(activity);
		await(() -> server.groupImage(alice.id, "Friends").endsWith(".jpg"));
		await(() -> ((ImageView) strip().getItemView(1).findViewById(R.id.inflateGroupImage)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void addAndRemoveMembers() throws Exception {
		audience(false, "Friends");
		await(() -> tiles().equals("All;Friends;New group;"));
		strip().getItemView(1).performClick();
		// the groups row is bound after the header, as a scroll back up does
		View header = row(list, 2);
		row(list, 1);
		// The plus on the header starts adding, and the list then shows only non-members, here
		// Carol.
		header.findViewById(R.id.inflateASPlus).performClick();
		assertEquals("Carol Jonas;", names());
		// the words are those of the done and cancel art, with no "+" or "-" over them
		assertEquals("", ((TextView) row(list, 2).findViewById(R.id.inflateASPlus)).getText().toString() + ((TextView) row(list, 2).findViewById(R.id.inflateASMinus)).getText());
		// Confirming with nothing selected gives a toast.
		row(list, 2).findViewById(R.id.inflateASPlus).performClick();
		awaitToast(activity.getString(R.string.noMemberSelected));

		row(list, 2).findViewById(R.id.inflateASPlus).performClick();
		// Carol is the only non-member, so position 3's first slot selects her, and the second
		// plus confirms.
		row(list, 3).findViewById(R.id.inflateASObj1Image).performClick();
		row(list, 2).findViewById(R.id.inflateASPlus).performClick();
		await(() -> members("Friends").size() == 3);
		await(() -> names().equals("Bob Jones;Carol Jonas;Dave Miller;") && header().equals("Friends"));

		// The minus starts removing; position 3's first slot is then Bob, and plus confirms.
		row(list, 2).findViewById(R.id.inflateASMinus).performClick();
		row(list, 3).findViewById(R.id.inflateASObj1Image).performClick();
		row(list, 2).findViewById(R.id.inflateASPlus).performClick();
		// Set equality ignores order, so the LinkedHashSet matches any set of Carol and Dave.
		await(() -> members("Friends").equals(new LinkedHashSet<Long>(Arrays.asList(carol.id, dave.id))));
		await(() -> names().equals("Carol Jonas;Dave Miller;"));
	}

	@Test
	public void requestsAreAcceptedOrRejected() throws Exception {
		audience(true);
		// Erin and Fred follow after the screen has loaded, so it has not yet seen them.
		StubServer.User erin = server.addUser("Erin", "Brown", "erin@mail.example", "password1", false);
		StubServer.User fred = server.addUser("Fred", "White", "fred@mail.example", "password1", false);
		follow(erin, alice);
		follow(fred, alice);
		// Switching tabs and back makes the screen reload the request count.
		click(activity, R.id.contactAudienceBtn);
		click(activity, R.id.contactSpeakerBtn);
		click(activity, R.id.contactAudienceBtn);
		await(() -> "2".equals(text(activity, R.id.contactRequestCount)));
		// A width above zero shows the count badge was laid out.
		assertTrue(activity.findViewById(R.id.contactRequestCount).getWidth() > 0);
		// On the audience tab this button opens the request list.
		click(activity, R.id.contactNotificationBtn);
		ListView requests = (ListView) activity.findViewById(R.id.requestList);
		await(() -> requests.getAdapter() != null && requests.getAdapter().getCount() == 2);
		View reject = requests.getChildAt(0).findViewById(R.id.inflateRequestRejectBtn);
		// The reject button has to fit inside the list's width.
		assertTrue(reject.getWidth() > 0 && reject.getRight() <= requests.getWidth());
		row(requests, 0).findViewById(R.id.inflateRequestAcceptBtn).performClick();
		// Accepting sets Erin's status on the server to "0". The audience list is then looked up
		// again and shows her.
		await(() -> "0".equals(server.followStatus(erin.id, alice.id)));
		list = (ListView) activity.findViewById(R.id.contactsAudienceList);
		await(() -> names().contains("Erin Brown;"));
		// Fred's request is now in row 0, and rejecting it leaves no status on the server.
		row(requests, 0).findViewById(R.id.inflateRequestRejectBtn).performClick();
		awaitToast(activity.getString(R.string.requestRejected));
		assertEquals("", server.followStatus(fred.id, alice.id));

		// After two presses, with no request left, the screen shows the no-pending toast.
		click(activity, R.id.contactNotificationBtn);
		click(activity, R.id.contactNotificationBtn);
		awaitToast(activity.getString(R.string.noPendingRequest));
	}
}
