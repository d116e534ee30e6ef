/*
 * Robolectric tests that drive the Account screen against the seeded service. Each test logs in,
 * opens Account from Home, picks a lookup radio, types an input and submits. It then checks which
 * screen Account started (target), which account numbers each list section holds (rows) and what
 * landed in the NationalCooperative preferences. settle keeps the steps in order by waiting for
 * every progress dialog to close before the next click.
 */
package com.elmevio.websoftexnidhidemo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.elmevio.websoftexnidhidemo.Model.AccountM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account lookups: by account number, by customer id or mobile, by loan number, all accounts of a type. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends Harness {
    /**
     * The preference file that login fills and that Account's routes write to; the tests read it
     * to see what a lookup stored.
     */
    static final String NC = "NationalCooperative";

    /** Idles until no screen task is running: each one shows a progress dialog while it runs. */
    static void settle() {
        waitFor("the screens' tasks", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // getShownDialogs also returns dialogs already dismissed, so only a dialog still
                // showing counts as a running task.
                if (d instanceof ProgressDialog && d.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Account, opened from the Home menu, with its balance fetched. */
    static Account account() {
        // Home is built directly, not through login; the session it shows comes from the login()
        // call made earlier in the same test.
        Home home = start(Home.class, null);
        home.home_account(null);
        Account account = next(home, Account.class);
        settle();
        return account;
    }

    /** Picks a lookup, types the input and submits. */
    static void submit(Account a, int radio, String input) {
        a.findViewById(radio).performClick();
        // Waits after the radio click so that any task it starts ends before the input is typed
        // and submitted.
        settle();
        type(a, R.id.editxt_custid, input);
        a.findViewById(R.id.renewalsubmit).performClick();
        settle();
    }

    static String target(Activity a) {
        Intent intent = shadowOf(a).peekNextStartedActivity();
        // peek leaves the intent in place, so a later getNextStartedActivity still returns it. The
        // class name is cut after its last dot, so "com.elmevio.websoftexnidhidemo.Payment"
        // becomes "Payment". The result is null when nothing was started.
        return intent == null ? null : intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    /** The account numbers that a section's list holds, or "gone" while the section is hidden. */
    static String rows(Activity a, int section, int list) {
        if (a.findViewById(section).getVisibility() != View.VISIBLE) {
            return "gone";
        }
        ListAdapter adapter = ((ListView) a.findViewById(list)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(((AccountM) adapter.getItem(i)).getAccno());
        }
        return out.toString();
    }

    @Test
    public void accountNumberRoutesEachLedgerToItsScreen() {
        login();
        Account account = account();
        String[][] renewals = {{"PG1001", "Pigmy", "Fixed"}, {"PG1002", "Pigmy", "Non Fixed"}, {"RD1001", "RD", "Fixed"}};
        for (String[] r : renewals) {
            submit(account, R.id.acc_no_radiobutton, r[0]);
            assertEquals("Payment", target(account));
            Intent intent = shadowOf(account).getNextStartedActivity();
            assertEquals(r[1] + "/" + r[2], intent.getStringExtra("details") + "/" + intent.getStringExtra("details2"));
            assertEquals(r[0], prefs(NC).getString("depnub", ""));
        }
        // The Payment route leaves Account open, so one instance served all three renewals; the
        // routes below finish it, so each of them needs a fresh Account.
        assertFalse(account.isFinishing());
        String[][] others = {{"SB1001", "SBPayment", "SB1001 M1001 6000.00"}, {"LS1001", "SBPayment", "LS1001 M1002 4000.00"},
                {"LN1001", "LoanDetails", "LS1001 M1002 4000.00"}};
        for (String[] o : others) {
            account = account();
            submit(account, R.id.acc_no_radiobutton, o[0]);
            assertEquals(o[0], o[1], target(account));
            assertTrue(account.isFinishing());
            // LN1001 expects the same values as LS1001; preferences persist between iterations, so
            // this holds whether the loan route writes them or leaves the previous ones.
            assertEquals(o[2], prefs(NC).getString("SB_DEPNUB", "") + " " + prefs(NC).getString("SB_MEMNUB", "") + " "
                    + prefs(NC).getString("SB_TotalAmount", ""));
        }
        // The last Account is the one that opened LoanDetails for LN1001; its loandetails extra is
        // JSON text carrying that loan number.
        assertTrue(shadowOf(account).getNextStartedActivity().getStringExtra("loandetails").contains("\"ws_loanno\":\"LN1001\""));
    }

    @Test
    public void customerLoanAndTypeLookupsListTheAccounts() {
        login();
        Account account = account();
        for (String customer : new String[]{"M1001", "9845012345"}) {
            submit(account, R.id.custid_radiobutton, customer);
            assertEquals("[PG1001]", rows(account, R.id.lin_pigmy, R.id.list_pigmy_accounts));
            assertEquals("[SB1001]", rows(account, R.id.lin_deposit, R.id.list_deposit_accounts));
            assertEquals("gone", rows(account, R.id.lin_rd, R.id.list_rd_accounts));
            assertEquals("gone", rows(account, R.id.lin_loan, R.id.list_loan_accounts));
        }
        // A row's button opens that account.
        ListView pigmy = account.findViewById(R.id.list_pigmy_accounts);
        // getView builds a detached row for PG1001; clicking its printrec button must open Payment
        // and store "policyno".
        pigmy.getAdapter().getView(0, null, pigmy).findViewById(R.id.printrec).performClick();
        settle();
        assertEquals("Payment", target(account));
        assertEquals("PG1001", prefs(NC).getString("policyno", ""));

        // "All" lists the agent's Pigmy accounts at once; the spinner picks another type.
        account.findViewById(R.id.all_radiobutton).performClick();
        settle();
        assertEquals("[PG1001, PG1002]", rows(account, R.id.lin_pigmy, R.id.list_pigmy_accounts));
        assertEquals("gone", rows(account, R.id.lin_deposit, R.id.list_deposit_accounts));
        // Each row gives a spinner position, the expected RD list and the expected loan list; only
        // the chosen type's section stays visible.
        String[][] types = {{"2", "[RD1001]", "gone"}, {"5", "gone", "[LN1001]"}};
        for (String[] t : types) {
            ((Spinner) account.findViewById(R.id.spinner)).setSelection(Integer.parseInt(t[0]));
            // Lets the spinner's selection callback run on the main looper before the submit reads
            // the type.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            account.findViewById(R.id.renewalsubmit).performClick();
            settle();
            assertEquals(t[1], rows(account, R.id.lin_rd, R.id.list_rd_accounts));
            assertEquals(t[2], rows(account, R.id.lin_loan, R.id.list_loan_accounts));
            assertEquals("gone", rows(account, R.id.lin_pigmy, R.id.list_pigmy_accounts));
        }

        // A fresh Account from Home, rather than the one left in All mode, for the loan number
        // lookup.
        account = account();
        submit(account, R.id.loan_no_radiobutton, "LN1001");
        assertEquals("LoanDetails", target(account));
        assertTrue(shadowOf(account).getNextStartedActivity().getStringExtra("loandetails").contains("\"customercode\":\"M1004\""));
        assertTrue(account.isFinishing());
    }

    @Test
    public void lookupsRefuseEmptyUnknownAndUnroutableInput() {
        login();
        Account account = account();
        // Each row gives a lookup radio, an input and the expected toast; empty inputs and account
        // numbers that no route accepts are refused with a toast.
        Object[][] toasts = {{R.id.custid_radiobutton, "", "Enter Cust Id/mob no"}, {R.id.loan_no_radiobutton, "", "Enter Loan number"},
                {R.id.acc_no_radiobutton, "XX9999", "Invalid Account Number"}, {R.id.acc_no_radiobutton, "CA1001", "Invalid Account"}};
        for (Object[] t : toasts) {
            // Clears earlier toasts so toast() reads only this submit's; the input serves as the
            // assertion message.
            ShadowToast.reset();
            submit(account, (Integer) t[0], (String) t[1]);
            assertEquals((String) t[1], t[2], toast());
        }
        // An unknown customer gets a dialog instead of a toast, and its OK button must clear the
        // input field.
        submit(account, R.id.custid_radiobutton, "M9999");
        assertEquals("Enter valid customer Id/mob no", dialogMessage());
        assertEquals("No Records Found", String.valueOf(shadowOf(dialog()).getTitle()));
        dialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("", text(account, R.id.editxt_custid));

        submit(account, R.id.loan_no_radiobutton, "PG1001");
        assertEquals("Invalid Loan Number", dialogMessage());

        account.findViewById(R.id.all_radiobutton).performClick();
        settle();
        ((Spinner) account.findViewById(R.id.spinner)).setSelection(0);
        // Position 0 under All must be refused at once with a toast, which is checked without
        // settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        account.findViewById(R.id.renewalsubmit).performClick();
        assertEquals("Select Type", toast());
        // Across the whole test, no lookup started a screen or finished Account.
        assertNull(shadowOf(account).getNextStartedActivity());
        assertFalse(account.isFinishing());
    }
}
