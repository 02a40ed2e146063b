/*
 * Stand-in for the app's backend service (the "service.svc" JSON endpoints that
 * api.WorkflowRestService declares), which is not available here. A small HTTP server on
 * 127.0.0.1 that keeps users, documents, lines, attachments, notes and audit log, substitutes,
 * push tokens and the company configuration in memory, seeded from stubs/backend/seed.json, and
 * answers each request from what it was sent, in the JSON shapes the app's response handlers read.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend stand-in: {@code POST /service.svc/<method>} with a JSON object in and out. Every
 * method but the login (getCaseList) and the forgot-password request (proxyAction) needs the
 * session id of a login in the "Guid" header (else 401), and acts for the request's ActionByUId
 * when the session user may (itself or one it substitutes for; else 403). Amounts, dates and texts
 * follow the request's "Lang" header when it has one, else the language stored for the user.
 */
public class BackendServer {

    public static final String DEFAULT_SEED = "stubs/backend/seed.json";
    private static final String PREFIX = "/service.svc/";
    private static final List<String> METHODS = Arrays.asList("getCaseView", "getCaseList", "getPayment", "getNotes",
            "getApprovers", "getProxies", "proxyAction", "getEmployees", "canAdd", "getAccounts", "addProxy",
            "getPaymentList", "proxyForward", "roleForward", "getIncome", "checkHold", "recommend", "addNotes",
            "smartRepg", "reverseNotes", "viewSmartRepg", "deleteLine", "approve", "forward", "escalate");
    private static final Pattern DIM_PART = Pattern.compile("([^=,]+)=\\{([^}]*)\\}");

    private final JsonObject company;
    private final JsonArray users;
    private final JsonArray documents;
    private final JsonArray lines;
    private final JsonArray attachments;
    /**
     * A login adds a random session id here, and nothing in this stub ever removes or expires one,
     * so each id stays valid for as long as the server object lives.
     */
    private final Map<String, Integer> sessions = new HashMap<>();
    private HttpServer server;

    public BackendServer() throws IOException {
        this(Paths.get(DEFAULT_SEED));
    }

    public BackendServer(Path seedFile) throws IOException {
        JsonObject seed;
        // The seed is read only once, here, and is never written back. Every later change lives
        // only in these in-memory JSON trees, so it is lost when the process ends.
        try (Reader reader = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed = new JsonParser().parse(reader).getAsJsonObject();
        }
        company = seed.getAsJsonObject("company");
        users = seed.getAsJsonArray("users");
        documents = seed.getAsJsonArray("documents");
        lines = seed.getAsJsonArray("lines");
        attachments = seed.getAsJsonArray("attachments");
    }

    /** Starts listening on 127.0.0.1 (port 0 = any free port) and returns the bound port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Runs the server alone: {@code [port] [seed file]}; prints the base URL for expense.server.url. */
    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(Paths.get(args.length > 1 ? args[1] : DEFAULT_SEED));
        int port = backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("http://127.0.0.1:" + port + PREFIX);
    }

    // ---------------------------------------------------------------- transport

    private static final class HttpError extends RuntimeException {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String body;
        try {
            String path = exchange.getRequestURI().getPath();
            String method = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "";
            if (!"POST".equals(exchange.getRequestMethod()) || !METHODS.contains(method)) {
                throw new HttpError(404, "no such method: " + path);
            }
            JsonObject request;
            try {
                request = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new HttpError(400, "body is not a JSON object");
            }
            synchronized (this) {
                body = dispatch(method, request, exchange.getRequestHeaders().getFirst("Guid"), exchange.getRequestHeaders().getFirst("Lang")).toString();
            }
        } catch (HttpError e) {
            code = e.code;
            body = "{\"Message\":" + new JsonPrimitive(e.getMessage()) + "}";
        } catch (RuntimeException e) {
            code = 500;
            body = "{\"Message\":" + new JsonPrimitive(String.valueOf(e)) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject dispatch(String method, JsonObject in, String guid, String lang) {
        if (method.equals("getCaseList")) {
            return login(in);
        }
        if (method.equals("proxyAction")) {
            return forgotPassword(in);
        }
        Integer sessionUserId = guid == null ? null : sessions.get(guid);
        if (sessionUserId == null) {
            throw new HttpError(401, "no session");
        }
        Session s = new Session(user(sessionUserId), in, lang);
        switch (method) {
            case "getPayment": return defaults(s);
            case "getCaseView": return summary(s, false);
            case "approve": return summary(s, true);
            case "getNotes": return companyData(s);
            case "deleteLine": return allowance(s);
            case "forward": return documentInfo(s);
            case "escalate": return documentPages(s);
            case "recommend": return unlinkedAttachments(s);
            case "getApprovers": return attachment(s);
            case "getProxies": return submit(s);
            case "getEmployees": return deleteLine(s);
            case "canAdd": return saveLines(s);
            case "getAccounts": return deleteAttachment(s);
            case "addProxy": return upload(s);
            case "getPaymentList": return unlink(s);
            case "proxyForward": return link(s);
            case "roleForward": return saveAllowance(s);
            case "getIncome": return pushToken(s);
            case "checkHold": return deleteDocument(s);
            case "addNotes": return dimensionValues(s);
            case "reverseNotes": return ledgerAccounts(s);
            case "smartRepg": return dimensionPicked(s);
            default: return ledgerPicked(s); // viewSmartRepg
        }
    }

    /** One request: who sent it, for whom it acts, its language (its Lang header, else the user's), its body. */
    private final class Session {
        final JsonObject user;
        final JsonObject acting;
        final JsonObject in;
        final boolean da;

        Session(JsonObject user, JsonObject in, String lang) {
            this.user = user;
            this.in = in;
            this.da = "da-DK".equalsIgnoreCase(lang != null ? lang : str(user, "Lang"));
            this.acting = actingFor(num(in, "ActionByUId"));
        }

        /** The user the session user acts for: itself (id 0 or less too) or one it substitutes for. */
        JsonObject actingFor(int id) {
            if (id <= 0 || id == num(user, "UserId")) {
                return user;
            }
            if (!contains(user.getAsJsonArray("Substitutes"), id)) {
                throw new HttpError(403, "may not act for user " + id);
            }
            return user(id);
        }

        String t(String en, String da) {
            return this.da ? da : en;
        }
    }

    // ---------------------------------------------------------------- login, defaults

    private JsonObject login(JsonObject in) {
        JsonObject out = new JsonObject();
        JsonObject user = null;
        for (JsonElement e : users) {
            if (str(e.getAsJsonObject(), "LoginName").equalsIgnoreCase(str(in, "LoginName").trim())) {
                user = e.getAsJsonObject();
            }
        }
        if (user == null || !str(user, "Password").equals(str(in, "Password"))) {
            out.addProperty("Status", false);
            return out;
        }
        out.addProperty("Status", true);
        out.addProperty("ExpenseMilUser", bool(user, "ExpenseUser"));
        if (!bool(user, "ExpenseUser")) {
            return out;
        }
        String guid = UUID.randomUUID().toString();
        sessions.put(guid, num(user, "UserId"));
        out.addProperty("UserId", num(user, "UserId"));
        out.addProperty("ExpenseMilCompId", num(company, "Id"));
        out.addProperty("DefCompId", num(company, "Id"));
        out.addProperty("Guid", guid);
        out.addProperty("UserLang", str(user, "Lang"));
        out.addProperty("UserName", str(user, "Name"));
        out.addProperty("Userinit", str(user, "Initials"));
        // These two values are fixed in this stub for every user, whatever the seed holds.
        out.addProperty("TimeCompId", 0);
        out.addProperty("TimeUser", false);
        return out;
    }

    /** 9/102 without a session: the forgotten password of LoginName. */
    private JsonObject forgotPassword(JsonObject in) {
        for (JsonElement e : users) {
            JsonObject user = e.getAsJsonObject();
            if (str(user, "LoginName").equalsIgnoreCase(str(in, "LoginName").trim())) {
                boolean da = "da-DK".equalsIgnoreCase(str(user, "Lang"));
                // This stub only stamps the request time on the user. No mail is sent and the
                // stored password stays as it was, though the reply says a new one was sent.
                user.addProperty("PasswordResetRequested", LocalDateTime.now().toString());
                return sent(true, (da ? "En ny adgangskode er sendt til e-mailadressen for " : "A new password has been sent to the e-mail address of ")
                        + str(user, "Name") + ".", num(user, "UserId"));
            }
        }
        return sent(false, "Unknown user name: " + str(in, "LoginName"), 0);
    }

    private JsonObject defaults(Session s) {
        JsonObject user = num(s.in, "LoginUsrId") > 0 ? s.actingFor(num(s.in, "LoginUsrId")) : s.acting;
        JsonObject out = new JsonObject();
        out.addProperty("LogOnUserId", num(user, "UserId"));
        out.addProperty("LogOnUserName", str(user, "Name"));
        out.addProperty("DefPayType", str(user, "DefPayType"));
        out.addProperty("ExpCompName", str(company, "Name"));
        out.addProperty("Company_Currency", str(company, "Currency"));
        out.addProperty("DefCompId", num(company, "Id"));
        out.addProperty("ExpCompId", num(company, "Id"));
        for (String key : new String[]{"DefDimHeader", "DefDimHeader2", "DefDimstr", "DefDimstr2", "Dept", "EmpNo", "Initials"}) {
            out.addProperty(key, str(user, key));
        }
        out.addProperty("ShowDefDimField", bool(user, "ShowDefDimField"));
        out.addProperty("ShowDefDimField2", bool(user, "ShowDefDimField2"));
        JsonArray substitutes = new JsonArray();
        for (JsonElement id : user.getAsJsonArray("Substitutes")) {
            JsonObject other = user(id.getAsInt());
            JsonObject entry = new JsonObject();
            entry.addProperty("ID", num(other, "UserId"));
            entry.addProperty("Text", str(other, "Name"));
            entry.addProperty("HCode", 0);
            entry.addProperty("Value", str(other, "Initials"));
            substitutes.add(entry);
        }
        out.add("SubstituteUsers", substitutes);
        out.add("PaymentMethods", company.getAsJsonArray("PaymentMethods"));
        JsonArray currencies = new JsonArray();
        for (JsonElement e : company.getAsJsonArray("Currencies")) {
            currencies.add(keyVal(str(e.getAsJsonObject(), "Key"), str(e.getAsJsonObject(), "Val"),
                    amount(dec(e.getAsJsonObject(), "Rate"), s.da)));
        }
        out.add("CurrencyList", currencies);
        return out;
    }

    // ---------------------------------------------------------------- lists and documents

    /** 4 (the open lines, all on one page) and 15 (every line, by date range and page). */
    private JsonObject summary(Session s, boolean search) {
        String text = searchText(s.in);
        LocalDate from = search ? parseDate(str(s.in, "SrchFromDate")) : null;
        LocalDate to = search ? parseDate(str(s.in, "SrchEndDate")) : null;
        JsonArray found = new JsonArray();
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            JsonObject doc = document(num(line, "InvId"));
            if (num(doc, "Owner") != num(s.acting, "UserId") || (!search && !editable(line))) {
                continue;
            }
            LocalDate date = parseDate(str(line, "date"));
            if ((from != null && (date == null || date.isBefore(from))) || (to != null && (date == null || date.isAfter(to)))) {
                continue;
            }
            JsonObject json = lineJson(line, s, false);
            if (text.isEmpty() || matches(text, str(json, "description"), str(json, "CosttypeStr"), str(json, "LineNots"),
                    str(json, "amount"), str(json, "total"), String.valueOf(num(doc, "DocNo")), String.valueOf(num(line, "ExpID")))) {
                found.add(json);
            }
        }
        int perPage = search && num(s.in, "ItemsPerPage") > 0 ? num(s.in, "ItemsPerPage") : Math.max(found.size(), 1);
        int pages = Math.max(1, (found.size() + perPage - 1) / perPage);
        int page = Math.min(Math.max(1, search ? num(s.in, "PageNo") : 1), pages);
        JsonArray shown = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) {
            shown.add(found.get(i));
        }
        int unlinked = 0;
        for (JsonElement e : attachments) {
            if (num(e.getAsJsonObject(), "Owner") == num(s.acting, "UserId") && num(e.getAsJsonObject(), "Line") == 0) {
                unlinked++;
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("ExpAttNotLinked_Count", unlinked);
        out.addProperty("ItemsPerPage", perPage);
        out.addProperty("CurrentPage", page);
        out.addProperty("TotalPages", pages);
        out.add("ExpLines", shown);
        return out;
    }

    /** 7: the company setup with the lines of document InvId (the asked line first), or one new line. */
    private JsonObject companyData(Session s) {
        JsonObject out = new JsonObject();
        JsonArray cards = company.getAsJsonArray("Cards");
        out.add("CompanyCards", cards);
        JsonArray dimModel = new JsonArray();
        for (JsonElement e : company.getAsJsonArray("DimHeaders")) {
            JsonObject header = e.getAsJsonObject().deepCopy();
            JsonObject def = defaultValue(str(header, "Headercode"), 0);
            header.addProperty("DefDimId", def == null ? 0 : num(def, "Id"));
            header.addProperty("DefDimVal", def == null ? "" : str(def, "Code"));
            header.addProperty("DefDimText", def == null ? "" : str(def, "Text"));
            dimModel.add(header);
        }
        out.add("DimModel", dimModel);
        out.add("PaymentMethods", company.getAsJsonArray("PaymentMethods"));
        JsonArray found = new JsonArray();
        JsonObject doc = document(num(s.in, "InvId"));
        if (doc != null && num(doc, "Owner") == num(s.acting, "UserId")) {
            for (JsonElement e : lines) {
                JsonObject line = e.getAsJsonObject();
                if (num(line, "InvId") == num(doc, "InvId")) {
                    JsonObject json = lineJson(line, s, true);
                    if (num(line, "ExpID") == num(s.in, "InvLineId")) {
                        JsonArray first = new JsonArray();
                        first.add(json);
                        first.addAll(found);
                        found = first;
                    } else {
                        found.add(json);
                    }
                }
            }
        }
        if (found.size() == 0) {
            JsonObject line = new JsonObject();
            line.addProperty("ExpID", 0);
            line.addProperty("InvId", doc == null ? 0 : num(doc, "InvId"));
            line.addProperty("PartialStatus", 0);
            line.addProperty("date", LocalDate.now().toString());
            line.addProperty("PaymentMethod", str(s.acting, "DefPayType"));
            line.addProperty("currency", str(company, "Currency"));
            line.addProperty("Qty", 1);
            line.addProperty("ExchangeRate", 1);
            line.add("Dims", new JsonObject());
            found.add(lineJson(line, s, true));
        }
        out.add("ExpLines", found);
        JsonObject labels = company.getAsJsonObject("Labels").getAsJsonObject(s.da ? "da" : "en");
        JsonObject listHeader = new JsonObject();
        for (String key : labels.keySet()) {
            if (!key.startsWith("lbl_Allow") && !key.startsWith("lbl_CT") && !key.equals("lbl_total")) {
                listHeader.add(key, labels.get(key));
            }
        }
        out.add("ExpListHeader", listHeader);
        out.add("ExpenseTypes", company.getAsJsonArray("ExpenseTypes"));
        out.add("LineMarkingList", company.getAsJsonArray("LineMarkings"));
        out.add("TrvlList", company.getAsJsonArray("Travels"));
        for (Map.Entry<String, JsonElement> flag : company.getAsJsonObject("Flags").entrySet()) {
            out.add(flag.getKey(), flag.getValue());
        }
        return out;
    }

    /** 16: the document InvId with its totals, status, notes and audit log. */
    private JsonObject documentInfo(Session s) {
        JsonObject doc = ownDocument(s, num(s.in, "InvId"));
        JsonObject out = new JsonObject();
        BigDecimal total = BigDecimal.ZERO;
        StringBuilder distribution = new StringBuilder();
        LocalDate posting = null;
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            if (num(line, "InvId") == num(doc, "InvId")) {
                total = total.add(dec(line, "total"));
                LocalDate date = parseDate(str(line, "date"));
                posting = posting == null || (date != null && date.isAfter(posting)) ? date : posting;
                distribution.append(distribution.length() > 0 ? "\n" : "").append(str(line, "LedgerAcc"))
                        .append(" ").append(amount(dec(line, "total"), s.da));
            }
        }
        JsonObject approver = num(doc, "Approver") > 0 ? user(num(doc, "Approver")) : null;
        JsonObject owner = user(num(doc, "Owner"));
        out.addProperty("Approver", approver == null ? "" : str(approver, "Name"));
        JsonObject audit = new JsonObject();
        JsonArray log = new JsonArray();
        for (JsonElement e : doc.getAsJsonArray("Log")) {
            log.add(logEntry(str(e.getAsJsonObject(), "LogDate"), str(e.getAsJsonObject(), "LogDesc"), s.da));
        }
        audit.add("LoggerList", log);
        out.add("Auditmodel", audit);
        out.add("AttNotes", notes(doc, s.da));
        out.addProperty("CompName", str(company, "Name"));
        out.addProperty("PostingDate", posting == null ? "" : formatDate(posting, s.da));
        // In this stub, due date, invoice message, post label, poster, releaser and subtype are
        // always empty, and the reduction is always zero, whatever the document holds.
        out.addProperty("DueDate", "");
        out.addProperty("Distribution", distribution.toString());
        out.addProperty("InvMessage", "");
        out.addProperty("InvTotal", amount(total, s.da));
        out.addProperty("ReducitonAmt", amount(BigDecimal.ZERO, s.da));
        out.addProperty("Status", num(doc, "Status"));
        out.addProperty("InvStatusStr", statusText(num(doc, "Status"), s));
        out.addProperty("ShowPostLabel", "");
        out.addProperty("No", num(doc, "DocNo"));
        out.addProperty("Owner", str(owner, "Name"));
        out.addProperty("PostBy", "");
        out.addProperty("Releaser", "");
        out.addProperty("TypeStr", s.t("Expense", "Udlæg"));
        out.addProperty("SubTypeStr", "");
        out.addProperty("Creditor", str(owner, "Name"));
        out.addProperty("CreditorAccNo", str(owner, "EmpNo"));
        out.addProperty("InvNo", num(doc, "DocNo") > 0 ? String.valueOf(num(doc, "DocNo")) : "");
        return out;
    }

    /** 17: the pages of document InvId: its attached files, or, without any, its lines as HTML. */
    private JsonObject documentPages(Session s) {
        JsonObject doc = ownDocument(s, num(s.in, "InvId"));
        int number = num(doc, "DocNo") > 0 ? num(doc, "DocNo") : num(doc, "InvId");
        JsonArray files = new JsonArray();
        StringBuilder html = new StringBuilder("<html><body><h3>").append(str(company, "Name")).append(" - ")
                .append(s.t("Expense", "Udlæg")).append(" ").append(number).append("</h3><table>");
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            if (num(line, "InvId") != num(doc, "InvId")) {
                continue;
            }
            JsonObject json = lineJson(line, s, false);
            html.append("<tr><td>").append(str(json, "date")).append("</td><td>").append(escape(str(json, "description")))
                    .append("</td><td>").append(str(json, "amount")).append(" ").append(str(json, "currency"))
                    .append("</td><td>").append(str(json, "total")).append("</td></tr>");
            for (JsonElement a : attachments) {
                if (num(a.getAsJsonObject(), "Line") == num(line, "ExpID")) {
                    files.add(attachmentJson(a.getAsJsonObject()));
                }
            }
        }
        JsonObject out = new JsonObject();
        if (files.size() > 0) {
            out.add("UnLinkExpList", files);
        } else {
            out.addProperty("Html", html.append("</table></body></html>").toString());
            out.addProperty("FileName", s.t("Expense ", "Udlæg ") + number);
            out.addProperty("FileExt", ".html");
            out.addProperty("HasOriginalPdf", false);
        }
        return out;
    }

    /** 14: the allowance of line InvLineId (as stored, else from the rates of CostType), calculated. */
    private JsonObject allowance(Session s) {
        JsonObject line = findLine(num(s.in, "InvLineId"));
        return allowance(s, line, !str(s.in, "CostType").isEmpty() ? str(s.in, "CostType") : line == null ? "" : str(line, "Costtype"));
    }

    /** The allowance of line (as stored, else from the rates of type), calculated. */
    private JsonObject allowance(Session s, JsonObject line, String type) {
        JsonObject typeJson = expenseType(type);
        JsonObject rates = typeJson != null && typeJson.has("Rates") ? typeJson.getAsJsonObject("Rates") : new JsonObject();
        JsonObject stored = line != null && line.has("Allowance") ? line.getAsJsonObject("Allowance") : null;
        JsonObject out = new JsonObject();
        String date = line == null ? formatDate(LocalDate.now(), s.da) : formatDate(parseDate(str(line, "date")), s.da);
        // With no allowance stored on the line, the stub falls back to 08:00–16:00 on the line's
        // date, no private share and no meal deductions. The rates come from the expense type.
        String[][] fields = {{"FromDate", date}, {"FromHr", "08"}, {"FromMin", "00"}, {"ToDate", date}, {"ToHr", "16"},
                {"ToMin", "00"}, {"DayRate", amount(dec(rates, "DayRate"), s.da)}, {"HrRate", amount(dec(rates, "HrRate"), s.da)},
                {"Lodging", amount(dec(rates, "Lodging"), s.da)}, {"priv", amount(BigDecimal.ZERO, s.da)},
                {"Nodeduct_breakfast", "0"}, {"Nodeduct_lunch", "0"}, {"Nodeduct_dinner", "0"}, {"Nodeduct_freefood", "0"}};
        for (String[] field : fields) {
            out.addProperty(field[0], stored != null && stored.has(field[0]) ? str(stored, field[0]) : field[1]);
        }
        LocalDateTime start = dateTime(str(out, "FromDate"), str(out, "FromHr"), str(out, "FromMin"));
        LocalDateTime end = dateTime(str(out, "ToDate"), str(out, "ToHr"), str(out, "ToMin"));
        long minutes = start == null || end == null ? 0 : Math.max(0, java.time.Duration.between(start, end).toMinutes());
        BigDecimal days = BigDecimal.valueOf(minutes / (24 * 60));
        BigDecimal hours = BigDecimal.valueOf(minutes % (24 * 60)).divide(BigDecimal.valueOf(60), 2, RoundingMode.HALF_UP);
        BigDecimal total = days.multiply(parseAmount(str(out, "DayRate"), s.da)).add(hours.multiply(parseAmount(str(out, "HrRate"), s.da)));
        out.addProperty("calcDayRate", amount(days, s.da));
        out.addProperty("calcHrRate", amount(hours, s.da));
        for (String meal : new String[]{"breakfast", "lunch", "dinner", "freefood"}) {
            BigDecimal deduction = parseAmount(str(out, "Nodeduct_" + meal), s.da).multiply(dec(rates, meal));
            total = total.subtract(deduction);
            out.addProperty("deduct_" + meal, amount(dec(rates, meal), s.da));
            out.addProperty("Calcdeduct_" + meal, amount(deduction, s.da));
        }
        out.addProperty("CalcTot", amount(total, s.da));
        out.addProperty("ExpInvId", line == null ? 0 : num(line, "InvId"));
        out.addProperty("ExpLineId", line == null ? 0 : num(line, "ExpID"));
        out.addProperty("Id", line == null ? 0 : num(line, "ExpID"));
        JsonObject labels = company.getAsJsonObject("Labels").getAsJsonObject(s.da ? "da" : "en");
        for (String key : labels.keySet()) {
            if (key.startsWith("lbl_Allow") || key.startsWith("lbl_CT") || key.equals("lbl_total")) {
                out.add(key, labels.get(key));
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- attachments (read)

    /** 11: the acting user's attachments that are linked to no line. */
    private JsonObject unlinkedAttachments(Session s) {
        JsonArray list = new JsonArray();
        for (JsonElement e : attachments) {
            JsonObject a = e.getAsJsonObject();
            if (num(a, "Owner") == num(s.acting, "UserId") && num(a, "Line") == 0) {
                list.add(attachmentJson(a));
            }
        }
        JsonObject out = new JsonObject();
        out.add("UnLinkExpList", list);
        return out;
    }

    /** 8: one attachment ExpAttId with its bytes. */
    private JsonObject attachment(Session s) {
        JsonObject a = findAttachment(num(s.in, "ExpAttId"));
        if (a == null || num(a, "Owner") != num(s.acting, "UserId")) {
            return sent(false, s.t("The attachment was not found.", "Bilaget blev ikke fundet."), 0);
        }
        JsonObject out = attachmentJson(a);
        out.addProperty("Status", true);
        out.addProperty("Msg", "");
        return out;
    }

    // ---------------------------------------------------------------- 9/*: changes

    /** 101: submits the ready lines of PostingLines. */
    private JsonObject submit(Session s) {
        int done = 0;
        JsonArray posting = s.in.has("PostingLines") ? s.in.getAsJsonArray("PostingLines") : new JsonArray();
        for (JsonElement e : posting) {
            JsonObject line = findLine(num(e.getAsJsonObject(), "id"));
            if (line == null || !ownEditable(s, line) || !ready(line)) {
                continue;
            }
            JsonObject doc = document(num(line, "InvId"));
            line.addProperty("PartialStatus", 1);
            if (num(doc, "DocNo") == 0) {
                doc.addProperty("DocNo", num(company, "NextDocNo"));
                company.addProperty("NextDocNo", num(company, "NextDocNo") + 1);
            }
            // Nothing in this stub moves a document beyond status 1, and nothing sets 12, so a
            // rejected document can come only from the seed.
            if (num(doc, "Status") != 1) {
                doc.addProperty("Status", 1);
                doc.addProperty("Approver", num(s.acting, "ApproverId"));
                log(doc, "Submitted by " + str(s.user, "Name"));
            }
            done++;
        }
        if (done == 0) {
            return sent(false, s.t("No line was ready to be submitted.", "Ingen linjer var klar til at blive sendt."), 0);
        }
        return sent(true, s.t(done + " of " + posting.size() + " lines were submitted.",
                done + " af " + posting.size() + " linjer blev sendt."), done);
    }

    /** 104: deletes line InvLineId; its attachments become unlinked. */
    private JsonObject deleteLine(Session s) {
        JsonObject line = findLine(num(s.in, "InvLineId"));
        if (line == null || !ownEditable(s, line)) {
            return sent(false, s.t("The line can't be deleted.", "Linjen kan ikke slettes."), 0);
        }
        int id = num(line, "ExpID");
        removeLine(line);
        return sent(true, s.t("The line was deleted.", "Linjen blev slettet."), id);
    }

    /** 105: saves ExpLines into document InvId (a new one for 0); Id = the first new line, else the first line. */
    private JsonObject saveLines(Session s) {
        JsonArray items = s.in.has("ExpLines") ? s.in.getAsJsonArray("ExpLines") : new JsonArray();
        if (items.size() == 0) {
            return sent(false, s.t("No lines were sent.", "Der blev ikke sendt nogen linjer."), 0);
        }
        // New lines go into document InvId while it is the acting user's and open, else into the
        // document of a saved line of the same request, else into a new document.
        JsonObject doc = document(num(s.in, "InvId"));
        if (doc != null && (num(doc, "Owner") != num(s.acting, "UserId") || !(num(doc, "Status") == 0 || num(doc, "Status") == 12))) {
            doc = null;
        }
        for (JsonElement e : items) {
            int id = num(e.getAsJsonObject(), "id");
            JsonObject line = findLine(id);
            if (id > 0 && (line == null || !ownEditable(s, line))) {
                return sent(false, s.t("Line " + id + " can't be changed.", "Linje " + id + " kan ikke ændres."), 0);
            }
            doc = doc == null && line != null ? document(num(line, "InvId")) : doc;
        }
        int firstId = 0;
        int createdId = 0;
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject line = findLine(num(item, "id"));
            if (line == null) {
                if (doc == null) {
                    doc = new JsonObject();
                    doc.addProperty("InvId", nextId(documents, "InvId"));
                    doc.addProperty("Owner", num(s.acting, "UserId"));
                    doc.addProperty("DocNo", 0);
                    doc.addProperty("Status", 0);
                    doc.add("Notes", new JsonArray());
                    doc.add("Log", new JsonArray());
                    log(doc, "Created by " + str(s.user, "Name"));
                    documents.add(doc);
                }
                line = new JsonObject();
                line.addProperty("ExpID", nextId(lines, "ExpID"));
                line.addProperty("InvId", num(doc, "InvId"));
                line.addProperty("PartialStatus", 0);
                line.add("Dims", new JsonObject());
                lines.add(line);
                createdId = createdId == 0 ? num(line, "ExpID") : createdId;
            }
            firstId = firstId == 0 ? num(line, "ExpID") : firstId;
            LocalDate date = parseDate(str(item, "LineDate"));
            line.addProperty("date", date == null ? "" : date.toString());
            for (String key : new String[]{"Costtype", "description", "PaymentMethod", "currency", "LedgerAcc"}) {
                line.addProperty(key, str(item, key));
            }
            line.addProperty("LineNots", str(item, "LineNotes"));
            line.addProperty("amount", parseAmount(str(item, "amount"), s.da));
            line.addProperty("ExchangeRate", parseAmount(str(item, "ExchangeRate"), s.da));
            line.addProperty("total", parseAmount(str(item, "LineTotal"), s.da));
            line.addProperty("Qty", parseAmount(str(item, "Qty"), s.da));
            line.addProperty("OwnKm", parseAmount(str(item, "OwnKm"), s.da));
            line.addProperty("TravelId", num(item, "TravelId"));
            line.addProperty("ExpPayMethodId", num(item, "ExpPayMethodId"));
            line.addProperty("ExpPayTypeId", num(item, "ExpPayTypeId"));
            line.addProperty("MarkInvoiceValue", num(item, "LineMarkingValue"));
            line.addProperty("MarkInvoice", bool(item, "MarkInvoice"));
            if (!str(item, "DimStr").isEmpty()) {
                JsonObject dims = new JsonObject();
                Matcher m = DIM_PART.matcher(str(item, "DimStr"));
                while (m.find()) {
                    JsonObject header = dimHeader(m.group(1).trim());
                    JsonObject value = header == null ? null : dimValueByText(str(header, "Headercode"), m.group(2).trim());
                    if (value != null) {
                        dims.addProperty(str(header, "Headercode"), num(value, "Id"));
                    }
                }
                line.add("Dims", dims);
            }
            JsonObject type = expenseType(str(line, "Costtype"));
            if (type != null && bool(type, "IsAllowance") && line.has("Allowance")) {
                takeAllowanceTotal(s, line, allowance(s, line, str(line, "Costtype")));
            }
        }
        return sent(true, s.t("The expense was saved.", "Udlægget blev gemt."), createdId > 0 ? createdId : firstId);
    }

    /** 106: deletes the unlinked attachment ExpAttId. */
    private JsonObject deleteAttachment(Session s) {
        JsonObject a = findAttachment(num(s.in, "ExpAttId"));
        if (a == null || num(a, "Owner") != num(s.acting, "UserId") || num(a, "Line") != 0) {
            return sent(false, s.t("The attachment can't be deleted.", "Bilaget kan ikke slettes."), 0);
        }
        attachments.remove(a);
        return sent(true, s.t("The attachment was deleted.", "Bilaget blev slettet."), num(a, "Id"));
    }

    /**
     * 111: stores FileBuff as a new attachment in slot AttachmentSequence of line InvLineId; with
     * InvLineId 0 (a picture taken without a line) it is stored unlinked.
     */
    private JsonObject upload(Session s) {
        JsonObject line = findLine(num(s.in, "InvLineId"));
        boolean unlinked = num(s.in, "InvLineId") == 0;
        int slot = num(s.in, "AttachmentSequence");
        JsonObject file = s.in.has("FileBuff") && s.in.get("FileBuff").isJsonObject() ? s.in.getAsJsonObject("FileBuff") : new JsonObject();
        JsonArray buffer = file.has("Buffer") && file.get("Buffer").isJsonArray() ? file.getAsJsonArray("Buffer") : new JsonArray();
        if ((!unlinked && (line == null || !ownEditable(s, line) || slotHolder(line, slot) != null)) || (slot != 1 && slot != 2) || buffer.size() == 0) {
            return sent(false, s.t("The image was not saved.", "Billedet blev ikke gemt."), 0);
        }
        byte[] bytes = new byte[buffer.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) buffer.get(i).getAsInt();
        }
        String name = str(file, "fileName");
        int dot = name.lastIndexOf('.');
        JsonObject a = new JsonObject();
        a.addProperty("Id", nextId(attachments, "Id"));
        a.addProperty("Owner", num(s.acting, "UserId"));
        a.addProperty("FileName", dot > 0 ? name.substring(0, dot) : name);
        a.addProperty("FileExt", dot > 0 ? name.substring(dot) : ".jpg");
        a.addProperty("Line", unlinked ? 0 : num(line, "ExpID"));
        a.addProperty("Slot", unlinked ? 0 : slot);
        a.addProperty("Data", Base64.getEncoder().encodeToString(bytes));
        attachments.add(a);
        return sent(true, s.t("The image was saved.", "Billedet blev gemt."), num(a, "Id"));
    }

    /** 112: takes attachment ExpAttId off line InvLineId; it stays stored, unlinked. */
    private JsonObject unlink(Session s) {
        JsonObject line = findLine(num(s.in, "InvLineId"));
        JsonObject a = findAttachment(num(s.in, "ExpAttId"));
        if (line == null || a == null || !ownEditable(s, line) || num(a, "Line") != num(line, "ExpID")) {
            return sent(false, s.t("The attachment is not linked to this line.", "Bilaget er ikke knyttet til denne linje."), 0);
        }
        a.addProperty("Line", 0);
        a.addProperty("Slot", 0);
        return sent(true, s.t("The attachment was unlinked.", "Bilaget blev fjernet fra linjen."), num(a, "Id"));
    }

    /** 113: links attachment ExpAttId to slot AttachmentSequence of line InvLineId. */
    private JsonObject link(Session s) {
        JsonObject line = findLine(num(s.in, "InvLineId"));
        JsonObject a = findAttachment(num(s.in, "ExpAttId"));
        int slot = num(s.in, "AttachmentSequence");
        boolean already = a != null && line != null && num(a, "Line") == num(line, "ExpID") && num(a, "Slot") == slot;
        if (line == null || a == null || !ownEditable(s, line) || num(a, "Owner") != num(s.acting, "UserId")
                || (slot != 1 && slot != 2) || (!already && (num(a, "Line") != 0 || slotHolder(line, slot) != null))) {
            return sent(false, s.t("The attachment can't be linked to this line.", "Bilaget kan ikke knyttes til denne linje."), 0);
        }
        a.addProperty("Line", num(line, "ExpID"));
        a.addProperty("Slot", slot);
        return sent(true, s.t("The attachment was linked.", "Bilaget blev knyttet til linjen."), num(a, "Id"));
    }

    /**
     * 114: stores ExpAllowance (and Comments as the line notes) on line InvLineId; the line's amount
     * and total become the allowance's calculated total, as reply 14 gives it.
     */
    private JsonObject saveAllowance(Session s) {
        JsonObject line = findLine(num(s.in, "InvLineId"));
        if (line == null || !ownEditable(s, line) || !s.in.has("ExpAllowance") || !s.in.get("ExpAllowance").isJsonObject()) {
            return sent(false, s.t("The allowance was not saved.", "Godtgørelsen blev ikke gemt."), 0);
        }
        line.add("Allowance", s.in.getAsJsonObject("ExpAllowance").deepCopy());
        takeAllowanceTotal(s, line, allowance(s));
        if (s.in.has("Comments")) {
            line.addProperty("LineNots", str(s.in, "Comments"));
        }
        return sent(true, s.t("The allowance was saved.", "Godtgørelsen blev gemt."), num(line, "ExpID"));
    }

    /** Gives line the allowance's calculated total as its amount and total. */
    private void takeAllowanceTotal(Session s, JsonObject line, JsonObject allowance) {
        BigDecimal total = parseAmount(str(allowance, "CalcTot"), s.da);
        line.addProperty("amount", total);
        line.addProperty("total", total);
    }

    /** 115: adds Token (from DeviceName) to the session user, or drops it with Remove. */
    private JsonObject pushToken(Session s) {
        JsonArray tokens = s.user.getAsJsonArray("Tokens");
        String token = str(s.in, "Token");
        for (int i = tokens.size() - 1; i >= 0; i--) {
            if (str(tokens.get(i).getAsJsonObject(), "Token").equals(token)) {
                tokens.remove(i);
            }
        }
        if (bool(s.in, "Remove")) {
            return sent(true, s.t("Notifications are off for this device.", "Notifikationer er slået fra for denne enhed."), 0);
        }
        if (token.isEmpty()) {
            return sent(false, s.t("No device token was sent.", "Der blev ikke sendt et enhedsid."), 0);
        }
        // The token is only kept in the user's list. Nothing in this stub sends a notification,
        // though the reply says notifications are on.
        JsonObject entry = new JsonObject();
        entry.addProperty("Token", token);
        entry.addProperty("DeviceName", str(s.in, "DeviceName"));
        tokens.add(entry);
        return sent(true, s.t("Notifications are on for this device.", "Notifikationer er slået til for denne enhed."), tokens.size());
    }

    /** 117: deletes the rejected document InvId with the reason Comments; its log keeps the deletion. */
    private JsonObject deleteDocument(Session s) {
        JsonObject doc = document(num(s.in, "InvId"));
        if (doc == null || num(doc, "Owner") != num(s.acting, "UserId") || num(doc, "Status") != 12) {
            return sent(false, s.t("Only a rejected expense can be deleted.", "Kun et afvist udlæg kan slettes."), 0);
        }
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (num(lines.get(i).getAsJsonObject(), "InvId") == num(doc, "InvId")) {
                removeLine(lines.get(i).getAsJsonObject());
            }
        }
        // The document record stays in the list with status 99, so only its lines are removed.
        doc.addProperty("Status", 99);
        doc.addProperty("Reason", str(s.in, "Comments"));
        log(doc, "Deleted by " + str(s.user, "Name") + ": " + str(s.in, "Comments"));
        return sent(true, s.t("The expense was deleted.", "Udlægget blev slettet."), num(doc, "InvId"));
    }

    // ---------------------------------------------------------------- 13/*: dimensions and ledger

    /** 107: the values of header DimHeader under parent value PDimId, fitting LedgerAcc, matching searchText. */
    private JsonObject dimensionValues(Session s) {
        String headerCode = str(s.in, "DimHeader");
        int parent = str(s.in, "PHC").isEmpty() ? 0 : num(s.in, "PDimId");
        int fixed = fixedDim(str(s.in, "LedgerAcc"), headerCode);
        String text = searchText(s.in);
        JsonArray list = new JsonArray();
        for (JsonElement e : company.getAsJsonArray("DimValues")) {
            JsonObject value = e.getAsJsonObject();
            if (str(value, "Header").equals(headerCode) && (parent <= 0 || num(value, "Parent") == 0 || num(value, "Parent") == parent)
                    && (fixed == 0 || num(value, "Id") == fixed) && (text.isEmpty() || matches(text, str(value, "Code"), str(value, "Text")))) {
                list.add(dimEntry(value, false));
            }
        }
        return actions(list, new JsonArray());
    }

    /** 108: the ledger accounts matching searchText. */
    private JsonObject ledgerAccounts(Session s) {
        String text = searchText(s.in);
        JsonArray list = new JsonArray();
        int i = 0;
        for (JsonElement e : company.getAsJsonArray("LedgerAccounts")) {
            JsonObject account = e.getAsJsonObject();
            i++;
            if (text.isEmpty() || matches(text, str(account, "No"), str(account, "Name"))) {
                JsonObject entry = accEntry(str(account, "No"));
                entry.addProperty("DefDimIdVal", i);
                list.add(entry);
            }
        }
        return actions(list, new JsonArray());
    }

    /** 109: value SelDimId picked on line InvLineId: its child headers get their defaults or are reset. */
    private JsonObject dimensionPicked(Session s) {
        JsonObject value = dimValue(num(s.in, "SelDimId"));
        if (value == null) {
            return actions(null, null);
        }
        JsonObject line = findLine(num(s.in, "InvLineId"));
        JsonObject dims = line != null && ownEditable(s, line) ? line.getAsJsonObject("Dims") : null;
        if (dims != null) {
            dims.addProperty(str(value, "Header"), num(value, "Id"));
        }
        JsonArray list = new JsonArray();
        JsonArray resets = new JsonArray();
        for (JsonElement e : company.getAsJsonArray("DimHeaders")) {
            String child = str(e.getAsJsonObject(), "Headercode");
            if (!str(e.getAsJsonObject(), "ParentHeadercode").equals(str(value, "Header"))) {
                continue;
            }
            JsonObject def = defaultValue(child, num(value, "Id"));
            JsonObject current = dims != null && dims.has(child) ? dimValue(dims.get(child).getAsInt()) : null;
            if (def != null) {
                list.add(dimEntry(def, false));
                if (dims != null) {
                    dims.addProperty(child, num(def, "Id"));
                }
            } else if (current == null || (num(current, "Parent") != 0 && num(current, "Parent") != num(value, "Id"))) {
                resets.add(reset(child, false));
                if (dims != null) {
                    dims.remove(child);
                }
            }
        }
        if (!str(value, "DefLedger").isEmpty()) {
            list.add(accEntry(str(value, "DefLedger")));
            if (dims != null) {
                line.addProperty("LedgerAcc", str(value, "DefLedger"));
            }
        }
        return actions(list, resets);
    }

    /** 110: ledger account LedgerAcc picked on line InvLineId: its fixed dimensions, and headers 3/4. */
    private JsonObject ledgerPicked(Session s) {
        JsonObject account = ledgerAccount(str(s.in, "LedgerAcc"));
        if (account == null) {
            return actions(null, null);
        }
        JsonObject line = findLine(num(s.in, "InvLineId"));
        JsonObject dims = line != null && ownEditable(s, line) ? line.getAsJsonObject("Dims") : null;
        if (dims != null) {
            line.addProperty("LedgerAcc", str(account, "No"));
        }
        JsonArray list = new JsonArray();
        JsonArray resets = new JsonArray();
        boolean combine = bool(company.getAsJsonObject("Flags"), "IsLedger_DimHdr_3n4_Combine_Allow");
        for (JsonElement e : company.getAsJsonArray("DimHeaders")) {
            String header = str(e.getAsJsonObject(), "Headercode");
            JsonObject fixed = dimValue(fixedDim(str(account, "No"), header));
            if (fixed != null) {
                list.add(dimEntry(fixed, true));
                if (dims != null) {
                    dims.addProperty(header, num(fixed, "Id"));
                }
            } else if (!combine && (header.equals("3") || header.equals("4"))) {
                resets.add(reset(header, true));
                if (dims != null) {
                    dims.remove(header);
                }
            }
        }
        return actions(list, resets);
    }

    private JsonObject actions(JsonArray list, JsonArray resets) {
        JsonObject out = new JsonObject();
        out.addProperty("Status", list != null);
        out.addProperty("Msg", list != null ? "" : "Unknown value");
        out.add("DimList", list == null ? new JsonArray() : list);
        out.add("ResetList", resets == null ? new JsonArray() : resets);
        return out;
    }

    private JsonObject dimEntry(JsonObject value, boolean locked) {
        JsonObject entry = new JsonObject();
        entry.addProperty("Type", "dim");
        entry.addProperty("Headercode", str(value, "Header"));
        entry.addProperty("DefDimIdVal", num(value, "Id"));
        entry.addProperty("DefDimVal", str(value, "Code"));
        entry.addProperty("DefDimText", str(value, "Text"));
        entry.addProperty("Locked", locked);
        entry.addProperty("LedgerAcc", "");
        entry.addProperty("DefLedgerAcc", str(value, "DefLedger"));
        return entry;
    }

    private JsonObject accEntry(String accountNo) {
        JsonObject account = ledgerAccount(accountNo);
        JsonObject entry = new JsonObject();
        entry.addProperty("Type", "acc");
        entry.addProperty("Headercode", "");
        entry.addProperty("DefDimIdVal", 0);
        entry.addProperty("DefDimVal", accountNo);
        entry.addProperty("DefDimText", account == null ? accountNo : accountNo + " " + str(account, "Name"));
        entry.addProperty("Locked", false);
        entry.addProperty("LedgerAcc", accountNo);
        entry.addProperty("DefLedgerAcc", "");
        return entry;
    }

    private static JsonObject reset(String header, boolean disabled) {
        JsonObject entry = new JsonObject();
        entry.addProperty("Headercode", header);
        entry.addProperty("Disabled", disabled);
        return entry;
    }

    // ---------------------------------------------------------------- building replies

    private JsonObject lineJson(JsonObject line, Session s, boolean withDims) {
        JsonObject doc = document(num(line, "InvId"));
        JsonObject type = expenseType(str(line, "Costtype"));
        JsonObject out = new JsonObject();
        out.addProperty("ExpID", num(line, "ExpID"));
        out.addProperty("InvId", num(line, "InvId"));
        out.addProperty("NAvidOCDoCNo", doc == null ? 0 : num(doc, "DocNo"));
        out.addProperty("PartialStatus", num(line, "PartialStatus"));
        JsonObject first = slotHolder(line, 1);
        JsonObject second = slotHolder(line, 2);
        out.addProperty("AttachmendId", first == null ? 0 : num(first, "Id"));
        out.addProperty("AttachmendId2", second == null ? 0 : num(second, "Id"));
        out.addProperty("Costtype", str(line, "Costtype"));
        out.addProperty("CosttypeStr", type == null ? "" : str(type, "text"));
        out.addProperty("ExchangeRate", amount(dec(line, "ExchangeRate"), s.da));
        out.addProperty("ExpPayMethodId", num(line, "ExpPayMethodId"));
        JsonObject card = null;
        for (JsonElement e : company.getAsJsonArray("Cards")) {
            card = num(e.getAsJsonObject(), "Id") == num(line, "ExpPayMethodId") ? e.getAsJsonObject() : card;
        }
        out.addProperty("ExpPayMethodStr", card == null ? "" : str(card, "CardTitle"));
        out.addProperty("ExpPayTypeId", num(line, "ExpPayTypeId"));
        out.addProperty("ISEuroCardLine", bool(line, "ISEuroCardLine"));
        out.addProperty("ISReadytoSubmit", ready(line));
        out.addProperty("ISTransational", bool(line, "ISTransational"));
        out.addProperty("InvLineAllowanceId", line.has("Allowance") ? num(line, "ExpID") : 0);
        out.addProperty("LedgerAcc", str(line, "LedgerAcc"));
        out.addProperty("LineNots", str(line, "LineNots"));
        out.add("AttNotes", doc == null ? new JsonArray() : notes(doc, s.da));
        out.addProperty("MarkInvoice", bool(line, "MarkInvoice"));
        out.addProperty("MarkInvoiceValue", num(line, "MarkInvoiceValue"));
        out.addProperty("OwnKm", amount(dec(line, "OwnKm"), s.da));
        out.addProperty("PaymentMethod", str(line, "PaymentMethod"));
        String payment = "";
        for (JsonElement e : company.getAsJsonArray("PaymentMethods")) {
            payment = str(e.getAsJsonObject(), "Key").equals(str(line, "PaymentMethod")) ? str(e.getAsJsonObject(), "Val") : payment;
        }
        out.addProperty("PaymentMethodstr", payment);
        out.addProperty("Qty", amount(dec(line, "Qty"), s.da));
        out.addProperty("TravelId", num(line, "TravelId"));
        out.addProperty("amount", amount(dec(line, "amount"), s.da));
        out.addProperty("currency", str(line, "currency"));
        out.addProperty("date", formatDate(parseDate(str(line, "date")), s.da));
        out.addProperty("description", str(line, "description"));
        out.addProperty("total", amount(dec(line, "total"), s.da));
        out.addProperty("user", doc == null ? str(s.acting, "Name") : str(user(num(doc, "Owner")), "Name"));
        if (withDims) {
            JsonArray dimList = new JsonArray();
            for (Map.Entry<String, JsonElement> dim : line.getAsJsonObject("Dims").entrySet()) {
                JsonObject value = dimValue(dim.getValue().getAsInt());
                if (value != null) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("Headercode", dim.getKey());
                    entry.addProperty("DefDimIdVal", num(value, "Id"));
                    entry.addProperty("DefDimVal", str(value, "Code"));
                    entry.addProperty("DefDimText", str(value, "Text"));
                    dimList.add(entry);
                }
            }
            out.add("DimList", dimList);
        }
        return out;
    }

    /** A line can be submitted when its data, receipt, notes and required dimensions are all there. */
    private boolean ready(JsonObject line) {
        JsonObject type = expenseType(str(line, "Costtype"));
        if (type == null || parseDate(str(line, "date")) == null || str(line, "currency").isEmpty()
                || dec(line, "amount").signum() == 0) {
            return false;
        }
        if (bool(type, "ReceiptReq") && slotHolder(line, 1) == null && slotHolder(line, 2) == null) {
            return false;
        }
        if (bool(type, "NotesReq") && str(line, "LineNots").trim().isEmpty()) {
            return false;
        }
        for (JsonElement e : company.getAsJsonArray("DimHeaders")) {
            if (bool(e.getAsJsonObject(), "IsMandatory") && !line.getAsJsonObject("Dims").has(str(e.getAsJsonObject(), "Headercode"))) {
                return false;
            }
        }
        return true;
    }

    private JsonObject attachmentJson(JsonObject a) {
        JsonObject out = new JsonObject();
        out.addProperty("FileName", str(a, "FileName"));
        out.addProperty("FileExt", str(a, "FileExt"));
        out.addProperty("AttachmendId", num(a, "Id"));
        JsonArray bytes = new JsonArray();
        for (byte b : Base64.getDecoder().decode(str(a, "Data"))) {
            bytes.add(b & 0xff);
        }
        out.add("ImageFile", bytes);
        return out;
    }

    private JsonArray notes(JsonObject doc, boolean da) {
        JsonArray out = new JsonArray();
        for (JsonElement e : doc.getAsJsonArray("Notes")) {
            JsonObject note = new JsonObject();
            note.addProperty("Name", str(e.getAsJsonObject(), "Name"));
            note.addProperty("Date", formatDateTime(str(e.getAsJsonObject(), "Date"), da));
            note.addProperty("Text", str(e.getAsJsonObject(), "Text"));
            out.add(note);
        }
        return out;
    }

    private JsonObject logEntry(String when, String text, boolean da) {
        JsonObject entry = new JsonObject();
        entry.addProperty("LogDate", formatDateTime(when, da));
        entry.addProperty("LogDesc", text);
        return entry;
    }

    private static void log(JsonObject doc, String text) {
        JsonObject entry = new JsonObject();
        entry.addProperty("LogDate", LocalDateTime.now().withSecond(0).withNano(0).toString());
        entry.addProperty("LogDesc", text);
        doc.getAsJsonArray("Log").add(entry);
    }

    private static JsonObject sent(boolean status, String msg, int id) {
        JsonObject out = new JsonObject();
        out.addProperty("Status", status);
        out.addProperty("Msg", msg);
        out.addProperty("Id", id);
        return out;
    }

    private static JsonObject keyVal(String key, String val, String dataVal) {
        JsonObject out = new JsonObject();
        out.addProperty("Key", key);
        out.addProperty("Val", val);
        out.addProperty("DataVal", dataVal);
        return out;
    }

    private String statusText(int status, Session s) {
        switch (status) {
            case 0: return s.t("Draft", "Kladde");
            case 12: return s.t("Rejected", "Afvist");
            case 99: return s.t("Deleted", "Slettet");
            default: return s.t("Submitted", "Indsendt");
        }
    }

    // ---------------------------------------------------------------- state look-ups

    private JsonObject user(int id) {
        for (JsonElement e : users) {
            if (num(e.getAsJsonObject(), "UserId") == id) {
                return e.getAsJsonObject();
            }
        }
        throw new HttpError(403, "unknown user " + id);
    }

    private JsonObject document(int id) {
        for (JsonElement e : documents) {
            if (num(e.getAsJsonObject(), "InvId") == id && id > 0) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject ownDocument(Session s, int id) {
        JsonObject doc = document(id);
        if (doc == null || num(doc, "Owner") != num(s.acting, "UserId")) {
            throw new HttpError(404, "no document " + id);
        }
        return doc;
    }

    private JsonObject findLine(int id) {
        return find(lines, "ExpID", id);
    }

    private JsonObject findAttachment(int id) {
        return find(attachments, "Id", id);
    }

    private static JsonObject find(JsonArray list, String key, int id) {
        for (JsonElement e : list) {
            if (id > 0 && num(e.getAsJsonObject(), key) == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int nextId(JsonArray list, String key) {
        int max = 0;
        for (JsonElement e : list) {
            max = Math.max(max, num(e.getAsJsonObject(), key));
        }
        return max + 1;
    }

    /** The line belongs to the acting user and is still open (draft 0 or rejected 12). */
    private boolean ownEditable(Session s, JsonObject line) {
        JsonObject doc = document(num(line, "InvId"));
        return doc != null && num(doc, "Owner") == num(s.acting, "UserId") && editable(line);
    }

    private static boolean editable(JsonObject line) {
        return num(line, "PartialStatus") == 0 || num(line, "PartialStatus") == 12;
    }

    private void removeLine(JsonObject line) {
        for (JsonElement e : attachments) {
            if (num(e.getAsJsonObject(), "Line") == num(line, "ExpID")) {
                e.getAsJsonObject().addProperty("Line", 0);
                e.getAsJsonObject().addProperty("Slot", 0);
            }
        }
        lines.remove(line);
    }

    private JsonObject slotHolder(JsonObject line, int slot) {
        for (JsonElement e : attachments) {
            if (num(e.getAsJsonObject(), "Line") == num(line, "ExpID") && num(e.getAsJsonObject(), "Slot") == slot) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject expenseType(String code) {
        for (JsonElement e : company.getAsJsonArray("ExpenseTypes")) {
            if (str(e.getAsJsonObject(), "code").equalsIgnoreCase(code)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A header by its header code or its code (as the DimStr of a save names it). */
    private JsonObject dimHeader(String code) {
        for (JsonElement e : company.getAsJsonArray("DimHeaders")) {
            if (str(e.getAsJsonObject(), "Code").equalsIgnoreCase(code) || str(e.getAsJsonObject(), "Headercode").equals(code)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject dimValue(int id) {
        return find(company.getAsJsonArray("DimValues"), "Id", id);
    }

    private JsonObject dimValueByText(String header, String text) {
        for (JsonElement e : company.getAsJsonArray("DimValues")) {
            JsonObject value = e.getAsJsonObject();
            if (str(value, "Header").equals(header) && (str(value, "Text").equalsIgnoreCase(text) || str(value, "Code").equalsIgnoreCase(text))) {
                return value;
            }
        }
        return null;
    }

    /** The default value of a header under parent value parent (0: a value without parent). */
    private JsonObject defaultValue(String header, int parent) {
        for (JsonElement e : company.getAsJsonArray("DimValues")) {
            JsonObject value = e.getAsJsonObject();
            if (str(value, "Header").equals(header) && bool(value, "Default") && num(value, "Parent") == parent) {
                return value;
            }
        }
        return null;
    }

    private JsonObject ledgerAccount(String no) {
        for (JsonElement e : company.getAsJsonArray("LedgerAccounts")) {
            if (!no.isEmpty() && str(e.getAsJsonObject(), "No").equals(no.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The value a ledger account fixes for a header, 0 if none. */
    private int fixedDim(String accountNo, String header) {
        JsonObject account = ledgerAccount(accountNo);
        if (account != null && account.has("Dims")) {
            for (JsonElement e : account.getAsJsonArray("Dims")) {
                if (str(e.getAsJsonObject(), "Header").equals(header)) {
                    return num(e.getAsJsonObject(), "ValueId");
                }
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------- values

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        try {
            return o == null || !o.has(key) || !o.get(key).isJsonPrimitive() ? 0 : o.get(key).getAsInt();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static BigDecimal dec(JsonObject o, String key) {
        try {
            return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsBigDecimal() : BigDecimal.ZERO;
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() && o.get(key).getAsBoolean();
    }

    private static boolean contains(JsonArray ids, int id) {
        for (JsonElement e : ids) {
            if (e.getAsInt() == id) {
                return true;
            }
        }
        return false;
    }

    /** The search text, with blank and the app's "null" meaning no filter. */
    private static String searchText(JsonObject in) {
        String text = str(in, "searchText").trim();
        return text.equalsIgnoreCase("null") ? "" : text.toLowerCase(Locale.ROOT);
    }

    private static boolean matches(String text, String... fields) {
        for (String field : fields) {
            if (field.toLowerCase(Locale.ROOT).contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** An amount as the user's language writes it: da 1.234,50, en 1,234.50. */
    private static String amount(BigDecimal value, boolean da) {
        DecimalFormat format = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(da ? new Locale("da", "DK") : Locale.US));
        return format.format(value);
    }

    private static BigDecimal parseAmount(String text, boolean da) {
        String plain = da ? text.replace(".", "").replace(",", ".") : text.replace(",", "");
        try {
            return plain.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(plain.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** Reads yyyy-MM-dd, dd-MM-yyyy (da) or MM/dd/yyyy (en); null if none fits. */
    private static LocalDate parseDate(String text) {
        for (String pattern : new String[]{"yyyy-MM-dd", "dd-MM-yyyy", "MM/dd/yyyy"}) {
            try {
                return LocalDate.parse(text.trim(), DateTimeFormatter.ofPattern(pattern));
            } catch (RuntimeException e) {
                // next pattern
            }
        }
        return null;
    }

    private static String formatDate(LocalDate date, boolean da) {
        return date == null ? "" : date.format(DateTimeFormatter.ofPattern(da ? "dd-MM-yyyy" : "MM/dd/yyyy"));
    }

    private static String formatDateTime(String iso, boolean da) {
        try {
            LocalDateTime when = LocalDateTime.parse(iso);
            return formatDate(when.toLocalDate(), da) + " " + when.format(DateTimeFormatter.ofPattern("HH:mm"));
        } catch (RuntimeException e) {
            return iso;
        }
    }

    private static LocalDateTime dateTime(String date, String hour, String minute) {
        LocalDate day = parseDate(date);
        try {
            return day == null ? null : day.atTime(Integer.parseInt(hour.trim()), Integer.parseInt(minute.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
