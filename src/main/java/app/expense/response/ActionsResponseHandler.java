/*
 * Handles one dimension or ledger lookup reply. p must run first, storing the sub-code in d and
 * optionally the header, and parse then reads d to shape the list. Any reply that fails or throws
 * ends in "OnFailure" on c. On success d is passed back as the third argument, so the receiver can
 * tell the sub-codes apart.
 */
package app.expense.response;

import callbacks.ResultCallback;
import json.JsonArray;
import json.JsonObject;
import app.model.DimensionHeader;
import app.model.DimensionItem;
import app.model.DimensionResponse;
import app.model.DimensionReset;

/**
 * Parses the replies to the dimension and ledger requests (type 13): 107 the values of one
 * header, 108 the ledger accounts, 109/110 the values and resets that follow a picked dimension
 * or ledger account. Fires "OnSuccess" with a DimensionResponse and the sub-code.
 */
public class ActionsResponseHandler extends ResponseHandler {

    /** The header whose values were asked for (sent with 107 and 109). */
    public DimensionHeader header;

    public ActionsResponseHandler() {
        super(13);
    }

    @Override
    public void p(Object... args) {
        if (args != null) {
            d = args[0];
            // Without a DimensionHeader as the second argument, header keeps whatever an earlier p
            // call left in it.
            if (args.length > 1 && args[1] instanceof DimensionHeader) {
                header = (DimensionHeader) args[1];
            }
        }
    }

    @Override
    public void parse(JsonObject jsonObject) {
        // After h() has cleared c no callback fires; failed() has already reported a bad reply
        // itself.
        if (c == null || failed(jsonObject)) {
            return;
        }
        try {
            // A null or non-Integer d throws here and is reported as "OnFailure" by the catch.
            int code = (int) d;
            DimensionResponse response = new DimensionResponse();
            // The lists of 107 and 108 start with an empty entry that clears the field.
            if (code == 107 || code == 108) {
                DimensionItem empty = new DimensionItem(false);
                empty.clearable = true;
                empty.type = code == 107 ? "dim" : "acc";
                // For sub-code 108 the header id is still copied when a header is set; only 107
                // links the header object.
                empty.headerId = header != null ? header.id : "";
                empty.header = code == 107 ? header : null;
                response.values.add(empty);
            }
            // A null DimList adds no values, so 107 and 108 then return only the clearing entry.
            JsonArray dimList = jsonObject.optArray("DimList");
            if (dimList != null) {
                for (int i = 0; i < dimList.length(); i++) {
                    JsonObject object = dimList.getObject(i);
                    DimensionItem item = new DimensionItem(false);
                    item.type = object.optString("Type");
                    item.headerId = object.optString("Headercode");
                    item.valueId = object.optInt("DefDimIdVal");
                    item.code = object.optString("DefDimVal");
                    item.value = object.optString("DefDimText");
                    item.originalValue = item.code;
                    item.locked = object.optBoolean("Locked");
                    item.ledgerAccount = object.optString("LedgerAcc");
                    item.defaultLedger = object.optString("DefLedgerAcc");
                    // Items of 108 to 110 keep only the Headercode from the reply and get no
                    // header object.
                    if (code == 107) {
                        item.header = header;
                    }
                    response.values.add(item);
                }
            }
            // Resets are read for every sub-code, not only for 109 and 110.
            JsonArray resetList = jsonObject.optArray("ResetList");
            if (resetList != null) {
                for (int i = 0; i < resetList.length(); i++) {
                    JsonObject object = resetList.getObject(i);
                    DimensionReset reset = new DimensionReset();
                    reset.headerId = object.optString("Headercode");
                    reset.disabled = object.optBoolean("Disabled");
                    response.resets.add(reset);
                }
            }
            ((ResultCallback) c).onResponse("OnSuccess", response, d);
        } catch (Exception e) {
            e.printStackTrace();
            ((ResultCallback) c).onResponse("OnFailure", "data parsing error: " + e.getMessage());
        }
    }
}
