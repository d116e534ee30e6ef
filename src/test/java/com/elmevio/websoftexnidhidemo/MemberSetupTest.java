/*
 * Exercises the OTP flows of ForgotPwd and Memrequest, the password change on Profile and the
 * printer choice on BTSetup, each reached from LoginActivity or Home. Tests click views and then
 * wait for the service's dialogs through the helpers at the end: click and ok follow the view
 * click with a waitFor, answer returns the message of the next non-progress dialog, and loginWith
 * reports whether a login opened Home. OTP codes are read with otpFor(mobile) rather than from the
 * screen. Several tests end by logging in again to prove which password the service now accepts.
 */
package com.elmevio.websoftexnidhidemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import webservice.WebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Forgot password, member registration, change password and printer setup, as Login and Home join them. */
@RunWith(RobolectricTestRunner.class)
public class MemberSetupTest extends Harness {
    /**
     * The mobile the forgot-password flow accepts for USER; another number passes the OTP step but
     * is refused when the new password is sent.
     */
    private static final String AGENT_MOBILE = "9876543210";
    /**
     * Mobile of the member being registered; the registrations in this class are answered with
     * member number M1005.
     */
    private static final String NEW_MOBILE = "9900011122";

    @Test
    public void forgotPasswordResetsItThroughTheOtp() throws Exception {
        ForgotPwd fp = forgotPwd();
        assertEquals("OTP sent to Registered mobile no successfully", requestOtp(fp, USER, AGENT_MOBILE));
        ok();
        verifyOtp(fp, otpFor(AGENT_MOBILE));
        assertEquals("Password has been changed sucessfully", newPassword(fp, "newpw123", "newpw123"));
        ok();
        LoginActivity login = next(fp, LoginActivity.class);
        // After the reset the old password is refused and the new one opens Home.
        assertEquals("Invalid Username or Password", loginWith(login, PASSWORD));
        assertNull(loginWith(login, "newpw123"));
    }

    @Test
    public void forgotPwdChecksItsFieldsAndTheOtp() throws Exception {
        ForgotPwd fp = forgotPwd();
        // Each case leaves one field empty; the app refuses with a toast before any dialog opens.
        for (String[] c : new String[][]{{"", AGENT_MOBILE}, {USER, ""}}) {
            type(fp, R.id.autocompletetext_username, c[0]);
            type(fp, R.id.edittext_mobno, c[1]);
            click(fp, R.id.btncnt);
            assertEquals("Enter Valid Details", toast());
            assertNull(dialog());
        }
        requestOtp(fp, USER, AGENT_MOBILE);
        ok();
        String otp = otpFor(AGENT_MOBILE);
        // Empty, "0" and the real code with its last digit changed are all refused by the app, and
        // the password section lin4 stays hidden.
        String[][] wrong = {{"", "Enter OTP"}, {"0", "Enter valid OTP"}, {wrong(otp), "Enter valid OTP"}};
        for (String[] c : wrong) {
            type(fp, R.id.edttxt_otp, c[0]);
            click(fp, R.id.btncontinue);
            assertEquals(c[1], toast());
            assertEquals(View.GONE, fp.findViewById(R.id.lin4).getVisibility());
        }
        verifyOtp(fp, otp);
        AlertDialog before = dialog();
        // Lengths 0, 4 and 9 lie outside 5 to 8; the last pair has a valid length but the two
        // fields differ.
        String[][] bad = {{"", "", "Password should be between 5 to 8 characters"}, {"abcd", "abcd", "Password should be between 5 to 8 characters"},
                {"abcde1234", "abcde1234", "Password should be between 5 to 8 characters"}, {"abcde", "abcdf", "Password Mismatch"}};
        for (String[] c : bad) {
            type(fp, R.id.editxt_agnewpwd, c[0]);
            type(fp, R.id.editxt_agconfpwd, c[1]);
            click(fp, R.id.btnsbmt);
            assertEquals(c[2], toast());
        }
        // showedToast looks at every toast since the last reset, not just the latest one.
        assertTrue(ShadowToast.showedToast("Enter Valid Details"));
        // No bad password reached the service: no new dialog opened and the old password still
        // logs in.
        assertSame(before, dialog());
        assertNull(loginWith(start(LoginActivity.class, null), PASSWORD));
    }

    @Test
    public void forgotPwdReliesOnTheServiceForTheUserAndMobile() throws Exception {
        ForgotPwd fp = forgotPwd();
        // The service answers "Error" for an unknown user, and the OTP entry then refuses any
        // code.
        assertEquals("Error", requestOtp(fp, "nobody", AGENT_MOBILE));
        ok();
        type(fp, R.id.edttxt_otp, "123456");
        click(fp, R.id.btncontinue);
        assertEquals("Enter valid OTP", toast());

        fp = forgotPwd();
        requestOtp(fp, USER, "9000000000");
        ok();
        // The code typed is AGENT_MOBILE's; with it the screen moves on to the password step.
        verifyOtp(fp, otpFor(AGENT_MOBILE));
        assertEquals("Invalid Username or Mobile No.", newPassword(fp, "abcde", "abcde"));
        // The refused reset stores no password.
        assertEquals("", prefs("NationalCooperative").getString("AGPwd", ""));
        assertNull(loginWith(start(LoginActivity.class, null), PASSWORD));
    }

    @Test
    public void memberRegistrationWithOtpAddsTheMember() throws Exception {
        Memrequest m = memrequestAtOtp(NEW_MOBILE);
        assertEquals("OTP sent to Registered mobile no successfully", dialogMessage());
        ok();
        assertEquals(View.VISIBLE, m.findViewById(R.id.otp).getVisibility());
        type(m, R.id.otpmess_ent, otpFor(NEW_MOBILE));
        click(m, R.id.confirm_reg);
        assertEquals("Are you sure to make the registration?", dialogMessage());
        // answer presses OK on the confirmation and returns the service's reply.
        assertEquals("Member registered successfully. Member No. M1005", answer(MemberSetupTest::ok));
        assertEquals("Member registered successfully. Member No. M1005", toast());
        ok();
        // After the final OK, Memrequest returns to Home.
        next(m, Home.class);
    }

    @Test
    public void memberOtpIsCheckedByTheAppAndTheResendReplacesIt() throws Exception {
        Memrequest m = memrequestAtOtp(NEW_MOBILE);
        ok();
        String first = otpFor(NEW_MOBILE);
        AlertDialog sent = dialog();
        for (String[] c : new String[][]{{"", "Enter OTP"}, {"0", "Enter valid OTP"}, {wrong(first), "Enter valid OTP"}}) {
            type(m, R.id.otpmess_ent, c[0]);
            click(m, R.id.confirm_reg);
            assertEquals(c[1], toast());
            // The dialog is still the "OTP sent" one, so these refusals come from the app without
            // a call to the service.
            assertSame(sent, dialog());
        }
        click(m, R.id.resendotp);
        // The resend button hides itself once pressed.
        assertEquals(View.GONE, m.findViewById(R.id.resendotp).getVisibility());
        assertEquals("OTP sent to Registered mobile no successfully", answer(MemberSetupTest::ok));
        ok();
        String second = otpFor(NEW_MOBILE);
        if (!second.equals(first)) { // a random OTP may repeat, once in a million
            // After a resend, the first code no longer passes.
            type(m, R.id.otpmess_ent, first);
            click(m, R.id.confirm_reg);
            assertEquals("Enter valid OTP", toast());
        }
        type(m, R.id.otpmess_ent, second);
        click(m, R.id.confirm_reg);
        assertEquals("Member registered successfully. Member No. M1005", answer(MemberSetupTest::ok));
    }

    @Test
    public void memberRegistrationReliesOnTheServiceForMobileAndOneUseOtp() throws Exception {
        // The service answers "Error" for this short mobile, so there is no code and any entry is
        // refused.
        Memrequest m = memrequestAtOtp("98765");
        assertEquals("Error", dialogMessage());
        ok();
        type(m, R.id.otpmess_ent, "123456");
        click(m, R.id.confirm_reg);
        assertEquals("Enter valid OTP", toast());

        m = memrequestAtOtp(NEW_MOBILE);
        ok();
        type(m, R.id.otpmess_ent, otpFor(NEW_MOBILE));
        click(m, R.id.confirm_reg);
        assertEquals("Member registered successfully. Member No. M1005", answer(MemberSetupTest::ok));
        // Pressing confirm again with the same code reaches the service, which refuses it: each
        // code registers once.
        click(m, R.id.confirm_reg);
        assertEquals("Error: Invalid OTP", answer(MemberSetupTest::ok));
    }

    @Test
    public void otpCodesAreNotKeptInThePreferences() throws Exception {
        requestOtp(forgotPwd(), USER, AGENT_MOBILE);
        // Neither the forgot-password code nor the registration code is stored as any preference
        // value.
        assertFalse(prefs("NationalCooperative").getAll().containsValue(otpFor(AGENT_MOBILE)));
        memrequestAtOtp(NEW_MOBILE);
        assertFalse(prefs("NationalCooperative").getAll().containsValue(otpFor(NEW_MOBILE)));
    }

    @Test
    public void memrequestFetchesMemberTypesOnFirstOpenAndReportsAFailedRegistration() throws Exception {
        Home home = login();
        home.home_memrequest(null);
        Memrequest first = next(home, Memrequest.class);
        Spinner types = first.findViewById(R.id.mtype_spinner);
        // On first open Memrequest fetches the member types; the spinner holds four entries once
        // they arrive.
        waitFor("the member types", () -> types.getCount() == 4);
        assertEquals(View.VISIBLE, first.findViewById(R.id.lin2).getVisibility());

        Memrequest m = memrequestAtOtp(NEW_MOBILE);
        ok();
        type(m, R.id.otpmess_ent, otpFor(NEW_MOBILE));
        click(m, R.id.confirm_reg);
        // The service is put down after the confirmation dialog opens but before OK, so only the
        // registration call fails.
        ShadowToast.reset();
        WebService.down();
        ok();
        waitFor("the failed registration's message", () -> "Error".equals(toast()));
    }

    @Test
    public void profileChangesThePassword() {
        Profile p = profile();
        type(p, R.id.editxt_agcurrpwd, PASSWORD);
        type(p, R.id.editxt_agnewpwd, "pwd12");
        type(p, R.id.editxt_agconfpwd, "pwd12");
        assertEquals("Password has been changed sucessfully", answer(() -> click(p, R.id.btnsbmt)));
        // A successful change also updates the stored password.
        assertEquals("pwd12", prefs("NationalCooperative").getString("AGPwd", ""));
        ok();
        // After the OK, Profile starts a new Profile.
        next(p, Profile.class);
        assertEquals("Invalid Username or Password", loginWith(start(LoginActivity.class, null), PASSWORD));
        assertNull(loginWith(start(LoginActivity.class, null), "pwd12"));
    }

    @Test
    public void profileChecksThePasswordsBeforeAsking() {
        Profile p = profile();
        AlertDialog before = dialog();
        // Each row is current, new and confirm password with the toast expected; the length rule
        // is the same 5 to 8 as on ForgotPwd.
        String[][] bad = {{"", "", "", "Password should be between 5 to 8 characters"},
                {PASSWORD, "abcd", "abcd", "Password should be between 5 to 8 characters"},
                {PASSWORD, "abcde1234", "abcde1234", "Password should be between 5 to 8 characters"},
                {PASSWORD, "abcde", "abcdf", "Password Mismatch"}, {"agent12", "abcde", "abcde", "Password Mismatch"}};
        for (String[] c : bad) {
            type(p, R.id.editxt_agcurrpwd, c[0]);
            type(p, R.id.editxt_agnewpwd, c[1]);
            type(p, R.id.editxt_agconfpwd, c[2]);
            click(p, R.id.btnsbmt);
            assertEquals(c[3], toast());
        }
        assertTrue(ShadowToast.showedToast("Enter Valid Details"));
        // No case opened a dialog, and the old password still logs in.
        assertSame(before, dialog());
        assertNull(loginWith(start(LoginActivity.class, null), PASSWORD));
    }

    @Test
    public void btSetupStoresThePrinterTypeWithTheService() {
        Home home = login();
        home.home_btsetup(null);
        BTSetup b = next(home, BTSetup.class);
        ((Spinner) b.findViewById(R.id.spinner)).setSelection(4);
        click(b, R.id.submit);
        assertEquals("Are you sure to use this printer?", dialogMessage());
        ok();
        waitFor("the printer setup", () -> "Printer SetUp sucessful".equals(toast()));
        // The spinner position chosen, 4, is stored as the text "4".
        assertEquals("4", prefs("NationalCooperative").getString("BT_Type", ""));
        b.logout_agentaccdetails(null);
        assertNull(loginWith(next(b, LoginActivity.class), PASSWORD));
        // The printer type survives logout and a fresh login.
        assertEquals("4", prefs("NationalCooperative").getString("BT_Type", ""));
    }

    // ---------------------------------------------------------------- helpers

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // The condition is always true, so waitFor returns at its first check after the click.
        waitFor("the click", () -> true);
    }

    private static void ok() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the dialog's button", () -> true);
    }

    /** Runs the action and returns the message of the alert dialog that the service's answer opens. */
    private static String answer(Runnable action) {
        // The dialog before the action is kept so that only a new dialog counts as the answer; a
        // progress dialog is still waiting.
        AlertDialog before = dialog();
        action.run();
        waitFor("the service's answer", () -> dialog() != before && !(dialog() instanceof ProgressDialog));
        return dialogMessage();
    }

    /** Logs in with the seed user; null when Home opens, else the refusal shown. */
    private static String loginWith(LoginActivity login, String password) {
        AlertDialog before = dialog();
        type(login, R.id.login_username, USER);
        type(login, R.id.login_password, password);
        login.login(null);
        // Ends on either outcome: the login activity finishing when Home opens, or a new
        // non-progress dialog with the refusal.
        waitFor("login", () -> login.isFinishing() || dialog() != before && !(dialog() instanceof ProgressDialog));
        return login.isFinishing() ? null : dialogMessage();
    }

    /** Another OTP of six digits: the last one changed. */
    private static String wrong(String otp) {
        // Keeps the first five digits and adds one to the sixth, wrapping 9 to 0: "123456" gives
        // "123457", "123459" gives "123450". The code must have at least six characters.
        return otp.substring(0, 5) + (char) ('0' + (otp.charAt(5) - '0' + 1) % 10);
    }

    /** ForgotPwd, opened from the login screen. */
    private static ForgotPwd forgotPwd() {
        LoginActivity login = start(LoginActivity.class, null);
        login.forgotpwd(null);
        return next(login, ForgotPwd.class);
    }

    private static String requestOtp(ForgotPwd fp, String user, String mobile) {
        type(fp, R.id.autocompletetext_username, user);
        type(fp, R.id.edittext_mobno, mobile);
        // Returns the service's answer: the OTP-sent message or an error.
        return answer(() -> click(fp, R.id.btncnt));
    }

    private static void verifyOtp(ForgotPwd fp, String otp) {
        type(fp, R.id.edttxt_otp, otp);
        click(fp, R.id.btncontinue);
        // lin4 holds the new-password fields; it appears only after the code is accepted.
        assertEquals(View.VISIBLE, fp.findViewById(R.id.lin4).getVisibility());
    }

    private static String newPassword(ForgotPwd fp, String pwd, String conf) {
        type(fp, R.id.editxt_agnewpwd, pwd);
        type(fp, R.id.editxt_agconfpwd, conf);
        return answer(() -> click(fp, R.id.btnsbmt));
    }

    private static Profile profile() {
        Home home = login();
        home.home_profile(null);
        return next(home, Profile.class);
    }

    /** Memrequest opened from Home after login, the form filled and Continue pressed. */
    private static Memrequest memrequestAtOtp(String mobile) {
        Home home = login();
        home.home_memrequest(null);
        Memrequest m = next(home, Memrequest.class);
        // The form is filled only after the settings fetched on opening have stored MROTP_Status
        // as "1".
        waitFor("the app settings", () -> "1".equals(prefs("NationalCooperative").getString("MROTP_Status", "")));
        type(m, R.id.mname_disp, "Kiran Desai");
        type(m, R.id.mfath_disp, "Mohan Desai");
        type(m, R.id.mob_disp, mobile);
        type(m, R.id.Address1_disp, "3 Fort Road");
        // Waits for the service's reply to Continue, the OTP message or an error, which callers
        // read with dialogMessage() and close with ok().
        answer(() -> click(m, R.id.continue_reg));
        return m;
    }
}
