/*
 * Runs each printer path end to end: log in, optionally choose a printer type on BTSetup, open a
 * report or the mini statement from Home, load its rows, print, and compare the text captured
 * under a printer's log tag with the expected receipt fragments. The static helper choosePrinter
 * leans on the ReportsTest helpers imported here for opening screens, waiting for a report and
 * confirming dialogs. The Epson path also needs a bonded printer and a pick in the "Select
 * printer" dialog before printing, because the stub Printer refuses to connect without a "BT:"
 * address.
 */
package com.elmevio.websoftexnidhidemo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.elmevio.websoftexnidhidemo.ReportsTest.click;
import static com.elmevio.websoftexnidhidemo.ReportsTest.day;
import static com.elmevio.websoftexnidhidemo.ReportsTest.fromHome;
import static com.elmevio.websoftexnidhidemo.ReportsTest.submitAndWait;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three printer paths, chosen on BTSetup as the agent does, each printing a report that the service
 * computed. On Robolectric's default 320x470dp screen, where a report's list lays out only some of its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintTest extends Harness {

    /** Chooses a printer on BTSetup: the spinner's position is the BT_Type that it stores. */
    static void choosePrinter(int position) {
        BTSetup setup = fromHome(h -> h.home_btsetup(null), BTSetup.class);
        ((Spinner) setup.findViewById(R.id.spinner)).setSelection(position);
        // The spinner reports its new selection through the main looper, so the looper is idled
        // before Submit; otherwise the stored type could still be the old one.
        shadowOf(Looper.getMainLooper()).idle();
        setup.findViewById(R.id.submit).performClick();
        // ReportsTest.click presses the confirmation's positive button and idles the looper, which
        // runs what the press posted.
        click(dialog());
        waitFor("the printer setup", () -> "Printer SetUp sucessful".equals(toast()));
    }

    static void assertPrinted(String tag, String... parts) {
        PaymentTest.has(printed(tag), parts);
    }

    @Test
    public void bluetoothPrinterPrintsEveryRowOfTheCollectionReport() {
        login();
        // Before any choice is made on BTSetup, the stored type is "0", the path that prints
        // through BluetoothPrinter.
        assertEquals("0", prefs("NationalCooperative").getString("BT_Type", ""));
        CollectionReport cr = fromHome(h -> h.home_collectionreport(null), CollectionReport.class);
        type(cr, R.id.editTextFromDate, day(60));
        submitAndWait(cr, () -> cr.onSubmit(null));
        ListView list = (ListView) cr.findViewById(R.id.list2);
        // The list lays out fewer rows than its adapter holds, yet all nine rows are printed
        // below. This shows that printing reads the data and not the views. The rows add up to
        // 5250 (500+300+500+800+1000+150+1000+500+500).
        assertTrue(list.getChildCount() + " rows laid out", list.getChildCount() > 0 && list.getChildCount() < list.getCount());
        cr.printrec(null);
        assertPrinted("BluetoothPrinter", "CO-OPERATIVE CREDIT SOCIETY\n", "Collection Date    :" + day(60) + "\n",
                "AMOUNT   \nRD1001     Anil Shetty    Rs. 500.00     \nPG1002     Lakshmi Rao    Rs. 300.00     \n"
                        + "PG1001     Suresh Patil    Rs. 500.00     \nPG1001     Suresh Patil    Rs. 800.00     \n"
                        + "LS1001     Lakshmi Rao    Rs. 1000.00     \nPG1002     Lakshmi Rao    Rs. 150.00     \n"
                        + "PG1001     Suresh Patil    Rs. 1000.00     \nPG1001     Suresh Patil    Rs. 500.00     \n"
                        + "SB1001     Suresh Patil    Rs. 500.00     \n                   Total Amt.           :  Rs. 5250.0\n",
                "THANK YOU\n");
    }

    @Test
    public void ngxPrinterPrintsTheBusinessReport() {
        login();
        choosePrinter(3);
        BusinessReport br = fromHome(h -> h.home_businessreport(null), BusinessReport.class);
        type(br, R.id.editTextFromDate, day(60));
        submitAndWait(br, () -> br.onSubmit(null));
        br.printrec(null);
        // PIGMY 3250 is the six PG rows of the collection report (300+500+800+150+1000+500);
        // adding RD 500, SB 500 and LS 1000 gives the same 5250.
        assertPrinted("NGXPrinter", "CO-OPERATIVE CREDIT SOCIETY\n", "Business Report", "From :" + day(60) + " To :" + day(0) + "\n",
                "AMOUNT   \nPIGMY              Rs.3250.00     \nRD              Rs.500.00     \nSB              Rs.500.00     \n"
                        + "LS              Rs.1000.00     \n                   Total Amt.           :  Rs. 5250.0\n", "THANK YOU\n");
        // With NGX chosen, nothing reaches the BluetoothPrinter tag.
        assertEquals("", printed("BluetoothPrinter"));
    }

    @Test
    public void epsonPrinterPrintsTheMiniStatementOnThePickedPrinter() {
        login();
        choosePrinter(4);
        // The printer is bonded before Ministatement opens, so its "Select printer" dialog has a
        // device to list.
        bondPrinter();
        Ministatement ms = fromHome(h -> h.home_ministatement(null), Ministatement.class);
        AlertDialog devices = null;
        // Every shown dialog is scanned and the last one with that title is kept; if none matches,
        // devices stays null and the click below fails.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && "Select printer".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                devices = (AlertDialog) d;
            }
        }
        shadowOf(devices).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The pick fills the target as "BT:" plus the address, the only form the stub Printer's
        // connect accepts.
        assertEquals("BT:00:11:22:33:44:55", text(ms, R.id.edtTarget));
        type(ms, R.id.editxt_acno, "SB1001");
        ms.findViewById(R.id.btnsearch).performClick();
        waitFor("the statement", () -> ms.findViewById(R.id.btnprintrec).isShown());
        ms.findViewById(R.id.btnprintrec).performClick();
        // "Printer" is the stub's log tag, and "[cut]" is the marker its addCut buffers.
        assertPrinted("Printer", "CO-OPERATIVE CREDIT SOCIETY\n", "A/C No.                      :  SB1001\n",
                "A/C Holder Name           :  SureshPatil\n", day(0) + "    Cash deposit     500.00 Cr     \n",
                "\t\t\t\t\t    Total Balance     6000.00 Cr     \n", "THANK YOU\n", "[cut]");
        // The stub's sendData always reports code 0 to its listener, which yields this message.
        assertEquals("Result code 0: success", dialogMessage());
    }
}
