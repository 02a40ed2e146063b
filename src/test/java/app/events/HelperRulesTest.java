/*
 * Drives the screen helpers under Robolectric against a real activity. The stored language decides
 * the decimal separator, amount padding, date pattern and the locale of newly created screens.
 * Option and dimension sheets replace any open sheet, filter their rows or ask for values as text
 * changes, and report picks through one event listener. Dialogs, list rows and a repeating key are
 * checked through their clicks, and the static context and locale are reset after each test.
 */
package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.adapters.DimItemAdapter;
import app.adapters.DocumentPagesAdapter;
import app.adapters.RadioItemAdapter;
import app.expense.AppState;
import app.expense.ExpenseUtils;
import app.expense.PreferenceStore;
import app.model.Attachment;
import app.model.CategoryItem;
import app.model.Currency;
import app.model.DimItem;
import app.model.DimensionItem;
import dk.garnonor.navidocexpense.AppTestBase;
import dk.garnonor.navidocexpense.R;
import listeners.LocaleActivity;

/** Rules of the screen helpers: the decimal separator, the language rows, the sheets, dialogs and rows. */
@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest extends AppTestBase {

    /** A screen that takes its locale from the stored language, as every app screen does. */
    public static class LocaleScreen extends LocaleActivity {
    }

    /**
     * The default locale is captured at construction so restore can put it back if a test changed
     * it.
     */
    private final Locale defaultLocale = Locale.getDefault();
    private AppCompatActivity activity;
    private final List<Object[]> events = new ArrayList<>();
    /**
     * Each event is stored as its name and its argument array, so tests read events.get(i)[0] for
     * the name and cast [1] to Object[] for the arguments.
     */
    private final ExpenseSheetManager.EventListener listener = (event, args) -> events.add(new Object[]{event, args});

    @Before
    public void screen() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Helpers reach preferences and resources through this static context, and the user id is
        // set because the stored language belongs to the logged-in user.
        ExpenseUtils.appContext = activity;
        AppState.userId = "anna";
    }

    @After
    public void restore() {
        // These values are static and outlive the test, so they are put back here.
        Locale.setDefault(defaultLocale);
        AppState.locale = null;
        ExpenseUtils.appContext = null;
    }

    private static Currency option(String name) {
        Currency option = new Currency();
        option.name = name;
        return option;
    }

    private static DimensionItem value(String text) {
        DimensionItem value = new DimensionItem(false);
        value.value = text;
        return value;
    }

    private static void clickRow(RecyclerView list, int position) {
        // A detached RecyclerView creates no view holders until it is measured and laid out, so
        // without these calls findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void theDecimalSeparatorAndAmountPaddingFollowTheStoredLanguage() {
        // The separator is read from the stored preference on each call, so saving another
        // language changes the next result without rebuilding anything.
        PreferenceStore.getInstance().saveString("pref_lang", "Dansk");
        assertEquals(",", DecimalSeparatorFilter.decimalSeparator());
        assertEquals("0,00", DecimalSeparatorFilter.formatZeroAmount());
        assertEquals("3,40", ExpenseUtils.normalizeAmount("3,4"));
        assertEquals("decimals are cut, not rounded", "3,45", ExpenseUtils.normalizeAmount("3,456"));
        assertEquals("5,00", ExpenseUtils.normalizeAmount("5"));

        PreferenceStore.getInstance().saveString("pref_lang", "English");
        assertEquals(".", DecimalSeparatorFilter.decimalSeparator());
        assertEquals("0.00", DecimalSeparatorFilter.formatZeroAmount());
        // In English the comma is a grouping mark and is kept, and one decimal is padded to two,
        // so 1,234.5 becomes 1,234.50.
        assertEquals("1,234.50", ExpenseUtils.normalizeAmount("1,234.5"));
        assertEquals("12.00", ExpenseUtils.normalizeAmount("12"));
    }

    @Test
    public void theLanguageRowsStoreTheLanguageTheScreensTakeTheirLocaleFrom() {
        ExpenseSheetManager sheets = ExpenseSheetManager.getInstance();
        sheets.sheetDialog = new BottomSheetDialog(activity);
        sheets.sheetDialog.show();
        BottomSheetDialog sheet = sheets.sheetDialog;

        // The English row closes the sheet and clears the manager's reference, reports clicked
        // with the localized language name as first argument, and stores a language that is not
        // Danish.
        new EnglishLanguageClickListener(sheets, activity, listener).onClick(null);
        assertFalse(sheet.isShowing());
        assertNull(sheets.sheetDialog);
        assertEquals("clicked", events.get(0)[0]);
        assertEquals(activity.getString(R.string.english), ((Object[]) events.get(0)[1])[0]);
        assertFalse(PreferenceStore.getInstance().isDanish());
        // A screen created after the change takes its locale from the stored language, and the
        // application context's resources switch with it, so the Danish label reads in English.
        LocaleScreen english = Robolectric.buildActivity(LocaleScreen.class).create().get();
        assertEquals("en", AppState.locale.getLanguage());
        assertEquals("Danish", english.getString(R.string.danish));
        assertEquals("the app's own resources follow", "Danish", activity.getApplicationContext().getString(R.string.danish));

        new DanishLanguageClickListener(sheets, english, listener).onClick(null);
        assertTrue(PreferenceStore.getInstance().isDanish());
        assertEquals("dd-MM-yyyy", ExpenseUtils.getDateFormatPattern());
        LocaleScreen danish = Robolectric.buildActivity(LocaleScreen.class).create().get();
        assertEquals("da", AppState.locale.getLanguage());
        assertEquals("Dansk", danish.getString(R.string.danish));
        assertEquals("Dansk", activity.getApplicationContext().getString(R.string.danish));
    }

    @Test
    public void anOptionSheetReplacesTheOpenOneFiltersAndReportsThePickedRow() {
        ExpenseSheetManager sheets = ExpenseSheetManager.getInstance();
        ArrayList<Currency> options = new ArrayList<>();
        options.add(option("Danish krone"));
        options.add(option("Euro"));
        options.add(option("US dollar"));
        sheets.showOptions(activity, options, listener);
        BottomSheetDialog first = sheets.sheetDialog;
        // Showing options again closes the sheet already open and keeps the new one; the clock is
        // advanced before both are checked.
        sheets.showOptions(activity, options, listener);
        idleFor(100);
        assertFalse(first.isShowing());
        assertTrue("the new sheet stays open", sheets.sheetDialog != null && sheets.sheetDialog.isShowing());

        // The filter ignores case, so eU keeps only Euro out of the three names.
        sheets.searchEdit.setText("eU");
        assertEquals(1, sheets.resultList.getAdapter().getItemCount());
        BottomSheetDialog open = sheets.sheetDialog;
        clickRow(sheets.resultList, 0);
        assertFalse(open.isShowing());
        assertNull(sheets.sheetDialog);
        // The arguments are the picked item and its position in the filtered list: Euro was second
        // in the source list but is reported at 0, and the source list keeps all three entries.
        Object[] picked = (Object[]) events.get(0)[1];
        assertEquals("Euro", ((Currency) picked[0]).name);
        assertEquals(0, picked[1]);
        assertEquals(3, options.size());
    }

    @Test
    public void aDimensionSheetAsksForValuesAsTheTextChangesAndTakesTheReply() {
        ExpenseSheetManager sheets = ExpenseSheetManager.getInstance();
        sheets.showOptions(activity, new ArrayList<>(), listener);
        BottomSheetDialog options = sheets.sheetDialog;
        DimensionItem current = value("Sales");
        ArrayList<DimensionItem> values = new ArrayList<>();
        values.add(value("Website"));
        sheets.showDimensionValues(activity, values, current, listener);
        idleFor(100);
        assertFalse(options.isShowing());
        assertTrue(sheets.sheetDialog.isShowing());

        // Each text change fires On_Search with the dimension item the sheet was opened for and
        // the typed text, leaving the lookup to the listener.
        sheets.searchEdit.setText("mob");
        assertEquals("On_Search", events.get(0)[0]);
        assertSame(current, ((Object[]) events.get(0)[1])[0]);
        assertEquals("mob", ((Object[]) events.get(0)[1])[1]);

        ArrayList<DimensionItem> found = new ArrayList<>();
        found.add(value("Mobile app"));
        found.add(value("Mobile web"));
        // The listener's reply is handed back through updateDimensionValues, which replaces the
        // rows with the two found values.
        sheets.updateDimensionValues(found, current);
        assertEquals(2, sheets.recyclerView.getAdapter().getItemCount());
        clickRow(sheets.recyclerView, 1);
        assertNull(sheets.sheetDialog);
        assertEquals("clicked", events.get(1)[0]);
        assertEquals("Mobile web", ((DimensionItem) ((Object[]) events.get(1)[1])[0]).value);
    }

    @Test
    public void aDialogClosedBeforeTheNextOneOpensLeavesTheNextOneOpen() {
        ExpenseDialogs dialogs = ExpenseDialogs.getInstance();
        Attachment receipt = new Attachment();
        receipt.fileName = "receipt.jpg";
        // The remove action's callback opens the notes dialog while the viewer is still closing.
        // After the clock advances the viewer is gone and the manager's current dialog is the
        // notes one, still showing.
        Dialog viewer = dialogs.showAttachment(activity, true, receipt, 1, true,
                (action, data) -> dialogs.showNotes(activity, "The receipt was removed."));
        viewer.findViewById(R.id.remove_image).performClick();
        idleFor(10);
        assertFalse(viewer.isShowing());
        assertTrue(dialogs.dialog != null && dialogs.dialog.isShowing());
    }

    @Test
    public void aRecycledRowShowsItsOwnCheckAndATapOnARemovedRowIsIgnored() {
        FrameLayout parent = new FrameLayout(activity);
        RadioItemAdapter entries = new RadioItemAdapter(activity);
        for (String name : new String[]{"Anna Holm", "Bo Lund"}) {
            CategoryItem entry = new CategoryItem();
            entry.userName = name;
            entries.items.add(entry);
        }
        entries.defaultSelection = "Anna Holm";
        // One holder is bound to row 0, then 1, then 0 again, as when a row view is recycled. Its
        // check must follow whether the bound row's user name matches defaultSelection each time.
        RadioItemAdapter.RadioItemViewHolder entry = (RadioItemAdapter.RadioItemViewHolder) entries.onCreateViewHolder(parent, 0);
        entries.onBindViewHolder(entry, 0);
        assertTrue(entry.radioButton.isChecked());
        entries.onBindViewHolder(entry, 1);
        assertFalse(entry.radioButton.isChecked());
        entries.onBindViewHolder(entry, 0);
        assertTrue(entry.radioButton.isChecked());

        // Rows not (or no longer) in their list have no position.
        List<Object[]> actions = new ArrayList<>();
        DocumentPagesAdapter pages = new DocumentPagesAdapter(activity, (action, args) -> actions.add(args));
        pages.pages = new ArrayList<>();
        pages.pages.add(new Attachment());
        ((DocumentPagesAdapter.DocumentPageViewHolder) pages.onCreateViewHolder(parent, 0)).deleteButton.performClick();
        // The holder was created but never bound, so it has no adapter position and its delete
        // click adds no action.
        assertTrue(actions.isEmpty());
        DimItemAdapter types = new DimItemAdapter(activity);
        types.filteredItems = new ArrayList<>();
        types.filteredItems.add(new DimItem());
        // Likewise a type row that was never bound leaves selectedPosition at -1 when clicked.
        types.onCreateViewHolder(parent, 0).itemView.performClick();
        assertEquals(-1, types.selectedPosition);
    }

    @Test
    public void aHeldKeyClicksAtOnceThenRepeatsUntilReleased() {
        int[] clicks = {0};
        // The first click fires on touch down; repeats start after 400 ms and follow every 100 ms.
        // After 399 ms nothing more has fired, and by 599 ms repeats at 400 and 500 bring the
        // count to 3. After the up event none follow.
        RepeatingClickTouchListener touch = new RepeatingClickTouchListener(400, 100, v -> clicks[0]++);
        View key = new View(activity);
        touch.onTouch(key, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(1, clicks[0]);
        idleFor(399);
        assertEquals(1, clicks[0]);
        idleFor(200);
        assertEquals(3, clicks[0]);
        touch.onTouch(key, MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, 0, 0, 0));
        idleFor(1000);
        assertEquals(3, clicks[0]);
    }
}
