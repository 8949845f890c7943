/*
 * Robolectric tests that drive the video catalogue, its search filter, the video page, the package
 * and purchase screens and the play log through their real views, against the portal reached
 * through AppRunner. Each test builds the activities it needs, clicks views or calls the
 * pull-to-refresh callbacks directly, and passes started intents and results between activities by
 * hand with shadowOf, because Robolectric only records started activities and launches none.
 * Requests finish off the main thread, so list assertions follow a waitFor condition rather than a
 * fixed step. The static helpers at the end open the catalogue, reach into the tab fragments and
 * their adapters, and let the pager finish scrolling.
 */
package com.torrezo.edu;

import static com.torrezo.edu.AppRunner.fetch;
import static com.torrezo.edu.AppRunner.register;
import static com.torrezo.edu.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrezo.edu.activity.MainActivity;
import com.torrezo.edu.activity.user.MVideoBuyLogActivity;
import com.torrezo.edu.activity.user.MVideoPlaylistActivity;
import com.torrezo.edu.activity.user.MVideoStudyActivity;
import com.torrezo.edu.activity.video.SearchVideoActivity;
import com.torrezo.edu.activity.video.VideoPrePlayActivity;
import com.torrezo.edu.activity.video.fragment.TabFragment;
import com.torrezo.edu.activity.video.fragment.VideoFragmentActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.custom.selectview.CustomSelectView;
import com.torrezo.edu.entity.video.SelectItem;
import com.torrezo.edu.entity.video.VideoItem;
import com.torrezo.edu.media.IMediaPlayerActivity;
import com.torrezo.edu.util.SharedPreferencesUtils;
import com.viewpagerindicator.TabPageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppRunner.class)
public class VideosTest {

	@Test
	public void catalogueFromMoreTabListsFreeVideosPerTabAndPages() throws Exception {
		final VideoFragmentActivity act = openCatalogue();
		// Tab 0 is the one whose first page opens the filter; tab 2 is the one with enough videos
		// to need a second page.
		final TabFragment knows = tab(act, 0), exam = tab(act, 2);
		// count gives -1 until the tab has an adapter, so waiting for more than zero waits for
		// both the adapter and its first rows.
		waitFor(() -> count(knows) > 0);
		// only the free videos of the tab (video 2 is paid)
		assertEquals(Arrays.asList("一元二次方程求根"), names(knows));
		assertEquals("免费视频", text(act, R.id.search_keyword));
		// the first page of the knowledge tab opens the filter by itself, with the levels of jv_subject
		Intent filter = shadowOf(act).getNextStartedActivity();
		assertEquals(SearchVideoActivity.class.getName(), filter.getComponent().getClassName());
		assertEquals(74, filter.getIntExtra("pagecid", 0));
		// Index 1 of the level list is the level that is clicked in the filter test below.
		assertEquals("物理", filter.<SelectItem>getParcelableArrayListExtra("level_list_key").get(1).getName());

		// the third tab, picked on the indicator, holds 9 free videos: 8 a page
		ViewGroup tabs = (ViewGroup) ((TabPageIndicator) act.findViewById(R.id.indicator)).getChildAt(0);
		// The indicator keeps its tab views inside its first child, so child 2 is the third tab's
		// label.
		tabs.getChildAt(2).performClick();
		// Each tab switch records another filter start, now carrying the third tab's pagecid.
		assertEquals(75, shadowOf(act).getNextStartedActivity().getIntExtra("pagecid", 0));
		// Paging trace: page 1 gives 8 rows, the pull up adds page 2 with the one left (9), a
		// further pull up finds nothing more and only shows the toast, and a pull down reloads
		// page 1 alone (back to 8).
		waitFor(() -> count(exam) == 8);
		exam.onPullUpToRefresh(null);
		waitFor(() -> count(exam) == 9);
		exam.onPullUpToRefresh(null);
		assertEquals("已加载全部！", ShadowToast.getTextOfLatestToast());
		exam.onPullDownToRefresh(null);
		waitFor(() -> count(exam) == 8);
		// The count falling back to 8 with the same first item shows that the reload replaced the
		// rows instead of appending to them.
		assertEquals("考场作文第8讲", names(exam).get(0));
	}

	@Test
	public void filterByLevelClassAndKnowledgeOrKeywordReloadsFromPageOne() throws Exception {
		final VideoFragmentActivity act = openCatalogue();
		final TabFragment knows = tab(act, 0);
		waitFor(() -> count(knows) > 0);
		Intent request = shadowOf(act).getNextStartedActivity();
		// The recorded intent is used to build the filter, so it sees the same extras the
		// catalogue sent.
		final SearchVideoActivity search = Robolectric.buildActivity(SearchVideoActivity.class, request).setup().get();
		// The class row stays hidden until a level is picked.
		assertEquals(View.GONE, search.findViewById(R.id.classkind_layout).getVisibility());
		((CustomSelectView) search.findViewById(R.id.level_view)).getChildAt(1).performClick();
		final CustomSelectView classes = (CustomSelectView) search.findViewById(R.id.classkind_view);
		waitFor(() -> classes.getChildCount() > 0);
		assertEquals("高一", ((TextView) classes.getChildAt(0).findViewById(R.id.select_name)).getText().toString());
		classes.getChildAt(0).performClick();
		final CustomSelectView know = (CustomSelectView) search.findViewById(R.id.knowkind_view);
		waitFor(() -> know.getChildCount() > 0);
		// Choosing a knowledge item is the last step, so the filter finishes with RESULT_OK
		// straight away.
		know.getChildAt(0).performClick();
		assertTrue(search.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());

		// the tab had paged on; the filter asks page 1 again and finds the paid video
		knows.onPullUpToRefresh(null);
		// The filter's result intent is handed back as if the catalogue's onActivityResult had
		// been called by the system.
		shadowOf(act).receiveResult(request, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		waitFor(() -> names(knows).equals(Arrays.asList("牛顿第二定律")));
		// The keyword label joins the class, level and knowledge names, separated by spaces.
		assertEquals("高一 物理 牛顿运动定律", text(act, R.id.search_keyword));

		// 筛选 opens it again with the choice kept; a keyword
		act.findViewById(R.id.filter_layout).performClick();
		request = shadowOf(act).getNextStartedActivity();
		SearchVideoActivity search2 = Robolectric.buildActivity(SearchVideoActivity.class, request).setup().get();
		// The earlier level choice comes back in the new request, so the class row is shown from
		// the start.
		assertEquals(View.VISIBLE, search2.findViewById(R.id.classkind_layout).getVisibility());
		((TextView) search2.findViewById(R.id.search_edittext)).setText("方程");
		search2.findViewById(R.id.search_btn).performClick();
		// The result code is taken from the filter instead of being fixed, so a keyword search
		// must itself return a code the catalogue accepts.
		shadowOf(act).receiveResult(request, shadowOf(search2).getResultCode(), shadowOf(search2).getResultIntent());
		waitFor(() -> names(knows).equals(Arrays.asList("一元二次方程求根")));
		assertEquals("关键词：方程", text(act, R.id.search_keyword));

		// "other" goes back to the free list
		act.findViewById(R.id.filter_layout).performClick();
		request = shadowOf(act).getNextStartedActivity();
		SearchVideoActivity search3 = Robolectric.buildActivity(SearchVideoActivity.class, request).setup().get();
		search3.findViewById(R.id.select_other_layout).performClick();
		shadowOf(act).receiveResult(request, shadowOf(search3).getResultCode(), shadowOf(search3).getResultIntent());
		assertEquals("免费视频", text(act, R.id.search_keyword));
		// Choosing "other" clears the list at once, before the reload arrives, so the count is 0
		// here and not the old rows.
		assertEquals(0, count(knows));
		waitFor(() -> names(knows).equals(Arrays.asList("一元二次方程求根")));
	}

	@Test
	public void videoPageFromTheGridPraisesSharesAndPlays() throws Exception {
		// register returns the phone number that login then uses.
		AppRunner.login(register(3), "123456");
		final VideoFragmentActivity act = openCatalogue();
		final TabFragment knows = tab(act, 0);
		waitFor(() -> count(knows) > 0);
		// Drops the filter start recorded on the first page, so the next started activity is the
		// one opened from the grid.
		shadowOf(act).getNextStartedActivity();
		GridView grid = ((PullToRefreshGridView) knows.getView().findViewById(R.id.pulltorefreshgrid)).getRefreshableView();
		// Position 0 of the grid is the free video, which opens with videoid 1.
		grid.performItemClick(null, 0, 0);
		Intent open = shadowOf(act).getNextStartedActivity();
		assertEquals(1, open.getIntExtra("videoid", 0));
		final VideoPrePlayActivity page = Robolectric.buildActivity(VideoPrePlayActivity.class, open).setup().get();
		waitFor(() -> text(page, R.id.player_title).equals("一元二次方程求根"));
		assertEquals("配方法与公式法", text(page, R.id.player_introduction));
		assertTrue(text(page, R.id.player_release_time).startsWith("播放次数："));
		// opening the page counts as a play of the account
		String token = (String) SharedPreferencesUtils.getParam(page, "token", "");
		// The token saved at login lets fetch read the account's play log from the portal.
		assertTrue(fetch(Constant.BASE_URL + "jv_playlog", token).contains("一元二次方程求根"));

		// The count is read first so the test does not depend on how many praises the video
		// already had.
		final int praises = Integer.parseInt(text(page, R.id.player_praise_count));
		page.findViewById(R.id.player_praise).performClick();
		waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(String.valueOf(praises + 1), text(page, R.id.player_praise_count));
		page.findViewById(R.id.player_praise).performClick();
		waitFor(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		// A second praise from the same account is refused, and the count stays at praises + 1.
		assertEquals(String.valueOf(praises + 1), text(page, R.id.player_praise_count));

		page.findViewById(R.id.player_share).performClick();
		// Sharing goes through a chooser, which wraps the real ACTION_SEND intent in EXTRA_INTENT.
		Intent send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("[一元二次方程求根] http://www.edu-video.example/download?id=1"));

		page.findViewById(R.id.player_parse).performClick();
		Intent play = shadowOf(page).getNextStartedActivity();
		IMediaPlayerActivity player = Robolectric.buildActivity(IMediaPlayerActivity.class, play).setup().get();
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.surface_view));
		assertEquals("http://www.school-portal.example/upload/video/1.mp4", video.getVideoURIString());
		// The START state shows the player called start on the view, and not only set its URI.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void packagesShowCountsOpenTheUnpaidBuyPageAndListRecordedPurchases() throws Exception {
		String phone = register(3);
		AppRunner.login(phone, "123456");
		final MVideoStudyActivity study = Robolectric.buildActivity(MVideoStudyActivity.class).setup().get();
		final LinearLayout rows = (LinearLayout) study.findViewById(R.id.video_package_list);
		// Both the rows and the count text are awaited, so neither of the assertions that follow
		// runs before its data has been shown.
		waitFor(() -> rows.getChildCount() == 3 && text(study, R.id.video_count).length() > 0);
		assertEquals("可观看视频数：0", text(study, R.id.video_count));
		assertEquals("购买视频数：0", text(study, R.id.video_count_buy));
		// In each package row, child 0 is the name, child 2 the price and child 6 the buy button.
		LinearLayout first = (LinearLayout) rows.getChildAt(0);
		assertEquals("初中数学套餐", ((TextView) first.getChildAt(0)).getText().toString());
		assertEquals("30元", ((TextView) first.getChildAt(2)).getText().toString());
		assertEquals("9.9元", ((TextView) ((LinearLayout) rows.getChildAt(2)).getChildAt(2)).getText().toString());
		first.getChildAt(6).performClick();
		Intent buy = shadowOf(study).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		// The buy button opens the order page in a browser; fetching it without a token shows the
		// order is not paid.
		assertTrue(fetch(buy.getDataString(), "").contains("未支付"));

		study.findViewById(R.id.video_buyLogs_layout).performClick();
		Intent logIntent = shadowOf(study).getNextStartedActivity();
		// With no purchases the log shows its end-of-list layout with the empty tip.
		final MVideoBuyLogActivity empty = Robolectric.buildActivity(MVideoBuyLogActivity.class, logIntent).setup().get();
		waitFor(() -> empty.findViewById(R.id.over_tag_layout).getVisibility() == View.VISIBLE);
		assertEquals("您还没有购买过视频学习!", text(empty, R.id.like_tip));

		AppRunner.portal().recordPurchase(phone, 2);
		// A fresh activity is built because the one above already loaded the empty log; the same
		// intent is used again.
		final MVideoBuyLogActivity log = Robolectric.buildActivity(MVideoBuyLogActivity.class, logIntent).setup().get();
		final LinearLayout bought = (LinearLayout) log.findViewById(R.id.video_buylog_list);
		waitFor(() -> bought.getChildCount() == 1);
		ViewGroup row = (ViewGroup) bought.getChildAt(0);
		assertEquals("高中物理套餐", ((TextView) row.getChildAt(2)).getText().toString());
		assertEquals("50元", ((TextView) row.getChildAt(4)).getText().toString());
		final MVideoStudyActivity again = Robolectric.buildActivity(MVideoStudyActivity.class).setup().get();
		// After buying the package recorded above, both counts move from 0 to 20.
		waitFor(() -> text(again, R.id.video_count).equals("可观看视频数：20"));
		assertEquals("购买视频数：20", text(again, R.id.video_count_buy));
	}

	@Test
	public void playLogPagesTheVideosTheAccountOpened() throws Exception {
		AppRunner.login(register(3), "123456");
		String token = (String) SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), "token", "");
		// Fetching each of the 9 videos with the account's token counts as one play each, giving 9
		// play-log entries, one page of 8 and a second of 1.
		for (int id = 1; id <= 9; id++)
			fetch("http://www.edu-video.example/jv_video?id=" + id, token);
		MVideoStudyActivity study = Robolectric.buildActivity(MVideoStudyActivity.class).setup().get();
		study.findViewById(R.id.video_playlist_layout).performClick();
		final MVideoPlaylistActivity log = Robolectric.buildActivity(MVideoPlaylistActivity.class,
				shadowOf(study).getNextStartedActivity()).setup().get();
		final ListView list = ((PullToRefreshListView) log.findViewById(R.id.video_playlist)).getRefreshableView();
		// the list view adds the pull header and footer to the rows
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8 + 2);
		// Position 0 is the pull header, so position 1 is the first played video.
		assertEquals("考场作文第5讲", row(list, 1, R.id.playlist_title));
		assertEquals("已播放次数：1", row(list, 1, R.id.playlist_count));
		log.onPullUpToRefresh(null);
		waitFor(() -> list.getAdapter().getCount() == 9 + 2);
		// Position 9 is the ninth and last entry, on the second page.
		assertEquals("一元二次方程求根", row(list, 9, R.id.playlist_title));
		log.onPullUpToRefresh(null);
		assertEquals("已加载全部！", ShadowToast.getTextOfLatestToast());
		log.onPullDownToRefresh(null);
		waitFor(() -> list.getAdapter().getCount() == 8 + 2);
		// a failed reload ends its pull, and the next pull asks for its page again
		final PullToRefreshListView pull = (PullToRefreshListView) log.findViewById(R.id.video_playlist);
		AppRunner.portalDown(() -> {
			// setRefreshing(false) puts the view into its refreshing state without scrolling, so
			// the failed reload has a pull to end.
			pull.setRefreshing(false);
			log.onPullDownToRefresh(pull);
			waitFor(() -> !pull.isRefreshing());
		});
		// If the failed reload had moved the page on, this pull would append page 2 and give 9 +
		// 2; 8 + 2 shows page 1 was asked for again.
		log.onPullUpToRefresh(null);
		waitFor(() -> list.getAdapter().getCount() == 8 + 2);
	}

	@Test
	public void catalogueRules() throws Exception {
		// the filter's checkbox stops it opening by itself
		VideoFragmentActivity first = openCatalogue();
		final TabFragment firstTab = tab(first, 0);
		waitFor(() -> count(firstTab) > 0);
		SearchVideoActivity search = Robolectric.buildActivity(SearchVideoActivity.class,
				shadowOf(first).getNextStartedActivity()).setup().get();
		// The checkbox choice must outlast this activity, since it is checked on the new catalogue
		// opened next.
		search.findViewById(R.id.select_other_checkbox).performClick();

		// A second catalogue is needed to see the setting act from the first page onward.
		final VideoFragmentActivity act = openCatalogue();
		final TabFragment knows = tab(act, 0);
		waitFor(() -> count(knows) > 0);
		ViewGroup tabs = (ViewGroup) ((TabPageIndicator) act.findViewById(R.id.indicator)).getChildAt(0);
		tabs.getChildAt(2).performClick();
		// Switching tabs scrolls the pager smoothly, so it is settled before tab 2's list is
		// awaited.
		settle(act);
		final TabFragment exam = tab(act, 2);
		waitFor(() -> count(exam) == 8);
		// No filter was started, either on the first page or on the tab switch.
		assertNull(shadowOf(act).getNextStartedActivity());
		// back on the first tab its list is shown once, not appended again
		tabs.getChildAt(0).performClick();
		settle(act);
		assertTrue(knows.getView() != null);
		// lets any request the new view sent come back
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One row, not two, shows the returning view did not append its page to the rows it
		// already had.
		assertEquals(Arrays.asList("一元二次方程求根"), names(knows));

		// More: free videos after a keyword search, then the packages
		act.findViewById(R.id.filter_layout).performClick();
		Intent request = shadowOf(act).getNextStartedActivity();
		search = Robolectric.buildActivity(SearchVideoActivity.class, request).setup().get();
		((TextView) search.findViewById(R.id.search_edittext)).setText("力学");
		search.findViewById(R.id.search_btn).performClick();
		shadowOf(act).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		waitFor(() -> names(knows).equals(Arrays.asList("牛顿第二定律")));
		// right_button opens the More menu; row 0 goes back to the free videos, row 1 to the
		// packages.
		act.findViewById(R.id.right_button).performClick();
		menu().getChildAt(0).performClick();
		// The label changes at once, while the list is awaited below.
		assertEquals("免费视频", text(act, R.id.search_keyword));
		waitFor(() -> names(knows).equals(Arrays.asList("一元二次方程求根")));
		act.findViewById(R.id.right_button).performClick();
		menu().getChildAt(1).performClick();
		assertEquals(MVideoStudyActivity.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void filterRefusesAnEmptyKeyword() throws Exception {
		// Built with no intent, the filter still accepts a keyword search.
		SearchVideoActivity search = Robolectric.buildActivity(SearchVideoActivity.class).setup().get();
		search.findViewById(R.id.search_btn).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// An empty keyword gives a dialog and leaves the filter open with no result.
		assertEquals("请输入关键词！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.context)).getText().toString());
		assertFalse(search.isFinishing());
	}

	@Test
	public void videoPageErrors() throws Exception {
		// logged out, praising is refused with the portal's message
		final VideoPrePlayActivity page = Robolectric.buildActivity(VideoPrePlayActivity.class,
				new Intent().putExtra("videoid", 3)).setup().get();
		// No login happens in this test, so the praise below is made logged out.
		waitFor(() -> text(page, R.id.player_title).equals("单词记忆方法"));
		String praises = text(page, R.id.player_praise_count);
		page.findViewById(R.id.player_praise).performClick();
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		// The refused praise leaves the count unchanged.
		assertEquals(praises, text(page, R.id.player_praise_count));
		// More: the packages
		page.findViewById(R.id.right_layout).performClick();
		menu().getChildAt(0).performClick();
		assertEquals(MVideoStudyActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		// an unknown video: the message, and share, praise and play stay inert
		final VideoPrePlayActivity missing = Robolectric.buildActivity(VideoPrePlayActivity.class,
				new Intent().putExtra("videoid", 999)).setup().get();
		// Video 999 is not on the portal, so the page shows the portal's message instead of a
		// title.
		waitFor(() -> "视频不存在".equals(ShadowToast.getTextOfLatestToast()));
		missing.findViewById(R.id.player_share).performClick();
		missing.findViewById(R.id.player_parse).performClick();
		// Neither share nor play started an activity, so both stay off until a video has loaded.
		assertNull(shadowOf(missing).getNextStartedActivity());
	}

	@Test
	public void packagesLoggedOutShowOnlyTheListAndTips() throws Exception {
		// The portal is set up with no login, so the screen loads as a visitor.
		AppRunner.portal();
		final MVideoStudyActivity study = Robolectric.buildActivity(MVideoStudyActivity.class).setup().get();
		final LinearLayout rows = (LinearLayout) study.findViewById(R.id.video_package_list);
		waitFor(() -> rows.getChildCount() == 3);
		assertEquals("清华视频学习套餐", text(study, R.id.title_tv_title));
		assertEquals("注：套餐购买后一年内有效", text(study, R.id.video_package_note));
		assertEquals(View.VISIBLE, study.findViewById(R.id.video_tips_layout).getVisibility());
		// All three account sections stay hidden, leaving only the package list and the tips.
		for (int id : new int[] { R.id.video_count_layout, R.id.video_buyLogs_layout, R.id.video_playlist_layout })
			assertEquals(View.GONE, study.findViewById(id).getVisibility());
	}

	// ---- helpers ----

	/** Opens the catalogue as the More tab's 精品课程 entry does. */
	static VideoFragmentActivity openCatalogue() throws Exception {
		AppRunner.portal();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab5).performClick();
		// The More tab fills in its entries after the click, so the entry is awaited before it is
		// clicked.
		waitFor(() -> main.findViewById(R.id.more_layout3) != null);
		main.findViewById(R.id.more_layout3).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		// The intent is checked and then used to build the catalogue, because the click only
		// records it.
		assertEquals(VideoFragmentActivity.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(VideoFragmentActivity.class, open).setup().get();
	}

	/** Lets the pager's smooth scroll end, as drawing frames would. */
	static void settle(VideoFragmentActivity act) {
		ViewPager pager = (ViewPager) act.findViewById(R.id.pager);
		// 20 rounds of 50 ms give a second of main-looper time, and computeScroll after each round
		// moves the scroller on as a drawn frame would.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			pager.computeScroll();
		}
	}

	static TabFragment tab(VideoFragmentActivity act, int index) {
		// Reads the fragment list kept by the activity's pager adapter; index 0 is the first tab.
		return (TabFragment) act.adapter.mFragments.get(index);
	}

	static int count(TabFragment tab) {
		// -1 stands for no adapter yet, which keeps it apart from an adapter that holds no rows
		// (0).
		return tab.getmVideoAdapter() == null ? -1 : tab.getmVideoAdapter().getCount();
	}

	static List<String> names(TabFragment tab) {
		List<String> l = new ArrayList<String>();
		// Needs the adapter to exist; callers first wait on count, which returns -1 until then.
		for (int i = 0; i < tab.getmVideoAdapter().getCount(); i++)
			l.add(((VideoItem) tab.getmVideoAdapter().getItem(i)).getName());
		return l;
	}

	static String row(ListView list, int position, int id) {
		// Builds a fresh row view for the position with no view to reuse, so positions include the
		// header row.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** The rows of the drop-down menu shown last. */
	static ViewGroup menu() {
		// Only the most recently shown popup is returned, so a menu must be opened right before
		// this is called.
		return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

}
