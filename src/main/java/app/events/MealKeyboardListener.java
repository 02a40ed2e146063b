/*
 * Reacts to numeric keyboard events for the fields of an allowance item. The private value is
 * stored as typed. Each of the four meal fields stores the entered value and, multiplied by that
 * meal's rate, the resulting deduction, which is also shown in the meal's view. After every event
 * the item's totals are recomputed, and on "done" or "dismiss" the keyboard is hidden without
 * notifying again.
 */
package app.events;

import android.widget.EditText;
import android.widget.TextView;

import dk.garnonor.navidocexpense.R;

import app.expense.ExpenseUtils;
import app.callbacks.KeyboardListener;
import app.model.AllowanceItem;

public class MealKeyboardListener implements KeyboardListener {

    public final ExpenseDialogs dialogHelper;
    public final AllowanceItem expense;
    public final TextView breakfastView;
    public final TextView lunchView;
    public final TextView dinnerView;
    public final TextView freeFoodView;
    public final TextView totalView;
    public final TextView startDateView;
    public final TextView endDateView;
    public final TextView daysView;
    public final TextView hoursView;

    public MealKeyboardListener(ExpenseDialogs dialogHelper,
                                AllowanceItem expense,
                                TextView breakfastView,
                                TextView lunchView,
                                TextView dinnerView,
                                TextView freeFoodView,
                                TextView totalView,
                                TextView startDateView,
                                TextView endDateView,
                                TextView daysView,
                                TextView hoursView) {
        this.dialogHelper = dialogHelper;
        this.expense = expense;
        this.breakfastView = breakfastView;
        this.lunchView = lunchView;
        this.dinnerView = dinnerView;
        this.freeFoodView = freeFoodView;
        this.totalView = totalView;
        this.startDateView = startDateView;
        this.endDateView = endDateView;
        this.daysView = daysView;
        this.hoursView = hoursView;
    }

    @Override
    public void onKeyboardEvent(String event, Object... args) {
        // The keyboard passes the current text first and the bound EditText second; any other
        // argument shape fails these casts.
        String value = (String)args[0];
        final EditText edit = (EditText) args[1];

        // Only when input ends or moves to another field is the text formatted and written back.
        // An empty result becomes zero with two decimals, e.g. "0,00" when the separator is a
        // comma; other events use the raw text as typed.
        if(event.equalsIgnoreCase("done") ||
                event.equalsIgnoreCase("dismiss") ||
                event.equalsIgnoreCase("changingField")){
            value = ExpenseUtils.formatAmount(value);
            if(value.isEmpty()){
                value = "0" + DecimalSeparatorFilter.decimalSeparator() + "00";
            }

            edit.setText(value);
        }

        // The field is chosen by its view id. An id matching none of the five changes no item
        // value, though totals are still recalculated.
        if (edit.getId() == R.id.priv_value) {
            expense.privateValue = value;
        } else {
            if(edit.getId() == R.id.nodeduct_breakfast_edit){
                expense.noDeductBreakfast = value;
                // The product becomes the item's calc deduction for this meal, which
                // recalculateTotals later subtracts; the other three meals follow the same steps
                // with their own rates.
                String noDeductionPrice = ExpenseUtils.multiplyAmounts(value,expense.breakfastRate);
                expense.calcDeductBreakfast = noDeductionPrice;//breakFast
                breakfastView.setText(noDeductionPrice);
            }else{
                if(edit.getId() == R.id.nodeduct_lunch_edit){
                    expense.noDeductLunch = value;
                    String noDeductionPrice = ExpenseUtils.multiplyAmounts(value,expense.lunchRate);
                    expense.calcDeductLunch = noDeductionPrice;//lunch
                    lunchView.setText(noDeductionPrice);
                }else{
                    if(edit.getId() == R.id.nodeduct_dinner_edit){
                        expense.noDeductDinner = value;
                        String noDeductionPrice = ExpenseUtils.multiplyAmounts(value,expense.dinnerRate);
                        expense.calcDeductDinner = noDeductionPrice;//dinner
                        dinnerView.setText(noDeductionPrice);
                    }else {
                        if(edit.getId() == R.id.nodeduct_free_food_edit){
                            expense.noDeductFreeFood = value;
                            String noDeductionPrice = ExpenseUtils.multiplyAmounts(value,expense.freeFoodRate);
                            expense.calcDeductFreeFood = noDeductionPrice;//freeFood
                            freeFoodView.setText(noDeductionPrice);
                        }
                    }
                }
            }
        }

        // Recalculating on every event keeps the total in step while typing, not only when the
        // field is finished.
        dialogHelper.recalculateTotals(totalView, expense,startDateView,endDateView,daysView,hoursView);//Calculate total amount

        // "changingField" is left out because the keyboard stays open for the next field;
        // hideKeyboard(false) hides it without calling notifyDone again.
        if (event.equalsIgnoreCase("done") || event.equalsIgnoreCase("dismiss")) {
            dialogHelper.hideKeyboard(false);
        }
    }
}
