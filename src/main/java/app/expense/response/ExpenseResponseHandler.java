/*
 * Turns JSON responses from the expense service into model objects and passes them, with a status
 * string, to the ResultCallback held in c. One handler serves one kind of response. parse switches
 * on kind: attachment and invoice responses are parsed there, and the rest go through
 * parseResponse to parseExpenseResponse, which switches on kind again to choose allowance, company
 * data, summary, login, defaults or send-result parsing. Each parser stores what it builds in
 * result and reports through onResponse only while c is non-null, and h sets c to null so that
 * later parses report nothing. p stores its first argument in d, which the login parser reads as
 * the user id and the send and most failure paths pass on; login and defaults parsing share user
 * lists, the current expense and the currency through AppState.
 */
package app.expense.response;

import app.model.AttachmentFrame;

import callbacks.ResultCallback;
import app.model.Attachment;
import app.model.CompanyData;
import app.model.DimensionHeader;
import app.model.DimensionItem;
import app.model.DimItem;
import app.model.ListHeaderLabels;
import app.model.InvoiceFrame;
import json.JsonArray;
import json.JsonObject;
import app.model.AllowanceItem;
import app.model.CategoryItem;
import app.model.Currency;
import app.model.DefaultsInfo;
import app.model.ExpenseLine;
import app.model.ExpenseSummary;
import app.model.LoginInfo;
import app.expense.AppState;
import app.expense.ByteUtil;
import app.expense.ExpenseUtils;
import app.expense.PreferenceStore;

import dk.garnonor.navidocexpense.R;

import java.util.ArrayList;

/**
 * A class used as a common class to handle responses.
 */
public class ExpenseResponseHandler extends ResponseHandler {

    /**
     * Response kinds passed to the constructor. GET_ATTACHMENT has no case in parse and is parsed as
     * attachments along with any unknown kind.
     */
    private final static int DEFAULTS = 4;
    private final static int LOGIN = 5;

    /**
     * Kind whose parse case goes straight to parseExpenseResponse, where its branch builds an
     * AllowanceItem.
     */
    private final static int Expense = 0;
    /**
     * Kind handled by parseCompanyData, reached through parseResponse.
     */
    private final static int COMPANY_DATA = 2;

    /**
     * Kind whose branch in parseExpenseResponse builds an ExpenseSummary with per-status counts
     * and totals.
     */
    private final static int EXPENSE_SUMMARY = 3;
    /**
     * Kind parsed inline in parse into an InvoiceFrame. Called through parseResponse, it would
     * fall to the default branch of parseExpenseResponse instead.
     */
    private final static int GET_INVOICE_RESPONSE = 1;
    /**
     * Kind whose p case also accepts an ExpenseLine as the second argument, and whose response
     * reaches parseSendResult through the default branch of parseExpenseResponse.
     */
    private final static int SEND_DATA = 6;
    /**
     * Kind with a case only in p and h. parse sends it, like any unlisted kind, to
     * parseAttachments.
     */
    private final static int GET_ATTACHMENT = 7;

    /**
     * Chooses both the parser used by parse and how p stores its arguments; fixed for the life of the
     * handler.
     */
    public final int kind;
    /**
     * Holds what the last parse built. Its runtime type follows kind: AllowanceItem, InvoiceFrame,
     * CompanyData, ExpenseSummary, LoginInfo, DefaultsInfo or ArrayList of Attachment, and for
     * SEND_DATA the ExpenseLine handed to p. It is public and can be read after parse returns. The
     * casts in the parsers assume it holds the type that matches kind.
     */
    public Object result;

    /**
     * kind should be one of the constants above. Any other value is parsed as attachments by parse and
     * as a send result by parseResponse.
     */
    public ExpenseResponseHandler(int kind) {
        super(13);
        this.kind = kind;
    }

    /**
     * Unchecked casts of the Object field result to ArrayList of Attachment need this suppression.
     * The method accepts three response shapes: an UnLinkExpList array of attachments with image
     * bytes, a single HTML attachment, or a jpeg_ImageList of pages. After any of them it reports
     * the collected list, or the no_attachments failure when that list is null or empty.
     */
    @SuppressWarnings("unchecked")
    private void parseAttachments(JsonObject jsonObj) {
        // Local copy used only for the emptiness check before the final callback; the list itself
        // stays in result.
        ArrayList<Attachment> attachments;
        try {
            if (jsonObj != null) {
                // First shape: an array of unlinked attachments. This branch always starts a new
                // list in result, so attachments from an earlier parse on the same handler are
                // dropped.
                JsonArray result = jsonObj.optArray("UnLinkExpList");
                if (result != null) {
                    this.result = new ArrayList<Attachment>();
                    // One Attachment per array entry. The entry is added even when its image bytes
                    // fail to decode, because the add comes after the inner catch.
                    for (int i = 0; i < result.length(); i++) {
                        JsonObject obj = result.getObject(i);
                        Attachment attachment = new Attachment();
                        attachment.fileName = obj.optString("FileName");
                        //TODO create enum for this type
                        attachment.fileExtension = obj.optString("FileExt");
                        attachment.id = obj.optInt("AttachmendId");
                        try {
                            // ImageFile arrives as a JSON array of integers, one per byte. When it
                            // is absent, the attachment keeps only its name, extension and id.
                            JsonArray jsonArray = obj.optArray("ImageFile");

                            if (jsonArray != null) {
                                // Each integer is narrowed with a byte cast that keeps the low 8
                                // bits, so 200 becomes -56, 255 becomes -1 and 256 becomes 0. The
                                // array length equals the JSON array length.
                                byte[] bytes1 = new byte[jsonArray.length()];
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    int b1 = jsonArray.getInt(j);
                                    bytes1[j] = (byte) b1;
                                }
                                // The frame is created only if the new Attachment does not already
                                // carry one, so an existing frame object is reused.
                                if (attachment.frame == null) {
                                    attachment.frame = new AttachmentFrame();
                                }
                                // The extension is compared ignoring case, so ".PDF" also matches.
                                // PDF bytes are kept as they are in frame.pdfBytes; any other extension
                                // is decoded by ByteUtil.decodeImage into frame.bitmap.
                                if (attachment.fileExtension.equalsIgnoreCase(".pdf")) {
                                    attachment.frame.pdfBytes = bytes1;
                                } else {
                                    attachment.frame.bitmap = ByteUtil.decodeImage(bytes1);
                                }
                            }

                        } catch (StackOverflowError | Exception e) {
                            // Catches StackOverflowError as well as exceptions from the byte copy
                            // or image decoding for this one entry. It reports OnFailure and then
                            // lets the loop go on. A single parse can therefore send one or more
                            // OnFailure calls followed by a final OnSuccess.
                            e.printStackTrace();
                            e.getMessage();
                            if (c != null) {
                                ((ResultCallback) c).onResponse("OnFailure", "data parsing error: " + e.getMessage());
                            }

                        }
                        ((ArrayList<Attachment>) this.result).add(attachment);
                    }
                    // The list check runs after every entry has been handled. A present but empty
                    // UnLinkExpList gives the no_attachments failure instead of an empty success.
                    if (c != null) {
                        attachments = (ArrayList<Attachment>) this.result;
                        if (attachments == null || attachments.size() == 0) {
                            ((ResultCallback) c).onResponse("OnFailure", ExpenseUtils.appContext.getString(R.string.no_attachments));
                        } else {
                            ((ResultCallback) c).onResponse("OnSuccess", (ArrayList<Attachment>) this.result);
                        }
                    }

                } else {
                    // Second shape, used when UnLinkExpList is missing or not an array: a
                    // non-empty Html value becomes one attachment that holds markup instead of
                    // bytes.
                    if (!jsonObj.optString("Html").isEmpty()) {
                        Attachment attachment = new Attachment();
                        attachment.html = jsonObj.optString("Html");
                        attachment.fileName = jsonObj.optString("FileName");
                        attachment.fileExtension = jsonObj.optString("FileExt");
                        jsonObj.optBoolean("HasOriginalPdf");
                        // Unlike the UnLinkExpList branch, this one appends to any list already in
                        // result and creates a list only when result is null.
                        if ((ArrayList<Attachment>) this.result == null) {
                            this.result = new ArrayList<>();
                        }
                        ((ArrayList<Attachment>) this.result).add(attachment);
                    } else if (jsonObj.optArray("jpeg_ImageList") != null) {
                        // Third shape: a list of pages, each an array of byte values. It is
                        // checked only when Html is empty, so a response with both keys yields
                        // just the HTML attachment.
                        JsonArray arrayListJpegImages = jsonObj.getArray("jpeg_ImageList");
                        for (int i = 0; i < arrayListJpegImages.length(); i++) {
                            // Every page becomes its own Attachment, and each takes the top-level
                            // FileName and FileExt, so all pages share one name and extension.
                            Attachment attachment = new Attachment();
                            attachment.fileName = jsonObj.optString("FileName");
                            attachment.fileExtension = jsonObj.optString("FileExt");
                            jsonObj.optBoolean("HasOriginalPdf");
                            // An element that is not an array leaves its attachment without bytes,
                            // but the attachment is still added to the list.
                            if (arrayListJpegImages.optArray(i) != null) {
                                JsonArray jsonArray = arrayListJpegImages.optArray(i);
                                // Same low-8-bit narrowing as in the UnLinkExpList branch. Because
                                // the extension is top-level, every page takes the same PDF or
                                // image path.
                                byte[] bytes1 = new byte[jsonArray.length()];

                                for (int j = 0; j < jsonArray.length(); j++) {
                                    int b1 = jsonArray.getInt(j);
                                    bytes1[j] = (byte) b1;
                                }
                                if (attachment.fileExtension.equalsIgnoreCase(".pdf")) {
                                    attachment.frame.pdfBytes = bytes1;
                                } else {
                                    attachment.frame.bitmap = ByteUtil.decodeImage(bytes1);
                                }

                            }
                            // As in the Html branch, this appends to an existing result list
                            // instead of replacing it.
                            if ((ArrayList<Attachment>) this.result == null) {
                                this.result = new ArrayList<>();
                            }
                            ((ArrayList<Attachment>) this.result).add(attachment);

                        }
                    }

                    // Same report as the list branch. When neither Html nor jpeg_ImageList
                    // matched, the outcome depends on what result already held: null or empty
                    // gives no_attachments, and an earlier list is reported again as success.
                    if (c != null) {
                        attachments = (ArrayList<Attachment>) this.result;
                        if (attachments == null || attachments.size() == 0) {
                            ((ResultCallback) c).onResponse("OnFailure", ExpenseUtils.appContext.getString(R.string.no_attachments));
                        } else {
                            ((ResultCallback) c).onResponse("OnSuccess", (ArrayList<Attachment>) this.result);
                        }
                    }
                }
            } else {
                // A null response reports error_occured. Like the other failures in this method,
                // this call passes no d argument.
                if (c != null) {
                    ((ResultCallback) c).onResponse("OnFailure", ExpenseUtils.appContext.getResources().getString(R.string.error_occured));
                }
            }
        } catch (Exception e) {
            // Catches anything thrown outside the per-entry catch. The failure text is the fixed
            // prefix followed by the exception message.
            e.printStackTrace();
            e.getMessage();
            if (c != null) {
                ((ResultCallback) c).onResponse("OnFailure", "data parsing error: " + e.getMessage());
            }
        }

    }


    /**
     * Builds a DefaultsInfo from the defaults response: user, payment type, company, currency,
     * default dimensions, the selectable users, payment methods and currencies. It also updates
     * AppState.currency and, on the first call after login, AppState.lines and
     * AppState.currentExpense. On success it sends the DefaultsInfo itself; every failure passes d
     * as the third argument.
     */
    private void parseDefaults(JsonObject jsonObj) {
        if (jsonObj != null) {
            try {
                // A new DefaultsInfo replaces result on every call, so nothing from an earlier
                // defaults response carries over except through AppState.
                this.result = new DefaultsInfo();
                jsonObj.optInt("DefCompId");
                ((DefaultsInfo) this.result).logOnUserId = jsonObj.optInt("LogOnUserId");
                ((DefaultsInfo) this.result).logOnUserName = jsonObj.optString("LogOnUserName");
                ((DefaultsInfo) this.result).paymentMethod = jsonObj.optString("DefPayType");
                jsonObj.optInt("ExpCompId");
                ((DefaultsInfo) this.result).companyName = jsonObj.optString("ExpCompName");
                ((DefaultsInfo) this.result).companyCurrency = jsonObj.optString("Company_Currency");
                // An empty Company_Currency falls back to the currency held in PreferenceStore. An
                // empty response value therefore never overwrites the stored currency in AppState.
                if (((DefaultsInfo) this.result).companyCurrency.isEmpty()) {
                    ((DefaultsInfo) this.result).companyCurrency = PreferenceStore.getInstance()
                            .getCurrency();
                }
                // Written to global state before the rest is parsed. The currency stays updated
                // even if a later step throws and the callback reports failure.
                AppState.currency = ((DefaultsInfo) this.result).companyCurrency;

                ((DefaultsInfo) this.result).defaultDimensions.dimensionOneHeader = jsonObj.optString("DefDimHeader");
                ((DefaultsInfo) this.result).defaultDimensions.dimensionTwoHeader = jsonObj.optString("DefDimHeader2");
                ((DefaultsInfo) this.result).defaultDimensions.dimensionOneValue = jsonObj.optString("DefDimstr");
                ((DefaultsInfo) this.result).defaultDimensions.dimensionTwoValue = jsonObj.optString("DefDimstr2");
                ((DefaultsInfo) this.result).defaultDimensions.department = jsonObj.optString("Dept");
                ((DefaultsInfo) this.result).defaultDimensions.employeeNumber = jsonObj.optString("EmpNo");
                ((DefaultsInfo) this.result).defaultDimensions.initials = jsonObj.optString("Initials");
                ((DefaultsInfo) this.result).defaultDimensions.userName = ((DefaultsInfo) this.result).logOnUserName;
                ((DefaultsInfo) this.result).defaultDimensions.dimensionOneEnabled = jsonObj.optBoolean("ShowDefDimField");
                ((DefaultsInfo) this.result).defaultDimensions.dimensionTwoEnabled = jsonObj.optBoolean("ShowDefDimField2");

                // The users list is built only while AppState.lines is null. parseLoginResult
                // clears it on each successful login, so the first defaults response after login
                // builds the list and later responses reuse it and ignore their SubstituteUsers.
                if (AppState.lines == null) {
                    // The logged-on user is always the first entry of a freshly built list, ahead
                    // of any substitutes.
                    CategoryItem item = new CategoryItem();
                    item.id = ((DefaultsInfo) this.result).logOnUserId;
                    item.userName = ((DefaultsInfo) this.result).logOnUserName;
                    ((DefaultsInfo) this.result).users.add(item);

                    // The logged-on user becomes the current expense user only on this build path.
                    // When AppState.lines is reused, currentExpense keeps whatever value it had.
                    AppState.currentExpense = item;
                    // SubstituteUsers may arrive as an array of users or as one object. Both forms
                    // are handled, and any other value adds nothing beyond the logged-on user.
                    if (jsonObj.map.containsKey("SubstituteUsers")) {
                        if (jsonObj.optArray("SubstituteUsers") != null) {
                            JsonArray substitutUsers = jsonObj.getArray("SubstituteUsers");
                            ArrayList<CategoryItem> lines = new ArrayList<>();
                            // ID and Text are kept for each substitute. The entries are added
                            // after the logged-on user in response order.
                            for (int i = 0; i < substitutUsers.length(); i++) {
                                JsonObject object = substitutUsers.getObject(i);
                                CategoryItem itm = new CategoryItem();
                                object.optInt("HCode");
                                itm.id = object.optInt("ID");
                                itm.userName = object.optString("Text");
                                object.optString("Value");
                                lines.add(itm);

                            }
                            ((DefaultsInfo) this.result).users.addAll(lines);

                        } else {
                            // Single-object form: one substitute, read with the same ID and Text
                            // keys as array entries.
                            Object o = jsonObj.opt("SubstituteUsers");
                            if (o instanceof JsonObject) {
                                JsonObject substitutUser = jsonObj.getObject("SubstituteUsers");
                                CategoryItem itm = new CategoryItem();
                                substitutUser.optInt("HCode");
                                itm.id = substitutUser.optInt("ID");
                                itm.userName = substitutUser.optString("Text");
                                substitutUser.optString("Value");
                                ((DefaultsInfo) this.result).users.add(itm);
                            }

                        }
                    }
                    // AppState.lines and result.users now point to the same list object, so a
                    // change made through either one is seen through the other. On the reuse path
                    // below, result.users is set to that shared list instead.
                    AppState.lines = ((DefaultsInfo) this.result).users;

                } else {
                    ((DefaultsInfo) this.result).users = AppState.lines;
                }
                //PaymentMethods
                if (jsonObj.map.containsKey("PaymentMethods") && jsonObj.optArray("PaymentMethods") != null) {
                    // The key must be present and hold an array. Otherwise paymentMethods keeps
                    // the value DefaultsInfo starts with.
                    JsonArray paymentmethods = jsonObj.getArray("PaymentMethods");
                    ArrayList<Currency> paymentlines = new ArrayList<>();

                    for (int i = 0; i < paymentmethods.length(); i++) {
                        JsonObject object = paymentmethods.getObject(i);
                        Currency item = new Currency();
                        // Payment methods are stored as Currency objects: DataVal goes to rate,
                        // Key to code and Val to name. The currency list below uses the same
                        // mapping.
                        item.rate = object.optString("DataVal");
                        item.code = object.optString("Key");
                        item.name = object.optString("Val");
                        paymentlines.add(item);
                    }
                    ((DefaultsInfo) this.result).paymentMethods = paymentlines;
                }

                //currency list
                if (jsonObj.map.containsKey("CurrencyList") && jsonObj.optArray("CurrencyList") != null) {
                    // Same presence-and-array test and field mapping as payment methods, stored in
                    // currencies.
                    JsonArray currencyarray = jsonObj.getArray("CurrencyList");
                    ArrayList<Currency> currencylines = new ArrayList<>();

                    for (int i = 0; i < currencyarray.length(); i++) {
                        JsonObject object = currencyarray.getObject(i);
                        Currency item = new Currency();
                        item.rate = object.optString("DataVal");
                        item.code = object.optString("Key");
                        item.name = object.optString("Val");
                        currencylines.add(item);
                    }
                    ((DefaultsInfo) this.result).currencies = currencylines;
                }

                // The callback receives the DefaultsInfo; the users list in it may be the shared
                // AppState list.
                if (c != null) {
                    ((ResultCallback) c).onResponse("OnSuccess", (DefaultsInfo) this.result);
                }
            } catch (Exception e) {
                // The failure carries the exception message and d. AppState.currency may already
                // hold the new value by this point.
                e.printStackTrace();
                e.getMessage();
                if (c != null) {
                    ((ResultCallback) c).onResponse("OnFailure", "data parsing error: " + e.getMessage(), (Object) d);
                }
            }
        } else {
            // A null response leaves result and AppState untouched and reports error_occured with
            // d.
            if (c != null) {
                ((ResultCallback) c).onResponse("OnFailure", ExpenseUtils.appContext.getResources().getString(R.string.error_occured), (Object) d);
            }
        }
    }

    /**
     * Reports the outcome of a send. The response's Status flag picks the path, and its Msg text
     * is passed to the callback on both paths. Nothing happens when c is null. On success, an
     * ExpenseLine left in result by p receives the id the server returned.
     */
    private void parseSendResult(JsonObject jsonObject) {
        // Read before the c check so it can be replaced on the failure path below.
        String extractedValueFromJson = jsonObject.optString("Msg");
        if (c != null) {
            if (jsonObject.optBoolean("Status")) {
                // result is non-null here only when p received an ExpenseLine as its second
                // argument. Its lineId is overwritten only for a positive Id, so Id 0 leaves it as
                // it was. The callback gets that line, or the raw Id as an Integer when there is
                // no line.
                if ((ExpenseLine) this.result != null && jsonObject.optInt("Id") > 0) {
                    ((ExpenseLine) this.result).lineId = jsonObject.optInt("Id");
                }
                ((ResultCallback) c).onResponse("On Data Sent", d, extractedValueFromJson, (ExpenseLine) this.result != null ? (ExpenseLine) this.result : jsonObject.optInt("Id"));
            } else {

                // When d is the Integer 111, the server message is replaced by the image_error
                // resource text, whatever Msg said.
                if (d instanceof Integer && (int) d == 111) {
                    extractedValueFromJson = ExpenseUtils.appContext.getResources().getString(R.string.image_error);

                }
                // Runs after the 111 check, so a server message that is empty or only whitespace
                // falls back to data_sent_error. For example, Status false, Msg " " and d = 5 give
                // data_sent_error, while d = 111 gives image_error.
                if (extractedValueFromJson.trim().isEmpty()) {
                    extractedValueFromJson = ExpenseUtils.appContext.getResources().getString(R.string.data_sent_error);
                }
                ((ResultCallback) c).onResponse("OnFailure", extractedValueFromJson, d);
            }
        }
    }

    /**
     * Second dispatch on kind for the kinds routed through parseResponse, plus Expense from parse.
     * The allowance and summary branches are parsed inline and the others call their own parser.
     * Any kind not listed falls to parseSendResult.
     */
    private void parseExpenseResponse(JsonObject jsonObject) {
        switch (kind) {
            case Expense:
                if (jsonObject != null) {
                    try {

                        // Allowance values, deductions, dates, hours and minutes are all kept as
                        // the strings the response sends, with no numeric conversion. The lbl_
                        // keys that follow fill the title fields the allowance screen shows next
                        // to each value.
                        this.result = new AllowanceItem();
                        //STD
                        ((AllowanceItem) this.result).total = jsonObject.optString("CalcTot");
                        ((AllowanceItem) this.result).calcDeductBreakfast = jsonObject.optString("Calcdeduct_breakfast");
                        ((AllowanceItem) this.result).calcDeductDinner = jsonObject.optString("Calcdeduct_dinner");
                        ((AllowanceItem) this.result).calcDeductFreeFood = jsonObject.optString("Calcdeduct_freefood");
                        ((AllowanceItem) this.result).calcDeductLunch = jsonObject.optString("Calcdeduct_lunch");
                        ((AllowanceItem) this.result).dayRate = jsonObject.optString("DayRate");
                        jsonObject.optInt("ExpInvId");
                        jsonObject.optInt("ExpLineId");
                        ((AllowanceItem) this.result).fromDate = jsonObject.optString("FromDate");
                        ((AllowanceItem) this.result).startHour = jsonObject.optString("FromHr");
                        ((AllowanceItem) this.result).startMinute = jsonObject.optString("FromMin");
                        ((AllowanceItem) this.result).hourRate = jsonObject.optString("HrRate");
                        jsonObject.optInt("Id");
                        ((AllowanceItem) this.result).lodging = jsonObject.optString("Lodging");
                        ((AllowanceItem) this.result).noDeductBreakfast = jsonObject.optString("Nodeduct_breakfast");
                        ((AllowanceItem) this.result).noDeductDinner = jsonObject.optString("Nodeduct_dinner");
                        ((AllowanceItem) this.result).noDeductFreeFood = jsonObject.optString("Nodeduct_freefood");
                        ((AllowanceItem) this.result).noDeductLunch = jsonObject.optString("Nodeduct_lunch");
                        ((AllowanceItem) this.result).toDate = jsonObject.optString("ToDate");
                        ((AllowanceItem) this.result).endHour = jsonObject.optString("ToHr");
                        ((AllowanceItem) this.result).endMinute = jsonObject.optString("ToMin");

                        //CT
                        ((AllowanceItem) this.result).totalDay = jsonObject.optString("calcDayRate");
                        ((AllowanceItem) this.result).totalHour = jsonObject.optString("calcHrRate");
                        ((AllowanceItem) this.result).breakfastRate = jsonObject.optString("deduct_breakfast");
                        ((AllowanceItem) this.result).dinnerRate = jsonObject.optString("deduct_dinner");
                        ((AllowanceItem) this.result).freeFoodRate = jsonObject.optString("deduct_freefood");
                        ((AllowanceItem) this.result).lunchRate = jsonObject.optString("deduct_lunch");
                        ((AllowanceItem) this.result).privateValue = jsonObject.optString("priv");


                        ((AllowanceItem) this.result).calculatedTitle = jsonObject.optString("lbl_AllowCalc");
                        ((AllowanceItem) this.result).startDateTitle = jsonObject.optString("lbl_AllowCalcFrom");
                        ((AllowanceItem) this.result).privTitle = jsonObject.optString("lbl_AllowCalcPvt");
                        ((AllowanceItem) this.result).endDateTitle = jsonObject.optString("lbl_AllowCalcTo");
                        ((AllowanceItem) this.result).totalHourTitle = jsonObject.optString("lbl_AllowcalcHr");
                        ((AllowanceItem) this.result).totalDayTitle = jsonObject.optString("lbl_Allowcalcday");
                        ((AllowanceItem) this.result).dayRateTitle = jsonObject.optString("lbl_CTAllowDay");
                        ((AllowanceItem) this.result).hourRateTitle = jsonObject.optString("lbl_CTAllowHr");
                        ((AllowanceItem) this.result).lodgingTitle = jsonObject.optString("lbl_CTAllowLod");
                        ((AllowanceItem) this.result).breakfastTitle = jsonObject.optString("lbl_CTDedBrkfst");
                        ((AllowanceItem) this.result).dinnerTitle = jsonObject.optString("lbl_CTDedDinner");
                        ((AllowanceItem) this.result).lunchTitle = jsonObject.optString("lbl_CTDedLunch");
                        ((AllowanceItem) this.result).freeFoodTitle = jsonObject.optString("lbl_CTDedfood");
                        ((AllowanceItem) this.result).totalTitle = jsonObject.optString("lbl_total");

                        // Success passes the AllowanceItem. A null response or a thrown exception
                        // takes the failure paths below, both with d.
                        if (c != null) {
                            ((ResultCallback) c).onResponse("OnSuccess", (AllowanceItem) this.result);
                        }
                    } catch (Exception e) {
                        // The failure text is the fixed prefix plus the exception message. result
                        // may already hold a partly filled AllowanceItem.
                        e.printStackTrace();
                        e.getMessage();
                        if (c != null) {
                            ((ResultCallback) c).onResponse("OnFailure", "data parsing error: " + e.getMessage(), d);
                        }
                    }
                } else {
                    // A null response reports error_occured with d and leaves result unchanged.
                    if (c != null) {
                        ((ResultCallback) c).onResponse("OnFailure", ExpenseUtils.appContext.getResources().getString(R.string.error_occured), d);
                    }
                }
                break;
            // Company data has its own method, which handles null responses and exceptions itself.
            case COMPANY_DATA:
                parseCompanyData(jsonObject);
                break;
            // Builds an ExpenseSummary with paging data and the lines of the current page. It
            // counts and sums them overall and in three buckets.
            case EXPENSE_SUMMARY:
                if (jsonObject != null) {
                    try {
                        // Paging fields are read first. If ExpLines is missing they are all the
                        // summary carries.
                        this.result = new ExpenseSummary();
                        ((ExpenseSummary) this.result).totalCount = jsonObject.optInt("ExpAttNotLinked_Count");
                        ((ExpenseSummary) this.result).pageSize = jsonObject.optInt("ItemsPerPage");
                        ((ExpenseSummary) this.result).pageNo = jsonObject.optInt("CurrentPage");
                        ((ExpenseSummary) this.result).pageCount = jsonObject.optInt("TotalPages");

                        // ExpLines must be present and be an array. Otherwise lines stays empty
                        // and the counts and totals keep the values ExpenseSummary starts with.
                        if (jsonObject.map.containsKey("ExpLines")) {
                            if (jsonObject.optArray("ExpLines") != null) {
                                JsonArray jsonArray = jsonObject.getArray("ExpLines");
                                ArrayList<ExpenseLine> lines = new ArrayList<>();
                                // Each loop pass builds one ExpenseLine, adds its amount to the
                                // totals and files it under exactly one bucket.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JsonObject object = jsonArray.getObject(i);
                                    ExpenseLine line = new ExpenseLine();
                                    line.attachmentId1 = object.optInt("AttachmendId");
                                    line.attachmentId2 = object.optInt("AttachmendId2");
                                    line.costTypeCode = object.optString("Costtype");
                                    line.costTypeStr = object.optString("CosttypeStr");
                                    line.exchangeRate = object.optString("ExchangeRate");
                                    line.lineId = object.optInt("ExpID");
                                    line.headerId = object.optInt("InvId");
                                    line.cardId = object.optInt("ExpPayMethodId");
                                    line.cardName = object.optString("ExpPayMethodStr");
                                    line.typeId = object.optInt("ExpPayTypeId");
                                    line.isEuroCardLine = object.optBoolean("ISEuroCardLine");
                                    // isExpense holds ISReadytoSubmit, and below it decides
                                    // whether a line that is not in the rejected bucket counts as
                                    // completed or uncompleted.
                                    line.isExpense = object.optBoolean("ISReadytoSubmit");
                                    line.cardImported = object.optBoolean("ISTransational");
                                    object.optInt("InvLineAllowanceId");
                                    line.ledgerAccount = object.optString("LedgerAcc");
                                    line.notes = object.optString("LineNots");
                                    // Attachment notes are flattened into one string: each note is
                                    // Name, Date and Text on separate lines, and notes are joined
                                    // with an extra separator so a blank line stands between them.
                                    if (object.optArray("AttNotes") != null) {
                                        JsonArray linenotesArray = object.getArray("AttNotes");
                                        for (int j = 0; j < linenotesArray.length(); j++) {
                                            JsonObject stringObject = linenotesArray.getObject(j);
                                            // The first note starts the string and each later note
                                            // appends to it. With notes A and B and a "\n"
                                            // separator the result is
                                            // "A.Name\nA.Date\nA.Text\n\nB.Name\nB.Date\nB.Text".
                                            if (j == 0) {
                                                line.attachmentNotes = stringObject.optString("Name") + System.lineSeparator()
                                                        + stringObject.optString("Date") + System.lineSeparator() + stringObject.optString("Text");
                                            } else {
                                                line.attachmentNotes = line.attachmentNotes + System.getProperty("line.separator") + System.lineSeparator() + stringObject.optString("Name") + System.lineSeparator()
                                                        + stringObject.optString("Date") + System.lineSeparator() + stringObject.optString("Text");
                                            }

                                        }
                                    }
                                    line.markInvoice = object.optBoolean("MarkInvoice");
                                    line.titleTypeId = object.optInt("MarkInvoiceValue");
                                    line.ownKm = object.optString("OwnKm");
                                    line.paymentCode = object.optString("PaymentMethod");
                                    line.paymentName = object.optString("PaymentMethodstr");
                                    line.status = object.optInt("PartialStatus");
                                    line.quantity = object.optString("Qty");
                                    line.travelId = object.optInt("TravelId");
                                    line.amount = object.optString("amount");
                                    line.currency = object.optString("currency");
                                    line.date = object.optString("date");
                                    line.description = object.optString("description");
                                    line.total = object.optString("total");
                                    object.optString("user");
                                    // documentNo is the last field read before the totals are
                                    // updated from the line amount.
                                    line.documentNo = object.optInt("NAvidOCDoCNo");
                                    ((ExpenseSummary) this.result).total = ExpenseUtils.addAmounts(line.getLineAmount(), ((ExpenseSummary) this.result).total);
                                    // Every line's amount goes into total through
                                    // ExpenseUtils.addAmounts. Status 12 puts the line in
                                    // rejectedCount and rejectedTotal. Otherwise ISReadytoSubmit
                                    // picks completed or uncompleted, and since the last test is
                                    // the negation, no line is skipped. Three lines with status
                                    // 12, then ready, then not ready give counts of 1, 1 and 1 and
                                    // an allCount of 3.
                                    if (line.status == 12) {
                                        ((ExpenseSummary) this.result).rejectedCount++;
                                        ((ExpenseSummary) this.result).rejectedTotal = ExpenseUtils.addAmounts(line.getLineAmount(), ((ExpenseSummary) this.result).rejectedTotal);
                                    } else if (line.isExpense) {
                                        ((ExpenseSummary) this.result).completedCount++;
                                        ((ExpenseSummary) this.result).completedTotal = ExpenseUtils.addAmounts(line.getLineAmount(), ((ExpenseSummary) this.result).completedTotal);
                                    } else if (!line.isExpense) {
                                        ((ExpenseSummary) this.result).uncompletedCount++;
                                        ((ExpenseSummary) this.result).uncompletedTotal = ExpenseUtils.addAmounts(line.getLineAmount(), ((ExpenseSummary) this.result).uncompletedTotal);
                                    }
                                    ((ExpenseSummary) this.result).lines.add(line);
                                    ((ExpenseSummary) this.result).allCount = i + 1;
                                }
                            }
                        }
                        // Success passes the whole summary, including its list of lines.
                        if (c != null) {
                            if ((ExpenseSummary) this.result == null) {
                                ((ResultCallback) c).onResponse("OnFailure", ExpenseUtils.appContext.getResources().getString(R.string.data_not_found));
                            } else {
                                ((ResultCallback) c).onResponse("OnSuccess", (ExpenseSummary) this.result);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception during line parsing reports failure with d. Lines already
                        // added stay in the partly built summary in result.
                        e.printStackTrace();
                        e.getMessage();
                        if (c != null) {
                            ((ResultCallback) c).onResponse("OnFailure", "data parsing error: " + e.getMessage(), d);
                        }
                    }
                } else {
                    // A null response reports error_occured with d.
                    if (c != null) {
                        ((ResultCallback) c).onResponse("OnFailure", ExpenseUtils.appContext.getResources().getString(R.string.error_occured), d);
                    }
                }
                break;
            // Login parsing also clears and refills several AppState fields; see parseLoginResult.
            case LOGIN:
                parseLoginResult(jsonObject);
                break;
            // Defaults parsing reads and fills AppState.lines, which login clears.
            case DEFAULTS:
                parseDefaults(jsonObject);
                break;
            // Here the default branch handles sends, and the rest is covered by the comment below.
            default:
                // Every kind not listed, SEND_DATA included, ends here. When called through
                // parseResponse this also covers GET_INVOICE_RESPONSE and GET_ATTACHMENT, which parse
                // handles elsewhere.
                parseSendResult(jsonObject);

                break;
        }
    }

    /**
     * Public route into the second dispatch. parse uses it for company data, summary, defaults,
     * login and send responses. It skips the attachment and invoice branches of parse, so a
     * handler of those kinds ends in parseSendResult when called this way.
     */
    public void parseResponse(JsonObject jsonObject) {
        parseExpenseResponse(jsonObject);
    }

    /**
     * Builds a CompanyData holding company and credit cards, dimension headers, payment methods,
     * expense lines with linked dimensions, list labels, expense types, line markings, travels and
     * display flags. On success it sends the CompanyData; failures pass d.
     */
    private void parseCompanyData(JsonObject jsonObject) {
        if (jsonObject != null) {
            try {
                // A new CompanyData replaces result on every call, and every list below is filled
                // into that new object.
                this.result = new CompanyData();
                // Card id, title, description, payment type and the credit-card flag use get
                // accessors, while ShowPaymentType uses an opt accessor.
                if (jsonObject.optArray("CompanyCards") != null) {
                    JsonArray cards = jsonObject.getArray("CompanyCards");
                    for (int i = 0; i < cards.length(); i++) {
                        JsonObject object = cards.getObject(i);
                        Currency card = new Currency();
                        card.setId(object.getInt("Id"));
                        card.setValue(object.getString("CardTitle"));
                        card.setDataValue(object.getString("Desc"));
                        card.setPaymentType(object.getInt("PaymentType"));
                        card.setCreditCardTrans(object.getBoolean("CreditCardTrans"));
                        card.setShowPaymentType(object.optBoolean("ShowPaymentType"));
                        // credit card transactions and other company cards are kept in separate lists
                        (card.isCreditCardTrans() ? ((CompanyData) this.result).getCreditCards()
                                : ((CompanyData) this.result).getCompanyCards()).add(card);
                    }
                }
                // Headers must be parsed before ExpLines, because each line dimension is matched
                // against this header list. Moving this block after the lines would leave every
                // dimension without a header.
                if (jsonObject.optArray("DimModel") != null) {
                    JsonArray dimModel = jsonObject.getArray("DimModel");
                    ArrayList<DimensionHeader> headers = new ArrayList<>();
                    for (int i = 0; i < dimModel.length(); i++) {
                        JsonObject object = dimModel.getObject(i);
                        DimensionHeader header = new DimensionHeader();
                        header.setHeaderCode(object.optString("Headercode"));
                        header.setText(object.getString("Text"));
                        header.setCode(object.optString("Code"));
                        header.setParentHeaderCode(object.optString("ParentHeadercode"));
                        header.setMandatory(object.optBoolean("IsMandatory"));
                        header.setDefaultDimId(object.optInt("DefDimId"));
                        header.setDefaultDimValue(object.optString("DefDimVal"));
                        header.setDefaultDimText(object.optString("DefDimText"));
                        headers.add(header);
                    }
                    ((CompanyData) this.result).getDimensionHeaders().addAll(headers);
                }
                //PaymentMethods
                if (jsonObject.has("PaymentMethods") && jsonObject.optArray("PaymentMethods") != null) {
                    // Stored through setters as DataVal, Key and Val, unlike parseDefaults, which
                    // writes rate, code and name directly.
                    JsonArray paymentmethods = jsonObject.getArray("PaymentMethods");
                    ArrayList<Currency> paymentlines = new ArrayList<>();
                    for (int i = 0; i < paymentmethods.length(); i++) {
                        JsonObject object = paymentmethods.getObject(i);
                        Currency item = new Currency();
                        item.setDataValue(object.optString("DataVal"));
                        item.setKey(object.optString("Key"));
                        item.setValue(object.optString("Val"));
                        paymentlines.add(item);
                    }
                    ((CompanyData) this.result).setPaymentMethods(paymentlines);
                }
                // Lines are read only when the key exists and optArray returns an array; each line
                // is added to the list in CompanyData.
                if (jsonObject.has("ExpLines")) {
                    JsonArray expLines = jsonObject.optArray("ExpLines");
                    if (expLines != null) {
                        for (int i = 0; i < expLines.length(); i++) {
                            JsonObject object = expLines.getObject(i);
                            ExpenseLine line = new ExpenseLine();
                            line.setAttachmentId(object.optInt("AttachmendId"));
                            line.setAttachmentId2(object.optInt("AttachmendId2"));
                            line.setCostType(object.optString("Costtype"));
                            line.setCostTypeStr(object.optString("CosttypeStr"));
                            // A line may carry its own dimension values, each with a header code
                            // and a default id, value and text.
                            JsonArray dimList = object.optArray("DimList");
                            if (dimList != null) {
                                for (int j = 0; j < dimList.length(); j++) {
                                    JsonObject dimObject = dimList.getObject(j);
                                    DimensionItem dimItem = new DimensionItem(false);
                                    dimItem.setHeaderCode(dimObject.optString("Headercode"));
                                    dimItem.setDimId(dimObject.optInt("DefDimIdVal"));
                                    dimItem.setDimValue(dimObject.optString("DefDimVal"));
                                    dimItem.setDimText(dimObject.optString("DefDimText"));
                                    // link the line's dimension to the matching header of the company
                                    for (int k = 0; k < ((CompanyData) this.result).getDimensionHeaders().size(); k++) {
                                        // The first header whose code matches the dimension's
                                        // code, ignoring case, is linked, and the search stops
                                        // there. For duplicate header codes only the earlier
                                        // header is ever linked.
                                        DimensionHeader header = (DimensionHeader) ((CompanyData) this.result).getDimensionHeaders().get(k);
                                        if (header.getHeaderCode().equalsIgnoreCase(dimItem.getHeaderCode())) {
                                            dimItem.setHeader(header);
                                            break;
                                        }
                                    }
                                    // The dimension is added even when no header matched, and then
                                    // it has no header set.
                                    line.getDimensions().add(dimItem);
                                }
                            }
                            // The remaining fields use the same keys as the summary lines in
                            // parseExpenseResponse, but are stored through setters.
                            line.setExchangeRate(object.optString("ExchangeRate"));
                            line.setExpenseId(object.optInt("ExpID"));
                            line.setInvoiceId(object.optInt("InvId"));
                            line.setPayMethodId(object.optInt("ExpPayMethodId"));
                            line.setPayMethodStr(object.optString("ExpPayMethodStr"));
                            line.setPayTypeId(object.optInt("ExpPayTypeId"));
                            line.setEuroCardLine(object.optBoolean("ISEuroCardLine"));
                            line.setReadyToSubmit(object.optBoolean("ISReadytoSubmit"));
                            line.setTransactional(object.optBoolean("ISTransational"));
                            object.optInt("InvLineAllowanceId");
                            line.setLedgerAccount(object.optString("LedgerAcc"));
                            line.setLineNotes(object.optString("LineNots"));
                            // Each expense line reads its own attachment notes.
                            if (object.optArray("AttNotes") != null) {
                                // Same note format as the summary: Name, Date and Text on separate
                                // lines, with a blank line between notes.
                                JsonArray linenotesArray = object.getArray("AttNotes");
                                for (int j = 0; j < linenotesArray.length(); j++) {
                                    JsonObject stringObject = linenotesArray.getObject(j);
                                    line.setAttachmentNotes(j == 0
                                            ? stringObject.optString("Name") + System.lineSeparator() + stringObject.optString("Date")
                                            + System.lineSeparator() + stringObject.optString("Text")
                                            : line.getAttachmentNotes() + System.getProperty("line.separator") + System.lineSeparator()
                                            + stringObject.optString("Name") + System.lineSeparator() + stringObject.optString("Date")
                                            + System.lineSeparator() + stringObject.optString("Text"));
                                }
                            }
                            // After the notes the mark-invoice, payment, status, quantity, travel
                            // and amount fields are set, and the line is added to CompanyData.
                            line.setMarkInvoice(object.optBoolean("MarkInvoice"));
                            line.setMarkInvoiceValue(object.optInt("MarkInvoiceValue"));
                            line.setOwnKm(object.optString("OwnKm"));
                            line.setPaymentMethod(object.optString("PaymentMethod"));
                            line.setPaymentMethodStr(object.optString("PaymentMethodstr"));
                            line.setPartialStatus(object.optInt("PartialStatus"));
                            line.setQuantity(object.optString("Qty"));
                            line.setTravelId(object.optInt("TravelId"));
                            line.setAmount(object.optString("amount"));
                            line.setCurrency(object.optString("currency"));
                            line.setDate(object.optString("date"));
                            line.setDescription(object.optString("description"));
                            line.setTotal(object.optString("total"));
                            object.optString("user");
                            line.setDocumentNo(object.optInt("NAvidOCDoCNo"));
                            ((CompanyData) this.result).getExpenseLines().add(line);
                        }
                    }
                }
                // Every label is read with getString from the ExpListHeader object, and each
                // stored one goes to its own setter on the labels object.
                if (jsonObject.has("ExpListHeader")) {
                    JsonObject listHeader = jsonObject.getObject("ExpListHeader");
                    listHeader.getString("lbl_MarkInv");
                    ((CompanyData) this.result).getLabels().setMarkInvLinesMsg(listHeader.getString("lbl_MarkInv_lines_msg"));
                    ((CompanyData) this.result).getLabels().setPaymentMethod(listHeader.getString("lbl_PaymentMehod"));
                    ((CompanyData) this.result).getLabels().setAmount(listHeader.getString("lbl_amount"));
                    ((CompanyData) this.result).getLabels().setCurrency(listHeader.getString("lbl_curr"));
                    listHeader.getString("lbl_date");
                    ((CompanyData) this.result).getLabels().setDescription(listHeader.getString("lbl_desc"));
                    ((CompanyData) this.result).getLabels().setExchangeRate(listHeader.getString("lbl_exRate"));
                    ((CompanyData) this.result).getLabels().setLedgerAccount(listHeader.getString("lbl_ledger_acc"));
                    ((CompanyData) this.result).getLabels().setQuantity(listHeader.getString("lbl_qty"));
                    ((CompanyData) this.result).getLabels().setTotalAmount(listHeader.getString("lbl_totalAmt"));
                    ((CompanyData) this.result).getLabels().setTravelNo(listHeader.getString("lbl_travel_no"));
                    ((CompanyData) this.result).getLabels().setCostType(listHeader.getString("lbl_typecost"));
                }
                // Each expense type keeps its allowance and salary flags, whether notes or a
                // receipt are required, the ledger account code, the code, the help text, the
                // suggested description and the display text.
                if (jsonObject.has("ExpenseTypes") && jsonObject.optArray("ExpenseTypes") != null) {
                    JsonArray expenseTypes = jsonObject.getArray("ExpenseTypes");
                    ArrayList<DimItem> types = new ArrayList<>();
                    for (int i = 0; i < expenseTypes.length(); i++) {
                        JsonObject object = expenseTypes.getObject(i);
                        DimItem type = new DimItem();
                        type.setAllowance(object.optBoolean("IsAllowance"));
                        type.setSalary(object.optBoolean("IsSalary"));
                        type.setNotesRequired(object.optBoolean("NotesReq"));
                        type.setReceiptRequired(object.optBoolean("ReceiptReq"));
                        type.setLedgerAccountCode(object.optString("LedgerAccCode"));
                        type.setCode(object.optString("code"));
                        type.setHelpText(object.optString("HelpText"));
                        type.setSuggestedDescription(object.optString("suggDesc"));
                        type.setText(object.optString("text"));
                        object.optString("unitval");
                        types.add(type);
                    }
                    ((CompanyData) this.result).getExpenseTypes().addAll(types);
                }
                // Line markings use the same DataVal, Key and Val mapping as payment methods and
                // are set only when the key holds an array.
                if (jsonObject.has("LineMarkingList") && jsonObject.optArray("LineMarkingList") != null) {
                    JsonArray lineMarkings = jsonObject.getArray("LineMarkingList");
                    ArrayList<Currency> markingLines = new ArrayList<>();
                    for (int i = 0; i < lineMarkings.length(); i++) {
                        JsonObject object = lineMarkings.getObject(i);
                        Currency item = new Currency();
                        item.setDataValue(object.optString("DataVal"));
                        item.setKey(object.optString("Key"));
                        item.setValue(object.optString("Val"));
                        markingLines.add(item);
                    }
                    ((CompanyData) this.result).setLineMarkings(markingLines);
                }
                // The travel list uses the same mapping and the same presence-and-array test.
                if (jsonObject.has("TrvlList") && jsonObject.optArray("TrvlList") != null) {
                    JsonArray travels = jsonObject.getArray("TrvlList");
                    ArrayList<Currency> travelLines = new ArrayList<>();
                    for (int i = 0; i < travels.length(); i++) {
                        JsonObject object = travels.getObject(i);
                        Currency item = new Currency();
                        item.setDataValue(object.optString("DataVal"));
                        item.setKey(object.optString("Key"));
                        item.setValue(object.optString("Val"));
                        travelLines.add(item);
                    }
                    ((CompanyData) this.result).setTravelList(travelLines);
                }
                ((CompanyData) this.result).setHideExpenseType(jsonObject.optBoolean("HideExptype"));
                ((CompanyData) this.result).setMarkInvoice(jsonObject.optBoolean("MarkInvoice"));
                ((CompanyData) this.result).setMarkInvoiceLine(jsonObject.optBoolean("MarkInvoiceLine"));
                ((CompanyData) this.result).setShowLedger(jsonObject.optBoolean("ShowLedger"));
                ((CompanyData) this.result).setShowQuantity(jsonObject.optBoolean("ShowQty"));
                ((CompanyData) this.result).setShowTravel(jsonObject.optBoolean("ShowTravel"));
                jsonObject.optBoolean("ShowPaymentType");
                ((CompanyData) this.result).setLedgerDimCombineAllowed(jsonObject.optBoolean("IsLedger_DimHdr_3n4_Combine_Allow"));
                // The display flags just above are set on every successful parse, whether or not
                // the lists were present.
                if (c != null) {
                    ((ResultCallback) c).onResponse("OnSuccess", (CompanyData) this.result);
                }
            } catch (Exception e) {
                // The failure passes d. result keeps whatever part of the CompanyData was built
                // before the exception.
                e.printStackTrace();
                e.getMessage();
                if (c != null) {
                    ((ResultCallback) c).onResponse("OnFailure", "data parsing error: " + e.getMessage(), d);
                }
            }
        } else {
            // A null response reports error_occured with d and leaves result unchanged.
            if (c != null) {
                ((ResultCallback) c).onResponse("OnFailure", ExpenseUtils.appContext.getResources().getString(R.string.error_occured), d);
            }
        }
    }

    /**
     * Handles a login response. When Status is false it reports login_error_message. When Status
     * is true but the account is not an expense user, it reports not_expense_user. Otherwise it
     * fills LoginInfo and AppState, stores the company id and, if none is set yet, the language,
     * and reports LoginSuccessfull. The failure outcomes use the LoginFailure tag, and exceptions
     * use OnFailure with d.
     */
    private void parseLoginResult(JsonObject jsonObject) {
        try {
            // A false or missing Status takes the login_error_message path without touching
            // AppState or result.
            if (jsonObject.optBoolean("Status")) {
                // Clearing these makes the next parseDefaults rebuild the users list and current
                // expense user for the new login. This happens even if the user then turns out not
                // to be an expense user.
                AppState.lines = null;
                AppState.currentExpense = null;
                // A new LoginInfo replaces result before the expense-user check, so a rejected
                // login still leaves a LoginInfo holding only that flag.
                this.result = new LoginInfo();

                ((LoginInfo) this.result).expenseUser = jsonObject.optBoolean("ExpenseMilUser");
                if (((LoginInfo) this.result).expenseUser) {
                    // The success message is shown before the remaining fields are parsed and
                    // whether or not c is set.
                    ExpenseUtils.showShortToast(ExpenseUtils.currentActivity, ExpenseUtils.appContext.getResources().getString(R.string.login_success_message));
                    // Only a positive UserId replaces AppState.currentIndex; otherwise the
                    // previous value stays.
                    if (jsonObject.optInt("UserId") > 0) {
                        AppState.currentIndex = jsonObject.optInt("UserId");
                    }
                    // selectedIndex takes the value of currentIndex as it is after the UserId
                    // check, and initialized is reset to false on every expense-user login.
                    final int index = AppState.currentIndex;
                    boolean b = false;
                    boolean initialized = b;
                    AppState.initialized = initialized;
                    AppState.selectedIndex = index;
                    // d is cast to String here, so for this kind p must have received a String
                    // first. Any other type throws and ends in the catch below with OnFailure.
                    AppState.userId = (String) d;

                    // the company id is stored only once per user
                    if (PreferenceStore.getInstance().prefs.getInt("pref_company_id_" + AppState.userId, -1) == -1) {
                        // The stored value is compared with -1, which getInt returns when the key
                        // is absent, so only the first login for a user id writes the company id.
                        // A first login with ExpenseMilCompId 7 stores 7, and a later one with 9
                        // leaves 7.
                        PreferenceStore store = PreferenceStore.getInstance();
                        int asInt = jsonObject.optInt("ExpenseMilCompId");
                        store.editor.putInt("pref_company_id_" + AppState.userId, asInt);
                        store.editor.apply();
                    }

                    // AppState.language is filled from the Guid key, not from UserLang.
                    AppState.language = jsonObject.optString("Guid");

                    ((LoginInfo) this.result).userLanguage = jsonObject.optString("UserLang");
                    jsonObject.optString("UserName");
                    jsonObject.optString("Userinit");
                    jsonObject.optInt("DefCompId");
                    ((LoginInfo) this.result).companyId = jsonObject.optInt("ExpenseMilCompId");
                    // AppState.lastIndex receives the company id from the response, even when the
                    // stored preference keeps an older one.
                    AppState.lastIndex = ((LoginInfo) this.result).companyId;

                    jsonObject.optInt("TimeCompId");
                    jsonObject.optBoolean("TimeUser");
                    // The locale is chosen from the server only while no language preference has
                    // been saved. After that, the saved choice wins on every login.
                    if (PreferenceStore.getInstance().getLanguage().isEmpty()) {
                        // The comparison ignores case, so "da-DK" and "DA-dk" both select Danish,
                        // and any other value, including an empty one, selects English.
                        if (((LoginInfo) this.result).userLanguage.equalsIgnoreCase("da-Dk")) {
                            ExpenseUtils.setLocale("da", "DK");
                            // The preference stores the localized name from resources, read after
                            // setLocale has run.
                            PreferenceStore.getInstance().saveString("pref_lang", ExpenseUtils.appContext.getResources().getString(R.string.danish));
                        } else {
                            ExpenseUtils.setLocale("en", "US");
                            PreferenceStore.getInstance().saveString("pref_lang", ExpenseUtils.appContext.getResources().getString(R.string.english));
                        }
                    }
                    // The callback receives the LoginInfo with the expense-user flag, user
                    // language and company id.
                    if (c != null) {
                        ((ResultCallback) c).onResponse("LoginSuccessfull", (LoginInfo) this.result);
                    }
                } else {
                    // The Status was true but ExpenseMilUser was false. AppState.lines and
                    // currentExpense are already cleared at this point.
                    if (c != null) {
                        ((ResultCallback) c).onResponse("LoginFailure", ExpenseUtils.appContext.getResources().getString(R.string.not_expense_user));
                    }
                }
            } else {
                // A failed Status reports login_error_message and leaves AppState unchanged.
                if (c != null) {
                    ((ResultCallback) c).onResponse("LoginFailure", ExpenseUtils.appContext.getResources().getString(R.string.login_error_message));
                }
            }
        } catch (Exception e) {
            // Covers exceptions from any step above, such as a non-String d. Some AppState fields
            // may already have been updated.
            e.printStackTrace();
            e.getMessage();
            if (c != null) {
                ((ResultCallback) c).onResponse("OnFailure", "data parsing error: " + e.getMessage(), (Object) d);
            }
        }
    }

    /**
     * Main entry: one switch on kind that runs the matching parser. The invoice response is parsed
     * inline here.
     */
    @Override
    public void parse(JsonObject jsonObject) {
        switch (kind) {
            // Goes straight to parseExpenseResponse, whose Expense branch builds the
            // AllowanceItem.
            case Expense:
                parseExpenseResponse(jsonObject);
                break;
            // Builds an InvoiceFrame from the invoice response: approver, audit log, attachment
            // notes, company, dates, amounts, message text, status, owner, poster, releaser, type
            // and creditor details.
            case GET_INVOICE_RESPONSE:
                if (jsonObject != null) {
                    // The frame is placed in result before the try, so a failure during parsing
                    // still leaves a partly filled frame in result.
                    this.result = new InvoiceFrame();
                    try {
                        ((InvoiceFrame) this.result).approver = jsonObject.optString("Approver");
                        jsonObject.optString("Apr2");
                        if (jsonObject.map.containsKey("AuditTrack")) {
                            jsonObject.optString("AuditTrack");
                        }
                        // The audit log is read only when Auditmodel holds an object with a
                        // LoggerList array.
                        if (jsonObject.map.containsKey("Auditmodel")) {
                            JsonObject audit_model_object = jsonObject.getObject("Auditmodel");
                            if (audit_model_object.optArray("LoggerList") != null) {
                                JsonArray loggerArray_Array = audit_model_object.getArray("LoggerList");
                                ArrayList<Currency> loggerTrail_lineItms = new ArrayList<>();
                                for (int i = 0; i < loggerArray_Array.length(); i++) {
                                    JsonObject object = loggerArray_Array.getObject(i);
                                    Currency itm = new Currency();
                                    // Audit entries reuse Currency: LogDate goes to code and
                                    // LogDesc to name, in response order.
                                    itm.code = object.optString("LogDate");
                                    itm.name = object.optString("LogDesc");
                                    loggerTrail_lineItms.add(itm);
                                }
                                ((InvoiceFrame) this.result).loggerList.addAll(loggerTrail_lineItms);
                            }
                        }
                        // Same note format as the expense lines: Name, Date and Text on separate
                        // lines, with a blank line between notes.
                        if (jsonObject.optArray("AttNotes") != null) {
                            JsonArray attachmentNotes = jsonObject.getArray("AttNotes");
                            for (int i = 0; i < attachmentNotes.length(); i++) {
                                JsonObject object = attachmentNotes.getObject(i);
                                if (i == 0) {
                                    ((InvoiceFrame) this.result).attachmentNotes = object.optString("Name") + System.lineSeparator()
                                            + object.optString("Date") + System.lineSeparator() + object.optString("Text");
                                } else {
                                    ((InvoiceFrame) this.result).attachmentNotes = ((InvoiceFrame) this.result).attachmentNotes + System.getProperty("line.separator") + System.lineSeparator()
                                            + object.optString("Name") + System.lineSeparator() + object.optString("Date") + System.lineSeparator() + object.optString("Text");

                                }
                            }
                        }
                        jsonObject.optBoolean("CanLinkCrNote");
                        jsonObject.optBoolean("CntrctRemOff");
                        jsonObject.optString("Comments");
                        jsonObject.optInt("CompID");
                        ((InvoiceFrame) this.result).companyName = jsonObject.optString("CompName");
                        jsonObject.optString("CustomAttLink");
                        ((InvoiceFrame) this.result).postingDate = jsonObject.optString("PostingDate");
                        ((InvoiceFrame) this.result).dueDate = jsonObject.optString("DueDate");
                        jsonObject.optInt("DecimalCount");
                        ((InvoiceFrame) this.result).distribution = jsonObject.optString("Distribution");
                        jsonObject.optString("ExternalMsgId");
                        jsonObject.optInt("FileType");
                        jsonObject.optBoolean("HasOriginalPdf");
                        ((InvoiceFrame) this.result).invoiceMessage = jsonObject.optString("InvMessage");
                        jsonObject.optBoolean("InvPayInfoMatched");
                        ((InvoiceFrame) this.result).totalAmount = jsonObject.optString("InvTotal");
                        ((InvoiceFrame) this.result).reductionAmount = jsonObject.optString("ReducitonAmt");
                        // messageText is built only for a non-empty InvMessage: user name, date
                        // and time, and the message on separate lines, then one more line with the
                        // reduction_amount label followed directly by ReducitonAmt. With message
                        // "Check" and amount "10" the last two lines are "Check" and the label
                        // followed by "10".
                        if (!((InvoiceFrame) this.result).invoiceMessage.isEmpty()) {
                            ((InvoiceFrame) this.result).messageText = jsonObject.optString("InvMessageUserName") + System.lineSeparator()
                                    + jsonObject.optString("InvMessageDateTime") + System.lineSeparator() + ((InvoiceFrame) this.result).invoiceMessage;

                            ((InvoiceFrame) this.result).messageText = ((InvoiceFrame) this.result).messageText + System.lineSeparator()
                                    + ExpenseUtils.appContext.getString(R.string.reduction_amount) + ((InvoiceFrame) this.result).reductionAmount;
                        }
                        jsonObject.optBoolean("IsSimple");
                        ((InvoiceFrame) this.result).status = jsonObject.optInt("Status");
                        ((InvoiceFrame) this.result).statusStr = jsonObject.optString("InvStatusStr");
                        jsonObject.optString("StrStatus");
                        jsonObject.optBoolean("ShowPost");
                        ((InvoiceFrame) this.result).showPostLabel = jsonObject.optString("ShowPostLabel");
                        jsonObject.optString("MessageThreadList");
                        jsonObject.optString("ModelType");
                        ((InvoiceFrame) this.result).number = jsonObject.optInt("No");
                        jsonObject.optInt("OldInvStatus");
                        jsonObject.optString("ModelType");
                        ((InvoiceFrame) this.result).owner = jsonObject.optString("Owner");
                        jsonObject.optInt("OwnerId");
                        jsonObject.optString("PaymentStatus");
                        jsonObject.optInt("PkID");
                        ((InvoiceFrame) this.result).postedBy = jsonObject.optString("PostBy");
                        jsonObject.optString("ReceivingDate");
                        ((InvoiceFrame) this.result).releaser = jsonObject.optString("Releaser");
                        jsonObject.optString("Releaser2");
                        jsonObject.optString("Releaser3");
                        jsonObject.optBoolean("SavedAsPO");
                        jsonObject.optBoolean("SavedPosting");
                        jsonObject.optBoolean("Show2ndApr");
                        jsonObject.optBoolean("ShowInvPayInfo");
                        jsonObject.optBoolean("ShowPostPO");
                        jsonObject.optBoolean("ShowPostingInfo");
                        jsonObject.optString("Subject");
                        jsonObject.optString("Tax");
                        jsonObject.optString("TrvlNo");
                        jsonObject.optString("Uts");
                        jsonObject.optString("VendText");
                        jsonObject.optInt("VendorID");
                        jsonObject.optBoolean("invoiceCustomer");
                        jsonObject.optString("invoiceCustomerVal");
                        jsonObject.optBoolean("invoiceLineCustomer");
                        jsonObject.optBoolean("showCntrctRemOff");
                        jsonObject.optBoolean("showCustomAtt");
                        jsonObject.optBoolean("showVendText");
                        jsonObject.optString("subTotal");
                        ((InvoiceFrame) this.result).typeStr = jsonObject.optString("TypeStr");
                        ((InvoiceFrame) this.result).subTypeStr = jsonObject.optString("SubTypeStr");
                        ((InvoiceFrame) this.result).creditor = jsonObject.optString("Creditor");
                        ((InvoiceFrame) this.result).creditorAccountNo = jsonObject.optString("CreditorAccNo");
                        ((InvoiceFrame) this.result).invoiceNo = jsonObject.optString("InvNo");
                        // Success passes the InvoiceFrame.
                        if (c != null) {
                            ((ResultCallback) c).onResponse("OnSuccess", (InvoiceFrame) this.result);
                        }
                    } catch (Exception e) {
                        // The invoice failure paths, like those in parseAttachments, call
                        // onResponse without d.
                        e.printStackTrace();
                        e.getMessage();
                        if (c != null) {
                            ((ResultCallback) c).onResponse("OnFailure", "data parsing error: " + e.getMessage());
                        }
                    }
                } else {
                    // A null response still leaves result unchanged, because the frame is created
                    // only for a non-null response.
                    if (c != null) {
                        ((ResultCallback) c).onResponse("OnFailure", ExpenseUtils.appContext.getResources().getString(R.string.error_occured));
                    }
                }
                break;
            // These five kinds share the second dispatch in parseExpenseResponse, where SEND_DATA
            // lands in the default branch.
            case COMPANY_DATA:
            case EXPENSE_SUMMARY:
            case DEFAULTS:
            case LOGIN:
            case SEND_DATA:
                parseResponse(jsonObject);
                break;
            // GET_ATTACHMENT and any unknown kind are parsed as attachments.
            default:
                parseAttachments(jsonObject);
                break;
        }
    }

    /**
     * Stores call arguments for the later parse. args[0] always goes to d. For SEND_DATA, a second
     * argument that is an ExpenseLine also goes into result, so parseSendResult can set its lineId
     * and return it.
     */
    @Override
    public void p(Object... args) {
        switch (kind) {
            case SEND_DATA:
                // If args[1] is missing or not an ExpenseLine, result keeps its earlier value.
                d = args[0];
                if (args.length > 1 && args[1] instanceof ExpenseLine) {
                    result = (ExpenseLine) args[1];
                }
                break;
            // Same handling as the default branch: only the first argument is kept, and a null
            // args leaves d unchanged.
            case GET_ATTACHMENT:
                if (args != null) {
                    d = args[0];
                }
                break;
            default:
                // The first argument is used differently by kind: login reads it as the user id
                // string, and the other parsers pass it to failure callbacks.
                if (args != null) {
                    d = args[0];
                }
                break;
        }
    }

    /**
     * Drops the callback reference so that any later parse on this handler runs but reports
     * nothing, because every callback site checks c for null.
     */
    @Override
    public void h() {
        // Every branch sets c to null, so the effect is the same whatever kind is.
        switch (kind) {
            case COMPANY_DATA:
                c = null;
                break;
            case GET_INVOICE_RESPONSE:
                c = null;
                break;
            case EXPENSE_SUMMARY:
                c = null;
                break;
            case LOGIN:
                c = null;
                break;
            case DEFAULTS:
                c = null;
                break;
            case SEND_DATA:
                c = null;
                break;
            case Expense:
                c = null;
                break;
            default:
                c = null;
                break;
        }
    }
}
