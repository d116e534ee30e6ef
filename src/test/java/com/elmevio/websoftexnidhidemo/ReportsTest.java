/*
 * Tests each report screen against the live service: log in, optionally post a cash deposit
 * straight to the service with deposit(), open the screen with fromHome, submit with
 * submitAndWait, then read the laid-out rows back with rows() and compare them with sums worked
 * from the seed data plus that deposit. deposit reads appdate and agentno from the
 * "NationalCooperative" preferences, and every test that calls it logs in first. The static
 * helpers day, fromHome, submitAndWait and click are also imported by PrintTest. The failure and
 * empty-range tests check the toasts and dialogs the screens show instead of rows.
 */
package com.elmevio.websoftexnidhidemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.function.Consumer;

import webservice.WebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The four reports and the mini statement, reached from Home, with rows that the service computes.
 * On a tall phone's screen, so that each list lays out every row that a test reads back from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ReportsTest extends Harness {
    /**
     * noRecords compares this with the dialog message each screen shows for an empty range.
     */
    static final String NO_RECORDS = "No records found for the selected dates.";

    static String day(int daysAgo) {
        // day(0) is today and day(60) is sixty days back, both in the dd/MM/yyyy form the date
        // fields take and the rows show.
        return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    /** Opens a screen through a Home button, as the agent does after login. */
    static <T extends Activity> T fromHome(Consumer<Home> button, Class<T> type) {
        // Each call starts a fresh Home, so a test that opens several screens goes through a
        // separate Home for each.
        Home home = start(Home.class, null);
        // The Home handler is called with a null view, as the tests call every click handler.
        button.accept(home);
        return next(home, type);
    }

    /** A cash deposit of Rs 250 into SB1001 on the app's date, posted as SBPayment posts it; returns the voucher. */
    static String deposit() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences session = prefs("NationalCooperative");
        // Keys sit at even indexes and their values at the following odd ones; the loop below
        // depends on this pairing.
        String[] kv = {"accountno", "SB1001", "amount", "250", "ledcod", "DP01", "receiptdate", session.getString("appdate", ""),
                "paymentmode", "TRANSFER", "bankname", "", "bankbranch", "", "chequeno", "", "chequedate", "", "remarks", "",
                "agentno", session.getString("agentno", ""), "tranactiontype", "Deposite", "appkey", app.getString(R.string.appkey)};
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            // The first pair gets no leading '&', giving "accountno=SB1001&amount=250&...". Only
            // the values are URL-encoded, as UTF-8.
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        // The deposit goes to the loginUrl base with "CashDeposit" appended.
        String url = app.getString(R.string.loginUrl) + "CashDeposit";
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // ISO-8859-1 maps each byte to one char, so any reply decodes; a reply that is not a JSON
        // array makes the next line throw.
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        // The "Pos" field of the reply's first object is the voucher that the ledger test finds in
        // the ref column.
        return new JSONArray(reply).getJSONObject(0).getString("Pos");
    }

    /** The rows that a list has laid out, one line each: the texts of the given views joined by "|". */
    static String rows(Activity a, int listId, int... ids) {
        ListView list = (ListView) a.findViewById(listId);
        StringBuilder out = new StringBuilder();
        // getChildCount counts only the laid-out rows, not every adapter item; this is why the
        // class runs on a tall screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : ids) {
                // The first column is detected by id value, not by position, so an id repeated
                // later in ids gets no separator. For ids (type, amount) a row reads
                // "PIGMY|Rs.2450.00".
                out.append(id == ids[0] ? "" : "|").append(((TextView) list.getChildAt(i).findViewById(id)).getText());
            }
            out.append('\n');
        }
        return out.toString();
    }

    static void submitAndWait(Activity a, Runnable submit) {
        // The list is fetched before submitting, so the wait watches the same view.
        ListView list = (ListView) a.findViewById(R.id.list2);
        submit.run();
        // The wait ends when rows are bound, or when a dialog other than the progress dialog
        // shows, such as the no-records message.
        waitFor("the report", () -> list.getAdapter() != null
                || (dialog() != null && dialog().isShowing() && !(dialog() instanceof ProgressDialog)));
    }

    /** Clicks a dialog's positive button and lets the main looper run what it posted. */
    static void click(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a date in one of a screen's date pickers, as the agent does. */
    static void pick(Runnable opener, int daysAgo) {
        opener.run();
        LocalDate d = LocalDate.now().minusDays(daysAgo);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0 and LocalDate months from 1, hence the -1.
        picker.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        // Pressing the picker's positive button hands the date to the screen's own listener.
        click(picker);
    }

    @Test
    public void businessReportSumsTheCollectionsOfEachType() throws Exception {
        login();
        deposit();
        BusinessReport br = fromHome(h -> h.home_businessreport(null), BusinessReport.class);
        type(br, R.id.editTextFromDate, day(30));
        submitAndWait(br, () -> br.onSubmit(null));
        // 30 days: Pigmy 800 + 1000 + 500 (PG1001) + 150 (PG1002), LS 1000, SB 500 (seed) + 250 (just now)
        assertEquals("PIGMY|Rs.2450.00\nSB|Rs.750.00\nLS|Rs.1000.00\n", rows(br, R.id.list2, R.id.deptypetoshow, R.id.amttoshow));
        // The sum is 2450 + 750 + 1000 = 4200. It is shown with one decimal, unlike the two
        // decimals in the rows.
        assertEquals("Rs. 4200.0", text(br, R.id.textsum));
    }

    @Test
    public void collectionReportListsEachCollectionOfTheDay() throws Exception {
        login();
        deposit();
        CollectionReport cr = fromHome(h -> h.home_collectionreport(null), CollectionReport.class);
        submitAndWait(cr, () -> cr.onSubmit(null));
        String today = day(0);
        // Only today's collections are listed: the seeded 500 and the 250 just deposited, in that
        // order, for 750 in all.
        assertEquals("SB1001|Suresh Patil|Rs. 500.00|" + today + "\nSB1001|Suresh Patil|Rs. 250.00|" + today + "\n",
                rows(cr, R.id.list2, R.id.accnotoshow, R.id.nametoshow, R.id.Amounttoshow, R.id.datevaltoshow));
        assertEquals("Rs. 750.0", text(cr, R.id.textsum));
    }

    @Test
    public void ledgerReportListsTheWalletsMoves() throws Exception {
        login();
        String voucher = deposit();
        LedgerReport lr = fromHome(h -> h.home_ledgerreport(null), LedgerReport.class);
        submitAndWait(lr, () -> lr.onSubmit(null));
        String rows = rows(lr, R.id.list2, R.id.datetoshow, R.id.accnotoshow, R.id.reftoshow, R.id.amtdebittoshow,
                R.id.amtcreditedtoshow, R.id.remarktoshow);
        // Only the last row is matched; it carries the voucher returned by deposit, with 250 as
        // debit and 0 as credit.
        assertTrue(rows, rows.endsWith(day(0) + "|SB1001|" + voucher + "|Rs. 250.00|Rs. 0.00|Cash deposit SB1001\n"));
        assertEquals(2, rows.split("\n").length);
        // The print area is visible once rows exist; noRecords checks that it is GONE for an empty
        // range.
        assertEquals(View.VISIBLE, lr.findViewById(R.id.print_details).getVisibility());
    }

    @Test
    public void accountDetailListsTheChosenTypesAccountsWithWhatWasPaid() throws Exception {
        login();
        deposit();
        AgentAccDetail aa = fromHome(h -> h.home_agentaccdetail(null), AgentAccDetail.class);
        // The range runs from 400 days back to today, so it covers an account opened 300 days ago.
        pick(() -> aa.showDatePickerDialogFrom(null), 400);
        pick(() -> aa.showDatePickerDialogTo(null), 0);
        ((Spinner) aa.findViewById(R.id.spinner)).setSelection(5);
        submitAndWait(aa, () -> aa.onSubmit(null));
        // SB1001: 5000 + 2000 + 500 in the seed, 250 just now
        assertEquals("SB1001|M1001|Suresh Patil|" + day(300) + "|Rs. 0.00|Rs. 7750.00|Savings Bank\n",
                rows(aa, R.id.list2, R.id.accnotoshow, R.id.memotoshow, R.id.nametoshow, R.id.accopeningdatetoshow,
                        R.id.instamttoshow, R.id.totalpaidamttoshow, R.id.plannametoshow));
        assertEquals("Rs. 7750.0", text(aa, R.id.textsum));
    }

    @Test
    public void ministatementShowsTheBalanceAndAStatementAndPrintsIt() throws Exception {
        login();
        deposit();
        Ministatement ms = fromHome(h -> h.home_ministatement(null), Ministatement.class);
        // The wallet balance 22740.00 is the 22990.00 that SBPaymentTest starts from, less the 250
        // just deposited.
        waitFor("the balance", () -> text(ms, R.id.agentbal_txtview).equals("Rs 22740.00"));
        // The same balance is stored in the session preferences without the "Rs " prefix.
        assertEquals("22740.00", prefs("NationalCooperative").getString("accbal", ""));
        type(ms, R.id.editxt_acno, "SB1001");
        ms.findViewById(R.id.btnsearch).performClick();
        waitFor("the statement", () -> ms.findViewById(R.id.lin_hdrstatmnt).getVisibility() == View.VISIBLE);
        assertEquals("Suresh Patil", text(ms, R.id.txt_genacname));
        String rows = rows(ms, R.id.list_accounts, R.id.datevaltoshow, R.id.remarktoshow, R.id.Amounttoshow);
        // The total balance 6250 is SB1001's 6000.00 plus today's 250.
        assertTrue(rows, rows.endsWith(day(0) + "|Cash deposit|250.00 Cr\n|Total Balance|6250.00 Cr\n"));
        ms.findViewById(R.id.btnprintrec).performClick();
        String printed = printed("BluetoothPrinter");
        // This Bluetooth receipt spells "A/c No." and joins the name, unlike the Epson mini
        // statement in PrintTest, which prints "A/C No.".
        assertTrue(printed, printed.contains("A/c No.                      :  SB1001\n"));
        assertTrue(printed, printed.contains("A/c Holder Name    :  SureshPatil\n"));
        assertTrue(printed, printed.contains(day(0) + "    Cash deposit     250.00 Cr     \n\t\t\t\t\t    Total Balance     6250.00 Cr"));
    }

    @Test
    public void aFailedServiceShowsAnErrorOnTheReports() {
        login();
        // The three screens are opened before the service goes down, so only their submits meet
        // the failure.
        AgentAccDetail aa = fromHome(h -> h.home_agentaccdetail(null), AgentAccDetail.class);
        LedgerReport lr = fromHome(h -> h.home_ledgerreport(null), LedgerReport.class);
        CollectionReport cr = fromHome(h -> h.home_collectionreport(null), CollectionReport.class);
        WebService.down();
        for (Runnable submit : new Runnable[] {() -> aa.onSubmit(null), () -> lr.onSubmit(null), () -> cr.onSubmit(null)}) {
            // The count is taken per screen, so a toast left over from the previous screen cannot
            // end this wait.
            int toasts = ShadowToast.shownToastCount();
            submit.run();
            waitFor("the error", () -> ShadowToast.shownToastCount() > toasts);
            assertEquals("Error", toast());
        }
    }

    @Test
    public void dateRangesWithNoRecordsShowTheDatesMessage() {
        login();
        BusinessReport br = fromHome(h -> h.home_businessreport(null), BusinessReport.class);
        // With the From date empty, the screen toasts and sends nothing.
        type(br, R.id.editTextFromDate, "");
        br.onSubmit(null);
        assertEquals("Enter both the dates", toast());
        noRecords(br, () -> br.onSubmit(null));
        // With no rows loaded, printing toasts instead of printing.
        br.printrec(null);
        assertEquals("No records found to print", toast());
        CollectionReport cr = fromHome(h -> h.home_collectionreport(null), CollectionReport.class);
        noRecords(cr, () -> cr.onSubmit(null));
        cr.printrec(null);
        assertEquals("No records found to print", toast());
        LedgerReport lr = fromHome(h -> h.home_ledgerreport(null), LedgerReport.class);
        noRecords(lr, () -> lr.onSubmit(null));
        // Ledger and account detail are checked for the empty dialog only, not for printing.
        AgentAccDetail aa = fromHome(h -> h.home_agentaccdetail(null), AgentAccDetail.class);
        noRecords(aa, () -> aa.onSubmit(null));
    }

    private static void noRecords(Activity a, Runnable submit) {
        // The dates are typed without leading zeros; every screen is expected to accept them and
        // find nothing in that year.
        type(a, R.id.editTextFromDate, "1/1/2000");
        type(a, R.id.edittextToId, "31/12/2000");
        submitAndWait(a, submit);
        // The screen's class name becomes the assertion message, naming the screen that failed.
        assertEquals(a.getClass().getSimpleName(), NO_RECORDS, dialogMessage());
        assertEquals(View.GONE, a.findViewById(R.id.print_details).getVisibility());
        // The dialog is dismissed so that the next screen's submitAndWait cannot end at once on
        // this still-showing dialog.
        click(dialog());
    }

    @Test
    public void collectionReportFiltersByTheChosenType() {
        login();
        CollectionReport cr = fromHome(h -> h.home_collectionreport(null), CollectionReport.class);
        type(cr, R.id.editTextFromDate, day(200));
        ((Spinner) cr.findViewById(R.id.spinner)).setSelection(5);
        submitAndWait(cr, () -> cr.onSubmit(null));
        // Over 200 days the chosen type has four equal rows of 5500, which is 22000 in all.
        assertEquals("LN1001|Geeta Naik|Rs. 5500.00\n".repeat(4),
                rows(cr, R.id.list2, R.id.accnotoshow, R.id.nametoshow, R.id.Amounttoshow));
        assertEquals("Rs. 22000.0", text(cr, R.id.textsum));
    }

    @Test
    public void anUnknownAccountOnMinistatementIsRefused() {
        login();
        Ministatement ms = fromHome(h -> h.home_ministatement(null), Ministatement.class);
        type(ms, R.id.editxt_acno, "XX999");
        ms.findViewById(R.id.btnsearch).performClick();
        // A refused account shows both a dialog and a toast; after OK, the account field is
        // cleared.
        waitFor("the refusal", () -> "Enter valid A/c No.".equals(dialogMessage()));
        assertEquals("Invalid Account Number", toast());
        assertEquals("Invalid Account Number", String.valueOf(shadowOf(dialog()).getTitle()));
        // The statement header and the print button stay hidden.
        assertEquals(View.GONE, ms.findViewById(R.id.lin_hdrstatmnt).getVisibility());
        assertEquals(View.GONE, ms.findViewById(R.id.btnprintrec).getVisibility());
        click(dialog());
        assertEquals("", text(ms, R.id.editxt_acno));
    }
}
