/*
 * Covers the branches behind the wallet screens rather than their main flows. Users are made and
 * funded through WalletTest's static helpers and direct server posts, then screens are opened on a
 * dashboard and read back through their views, waiting for replies where they arrive later. Some
 * tests call MainDashboard methods directly: the eleven modes of getCurrencyRte, roundOff,
 * roundOffnew and getResizedBitmap. The private helpers at the end count progress dialogs over a
 * stretch of simulated time, fetch a user's history, lay out any adapter in a fresh list and check
 * tab colours.
 */
package com.velvaria;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import AllUrls.AllUrls;

import adapters.AdapterTransactionHistory;

import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URI;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import communication.TransparentProgressDialog;

import fragments.BuyFragments;
import fragments.MainDashBoardFrg;
import fragments.ReceiveBtcFrg;
import fragments.SellFragments;
import fragments.SendBtcFrag;
import fragments.TransactionHistoryFrg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules, branches and error paths the wallet jobs rest on. */
public class WalletRulesTest extends AppHost {

    /**
     * Calls getCurrencyRte once for each mode from 0 to 10, each with its own fresh views, so a
     * reply can only write into the views of its own call; the user holds 79800 INR and 0.01 BTC
     * after buying at 2000000.
     */
    @Test
    public void eachCurrencyRateModeFillsItsOwnViews() throws Exception {
        JSONObject u = WalletTest.funded("100000", "0.01");
        String address = WalletTest.rates(u).getJSONObject("address").getString("address");
        String name = u.getString("username");
        MainDashboard md = dashboard(u);
        TextView[] a = new TextView[11], b = new TextView[11], c = new TextView[11];
        EditText[] e = new EditText[11];
        ImageView[] q = new ImageView[11];
        for (int m = 0; m <= 10; m++) {
            a[m] = new TextView(md);
            b[m] = new TextView(md);
            c[m] = new TextView(md);
            e[m] = new EditText(md);
            q[m] = new ImageView(md);
            md.getCurrencyRte(a[m], b[m], c[m], q[m], m, e[m]);
        }
        // A mode counts as answered once either of its first two views has text; every row of want
        // has at least one of these non-empty, mode 2 for example only the address.
        until("every mode's reply", () -> {
            for (int m = 0; m <= 10; m++) {
                if (text(a[m]).isEmpty() && text(b[m]).isEmpty()) return false;
            }
            return true;
        });
        // mode: txtAddress, mybtcAmt, totalruppes (null: not checked), receivingAddress, QR
        Object[][] want = {
                {address, "0.01000000", "20000.0", address, true},
                {"", "0.01000000", "20000.0", "", false},
                {address, "", "", "", true},
                {address, "BTC :0.01000000", null, "Estimated Fee :0.0005", false},
                {"", "₹ 79800", "", "", false},
                {"", "0.01000000", "", "", false},
                {"1 BTC = ₹  2000000", "₹ 79800", "", "Estimated Fee :1 %", false},
                {"", "0.01000000", "", "", false},
                {"1 BTC = ₹  1950000", "BTC 0.01", "", "Fee Charges :1 %", false},
                {"REFERRAL CODE : " + name, "You have referred 0 users so far. Share your referral code " + name
                        + " to invite more.", "", "", true},
                {address, "", "", "", true}};
        // Rows of want follow the mode index; a null third entry skips the total check, and only
        // mode 3 uses it.
        for (int m = 0; m <= 10; m++) {
            // Mode 0's total of 20000.0 is 0.01 BTC × 2000000, and mode 4's ₹ 79800 is the 100000
            // deposit less the 20200 the buy cost.
            assertEquals("mode " + m, want[m][0], text(a[m]));
            assertEquals("mode " + m, want[m][1], text(b[m]));
            if (want[m][2] != null) assertEquals("mode " + m, want[m][2], text(c[m]));
            assertEquals("mode " + m, want[m][3], text(e[m]));
            // The last entry says whether the mode put any image in the ImageView; where it did,
            // including the referral mode 9, the code must decode to the user's address.
            assertEquals("mode " + m, want[m][4], q[m].getDrawable() != null);
            if ((Boolean) want[m][4]) assertEquals(address, WalletTest.qr(q[m]));
        }
        // Fees also land in the EditText tag as bare numbers: 0.0005 BTC for sending in mode 3,
        // and 1 for buying in mode 6 and selling in mode 8, matching the 1 % in their texts.
        assertEquals("0.0005", e[3].getTag());
        assertEquals("1", e[6].getTag());
        assertEquals("1", e[8].getTag());
        // After the replies the static buy rate equals the 2000000 shown for 1 BTC in mode 6.
        assertEquals(2000000.0, MainDashboard.currentBtcbuyrate, 0);
    }

    /**
     * Builds one BTC list from three sources so a single adapter shows every row kind: the
     * sender's own history, the receiver's first entry as row 2, and a copy of the send row with
     * three confirmations as row 3.
     */
    @Test
    public void historyRowsShowEachKindOfTransaction() throws Exception {
        JSONObject from = WalletTest.funded("100000", "0.01"), to = newUser();
        String toAddress = WalletTest.rates(to).getJSONObject("address").getString("address");
        // A confirmed 0.004 BTC send straight through the server gives the sender a send entry and
        // the receiver a receive entry.
        post("send_btc", "user_id", from.getString("user_id"), "amount", "0.004", "btc_address", toAddress, "is_confirmed", "true");
        JSONObject sent = history(from, "BTC");
        JSONArray btc = sent.getJSONArray("transactions"); // newest first: send, buy
        btc.put(history(to, "BTC").getJSONArray("transactions").get(0));
        // The copy is made through toString, so setting confirmations leaves row 0 as it was: row
        // 0 reads Pending, the copy Confirmed.
        btc.put(new JSONObject(btc.getJSONObject(0).toString()).put("confirmations", "3"));
        MainDashboard md = launch(MainDashboard.class, null);
        RecyclerView list = list(md, new AdapterTransactionHistory(btc, md, sent.getString("viewurl"), "BTC"));
        View send = list.getChildAt(0), receive = list.getChildAt(2);
        assertEquals("send", text(send.findViewById(R.id.txtReceived)));
        assertEquals("Sent To", text(send.findViewById(R.id.txtSend)));
        assertEquals(toAddress, text(send.findViewById(R.id.txtSEntNo)));
        // The send row's fee is the 0.0005 BTC network fee printed to eight places; endsWith
        // ignores whatever label comes before it.
        assertTrue(text(send.findViewById(R.id.txtFees)).endsWith("0.00050000 BTC"));
        assertEquals("Pending", text(send.findViewById(R.id.confirm_status)));
        assertEquals("Confirmed", text(list.getChildAt(3).findViewById(R.id.confirm_status)));
        assertEquals("receive", text(receive.findViewById(R.id.txtReceived)));
        assertEquals("0.00400000 BTC", text(receive.findViewById(R.id.txtETh)));
        // A receive row carries no fee of its own and prints it with two places.
        assertEquals("FEES 0.00 BTC", text(receive.findViewById(R.id.txtFees)));
        TextView txid = send.findViewById(R.id.transActionNumber);
        String id = btc.getJSONObject(0).getString("txid");
        // The txid is shown cut to its first six characters followed by ***; a click starts a VIEW
        // intent on the server's viewurl with the full txid appended.
        assertTrue(text(txid).startsWith(id.substring(0, 6) + "***"));
        click(txid);
        Intent browse = shadowOf(md).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(sent.getString("viewurl") + id, browse.getDataString());

        // INR history holds the buy, then the 100000 deposit; the deposit row's second amount
        // column reads Rs.0 since a deposit has no fee.
        JSONArray inr = history(from, "INR").getJSONArray("transactions"); // buy, deposit
        View deposit = list(md, new AdapterTransactionHistory(inr, md, null, "INR")).getChildAt(1);
        assertEquals("Rs.100000", text(deposit.findViewById(R.id.inr_inrAmount)));
        assertEquals("Rs.0", text(deposit.findViewById(R.id.inr_order_id)));
        assertTrue(text(deposit.findViewById(R.id.inr_naration)).startsWith("Deposit, transaction ID T"));
        // The same INR rows given to the adapter as USD keep their figures but take the USD title
        // and dollar signs: the buy's 20200 total and 200 fee.
        View usd = list(md, new AdapterTransactionHistory(inr, md, null, "USD")).getChildAt(0);
        assertEquals("USD", text(usd.findViewById(R.id.txn_title)));
        assertEquals("$ 20200", text(usd.findViewById(R.id.inr_inrAmount)));
        assertEquals("$ 200", text(usd.findViewById(R.id.inr_order_id)));
    }

    /**
     * A user with no deposit tries all three operations: each refusal toasts the server's message
     * naming the available balance, no quote dialog (found by its buyTotal view) appears, and the
     * server records no order.
     */
    @Test
    public void buySellAndSendAreRefusedWithTheServersMessageWhenTheBalanceIsShort() throws Exception {
        JSONObject u = newUser();
        String other = WalletTest.rates(newUser()).getJSONObject("address").getString("address");
        MainDashboard md = dashboard(u);
        View buy = open(md, md.findViewById(R.id.side_txt_buybtc), BuyFragments.class);
        click(buy.findViewById(R.id.btncell));
        // An empty amount is refused at once, with no wait for any reply.
        assertEquals("Please enter buy BTC amount !", toast());
        WalletTest.type(buy.findViewById(R.id.edamount), "1");
        click(buy.findViewById(R.id.btncell));
        untilToast("Insufficient INR balance (available 0.00)");
        assertNull(shownWith(R.id.buyTotal));
        View sell = open(md, md.findViewById(R.id.side_txt_sellbtc), SellFragments.class);
        WalletTest.type(sell.findViewById(R.id.edamount), "1");
        click(sell.findViewById(R.id.btncell));
        untilToast("Insufficient BTC balance (available 0.00000000)");
        assertNull(shownWith(R.id.buyTotal));
        View home = open(md, sell.findViewById(R.id.back), MainDashBoardFrg.class);
        View send = open(md, home.findViewById(R.id.linearbtcsend), SendBtcFrag.class);
        type(send, R.id.edbtcAddress, other);
        WalletTest.type(send.findViewById(R.id.edamount), "1");
        click(send.findViewById(R.id.brnSEND));
        untilToast("Insufficient BTC balance (available 0.00000000)");
        assertNull(shownWith(R.id.buyTotal));
        // A refused send stays on the send screen, whereas a successful one moves on to history.
        assertTrue(shown(md) instanceof SendBtcFrag);
        assertEquals(0, post("get_orders", "user_id", u.getString("user_id")).getJSONArray("orders").length());
    }

    /**
     * Uploads all five document images, pairing each returned file name with its document type in
     * the KYC form, and submits the form before the dashboard opens; home then shows neither cover
     * view and the right drawer is unlocked.
     */
    @Test
    public void aUserWhoseKycIsApprovedHasNoKycCover() throws Exception {
        JSONObject u = newUser();
        String id = u.getString("user_id");
        List<String> kyc = new ArrayList<>(Arrays.asList("user_id", id, "fname", "Test", "lname", "User",
                "father_name", "Father", "gender", "male", "maritial_status", "single", "nationality", "Indian",
                "resident_address", "Street 1", "city", "Pune", "state", "MH", "postal_code", "411001"));
        for (String doc : new String[] {"profil_pic", "pan_card", "passport_photo", "address_proof_front", "address_proof_back"}) {
            kyc.add(doc);
            // Only the name the server gives back for the upload is kept; it becomes the form
            // value under doc.
            kyc.add(post("upload_document", "user_id", id, "type", doc, "image", "iVBORw0KGgo=").getString("name"));
        }
        post("update_kyc", kyc.toArray(new String[0]));
        MainDashboard md = dashboard(u);
        View home = shown(md).getView();
        assertEquals(View.GONE, home.findViewById(R.id.animateLinearmain).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.animateLinear).getVisibility());
        DrawerLayout drawer = md.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.RIGHT));
    }

    /** The socket's reply may come back before the line after the request runs. */
    @Test
    public void aSocketReplyThatComesAtOnceStillReachesHomeAndLogin() throws Exception {
        MainDashboard md = dashboard(WalletTest.funded("100000", "0.01"));
        // A socket whose emit blocks until the next response event arrives or five seconds pass,
        // so reply handlers run before the caller's next line; code that registers its listener
        // only after emitting would miss the reply.
        Socket quick = new Socket(new Manager(URI.create(AllUrls.socketUrl), new Manager.Options()), "/", new Manager.Options()) {
            @Override
            public Emitter emit(String event, Object... args) {
                CountDownLatch replied = new CountDownLatch(1);
                // The one-shot listener is registered before emitting, so a reply that arrives
                // during super.emit still releases the latch.
                once("response", reply -> replied.countDown());
                super.emit(event, args);
                try {
                    // The await result is not checked: if no reply comes within five seconds, emit
                    // simply returns.
                    replied.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // emit cannot declare InterruptedException, so an interrupt is rethrown as an
                    // unchecked exception.
                    throw new IllegalStateException(e);
                }
                return this;
            }
        };
        try {
            quick.connect();
            until("connection", quick::connected);
            // The connected socket replaces the one on Splashscreen's static handler, which the
            // dashboard and the login screen both use.
            Splashscreen.skthnd.socket = quick;
            // The current fragment is kept so the wait below ends only once mainDashBord has
            // replaced it with a home whose view exists.
            Object first = shown(md);
            md.mainDashBord();
            until("home", () -> shown(md) != first && shown(md).getView() != null);
            View home = shown(md).getView();
            // 79800 is the INR left after the 20200 buy out of the 100000 deposit.
            until("home figures", () -> "79800".equals(text(home.findViewById(R.id.wallet_inr))));
            LoginActivity login = launch(LoginActivity.class, null);
            // Expected login text: the Rs string resource, a space, and roundOff of the 2000000.00
            // buy price.
            String price = login.getString(R.string.Rs) + " " + login.roundOff("2000000.00");
            until("login prices", () -> price.equals(text(login.findViewById(R.id.txtBuy))));
        } finally {
            quick.close();
        }
    }

    @Test
    public void aQuoteStopsAskingOnceANewQuoteStartsOrItsScreenGoes() throws Exception {
        MainDashboard md = dashboard(WalletTest.funded("100000", "0.01"));
        View buy = open(md, md.findViewById(R.id.side_txt_buybtc), BuyFragments.class);
        WalletTest.type(buy.findViewById(R.id.edamount), "0.01");
        click(buy.findViewById(R.id.btncell));
        type(buy, R.id.edamount, "0.002");
        click(buy.findViewById(R.id.btncell));
        until("second quote", () -> shownWith(R.id.buyVolumePrice) != null
                && text(shownWith(R.id.buyVolumePrice).findViewById(R.id.buyVolumePrice)).equals("0.00200000"));
        // Exactly one progress dialog in the next 30 seconds means only the latest quote still
        // asks the server.
        assertEquals(1, requestsIn30Seconds());

        View sell = open(md, md.findViewById(R.id.side_txt_sellbtc), SellFragments.class);
        WalletTest.type(sell.findViewById(R.id.edamount), "0.005");
        click(sell.findViewById(R.id.btncell));
        View home = open(md, sell.findViewById(R.id.back), MainDashBoardFrg.class);
        // Going back home after asking for a sell quote must leave nothing asking.
        assertEquals(0, requestsIn30Seconds());

        View send = open(md, home.findViewById(R.id.linearbtcsend), SendBtcFrag.class);
        type(send, R.id.edbtcAddress, WalletTest.rates(newUser()).getJSONObject("address").getString("address"));
        WalletTest.type(send.findViewById(R.id.edamount), "0.001");
        click(send.findViewById(R.id.brnSEND));
        open(md, send.findViewById(R.id.back), MainDashBoardFrg.class);
        assertEquals(0, requestsIn30Seconds());
        // No quote dialog stays shown after the send screen is left.
        assertNull(shownWith(R.id.buyTotal));
    }

    @Test
    public void bottomTabsMarkTheScreenThatIsOpen() throws Exception {
        MainDashboard md = dashboard(newUser());
        View v = open(md, shown(md).getView().findViewById(R.id.linearbtcsend), SendBtcFrag.class);
        assertTab(v, 0);
        v = open(md, v.findViewById(R.id.linearbtcrecive), ReceiveBtcFrg.class);
        assertTab(v, 1);
        v = open(md, v.findViewById(R.id.lineartxnHistory), TransactionHistoryFrg.class);
        assertTab(v, 2);
    }

    @Test
    public void roundingAndResizingKeepTheirRules() throws Exception {
        MainDashboard md = launch(MainDashboard.class, null);
        // roundOff returns a double with two decimals: 0.123456 becomes 0.12, 1234.5 stays as it
        // is, and null gives 0.0.
        assertEquals(0.12, md.roundOff("0.123456"), 0);
        assertEquals(1234.5, md.roundOff("1234.5"), 0);
        assertEquals(0.0, md.roundOff(null), 0);
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a decimal comma
        try {
            // Under a locale with a decimal comma the same string must still give 0.12, so the
            // result may not depend on the default locale's separator.
            assertEquals(0.12, md.roundOff("0.123456"), 0);
        } finally {
            Locale.setDefault(locale);
        }
        // roundOffnew returns text with at most two decimals and no trailing zeros or point: 2.0
        // gives 2, 5.678 rounds up to 5.68, 79800.00 gives 79800, and null gives 0.
        assertEquals("2", md.roundOffnew("2.0"));
        assertEquals("5.68", md.roundOffnew("5.678"));
        assertEquals("79800", md.roundOffnew("79800.00"));
        assertEquals("0", md.roundOffnew(null));
        // getResizedBitmap fits the longer side to the given size and keeps the ratio: 400×300 to
        // 200 halves both sides, giving 200×150.
        Bitmap wide = md.getResizedBitmap(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), 200);
        assertEquals(200, wide.getWidth());
        assertEquals(150, wide.getHeight());
        Bitmap tall = md.getResizedBitmap(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888), 150);
        // 300×400 to 150 scales by the height, 150/400 = 0.375, so the width 300 × 0.375 = 112.5
        // ends as 112, rounded down.
        assertEquals(112, tall.getWidth());
        assertEquals(150, tall.getHeight());
        // A square image simply takes the given size on both sides.
        Bitmap square = md.getResizedBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), 50);
        assertEquals(50, square.getWidth());
        assertEquals(50, square.getHeight());
    }

    // ---- helpers

    /** The requests the app sends while the clock moves 30 s: each shows its progress image. */
    private static int requestsIn30Seconds() {
        // The difference between two counts of progress dialogs, taken on each side of a 30 s idle
        // of the main looper, which runs every delayed task falling due in that span.
        int before = loaders();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        return loaders() - before;
    }

    private static int loaders() {
        int n = 0;
        // Only TransparentProgressDialog instances count, so quote and alert dialogs shown in the
        // meantime are ignored.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof TransparentProgressDialog) n++;
        }
        return n;
    }

    private static JSONObject history(JSONObject user, String type) throws Exception {
        return post("get_transactions", "user_id", user.getString("user_id"), "type", type);
    }

    private static RecyclerView list(MainDashboard md, RecyclerView.Adapter<?> adapter) {
        // A detached RecyclerView with a vertical linear layout; WalletTest.rows lays it out and
        // asserts that every item got a row view.
        RecyclerView list = new RecyclerView(md);
        list.setLayoutManager(new LinearLayoutManager(md));
        list.setAdapter(adapter);
        WalletTest.rows(list);
        return list;
    }

    /** The tab at index has the selected colour and grey icon; the others the default colour. */
    private static void assertTab(View v, int index) {
        int[] txt = {R.id.tab_sendtxt, R.id.tab_rectxt, R.id.tab_txntxt};
        int[] img = {R.id.tab_sendimg, R.id.tab_recimg, R.id.tab_txnimg};
        int[] grey = {R.mipmap.greysend, R.mipmap.greyrec, R.mipmap.greytrasaction};
        for (int i = 0; i < 3; i++) {
            int colour = ((TextView) v.findViewById(txt[i])).getCurrentTextColor();
            // The selected tab's text is #7c868d and every other tab's is #ffffff.
            assertEquals("tab " + i, Color.parseColor(i == index ? "#7c868d" : "#ffffff"), colour);
        }
        ImageView selected = v.findViewById(img[index]);
        // Only the selected tab's icon is checked: its drawable must be built from the matching
        // grey mipmap.
        assertEquals(grey[index], shadowOf(selected.getDrawable()).getCreatedFromResId());
    }
}
