/*
 * Applies the result of one picker or dialog to one ExpenseLine shown in a DetailAdapter row, with
 * kind choosing which field the result updates. Each instance keeps the row's LineClickListener,
 * whose holder gives access to the row views and the owning DetailAdapter, along with the line it
 * writes to. onEvent acts only on a "clicked" event and ignores any other. args[0] is the picked
 * item, cast to Currency, DimItem or String depending on kind. Updates go to both the row's views
 * and the line's fields, and some kinds then send actions on the adapter's eventBus or open a
 * follow-up dialog whose result is handled by a new instance of this class.
 */
package app.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import app.model.DimItem;
import app.events.ExpenseDialogs;
import app.events.ExpenseSheetManager;
import app.expense.ExpenseUtils;
import app.model.Currency;
import app.model.ExpenseLine;

import dk.garnonor.navidocexpense.R;

public final class LineActionHandler implements ExpenseSheetManager.EventListener, ExpenseDialogs.ActionCallback {
    /**
     * Chooses the branch in onEvent: 0 travel, 1 line marking, 2 currency, 3 expense type, 4
     * payment method, 5 card, 6 type, and any other value stores notes text.
     */
    public final int kind;
    public final DetailAdapter.DetailViewHolder.LineClickListener clickListener;
    public final ExpenseLine line;

    public LineActionHandler(DetailAdapter.DetailViewHolder.LineClickListener clickListener, ExpenseLine line, int kind) {
        this.kind = kind;
        // The switch has only a default branch, so every kind stores the same two references.
        switch (kind) {
            default: {
                this.clickListener = clickListener;
                this.line = line;
                return;
            }
        }
    }

    @Override
    public final void onEvent(String event, Object[] args) {
        final DetailAdapter.DetailViewHolder.LineClickListener listener;
        final ExpenseLine currentLine;
        switch (kind) {
            case 0: {
                listener = clickListener;
                currentLine = line;
                final DetailAdapter.DetailViewHolder holder = listener.holder;
                if (event.equalsIgnoreCase("clicked")) {
                    // The code is parsed as an int, and an empty code stores travelId 0.
                    Currency c = (Currency) args[0];
                    holder.travelValue.setText(c.name);
                    holder.travelValue.setTag(c.code);
                    currentLine.travelId = c.code.isEmpty() ? 0 : Integer.valueOf(c.code);
                }
                return;
            }
            case 1: {
                listener = clickListener;
                currentLine = line;
                final DetailAdapter.DetailViewHolder holder = listener.holder;
                if (event.equalsIgnoreCase("clicked")) {
                    Currency c = (Currency) args[0];
                    holder.lineMarkingValue.setText(c.name);
                    currentLine.titleTypeId = Integer.valueOf(c.code);
                    // Looks up the selected holder's view for header id "3" so its error state can
                    // be set.
                    TextView tvTileHeader = holder.adapter.findHeaderView(holder.adapter.selectedHolder, holder.adapter.findHeaderById("3"));
                    String string;
                    // A nonzero titleTypeId with no stored value for header "3" on this line puts
                    // the missing-field error on that header's view; otherwise the error is
                    // cleared. When the header view is not found, nothing is changed.
                    if (currentLine.titleTypeId != 0 && !holder.adapter.hasHeaderValue(currentLine.lineId, "3")) {
                        if (tvTileHeader == null) {
                            return;
                        }
                        string = holder.adapter.activity.getResources().getString(R.string.filed_missing_tittle);
                    } else {
                        if (tvTileHeader == null) {
                            return;
                        }
                        string = null;
                    }
                    tvTileHeader.setError(string);
                }
                return;
            }
            case 2: {
                listener = clickListener;
                currentLine = line;
                final DetailAdapter.DetailViewHolder holder = listener.holder;
                if (event.equalsIgnoreCase("clicked")) {
                    Currency c = (Currency) args[0];
                    holder.currencyValue.setText(c.name);
                    // The rate is kept both as the tag and as the exchange rate text, and the
                    // total is recomputed through ExpenseUtils.multiplyAmounts from the amount
                    // text and that rate, for example amount "100,00" times the picked rate.
                    holder.currencyValue.setTag(c.rate);
                    holder.exchangeRateValue.setText(c.rate);
                    holder.totalValue.setText(ExpenseUtils.multiplyAmounts(holder.amountValue.getText().toString(), holder.exchangeRateValue.getText().toString()));
                    currentLine.currency = c.name;
                    currentLine.exchangeRate = c.rate;
                    // The line takes the total read back from the view, so it matches what is
                    // shown.
                    currentLine.total = holder.totalValue.getText().toString();
                    // Currency, rate and total are set on the line before "updateTop" is sent, so
                    // the receiver sees the new values.
                    holder.adapter.eventBus.onAction("updateTop", currentLine);
                }
                return;
            }
            case 3: {
                listener = clickListener;
                currentLine = line;
                final DetailAdapter.DetailViewHolder holder = listener.holder;
                if (event.equalsIgnoreCase("clicked")) {
                    // Cast first argument "object" to desired DimItem instance.
                    DimItem item = (DimItem) args[0];
                    // applyExpenseType is told the choice was made by hand, and it runs before the
                    // allowance and notes checks.
                    boolean isManualSelection = true;
                    DetailAdapter.DetailViewHolder.applyExpenseType(holder,isManualSelection, item, currentLine, holder.adapter.selectedHolder);
                    // The allowance expense type is handled on its own screen.
                    if (item.allowance) {
                        holder.adapter.eventBus.onAction("showAllownceScreen", currentLine);
                    } else if (item.notesRequired) {
                        // Enables the notes icon for types that require notes, whether the notes
                        // dialog opens or existing notes are shown.
                        holder.adapter.iconView.setEnabled(true);
                        // Ask for notes when the line has none yet, otherwise show the existing ones.
                        if (currentLine.notes.isEmpty()) {
                            final ExpenseDialogs dialogs = ExpenseDialogs.getInstance();
                            final Activity activity = holder.adapter.activity;
                            final String title = activity.getString(R.string.add_notes);
                            final String itemId = item.notesKey;
                            final String defaultSelection = currentLine.notes;
                            // The callback is a new handler of kind 7, which falls into the
                            // default branch and writes the entered text to the line's notes.
                            final int tag = 1;
                            final ExpenseDialogs.ActionCallback callback = new LineActionHandler(listener, currentLine, 7);
                            dialogs.showMenuDialog(activity, title, itemId, currentLine, defaultSelection, tag, callback);
                        } else {
                            holder.adapter.iconView.setSelected(true);
                            holder.adapter.eventBus.onAction("showHideNotes", currentLine);
                        }
                    }
                }
                return;
            }
            case 4: {
                listener = clickListener;
                currentLine = line;
                final DetailAdapter.DetailViewHolder holder = listener.holder;
                if (event.equalsIgnoreCase("clicked")) {
                    Currency c = (Currency) args[0];
                    holder.paymentMethodValue.setText(c.name);
                    holder.paymentMethodValue.setTag(c.code);
                    // The line mirrors the picked payment method before the card logic below reads
                    // paymentCode.
                    currentLine.paymentCode = c.code;
                    currentLine.paymentName = c.name;
                    // For "cmp", the card section is shown when the matching card list is not
                    // empty: importedCards for lines with cardImported, and cards otherwise. If
                    // the line has no cardId yet, the first card in that list sets the expense
                    // type and its defaultTypeId sets the type option; an existing cardId is left
                    // alone.
                    if (currentLine.paymentCode.equalsIgnoreCase("cmp")) {
                        if (currentLine.cardImported && holder.adapter.model.importedCards.size() > 0) {
                            holder.adapter.selectedHolder.cardsLayout.setVisibility(View.VISIBLE);
                            if (currentLine.cardId != 0) {
                                return;
                            }
                            DetailAdapter detailAdapter = holder.adapter;
                            detailAdapter.setExpenseType(detailAdapter.model.importedCards.get(0).id, currentLine, holder.adapter.selectedHolder);
                            DetailAdapter optionAdapter = holder.adapter;
                            optionAdapter.setTypeOption(optionAdapter.model.importedCards.get(0).defaultTypeId, currentLine, holder.adapter.selectedHolder);
                            return;
                        }
                        if (!currentLine.cardImported && holder.adapter.model.cards.size() > 0) {
                            holder.adapter.selectedHolder.cardsLayout.setVisibility(View.VISIBLE);
                            if (currentLine.cardId != 0) {
                                return;
                            }
                            DetailAdapter detailAdapter = holder.adapter;
                            detailAdapter.setExpenseType(detailAdapter.model.cards.get(0).id, currentLine, holder.adapter.selectedHolder);
                            DetailAdapter optionAdapter = holder.adapter;
                            optionAdapter.setTypeOption(optionAdapter.model.cards.get(0).defaultTypeId, currentLine, holder.adapter.selectedHolder);
                            return;
                        }
                    }
                    // Reached for any other payment code, or for "cmp" with an empty matching card
                    // list: the card and type fields are blanked and hidden, and the line returns
                    // to cardId 0 and typeId 1.
                    holder.adapter.selectedHolder.cardsValue.setText("");
                    holder.adapter.selectedHolder.typeValue.setText("");
                    holder.adapter.selectedHolder.cardsLayout.setVisibility(View.GONE);
                    holder.adapter.selectedHolder.typeLayout.setVisibility(View.GONE);
                    currentLine.cardName = "";
                    currentLine.cardId = 0;
                    currentLine.typeId = 1;
                }
                return;
            }
            case 5: {
                listener = clickListener;
                currentLine = line;
                final DetailAdapter.DetailViewHolder holder = listener.holder;
                if (event.equalsIgnoreCase("clicked")) {
                    Currency c = (Currency) args[0];
                    holder.cardsValue.setText(c.name);
                    holder.cardsValue.setTag(c.id);
                    currentLine.cardId = c.id;
                    currentLine.cardName = c.name;
                    // The card's default type option is applied only while the type field is still
                    // blank, so a type already chosen is kept.
                    if (holder.typeValue.getText().toString().trim().isEmpty()) {
                        DetailAdapter detailAdapter = holder.adapter;
                        detailAdapter.setTypeOption(c.defaultTypeId, currentLine, detailAdapter.selectedHolder);
                    }
                }
                return;
            }
            case 6: {
                listener = clickListener;
                currentLine = line;
                final DetailAdapter.DetailViewHolder holder = listener.holder;
                if (event.equalsIgnoreCase("clicked")) {
                    Currency c = (Currency) args[0];
                    holder.typeValue.setText(c.name);
                    // The tag keeps the code, while typeId takes the numeric id.
                    holder.typeValue.setTag(c.code);
                    currentLine.typeId = c.id;
                }
                return;
            }
            default: {
                listener = clickListener;
                currentLine = line;
                final DetailAdapter.DetailViewHolder holder = listener.holder;
                if (event.equalsIgnoreCase("clicked")) {
                    // Reached from the kind 7 notes dialog, where args[0] is the note text; the
                    // notes are then shown through the same "showHideNotes" action used for
                    // existing notes in kind 3.
                    currentLine.notes = (String) args[0];
                    holder.adapter.iconView.setSelected(true);
                    holder.adapter.eventBus.onAction("showHideNotes", currentLine);
                }
                return;
            }
        }
    }
}
