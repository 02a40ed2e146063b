/*
 * Shows each expense line of the loaded company data as an editable detail row and keeps that
 * ExpenseLine in step with what the user types or picks. onBindViewHolder copies a line's fields
 * into its row, chooses a card and type, flags empty required fields and locks the row when the
 * line's status is above 0 and not 12. The row's listeners then write changes back to the same
 * ExpenseLine and report actions such as "updateTop" to eventBus. Dimension header choices are
 * kept per line in headerValues and read back whenever a row is rebound. Server results for
 * dimensions and ledger accounts come back through requestListener, which either opens a picker
 * sheet or applies values and resets dependent headers. Most callbacks act on selectedPosition and
 * selectedHolder, which record the row of the last click, touch or keyboard event.
 */
package app.adapters;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import dk.garnonor.navidocexpense.R;
import dk.garnonor.navidocexpense.custom.NumericKeyboard;

import app.events.AlertDialogManager;
import app.events.DecimalSeparatorFilter;
import app.events.DialogDismissClickListener;
import app.events.DialogDismissListener;
import app.events.ExpenseItemListener;
import app.events.ExpenseSheetManager;
import app.events.ListItemClickListener;
import app.events.SearchTextWatcher;
import app.events.SheetEditorActionListener;
import helpers.TypeEditorActionListener;
import helpers.TypeSearchWatcher;

import app.expense.AppState;
import app.expense.ExpenseTypeList;
import app.expense.ExpenseUtils;
import app.expense.ProgressDialog;

import app.model.CompanyData;
import app.model.DimItem;
import app.model.DimensionHeader;
import app.model.DimensionItem;
import app.model.DimensionResponse;
import app.model.DimensionReset;

import app.model.Currency;
import app.model.ExpenseLine;

import callbacks.DialogCallback;
import app.callbacks.DocumentActions;
import app.callbacks.KeyboardListener;

import network.ConnectionChecker;
import api.AllowanceSubmitter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * RecyclerView adapter over model.lines. model must be set before the list is shown: getItemCount
 * returns 0 while it is null, and the view holder constructor reads it.
 */
public class DetailAdapter extends RecyclerView.Adapter {


 /**
  * Used to inflate rows, read string resources and own the dialogs, sheets and toasts opened from
  * rows.
  */
 public final Activity activity;
 /**
  * Row of the last interaction. The date listener, the request callback and setAllowanceMode act
  * on it. onBindViewHolder only sets it while it is still null, and clickListener replaces it on
  * every accepted click.
  */
 public DetailViewHolder selectedHolder;
 /**
  * Numeric keyboard shared by every row. It is not assigned in this class, but showKeyboard and
  * hideKeyboard both need it to be set.
  */
 public NumericKeyboard keyboard;
 /**
  * Adapter position of the row that was last touched or clicked. Keyboard events and the date
  * listener use it to look up their line. It starts at 0, so the first row counts as selected.
  */
 public int selectedPosition = 0;
 public ImageView iconView;
 public ProgressBar progressBar;
 /**
  * Set by bindDimensionHeaders to the header with id "3" and secondaryHeader to the one with id
  * "4", but only when dimensions are not independent. applyHeaderValues enables or clears them
  * based on the ledger account field.
  */
 public DimensionHeader primaryHeader;
 public DimensionHeader secondaryHeader;
 public CompanyData model;
 /**
  * Shared by every row. Binding a dated line moves it to that date, the date picker opens on it,
  * and dateSetListener writes the picked day into it.
  */
 public final Calendar calendar = Calendar.getInstance();
 public DatePickerDialog datePickerDialog;
 /**
  * Receives the action names "HideTop", "showHideTop" and "updateTop" together with the affected
  * line.
  */
 public final DocumentActions eventBus;
 /**
  * Row holders keyed by line id, filled in onBindViewHolder and read by getHolder.
  */
 public Map<Integer, DetailViewHolder> holders = new HashMap<>();
 /**
  * Chosen dimension values per line: line id maps to header id, which maps to the DimensionItem
  * shown in that header. clearHeaderValues drops a line's entry once its map becomes empty.
  */
 public Map<Integer, Map<String,DimensionItem>> headerValues = new HashMap<>();
 /**
  * Options for the currency sheet. It is not assigned in this class, so it must be set before the
  * currency field is clicked.
  */
 public ArrayList<Currency> currencies;



 public DetailAdapter(Activity activity, DocumentActions eventBus){
  this.activity=activity;
  this.eventBus=eventBus;
 }



 /**
  * Returns the line at selectedPosition, or null when that position is past the end of
  * model.lines.
  */
 public ExpenseLine getCurrentLine(){
  ExpenseLine line = null;
  if(this.selectedPosition < model.lines.size()){
   line = this.model.lines.get(this.selectedPosition);
  }
  return line;
 }

 /**
  * Starts from the formatted zero amount and folds each line's getLineAmount into it with
  * ExpenseUtils.addAmounts. An empty list returns the zero string unchanged.
  */
 public String getLineTotal(){

  String summary = DecimalSeparatorFilter.formatZeroAmount();
  for(int i = 0; i < model.lines.size(); i++){
   ExpenseLine line = model.lines.get(i);
   summary = ExpenseUtils.addAmounts(line.getLineAmount(),summary);
  }

  return summary;
 }
 /**
  * Linear scan that returns the first line whose lineId matches, or null when none does.
  */
 public ExpenseLine getLineById(int id) {
  ExpenseLine line = null;

  for(int i = 0; i < model.lines.size(); i++){
   line = model.lines.get(i);
   if(line.lineId == id)
    return line;

  }

  return null;
 }

 /**
  * Returns null instead of throwing when position is at or past the list size.
  */
 public ExpenseLine getLine(int position) {
  ExpenseLine line = null;

  if(position < model.lines.size()){
   line = model.lines.get(position);
   return line;
  }
  return line;
 }


 /**
  * A positive id is looked up directly. Otherwise the lookup uses the lineId of the line at
  * position, so getHolder(-1, 2) returns the holder registered for the third line's id.
  */
 public DetailViewHolder getHolder(int id, int position) {
  DetailViewHolder holder =
          (id > 0)?holders.get(id):holders.get(getLine(position).lineId);
  return holder;
 }

 /**
  * Every view type uses the same detail_layout_separate row. If inflating or building the holder
  * throws, the exception is printed and null is returned.
  */
 @Override
 public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
  DetailViewHolder holder = null;
  try{
   View view = LayoutInflater.from(activity).inflate(R.layout.detail_layout_separate,parent,false);
   holder=new DetailViewHolder(view);

  }catch (Exception ex){
   ex.printStackTrace();
   ex.getMessage();
  }
  return holder;
 }

  /**
   * Copies one line into its row in a fixed order: fields, card and type, optional sections,
   * dimension headers, edit locks and then required-field errors. The errors are checked last so
   * they see the text set by the earlier steps.
   */
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
   DetailViewHolder holder = (DetailViewHolder) viewHolder;
   // Skips binding when the position is outside the line list.
   if(this.getItemCount() > position){
    try{
     final ExpenseLine line = this.getLine(position);
     // The row's listeners and requestListener read the line back from this tag, so it must be set
     // before any listener can fire.
     holder.detailLayout.setTag(line);

     holder.paymentMethodTitle.setText(model.labels.paymentMethodTitle);


     // A stored date moves the shared calendar. A new line (lineId 0) with no date instead gets
     // the calendar's current time, which is whatever the last bind or date pick left there.
     if(!line.date.isEmpty()){
      calendar.setTime(ExpenseUtils.parseDefaultDate(line.date));
     }else if(line.lineId == 0){
      line.date = ExpenseUtils.formatDate(calendar.getTime());
     }
     holder.currencyValue.setText(line.getCurrencyCode());
     holder.dateValue.setText(line.date);
      holder.paymentMethodValue.setText(line.getPaymentName());
     holder.paymentMethodValue.setTag(line.getPaymentCode());

     // For payment code "cmp", the card is chosen in this order: the line's own card, then the
     // first imported card, then the first regular card. When none applies, the card and type rows
     // are hidden and the line is reset to no card with typeId 1.
     if(line.getPaymentCode().equalsIgnoreCase("cmp")){
      if(!line.cardName.isEmpty() && line.cardId > 0){
       holder.cardsLayout.setVisibility(View.VISIBLE);
       holder.cardsValue.setText(line.cardName);
       // setExpenseType must run first, because setTypeOption only acts once setExpenseType has
       // made the type row visible.
       setExpenseType(line.cardId,line,holder);
       setTypeOption(line.getTypeId(),line,holder);

      }else if(line.cardImported && model.importedCards.size() > 0){
       // Imported lines without a stored card get the first imported card and that card's default
       // type.
       holder.cardsLayout.setVisibility(View.VISIBLE);
       setExpenseType(model.importedCards.get(0).id,line,holder);
       setTypeOption(model.importedCards.get(0).defaultTypeId,line,holder);

      }else if(!line.cardImported && model.cards.size() > 0){
       holder.cardsLayout.setVisibility(View.VISIBLE);
       setExpenseType(model.cards.get(0).id,line,holder);
       setTypeOption(model.cards.get(0).defaultTypeId,line,holder);
      }else {
       // No usable card exists, so both rows are hidden and the card fields on the line are
       // cleared.
       holder.cardsValue.setText("");
       holder.typeValue.setText("");
       holder.cardsLayout.setVisibility(View.GONE);
       holder.typeLayout.setVisibility(View.GONE);
       line.cardName = "";
       line.cardId = 0;
       line.typeId = 1;

      }



     }
     holder.descriptionTitle.setText(model.labels.descriptionTitle);
     holder.amountTitle.setText(model.labels.amountTitle);
     
      holder.amountValue.setText(line.getAmount());
      holder.totalTitle.setText(model.labels.totalTitle);
      holder.companyCurrency.setText(AppState.getCurrency());
      holder.totalValue.setText(line.getLineAmount());
      holder.currencyTitle.setText(model.labels.currencyTitle);
      holder.exchangeRateTitle.setText(model.labels.exchangeRateTitle);
      holder.exchangeRateValue.setText(line.getExchangeRate());

      // The travel row is shown only when the model enables it. The line's travelId is matched
      // against each travel's code.
      if(model.showTravel){
       holder.travelLayout.setVisibility(View.VISIBLE);
       holder.travelTitle.setText(model.labels.travelTitle);
       holder.travelValue.setOnClickListener(holder.clickListener);

       if(line.travelId > 0){
        for(int i = 0; i<model.travels.size(); i++){

         Currency currency = model.travels.get(i);
         // Travel codes are parsed with Integer.valueOf. A non-numeric code throws and ends the
         // bind in the catch below, which shows a toast.
         if(!currency.code.isEmpty() && line.travelId ==
                 Integer.valueOf(currency.code)){
          holder.travelValue.setText(currency.getName());
          DetailViewHolder.getTravelValue(holder).setTag(currency.getCode());
          break;
         }
        }
       }

      }

      // An empty ledger account is marked with the missing-field error.
      if(model.showLedgerAccount){
       holder.ledgerAccountsLayout.setVisibility(View.VISIBLE);
       holder.ledgerAccTitle.setText(model.labels.ledgerAccTitle);
       holder.ledgerAccValue.setOnClickListener(holder.clickListener);
       holder.ledgerAccValue.setText(line.ledgerAccount);
       if(line.ledgerAccount.isEmpty()){
        holder.ledgerAccValue.setError(activity.getResources().getString(R.string.filed_missing_tittle));

       }else {
        holder.ledgerAccValue.setError(null);
       }

      }


      if(model.showQuantity){
       holder.quantityLayout.setVisibility(View.VISIBLE);
       holder.quantityTitle.setText(model.labels.quantityTitle);
       holder.quantityValue.setOnClickListener(holder.clickListener);
       holder.quantityValue.setText(line.getQuantity());

      }

      holder.descriptionValue.setText(line.description);

      // When expense types are shown, the line's type code is matched case-insensitively.
      // applyExpenseType is called with scanValue false, so the line's own description is kept.
      if(model.hideExpenseType){
       holder.expTypeLayout.setVisibility(View.GONE);
      }else {
       holder.expTypeLayout.setVisibility(View.VISIBLE);
       holder.expTypeValue.setOnClickListener(holder.clickListener);
       holder.expTypeTitle.setText(model.labels.expTypeTitle);

       if(!line.costTypeCode.isEmpty()){
        for(int i = 0;i < this.model.expenseTypes.size(); i++){
         DimItem dimItem =
                 this.model.getExpenseTypes().get(i);

         if(line.getExpenseTypeCode().equalsIgnoreCase(dimItem.getCode())){
          DetailViewHolder.applyExpenseType(holder, false, dimItem,line,holder);
          break;
         }
        }
       }

      }


      // Header views are rebuilt on every bind, so values shown in them must already be stored in
      // headerValues or in the line's dimensionItems.
      DetailViewHolder.bindDimensionHeaders(holder, position, holder);
      if(model.showLineMarking){
       holder.lineMarkingLayout.setVisibility(View.VISIBLE);
       holder.lineMarkingTitle.setText(model.labels.lineMarkingTitle);
       holder.lineMarkingValue.setOnClickListener(holder.clickListener);
       // The marking is looked up by numeric code. If the line has a marking but no stored value
       // for header "3", header 3's field gets the missing-field error; otherwise that error is
       // cleared.
       if(line.titleTypeId > 0){
        for(int i = 0; i < this.model.getLineMarkings().size(); i++){

         Currency currency = this.model.getLineMarkings().get(i);
         if(!currency.getCode().isEmpty() && line.getLineMarkingId() ==Integer.valueOf(currency.getCode())){
          DetailViewHolder.getLineMarkingValue(holder).setText(currency.getName());
          DetailViewHolder.getLineMarkingValue(holder).setTag(currency.getCode());
          TextView titleValue =
                 this.findHeaderView(holder, this.findHeaderById("3"));
         if(line.getLineMarkingId() != 0 && !this.hasHeaderValue(line.getLineId(), "3")){
          if(titleValue != null) {
           titleValue.setError(activity.getResources().
                   getString(R.string.filed_missing_tittle));
          }
         }else if(titleValue != null) {
          titleValue.setError(null);
         }
         break;
        }
       }
      }else {
       // A line without a marking never requires header "3", so any error left on it is cleared.
       TextView titleValue =
              this.findHeaderView(holder, this.findHeaderById("3"));
       if(titleValue != null){
        titleValue.setError(null);
       }
      }
     }
     // Only lines with status 0 or 12 get the listeners that open the numeric keyboard for amount
     // and exchange rate.
     if(line.status == 0 || line.status == 12){
      holder.amountValue.setOnFocusChangeListener(holder.focusChangeListener);
      holder.exchangeRateValue.setOnFocusChangeListener(holder.focusChangeListener);
      holder.amountValue.setOnTouchListener(holder.keyboardTouchListener);
      DetailViewHolder.getExchangeRateValue(holder).setOnTouchListener(holder.keyboardTouchListener);
     }

     // Imported card lines lock their amount, currency, date and payment fields whatever their
     // status.
     hideTopFields(line, holder);

     // Any status above 0 other than 12 makes the row read-only. Dropdown icons are removed so the
     // fields no longer look pickable, and eventBus is told with "HideTop".
     if(line.status != 12 && line.status > 0){
      holder.travelValue.setEnabled(false);
      DetailViewHolder.getTravelValue(holder).setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,null,null);

      DetailViewHolder.getExpTypeValue(holder).setEnabled(false);
      DetailViewHolder.getExpTypeValue(holder).setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,null,null);

      DetailViewHolder.getPaymentValue(holder).setEnabled(false);
      DetailViewHolder.getPaymentValue(holder).setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,null,null);

      DetailViewHolder.getDescriptionValue(holder).setEnabled(false);

      holder.amountReset.setVisibility(View.GONE);
      holder.amountValue.setEnabled(false);
      DetailViewHolder.getExchangeRateValue(holder).setEnabled(false);
      DetailViewHolder.getDateValue(holder).setEnabled(false);

      DetailViewHolder.getCurrencyValue(holder).setEnabled(false);
      DetailViewHolder.getCurrencyValue(holder).setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,null,null);

      this.eventBus.onAction("HideTop", line);


     }
     // Marks the payment field as missing when its text is blank after the card handling above.
     if(holder.paymentMethodValue.getText() == null ||
             holder.paymentMethodValue.getText().toString().trim().isEmpty()){
      holder.paymentMethodValue.setError(activity.getResources().
              getString(R.string.filed_missing_tittle));
     }else {
      DetailViewHolder.getPaymentValue(holder).setError(null);
     }



     if(DetailViewHolder.getExpTypeValue(holder).getText() == null ||
             DetailViewHolder.getExpTypeValue(holder).getText().toString().trim().isEmpty()){
      DetailViewHolder.getExpTypeValue(holder).setError(activity.getResources().
              getString(R.string.filed_missing_tittle));
     }else {
      DetailViewHolder.getExpTypeValue(holder).setError(null);
     }

     // A blank description is filled from the line's default description when one exists. The
     // default is also written to the line, and only when neither exists is the error shown.
     if(DetailViewHolder.getDescriptionValue(holder).getText() == null ||
             DetailViewHolder.getDescriptionValue(holder).getText().toString().trim().isEmpty()){
      if(line.getDefaultDescription() == null || line.getDefaultDescription().trim().isEmpty()){
       DetailViewHolder.getDescriptionValue(holder).setError(activity.getResources().
               getString(R.string.filed_missing_tittle));
      }else {
       DetailViewHolder.getDescriptionValue(holder).setText(line.getDefaultDescription());
       line.setDescription(line.getDefaultDescription());
       DetailViewHolder.getDescriptionValue(holder).setError(null);
      }

     }else {
      DetailViewHolder.getDescriptionValue(holder).setError(null);
     }

     // Registers this holder under the line's id. selectedHolder is only filled the first time the
     // selected position is bound.
     this.holders.put(line.getLineId(),holder);
     if(this.selectedHolder == null && position == this.selectedPosition){
      this.selectedHolder = holders.get(line.getLineId());
     }
    }catch (Exception ex){
     // Any exception during binding is printed and shown as a long toast, so one bad line does not
     // stop the rest of the list.
     ex.printStackTrace();
     ex.getMessage();
     ExpenseUtils.showLongToast(activity,ex.getMessage());
    }
   }
  }

 /**
  * Returns 0 while no company data is loaded.
  */
 @Override
 public int getItemCount() {
  if(this.model == null){
   return 0;
  }else {
   return this.model.lines.size();
  }


 }

 /**
  * If the keyboard is hidden, it binds the field and becomes visible. If it is visible on a field
  * with a different view id, it is told the field is changing and is rebound. Touching the same
  * field again does nothing.
  */
 public static void showKeyboard(DetailAdapter adapter, EditText field, KeyboardListener listener){
  if(adapter.keyboard.getVisibility() != View.VISIBLE){
   adapter.keyboard.bindField(field, DecimalSeparatorFilter.decimalSeparator(), adapter.selectedPosition, listener);
   adapter.keyboard.setVisibility(View.VISIBLE);
 }else{

   EditText currentInputField = adapter.keyboard.getInputField();

   if(currentInputField != null && currentInputField.getId() != field.getId()){
    adapter.keyboard.notifyFieldChanging();
    adapter.keyboard.bindField(field, DecimalSeparatorFilter.decimalSeparator(), adapter.selectedPosition, listener);

   }

  }
 }



 /**
  * Builds the payment methods a line may use. For a salary cost type it keeps only the first "sal"
  * method. Otherwise it drops "sal" and keeps "cmp" only when the line's card list (imported or
  * regular) is non-empty. For example, methods cash, cmp and sal on a regular line with no cards
  * give just cash. The result can be empty, yet applyExpenseType takes its first element.
  */
 public static ArrayList<Currency> filterOptions(
         DetailAdapter adapter,ExpenseLine line){
  Currency currency = null;

  ArrayList<Currency> currencies = new ArrayList<Currency>();
  for( int i=0;i<adapter.model.paymentMethods.size(); i++){
   currency = adapter.model.paymentMethods.get(i);

   // Non-"sal" entries are skipped here so a salary type never gets a non-salary method.
   if(line.costType != null && line.costType.salary){
    if(currency.code.equalsIgnoreCase("sal")){
     currencies.add(currency);
     break;
    }else {
     continue;
    }

   }

   if(currency.code.equalsIgnoreCase("cmp")){
    if(line.cardImported && adapter.model.importedCards.size() > 0){
     currencies.add(currency);

    }else if(!line.cardImported && adapter.model.cards.size() > 0){
     currencies.add(currency);

    }

   }else {
    if(!currency.code.equalsIgnoreCase("sal")){
     currencies.add(currency);
    }

   }

  }

  return currencies;
 }



 /**
  * Returns false and changes nothing for lines whose card was not imported. Otherwise it disables
  * the card-derived fields, removes their dropdown icons and reports "showHideTop".
  */
 public final boolean hideTopFields(ExpenseLine line, DetailViewHolder holder){
  if(!line.cardImported){
   return false;
  }
  holder.paymentMethodValue.setEnabled(false);
  holder.paymentMethodValue.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,null,null);
  holder.cardsValue.setEnabled(false);
  holder.cardsValue.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,null,null);
  holder.amountValue.setEnabled(false);
  holder.amountReset.setVisibility(View.GONE);
  holder.exchangeRateValue.setEnabled(false);
  holder.dateValue.setEnabled(false);
  holder.currencyValue.setEnabled(false);
  holder.currencyValue.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,null,null);
  this.eventBus.onAction("showHideTop", line);
  return true;
 }

 /**
  * Puts the card with the given id on the line and in the row, searching the imported or regular
  * list according to the line. An id of 0 picks the first card in that list. If no card matches,
  * neither the line nor the row changes. The card field stays editable only for lines that were
  * not imported.
  */
 public final void setExpenseType(int cardId, ExpenseLine line, DetailViewHolder holder){
  holder.cardsValue.setEnabled(!line.cardImported);
  for(Currency card : line.cardImported ? model.importedCards : model.cards){
   if(cardId == 0){
    cardId = card.id;
   }
   if(cardId != card.id){
    continue;
   }
   holder.cardsValue.setText(card.name);
   line.cardId = card.id;
   line.cardName = card.name;
   // Cards without types hide the type row and fall back to the card's default type id.
   holder.typeLayout.setVisibility(card.hasTypes ? View.VISIBLE : View.GONE);
   if(holder.typeLayout.getVisibility() == View.GONE){
    line.typeId = card.defaultTypeId;
   }
   break;
  }
 }

 /**
  * Does nothing while the type row is hidden. A typeId of 0 picks the first option, and an id with
  * no match leaves the line's type unchanged.
  */
 public final void setTypeOption(int typeId, ExpenseLine line, DetailViewHolder holder){
  if(holder.typeLayout.getVisibility() == View.VISIBLE){
   for(Currency option : ExpenseTypeList.getExpenseTypes()){
    if(typeId == 0){
     typeId = option.id;
    }
    if(typeId == option.id){
     holder.typeValue.setText(option.name);
     line.typeId = option.id;
     break;
    }
   }
  }
 }

 /**
  * Inner class, so every listener can reach the adapter's model, selection and headerValues
  * without a reference being passed in.
  */
 public class DetailViewHolder extends RecyclerView.ViewHolder {

 public final EditText descriptionValue;
 public final EditText amountValue;
 public final RelativeLayout lineMarkingLayout;
 public final TextView lineMarkingTitle;
 public final TextView descriptionTitle;
 public final TextView paymentMethodTitle;

 public final RelativeLayout expTypeLayout;
 public final TextView expTypeTitle;
 public final TextView expTypeValue;
 public final RelativeLayout cardsLayout;
 public final TextView paymentMethodValue;
 public final TextView cardsValue;
 public final RelativeLayout typeLayout;
 public final TextView typeValue;
 public final LinearLayout dimensionsLayout;
 public final TextView quantityValue;
 public final TextView dateValue;

 public final RelativeLayout quantityLayout;
 public final TextView quantityTitle;
 public final TextView amountTitle;
 public final TextView totalTitle;
 public final TextView totalValue;
 public final TextView companyCurrency;
 public final TextView currencyTitle;
 public final TextView currencyValue;
 public final TextView exchangeRateTitle;
 public final EditText exchangeRateValue;
 public final LinearLayout detailLayout;
 public ImageView amountReset;
 public final RelativeLayout travelLayout;
 public final TextView travelTitle;
 public final TextView travelValue;
 public final RelativeLayout ledgerAccountsLayout;
 public final TextView ledgerAccTitle;
 public final TextView ledgerAccValue;

 public final TextView lineMarkingValue;

 /**
  * Returns true to consume the touch, so the platform's own soft keyboard does not take the event.
  * It records this row as selected before opening the numeric keyboard. The cast means it may only
  * be attached to EditText fields.
  */
 public View.OnTouchListener keyboardTouchListener = new View.OnTouchListener() {
  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
   EditText view_id = (EditText) view;
   adapter().selectedPosition = DetailViewHolder.this.getAdapterPosition();
   showKeyboard(adapter(),view_id,keyboardListener);
   ExpenseUtils.setSoftInputState(activity);
   return true;
  }
 };

 /**
  * Runs only when a field loses focus. Amount is reformatted and exchange rate is kept as typed.
  * The total is then recomputed with ExpenseUtils.multiplyAmounts, written to the line together
  * with the edited value, and reported with "updateTop".
  */
 public View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
  @Override
  public void onFocusChange(View view, boolean b) {
   if(!b){

    ExpenseLine line =
            (ExpenseLine) detailLayout.getTag();

    if(view.getId()==R.id.amount_value){
     String amount = ExpenseUtils.formatAmount(amountValue.getText().toString());
     amountValue.setText(amount);
     amountValue.setSelection(amountValue.getText().length());
     ExpenseUtils.hideKeyboard(activity);
     totalValue.setText(ExpenseUtils.multiplyAmounts(amount,exchangeRateValue.getText().toString()));
     line.amount = amount;
     line.total = totalValue.getText().toString();
     eventBus.onAction("updateTop",line);

    }else if(view.getId()==R.id.exchangerate_value){
     String exchangeRate = exchangeRateValue.getText().toString();
     // Setting the same text again lets the cursor be moved to the end on the next line.
     exchangeRateValue.setText(exchangeRate);
     exchangeRateValue.setSelection(exchangeRateValue.getText().length());
     totalValue.setText(ExpenseUtils.multiplyAmounts(amountValue.getText().toString(),exchangeRate));
     line.exchangeRate = exchangeRate;
     line.total = totalValue.getText().toString();
     eventBus.onAction("updateTop",line);
     ExpenseUtils.hideKeyboard(activity);
    }else {
     // Focus loss on any other field returns here, before the numeric keyboard is hidden.
     return;
    }
    hideKeyboard();
   }
  }
 };

 /**
  * Records the clicked row as selected, ignores clicks on locked lines and then dispatches by view
  * id. Each LineActionHandler gets its own number (0 to 6) so that the handler knows which field
  * was picked.
  */
 public View.OnClickListener clickListener = new LineClickListener() {
  @Override
  public void onClick(View view) {
   adapter().selectedPosition = DetailViewHolder.this.getAdapterPosition();
   ExpenseLine line = getLine(selectedPosition);

   // Same lock rule as binding: any status above 0 other than 12 blocks every field.
   if(line.status > 0 && line.status != 12){
    return;
   }
   selectedHolder = getHolder(line.lineId, selectedPosition);

   if(view.getId() == R.id.line_marking_value){
    ExpenseSheetManager.getInstance().showOptions(activity,model.lineMarkings,
            new LineActionHandler(this, line, 1));
   }else if(view.getId() == R.id.ledger_acc_value){
     // Ledger accounts are fetched only when online, and offline clicks are silently ignored. The
     // 108 passed here selects the branch of requestListener that opens the account sheet.
     if(ConnectionChecker.getInstance(activity).isConnected()){
      AllowanceSubmitter.fetchLedgerAccounts(adapter().activity,requestListener,
              line.headerId,line.lineId,"",108, line);
     }

   }
   else if(view.getId() == R.id.amount_reset){
    // Clears the amount and total on the line, then shows whatever getLineAmount derives from the
    // cleared values.
    amountValue.setText("");
    line.amount = "";
    line.total = "";
    totalValue.setText(line.getLineAmount());

   }
   else if(view.getId() == R.id.amount_value){
    showKeyboard(adapter(),amountValue,keyboardListener);
    ExpenseUtils.hideKeyboard(activity);
   }
   else if(view.getId() == R.id.exchangerate_value){
    showKeyboard(adapter(),exchangeRateValue,keyboardListener);
    ExpenseUtils.hideKeyboard(activity);
   } else if(view.getId() == R.id.travel_value) {
    ExpenseSheetManager.getInstance().showOptions(activity,model.travels,new LineActionHandler(this, line, 0));
   }
   else if(view.getId() == R.id.currency_value){
    // The currency sheet is built inline instead of through showOptions. Its adapter is never
    // stored in currentAdapter, so requestListener opens a fresh sheet for the next dimension
    // result instead of updating this one.
    ExpenseSheetManager sheetManager = ExpenseSheetManager.getInstance();
    Activity sheetActivity = activity;
    ArrayList<Currency> options = currencies;
    LineActionHandler handler = new LineActionHandler(this, line, 2);
    sheetManager.currentAdapter = null;
    sheetManager.recyclerView = null;
    sheetManager.dismissSheet();
    sheetManager.activity = sheetActivity;
    (sheetManager.sheetDialog = new BottomSheetDialog(sheetActivity))
            .setContentView(R.layout.bottomsheet_autocomplete_layout);
    sheetManager.sheetDialog.setCancelable(true);
    SearchableItemAdapter currencyAdapter = new SearchableItemAdapter(sheetManager.activity);
    ImageView closeView = (ImageView) sheetManager.sheetDialog.findViewById(R.id.close_alert);
    sheetManager.searchEdit = (EditText) sheetManager.sheetDialog.findViewById(R.id.editbox);
    sheetManager.recyclerView = (RecyclerView) sheetManager.sheetDialog.findViewById(R.id.bottom_sheet_recyclerview);
    sheetManager.sheetDialog.getWindow().setSoftInputMode(16);
    sheetManager.sheetDialog.getBehavior().setSkipCollapsed(true);
    sheetManager.sheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
    LinearLayoutManager manager = new LinearLayoutManager(sheetActivity, LinearLayoutManager.VERTICAL, false);
    sheetManager.recyclerView.setLayoutManager(manager);
    sheetManager.searchEdit.addTextChangedListener(new SearchTextWatcher(sheetManager, currencyAdapter));
    sheetManager.searchEdit.setOnEditorActionListener(new SheetEditorActionListener(sheetManager, currencyAdapter));
    // Both lists start as the same options list. The search watchers then narrow filteredItems.
    currencyAdapter.allItems = options;
    currencyAdapter.filteredItems = options;
    currencyAdapter.listener = new ExpenseItemListener(sheetManager, handler);
    sheetManager.recyclerView.setAdapter(currencyAdapter);
    sheetManager.sheetDialog.show();
    closeView.setOnClickListener(new DialogDismissClickListener(sheetManager));
    sheetManager.sheetDialog.setOnDismissListener(new DialogDismissListener(sheetManager));
   }
   else if(view.getId() == R.id.exptype_value){
    // The expense type sheet lists model.expenseTypes with a type-specific search and reports the
    // choice through a handler numbered 3.
    ExpenseSheetManager sheetManager = ExpenseSheetManager.getInstance();
    Activity sheetActivity = activity;
    ArrayList<DimItem> types = model.expenseTypes;
    LineActionHandler handler = new LineActionHandler(this, line, 3);
    sheetManager.dismissSheet();
    (sheetManager.sheetDialog = new BottomSheetDialog(sheetActivity))
            .setContentView(R.layout.bottomsheet_layout);
    sheetManager.sheetDialog.setCancelable(true);
    RecyclerView listView = (RecyclerView) sheetManager.sheetDialog.findViewById(R.id.bottom_sheet_recyclerview);
    ImageView closeView = (ImageView) sheetManager.sheetDialog.findViewById(R.id.close_alert);
    sheetManager.searchEdit = (EditText) sheetManager.sheetDialog.findViewById(R.id.bottomsheet_search_edit);
    DimItemAdapter typeAdapter = new DimItemAdapter(sheetActivity);
    sheetManager.sheetDialog.getWindow().setSoftInputMode(16);
    sheetManager.sheetDialog.getBehavior().setSkipCollapsed(true);
    sheetManager.sheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
    sheetManager.searchEdit.addTextChangedListener(new TypeSearchWatcher(sheetManager, typeAdapter));
    sheetManager.searchEdit.setOnEditorActionListener(new TypeEditorActionListener(sheetManager, typeAdapter));
    listView.setLayoutManager(new LinearLayoutManager(sheetActivity, LinearLayoutManager.VERTICAL, false));
    typeAdapter.allItems = types;
    typeAdapter.filteredItems = types;
    typeAdapter.listener = new ListItemClickListener(sheetManager, handler);
    listView.setAdapter(typeAdapter);
    closeView.setOnClickListener(new DialogDismissClickListener(sheetManager));
    sheetManager.sheetDialog.setOnDismissListener(new DialogDismissListener(sheetManager));
    sheetManager.sheetDialog.show();
   }
   else if(view.getId() == R.id.paymentmethod_value){
    // The payment sheet only offers the methods that filterOptions allows for this line's cost
    // type and cards.
    ExpenseSheetManager.getInstance().showOptions(activity,filterOptions(adapter(),line),new LineActionHandler(this, line, 4));
   }
   else if(view.getId()==R.id.cards_value){

    // Imported lines pick from the imported cards and the others from the regular cards, matching
    // the list setExpenseType searches.
    ArrayList list =
            (line.cardImported)?model.importedCards:model.cards;

    ExpenseSheetManager.getInstance().showOptions(activity,list,new LineActionHandler(this, line, 5));
   } else if (view.getId() == R.id.type_value) {
    ExpenseSheetManager.getInstance().showOptions(activity, ExpenseTypeList.getExpenseTypes(),
            new LineActionHandler(this, line, 6));

   } else if (view.getId() == R.id.header_value
           && view.getTag() != null) {
    // Header fields carry their current DimensionItem as the tag, set by bindDimensionHeaders or
    // setHeaderState. A field without a tag ignores the click.
    DimensionItem dimensionItem =
            (DimensionItem) view.getTag();
    String dimensionId = dimensionItem.header.parentId;
    boolean status =
            hasHeaderValue(line.lineId, dimensionId);


    // A header is opened only when it has no parent or the parent already has a stored value for
    // this line. The request carries the value ids of the parent and of headers "0" and "4", or -1
    // for each one not chosen.
    if (dimensionId.isEmpty() || status) {
     DimensionItem parentDimItem =
        findHeaderValue(adapter(), line.lineId, dimensionItem.header.parentId);
     DimensionItem hd0DimItem =
        findHeaderValue(adapter(), line.lineId, "0");
     DimensionItem hd4DimItem =
        findHeaderValue(adapter(), line.lineId, "4");

     requestDimensionValues(DetailViewHolder.this, adapter().progressBar, line.headerId,
      line.lineId, ledgerAccValue.getText().toString(),dimensionItem.header,
      (parentDimItem != null)?parentDimItem.valueId:-1,
      "null",(hd0DimItem != null)?hd0DimItem.valueId:-1,
      (hd4DimItem != null)?hd4DimItem.valueId:-1, line);

    } else {

     // Otherwise the user is asked to choose the parent first, with the message naming the parent
     // header's title.
     for (int j = 0; j < model.headers.size(); j++) {
      if (dimensionItem.header
             .parentId.equalsIgnoreCase(model.headers.get(j).id)) {
       AlertDialogManager alertDialog = AlertDialogManager.getInstance();
       alertDialog.showDialog(activity, activity.getResources()
               .getString(R.string.select_parent),
               activity.getResources().
                       getString(R.string.slect_parent_first_start) + " "
               + model.headers.get(j).title,
               activity.getResources().
                       getString(R.string.ok),
               "", null);
       break;
      }
     }
    }
   } else if(view.getId() == R.id.date_value){

    // Opens on the shared calendar's date.
    datePickerDialog = new DatePickerDialog(adapter().activity,
            dateSetListener,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Clear",new ClearSearchClickListener(this,line));
    // Dates after the current moment cannot be picked. The neutral button clears the date through
    // ClearSearchClickListener.
    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
    datePickerDialog.show();
   }

  }


 };

 /**
  * values holds the input text, the EditText and the row position, in that order. "done" and
  * "dismiss" commit the value and hide the keyboard, while "updatedValue" updates the line and
  * total live as keys are pressed. Every event, including unknown ones, ends with "updateTop".
  */
 public KeyboardListener keyboardListener = new KeyboardListener() {
  @Override
  public void onKeyboardEvent(String event, Object... values) {


   ExpenseLine line =
           getLine((Integer)values[2]);

   if(event.equalsIgnoreCase("done") ||
   event.equalsIgnoreCase("dismiss")
   ){

    EditText inputField = (EditText) values[1];
    String amountInput =(String) values[0];
    // Only the amount is reformatted. The cursor is put on the decimal separator when that
    // separator appears after the first character.
    if(inputField.getId() == R.id.amount_value){
     amountInput =
             ExpenseUtils.formatAmount(amountInput);
     line.amount = amountInput;
     amountValue.setText(amountInput);

     int index =
             amountValue.getText().toString().indexOf(
                     DecimalSeparatorFilter.decimalSeparator());
     if(index > 0){
      amountValue.setSelection(index);
     }

     totalValue.setText(ExpenseUtils.multiplyAmounts(amountInput,exchangeRateValue.getText().toString()));

    }else if(inputField.getId()==R.id.exchangerate_value){
     line.exchangeRate = amountInput;
     exchangeRateValue.setText(amountInput);
     int index =
             exchangeRateValue.getText().toString().indexOf(
                     DecimalSeparatorFilter.decimalSeparator());

     if(index > 0){
      exchangeRateValue.setSelection(index);
     }
     totalValue.setText(ExpenseUtils.multiplyAmounts(amountInput,amountValue.getText().toString()));

    }
    // The keyboard is hidden before the total is copied to the line. The total text was already
    // set above, so the order does not change the stored value.
    hideKeyboard();
    line.total = totalValue.getText().toString();

   }else if(event.equalsIgnoreCase("updatedValue")){
    EditText inputField = (EditText) values[1];
    String amountInput =(String) values[0];


    if(inputField.getId()==R.id.amount_value){
     line.amount = amountInput;
     totalValue.setText(ExpenseUtils.multiplyAmounts(amountInput,exchangeRateValue.getText().toString()));

    }else if(inputField.getId()==R.id.exchangerate_value){
     line.exchangeRate = amountInput;
     totalValue.setText(ExpenseUtils.multiplyAmounts(amountInput,amountValue.getText().toString()));
    }
    line.total = totalValue.getText().toString();


   }
   // Sent after every event, so the summary shows the latest amount and total.
   eventBus.onAction("updateTop",line);

  }
 };


 /**
  * Writes the picked day into the shared calendar and into the line and row at selectedPosition.
  * This relies on the click handler having set selectedPosition and selectedHolder before the
  * picker opened.
  */
 public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
  @Override
  public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
   calendar.set(Calendar.YEAR,i);
   calendar.set(Calendar.MONTH,i1);
   calendar.set(Calendar.DAY_OF_MONTH,i2);

   // validateDate then clears any missing-date error, since a date is now set.
   getLine(selectedPosition).date = ExpenseUtils.formatDate(calendar.getTime());
   selectedHolder.dateValue.setText(getLine(selectedPosition).date );
   validateDate();
  }
 };




 /**
  * objects[0] is the payload or failure message, and objects[1] is the request code passed when
  * the request was sent. The line comes from selectedHolder's tag, so the request must start from
  * the row that is still selected.
  */
 public final DialogCallback requestListener =
         new FieldClickListener() {
    @Override
    public void onResult(String event, Object... objects) {

    // The progress bar is hidden for every result, success or failure.
    progressBar.setVisibility(View.GONE);
    ExpenseLine currentLine =
            (ExpenseLine) selectedHolder.detailLayout.getTag();

    if(event.equalsIgnoreCase("OnSuccess")){

     // For code 107, the header field is located through the first value's header, so this branch
     // needs a non-empty value list. An open sheet with an adapter is updated in place, and
     // otherwise a new sheet is shown.
     if((int)objects[1] == 107 ){

      DimensionResponse response = (DimensionResponse) objects[0];

      TextView currentTextView =
              findHeaderView(selectedHolder,response.values.get(0).header);

      DimensionItem currentValue = (DimensionItem) currentTextView.getTag();
      ExpenseSheetManager manager = ExpenseSheetManager.getInstance();

      if(manager.sheetDialog == null || manager.recyclerView == null || manager.currentAdapter == null){
       ExpenseSheetManager.getInstance().showDimensionValues(activity,response.values,currentValue,new SearchClickHandler(this,currentLine,0));
       return;
      }else {
       ExpenseSheetManager.getInstance().updateDimensionValues( response.values,currentValue);

      }
     }else if ((int)objects[1] == 109) {
      // For code 109, the returned values are applied and the headers listed in resets are cleared
      // or re-enabled.
      DimensionResponse response = (DimensionResponse) objects[0];

      if(response.values.size() > 0){
       applyDimensionValues(adapter(), response.values,adapter().selectedHolder, currentLine);
      }

      resetDependentHeaders(
              adapter(), response.resets,
              adapter().selectedHolder, currentLine
      );

     }
     else if ((int)objects[1] == 108) {
     // For code 108, ledger accounts are shown with no preselected value, using the same
     // reuse-or-open rule as 107.
     DimensionResponse response = (DimensionResponse) objects[0];
     ExpenseSheetManager manager = ExpenseSheetManager.getInstance();
     if(manager.sheetDialog == null || manager.recyclerView == null || manager.currentAdapter == null){
      ExpenseSheetManager.getInstance().showDimensionValues(activity,response.values,null,new SearchClickHandler(this,currentLine,1));
      return;
     }else {
      ExpenseSheetManager.getInstance().updateDimensionValues( response.values,null);

     }
    }
    else if ((int)objects[1] == 110) {
     // For code 110, the 109 steps are followed by applyHeaderValues, so headers "3" and "4"
     // follow the ledger account now in the row.
     DimensionResponse response = (DimensionResponse) objects[0];

     if(response.values.size() > 0) {
      DetailAdapter.applyDimensionValues(adapter(), response.values, adapter().selectedHolder,  currentLine);
     }

      DetailAdapter.resetDependentHeaders(adapter(), response.resets, adapter().selectedHolder, currentLine);
      applyHeaderValues(adapter().selectedHolder,currentLine);

    }


    }else if(event.equalsIgnoreCase("OnFailure")) {

     // The failure message is shown as a short toast.
     String msg = (String) objects[0];
     ExpenseUtils.showShortToast(activity, msg);

    }

   }
  };

 /**
  * Does nothing when dimensions are independent. When the ledger account field has text, the
  * primary and secondary headers are disabled, emptied and removed from headerValues. When it is
  * blank, they are re-enabled with any stored value.
  */
 public final void applyHeaderValues(DetailViewHolder holder, ExpenseLine line){
    if(!model.independentDimensions){
     // needError is true when the ledger account field is blank. It is passed as the enable flag
     // to collectMissingHeader.
     boolean needError = holder.ledgerAccValue.getText() == null ||
             holder.ledgerAccValue.getText().toString().trim().isEmpty();
     ArrayList<String> reset = new ArrayList<>();

     if (primaryHeader != null ) {


      reset = collectMissingHeader(reset, primaryHeader, needError, holder, line);

     }

     if(secondaryHeader != null) {
      reset = collectMissingHeader(reset, secondaryHeader, needError, holder, line);

     }


     // Removes stored values only for the headers that collectMissingHeader disabled and returned.
     if(!needError){
      clearHeaderValues(line, reset);
     }
    }

 }

  /**
   * Static accessors used by onBindViewHolder; each returns the holder's field as it is.
   */
  public static TextView getDateValue(DetailViewHolder dv){
      return dv.dateValue;
  }

  public static TextView getLineMarkingValue(DetailViewHolder dv){
      return dv.lineMarkingValue;
  }

  public static TextView getPaymentValue(DetailViewHolder dv){
      return dv.paymentMethodValue;
  }

  public static EditText getExchangeRateValue(DetailViewHolder dv){
      return dv.exchangeRateValue;
  }


  public static EditText getDescriptionValue(DetailViewHolder dv){
      return dv.descriptionValue;
  }

  public static TextView getCurrencyValue(DetailViewHolder dv){
      return dv.currencyValue;
  }

  public static TextView getTravelValue(DetailViewHolder dv){
      return dv.travelValue;
  }

  public static TextView getExpTypeValue(DetailViewHolder dv){
      return dv.expTypeValue;
  }


  /**
   * Returns true and shows the missing-field error when the selected line has no date. Otherwise
   * it returns false and clears the error. Exceptions while reading the line are printed and
   * counted as no missing date.
   */
  public boolean validateDate() {
      boolean left = false;
   try {
    if(getLine(selectedPosition).date == null
            || getLine(selectedPosition).date.isEmpty()){
     selectedHolder.dateValue.setError(activity.getResources()
             .getString(R.string.filed_missing_tittle));
     left = true;
    }

   } catch (Exception ex) {
     ex.printStackTrace();
   }

      if (!left) {
        selectedHolder.dateValue.setError(null);
      }
    return left;
  }






 /**
  * Field initializers run right after super(view), so the listener fields are already set when
  * they are attached below. Travel, ledger, quantity and expense type get their click listener in
  * onBindViewHolder instead, and only when those sections are shown.
  */
 public DetailViewHolder(View view) {
 super(view);

  detailLayout = view.findViewById(R.id.detail_layout);
  dateValue = view.findViewById(R.id.date_value);

  travelLayout = view.findViewById(R.id.travel_rl);
  travelTitle = view.findViewById(R.id.travel_title);
  travelValue = view.findViewById(R.id.travel_value);

  ledgerAccountsLayout = view.findViewById(R.id.ledger_accounts_rl);
  ledgerAccTitle = view.findViewById(R.id.ledger_acc_title);
  ledgerAccValue = view.findViewById(R.id.ledger_acc_value);

  expTypeLayout = view.findViewById(R.id.exptype_rl);
  expTypeTitle = view.findViewById(R.id.exptype_title);
  expTypeValue = view.findViewById(R.id.exptype_value);

  RelativeLayout paymentRelLayout = view.findViewById(R.id.paymentmethod_rl);
  paymentMethodTitle = view.findViewById(R.id.paymentmethod_title);
  paymentMethodValue = view.findViewById(R.id.paymentmethod_value);
  paymentMethodValue.setOnClickListener(this.clickListener);

  cardsLayout = view.findViewById(R.id.cards_rl);
  TextView cardsTitle = view.findViewById(R.id.cards_title);
  cardsValue = view.findViewById(R.id.cards_value);
  cardsValue.setOnClickListener(this.clickListener);

  typeLayout = view.findViewById(R.id.type_rl);
  TextView typeTitle = view.findViewById(R.id.type_title);
  typeValue = view.findViewById(R.id.type_value);
  typeValue.setOnClickListener(this.clickListener);

  this.lineMarkingLayout = view.findViewById(R.id.line_marking_rl);
  this.lineMarkingTitle = view.findViewById(R.id.line_marking_title);
  this.lineMarkingValue = view.findViewById(R.id.line_marking_value);
  // Reads the adapter's model, so a holder cannot be created before model is assigned. The line
  // marking stays unclickable when the model marks it as not editable.
  if(DetailAdapter.this.model.lineMarkingEditable){
  this.lineMarkingValue.setOnClickListener(this.clickListener);
  }

  descriptionTitle = view.findViewById(R.id.discription_title);
  descriptionValue = view.findViewById(R.id.discription_value);
  quantityLayout = view.findViewById(R.id.quantity_rl);
  quantityTitle = view.findViewById(R.id.quantity_title);
  quantityValue = view.findViewById(R.id.quantity_value);
  RelativeLayout amountRelLayout = view.findViewById(R.id.amount_rl);
  amountTitle = view.findViewById(R.id.amount_title);
  amountValue = view.findViewById(R.id.amount_value);
  amountReset = view.findViewById(R.id.amount_reset);
  RelativeLayout totalRelLayout = view.findViewById(R.id.total_rl);
  totalTitle = view.findViewById(R.id.total_title);
  totalValue = view.findViewById(R.id.total_value);
  companyCurrency = view.findViewById(R.id.company_currency);
  RelativeLayout currencyRelLayout = view.findViewById(R.id.currency_rl);
  currencyTitle = view.findViewById(R.id.currency_title);
  currencyValue = view.findViewById(R.id.currency_value);
  currencyValue.setOnClickListener(this.clickListener);
  RelativeLayout exRateRelLayout = view.findViewById(R.id.exchangerate_rl);
  exchangeRateTitle = view.findViewById(R.id.exchangerate_title);

  exchangeRateValue = view.findViewById(R.id.exchangerate_value);
  dimensionsLayout = view.findViewById(R.id.dimensions_ll);

  amountReset.setOnClickListener(clickListener);
  dateValue.setOnClickListener(clickListener);

 }



  public static void requestDimensionValues(DetailViewHolder self, ProgressBar progressBar,
                 int documentId, int lineId, String accountNumber,
                 DimensionHeader dimHeader, int parentId, String searchText,
                    int hd0Id,int hd4Id, ExpenseLine line){
   // Returns silently when offline, so no progress dialog is shown.
   if(!ConnectionChecker.getInstance(self.adapter().activity).isConnected()){
    return;
   }

   Activity activity = self.adapter().activity;
   DialogCallback requestListener = self.requestListener;

   String headerId = dimHeader.id;
   String parentHeaderId = dimHeader.parentId;

   // A non-empty search text cancels the running request before the new one is sent.
   if(searchText != null && !searchText.trim().isEmpty()){
    AllowanceSubmitter.service(requestListener).cancelRequest();
   }

   // While a progress dialog is showing, the request is dropped. This keeps a second tap from
   // sending a duplicate request.
   if(!ProgressDialog.isDialogShowing()){

    // prepare must run before the puts, which fill the shared params bundle for this request.
    AllowanceSubmitter.prepare(requestListener, documentId);
    AllowanceSubmitter.params.putInt("InvLineId", lineId);
    AllowanceSubmitter.params.putString("DimHeader", headerId);
    AllowanceSubmitter.params.putString("PHC", parentHeaderId);

    AllowanceSubmitter.params.putInt("PDimId", parentId);
    AllowanceSubmitter.params.putString("searchText", searchText);
    AllowanceSubmitter.params.putString("LedgerAcc", accountNumber );
    AllowanceSubmitter.params.putInt("HD0Id", hd0Id);
    AllowanceSubmitter.params.putInt("Hd4Id", hd4Id);


    ProgressDialog.showDialog(activity);

    // 107 is the code that requestListener branches on when the result returns. The header and
    // line are passed along with it.
    AllowanceSubmitter.service(requestListener).send(13, AllowanceSubmitter.params,
            107, dimHeader, line);
   }

  }

  /**
   * Puts the chosen type into the row and line, then adjusts payment, ledger account, card and
   * description to match it, and finally reports "showHideTop". With scanValue true, the type's
   * description may replace the line's. onBindViewHolder passes the same holder as both self and
   * holder.
   */
  public static void applyExpenseType(DetailViewHolder self, boolean scanValue, DimItem item,
                                      ExpenseLine line, DetailViewHolder holder){
   holder.expTypeValue.setTag(item);
   holder.expTypeValue.setText(item.name);
   line.costTypeCode = item.id;
   line.costTypeStr = item.name;
   Currency currency;

   // When moving from a salary type to a non-salary one, costType is updated first so that
   // filterOptions builds the list for the new type. The first allowed method then becomes the
   // payment.
   if(line.costType != null && line.costType.salary && !item.salary){
    line.costType = item;
    currency =
            filterOptions(self.outer(),line).get(0);

    holder.paymentMethodValue.setText(currency.name);
    holder.paymentMethodValue.setTag(currency.code);
    holder.paymentMethodValue.setError(null);
    line.paymentCode = currency.code;
    line.paymentName = currency.name;
   }
   line.costType = item;

   // A type with a ledger account overrides the line's account and clears its missing-field error.
   if(!item.ledgerAccount.isEmpty()){
    line.ledgerAccount = item.ledgerAccount;
    holder.ledgerAccValue.setText(line.ledgerAccount);
    holder.ledgerAccValue.setError(null);
   }
   // A salary type selects the first "sal" payment method and removes any card and type, resetting
   // typeId to 1.
   if(item.salary){

    if(self.outer().model.paymentMethods.size() > 0){
     for( int i = 0; i<self.outer().model.paymentMethods.size(); i++){
      currency = self.outer().model.paymentMethods.get(i);
      if("sal".equalsIgnoreCase(currency.code)){
       self.paymentMethodValue.setTag(currency.code);
       self.paymentMethodValue.setText(currency.name);
       line.paymentName = currency.name;
       line.paymentCode = currency.code;
       self.paymentMethodValue.setError(null);
       break;
      }
     }
    }
    holder.cardsValue.setText("");
    holder.cardsLayout.setVisibility(View.GONE);
    holder.typeValue.setText("");
    holder.typeLayout.setVisibility(View.GONE);
    line.cardId = 0;
    line.cardName = "";
    line.typeId = 1;
   }

   if(scanValue){
    // The type's description is used when it has one and the line either has no description or was
    // not imported; otherwise the line's own description is kept.
    if(!item.description.isEmpty() && (line.description.isEmpty() || !line.cardImported)){
     holder.descriptionValue.setText(item.description);
     line.description = item.description;
    }else {
     holder.descriptionValue.setText(line.description);

    }

   }else {
    holder.descriptionValue.setText(line.description);
   }
   if(holder.expTypeValue.getText() == null ||
           holder.expTypeValue.getText().toString().trim().isEmpty()){
    holder.expTypeValue.setError(self.outer().activity.getResources()
            .getString(R.string.filed_missing_tittle));
   }else {
    holder.expTypeValue.setError(null);
   }


   if(holder.descriptionValue.getText() == null ||
           holder.descriptionValue.getText().toString().trim().isEmpty()){
    if(line.defaultDescription == null || line.defaultDescription.trim().isEmpty()){
     holder.descriptionValue.setError(self.outer().activity.getResources().
             getString(R.string.filed_missing_tittle));
    }else {
     holder.descriptionValue.setText(line.defaultDescription);
     line.description = line.defaultDescription;
     holder.descriptionValue.setError(null);
    }

   }else {
    holder.descriptionValue.setError(null);
   }

   self.outer().eventBus.onAction("showHideTop", line);



  }






 /**
  * Rebuilds one header view per model header inside the row. Each header takes the first value
  * found among: the value stored for the line in headerValues, the line's own dimensionItem for
  * that header with a non-empty code, or the header's default. Values with a code are stored back
  * into headerValues.
  */
 public static void bindDimensionHeaders(DetailViewHolder self, int currentPosition, DetailViewHolder holder) {
  DetailAdapter adapter = self.outer();
  holder.dimensionsLayout.removeAllViews();
  holder.dimensionsLayout.setVisibility(View.GONE);
  holder.dimensionsLayout.setVisibility(View.VISIBLE);


  for (int i = 0; i < adapter.model.headers.size(); i++) {

   DimensionHeader header =  adapter.model.headers.get(i);

   LayoutInflater inflater = adapter.activity.getLayoutInflater();
   // The inflated view is tagged with its header. findHeaderView later finds the view through this
   // tag.
   View headerlayout = inflater.inflate(R.layout.header_layout,self.dimensionsLayout,false);
   headerlayout.setTag(header);
   holder.dimensionsLayout.addView(headerlayout);

   TextView title = headerlayout.findViewById( R.id.title_header);
   title.setText(header.title);

   TextView currentTextView = headerlayout.findViewById(R.id.header_value);

   DimensionItem dimensionItem = new DimensionItem(true);

   dimensionItem.headerId = header.id;
   dimensionItem.header = header;
   dimensionItem.valueId = header.defaultValueId;
   dimensionItem.code = header.defaultCode;
   dimensionItem.value = header.defaultValue;
   Map<String, DimensionItem> currentValues = null;
   ExpenseLine currentLine =  adapter.getLine(currentPosition);

   // A line with stored values but none for this header falls back to the line's own dimension
   // items.
   if(adapter.headerValues.containsKey(currentLine.lineId)){
    currentValues =
           adapter.headerValues.get(currentLine.lineId);
    if(!currentValues.containsKey(header.id)){
     currentValues = null;
    }
   }

   if(currentValues == null){
    for(int d = 0; d < adapter.getLine(currentPosition).dimensionItems.size(); d++){
     DimensionItem lineDimItem =  adapter.getLine(currentPosition).dimensionItems.get(d);
     if(lineDimItem.headerId.equalsIgnoreCase(header.id) &&
             !lineDimItem.code.isEmpty()){
      dimensionItem = lineDimItem;
      break;
     }
    }
   }else {
    dimensionItem = currentValues.get(header.id);
   }

   // Only items with a code are marked not reset, and only those are stored back into
   // headerValues.
   if(!dimensionItem.code.trim().isEmpty()){
    dimensionItem.reset = false;
   }
   currentTextView.setText(dimensionItem.value);
   currentTextView.setTag(dimensionItem);

   if(!dimensionItem.value.trim().isEmpty()){
    currentTextView.setError(null);
   }

   // Headers "3" and "4" become the primary and secondary headers that applyHeaderValues controls.
   if(!adapter.model.independentDimensions){
    if(header.id.equalsIgnoreCase("3")){
     adapter.primaryHeader = header;

    }else if(header.id.equalsIgnoreCase("4")){
     adapter.secondaryHeader = header;

    }
   }

   if(!dimensionItem.reset){
    Map<String, DimensionItem> currentValue =
            adapter.headerValues.get(adapter.getLine(currentPosition).lineId);
    if(currentValue == null){
     currentValue = new HashMap<>();
    }
    currentValue.put(header.id,dimensionItem);
    adapter.headerValues.put(adapter.getLine(currentPosition).lineId,currentValue);
   }

   // Locked lines get no dropdown icon and no click listener on their headers.
   if(adapter.getLine(currentPosition).status != 12 &&
           adapter.getLine(currentPosition).status > 0){
    currentTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
            null,null,null);
   }else {
    currentTextView.setOnClickListener(self.clickListener);
   }
   // Runs once per header inside the loop, so primary and secondary are checked against the
   // headers inflated so far.
   self.applyHeaderValues(holder, adapter.getLine(currentPosition));
  }

 }

 /**
  * Both accessors return the enclosing adapter for the static helpers, which only receive a
  * holder.
  */
 private DetailAdapter outer(){
  return DetailAdapter.this;
 }

 final DetailAdapter adapter(){
  return DetailAdapter.this;
 }

 /**
  * The adapter this row belongs to, for the handlers that reach it through the row.
  */
 final DetailAdapter adapter = DetailAdapter.this;

 /**
  * Click handler of this row's fields; the handlers of the sheets and dialogs it opens reach the row
  * through holder.
  */
 public abstract class LineClickListener implements View.OnClickListener {
  public final DetailViewHolder holder = DetailViewHolder.this;
 }

 /**
  * Callback of this row's requests; the handler of the sheet it opens reaches the row through
  * holder.
  */
 public abstract class FieldClickListener implements DialogCallback {
  public final DetailViewHolder holder = DetailViewHolder.this;
 }


}

/**
 * Acts only on selectedHolder. Enabling applies only to editable lines whose card was not
 * imported, while disabling always locks the amount and hides its reset button.
 */
public void setAllowanceMode(ExpenseLine line, boolean enabled){
 if(selectedHolder == null){
  return;
 }
 if(enabled){
  if(!line.cardImported && (line.status == 12 || line.status <= 0)){
   selectedHolder.amountValue.setEnabled(true);
   selectedHolder.amountReset.setVisibility(View.VISIBLE);
  }
 }else {
  selectedHolder.amountValue.setEnabled(false);
  selectedHolder.amountReset.setVisibility(View.GONE);
 }
}


/**
 * Returns the description text of the line's row after filling it from defaultDescription when it
 * is blank. Returns null when no holder is registered. A lineId of 0 finds the holder through the
 * line at position 0.
 */
public String updateLineAmount(ExpenseLine line) {

 if(getHolder(line.lineId, 0)== null){
  return null;
 }
 EditText text = this.getHolder(line.lineId, 0).descriptionValue;

 if(text.getText().toString().trim().isEmpty()){
  text.setText(line.defaultDescription);
 }

 if(!text.getText().toString().trim().isEmpty()){
  text.setError(null);
 }
 return text.getText().toString();
}


/**
 * Hides the shared numeric keyboard without unbinding its field.
 */
public void hideKeyboard(){
 keyboard.setVisibility(View.GONE);

}

 /**
  * True when the line's map has the header id as a key, whatever value is stored under it.
  */
 public final boolean hasHeaderValue(int lineId, String headerId){
  return headerValues.containsKey(lineId) ? headerValues.get(lineId).containsKey(headerId) : false;
 }

 /**
  * Returns the stored item only when its own header id matches the key. An empty key, a missing
  * map or a mismatching item all give null, and callers send -1 for null.
  */
 public static DimensionItem findHeaderValue(DetailAdapter adapter,
                                              int lineId, String dimensionId){
  DimensionItem dimensionItem = null;

  if(adapter.headerValues.containsKey(lineId)){
   Map<String, DimensionItem> currentHeaders =
           adapter.headerValues.get(lineId);

   if(currentHeaders != null &&
           !dimensionId.isEmpty()){
    dimensionItem =
            currentHeaders.get(dimensionId);

    if(dimensionItem == null ||
            dimensionItem.header == null ||
            !dimensionItem.header.id.equalsIgnoreCase(dimensionId)){
     dimensionItem = null;
    }
   }
  }

  return dimensionItem;
 }

 /**
  * Applies server values to the row. "dim" items are shown in their header field: a locked item is
  * shown disabled, an unlocked one enabled, and a blank value falls back to originalValue. "acc"
  * items set the ledger account. Items of other types are ignored.
  */
 public static void applyDimensionValues(DetailAdapter adapter,
                                          ArrayList<DimensionItem> values, DetailViewHolder holder,
                                          ExpenseLine line){

  if(values != null && !values.isEmpty()){

   for (int v = 0 ;v < values.size();
        v++) {


    DimensionItem dimensionItem =
            values.get(v);

    if(dimensionItem.type.equalsIgnoreCase("dim")){
     dimensionItem.header =
             adapter.findHeaderById(dimensionItem.headerId);
     TextView currentHeader =  adapter.findHeaderView(
             holder ,dimensionItem.header);


     if(currentHeader != null){

      if(dimensionItem.value == null ||
              dimensionItem.value.trim().isEmpty()){
       dimensionItem.value = dimensionItem.originalValue;

      }
      currentHeader = adapter.findHeaderView(
              holder ,dimensionItem.header);
      // Locked values are shown disabled but still stored in headerValues by setHeaderState.
      boolean reset = !dimensionItem.locked;

      adapter.setHeaderState(currentHeader, reset
              , dimensionItem, dimensionItem.value,line );
     }
    }
    else if(dimensionItem.type.equalsIgnoreCase("acc")){
     // Writes the account both to the field and to the line and clears its missing-field error.
     holder.ledgerAccValue.setText(dimensionItem.ledgerAccount);
     line.ledgerAccount =
             dimensionItem.ledgerAccount;
     holder.ledgerAccValue.setError(null);
    }
   }
  }
 }

 public static void resetDependentHeaders(DetailAdapter adapter, ArrayList<DimensionReset> resets
         , DetailViewHolder holder, ExpenseLine line){

  ArrayList<String> remaining = new ArrayList<>();


  if(resets != null && !resets.isEmpty()){


   for (int r = 0 ;r < resets.size();
        r++) {
    DimensionReset reset = resets.get(r);
    DimensionHeader dimensionHeader  = adapter.findHeaderById(reset.headerId);
    // Each reset naming a known header is re-enabled, or else disabled and collected. Resets for
    // unknown headers are skipped.
    if(dimensionHeader != null){
     remaining =
             adapter.collectMissingHeader(remaining, dimensionHeader, !reset.disabled,
                     holder, line);
    }

   }

   // Removes the stored values of the headers that were disabled above.
   if(remaining.size() > 0){
    adapter.clearHeaderValues(line,remaining);
   }
  }


 }

 // Fills the headers whose parent matches the given key with their default values.
 public static void applyDefaultHeader(DetailAdapter adapter, String parentId,
                                             DetailViewHolder holder, ExpenseLine line){
  // Runs only when the line already has stored values, because child headers are found through the
  // items in that map. A child whose default value is empty is shown blank and removed at the end.
  // A second pass then gives each blank header's child its default, one level down.
  if(adapter.headerValues.containsKey(line.lineId)){
   Map<String, DimensionItem> currentValues =
           adapter.headerValues.get(line.lineId);
   ArrayList<String> cleared = new ArrayList<>();
   DimensionHeader childHeader = adapter.findHeaderByKey(parentId, currentValues);

   if(childHeader != null && adapter.findHeaderView(holder, childHeader) != null){
    TextView childView = adapter.findHeaderView(holder, childHeader);
    DimensionItem defaultItem = new DimensionItem(true);
    defaultItem.header = childHeader;
    defaultItem.valueId = childHeader.defaultValueId;
    defaultItem.code = childHeader.defaultCode;
    defaultItem.value = childHeader.defaultValue;

    // Defaults with a value are stored, replacing whatever the child held before.
    if(!defaultItem.value.trim().isEmpty()){
     defaultItem.reset = false;
     currentValues.put(childHeader.id, defaultItem);
     adapter.headerValues.put(line.lineId, currentValues);
     childView.setText(defaultItem.value);
    }else {
     childView.setText(defaultItem.value);
     cleared.add(childHeader.id);
    }
    childView.setTag(defaultItem);

    for(int i = 0; i < adapter.model.headers.size(); i++){
     DimensionHeader header = adapter.model.headers.get(i);
     if(adapter.findHeaderView(holder, header) != null){
      TextView headerView = adapter.findHeaderView(holder, header);
      if(headerView != null && (headerView.getText() == null ||
              headerView.getText().toString().trim().isEmpty())){
       DimensionHeader nextHeader = adapter.findHeaderByKey(header.id, currentValues);
       if(nextHeader != null && adapter.findHeaderView(holder, nextHeader) != null){
        TextView nextView = adapter.findHeaderView(holder, nextHeader);
        DimensionItem nextItem = new DimensionItem(true);
        nextItem.header = nextHeader;
        nextItem.valueId = nextHeader.defaultValueId;
        nextItem.code = nextHeader.defaultCode;
        nextItem.value = nextHeader.defaultValue;

        if(!nextItem.value.trim().isEmpty()){
         nextItem.reset = false;
         currentValues.put(nextHeader.id, nextItem);
         adapter.headerValues.put(line.lineId, currentValues);
         nextView.setText(nextItem.value);
        }else {
         nextView.setText(nextItem.value);
         cleared.add(nextHeader.id);
        }
        nextView.setTag(nextItem);
       }
      }
     }
    }
   }
   // Runs even when nothing was collected, in which case clearHeaderValues does nothing.
   adapter.clearHeaderValues(line, cleared);
  }
 }

 /**
  * Removes the listed header ids from the line's map. When the map ends up empty, the line's entry
  * is dropped, so hasHeaderValue then returns false for every header of that line.
  */
 public final void clearHeaderValues(ExpenseLine line,
                                ArrayList<String> reset){
  if(reset != null && reset.size() > 0){
   if(headerValues.containsKey(line.lineId)){
    Map<String, DimensionItem> collected =
            headerValues.get(line.lineId);

    for (int f = 0 ; f < reset.size(); f++) {

     collected.remove(reset.get(f));

    }
    if (collected.size() > 0) {

     headerValues.put(line.lineId, collected);

    }else {

     headerValues.remove(line.lineId);

    }
   }
  }
 }

 /**
  * With reset1 true, the header is re-enabled using its stored item, or a blank one if none is
  * stored, and the list is returned unchanged. With reset1 false, the header is disabled and
  * emptied, and its id is appended to the same list, which is also returned. A header with no view
  * in this row leaves the list unchanged either way.
  */
 public final ArrayList<String> collectMissingHeader(ArrayList<String> reset, DimensionHeader dimensionHeader,
                                                 boolean reset1, DetailViewHolder holder, ExpenseLine line) {
  DimensionItem dimensionItem;
  DimensionHeader currentHeader;
  if (headerValues.size() > 0 && headerValues.containsKey(line.lineId)) {

   Map<String, DimensionItem> collected =
    headerValues.get(line.lineId);

   if (collected != null && collected.containsKey(dimensionHeader.id)) {

    dimensionItem =
     collected.get(dimensionHeader.id);

    currentHeader =
     dimensionItem.header;

    if(findHeaderView(holder, dimensionHeader) == null){
     return reset;
    }
    DimensionItem clearedItem = null;
    // A cleared item keeps the stored header but no value, so the disabled field is tagged without
    // showing the old choice.
    if(!reset1){
     clearedItem = new DimensionItem(true);
     clearedItem.header = currentHeader;
    }
    setHeaderState(findHeaderView(holder, dimensionHeader)
     , reset1, (reset1)? dimensionItem: clearedItem, null, line);

   } else {
    dimensionItem =
     new DimensionItem(true);

    dimensionItem.
     headerId = dimensionHeader.id;

    dimensionItem.
     header = dimensionHeader;

    if(findHeaderView(holder, dimensionHeader) == null){
     return reset;
    }
    setHeaderState(findHeaderView(holder, dimensionHeader)
     , reset1, dimensionItem, null, line);

   }

  } else {
   dimensionItem =
    new DimensionItem(true);

   dimensionItem.
    headerId = dimensionHeader.id;

   dimensionItem.
    header = dimensionHeader;

   if(findHeaderView(holder, dimensionHeader) == null){
    return reset;
   }
   setHeaderState(findHeaderView(holder, dimensionHeader)
    , reset1, dimensionItem, null, line);
  }

  // Only disabled headers are collected for clearHeaderValues.
  if(reset1){
   return reset;
  }

  reset.add(dimensionHeader.id);
  return reset;
 }


public final void setHeaderState(TextView headerTitle, boolean reset
, DimensionItem dimensionItem, String value, ExpenseLine line){


 // The reset flag is the enabled state of the field: true makes it pickable, false locks it.
 headerTitle.setEnabled(reset);

 if(reset){

  // The dropdown icon is only added for editable statuses. A locked line keeps a plain field even
  // when the header is enabled.
  if(
    line.status == 12 || line.status <= 0
  ){

   headerTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null
           , activity.getDrawable(R.drawable.down_arrow_svg),null);
  }

  // An enabled item is displayed and stored only when its value is non-empty. An empty value keeps
  // the field's old text but still replaces the tag.
  if(dimensionItem != null){
   if(!dimensionItem.value.trim().isEmpty()){
    headerTitle.setText(dimensionItem.value);

    Map<String, DimensionItem> currentDimensionValues = new HashMap<>();

    if(headerValues.containsKey(line.lineId)){
     currentDimensionValues =
            headerValues.get(line.lineId);
    }

    currentDimensionValues.put(dimensionItem.headerId,dimensionItem);

    headerValues.put(line.lineId,currentDimensionValues);

   }

   headerTitle.setTag(dimensionItem);

  }

 }else {
  // A disabled field shows the given value or nothing. Its item is tagged and stored even when
  // that item has an empty value.
  headerTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(
          null,null,null,null);

  if(value != null && !value.isEmpty()){
   headerTitle.setText(value);

  }else {
   headerTitle.setText("");

  }

  if(dimensionItem != null){
   headerTitle.setTag(dimensionItem);
   Map<String, DimensionItem> currentDimensionValues = new HashMap<>();

   if(headerValues.containsKey(line.lineId)){
    currentDimensionValues =
           headerValues.get(line.lineId);
   }

   currentDimensionValues.put(dimensionItem.headerId,dimensionItem);
   headerValues.put(line.lineId,currentDimensionValues);
  }
 }
}



/**
 * Case-insensitive match on header id; returns null when no header matches.
 */
public final DimensionHeader findHeaderById(String headerId){
 DimensionHeader header = null;

 for(int i = 0; i<model.headers.size(); i++){
  header =  model.headers.get(i);
  if(headerId.equalsIgnoreCase(header.id)){
   return header;
  }
 }

 return null;
}

/**
 * A null holder falls back to the holder of the selected row. The row's header layout is found
 * through its tag and its value field returned. The result is null when the header was not
 * inflated in that row.
 */
public final TextView findHeaderView(DetailViewHolder holder, DimensionHeader header){
 if(holder == null){
  holder = getHolder(-1,selectedPosition);
 }

 RelativeLayout titleRelativeLayout =
         (RelativeLayout) holder.dimensionsLayout.findViewWithTag(header);

 if(titleRelativeLayout != null){
  return (TextView) titleRelativeLayout.findViewById(R.id.header_value);

 }

 return null;
}

 /**
  * Searches the stored items, not model.headers, for one whose header's parentId equals the key.
  * HashMap iteration order is unspecified, so when several children match, any of them may be
  * returned.
  */
 public final DimensionHeader findHeaderByKey(String key, Map<String, DimensionItem> dimItems) {
  DimensionHeader header = null;

  for (Map.Entry<String, DimensionItem> entry : dimItems.entrySet()) {
   DimensionItem item = dimItems.get(entry.getKey());
   if (item.header != null && item.header.parentId.equalsIgnoreCase(key)) {
    return item.header;
   }
  }
  return header;
 }


}
