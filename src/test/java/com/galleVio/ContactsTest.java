/*
 * Checks the contacts tab of BaseTabActivity against the stub server, signed in as Alice. main()
 * puts the follows on the server, then signs in and starts the screen. The lists fill from
 * background calls, so tests wait with await on what names() reads. names() binds each row through
 * the adapter rather than reading laid-out children. Tests cover search filtering, the speakers
 * list following the server, opening profiles, the suggestion categories and the AddSpeaker
 * button.
 */
package com.galleVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.redcall.beans.UserBean;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import it.sephiroth.android.library.widget.HListView;

/** The contacts tab: audience, speakers and suggestions. */
public class ContactsTest extends AppTest {

	/**
	 * Every follow is made before signIn and start, so the server already holds it when the screen
	 * first loads its lists. Alice follows Bob, so Bob is her only speaker.
	 */
	private BaseTabActivity main() throws Exception {
		aliceAndHerAudience();
		follow(alice, bob);
		follow(bob, carol);
		follow(bob, dave);
		signIn(alice);
		return start(BaseTabActivity.class);
	}

	/** The names a list of user rows shows, in order. */
	private String names(ListView list) {
		StringBuilder names = new StringBuilder();
		// Starts after the header views and stops before the footer views. While no adapter is
		// set, the loop ends at once and the result is "".
		for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = row(list, i);
			// A row has up to four name slots. Only visible slots with text count, so a row with
			// three users gives "Bob Jones;Carol Jonas;Dave Miller;".
			for (int id : new int[] { R.id.inflateASObj1Name, R.id.inflateASObj2Name, R.id.inflateASObj3Name, R.id.inflateASObj4Name }) {
				TextView name = (TextView) row.findViewById(id);
				if (name != null && name.getVisibility() == View.VISIBLE && name.getText().length() > 0) {
					names.append(name.getText()).append(';');
				}
			}
		}
		return names.toString();
	}

	private ListView audience(BaseTabActivity activity) throws Exception {
		ListView list = (ListView) activity.findViewById(R.id.contactsAudienceList);
		// The list is empty until the background load has bound it.
		await(() -> names(list).length() > 0);
		return list;
	}

	@Test
	public void audienceListShowsTheFollowersInRows() throws Exception {
		ListView list = audience(main());
		assertEquals("Bob Jones;Carol Jonas;Dave Miller;", names(list));
		// Position 2 is the row that carries the section header, which shows the "all" string
		// while no group is chosen.
		assertEquals(list.getContext().getString(R.string.all), ((TextView) row(list, 2).findViewById(R.id.inflateASHeader)).getText().toString());
	}

	@Test
	public void localSearchNarrowsTheLists() throws Exception {
		BaseTabActivity activity = main();
		ListView list = audience(activity);
		EditText search = (EditText) list.findViewById(R.id.headerSearchEt);
		// A blank search is answered with a toast, not with a filtered list.
		search.setText(" ");
		awaitToast(activity.getString(R.string.enterSearchText));
		// The list is read without waiting, so filtering runs on the main thread. "jo" matches
		// Jones and Jonas in spite of the capital J.
		search.setText("jo");
		assertEquals("Bob Jones;Carol Jonas;", names(list));
		search.setText("Car");
		assertEquals("Carol Jonas;", names(list));
		search.setText("zed");
		awaitToast(activity.getString(R.string.noSearchDataFound));
		search.setText("");
		assertEquals("Bob Jones;Carol Jonas;Dave Miller;", names(list));

		// The speakers tab has its own search header, and a miss there shows the same toast.
		click(activity, R.id.contactSpeakerBtn);
		ListView speakers = (ListView) activity.findViewById(R.id.contactsSpeakersList);
		await(() -> names(speakers).equals("Bob Jones;"));
		((EditText) speakers.findViewById(R.id.headerSearchEt)).setText("zed");
		awaitToast(activity.getString(R.string.noSearchDataFound));
	}

	@Test
	public void speakersListFollowsTheServer() throws Exception {
		BaseTabActivity activity = main();
		click(activity, R.id.contactSpeakerBtn);
		ListView speakers = (ListView) activity.findViewById(R.id.contactsSpeakersList);
		await(() -> names(speakers).equals("Bob Jones;"));
		// An empty mode undoes the follow on the server only; the open screen is not told about
		// it.
		server.call(alice.id, "/membership", null, "resource_id", "" + bob.id, "mode", "");
		// Switching away and back makes the screen reload speakers. The list is looked up again
		// after the switch.
		click(activity, R.id.contactAudienceBtn);
		click(activity, R.id.contactSpeakerBtn);
		ListView again = (ListView) activity.findViewById(R.id.contactsSpeakersList);
		await(() -> names(again).equals(""));
	}

	@Test
	public void aSpeakerUnfollowedOnTheProfileLeavesTheList() throws Exception {
		BaseTabActivity activity = main();
		// Kept here because the start call below replaces controller with the profile's.
		ActivityController<?> mainScreen = controller;
		click(activity, R.id.contactSpeakerBtn);
		ListView speakers = (ListView) activity.findViewById(R.id.contactsSpeakersList);
		await(() -> names(speakers).equals("Bob Jones;"));
		row(speakers, 1).findViewById(R.id.inflateASObj1Image).performClick();
		// Paused as the platform would when the profile covers it. After resume the list is read
		// without waiting.
		mainScreen.pause();
		OtherUserProfile profile = start(OtherUserProfile.class, Shadows.shadowOf(activity).getNextStartedActivity());
		await(() -> profile.findViewById(R.id.otherUserAddBtn).isEnabled());
		click(profile, R.id.otherUserAddBtn);
		await(() -> "".equals(server.followStatus(alice.id, bob.id)));
		// The button turns enabled again once the unfollow call has finished, so resume sees the
		// finished state.
		await(() -> profile.findViewById(R.id.otherUserAddBtn).isEnabled());
		mainScreen.resume();
		assertEquals("", names(speakers));
	}

	@Test
	public void tappingAUserOpensTheProfile() throws Exception {
		BaseTabActivity activity = main();
		ListView list = audience(activity);
		// getChildAt reads a laid-out child, and the rect check makes sure a user could see the
		// picture. Child 3 holds the three followers, so its second slot is Carol.
		View picture = list.getChildAt(3).findViewById(R.id.inflateASObj2Image);
		assertTrue(picture.getGlobalVisibleRect(new Rect()));
		picture.performClick();
		Intent profile = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(OtherUserProfile.class.getName(), profile.getComponent().getClassName());
		assertEquals(carol.id, ((UserBean) profile.getSerializableExtra("profile")).getId());

		click(activity, R.id.contactSpeakerBtn);
		ListView speakers = (ListView) activity.findViewById(R.id.contactsSpeakersList);
		await(() -> names(speakers).equals("Bob Jones;"));
		row(speakers, 1).findViewById(R.id.inflateASObj1Image).performClick();
		// A speaker's profile is started without asking for a result, unlike the audience one.
		Intent speaker = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(bob.id, ((UserBean) speaker.getSerializableExtra("profile")).getId());
	}

	@Test
	public void suggestionsShowTheServersCategories() throws Exception {
		BaseTabActivity activity = main();
		click(activity, R.id.contactSuggestionBtn);
		// The suggestions list is the view of the "suggestions" child fragment inside the
		// "contacts" fragment.
		ListView list = (ListView) activity.getSupportFragmentManager().findFragmentByTag("contacts")
				.getChildFragmentManager().findFragmentByTag("suggestions").getView();
		await(() -> list.getAdapter().getCount() > 0);
		View popular = row(list, 0);
		assertEquals("Popular", ((TextView) popular.findViewById(R.id.inflateSuggestionHeader)).getText().toString());
		HListView users = (HListView) popular.findViewById(R.id.inflateSuggestionHorList);
		View first = users.getItemView(0);
		assertEquals("Carol Jonas", ((TextView) first.findViewById(R.id.inflateSuggestionUserName)).getText().toString());
		first.performClick();
		Intent profile = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(OtherUserProfile.class.getName(), profile.getComponent().getClassName());
		// Handing back result 2 for Carol's profile drops her from Popular. The row is rebound at
		// once, and Dave becomes first.
		Shadows.shadowOf(activity).receiveResult(profile, Activity.RESULT_OK, new Intent().putExtra("result", 2));
		View after = row(list, 0);
		assertEquals("Dave Miller", ((TextView) ((HListView) after.findViewById(R.id.inflateSuggestionHorList)).getItemView(0)
				.findViewById(R.id.inflateSuggestionUserName)).getText().toString());
	}

	@Test
	public void theButtonOnSpeakersAndSuggestionsOpensAddSpeaker() throws Exception {
		BaseTabActivity activity = main();
		click(activity, R.id.contactSpeakerBtn);
		// The same button opens AddSpeaker from both the speakers tab and the suggestions tab.
		click(activity, R.id.contactNotificationBtn);
		assertEquals(AddSpeaker.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		click(activity, R.id.contactSuggestionBtn);
		click(activity, R.id.contactNotificationBtn);
		assertEquals(AddSpeaker.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
