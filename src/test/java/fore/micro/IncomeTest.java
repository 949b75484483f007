/*
 * Tests the income list's withdrawal flow against the server's records of accounts and withdrawals
 * for AGENT. A first tap without a bank account starts the account form. Once the account is
 * saved, the same button opens an amount dialog, whose send button is disabled while a request is
 * out. The row then shows the request and refuses a repeat. The history screen is checked by
 * matching each row's serial number to a server record and mapping its have_pay value to a label
 * and a drawable. Refusals are checked by their toast and by the withdrawal count staying the
 * same.
 */
package fore.micro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fore.micr.R;
import fore.micro.activity.homepage.income.IncomeAty;
import fore.micro.activity.homepage.income.PresentHistoryAty;
import fore.micro.activity.my.personalsettings.ReflectAccountAty;

/** Income and withdrawal, and the withdrawal checks it rests on. */
public class IncomeTest extends AppTest {

	@Test
	public void withdrawAsksForAnAccountThenRecordsTheAmountAndHistoryShowsTheFiveStates() {
		logIn();
		IncomeAty aty = open(IncomeAty.class);
		ListView lv = list(aty, R.id.income_listview);
		waitFor(() -> count(lv) == 10);
		assertEquals("12", text(aty, R.id.iv_income_num));
		View row = row(lv, 0);
		assertEquals("520.00", text(row, R.id.tv_income_inco));
		assertEquals("860.00", text(row, R.id.tv_income_commission));

		// no account yet: the account form opens
		row.findViewById(R.id.bt_income_reflect).performClick();
		Intent form = started();
		assertEquals(ReflectAccountAty.class.getName(), form.getComponent().getClassName());
		assertEquals("请填体现银行信息！ ", ShadowToast.getTextOfLatestToast());
		saveAccount(open(ReflectAccountAty.class, form));
		// The saved account is read back from the server's own record, not from the screen.
		assertEquals("6222020200009999", server.account(AGENT).optString("bank_account"));

		// with an account: the amount dialog sends the withdrawal
		row.findViewById(R.id.bt_income_reflect).performClick();
		Dialog dlg = amountDialog();
		((EditText) dlg.findViewById(R.id.mima)).setText("100");
		dlg.findViewById(R.id.message_sure).performClick();
		assertFalse("a second tap sends nothing while the first is out", dlg.findViewById(R.id.message_sure).isEnabled());
		waitFor(() -> !dlg.isShowing());
		assertEquals("申请提现成功！ ", ShadowToast.getTextOfLatestToast());
		List<JSONObject> draws = server.withdrawals(AGENT);
		JSONObject made = draws.get(draws.size() - 1);
		// The request is recorded for supplier 1, with the amount in two-place form and have_pay
		// 0, which the history maps to 待审核.
		assertEquals("1", made.optString("supplier_id"));
		assertEquals("100.00", made.optString("money"));
		assertEquals("0", made.optString("have_pay"));
		// the row shows the request at once and refuses a second one
		View redrawn = row(lv, 0);
		assertEquals(R.drawable.bt_application, bg(redrawn.findViewById(R.id.bt_income_reflect)));
		redrawn.findViewById(R.id.bt_income_reflect).performClick();
		assertEquals("已经提交申请了！", ShadowToast.getTextOfLatestToast());
		// The refused tap added no record on the server.
		assertEquals(draws.size(), server.withdrawals(AGENT).size());

		// back on the income screen the row is applied and refuses a second request
		ListView again = list(open(IncomeAty.class), R.id.income_listview);
		waitFor(() -> count(again) == 10);
		View applied = row(again, 0);
		// Reopened, the row's income drops from 520.00 to 420.00, the 100 withdrawn.
		assertEquals("420.00", text(applied, R.id.tv_income_inco));
		assertEquals(R.drawable.bt_application, bg(applied.findViewById(R.id.bt_income_reflect)));
		applied.findViewById(R.id.bt_income_reflect).performClick();
		assertEquals("已经提交申请了！", ShadowToast.getTextOfLatestToast());

		applied.findViewById(R.id.bt_income_history).performClick();
		Intent history = nextStarted();
		assertEquals(PresentHistoryAty.class.getName(), history.getComponent().getClassName());
		ListView hl = list(open(PresentHistoryAty.class, history), R.id.presenthistory_listview);
		waitFor(() -> count(hl) == 6);
		assertEquals("￥100.00", text(row(hl, 0), R.id.tv_presenthistory_money));
		// states is indexed by have_pay, so values 0 to 4 map to the five labels and drawables. A
		// serial missing from draws leaves pay null, and parseInt then throws.
		Object[][] states = { { "待审核", R.drawable.bt_examine }, { "待支付", R.drawable.bt_pay },
				{ "已成功", R.drawable.bt_success }, { "被驳回", R.drawable.bt_reject }, { "已取消", R.drawable.bt_cancel } };
		Set<String> seen = new HashSet<>();
		for (int i = 0; i < 6; i++) {
			View r = row(hl, i);
			String serial = text(r, R.id.tv_presenthistory_serialnum);
			String pay = null;
			for (JSONObject d : draws)
				if (serial.equals(d.optString("running_number")))
					pay = d.optString("have_pay");
			Object[] state = states[Integer.parseInt(pay)];
			assertEquals(serial, state[0], text(r, R.id.tv_presenthistory_state));
			assertEquals(serial, state[1], bg(r.findViewById(R.id.tv_presenthistory_state)));
			seen.add(pay);
		}
		// Six rows share five states, so one state repeats, and all five must appear.
		assertEquals(5, seen.size());
	}

	@Test
	public void withdrawRefusesAZeroCommissionAnEmptyOrZeroAmountAndOneAboveTheRemainder() {
		logIn();
		saveAccount(open(ReflectAccountAty.class));
		IncomeAty aty = open(IncomeAty.class);
		ListView lv = list(aty, R.id.income_listview);
		waitFor(() -> count(lv) == 10);
		int before = server.withdrawals(AGENT).size();

		// Row 3's commission is zero, so it is refused before any dialog opens.
		View zero = row(lv, 3);
		assertEquals("0.00", text(zero, R.id.tv_income_commission));
		zero.findViewById(R.id.bt_income_reflect).performClick();
		assertEquals("佣金为0.00不能提现！", ShadowToast.getTextOfLatestToast());

		row(lv, 0).findViewById(R.id.bt_income_reflect).performClick();
		Dialog dlg = amountDialog();
		dlg.findViewById(R.id.message_sure).performClick();
		assertEquals("请输入提现金额！", ShadowToast.getTextOfLatestToast());
		// 520.01 is one cent above the first row's 520.00 income, and 0.00 is zero. Each reaches
		// the server, which answers with failure. The toast is reset first, so the wait sees this
		// answer's toast.
		for (String amount : new String[] { "520.01", "0.00" }) {
			ShadowToast.reset();
			((EditText) dlg.findViewById(R.id.mima)).setText(amount);
			dlg.findViewById(R.id.message_sure).performClick();
			waitFor(() -> "申请提现失败！ ".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue("the answer lets the user try again", dlg.findViewById(R.id.message_sure).isEnabled());
		}
		assertTrue(dlg.isShowing());
		assertEquals(before, server.withdrawals(AGENT).size());
		// the zero row asked nothing of the server: one dialog only
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void incomeOpenedOfflineStartsByPullingUp() throws Exception {
		logIn();
		network(false);
		IncomeAty aty = open(IncomeAty.class);
		ListView lv = list(aty, R.id.income_listview);
		waitForFirstLoad(aty);
		network(true);
		pull(lv, true); // no first page yet: the pull-up brings it
		waitFor(() -> count(lv) == 10);
		assertEquals("520.00", text(row(lv, 0), R.id.tv_income_inco));
	}

	private static void saveAccount(ReflectAccountAty aty) {
		// Fills in bank, card number and holder, saves, and waits for the form to close with its
		// success toast.
		fillAccount(aty, "工商银行", "6222020200009999", "王小明");
		aty.findViewById(R.id.bt_reflect_save).performClick();
		waitFor(aty::isFinishing);
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
	}

	/** The withdrawal dialog, once the account check has answered. */
	private static Dialog amountDialog() {
		// The wait needs a dialog that is showing, because the latest dialog may be an earlier,
		// closed one. The mima field check confirms that this one is the amount dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg.findViewById(R.id.mima) instanceof EditText);
		return dlg;
	}
}
