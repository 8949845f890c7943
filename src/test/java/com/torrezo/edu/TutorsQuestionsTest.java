/*
 * Exercises the tutoring and question flows end to end under Robolectric. Each test sets up the
 * portal or logs in through AppRunner, builds each next activity from the intent the previous
 * screen recorded, and waits on asynchronous loads with waitFor. It then checks both the views and
 * the portal's stored lists, read back as JSON through state(). Stored lists keep rows added by
 * other tests, so assertions compare against a count read beforehand or match a question text made
 * unique with System.nanoTime().
 */
package com.torrezo.edu;

import static com.torrezo.edu.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrezo.edu.activity.MainActivity;
import com.torrezo.edu.activity.answer.AnswerDetailActivity;
import com.torrezo.edu.activity.answer.AskStuListActivity;
import com.torrezo.edu.activity.answer.AskStuQuestionActivity;
import com.torrezo.edu.activity.answer.AskTeaListActivity;
import com.torrezo.edu.activity.user.MyQuestionActivity;
import com.torrezo.edu.activity.user.MyReplayActivity;
import com.torrezo.edu.activity.user.OnetoooneTeacherActivity;
import com.torrezo.edu.activity.user.QuestionActivity;
import com.torrezo.edu.activity.user.QunCatActivity;
import com.torrezo.edu.activity.user.SearchTeacherActivity;
import com.torrezo.edu.activity.user.TeacherInfoDetailsActivity;
import com.torrezo.edu.adapter.AdapterBase;
import com.torrezo.edu.entity.teacher.OtoTeacherItem;
import com.torrezo.edu.entity.user.CircleItem;
import com.torrezo.edu.entity.user.WqsStu;
import com.torrezo.edu.entity.user.WqsTea;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class TutorsQuestionsTest {

	// ---- request a tutor ----

	@Test
	public void tutorRequestIsSentFromTheTutorTabAndTheFormClears() throws Exception {
		// Logs in before the main screen is built so the tutor tab shows its form rather than
		// starting LoginActivity, and the form is expected to be prefilled with this account's
		// name and phone.
		AppRunner.login("13800000001", "123456");
		final MainActivity main = launchMain();
		main.findViewById(R.id.tab1).performClick();
		// tutorForm blocks until both option grids have their children; calling getChildAt before
		// that would return null.
		final GridView grades = tutorForm(main);
		GridView subjects = (GridView) main.findViewById(R.id.require_subject);
		assertEquals("张小明", text(main, R.id.put_req_name_value));
		assertEquals("13800000001", text(main, R.id.put_req_phonenumber_value));
		// The first grade and the first subject already show the highlight colour before any tap.
		int color = main.getResources().getColor(R.color.base_color);
		assertEquals(color, ((TextView) grades.getChildAt(0)).getCurrentTextColor());
		assertEquals(color, ((TextView) subjects.getChildAt(0)).getCurrentTextColor());

		grades.getChildAt(0).performClick(); // 初一, then 高一 replaces it
		grades.getChildAt(3).performClick();
		subjects.getChildAt(1).performClick(); // 数学
		subjects.getChildAt(4).performClick(); // 化学
		((EditText) main.findViewById(R.id.require_condition_description)).setText("数学函数部分薄弱");
		// Length of the stored enhance list before sending; the new request is expected at exactly
		// this index, so rows stored by earlier tests don't disturb the checks.
		int sent = state("enhance").length();
		main.findViewById(R.id.put_require_btn).performClick();
		// Both conditions are needed: the new row shows the portal stored the request, and the
		// toast shows the screen handled the reply.
		waitFor(() -> state("enhance").length() == sent + 1 && ShadowToast.getTextOfLatestToast() != null);

		JSONObject req = state("enhance").getJSONObject(sent);
		assertEquals("张小明", req.getString("name"));
		assertEquals("13800000001", req.getString("phone"));
		// Only the last grade tapped is sent, so the first tap leaves no trace: the grade at index
		// 3 arrives as "24", and the subjects at indexes 1 and 4 arrive joined by a comma as
		// "4,7".
		assertEquals("24", req.getString("grade"));
		assertEquals("4,7", req.getString("subjects"));
		assertEquals("数学函数部分薄弱", req.getString("desc"));
		assertEquals("专项提分需求提交成功，请等待教学顾问和您联系", ShadowToast.getTextOfLatestToast());
		// After a successful send the form empties its text fields and unchecks the chosen
		// subjects.
		assertEquals("", text(main, R.id.put_req_name_value));
		assertEquals("", text(main, R.id.put_req_phonenumber_value));
		assertEquals("", text(main, R.id.require_condition_description));
		assertFalse(((CheckBox) subjects.getChildAt(1)).isChecked());
	}

	@Test
	public void tutorFormChecksEachFieldInTurnAndSendsNothing() throws Exception {
		AppRunner.login("13800000001", "123456");
		final MainActivity main = launchMain();
		main.findViewById(R.id.tab1).performClick();
		GridView grades = tutorForm(main);
		GridView subjects = (GridView) main.findViewById(R.id.require_subject);
		EditText name = (EditText) main.findViewById(R.id.put_req_name_value);
		EditText phone = (EditText) main.findViewById(R.id.put_req_phonenumber_value);
		View send = main.findViewById(R.id.put_require_btn);
		// Read up front so the final assertion proves that none of the refused taps reached the
		// portal.
		int sent = state("enhance").length();

		// A single space is refused like an empty name, so whitespace alone does not pass the name
		// check.
		name.setText(" ");
		send.performClick();
		assertEquals("请输入姓名", dialogText());
		name.setText("张小明");
		phone.setText("");
		send.performClick();
		assertEquals("请输入手机号码", dialogText());
		// Ten digits fail the format check, and so does an eleven-digit number starting with 12;
		// only the later 13800000001 passes.
		phone.setText("1380000000");
		send.performClick();
		assertEquals("请输入手机号码格式不正确哦", dialogText());
		phone.setText("12800000000");
		send.performClick();
		assertEquals("请输入手机号码格式不正确哦", dialogText());
		phone.setText("13800000001");
		grades.getChildAt(2).performClick(); // a second tap clears the grade
		grades.getChildAt(2).performClick();
		send.performClick();
		assertEquals("请选择年级", dialogText());
		grades.getChildAt(2).performClick();
		send.performClick();
		assertEquals("请选择提交科目", dialogText());
		subjects.getChildAt(0).performClick();
		send.performClick();
		// Checks run in field order and stop at the first failure, so the description prompt
		// appears only once name, phone, grade and subject are all valid.
		assertEquals("请输入当前学习状况描述", dialogText());
		assertEquals(sent, state("enhance").length());
	}

	// ---- find a one-to-one teacher ----

	@Test
	public void teacherSearchFromMoreFindsByKeywordAndOpensTheDetails() throws Exception {
		// Returns the intent started by the More tab entry more_layout4, after launchMain has
		// called portal().
		Intent open = fromMore(R.id.more_layout4);
		final OnetoooneTeacherActivity search = Robolectric.buildActivity(OnetoooneTeacherActivity.class, open).setup().get();
		final ListView list = listOf(search, R.id.onetoone_teacher_list);
		// The unfiltered first page is expected to hold three teachers.
		waitFor(() -> rows(list).getCount() == 3);

		((EditText) search.findViewById(R.id.search_edittext)).setText(" 英语 ");
		// The keyword is padded with spaces, and the test still expects it to narrow the list to
		// one teacher.
		search.findViewById(R.id.search_btn).performClick();
		waitFor(() -> rows(list).getCount() == 1);
		assertEquals("赵强", ((OtoTeacherItem) rows(list).getItem(0)).getName());

		// Position 1, not 0, because the pull-to-refresh ListView carries a header row ahead of
		// the adapter's items; position 1 is the adapter's item 0.
		list.performItemClick(null, 1, 0);
		TeacherInfoDetailsActivity details = Robolectric.buildActivity(TeacherInfoDetailsActivity.class,
				shadowOf(search).getNextStartedActivity()).setup().get();
		waitFor(() -> "赵强".equals(text(details, R.id.teacher_info_name)));
		assertEquals("北京大学", text(details, R.id.teacher_info_school));
		assertEquals("英语", text(details, R.id.teacher_info_subject));
		assertEquals("两年初中英语家教", text(details, R.id.teacher_info_experience));
	}

	@Test
	public void filterScreenReturnsItsChoicesAndAReopenedFilterKeepsThem() throws Exception {
		final OnetoooneTeacherActivity search = Robolectric.buildActivity(OnetoooneTeacherActivity.class).setup().get();
		final ListView list = listOf(search, R.id.onetoone_teacher_list);
		// the progress dialog closes once the three option lists and the first page are back
		waitFor(() -> rows(list).getCount() == 3 && ShadowDialog.getLatestDialog() != null
				&& !ShadowDialog.getLatestDialog().isShowing());

		SearchTeacherActivity filter = openFilter(search);
		Spinner area = (Spinner) filter.findViewById(R.id.area_view);
		// The area spinner offers four options, with the unrestricted one selected by default.
		assertEquals(4, area.getCount());
		assertEquals("不限", area.getSelectedItem().toString());
		area.setSelection(2); // 湖南
		((android.view.ViewGroup) filter.findViewById(R.id.grade_view)).getChildAt(4).performClick(); // 高一
		// Choices come back as string extras: spinner position 2 gives id_area "2", the grade cell
		// at index 4 gives "24", and an untouched subject gives an empty string.
		filter.findViewById(R.id.search_doc).performClick();
		Intent data = shadowOf(filter).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
		assertEquals("2", data.getStringExtra("id_area"));
		assertEquals("24", data.getStringExtra("id_grade"));
		assertEquals("", data.getStringExtra("id_subject"));

		// receiveResult hands the filter's result to the search screen as if the filter had
		// finished, and the list is then expected to reload down to one teacher.
		shadowOf(search).receiveResult(new Intent(search, SearchTeacherActivity.class), Activity.RESULT_OK, data);
		waitFor(() -> rows(list).getCount() == 1);
		assertEquals("李华", ((OtoTeacherItem) rows(list).getItem(0)).getName());

		// reopened, the filter shows the saved area and sends it back unchanged
		SearchTeacherActivity again = openFilter(search);
		assertEquals("湖南", ((Spinner) again.findViewById(R.id.area_view)).getSelectedItem().toString());
		again.findViewById(R.id.search_doc).performClick();
		assertEquals("2", shadowOf(again).getResultIntent().getStringExtra("id_area"));
		// The grade is also returned unchanged, although nothing on the reopened screen is tapped.
		assertEquals("24", shadowOf(again).getResultIntent().getStringExtra("id_grade"));
	}

	// ---- a teacher's details ----

	@Test
	public void teacherDetailsOpenFromABannerByIdAndFromACircleAdminByUid() throws Exception {
		final MainActivity main = launchMain();
		final ViewPager banners = (ViewPager) main.findViewById(R.id.productVp);
		// Six banner pages are expected; instantiateItem builds page 3 directly so it can be
		// clicked without swiping the pager.
		waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 6);
		((View) banners.getAdapter().instantiateItem(banners, 3)).performClick(); // type 2, bizid 1
		Intent byBanner = shadowOf(main).getNextStartedActivity();
		// The banner's business id reaches the details screen as the string extra "mid".
		assertEquals("1", byBanner.getStringExtra("mid"));
		TeacherInfoDetailsActivity details = Robolectric.buildActivity(TeacherInfoDetailsActivity.class, byBanner).setup().get();
		waitFor(() -> "李华".equals(text(details, R.id.teacher_info_name)));
		// The title depends on how the details were opened: one text from a banner, another from a
		// circle admin below, which the two title assertions pin down.
		assertEquals("一对一讲师-查看详情", text(details, R.id.title_tv_title));

		// the first admin of 数学天地 is uid 2, whose teacher id is 1 (id 2 is another teacher)
		final ListView circles = (ListView) main.findViewById(R.id.recommendListView);
		waitFor(() -> circles.getAdapter() != null && circles.getAdapter().getCount() > 0);
		// getItem and performItemClick both use the same index i here, so the row with qid 2 is
		// the one clicked.
		for (int i = 0; i < circles.getAdapter().getCount(); i++)
			if (((CircleItem) circles.getAdapter().getItem(i)).getQid() == 2)
				circles.performItemClick(null, i, 0);
		final QunCatActivity circle = Robolectric.buildActivity(QunCatActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		waitFor(() -> "李老师".equals(text(circle, R.id.quncat_admin_name)));
		// The admin icon opens the details by uid rather than by id; the school asserted below
		// tells which teacher was loaded.
		circle.findViewById(R.id.quncat_admin_ico).performClick();
		TeacherInfoDetailsActivity admin = Robolectric.buildActivity(TeacherInfoDetailsActivity.class,
				shadowOf(circle).getNextStartedActivity()).setup().get();
		waitFor(() -> "李华".equals(text(admin, R.id.teacher_info_name)));
		assertEquals("讲师详情", text(admin, R.id.title_tv_title));
		assertEquals("清华大学", text(admin, R.id.teacher_info_school));
	}

	@Test
	public void unknownTeacherGivesTheFailureTipAndNoDetails() throws Exception {
		AppRunner.portal();
		final TeacherInfoDetailsActivity details = Robolectric.buildActivity(TeacherInfoDetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TeacherInfoDetailsActivity.class).putExtra("mid", "99"))
				.setup().get();
		// Id "99" is absent from the portal's data, so like_tip carries the failure text and the
		// name field stays empty.
		waitFor(() -> "数据加载失败，请稍后重试!".equals(text(details, R.id.like_tip)));
		assertEquals("", text(details, R.id.teacher_info_name));
	}

	// ---- a student's questions ----

	@Test
	public void studentAsksFromTheListOpensTheAnswersAndClosesTheQuestion() throws Exception {
		AppRunner.login("13800000003", "123456");
		Intent open = fromMore(R.id.more_layout5);
		// For a student account the fifth More entry starts AskStuListActivity; the teacher test
		// below asserts the same entry starts AskTeaListActivity.
		assertEquals(AskStuListActivity.class.getName(), open.getComponent().getClassName());
		// The controller is kept so the list can be paused while the ask screen runs and resumed
		// afterwards; the wait after resume expects the new question at the top.
		ActivityController<AskStuListActivity> controller = Robolectric.buildActivity(AskStuListActivity.class, open).setup();
		final AskStuListActivity mine = controller.get();
		final ListView list = listOf(mine, R.id.ask_list);
		waitFor(() -> rows(list).getCount() > 0); // the seeded question of 13800000003

		mine.findViewById(R.id.right_layout).performClick();
		Intent askIntent = shadowOf(mine).getNextStartedActivity();
		controller.pause();
		final AskStuQuestionActivity ask = Robolectric.buildActivity(AskStuQuestionActivity.class, askIntent).setup().get();
		// nanoTime makes the text unique, so questionsWith counts only this run's question even if
		// the stored list holds questions asked earlier.
		final String question = "三角函数图像怎么记？" + System.nanoTime();
		((EditText) ask.findViewById(R.id.ask_question)).setText(question);
		ask.findViewById(R.id.ask_send).performClick();
		waitFor(ask::isFinishing);
		assertEquals("提问成功，请等待老师解答", ShadowToast.getTextOfLatestToast());
		assertEquals(1, questionsWith(question));

		controller.resume();
		waitFor(() -> rows(list).getCount() > 0 && question.equals(((WqsStu) rows(list).getItem(0)).getC()));
		WqsStu row = (WqsStu) rows(list).getItem(0);
		// ac is "0" while the question has no answer; the teacher test expects "1" once one is
		// posted.
		assertEquals("0", row.getAc());

		list.performItemClick(null, 1, 0);
		final AnswerDetailActivity detail = Robolectric.buildActivity(AnswerDetailActivity.class,
				shadowOf(mine).getNextStartedActivity()).setup().get();
		waitFor(() -> question.equals(text(detail, R.id.question_tea_title)));
		assertEquals("芳芳", text(detail, R.id.question_tea_name));

		final int before = rows(list).getCount();
		// getView builds a fresh row for item 0, so its close button can be clicked without the
		// list laying out its children.
		rows(list).getView(0, null, list).findViewById(R.id.question_aclose).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancle).performClick(); // 确定
		// Deletion is confirmed twice: the adapter loses a row and questionsWith no longer finds
		// the stored question.
		waitFor(() -> rows(list).getCount() == before - 1);
		assertEquals("问题已删除", ShadowToast.getTextOfLatestToast());
		assertEquals(0, questionsWith(question));
	}

	@Test
	public void askingRefusesAnEmptyQuestionAndShowsTheRefusalOfALoggedOutAsk() throws Exception {
		AppRunner.portal();
		final AskStuQuestionActivity ask = Robolectric.buildActivity(AskStuQuestionActivity.class).setup().get();
		int before = state("wquestions").length();
		((EditText) ask.findViewById(R.id.ask_question)).setText("   ");
		ask.findViewById(R.id.ask_send).performClick();
		// Whitespace alone is refused with a dialog before anything is sent, since the stored
		// list's length is unchanged at the end.
		assertEquals("您还没有输入问题！", dialogText());

		((EditText) ask.findViewById(R.id.ask_question)).setText("没有登录的问题");
		ask.findViewById(R.id.ask_send).performClick();
		// Without a login the refusal arrives as a toast, while the screen stays open showing the
		// failure text in like_tip.
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("问答提交失败，请稍后重试!", text(ask, R.id.like_tip));
		assertFalse(ask.isFinishing());
		assertEquals(before, state("wquestions").length());
	}

	// ---- a teacher's questions ----

	@Test
	public void teacherOpensAnUnreadQuestionAnswersItAndTheStudentSeesTheAnswer() throws Exception {
		final String question = "化学方程式怎么配平？" + System.nanoTime();
		// The student asks first, so the teacher below sees this question as the newest row and
		// unread.
		askAs3(question);

		AppRunner.login("13800000004", "123456");
		Intent open = fromMore(R.id.more_layout5);
		assertEquals(AskTeaListActivity.class.getName(), open.getComponent().getClassName());
		final AskTeaListActivity teacher = Robolectric.buildActivity(AskTeaListActivity.class, open).setup().get();
		final ListView list = listOf(teacher, R.id.ask_list);
		// getChildCount() > 1 waits for an item row laid out after the header, because the unread
		// flag is read from the real child view at index 1.
		waitFor(() -> rows(list).getCount() > 0 && list.getChildCount() > 1);
		WqsTea row = (WqsTea) rows(list).getItem(0);
		assertEquals(question, row.getC());
		View rowView = list.getChildAt(1);
		assertEquals(View.VISIBLE, rowView.findViewById(R.id.unread_flag).getVisibility());

		// Clicking marks the row read on the spot: the flag hides and trs becomes 1 on the same
		// WqsTea object before the details open.
		list.performItemClick(rowView, 1, 0);
		assertEquals(View.GONE, rowView.findViewById(R.id.unread_flag).getVisibility());
		assertEquals(1, row.getTrs().intValue());
		final AnswerDetailActivity detail = Robolectric.buildActivity(AnswerDetailActivity.class,
				shadowOf(teacher).getNextStartedActivity()).setup().get();
		waitFor(() -> question.equals(text(detail, R.id.question_tea_title)));
		// Opening the details records the reader in the stored question's tread array, compared
		// here as JSON text.
		assertEquals("[4]", question(question).getJSONArray("tread").toString());

		((EditText) detail.findViewById(R.id.et_sendmessage)).setText("先配平原子数最多的元素");
		// A sent answer appears in the answer list and empties the input box.
		detail.findViewById(R.id.btn_send).performClick();
		final ListView answers = (ListView) detail.findViewById(R.id.list);
		waitFor(() -> rows(answers).getCount() == 1);
		assertEquals("", text(detail, R.id.et_sendmessage));
		// the teacher's list reloads on the answer's broadcast
		waitFor(() -> rows(list).getCount() > 0 && "1".equals(((WqsTea) rows(list).getItem(0)).getAc()));

		// "mine" lists only questions this teacher answered
		teacher.findViewById(R.id.right_layout).performClick();
		((android.view.ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView()).getChildAt(1).performClick();
		// getLatestPopupWindow returns the menu opened by right_layout, and its second child
		// selects the mine filter.
		waitFor(() -> rows(list).getCount() == 1);
		assertEquals(question, ((WqsTea) rows(list).getItem(0)).getC());

		// the student sees the answer, unread until opened
		AppRunner.login("13800000003", "123456");
		final AskStuListActivity mine = Robolectric.buildActivity(AskStuListActivity.class).setup().get();
		final ListView stu = listOf(mine, R.id.ask_list);
		waitFor(() -> rows(stu).getCount() > 0 && question.equals(((WqsStu) rows(stu).getItem(0)).getC()));
		// The student's row now has ac "1" and shows the unread flag until the answer is opened.
		assertEquals("1", ((WqsStu) rows(stu).getItem(0)).getAc());
		assertEquals(View.VISIBLE, rows(stu).getView(0, null, stu).findViewById(R.id.unread_flag).getVisibility());
		stu.performItemClick(null, 1, 0);
		final AnswerDetailActivity seen = Robolectric.buildActivity(AnswerDetailActivity.class,
				shadowOf(mine).getNextStartedActivity()).setup().get();
		final ListView seenAnswers = (ListView) seen.findViewById(R.id.list);
		waitFor(() -> rows(seenAnswers).getCount() == 1);
		View answer = rows(seenAnswers).getView(0, null, seenAnswers);
		assertEquals("先配平原子数最多的元素", text(answer, R.id.tv_chatcontent));
		// The answer's timestamp line begins with the answering teacher's name, and opening the
		// question sets its stored rs to 1.
		assertTrue(text(answer, R.id.timestamp).startsWith("赵老师"));
		assertEquals(1, question(question).getInt("rs"));

		// Closes the question by calling requestCloseAsk directly instead of through the row's
		// button and dialog, then waits until the stored list no longer holds it.
		mine.requestCloseAsk(false, ((WqsStu) rows(stu).getItem(0)).getWqid(), 0);
		waitFor(() -> questionsWith(question) == 0);
	}

	@Test
	public void answerDetailRefusesAnEmptyAnswerAndShowsTheStudentsRefusal() throws Exception {
		AppRunner.login("13800000003", "123456");
		final AnswerDetailActivity detail = Robolectric.buildActivity(AnswerDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AnswerDetailActivity.class).putExtra("wqid", "3")).setup().get();
		waitFor(() -> "作文开头怎么写才吸引人？".equals(text(detail, R.id.question_tea_title)));
		// The answer count is read first, so the refused send can be shown to add nothing.
		int answers = question("作文开头怎么写才吸引人？").getJSONArray("answers").length();

		((EditText) detail.findViewById(R.id.et_sendmessage)).setText("  ");
		// A blank answer is refused locally with a toast.
		detail.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入回答内容", ShadowToast.getTextOfLatestToast());

		((EditText) detail.findViewById(R.id.et_sendmessage)).setText("我自己回答");
		detail.findViewById(R.id.btn_send).performClick();
		// A non-blank answer from a student is refused by the portal, and the typed text stays in
		// the box.
		waitFor(() -> "只有老师可以回答".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("我自己回答", text(detail, R.id.et_sendmessage));
		assertEquals(answers, question("作文开头怎么写才吸引人？").getJSONArray("answers").length());
	}

	// ---- online questions ----

	@Test
	public void onlineQuestionsShowTheHoursAndACellOpensTheChatOrTheDialog() throws Exception {
		AppRunner.portal();
		final QuestionActivity online = Robolectric.buildActivity(QuestionActivity.class).setup().get();
		final GridView cells = (GridView) online.findViewById(R.id.question_gv);
		// Two cells are expected, and the question hours appear within question_text.
		waitFor(() -> cells.getAdapter().getCount() == 2);
		assertTrue(text(online, R.id.question_text).contains("答疑时间：周一至周五 19:00-21:00"));

		cells.performItemClick(null, 0, 0);
		Intent chat = shadowOf(online).getNextStartedActivity();
		// Tapping a cell starts a VIEW intent that carries the cell's chat URI.
		assertEquals(Intent.ACTION_VIEW, chat.getAction());
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=100002&version=1", chat.getDataString());

		// checkActivities(true) makes Robolectric refuse intents that no installed activity
		// resolves, so the second tap's start fails and the screen falls back to its dialog.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		cells.performItemClick(null, 1, 0);
		assertEquals("您的设备没有安装有效的QQ聊天软件", dialogText());
	}

	// ---- failed pulls ----

	@Test
	public void aFailedPullEndsAndTheNextPullAsksForItsPageAgain() throws Exception {
		AppRunner.portal(); // logged out, the first loads of these two fail as well
		// MyQuestionActivity and MyReplayActivity use the same pull-list id, so one helper call
		// shape serves both.
		failedPullDown(Robolectric.buildActivity(MyQuestionActivity.class).setup().get(), R.id.pulltorefreshlist);
		failedPullDown(Robolectric.buildActivity(MyReplayActivity.class).setup().get(), R.id.pulltorefreshlist);

		final OnetoooneTeacherActivity search = Robolectric.buildActivity(OnetoooneTeacherActivity.class).setup().get();
		final ListView teachers = listOf(search, R.id.onetoone_teacher_list);
		waitFor(() -> rows(teachers).getCount() == 3);
		// After the failed pull-down, a pull-up is expected to bring back the same three teachers,
		// showing the failure left paging intact.
		failedPullDown(search, R.id.onetoone_teacher_list);
		search.onPullUpToRefresh(null);
		waitFor(() -> rows(teachers).getCount() == 3);

		AppRunner.login("13800000004", "123456");
		final AskTeaListActivity asks = Robolectric.buildActivity(AskTeaListActivity.class).setup().get();
		final ListView list = listOf(asks, R.id.ask_list);
		waitFor(() -> rows(list).getCount() > 0);
		// The count is saved so the failed pull-down followed by a pull-up can be shown to leave
		// the list the same size.
		final int n = rows(list).getCount();
		failedPullDown(asks, R.id.ask_list);
		asks.onPullUpToRefresh(null);
		waitFor(() -> rows(list).getCount() == n);
	}

	// ---- helpers ----

	/** Pulls the list down while the portal is unreachable and waits for the pull to end. */
	@SuppressWarnings("unchecked")
	private static void failedPullDown(final Activity act, int id) throws Exception {
		final PullToRefreshListView pull = (PullToRefreshListView) act.findViewById(id);
		// portalDown runs the block while the portal cannot be reached. setRefreshing(false) puts
		// the view into refreshing without scrolling, and the activity's pull-down callback is
		// then invoked directly. The wait passes only once the failed load ends the refresh, so a
		// screen that never resets its pull would hang here.
		AppRunner.portalDown(() -> {
			pull.setRefreshing(false);
			((PullToRefreshBase.OnRefreshListener2<ListView>) act).onPullDownToRefresh(pull);
			waitFor(() -> !pull.isRefreshing());
		});
	}

	private static MainActivity launchMain() {
		AppRunner.portal();
		// Builds the main screen from the package's launch intent, as the launcher would; tests
		// that need a user call login before this.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.torrezo.edu");
		return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	/** Taps an entry of the More tab and returns the intent it starts. */
	private static Intent fromMore(final int entry) throws Exception {
		final MainActivity main = launchMain();
		main.findViewById(R.id.tab5).performClick();
		// The More fragment is attached after the tab tap, so the entry view may not exist yet.
		waitFor(() -> main.findViewById(entry) != null);
		main.findViewById(entry).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/** Waits for the tutor form's grade and subject options; returns the grade grid. */
	private static GridView tutorForm(final MainActivity main) throws Exception {
		// Six grade cells and five subject cells mean both option lists have arrived; the null
		// check covers the form not yet being inflated.
		waitFor(() -> main.findViewById(R.id.require_grade) != null
				&& ((GridView) main.findViewById(R.id.require_grade)).getChildCount() == 6
				&& ((GridView) main.findViewById(R.id.require_subject)).getChildCount() == 5);
		return (GridView) main.findViewById(R.id.require_grade);
	}

	private static SearchTeacherActivity openFilter(OnetoooneTeacherActivity search) {
		search.findViewById(R.id.head_other_btn).performClick();
		// Each call builds a fresh filter activity from the intent the search screen has just
		// started.
		return Robolectric.buildActivity(SearchTeacherActivity.class, shadowOf(search).getNextStartedActivity())
				.setup().get();
	}

	/** Student 13800000003 asks through the ask screen. */
	private static void askAs3(String question) throws Exception {
		AppRunner.login("13800000003", "123456");
		final AskStuQuestionActivity ask = Robolectric.buildActivity(AskStuQuestionActivity.class).setup().get();
		((EditText) ask.findViewById(R.id.ask_question)).setText(question);
		ask.findViewById(R.id.ask_send).performClick();
		waitFor(ask::isFinishing);
	}

	private static ListView listOf(Activity activity, int id) {
		// Returns the inner ListView, whose item positions include the header row.
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** The screen's own adapter behind the list's header rows. */
	private static AdapterBase<?> rows(ListView list) {
		// With header rows the ListView wraps the screen's adapter in a HeaderViewListAdapter;
		// unwrapping gives indexes without the header offset, while performItemClick positions
		// keep it.
		return (AdapterBase<?>) (list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter());
	}

	private static String text(Activity activity, int id) {
		// Reading from the decor view lets the same lookup serve activities and bare row views.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Asserts the dialog is showing and dismisses it, so each later validation tap is checked
		// against a newly shown dialog; the message is read from the view with id context.
		assertTrue(d.isShowing());
		d.dismiss();
		return text(d.getWindow().getDecorView(), R.id.context);
	}

	private static JSONArray state(String list) throws Exception {
		// Each call asks the portal afresh and parses the named list, so the counts always reflect
		// the latest stored rows.
		return new JSONArray(AppRunner.portal().state(list));
	}

	private static JSONObject question(String c) throws Exception {
		JSONArray all = state("wquestions");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getString("c").equals(c))
				return all.getJSONObject(i);
		// Reached only when no stored question's c equals the text, failing the test.
		throw new AssertionError("no question " + c);
	}

	private static int questionsWith(String c) throws Exception {
		// Counts exact matches on c: 1 after asking proves a single stored copy, 0 after closing
		// proves deletion.
		JSONArray all = state("wquestions");
		int n = 0;
		for (int i = 0; i < all.length(); i++)
			n += all.getJSONObject(i).getString("c").equals(c) ? 1 : 0;
		return n;
	}
}
