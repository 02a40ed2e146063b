package dk.garnonor.navidocexpense;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    @Test
    public void loginFieldsShowAfterTheStartDelayWhenNoUserIsStored() {
        MainLoginActivity login = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        assertFalse(shown(login, R.id.input_fields));
        idleFor(1600);
        assertTrue(shown(login, R.id.input_fields));
        assertTrue(shown(login, R.id.userName));
        assertTrue(shown(login, R.id.password));
    }

    @Test
    public void knownUserLogsInAndOpensTheLists() {
        MainLoginActivity login = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        idleFor(1600);
        login.userName.setText("anna");
        login.password.setText("anna123");
        login.loginButton.performClick();
        waitUntil("the lists screen", () -> org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity() != null);
        dk.garnonor.navidocexpense.activities.ExpenseListsActivity lists = startNext(login, dk.garnonor.navidocexpense.activities.ExpenseListsActivity.class);
        waitUntil("the lines", () -> lists.findViewById(R.id.invoices_recycler) != null && ((androidx.recyclerview.widget.RecyclerView) lists.findViewById(R.id.invoices_recycler)).getAdapter() != null && ((androidx.recyclerview.widget.RecyclerView) lists.findViewById(R.id.invoices_recycler)).getAdapter().getItemCount() > 0);
        System.out.println("USER " + text(lists, R.id.user_name) + " COMPANY " + text(lists, R.id.company_name) + " TOTAL " + text(lists, R.id.invoices_total));
    }
}
