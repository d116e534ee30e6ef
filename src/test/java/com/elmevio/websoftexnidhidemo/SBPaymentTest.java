/*
 * Tests SB deposit and OTP withdrawal on SBPayment. Each test reaches the screen through open(),
 * which goes from Home to Account, looks up the account and returns the screen that Account
 * starts. Confirmations are accepted with ok(), which presses the latest dialog's positive button
 * and then waits with settle() until no progress dialog shows. Withdrawal needs requestOtp before
 * confirmWithdrawal, with the OTP taken from otpFor for the member's mobile. A receipt number
 * appears in the "9viewsUserinfo" preferences only when a payment went through, so the refusal
 * tests expect it empty. Balances are held by the service across screens, which the stale-screen
 * test relies on.
 */
package com.elmevio.websoftexnidhidemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import webservice.WebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SB deposit and OTP withdrawal, Account to SBPayment to the printed receipt. */
@RunWith(RobolectricTestRunner.class)
public class SBPaymentTest extends Harness {
    /**
     * This is the mobile number the OTP for SB1001's member is read back from.
     */
    static final String MEMBER_MOBILE = "9845012345";

    /** Waits until no screen's AsyncTask still shows its progress dialog. */
    static void settle() {
        // All shown dialogs are checked, not just the latest, since more than one screen may have
        // a task running.
        waitFor("the service's answer", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** OK on the latest confirmation dialog, then the tasks that it starts. */
    static void ok() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The value printed after "label :" on a receipt line. */
    static String value(String printed, String label) {
        // (?m) makes ^ and $ match at each line, so "AMOUNT" does not match inside "TOTAL AMOUNT".
        // The quoted label keeps the dot in "RECEIPT NO." literal, and any number of spaces may
        // surround the colon.
        Matcher m = Pattern.compile("(?m)^" + Pattern.quote(label) + " *: *(.*)$").matcher(printed);
        assertTrue(label + " not printed in:\n" + printed, m.find());
        // trim drops the trailing padding, so "AMOUNT     :  Rs. 1000     " gives "Rs. 1000".
        return m.group(1).trim();
    }

    /** Looks an account number up on Account (reached from Home) and returns the screen it opens. */
    static <T extends Activity> T open(String accountNo, Class<T> screen) {
        Home home = start(Home.class, null);
        home.home_account(null);
        Account account = next(home, Account.class);
        type(account, R.id.editxt_custid, accountNo);
        account.findViewById(R.id.renewalsubmit).performClick();
        // Account finishes itself once the lookup opens the next screen; waiting on this makes
        // next() find that screen.
        waitFor(accountNo, account::isFinishing);
        return next(account, screen);
    }

    /** Withdraw mode, the amount, Continue and OK: the service sends the member an OTP. */
    static void requestOtp(SBPayment sb, String amount) {
        sb.findViewById(R.id.Withdraw_radiobutton).performClick();
        // settle lets any task started by switching to withdraw finish before the amount is typed.
        settle();
        type(sb, R.id.pay_amt, amount);
        sb.findViewById(R.id.confirm_payment).performClick();
        assertEquals("Are you sure to make the withdraw?", dialogMessage());
        ok();
    }

    static void confirmWithdrawal(SBPayment sb, String otp) {
        type(sb, R.id.otpmess_ent, otp);
        sb.findViewById(R.id.confirm_withdraw).performClick();
        ok();
    }

    static String receiptNo() {
        // This is empty when no payment produced a receipt.
        return prefs("9viewsUserinfo").getString("recptno", "");
    }

    @Test
    public void depositPrintsTheReceiptWithTheNewBalanceAndDebitsTheWallet() {
        login();
        SBPayment sb = open("SB1001", SBPayment.class);
        type(sb, R.id.pay_amt, "1000");
        sb.findViewById(R.id.confirm_payment).performClick();
        assertEquals("Are you sure to make the deposit?", dialogMessage());
        ok();
        Dialog receipt = ShadowDialog.getLatestDialog();
        receipt.findViewById(R.id.print).performClick();
        String printed = printed("BluetoothPrinter");
        assertTrue(receiptNo().matches("\\d+"));
        assertEquals(receiptNo(), value(printed, "RECEIPT NO."));
        assertEquals("M1001", value(printed, "CUSTOMER ID"));
        assertEquals("Rs. 1000", value(printed, "AMOUNT"));
        // 6000.00 before, plus the 1000 deposit, gives 7000.00.
        assertEquals("Rs. 7000.00", value(printed, "TOTAL AMOUNT"));
        receipt.findViewById(R.id.new_payment).performClick();
        Account account = next(sb, Account.class);
        settle();
        // The wallet falls from 22990.00 to 21990.00 by the 1000 deposited.
        assertEquals("Rs 21990.00", text(account, R.id.agentbal_txtview));
    }

    @Test
    public void withdrawalWithTheOtpPrintsTheEpsonReceiptWithBalanceAndMemberNo() throws Exception {
        login();
        // The Epson type is written straight into the preferences here, not chosen on BTSetup as
        // in PrintTest.
        prefs("NationalCooperative").edit().putString("BT_Type", "4").apply();
        bondPrinter();
        SBPayment sb = open("SB1001", SBPayment.class);
        requestOtp(sb, "2000");
        assertEquals(View.VISIBLE, sb.findViewById(R.id.otp).getVisibility());
        confirmWithdrawal(sb, otpFor(MEMBER_MOBILE));
        Dialog receipt = ShadowDialog.getLatestDialog();
        // dialog() is the printer list shown over the receipt; item 0 is the bonded printer.
        shadowOf(dialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        receipt.findViewById(R.id.print).performClick();
        String printed = printed("Printer");
        assertEquals(receiptNo(), value(printed, "RECEIPT NO."));
        assertEquals("M1001", value(printed, "CUSTOMER ID"));
        assertEquals("Rs. 2000", value(printed, "AMOUNT"));
        // 6000.00 less the 2000 withdrawn gives 4000.00.
        assertEquals("Rs. 4000.00", value(printed, "TOTAL AMOUNT"));
    }

    @Test
    public void wrongOtpIsRefused() throws Exception {
        login();
        SBPayment sb = open("SB1001", SBPayment.class);
        requestOtp(sb, "2000");
        String otp = otpFor(MEMBER_MOBILE);
        // The sixth digit is raised by one, with 9 wrapping to 0, so "123459" becomes "123450":
        // same length, wrong code. The OTP is assumed to have at least six characters.
        confirmWithdrawal(sb, otp.substring(0, 5) + (otp.charAt(5) == '9' ? '0' : (char) (otp.charAt(5) + 1)));
        assertEquals("Error", toast());
        assertEquals("", receiptNo());
    }

    @Test
    public void withdrawalIsRefusedWhenTheAccountIsShort() throws Exception {
        login();
        // Both screens load SB1001 at 6000.00; the first is used only after the second has
        // withdrawn.
        SBPayment stale = open("SB1001", SBPayment.class);
        SBPayment sb = open("SB1001", SBPayment.class);
        // the screen's own check against the balance that Account loaded (6000.00)
        sb.findViewById(R.id.Withdraw_radiobutton).performClick();
        settle();
        AlertDialog before = dialog();
        type(sb, R.id.pay_amt, "6000.01");
        sb.findViewById(R.id.confirm_payment).performClick();
        assertEquals("Insufficient Balance !!!", toast());
        // The refused click opened no confirmation, so the latest dialog is unchanged.
        assertSame(before, dialog());
        // the service's check, when the balance fell after a screen loaded it
        requestOtp(sb, "4000");
        confirmWithdrawal(sb, otpFor(MEMBER_MOBILE));
        assertTrue(receiptNo().matches("\\d+"));
        requestOtp(stale, "4000");
        assertEquals("Error", toast());
        // The refused request leaves the OTP area hidden and Continue shown.
        assertEquals(View.GONE, stale.findViewById(R.id.otp).getVisibility());
        assertEquals(View.VISIBLE, stale.findViewById(R.id.confirm_payment).getVisibility());
    }

    @Test
    public void depositIsRefusedWhenTheWalletIsShort() {
        login();
        SBPayment sb = open("SB1001", SBPayment.class);
        // 22990.01 is one paisa over the wallet's 22990.00.
        type(sb, R.id.pay_amt, "22990.01");
        sb.findViewById(R.id.confirm_payment).performClick();
        ok();
        assertEquals("Insufficent Balance !!", toast());
        assertEquals("", receiptNo());
    }

    @Test
    public void failedServiceShowsErrorOnDepositAndWithdrawal() {
        login();
        SBPayment sb = open("SB1001", SBPayment.class);
        WebService.down();
        type(sb, R.id.pay_amt, "1000");
        sb.findViewById(R.id.confirm_payment).performClick();
        ok();
        assertEquals("Error", toast());
        // The reset keeps the deposit's toast from standing in for the withdrawal's.
        ShadowToast.reset();
        requestOtp(sb, "2000");
        assertEquals("Error", toast());
        assertEquals("", receiptNo());
    }

    @Test
    public void emptyOrZeroAmountAndOtpAreRefusedOnTheScreen() {
        login();
        SBPayment sb = open("SB1001", SBPayment.class);
        AlertDialog before = dialog();
        sb.findViewById(R.id.confirm_payment).performClick();
        assertEquals("Enter amount", toast());
        type(sb, R.id.pay_amt, "0");
        sb.findViewById(R.id.confirm_payment).performClick();
        assertEquals("Enter valid amount", toast());
        // Neither refused click opened a dialog.
        assertSame(before, dialog());
        requestOtp(sb, "100");
        AlertDialog asked = dialog();
        sb.findViewById(R.id.confirm_withdraw).performClick();
        assertEquals("Enter OTP", toast());
        // "0" is not empty, so it reaches the validity check.
        type(sb, R.id.otpmess_ent, "0");
        sb.findViewById(R.id.confirm_withdraw).performClick();
        assertEquals("Enter valid OTP", toast());
        assertSame(asked, dialog());
    }
}
