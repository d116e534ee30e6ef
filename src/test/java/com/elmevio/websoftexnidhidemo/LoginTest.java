/*
 * Checks login, its refusals, Home's menu buttons and logout under Robolectric, reading the
 * session from the NationalCooperative and 9viewsUserinfo preferences. The menu test calls each
 * Home handler by reflection from a table, checks the intent it starts, then starts that activity
 * with the same intent to see it stay open.
 */
package com.elmevio.websoftexnidhidemo;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, logout and the Home menu, as the launcher joins them. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Harness {

    @Test
    public void loginStoresTheSessionAndOpensHome() {
        Home home = login();
        assertEquals("AG001", prefs("NationalCooperative").getString("agentno", ""));
        assertEquals("CA1001", prefs("NationalCooperative").getString("ccaano", ""));
        // The password is stored in the preferences as typed.
        assertEquals(PASSWORD, prefs("NationalCooperative").getString("AGPwd", ""));
        assertEquals("1", prefs("9viewsUserinfo").getString("ws_branchid", ""));
        assertTrue(text(home, R.id.home_agentname).contains("Ravi Kumar"));
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() {
        LoginActivity login = start(LoginActivity.class, null);
        login.login(null);
        assertEquals("Enter username and password", toast());
        type(login, R.id.login_username, USER);
        type(login, R.id.login_password, "wrong");
        login.login(null);
        // The progress dialog shown during the call is skipped; the first other dialog is the
        // service's answer.
        waitFor("the service's answer", () -> dialog() != null && !(dialog() instanceof android.app.ProgressDialog));
        assertEquals("Invalid Username or Password", dialogMessage());
        assertTrue(!login.isFinishing());
        // A refused login stores no agent number.
        assertEquals("", prefs("NationalCooperative").getString("agentno", ""));
    }

    @Test
    public void homeOpensEachScreenAndLogoutEndsTheSession() {
        // Each row holds a Home handler name, the activity it must start and the "reportype" extra
        // expected, null where none is sent.
        Object[][] buttons = {
                {"home_account", Account.class, null}, {"home_ministatement", Ministatement.class, null},
                {"home_memrequest", Memrequest.class, null}, {"home_businessreport", BusinessReport.class, "Report"},
                {"home_collectionreport", CollectionReport.class, "Report"}, {"home_ledgerreport", LedgerReport.class, "ledger"},
                {"home_agentaccdetail", AgentAccDetail.class, null}, {"home_recptprint", Recpt_print.class, null},
                {"home_profile", Profile.class, null}, {"home_btsetup", BTSetup.class, null}};
        login();
        for (Object[] button : buttons) {
            Home home = start(Home.class, null);
            try {
                // The handler is looked up by name with a View parameter, so each name must be a
                // public Home method; null stands for the clicked view.
                Home.class.getMethod((String) button[0], android.view.View.class).invoke(home, (Object) null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) button[1]).getName(), intent.getComponent().getClassName());
            assertEquals(button[2], intent.getStringExtra("reportype"));
            Activity screen = start(((Class<? extends Activity>) button[1]), intent);
            assertTrue(!screen.isFinishing());
        }
        Home home = start(Home.class, null);
        home.home_logout(null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals("", prefs("NationalCooperative").getString("agentno", ""));
        // Logout removes collector_name, not just the agent number.
        assertNull(prefs("9viewsUserinfo").getString("collector_name", null));
    }
}
