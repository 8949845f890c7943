/*
 * Robolectric tests that drive the app's study-circle features against a portal reached through
 * AppRunner. The features covered are the circles tab, the join list, a circle's question page,
 * asking with a photo, answer details, the user's own questions and replies, and a member's
 * profile. Each test first sets a login state: logged out, a fixed teacher account, or a fresh
 * student from student(). It then builds activities, clicks views, and follows each started intent
 * by building the next activity from next(). Because replies arrive asynchronously, checks poll
 * with waitFor. Server state is read directly through fetch and json with the session token. The
 * static CircleMainFragment.UPDATE_DATA flag is cleared before an action and checked after it.
 */
package com.torrezo.edu;

import static com.torrezo.edu.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;
import com.torrezo.edu.activity.MainActivity;
import com.torrezo.edu.activity.QuncatWebActivity;
import com.torrezo.edu.activity.ShowBigImageActivity;
import com.torrezo.edu.activity.user.CircleMainFragment;
import com.torrezo.edu.activity.user.FriendCenterActivity;
import com.torrezo.edu.activity.user.LearnInfoDetailActivity;
import com.torrezo.edu.activity.user.LoginActivity;
import com.torrezo.edu.activity.user.MyQuestionActivity;
import com.torrezo.edu.activity.user.MyReplayActivity;
import com.torrezo.edu.activity.user.QunCatActivity;
import com.torrezo.edu.activity.user.QunCatAddActivity;
import com.torrezo.edu.activity.user.QunCatQuestionActivity;
import com.torrezo.edu.activity.user.QunCatQuestionDetailActivity;
import com.torrezo.edu.activity.user.StudentCenterActivity;
import com.torrezo.edu.activity.user.TeacherInfoDetailsActivity;
import com.torrezo.edu.activity.video.VideoPrePlayActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.entity.answer.Answer;
import com.torrezo.edu.entity.user.QunCatDetailAnswer;
import com.torrezo.edu.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Runs every test under AppRunner, whose static login, register, fetch, portal and waitFor members
 * the helpers below depend on.
 */
@RunWith(AppRunner.class)
public class CirclesTest {

	@Test
	public void circlesTabOpensBannersAndCirclesAndSendsTheLoggedOutToLogin() throws Exception {
		final MainActivity main = main();
		final ViewPager banners = (ViewPager) main.findViewById(R.id.productVp);
		// The banner pager only gets an adapter once the banner reply has arrived, so a tap before
		// this would find no pages to instantiate.
		waitFor(() -> banners.getAdapter() != null);
		// The recommended list shows the portal's three circles in this order; later
		// position-based clicks on this list rely on that order.
		assertEquals(Arrays.asList("高考冲刺", "数学天地", "英语角"), names(list(main, R.id.recommendListView)));
		// banners: type 1 video, 2 teacher, 3 news, named by bizid
		assertEquals(1, tapBanner(main, banners, 1, VideoPrePlayActivity.class).getIntExtra("videoid", 0));
		// The extras differ in type: the video page gets an int videoid, while the teacher and
		// news pages get string ids, so each is read with its own getter.
		assertEquals("1", tapBanner(main, banners, 3, TeacherInfoDetailsActivity.class).getStringExtra("mid"));
		assertEquals("1", tapBanner(main, banners, 5, LearnInfoDetailActivity.class).getStringExtra("newsid"));

		// the empty "mine" tab asks to log in
		assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());
		((ViewGroup) main.findViewById(R.id.button_layout)).getChildAt(1).performClick();
		// The second child of button_layout switches to the user's own circles; with no login, its
		// empty view is this hint.
		TextView hint = (TextView) main.findViewById(R.id.no_list_text);
		assertTrue(hint.isShown());
		assertEquals("当前还没有登录,点击登录", text(hint));
		// Both the hint and the add button lead to LoginActivity; opened() consumes each started
		// intent, so the second check cannot pass on the first one.
		hint.performClick();
		opened(main, LoginActivity.class);
		main.findViewById(R.id.mCatAdd).performClick();
		opened(main, LoginActivity.class);

		// Position 2 is the third recommended circle; the intent carries both its id (3) and its
		// name.
		list(main, R.id.recommendListView).performItemClick(null, 2, 2);
		Intent circle = opened(main, QunCatActivity.class);
		assertEquals(3, circle.getIntExtra("qunid", 0));
		assertEquals("英语角", circle.getStringExtra("qunname"));
	}

	@Test
	public void askingIsForStudentsAndMineFollowsTheLogin() throws Exception {
		// Logs in a fixed account that already belongs to two circles and is treated as a
		// lecturer.
		AppRunner.login("13800000002", "123456");
		MainActivity teacher = main();
		assertEquals(Arrays.asList("高考冲刺", "数学天地"), names(list(teacher, R.id.myListView)));
		// For a lecturer the add button only toasts and starts nothing, which is why next()
		// returns null here.
		teacher.findViewById(R.id.mCatAdd).performClick();
		assertEquals("您是讲师，去回答问题吧", ShadowToast.getTextOfLatestToast());
		assertNull(next(teacher));

		// student() replaces the lecturer session with a new student who has joined nothing. The
		// mine tab therefore shows the empty hint, and the add button opens the ask form.
		student();
		MainActivity main = main();
		((ViewGroup) main.findViewById(R.id.button_layout)).getChildAt(1).performClick();
		TextView hint = (TextView) main.findViewById(R.id.no_list_text);
		assertTrue(hint.isShown());
		assertEquals("还没有加入任何学习圈", text(hint));
		main.findViewById(R.id.mCatAdd).performClick();
		opened(main, QunCatQuestionActivity.class);
	}

	@Test
	public void joiningAndLeavingInTheCircleListUpdatesTheCirclesTab() throws Exception {
		String token = student();
		// The controller is kept so the main activity can later be paused and resumed; the test
		// expects the tab to reload at resume when UPDATE_DATA was set.
		ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = mainController.get();
		waitFor(() -> list(main, R.id.myListView).getAdapter() != null);
		main.findViewById(R.id.mAddQunCat).performClick();
		final QunCatAddActivity add = start(QunCatAddActivity.class, next(main));
		final ListView left = (ListView) add.findViewById(R.id.quncat_listview_left);
		final ListView right = (ListView) add.findViewById(R.id.quncat_listview_right);
		// Categories on the left and the first category's circles on the right both come from the
		// network, so both counts are polled.
		waitFor(() -> left.getAdapter().getCount() == 2 && right.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("高考冲刺", "数学天地"), texts(right, R.id.quancat_circle_title));

		// Cleared before the action so the following assert proves this join set the flag, not an
		// earlier one.
		CircleMainFragment.UPDATE_DATA = false;
		joinIcon(right, 1).performClick();
		// joinIcon is re-read on every poll because rows may be rebuilt. The null check covers a
		// row that is not yet available, and the poll needs both the server membership and the
		// quncat_cut icon.
		waitFor(() -> member(token, 2) && joinIcon(right, 1) != null && res(joinIcon(right, 1)) == R.drawable.quncat_cut);
		assertTrue(CircleMainFragment.UPDATE_DATA);
		// Pausing and resuming imitates returning to the main screen; the tab then shows only the
		// newly joined circle.
		mainController.pause().resume();
		waitFor(() -> names(list(main, R.id.myListView)).equals(Arrays.asList("数学天地")));

		CircleMainFragment.UPDATE_DATA = false;
		// The same row-1 icon now leaves circle 2 and must switch back to quncat_add.
		joinIcon(right, 1).performClick();
		waitFor(() -> !member(token, 2) && res(joinIcon(right, 1)) == R.drawable.quncat_add);
		// leaving tells the circles tab too
		assertTrue(CircleMainFragment.UPDATE_DATA);
		mainController.pause().resume();
		// After leaving, the student belongs to no circle, so the reloaded list is empty.
		waitFor(() -> list(main, R.id.myListView).getAdapter().getCount() == 0);

		// a join still in flight when another category's circles come is the tapped circle's
		synchronized (AppRunner.portal) {
			// The second category is chosen, and the main looper drained, inside a block that
			// holds AppRunner.portal's monitor.
			left.performItemClick(left.getChildAt(1), 1, 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// 英语角's circles have come but are not shown yet when the join is sent
		while (shadowOf(Looper.getMainLooper()).isIdle())
			Thread.sleep(10);
		// The loop above sleeps until the main looper has queued work, meaning the new category's
		// reply has been posted. The join below is clicked before that work runs, so it still hits
		// the old row 1, which is circle 2.
		CircleMainFragment.UPDATE_DATA = false;
		joinIcon(right, 1).performClick();
		// Polling the flag rather than the icon, because the rows are about to be replaced by the
		// new category's circle.
		waitFor(() -> CircleMainFragment.UPDATE_DATA);
		assertTrue(member(token, 2));
		// Once the queued work ran, the right list holds only the new category's circle; its row-0
		// icon is still quncat_add, showing the earlier join did not mark it.
		assertEquals(Arrays.asList("英语角"), texts(right, R.id.quancat_circle_title));
		assertEquals(R.drawable.quncat_add, res(joinIcon(right, 0)));
		right.performItemClick(null, 0, 0);
		Intent circle = opened(add, QunCatActivity.class);
		assertEquals(3, circle.getIntExtra("qunid", 0));
	}

	@Test
	public void aCircleWithoutPinnedNewsAndACategoryFarDownTheList() throws Exception {
		// Thirty categories with ids 0..29, so the left list is long enough that row 25 starts off
		// screen.
		StringBuilder cats = new StringBuilder("{\"cid\":0,\"name\":\"c0\"}");
		for (int i = 1; i < 30; i++)
			cats.append(",{\"cid\":" + i + ",\"name\":\"c" + i + "\"}");
		// Every request gets this one reply: circle 3 with no admins, questions or pinned news,
		// plus the 30 categories. It answers both the circle page and the add page below.
		portalAnswers("{\"ret\":0,\"qun\":{\"qid\":3,\"name\":\"英语角\"},\"admins\":[],\"questions\":[],\"quns\":[],\"cats\":["
				+ cats + "]}", () -> {
			Intent open = new Intent().putExtra("qunid", 3).putExtra("qunname", "英语角");
			final QunCatActivity circle = start(QunCatActivity.class, open);
			waitFor(() -> "英语角".equals(header(questions(circle), R.id.quancat_top_title)));
			// With an empty pinned-news reply, the whole top-news block must be hidden, not just
			// left empty.
			assertEquals(View.GONE, headerView(questions(circle), R.id.quncat_top_news).getVisibility());

			final ListView left = (ListView) Robolectric.buildActivity(QunCatAddActivity.class).setup().get()
					.findViewById(R.id.quncat_listview_left);
			waitFor(() -> left.getAdapter().getCount() == 30);
			// Scrolling to the end first, and waiting until the first visible row is past 10,
			// checks the selection on a row that was off screen at start.
			left.setSelection(29);
			waitFor(() -> left.getFirstVisiblePosition() > 10);
			left.performItemClick(null, 25, 25);
			// The chosen category's text takes quncat_text2_left; row 0, no longer selected, must
			// show a different color.
			int selected = RuntimeEnvironment.getApplication().getResources().getColor(R.color.quncat_text2_left);
			assertEquals(selected, rowColor(left, 25));
			assertTrue(selected != rowColor(left, 0));
		});
	}

	@Test
	public void joiningWhileLoggedOutShowsTheRefusalAndCanBeTriedAgain() throws Exception {
		// Only AppRunner.portal() is called here, with no login, so the join requests go out
		// without a session.
		AppRunner.portal();
		final QunCatAddActivity add = Robolectric.buildActivity(QunCatAddActivity.class).setup().get();
		final ListView right = (ListView) add.findViewById(R.id.quncat_listview_right);
		waitFor(() -> right.getAdapter().getCount() == 2);
		// Two rounds show that a refused join leaves the icon as quncat_add and can be tried
		// again. The toast is reset each round so the wait cannot pass on the previous round's
		// toast.
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			joinIcon(right, 0).performClick();
			waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(R.drawable.quncat_add, res(joinIcon(right, 0)));
		}
	}

	@Test
	public void circlePageShowsHeaderPinnedItemsAndPagesQuestions() throws Exception {
		String token = student();
		// The student joins circle 3 and posts nine questions directly through the portal, named
		// page1 to page9 in order.
		fetch("jqun_join?op=1&qid=3", token);
		for (int i = 1; i <= 9; i++)
			fetch("jqq_ask?qid=3&content=page" + i, token);
		// Blanking the stored token makes the app logged out while the questions stay on the
		// server.
		SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "token", "");

		final QunCatActivity english = openCircle(main(), R.id.recommendListView, "英语角");
		final ListView questions = questions(english);
		assertEquals("赵老师", header(questions, R.id.quncat_admin_name));
		assertEquals(R.drawable.man_ico, res((ImageView) headerView(questions, R.id.sex)));
		assertEquals(View.GONE, headerView(questions, R.id.quncat_top_news).getVisibility());
		assertEquals(View.GONE, headerView(questions, R.id.quancat_top_add).getVisibility());
		// The first page holds 8 rows, newest first, so page9 leads and page1 is left for the next
		// page.
		assertEquals(8, wrapped(questions).getCount());
		assertEquals("page9", texts(questions, R.id.quncat_item_content).get(0));
		// Pulling up appends the next page after row 8; pulling down reloads from page 1 and
		// returns to 8 rows.
		english.onPullUpToRefresh(null);
		waitFor(() -> wrapped(questions).getCount() > 8);
		assertEquals("page1", texts(questions, R.id.quncat_item_content).get(8));
		english.onPullDownToRefresh(null);
		waitFor(() -> wrapped(questions).getCount() == 8);
		// asking needs a login
		english.findViewById(R.id.titleRight).performClick();
		opened(english, LoginActivity.class);

		final QunCatActivity gaokao = openCircle(main(), R.id.recommendListView, "高考冲刺");
		final ListView list = questions(gaokao);
		// This circle's first page is shorter than a full page; its row count is kept to prove
		// that pulling up adds nothing.
		final int rows = wrapped(list).getCount();
		// a short first page is not listed twice by pulling up
		ShadowToast.reset();
		// Pulling up after a short page must toast that everything is loaded rather than append
		// the first page again.
		gaokao.onPullUpToRefresh(null);
		waitFor(() -> "已加载全部！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(rows, wrapped(list).getCount());

		// The admin avatar in the header opens the teacher page with mid "2" and type 1.
		headerView(list, R.id.quncat_admin_ico).performClick();
		Intent admin = opened(gaokao, TeacherInfoDetailsActivity.class);
		assertEquals("2", admin.getStringExtra("mid"));
		assertEquals(1, admin.getIntExtra("type", 0));

		// Pinned items are children of quncat_top_news. Child 0 holds HTML content loaded with
		// loadDataWithBaseURL, while child 2 holds a link loaded as a URL with its title in the
		// title bar.
		ViewGroup tops = (ViewGroup) headerView(list, R.id.quncat_top_news);
		assertEquals("圈子公告", text(tops.getChildAt(0).findViewById(R.id.quncat_top_title)));
		tops.getChildAt(0).performClick();
		// Each tap's intent is taken with next() and built into its own QuncatWebActivity.
		final WebView html = (WebView) start(QuncatWebActivity.class, next(gaokao))
				.findViewById(R.id.detail_webView);
		waitFor(() -> shadowOf(html).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(html).getLastLoadDataWithBaseURL().data.contains("请文明发言"));
		tops.getChildAt(2).performClick();
		final QuncatWebActivity web = start(QuncatWebActivity.class, next(gaokao));
		assertEquals("高考时间表", text(web, R.id.title_tv_title));
		final WebView page = (WebView) web.findViewById(R.id.detail_webView);
		waitFor(() -> "http://www.edu-portal.example/pages/4.html".equals(shadowOf(page).getLastLoadedUrl()));
	}

	@Test
	public void joiningAndQuittingOnTheCirclePage() throws Exception {
		String token = student();
		final QunCatActivity circle = openCircle(main(), R.id.recommendListView, "数学天地");
		// The join button sits in the list header, and its drawable switches between
		// quncat_top_add and quncat_top_cut.
		final ImageView join = (ImageView) headerView(questions(circle), R.id.quancat_top_add);
		assertEquals(R.drawable.quncat_top_add, res(join));
		CircleMainFragment.UPDATE_DATA = false;
		join.performClick();
		waitFor(() -> "添加成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(member(token, 2));
		assertEquals(R.drawable.quncat_top_cut, res(join));
		assertTrue(CircleMainFragment.UPDATE_DATA);

		// asking from the circle's page picks the circle
		circle.findViewById(R.id.titleRight).performClick();
		// Opened from a circle page, the ask form preselects that circle; question_quncat shows it
		// once the form's circles have loaded.
		final QunCatQuestionActivity ask = start(QunCatQuestionActivity.class, next(circle));
		waitFor(() -> "数学天地".equals(text(ask, R.id.question_quncat)));

		// A second tap on the same header button quits circle 2 and restores the add icon.
		join.performClick();
		waitFor(() -> "取消成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(member(token, 2));
		assertEquals(R.drawable.quncat_top_add, res(join));
	}

	@Test
	public void askWithAPhotoShowsOnTheCirclePage() throws Exception {
		String token = student();
		// Joining circle 3 gives the ask form's drop-down exactly one entry, at row 0.
		fetch("jqun_join?op=1&qid=3", token);
		MainActivity main = main();
		main.findViewById(R.id.mCatAdd).performClick();
		final QunCatQuestionActivity ask = start(QunCatQuestionActivity.class, next(main));
		dropDown(ask).performItemClick(null, 0, 0);
		assertEquals("英语角", text(ask, R.id.question_quncat));
		// A random suffix lets the stored question be matched to this run.
		String question = "photo question " + new Random().nextInt(100000);
		type(ask, R.id.ask_question, question);

		// a picture from the gallery, then cropped
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The gallery picture is a temp file filled with bytes that AppRunner downloads from the
		// portal's upload path. That path is built by removing "yzzxapp/" from BASE_URL.
		File picture = File.createTempFile("gallery", ".png");
		Files.write(picture.toPath(), AppRunner.bytes(Constant.BASE_URL.replace("yzzxapp/", "") + "upload/test/pic.png", ""));
		// the photo menu dims the window; closed by an outside touch or the back key, it undims it
		ask.findViewById(R.id.open_album_layout).performClick();
		// Opening the photo menu dims the window to alpha 0.5; dismissing the popup must restore
		// 1.
		assertEquals(0.5f, ask.getWindow().getAttributes().alpha, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		assertEquals(1f, ask.getWindow().getAttributes().alpha, 0);
		ask.findViewById(R.id.open_album_layout).performClick();
		popup().findViewById(R.id.open_album).performClick();
		Intent gallery = shadowOf(ask).getNextStartedActivityForResult().intent;
		// The gallery result carries the temp file's Uri; the app replies by starting the crop
		// intent read next.
		shadowOf(ask).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent crop = shadowOf(ask).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// the cropper writes to the app's own file, never over the picked picture
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertNotEquals(Uri.fromFile(picture), output);
		// The cropper is imitated by copying the picture into the EXTRA_OUTPUT file. RESULT_OK
		// then comes back with no data, so the app must read the output file itself.
		Files.write(new File(output.getPath()).toPath(), Files.readAllBytes(picture.toPath()));
		shadowOf(ask).receiveResult(crop, Activity.RESULT_OK, null);
		waitFor(() -> ask.findViewById(R.id.quncat_question_photo).isShown());

		ask.findViewById(R.id.me_question_submit).performClick();
		waitFor(() -> "提问成功".equals(ShadowToast.getTextOfLatestToast()));
		// ps=1 takes only the newest question of circle 3. Field c holds its text, and pic must
		// point under upload/.
		JsonObject stored = json("jqq_main?qid=3&hd=0&pn=1&ps=1", token).getAsJsonArray("questions").get(0).getAsJsonObject();
		assertEquals(question, stored.get("c").getAsString());
		assertTrue(stored.get("pic").getAsString().contains("upload/"));

		// Opened from the user's own list, since the student belongs to this circle; row 0 is the
		// new question, with its image shown.
		QunCatActivity circle = openCircle(main(), R.id.myListView, "英语角");
		View row = wrapped(questions(circle)).getView(0, null, questions(circle));
		assertEquals(question, text(row.findViewById(R.id.quncat_item_content)));
		assertEquals(View.VISIBLE, row.findViewById(R.id.quncat_item_content_img).getVisibility());
	}

	@Test
	public void askFormNeedsACircleAndTextAndShowsTheRefusal() throws Exception {
		String token = student();
		MainActivity main = main();
		main.findViewById(R.id.mCatAdd).performClick();
		// The same start intent is reused below for a second ask form after joining.
		Intent open = next(main);
		final QunCatQuestionActivity none = start(QunCatQuestionActivity.class, open);
		// With no circles, the form toasts as it starts, and the circle picker gives another toast
		// instead of a popup.
		waitFor(() -> "您还没有添加圈子！".equals(ShadowToast.getTextOfLatestToast()));
		none.findViewById(R.id.ask_title).performClick();
		assertEquals("您还没有添加的圈子", ShadowToast.getTextOfLatestToast());
		type(none, R.id.ask_question, "有问题");
		none.findViewById(R.id.me_question_submit).performClick();
		// Submit checks the circle before the text; each refusal is a dialog whose message sits in
		// R.id.context.
		assertEquals("您还没有选择圈子！", dialogText());

		fetch("jqun_join?op=1&qid=3", token);
		final QunCatQuestionActivity ask = start(QunCatQuestionActivity.class, open);
		dropDown(ask).performItemClick(null, 0, 0);
		// Text made only of spaces counts as no question.
		type(ask, R.id.ask_question, "   ");
		ask.findViewById(R.id.me_question_submit).performClick();
		assertEquals("您还没有输入问题！", dialogText());
		// the circle was left meanwhile: the portal's refusal is shown
		fetch("jqun_join?op=2&qid=3", token);
		// The form still has circle 3 selected, but the portal now refuses, and its message is
		// shown as a toast.
		type(ask, R.id.ask_question, "有问题");
		ask.findViewById(R.id.me_question_submit).performClick();
		waitFor(() -> "请先加入该圈子".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void questionPageShowsAnswersAndTakesOne() throws Exception {
		String token = student();
		fetch("jqun_join?op=1&qid=3", token);
		String question = "detail question " + new Random().nextInt(100000);
		// Encoded because the question text contains spaces.
		fetch("jqq_ask?qid=3&content=" + URLEncoder.encode(question, "UTF-8"), token);

		QunCatActivity gaokao = openCircle(main(), R.id.recommendListView, "高考冲刺");
		ListView list = questions(gaokao);
		// performItemClick positions count header views, so the header count is added to the row's
		// index. The click starts the detail for a result with request code 1.
		list.performItemClick(null, list.getHeaderViewsCount() + texts(list, R.id.quncat_item_content).indexOf("这道函数题怎么做？"), 0);
		ShadowActivity.IntentForResult opened = shadowOf(gaokao).getNextStartedActivityForResult();
		assertEquals(1, opened.requestCode);
		final QunCatQuestionDetailActivity detail = start(QunCatQuestionDetailActivity.class, opened.intent);
		final ListView answers = (ListView) detail.findViewById(R.id.list);
		// Rows 0, 1 and 2 are the text, picture and voice answers.
		waitFor(() -> wrapped(answers).getCount() >= 3);
		assertEquals("小明", header(answers, R.id.quncat_item_name));
		assertEquals("先求导，再看单调区间。", texts(answers, R.id.quncat_item_content).get(0));
		View picture = row(answers, 1);
		picture.findViewById(R.id.quncat_item_content_img).performClick();
		Intent big = opened(detail, ShowBigImageActivity.class);
		assertTrue(big.getStringExtra("default_image").endsWith("upload/ans/1.png"));
		picture.findViewById(R.id.quncat_item_name).performClick();
		// Tapping a name starts a profile; uid "3" is the answerer of the picture row.
		assertEquals("3", next(detail).getStringExtra("uid"));
		// a voice answer plays once downloaded
		final View voice = row(answers, 2);
		// The voice row shows the length in seconds followed by a double quote.
		assertEquals("3\"", text(voice.findViewById(R.id.tv_length)));
		final QunCatDetailAnswer clip = (QunCatDetailAnswer) wrapped(answers).getItem(2);
		// Playing needs the clip downloaded (status SUCCESS), and ShadowMediaPlayer needs media
		// info for its local path, here a 3000 ms clip.
		waitFor(() -> clip.getStatus() == Answer.Status.SUCCESS);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getmSendVoicePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ImageView play = (ImageView) voice.findViewById(R.id.iv_voice);
		play.performClick();
		// Playing swaps the icon to an AnimationDrawable; the second click stops playback.
		assertTrue(play.getDrawable() instanceof AnimationDrawable);
		play.performClick();

		// answering one's own question from its row's reply link
		final QunCatActivity english = openCircle(main(), R.id.myListView, "英语角");
		final ListView rows = questions(english);
		View row = row(rows, 0);
		assertEquals(question, text(row.findViewById(R.id.quncat_item_content)));
		// The row's reply link opens the detail for a result too, so its result can be fed back
		// below.
		row.findViewById(R.id.quncat_item_reply).performClick();
		opened = shadowOf(english).getNextStartedActivityForResult();
		final QunCatQuestionDetailActivity mine = start(QunCatQuestionDetailActivity.class, opened.intent);
		final ListView mineAnswers = (ListView) mine.findViewById(R.id.list);
		waitFor(() -> question.equals(header(mineAnswers, R.id.quncat_item_content)));
		assertEquals(1, ((QunCatDetailAnswer) wrapped(mineAnswers).getItem(0)).getDatatype());
		// An empty answer only toasts and posts nothing.
		mine.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入回答内容", ShadowToast.getTextOfLatestToast());
		type(mine, R.id.et_sendmessage, "my own answer");
		mine.findViewById(R.id.btn_send).performClick();
		waitFor(() -> texts(mineAnswers, R.id.quncat_item_content).equals(Arrays.asList("my own answer")));
		// An answer written by the asker shows the question-user marker.
		assertEquals(View.VISIBLE, row(mineAnswers, 0).findViewById(R.id.quncat_detail_questionuser).getVisibility());
		// After an answer the detail sets REQUEST_QUN_REFRESH. Passing that back to the circle
		// page makes it reload, so row 0's reply count reads 1.
		assertEquals(QunCatActivity.REQUEST_QUN_REFRESH, shadowOf(mine).getResultCode());
		shadowOf(english).receiveResult(opened.intent, shadowOf(mine).getResultCode(), null);
		waitFor(() -> "1".equals(texts(rows, R.id.quncat_item_reply_count).get(0)));
	}

	@Test
	public void myQuestionsAndRepliesArePaged() throws Exception {
		String token = student();
		fetch("jqun_join?op=1&qid=3", token);
		for (int i = 1; i <= 9; i++)
			fetch("jqq_ask?qid=3&content=mine" + i, token);
		// ps=20 returns all nine at once. Index 8 is the oldest question, mine1, which is why the
		// replies list later shows mine1.
		JsonArray asked = json("jqq_myques?pn=1&ps=20", token).getAsJsonArray("questions");
		fetch("jqq_answer?content=reply&wqid=" + asked.get(8).getAsJsonObject().get("wqid").getAsString(), token);

		final MainActivity main = main();
		// tab5 shows loginLayout only after the login state is drawn, hence the wait.
		main.findViewById(R.id.tab5).performClick();
		waitFor(() -> main.findViewById(R.id.loginLayout) != null && main.findViewById(R.id.loginLayout).isShown());
		main.findViewById(R.id.loginLayout).performClick();
		StudentCenterActivity center = start(StudentCenterActivity.class, next(main));
		center.findViewById(R.id.questionNumCatIcon).performClick();
		final MyQuestionActivity questions = start(MyQuestionActivity.class, next(center));
		final ListView list = pulled(questions, R.id.pulltorefreshlist);
		// Paging matches the circle page: 8 rows, then 9, then a toast with no growth, and
		// pull-down resets to 8.
		waitFor(() -> wrapped(list).getCount() == 8);
		assertEquals("mine9", texts(list, R.id.quncat_item_content).get(0));
		questions.onPullUpToRefresh(null);
		waitFor(() -> wrapped(list).getCount() == 9);
		assertEquals("mine1", texts(list, R.id.quncat_item_content).get(8));
		ShadowToast.reset();
		questions.onPullUpToRefresh(null);
		waitFor(() -> "已加载全部！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(9, wrapped(list).getCount());
		questions.onPullDownToRefresh(null);
		waitFor(() -> wrapped(list).getCount() == 8);

		center.findViewById(R.id.answerNumCatIcon).performClick();
		final MyReplayActivity replies = start(MyReplayActivity.class, next(center));
		final ListView answered = pulled(replies, R.id.pulltorefreshlist);
		waitFor(() -> texts(answered, R.id.quncat_item_content).equals(Arrays.asList("mine1")));

		// nothing answered yet: the hint shows
		student();
		final ListView none = pulled(Robolectric.buildActivity(MyReplayActivity.class).setup().get(), R.id.pulltorefreshlist);
		waitFor(() -> none.getEmptyView() != null && none.getEmptyView().isShown());
		assertEquals("您还没有回答！", text(none.getEmptyView().findViewById(R.id.like_tip)));
	}

	@Test
	public void membersPageFromAQuestionAvatarOpensTheirCircles() throws Exception {
		QunCatActivity gaokao = openCircle(main(), R.id.recommendListView, "高考冲刺");
		ListView list = questions(gaokao);
		// getView takes a wrapped-adapter index, so no header offset is added here, unlike with
		// performItemClick.
		View row = wrapped(list).getView(texts(list, R.id.quncat_item_content).indexOf("这道函数题怎么做？"), null, list);
		row.findViewById(R.id.quncat_item_ico).performClick();
		Intent open = opened(gaokao, FriendCenterActivity.class);
		final FriendCenterActivity friend = start(FriendCenterActivity.class, open);
		waitFor(() -> "小明".equals(text(friend, R.id.loginName)));
		assertEquals(R.drawable.sex_nan, res((ImageView) friend.findViewById(R.id.logigSex)));
		assertEquals("长沙一中", text(friend, R.id.loginScrol));
		assertEquals("提问：2", text(friend, R.id.questionNum));
		assertEquals("回答：0", text(friend, R.id.answerNum));
		assertEquals("我的清华学习圈(2)", text(friend, R.id.myCircleTitle));
		GridView grid = (GridView) friend.findViewById(R.id.myCircleGv);
		// Grid position 1 is the member's second circle, id 2.
		grid.performItemClick(null, 1, 1);
		Intent circle = opened(friend, QunCatActivity.class);
		assertEquals(2, circle.getIntExtra("qunid", 0));
	}

	// ---- helpers ----

	/** Runs the step while every request the app sends gets this JSON as its reply. */
	static void portalAnswers(String json, AppRunner.Step step) throws Exception {
		AppRunner.portal();
		// Port 0 lets the system choose a free port, bound to loopback only.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// The length header uses the UTF-8 byte count, not the String length, since the
			// Chinese text takes several bytes per character.
			byte[] body = json.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		// http.proxyPort points at this server only while the step runs; finally restores the
		// saved value even when the step fails.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			step.run();
		} finally {
			System.setProperty("http.proxyPort", port);
			// stop(0) closes the server at once, without waiting for open exchanges.
			server.stop(0);
		}
	}

	static int rowColor(ListView l, int position) {
		// getView with a null convertView builds a fresh row, so the color reflects the adapter's
		// state even for rows off screen.
		return ((TextView) l.getAdapter().getView(position, null, l).findViewById(R.id.quncat_left_text_value)).getCurrentTextColor();
	}

	static MainActivity main() throws Exception {
		AppRunner.portal();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> list(main, R.id.recommendListView).getAdapter() != null);
		// Clears intents started during setup, so next() in a test only sees launches caused by
		// the test's own clicks.
		shadowOf(main).clearNextStartedActivities();
		return main;
	}

	/** Opens a circle from the circles tab's list and waits for its page. */
	static QunCatActivity openCircle(MainActivity main, int listId, String name) throws Exception {
		ListView l = list(main, listId);
		// The row index is passed as the position directly, which assumes these tab lists have no
		// header views.
		l.performItemClick(null, names(l).indexOf(name), 0);
		final QunCatActivity page = start(QunCatActivity.class, next(main));
		// The page counts as loaded once its header title equals the circle's name.
		waitFor(() -> name.equals(header(questions(page), R.id.quancat_top_title)));
		return page;
	}

	static ListView questions(QunCatActivity page) {
		return pulled(page, R.id.quncat_list);
	}

	static ListView pulled(Activity a, int id) {
		// The pull-to-refresh widget wraps a real ListView; adapters and headers live on that
		// inner view.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	static <T extends Activity> T start(Class<T> c, Intent intent) {
		// setup() takes the activity through create, start and resume, so its initial requests are
		// already sent when this returns.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	static View row(ListView l, int position) {
		// The position is in the wrapped adapter, so header views are skipped.
		return wrapped(l).getView(position, null, l);
	}

	static Intent tapBanner(MainActivity main, ViewPager pager, int position, Class<?> target) {
		((View) pager.getAdapter().instantiateItem(pager, position)).performClick();
		return opened(main, target);
	}

	static ImageView joinIcon(ListView right, int position) {
		return (ImageView) row(right, position).findViewById(R.id.quancat_circle_add);
	}

	static int res(ImageView v) {
		// getCreatedFromResId gives the resource the drawable was loaded from, letting icons be
		// compared by resource id.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** The screen the activity started last, which must be of class c. */
	static Intent opened(Activity a, Class<?> c) {
		Intent i = next(a);
		// If nothing was started, i is null and getComponent throws, failing the test.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** Opens the ask screen's drop-down of my circles once they have come. */
	static ListView dropDown(final QunCatQuestionActivity ask) throws Exception {
		waitFor(() -> {
			// The click is repeated on every poll, because until the user's circles load, a tap
			// may toast instead of showing the list popup.
			ask.findViewById(R.id.ask_title).performClick();
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p.isShowing() && p.getContentView().findViewById(R.id.quncatListView) != null;
		});
		return (ListView) popup().findViewById(R.id.quncatListView);
	}

	static ViewGroup popup() {
		return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	static String dialogText() {
		return text(ShadowDialog.getLatestDialog().findViewById(R.id.context));
	}

	static ListAdapter wrapped(ListView l) {
		ListAdapter a = l.getAdapter();
		// A ListView with header views wraps its adapter in HeaderViewListAdapter; unwrapping
		// gives counts and positions without headers.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static List<String> names(ListView l) {
		return texts(l, R.id.circelTitle);
	}

	/** The text each row of the list shows in the given view. */
	static List<String> texts(ListView l, int id) {
		List<String> t = new ArrayList<String>();
		// getAdapter is checked on every pass, so a list with no adapter yet gives an empty
		// result.
		for (int i = 0; l.getAdapter() != null && i < wrapped(l).getCount(); i++) {
			View v = row(l, i).findViewById(id);
			// Rows without the view are skipped, so an index in the result may differ from the
			// row's position.
			if (v != null)
				t.add(text(v));
		}
		return t;
	}

	static View headerView(ListView l, int id) {
		for (int i = 0; i < l.getHeaderViewsCount(); i++) {
			// Header views occupy the first getHeaderViewsCount positions of the outer adapter;
			// the first header holding the id wins, and null means none has it.
			View v = l.getAdapter().getView(i, null, l).findViewById(id);
			if (v != null)
				return v;
		}
		return null;
	}

	static String header(ListView l, int id) {
		View v = headerView(l, id);
		// Returns null when no header has the view, so waitFor conditions put the literal first
		// when calling equals.
		return v == null ? null : text(v);
	}

	static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	static String text(View v) {
		// Throws ClassCastException when the view is not a TextView.
		return ((TextView) v).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** Registers and logs in a new student; returns the session token. */
	static String student() throws Exception {
		AppRunner.login(AppRunner.register(3), "123456");
		// After login, the token is read from shared preferences, with an empty default when
		// absent.
		return (String) SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), "token", "");
	}

	static boolean member(String token, int qid) throws Exception {
		// Membership is read from the portal's "my" array for this token, and true is returned on
		// the first entry whose qid matches.
		for (JsonElement e : json("jqun_main", token).getAsJsonArray("my"))
			if (e.getAsJsonObject().get("qid").getAsInt() == qid)
				return true;
		return false;
	}

	static JsonObject json(String path, String token) throws Exception {
		return JsonParser.parseString(fetch(path, token)).getAsJsonObject();
	}

	static String fetch(String path, String token) throws Exception {
		// Every path is relative to BASE_URL, and the token is passed on to AppRunner.fetch with
		// the request.
		return AppRunner.fetch(Constant.BASE_URL + path, token);
	}
}
