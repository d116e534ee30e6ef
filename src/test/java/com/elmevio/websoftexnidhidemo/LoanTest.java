/*
 * Drives loan EMI collection under Robolectric, from Home through Account's loan-number lookup to
 * LoanDetails, and the Recpt_print screen that reprints the last EMI receipt. The static helpers
 * openLoan, pay and openRecptPrint carry each test through the same screens, always after login().
 * Printed receipts are read as the text that printed("BluetoothPrinter") returns, and single
 * fields are picked out by label with value(). Some tests change state beyond the screens:
 * WebService.down() makes the service fail, and one test writes a logo file under /storage and
 * removes it in its finally block.
 */
package com.elmevio.websoftexnidhidemo;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import webservice.WebService;

import static com.elmevio.websoftexnidhidemo.SBPaymentTest.ok;
import static com.elmevio.websoftexnidhidemo.SBPaymentTest.receiptNo;
import static com.elmevio.websoftexnidhidemo.SBPaymentTest.settle;
import static com.elmevio.websoftexnidhidemo.SBPaymentTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Loan EMI collection (Account to LoanDetails) and the EMI receipt screen Recpt_print (Home). */
@RunWith(RobolectricTestRunner.class)
public class LoanTest extends Harness {

    /** Looks LN1001 up by loan number on Account, reached from Home. */
    static LoanDetails openLoan() {
        Home home = start(Home.class, null);
        home.home_account(null);
        Account account = next(home, Account.class);
        // The loan-number radio button is chosen before typing so that Account looks LN1001 up as
        // a loan rather than as a customer id.
        account.findViewById(R.id.loan_no_radiobutton).performClick();
        type(account, R.id.editxt_custid, "LN1001");
        account.findViewById(R.id.renewalsubmit).performClick();
        // next() can only read the started LoanDetails once the lookup's answer has made Account
        // finish, so the test waits for that first.
        waitFor("the loan", account::isFinishing);
        return next(account, LoanDetails.class);
    }

    /**
     * Asserts the confirmation text before pressing OK. Callers then read the outcome through
     * toast() or receiptNo().
     */
    static void pay(LoanDetails loan) {
        loan.findViewById(R.id.confirm_payment).performClick();
        assertEquals("Are you sure to make the payment?", dialogMessage());
        ok();
    }

    static Recpt_print openRecptPrint() {
        Home home = start(Home.class, null);
        home.home_recptprint(null);
        return next(home, Recpt_print.class);
    }

    @Test
    public void emiPaymentPrintsItsReceipt() {
        login();
        LoanDetails loan = openLoan();
        // EMI 5500 with penalty 200, bounce 150 and overdue 100 charges
        assertEquals("5950.00", text(loan, R.id.pay_amt));
        pay(loan);
        assertTrue(receiptNo().matches("\\d+"));
        Dialog receipt = ShadowDialog.getLatestDialog();
        receipt.findViewById(R.id.print).performClick();
        settle();
        String printed = printed("BluetoothPrinter");
        // The printed receipt number must match the one receiptNo() reports for the same payment.
        assertEquals(receiptNo(), value(printed, "RECEIPT NO."));
        assertEquals("M1004", value(printed, "CUSTOMER ID"));
        assertEquals("LN1001", value(printed, "LOAN NO"));
        assertEquals("5500.00", value(printed, "EMI AMOUNT"));
        assertEquals("200.00", value(printed, "PENALTY CHARGES"));
        assertEquals("100.00", value(printed, "OVERDUE CHARGES"));
        // The printed total uses one decimal ("5950.0") while the screen shows two, so this pins
        // the receipt's own format.
        assertEquals("Rs. 5950.0", value(printed, "AMOUNT"));
        assertEquals("35000.00", value(printed, "P. OUT. AMT."));
        receipt.findViewById(R.id.new_payment).performClick();
        Account account = next(loan, Account.class);
        // settle() lets Account load the agent balance before it is read.
        settle();
        // The wallet drops by the whole amount paid: 22990.00, the untouched balance PaymentTest
        // shows, less 5950.00 gives 17040.00.
        assertEquals("Rs 17040.00", text(account, R.id.agentbal_txtview));
    }

    @Test
    public void recptPrintConfirmsAndPrintsTheLastEmiReceipt() {
        login();
        pay(openLoan());
        String voucher = receiptNo();
        Recpt_print screen = openRecptPrint();
        assertEquals(voucher, text(screen, R.id.rcpt_display));
        assertEquals("Rs. 5950.00", text(screen, R.id.total_amt_display));
        screen.findViewById(R.id.print).performClick();
        assertEquals("Are you sure to make the payment?", dialogMessage());
        ok();
        assertEquals("EMI payment confirmed, Receipt No. " + voucher, toast());
        // The storage permission is granted only before the second print click, which is the step
        // that looks for the logo file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowDialog.getLatestDialog().findViewById(R.id.print).performClick();
        // no logo file on the phone: the app offers to print without it
        assertEquals("Logo Error !!", String.valueOf(shadowOf(dialog()).getTitle()));
        // OK accepts printing without the logo.
        ok();
        String printed = printed("BluetoothPrinter");
        assertEquals(voucher, value(printed, "RECEIPT NO."));
        assertEquals("M1004", value(printed, "CUSTOMER ID"));
        assertEquals("LN1001", value(printed, "LOAN NO"));
        // 12 EMIs, 4 paid before, 1 paid now
        assertEquals("7", value(printed, "BALANCE INSTS."));
        // This receipt prints the EMI as "Rs. 5500.0", unlike the "5500.00" on the receipt from
        // LoanDetails.
        assertEquals("Rs. 5500.0", value(printed, "EMI AMOUNT"));
    }

    @Test
    public void theServiceRefusesShortWalletUncoveredChargesAndUnknownReceipts() {
        login();
        Recpt_print screen = openRecptPrint();
        screen.findViewById(R.id.print).performClick();
        ok();
        assertEquals("No Records Found", toast());
        // The latest dialog is still a progress dialog, so the refusal opened no receipt dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        LoanDetails loan = openLoan();
        // One paisa above the 22990.00 wallet.
        type(loan, R.id.pay_amt, "22990.01");
        pay(loan);
        assertEquals("Insufficent Balance !!", toast());
        // The service, not the screen, refuses 400: it is below the 450 of penalty, bounce and
        // overdue charges together.
        type(loan, R.id.pay_amt, "400");
        pay(loan);
        assertEquals("Error: Pay Amount does not cover the charges", toast());
        // A refused payment leaves no receipt number behind.
        assertEquals("", receiptNo());
    }

    @Test
    public void emptyAmountAndBadPenaltyAreRefusedOnTheScreen() {
        login();
        LoanDetails loan = openLoan();
        type(loan, R.id.pay_amt, "");
        assertEquals("Enter amount", toast());
        assertEquals(View.GONE, loan.findViewById(R.id.confirm_payment).getVisibility());
        type(loan, R.id.pay_amt, "5950");
        assertEquals(View.VISIBLE, loan.findViewById(R.id.confirm_payment).getVisibility());
        // Letter O's in place of zeros make the penalty unreadable as a number.
        type(loan, R.id.penaltycharges_display, "2OO");
        loan.findViewById(R.id.confirm_payment).performClick();
        assertEquals("Penlty Error !!", String.valueOf(shadowOf(dialog()).getTitle()));
        assertEquals("Enter correct value", dialogMessage());
    }

    @Test
    public void paymentThatOnlyCoversTheChargesIsRefusedOnTheScreen() {
        login();
        LoanDetails loan = openLoan();
        AlertDialog before = dialog();
        // penalty 200, bounce 150 and overdue 100: nothing left for the EMI
        type(loan, R.id.pay_amt, "450");
        assertEquals("Enter valid amount", toast());
        assertEquals(View.GONE, loan.findViewById(R.id.confirm_payment).getVisibility());
        // The reset lets the next assertion prove that the click itself showed the toast again.
        ShadowToast.reset();
        // performClick still runs the handler of a GONE view, so this checks that the handler
        // refuses too; assertSame then shows that no confirmation dialog opened.
        loan.findViewById(R.id.confirm_payment).performClick();
        assertEquals("Enter valid amount", toast());
        assertSame(before, dialog());
    }

    @Test
    public void failedServiceShowsErrorOnEmiPayment() {
        login();
        LoanDetails loan = openLoan();
        WebService.down();
        pay(loan);
        assertEquals("Error", toast());
        assertEquals("", receiptNo());
    }

    @Test
    public void recptPrintPrintsTheReceiptAfterTheLogo() throws Exception {
        // made records whether /storage was absent, so the cleanup removes only directories this
        // test created.
        File top = new File("/storage"), logo = new File(top, "emulated/0/national.png");
        boolean made = !top.exists();
        logo.getParentFile().mkdirs();
        // One byte is enough; the test checks only that the file's path heads the print.
        Files.write(logo.toPath(), new byte[]{0});
        try {
            login();
            pay(openLoan());
            Recpt_print screen = openRecptPrint();
            screen.findViewById(R.id.print).performClick();
            ok();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ShadowDialog.getLatestDialog().findViewById(R.id.print).performClick();
            String printed = printed("BluetoothPrinter");
            assertTrue(printed, printed.startsWith("[image " + logo + "]\n"));
            assertEquals("LN1001", value(printed, "LOAN NO"));
        } finally {
            logo.delete();
            // Climbs from emulated/0 up to /storage, deleting each directory, and stops at the
            // filesystem root; it runs only when made is true.
            for (File f = logo.getParentFile(); made && f != null && !f.equals(top.getParentFile()); f = f.getParentFile()) {
                f.delete();
            }
        }
    }
}
