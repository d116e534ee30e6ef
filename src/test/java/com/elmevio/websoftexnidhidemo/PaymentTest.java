/*
 * Collects Pigmy and RD payments on the Payment screen under Robolectric, reached through
 * AccountTest's lookup by account number. calculate enters the amount due and confirms the
 * late-fee step, pay confirms the payment, print presses print on the latest dialog and returns
 * the text printed, and closeReceipt goes back to Account and reads the agent's wallet. Tests
 * check receipts with has() and wallet balances against the 22990.00 start, and the RD test works
 * its expected late fee out from today's date.
 */
package com.elmevio.websoftexnidhidemo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import webservice.WebService;

import static com.elmevio.websoftexnidhidemo.AccountTest.NC;
import static com.elmevio.websoftexnidhidemo.AccountTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Pigmy and RD collection on Payment: late fee, payment, receipt, balances, mini statement. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends Harness {

    /** Payment for an account, opened through Account's lookup by account number. */
    private static Payment payment(String accountNo) {
        Account account = AccountTest.account();
        AccountTest.submit(account, R.id.acc_no_radiobutton, accountNo);
        return next(account, Payment.class);
    }

    private static void confirm(String message) {
        // The message is the failure text, so a missing confirmation names the one expected.
        assertTrue(message, dialog() != null && dialog().isShowing());
        assertEquals(message, dialogMessage());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // settle() lets the service's answer to the confirmation arrive.
        settle();
    }

    private static void calculate(Payment p, String amount) {
        type(p, R.id.editxt_amttobepaid, amount);
        p.findViewById(R.id.btnRDlatefee).performClick();
        confirm("Are you sure to continue for payment?");
    }

    private static void pay(Payment p) {
        p.findViewById(R.id.pay).performClick();
        confirm("Are you sure to make the payment?");
    }

    /** Prints what the latest dialog (receipt or statement) offers; the printed lines with runs of spaces as one. */
    private static String print() {
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // Clearing the log leaves only this print's lines in the result.
        ShadowLog.clear();
        shown.findViewById(R.id.print).performClick();
        // Receipt columns are padded with spaces; collapsing them lets tests match "LABEL :
        // value".
        return printed("BluetoothPrinter").replaceAll(" +", " ");
    }

    /** Closes the receipt, back to Account; returns the agent's wallet balance that Account shows. */
    private static String closeReceipt(Payment p) {
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        Account account = next(p, Account.class);
        settle();
        return text(account, R.id.agentbal_txtview);
    }

    static void has(String text, String... parts) {
        for (String part : parts) {
            // A failure shows the missing part and the whole text.
            assertTrue(part + " in\n" + text, text.contains(part));
        }
    }

    @Test
    public void pigmyFixedByChequeWithLateFee() {
        login();
        Payment p = payment("PG1001");
        assertEquals("Pigmy Fixed Payment", text(p, R.id.paytextview));
        assertEquals("Rs 33700.00", text(p, R.id.totalunpaid_txt2));
        assertEquals("2.00", text(p, R.id.txt_latefee));
        // Installments 29..31 fell due 12, 11 and 10 days ago: Rs 2 each.
        calculate(p, "300");
        // The deposit 306.0 is the 300 typed plus the 6.00 fee; 12 is the days of the latest
        // installment.
        assertEquals("6.00 12 306.0", text(p, R.id.txt_latefee) + " " + text(p, R.id.txt_noofdays) + " " + text(p, R.id.editxt_enteramt));
        p.findViewById(R.id.cheque_radiobutton).performClick();
        type(p, R.id.editxt_bankname, "Canara Bank");
        type(p, R.id.editxt_chequeno, "456789");
        pay(p);
        assertEquals("Cheque", prefs(NC).getString("paymode", ""));
        String receipt = print();
        has(receipt, "MEMBER NO. : M1001\n", "A/C NO : PG1001\n", "MEMEBER NAME : Suresh Patil\n", "PLAN NAME : Daily Pigmy Fixed\n",
                "AMT PAID TILL NOW : Rs. 3100.00\n", "CURRENT DEPOSIT AMT : Rs. 306.0\n", "ADVISOR CODE : AG001\n",
                "PAYMENT MODE : Cheque\n", "BANK NAME : Canara Bank\n", "CHEQUE NO. : 456789\n");
        assertTrue(receipt, receipt.matches("(?s).*RECEIPT NO\\. : \\d+\n.*"));
        // 22990 less the 306 paid gives 22684.
        assertEquals("Rs 22684.00", closeReceipt(p));

        Payment again = payment("PG1001");
        // Unpaid falls by the 300 of installments, 33700 to 33400; the fee does not count.
        assertEquals("Rs 3100.00 Rs 33400.00 9", text(again, R.id.totalpaid_txt2) + " " + text(again, R.id.totalunpaid_txt2)
                + " " + text(again, R.id.txt_noofdays));
    }

    @Test
    public void rdPaysTheWholeUnpaidTotalWithLateFee() {
        login();
        Payment p = payment("RD1001");
        assertEquals("Rd Fixed Payment", text(p, R.id.paytextview));
        assertEquals("Rs 4500.00", text(p, R.id.totalunpaid_txt2));
        // Installments 3..11 of 500 a month from 150 days ago: Rs 10 each for every 30 days or part late.
        LocalDate today = LocalDate.now(), open = today.minusDays(150);
        // Installment k falls due k months after opening; each one late costs Rs 10 per started 30
        // days, (late + 29) / 30 rounding up. With today 150 days after opening, installment 3 is
        // about 60 days late and costs 20; installments due after today cost nothing. days keeps
        // the latest installment's lateness.
        long fee = 0, days = 0;
        for (int k = 3; k < 12; k++) {
            long late = ChronoUnit.DAYS.between(open.plusMonths(k), today);
            fee += late > 0 ? 10 * ((late + 29) / 30) : 0;
            days = Math.max(days, late);
        }
        calculate(p, "4500");
        assertEquals(fee + ".00 " + days + " " + (4500 + fee) + ".0",
                text(p, R.id.txt_latefee) + " " + text(p, R.id.txt_noofdays) + " " + text(p, R.id.editxt_enteramt));
        pay(p);
        String receipt = print();
        has(receipt, "A/C NO : RD1001\n", "AMT PAID TILL NOW : Rs. 6000.00\n", "CURRENT DEPOSIT AMT : Rs. " + (4500 + fee) + ".0\n",
                "PAYMENT MODE : Cash\n");
        assertFalse(receipt.contains("BANK NAME"));
        // The wallet pays the 4500 and the late fee.
        assertEquals("Rs " + (22990 - 4500 - fee) + ".00", closeReceipt(p));

        Account account = AccountTest.account();
        AccountTest.submit(account, R.id.acc_no_radiobutton, "RD1001");
        assertEquals("All Renewals Paid for this No.", dialogMessage());
        // A fully paid RD is refused at lookup and opens no payment screen.
        assertNull(AccountTest.target(account));
    }

    @Test
    public void pigmyNonFixedTakesAnyAmountWithoutLateFee() {
        login();
        Payment p = payment("PG1002");
        assertEquals("Pigmy Non Fixed Payment", text(p, R.id.paytextview));
        assertEquals(View.GONE, p.findViewById(R.id.btnRDlatefee).getVisibility());
        // Non-fixed Pigmy has no late-fee step and offers 50.0 by default.
        assertEquals("50.0", text(p, R.id.editxt_enteramt));
        type(p, R.id.editxt_enteramt, "75");
        pay(p);
        has(print(), "A/C NO : PG1002\n", "AMT PAID TILL NOW : Rs. 725.00\n", "CURRENT DEPOSIT AMT : Rs. 75.0\n", "PAYMENT MODE : Cash\n");
        // 22990 less the 75 paid.
        assertEquals("Rs 22915.00", closeReceipt(p));
    }

    @Test
    public void miniStatementPrintsEachFetchOnce() {
        login();
        Payment p = payment("PG1001");
        String first = null;
        for (int i = 0; i < 2; i++) {
            p.findViewById(R.id.mini).performClick();
            settle();
            String statement = print();
            ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
            settle();
            // The first pass compares the statement with itself; the second must match it exactly.
            assertEquals(first == null ? statement : first, statement);
            first = statement;
        }
        LocalDate today = LocalDate.now();
        // The holder name is printed without its space.
        has(first, "A/c No. : PG1001\n", "A/c Holder Name : SureshPatil\n",
                day(today.minusDays(40)) + " Pigmy collection 500.00 Cr \n" + day(today.minusDays(30)) + " Pigmy collection 800.00 Cr \n"
                        + day(today.minusDays(15)) + " Pigmy collection 1000.00 Cr \n" + day(today.minusDays(5)) + " Pigmy collection 500.00 Cr \n"
                        + "\t\t\t\t\t Total Balance 2800.00 Cr \n");
        // Two fetches leave five entries, an odd count, so the second fetch did not add a copy of
        // the first one's list.
        assertEquals(5, p.amtlist.size());
    }

    private static String day(LocalDate d) {
        return d.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    @Test
    public void serviceRefusesOddAmountsAndPaymentsBeyondTheWallet() {
        login();
        Payment p = payment("PG1001");
        calculate(p, "150");
        // 150 is refused by the service, and the pay button stays hidden.
        assertEquals("Pay Amount should be Multiples of EMI Amount !!", toast());
        assertEquals(View.GONE, p.findViewById(R.id.pay).getVisibility());

        p = payment("PG1002");
        // Above the 22990 wallet.
        type(p, R.id.editxt_enteramt, "30000");
        ShadowToast.reset();
        pay(p);
        assertEquals("Insufficent Balance !!", toast());
        // The refusal shows no receipt.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        p.payment_back(null);
        Account account = next(p, Account.class);
        settle();
        // A refused payment leaves the wallet unchanged.
        assertEquals("Rs 22990.00", text(account, R.id.agentbal_txtview));
    }

    @Test
    public void failedServiceShowsErrorOnLateFeeAndPayment() {
        login();
        Payment p = payment("PG1001");
        WebService.down();
        // The pay button shows before any late-fee step, so pay can be pressed while the service
        // is down.
        assertEquals(View.VISIBLE, p.findViewById(R.id.pay).getVisibility());
        pay(p);
        assertEquals("Error", toast());
        ShadowToast.reset();
        calculate(p, "300");
        assertEquals("Error", toast());
        // A failed late-fee step leaves the pay button hidden.
        assertEquals(View.GONE, p.findViewById(R.id.pay).getVisibility());
    }

    @Test
    public void paymentChecksTheAmountBeforeAsking() {
        login();
        Payment p = payment("RD1001");
        // 5000 is above the 4500 unpaid on RD1001, so it is refused like 0.
        String[][] calculations = {{"", "Enter amt to be paid"}, {"0", "Enter valid Details"}, {"5000", "Enter valid Details"}};
        for (String[] c : calculations) {
            ShadowToast.reset();
            type(p, R.id.editxt_amttobepaid, c[0]);
            assertEquals(View.GONE, p.findViewById(R.id.pay).getVisibility());
            p.findViewById(R.id.btnRDlatefee).performClick();
            assertEquals(c[0], c[1], toast());
        }
        p = payment("PG1002");
        // The two spaces in "Enter  amount" are part of the toast text.
        String[][] payments = {{"", "Enter  amount"}, {"0", "Enter valid amount"}};
        for (String[] c : payments) {
            ShadowToast.reset();
            type(p, R.id.editxt_enteramt, c[0]);
            p.findViewById(R.id.pay).performClick();
            assertEquals(c[0], c[1], toast());
        }
        // None of these entries reached a confirmation dialog.
        assertFalse("no confirmation asked", dialog().isShowing());
    }
}
