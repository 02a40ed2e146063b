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
        dk.garnonor.navidocexpense.activities.ExpenseListsActivity lists = loginToLists("anna", "anna123");
        org.junit.Assert.assertEquals("Anna Holm", text(lists, R.id.user_name));
    }
}
