/*
 * Drives the order and message screens against the test server: each test logs in, opens a screen,
 * waits for its lists to fill and pulls them to page further. A count of 10 marks a first answer;
 * 11 or 13 marks a second page that added the remaining one or three rows. Several tests open a
 * screen with the network off, so its first load fails. They then turn the network back on and
 * check that the next pull-up asks for page one, not page two. One test exercises SuccessAdapter's
 * insert rule directly, without any screen.
 */
package fore.micro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import fore.micr.R;
import fore.micro.activity.homepage.order.OrderAty;
import fore.micro.activity.news.NewsDetailsAty;
import fore.micro.activity.news.NewsMainAty;
import fore.micro.adapter.SuccessAdapter;
import fore.micro.info.SuccessInfo;

/** Orders (unpaid and done pages) and messages (list, mark read, detail). */
public class OrdersNewsTest extends AppTest {

	/**
	 * The unpaid and done tabs load on their own: each starts with ten rows, and one pull-up per
	 * list appends its second page, 1 row for unpaid (11) and 3 for done (13).
	 */
	@Test
	public void ordersShowUnpaidAndDonePagesEachPagedByItsStatus() throws Exception {
		logIn();
		OrderAty aty = open(OrderAty.class);
		ListView unpaid = list(aty, R.id.obligation_listview), done = list(aty, R.id.delivered_listview);
		waitFor(() -> count(unpaid) == 10 && count(done) == 10);
		assertEquals("订单号：DD2002", text(row(unpaid, 0), R.id.tv_success_orderno));
		assertEquals("订单号：DD2001", text(row(done, 0), R.id.tv_success_orderno));
		pull(unpaid, true);
		pull(done, true);
		waitFor(() -> count(unpaid) == 11 && count(done) == 13);
		// Row 10 is the only row of the unpaid list's second page, and row 12 is the last row of
		// the done list.
		assertEquals("订单号：DD2023", text(row(unpaid, 10), R.id.tv_success_orderno));
		assertEquals("订单号：DD2024", text(row(done, 12), R.id.tv_success_orderno));

		// Tapping the done tab must move the pager to page 1 and turn that tab's text orange,
		// while the unpaid tab's text takes another colour.
		int orange = aty.getResources().getColor(R.color.orange_color_text);
		aty.findViewById(R.id.tv_order_delivered).performClick();
		assertEquals(1, ((ViewPager) aty.findViewById(R.id.order_vPager)).getCurrentItem());
		assertEquals(orange, ((TextView) aty.findViewById(R.id.tv_order_delivered)).getCurrentTextColor());
		assertFalse(orange == ((TextView) aty.findViewById(R.id.tv_order_obligation)).getCurrentTextColor());
	}

	/**
	 * With the network off at open, every fragment's first load fails and leaves its list empty.
	 * Waiting for those failures before turning the network on means the pulls below start from an
	 * empty list.
	 */
	@Test
	public void ordersOpenedOfflineStartByPullingUpAndAPullDownThenUpKeepsThePagesInOrder() throws Exception {
		logIn();
		network(false);
		OrderAty aty = open(OrderAty.class);
		ListView unpaid = list(aty, R.id.obligation_listview), done = list(aty, R.id.delivered_listview);
		for (Fragment f : aty.getSupportFragmentManager().getFragments())
			waitForFirstLoad(f);
		network(true);
		pull(unpaid, true); // no first page yet: the pull-up brings it
		pull(done, true);
		waitFor(() -> count(unpaid) == 10 && count(done) == 10);
		assertEquals("订单号：DD2002", text(row(unpaid, 0), R.id.tv_success_orderno));
		assertEquals("订单号：DD2001", text(row(done, 0), R.id.tv_success_orderno));

		// a pull-down, then a pull-up before the pull-down's answer: page one, then page two
		pull(unpaid, false);
		pull(unpaid, true);
		// Waiting for at least 11 rows and then for every pending answer lets a late duplicate
		// page show up as a count above 11 instead of passing unnoticed.
		waitFor(() -> count(unpaid) >= 11);
		waitForAnswers();
		assertEquals(11, count(unpaid));
		assertEquals("订单号：DD2002", text(row(unpaid, 0), R.id.tv_success_orderno));
		assertEquals("订单号：DD2023", text(row(unpaid, 10), R.id.tv_success_orderno));
	}

	/**
	 * Starting from A B, inserting C at 1 gives A C B and inserting D at 0 gives D A C B.
	 * Positions -1 and 9 are out of range, so E and F are appended, giving D A C B E F.
	 */
	@Test
	public void successAdapterInsertsAtAPositionInRangeAndAppendsOtherwise() {
		List<SuccessInfo> rows = new ArrayList<SuccessInfo>(Arrays.asList(order("A"), order("B")));
		SuccessAdapter adapter = new SuccessAdapter(rows, RuntimeEnvironment.getApplication());
		adapter.addItems(1, Arrays.asList(order("C")));
		adapter.addItems(0, Arrays.asList(order("D")));
		adapter.addItems(-1, Arrays.asList(order("E")));
		adapter.addItems(9, Arrays.asList(order("F")));
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++)
			s.append(((SuccessInfo) adapter.getItem(i)).order_no);
		assertEquals("DACBEF", s.toString());
	}

	/**
	 * The read button must mark message 1 on the server before performClick returns and swap the
	 * row's read and known buttons at once. The list then reloads page one into a new adapter,
	 * whose row 0 must still show the known button.
	 */
	@Test
	public void messagesPageAndReadMarksARowReadAndTheDetailShowsAndMarksIt() throws Exception {
		logIn();
		NewsMainAty aty = open(NewsMainAty.class);
		ListView list = list(aty, R.id.servicenotif_listview);
		waitFor(() -> count(list) == 10);
		View first = row(list, 0);
		assertEquals("欢迎成为平台代理，快去挑选商品开始分销吧！", text(first, R.id.tv_service_name));
		assertEquals(View.VISIBLE, first.findViewById(R.id.bt_service_read).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.bt_service_know).getVisibility());
		assertFalse(server.isRead("1"));

		BaseAdapter before = adapter(list);
		first.findViewById(R.id.bt_service_read).performClick();
		assertTrue(server.isRead("1"));
		assertEquals(View.GONE, first.findViewById(R.id.bt_service_read).getVisibility());
		assertEquals(View.VISIBLE, first.findViewById(R.id.bt_service_know).getVisibility());
		waitFor(() -> adapter(list) != before && count(list) == 10); // the list reloads page one
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.bt_service_know).getVisibility());
		pull(list, true);
		waitFor(() -> count(list) == 13);

		View second = row(list, 1);
		String time = text(second, R.id.tv_service_time);
		// Tapping a row only starts the detail screen; message 2 is marked read when the detail
		// opens, not by the tap.
		second.performClick();
		Intent intent = nextStarted();
		assertEquals(NewsDetailsAty.class.getName(), intent.getComponent().getClassName());
		assertFalse(server.isRead("2"));
		Activity detail = open(NewsDetailsAty.class, intent);
		assertTrue(server.isRead("2"));
		assertEquals("您申请的100.00元提现已到账，请注意查收。", text(detail, R.id.tv_servicenotificationdetails_content));
		// The detail's time must equal the list row's text exactly, in the yyyy-MM-dd HH:mm form.
		assertEquals(time, text(detail, R.id.tv_servicenotificationdetails_time));
		assertTrue(time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		network(false); // offline the message it was opened with still shows
		Activity offline = open(NewsDetailsAty.class, intent);
		assertEquals("您申请的100.00元提现已到账，请注意查收。", text(offline, R.id.tv_servicenotificationdetails_content));
		assertEquals(time, text(offline, R.id.tv_servicenotificationdetails_time));
		network(true);
	}

	/**
	 * The first screen starts offline and gets its first page from a pull-up. The second is pulled
	 * up before its first page answers, yet must still end with page one followed by page two.
	 */
	@Test
	public void messagesOpenedOfflineStartByPullingUpAndAPullUpBeforeTheFirstAnswerFollowsIt() throws Exception {
		logIn();
		network(false);
		NewsMainAty first = open(NewsMainAty.class);
		ListView offline = list(first, R.id.servicenotif_listview);
		waitForFirstLoad(first);
		network(true);
		pull(offline, true); // no first page yet: the pull-up brings it
		waitFor(() -> count(offline) == 10);
		assertEquals("欢迎成为平台代理，快去挑选商品开始分销吧！", text(row(offline, 0), R.id.tv_service_name));

		ListView list = list(open(NewsMainAty.class), R.id.servicenotif_listview);
		pull(list, true); // before the first page's answer
		waitFor(() -> count(list) >= 13);
		waitForAnswers();
		assertEquals(13, count(list));
		// The 13 names must begin with the offline screen's ten, followed by more. All 13 must
		// also differ, so no page shows twice or out of order.
		assertTrue(texts(list, R.id.tv_service_name).startsWith(texts(offline, R.id.tv_service_name) + " "));
		Set<String> names = new HashSet<>();
		for (int i = 0; i < 13; i++)
			names.add(text(row(list, i), R.id.tv_service_name));
		assertEquals(13, names.size());
	}

	/**
	 * An order row carrying only its number, enough for the adapter test to trace the order of
	 * rows.
	 */
	private static SuccessInfo order(String no) {
		SuccessInfo info = new SuccessInfo();
		info.order_no = no;
		return info;
	}
}
