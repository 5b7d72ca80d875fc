/*
 * Builds, once when the class loads, the addresses the app talks to: REST endpoints, the KYC image
 * folder, the legal pages, a web view page and the exchange socket. Every base address goes
 * through local, so one system property can point them all at another server. Index 0 of that
 * property serves the HTTP addresses and index 1 the socket. The fields are public and static, so
 * code reads them without an instance.
 */
package AllUrls;

import communication.ServerHandler;

public class AllUrls {

    public static ServerHandler hnd;

    /**
     * The setting -Dvelvaria.server=HTTP_ADDRESS,SOCKET_ADDRESS (e.g.
     * "http://127.0.0.1:8089,http://127.0.0.1:8090") points the app at another server: the address
     * at index part replaces the url's scheme and host. Unset, the url stays as it is.
     */
    private static String local(String url, int part) {
        String server = System.getProperty("velvaria.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        return server.split(",")[part].trim() + url.replaceFirst("^[a-z]+://[^/]*", "");
    }

    /** The exchange server's socket (live prices and balances), opened by SocketHandler. */
    public static String socketUrl = local("http://demo-server.example:3000", 1);

    /**
     * Static fields initialise top to bottom, so this must stay above every field built from it.
     */
    private static String newBaseUrl = local("https://walletapp.example/exchange/v1/", 0);


    public static String login = newBaseUrl + "login";
    public static String oxy_signup = newBaseUrl + "oxy_signup";
    public static String signup = newBaseUrl + "signup";
    public static String forgot_password = newBaseUrl + "forgot_password";
    public static String get_userdata = newBaseUrl + "get_userdata";
    public static String get_current_currency_rate = newBaseUrl + "get_current_currency_rate";
    public static String get_btc_transactions = newBaseUrl + "get_transactions";
    public static String upload_document_post = newBaseUrl + "upload_document";
    public static String update_kyc = newBaseUrl + "update_kyc";
    public static String update_bank_details = newBaseUrl + "update_bank_details";
    public static String imagePath = local("https://walletapp.example/exchange/resources/kyc/", 0);
    public static String hit_order_btc = newBaseUrl + "hit_order_btc";
    public static String send_btc = newBaseUrl + "send_btc";
    public static String deposit_request = newBaseUrl + "deposit_request";
    public static String withdraw_request = newBaseUrl + "withdraw_request";
    public static String get_orders = newBaseUrl + "get_orders";
    public static String change_password = newBaseUrl + "change_password";
    public static String terms_and_conditions = local("http://www.walletapp.example/terms_condition.php", 0);
    public static String privacy_policies = local("http://www.walletapp.example/privacy_policy.php", 0);
    public static String oxyWebView;
    private static String webViewUrl = local("http://demo-server.example/oxy_exchange", 0);


    static {

        oxyWebView = webViewUrl + "/cron/exchange/";

    }
}
