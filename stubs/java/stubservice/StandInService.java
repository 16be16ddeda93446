// Stand-in for the maker's SOAP web service (AppService.asmx and OtherService.asmx), listening on
// this machine where CommonSettingGeSe.getURL() points. It reads the SOAP 1.2 request that
// BasePage.soapRequestdata builds and answers with a SOAP envelope holding
// {"MRRESP":{"STCODE":..,"STMSG":..}}, computed from the request, the data file
// stubs/service-data.json and the state it keeps per member mobile number. It does not
// authenticate; signIn() stands in for the missing sign-in.
package stubservice;

import com.allmodulelib.BeansLib.CommonSettingGeSe;
import com.allmodulelib.BeansLib.ResponseString;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInService {
    private static final int FAULT = 2;
    private static final String[] ONBOARD_FIELDS = {"FNAME", "LNAME", "GEN", "MNO", "FRNM", "ADD", "STTID", "CITY",
            "PCODE", "ANO", "PAN", "PANNM", "PANDOB", "EML"};
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, JSONObject> members = new HashMap<>();
    private static JSONObject data;
    private static HttpServer server;

    /**
     * Starts the service once; when the port is already served, that service answers.
     */
    public static synchronized void start() throws Exception {
        if (data != null) {
            return;
        }
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/service-data.json")), StandardCharsets.UTF_8));
        URI uri = URI.create(CommonSettingGeSe.getURL());
        try {
            server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
            server.createContext("/", StandInService::handle);
            server.start();
        } catch (BindException alreadyServed) {
            System.out.println("Service already listening at " + uri);
        }
    }

    /**
     * Fills ResponseString as the sign-in would, for the data file's first member.
     */
    public static void signIn() throws Exception {
        JSONObject m = data.getJSONArray("members").getJSONObject(0);
        ResponseString.setMobno(m.getString("MOBILENO"));
        ResponseString.setSmspwd(m.getString("SMSPWD"));
        ResponseString.setFirm(m.getString("FIRM"));
        ResponseString.setFirstName(m.getString("FNAME"));
        ResponseString.setLastName(m.getString("LNAME"));
        ResponseString.setFirmEmail(m.getString("EMAIL"));
        ResponseString.setFirmAddress(m.getString("ADDRESS"));
        ResponseString.setFirmCity(m.getString("CITY"));
        ResponseString.setPincode(m.getString("PINCODE"));
        ResponseString.setAadharNo(m.getString("AADHAR"));
        ResponseString.setPanCardNo(m.getString("PAN"));
        ResponseString.setStateID(m.getInt("STATEID"));
        ResponseString.setBal(m.getString("BALANCE"));
        ResponseString.setMemberType(m.getString("MEMBERTYPE"));
        ResponseString.setRTLevel(m.getString("RTLEVEL"));
        ResponseString.setNotifyKey(m.getString("NOTIFYKEY"));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // Only a body written with the literal soap12 prefix and no whitespace between the Body,
        // method and sRequest tags is matched; a real SOAP 1.2 service parses the XML, so any
        // prefix bound to the envelope namespace would do.
        Matcher soap = Pattern.compile("<soap12:Body><(\\w+)[^>]*><sRequest>(.*?)</sRequest>", Pattern.DOTALL).matcher(body);
        if (!soap.find()) {
            send(exchange, 400, "Bad SOAP request");
            return;
        }
        String method = soap.group(1);
        String request = unescape(soap.group(2));
        String json;
        try {
            json = new JSONObject().put("MRRESP", answer(method, request)).toString();
        } catch (Exception e) {
            // A failure goes out as plain text under a SOAP content type, not as the SOAP Fault
            // envelope that a SOAP 1.2 service returns.
            send(exchange, 500, "Service fault: " + e);
            return;
        }
        // Inside the XML the JSON keeps no markup characters; the JSON escapes read back the same.
        json = json.replace("&", "\\u0026").replace("<", "\\u003c").replace(">", "\\u003e");
        send(exchange, 200, "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">"
                + "<soap:Body><" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + json
                + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>");
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String field(String request, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(request);
        return m.find() ? unescape(m.group(1).trim()) : "";
    }

    /**
     * Only these five entity references are turned back; numeric character references and CDATA
     * sections, which an XML parser would decode, stay as written.
     */
    private static String unescape(String xmlText) {
        return xmlText.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }

    private static JSONObject reply(int code, Object message) throws Exception {
        return new JSONObject().put("STCODE", code).put("STMSG", message);
    }

    /**
     * The member's state, made on first use from the data file's member of that number, or from
     * its newMember defaults.
     */
    private static synchronized JSONObject member(String mobile) throws Exception {
        if (!members.containsKey(mobile)) {
            JSONObject made = new JSONObject(data.getJSONObject("newMember").toString()).put("MOBILENO", mobile);
            for (int i = 0; i < data.getJSONArray("members").length(); i++) {
                JSONObject known = data.getJSONArray("members").getJSONObject(i);
                if (known.getString("MOBILENO").equals(mobile)) {
                    made = new JSONObject(known.toString());
                }
            }
            members.put(mobile, made);
        }
        return members.get(mobile);
    }

    private static JSONObject answer(String method, String request) throws Exception {
        String mobile = field(request, "MOBILENO");
        if (mobile.isEmpty()) {
            return reply(FAULT, "Member not signed in");
        }
        JSONObject member = member(mobile);
        switch (method) {
            case "GetNewsList":
                return reply(0, data.getString("news"));
            case "GetServiceList":
                return reply(0, data.getJSONArray("services"));
            case "GetMemberList":
                return reply(0, data.getJSONArray("memberList"));
            case "GetStateList":
                return reply(0, data.getJSONArray("states"));
            case "GetAppVersion":
                return reply(0, String.valueOf(data.getInt("appVersion")));
            case "GetBalance":
                return reply(0, member.getString("BALANCE"));
            case "GetLastRechargeStatus":
                return reply(0, member.getString("LASTRECHARGE"));
            case "NWLA_GetAccessKey":
                return reply(0, "Success").put("SESSIONID", UUID.randomUUID().toString())
                        .put("ACCESSKEY", UUID.randomUUID().toString().replace("-", "")).put("ACCESSTO", "300");
            case "NPP_UPIATMKYCStatus":
                if (!member.optBoolean("ONBOARDED")) {
                    return reply(4, "Merchant onboarding pending");
                }
                if (!member.optBoolean("KYC")) {
                    return reply(0, new JSONObject().put("PIDWADH", member.getString("PIDWADH")).put("REFKEY", member.getString("REFKEY")));
                }
                return reply(1, "KYC completed");
            case "NPP_UPIATMMerchantOnboard":
                return onboard(member, request);
            case "NPP_UPIATMKYC":
                return kyc(member, field(request, "PID"));
            case "NPP_UPIATMGenerateQR":
                return generateQr(member, field(request, "CMOBNO"), field(request, "AMOUNT"));
            default:
                return reply(FAULT, "Unknown web method " + method);
        }
    }

    private static JSONObject onboard(JSONObject member, String request) throws Exception {
        JSONObject merchant = new JSONObject();
        for (String tag : ONBOARD_FIELDS) {
            String value = field(request, tag);
            if (value.isEmpty()) {
                return reply(FAULT, tag + " is required");
            }
            merchant.put(tag, value);
        }
        byte[] wadh = new byte[32];
        random.nextBytes(wadh);
        member.put("MERCHANT", merchant).put("ONBOARDED", true)
                .put("PIDWADH", Base64.getEncoder().encodeToString(wadh))
                .put("REFKEY", "RK" + Math.abs(random.nextLong()));
        return reply(0, "Merchant onboarded successfully");
    }

    private static JSONObject kyc(JSONObject member, String pid) throws Exception {
        if (!member.optBoolean("ONBOARDED")) {
            return reply(FAULT, "Merchant not onboarded");
        }
        String pidXml;
        try {
            pidXml = new String(Base64.getDecoder().decode(pid), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return reply(FAULT, "Invalid PID data");
        }
        Matcher resp = Pattern.compile("<Resp\\b[^>]*\\berrCode=\"([^\"]*)\"").matcher(pidXml);
        if (!resp.find()) {
            return reply(FAULT, "Invalid PID data");
        }
        if (!resp.group(1).equals("0")) {
            return reply(FAULT, "KYC failed, error code " + resp.group(1));
        }
        member.put("KYC", true);
        return reply(0, "KYC completed successfully");
    }

    private static JSONObject generateQr(JSONObject member, String customerMobile, String amount) throws Exception {
        if (!member.optBoolean("KYC")) {
            return reply(FAULT, "Complete KYC before collecting cash");
        }
        BigDecimal total;
        try {
            total = new BigDecimal(amount).setScale(2);
        } catch (ArithmeticException | NumberFormatException e) {
            return reply(FAULT, "Invalid amount");
        }
        String payee = "pa=brarotra." + member.getString("MOBILENO") + "@upi$$pn="
                + URLEncoder.encode(member.getJSONObject("MERCHANT").getString("FRNM"), "UTF-8");
        long now = System.currentTimeMillis();
        String expires = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(now + 5 * 60 * 1000));
        return reply(0, new JSONObject()
                .put("QRSTR", "upi://pay?" + payee + "$$am=" + total.toPlainString() + "$$cu=INR$$tr=UC" + now + "$$tn=" + customerMobile)
                .put("QRMSTR", "upi://pay?" + payee + "$$cu=INR")
                .put("QREXP", "300")
                .put("QREXPDATE", expires)
                .put("TMODE", "UPI")
                .put("TOTALAMT", total.toPlainString()));
    }
}
