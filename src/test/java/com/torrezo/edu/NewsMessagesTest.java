/*
 * Drives MainActivity's news tab (LearningInfoFragment), the news detail page and its comments
 * (LearnInfoDetailActivity), and the messages tab (MessCenterFragment, MsgDetailActivity) through
 * Robolectric against the portal AppRunner starts. It checks list contents, paging, tag filtering,
 * comment posting and the unread badge. start() and openTab set the shared controller and main
 * fields, so helpers using main are valid only after one of them. Row helpers read the adapter
 * wrapped inside the HeaderViewListAdapter, so header views never count as rows; header() and
 * withText search them separately. Every asynchronous load is awaited with AppRunner.waitFor on a
 * row count, field or toast.
 */
package com.torrezo.edu;

import static com.torrezo.edu.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrezo.edu.activity.MainActivity;
import com.torrezo.edu.activity.user.LearnInfoDetailActivity;
import com.torrezo.edu.activity.user.LearningInfoFragment;
import com.torrezo.edu.activity.user.MessCenterFragment;
import com.torrezo.edu.activity.user.MsgDetailActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The news tab, a news item with its comments, the messages tab. */
@RunWith(AppRunner.class)
public class NewsMessagesTest {

	/**
	 * The eight titles expected on the first news page, in list order. Tests compare against it
	 * after a reload to prove the list was replaced, not appended to.
	 */
	private static final List<String> NEWS_PAGE1 = Arrays.asList("和父母好好沟通", "番茄工作法", "高考数学压轴题思路",
			"考试焦虑怎么办", "错题本怎么用", "高考志愿填报指南", "英语单词记忆法", "考前如何调整心态");

	/**
	 * Set by start(). Only the messages badge test uses it, to pause and resume MainActivity.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	// ---- news tab ----

	@Test
	public void newsTabListsNewestNewsAndARowOpensIt() throws Exception {
		openTab(R.id.tab2, "tab2");
		ListView list = list(R.id.learn_list);
		waitFor(() -> rows(list) > 0);
		assertEquals(NEWS_PAGE1, texts(list, R.id.learn_info_title));

		// Row 0 is the first title in NEWS_PAGE1; its id travels as the string extra newsid, here
		// "9".
		click(list, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(LearnInfoDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("9", open.getStringExtra("newsid"));
	}

	@Test
	public void newsPullUpAppendsTheNextPageAndPullDownStartsAgain() throws Exception {
		LearningInfoFragment news = openTab(R.id.tab2, "tab2");
		ListView list = list(R.id.learn_list);
		// The first page holds eight items and the next page only one, so a second pull up finds
		// nothing more.
		waitFor(() -> rows(list) == 8);
		news.onPullUpToRefresh(null);
		waitFor(() -> rows(list) == 9);
		assertEquals("高考复习三步走", texts(list, R.id.learn_info_title).get(8));

		// everything is there: the user is told
		news.onPullUpToRefresh(null);
		// This toast is read without waiting, so the fragment must show it at once rather than
		// after a request.
		assertEquals("已加载全部！", ShadowToast.getTextOfLatestToast());

		news.onPullDownToRefresh(null);
		waitFor(() -> rows(list) == 8);
		assertEquals(NEWS_PAGE1, texts(list, R.id.learn_info_title));

		// a login change reloads the first page rather than appending the next
		news.onPullUpToRefresh(null);
		waitFor(() -> rows(list) == 9);
		// Arrives while nine rows are shown; the fragment must drop back to the eight rows of page
		// one.
		main.sendBroadcast(new Intent(Constant.ACTION_LOGIN_STATUS));
		waitFor(() -> rows(list) == 8);
		assertEquals(NEWS_PAGE1, texts(list, R.id.learn_info_title));
	}

	@Test
	public void aFailedNewsPageIsAskedForAgainByTheNextPull() throws Exception {
		AppRunner.portalDown(() -> {
			LearningInfoFragment news = openTab(R.id.tab2, "tab2");
			// The test leaves the down block only once the fragment's pagenumber field reads 1.
			waitFor(() -> news.pagenumber == 1);
		});
		// pulling up before any page came neither crashes nor skips the first page
		ListView list = list(R.id.learn_list);
		((LearningInfoFragment) main.getSupportFragmentManager().findFragmentByTag("tab2")).onPullUpToRefresh(null);
		waitFor(() -> rows(list) == 8);
		assertEquals(NEWS_PAGE1, texts(list, R.id.learn_info_title));
	}

	@Test
	public void hotTagsAndTheTagChooserFilterTheNews() throws Exception {
		LearningInfoFragment news = openTab(R.id.tab2, "tab2");
		ListView list = list(R.id.learn_list);
		waitFor(() -> rows(list) > 0);

		// the hot tags head the list (心理辅导 is not hot); tapping one filters by it
		View hot = list.getAdapter().getView(list.getHeaderViewsCount() - 1, null, list);
		assertNull(withText(hot, "心理辅导"));
		withText(hot, "高考").performClick();
		waitFor(() -> texts(list, R.id.learn_info_title)
				.equals(Arrays.asList("高考数学压轴题思路", "高考志愿填报指南", "高考复习三步走")));

		// the chooser lists every tag after "全部", the current filter marked
		news.getView().findViewById(R.id.right_layout).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup tags = (ViewGroup) popup.getContentView().findViewById(R.id.learn_tag_view);
		// Four children: "全部" plus the three tags. They may fill in asynchronously, hence the
		// wait.
		waitFor(() -> tags.getChildCount() == 4);
		assertEquals(Arrays.asList("全部", "高考", "学习方法", "心理辅导"), texts(tags));
		// The current filter, "高考", is drawn in 0xffffffff and the others in 0xff555555.
		assertEquals(0xffffffff, ((TextView) withText(tags, "高考")).getCurrentTextColor());
		assertEquals(0xff555555, ((TextView) withText(tags, "全部")).getCurrentTextColor());

		((View) withText(tags, "心理辅导").getParent()).performClick();
		assertFalse(popup.isShowing());
		waitFor(() -> texts(list, R.id.learn_info_title)
				.equals(Arrays.asList("和父母好好沟通", "考试焦虑怎么办", "考前如何调整心态")));

		// "全部" drops the filter
		news.getView().findViewById(R.id.right_layout).performClick();
		// The chooser was opened a second time, so the latest popup is a new window.
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((View) withText(popup.getContentView(), "全部").getParent()).performClick();
		waitFor(() -> texts(list, R.id.learn_info_title).equals(NEWS_PAGE1));
	}

	// ---- a news item and its comments ----

	@Test
	public void newsPageShowsTheItemAndASentCommentGoesOnTop() throws Exception {
		// Posting needs a logged-in user; this account's comments are expected under the name
		// "芳芳".
		AppRunner.login("13800000003", "123456");
		openTab(R.id.tab2, "tab2");
		ListView news = list(R.id.learn_list);
		waitFor(() -> rows(news) > 0);
		click(news, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		LearnInfoDetailActivity detail = Robolectric.buildActivity(LearnInfoDetailActivity.class, open).setup().get();
		ListView list = list(detail, R.id.list);
		// The item's title, name, tags and body live in header views, not rows, so they are read
		// through header().
		waitFor(() -> "和父母好好沟通".equals(text(list, R.id.learn_info_detail_title)));
		assertEquals("心理老师", text(list, R.id.learn_info_detail_name));
		assertEquals("心理辅导", ((TextView) ((ViewGroup) header(list, R.id.learn_info_detail_tags)).getChildAt(0)).getText());
		WebView body = (WebView) header(list, R.id.learn_info_detailview);
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("说出感受，也听听他们的想法。"));

		detail.findViewById(R.id.tv_comment).performClick();
		assertEquals(View.GONE, detail.findViewById(R.id.tv_comment).getVisibility());
		EditText box = (EditText) detail.findViewById(R.id.et_sendmessage);
		// System.nanoTime makes the text unique, so the comment found on the fresh page below is
		// the one this run sent.
		String words = "说得好 " + System.nanoTime();
		box.performClick();
		box.setText(words);
		detail.findViewById(R.id.btn_send).performClick();
		// The box must be emptied as soon as send is pressed, before the reply.
		assertEquals("", box.getText().toString());
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		// the new comment is the only row: the "no comments" line has gone
		assertEquals(1, rows(list));
		assertEquals(Arrays.asList(words), texts(list, R.id.learn_info_answer_c));
		assertEquals("芳芳", texts(list, R.id.learn_info_answer_name).get(0));

		// the portal kept it: a fresh page lists it first
		LearnInfoDetailActivity again = Robolectric.buildActivity(LearnInfoDetailActivity.class, open).setup().get();
		ListView list2 = list(again, R.id.list);
		waitFor(() -> "和父母好好沟通".equals(text(list2, R.id.learn_info_detail_title)));
		assertEquals(words, texts(list2, R.id.learn_info_answer_c).get(0));
	}

	@Test
	public void newsPageRefusesEmptyCommentsAndShowsFailureReplies() throws Exception {
		// Starts the portal without logging in, so the send below is refused.
		AppRunner.portal();
		LearnInfoDetailActivity detail = openNews("8");
		ListView list = list(detail, R.id.list);
		waitFor(() -> "番茄工作法".equals(text(list, R.id.learn_info_detail_title)));
		// no comments: one "暂无评论" row, no divider under the item
		assertEquals(1, rows(list));
		// With no comments, the wrapped adapter holds a single placeholder row that is itself a
		// TextView.
		assertEquals("暂无评论", ((TextView) wrapped(list).getView(0, null, list)).getText());
		assertEquals(View.GONE, header(list, R.id.learn_info_line).getVisibility());

		// The box is still empty, so the refusal toast must appear at once.
		detail.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入发送内容", ShadowToast.getTextOfLatestToast());

		// logged out: the portal's refusal is shown and nothing is added
		((EditText) detail.findViewById(R.id.et_sendmessage)).setText("我也来说");
		detail.findViewById(R.id.btn_send).performClick();
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, rows(list));

		// An id the portal does not know yields an error toast instead of a page.
		openNews("999");
		waitFor(() -> "资讯不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	// ---- messages tab ----

	@Test
	public void messagesTabClearsTheUnreadCountAndARowOpensTheMessage() throws Exception {
		AppRunner.portal();
		Context app = RuntimeEnvironment.getApplication();
		// The unread count is stored before MainActivity is built, so the badge must show it on
		// startup.
		SharedPreferencesUtils.setMsgNum(app, 3);
		start();
		TextView badge = (TextView) main.findViewById(R.id.main_msg_number);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", badge.getText().toString());

		main.findViewById(R.id.tab4).performClick();
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("tab4") instanceof MessCenterFragment);
		// Opening the messages tab must reset the stored count to 0.
		assertEquals(0, SharedPreferencesUtils.getMsgNum(app));
		ListView list = list(R.id.messcenter_list);
		waitFor(() -> rows(list) == 8);
		assertEquals("高考百日誓师", texts(list, R.id.messcenter_title).get(0));
		assertEquals("2024-04-01 08:00", texts(list, R.id.messcenter_time).get(0));

		click(list, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(MsgDetailActivity.class.getName(), open.getComponent().getClassName());
		MsgDetailActivity page = Robolectric.buildActivity(MsgDetailActivity.class, open).setup().get();
		assertEquals("消息中心", ((TextView) page.findViewById(R.id.title_tv_title)).getText().toString());
		// The detail page loads a URL from the intent; its path and query identify message 10.
		String url = shadowOf((WebView) page.findViewById(R.id.detail_webView)).getLastLoadedUrl();
		assertEquals("/yzzxapp/msg_view", new URL(url).getPath());
		assertEquals("id=10", new URL(url).getQuery());
		String html;
		// The page is fetched straight from the portal to check that the URL serves the message
		// body.
		try (InputStream in = new URL(url).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(url, html.contains("百日冲刺资料已发布。"));

		// back on the main screen the badge is gone
		controller.pause().resume();
		assertEquals(View.INVISIBLE, badge.getVisibility());
	}

	@Test
	public void messagesPullUpAddsPagesAndEachRowOpensItsOwnMessage() throws Exception {
		MessCenterFragment messages = openTab(R.id.tab4, "tab4");
		ListView list = list(R.id.messcenter_list);
		waitFor(() -> rows(list) == 8);
		messages.onPullUpToRefresh(null);
		// The second messages page holds two items, giving ten rows.
		waitFor(() -> rows(list) == 10);
		assertEquals("欢迎使用学习助手", texts(list, R.id.messcenter_title).get(9));

		// rows of both pages open their own message
		click(list, 0);
		// Row 0 belongs to page one and row 9 to page two; each row's url extra must end with its
		// own message id.
		assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").endsWith("msg_view?id=10"));
		click(list, 9);
		assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").endsWith("msg_view?id=1"));

		messages.onPullUpToRefresh(null);
		assertEquals("已加载全部！", ShadowToast.getTextOfLatestToast());

		messages.onPullDownToRefresh(null);
		waitFor(() -> rows(list) == 8);
		assertEquals("高考百日誓师", texts(list, R.id.messcenter_title).get(0));
	}

	@Test
	public void aFailedMessagesPullEndsItsSpinnerAndTheNextPullGetsThatPage() throws Exception {
		MessCenterFragment messages = openTab(R.id.tab4, "tab4");
		ListView list = list(R.id.messcenter_list);
		waitFor(() -> rows(list) == 8);
		PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.messcenter_list);
		AppRunner.portalDown(() -> {
			// as a pull up released by the user
			pull.setRefreshing(false);
			messages.onPullUpToRefresh(pull);
			waitFor(() -> !pull.isRefreshing());
		});
		// The failed pull must not have advanced the page, so this pull fetches page two and gives
		// ten rows.
		messages.onPullUpToRefresh(pull);
		waitFor(() -> rows(list) == 10);
	}

	// ---- helpers ----

	/** Starts the app and clicks a bottom tab, as a person would; returns that tab's fragment. */
	@SuppressWarnings("unchecked")
	private <F extends Fragment> F openTab(int tab, String tag) throws Exception {
		start();
		main.findViewById(tab).performClick();
		// Tab fragments appear after the click rather than inside it, so the lookup waits for the
		// tag.
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return (F) main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private void start() {
		AppRunner.portal();
		// setup() takes the activity through create, start, resume and visible before main is
		// read.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	private LearnInfoDetailActivity openNews(String newsid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LearnInfoDetailActivity.class);
		return Robolectric.buildActivity(LearnInfoDetailActivity.class, intent.putExtra("newsid", newsid)).setup().get();
	}

	private ListView list(int id) {
		return list(main, id);
	}

	private static ListView list(android.app.Activity activity, int id) {
		// The layout id names the PullToRefreshListView; the ListView that holds the adapter is
		// inside it.
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	private static ListAdapter wrapped(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static int rows(ListView list) {
		return wrapped(list).getCount();
	}

	/** Clicks the row of adapter item i, past the list's header views. */
	private static void click(ListView list, int i) {
		// Adapter position is offset past the header views; the view argument is null and the id
		// is 0.
		list.performItemClick(null, list.getHeaderViewsCount() + i, 0);
	}

	/** The text each row shows in the given view. */
	private static List<String> texts(ListView list, int id) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < rows(list); i++) {
			// Passing null as convertView inflates a fresh row. Rows without the id are skipped,
			// so the result can be shorter than rows(list).
			View row = wrapped(list).getView(i, null, list).findViewById(id);
			if (row != null)
				l.add(((TextView) row).getText().toString());
		}
		return l;
	}

	private static List<String> texts(ViewGroup group) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++)
			l.add(((TextView) group.getChildAt(i).findViewById(R.id.select_name)).getText().toString());
		return l;
	}

	/** A view inside one of the list's header views. */
	private static View header(ListView list, int id) {
		for (int i = 0; i < list.getHeaderViewsCount(); i++) {
			// Only positions below the header count are searched, so rows are never matched.
			View v = list.getAdapter().getView(i, null, list).findViewById(id);
			if (v != null)
				return v;
		}
		return null;
	}

	private static String text(ListView list, int id) {
		View v = header(list, id);
		return v == null ? null : ((TextView) v).getText().toString();
	}

	/**
	 * Depth-first search that returns the first TextView whose text equals the argument, or null
	 * if none does.
	 */
	private static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
