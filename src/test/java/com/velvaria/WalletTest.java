/*
 * Drives each wallet screen as a user would, reaching it from the dashboard, typing into its
 * fields and clicking its buttons, then polling until the server's replies reach the views before
 * reading them. Users come from funded, which deposits INR and can buy BTC with it, so every
 * expected figure follows from the prices the assertions use. For example, 0.01 BTC bought at
 * 2000000 costs 20000 plus a 1 % fee of 200, which leaves 79800 of 100000. The static helpers
 * funded, rates, type, qr and rows are shared with WalletRulesTest; quote waits for the
 * confirmation dialog a reply brings up.
 */
package com.velvaria;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import fragments.BuyFragments;
import fragments.MainDashBoardFrg;
import fragments.OrderHistoryFragment;
import fragments.ReceiveBtcFrg;
import fragments.SellFragments;
import fragments.SendBtcFrag;
import fragments.TransactionHistoryFrg;
import fragments.WalletFrgments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 to 13: the wallet screens, driven through their views against the exchange stand-in. */
public class WalletTest extends AppHost {

    @Test
    public void homeShowsAddressQrMarketBalancesAndTheKycCover() throws Exception {
        JSONObject u = funded("100000", "0.01");
        String address = rates(u).getJSONObject("address").getString("address");
        MainDashboard md = dashboard(u);
        View home = shown(md).getView();
        // The address arrives after the screen opens, so the test polls for it before decoding the
        // QR.
        until("address", () -> address.equals(text(home.findViewById(R.id.txtqrcodeAdsress))));
        assertEquals(address, qr(home.findViewById(R.id.qrImage)));
        // Home's figures: 2000000 is the buy price, 1950000 the sell price, and the high and low
        // are both 2000000.
        until("socket figures", () -> "79800".equals(text(home.findViewById(R.id.wallet_inr))));
        assertEquals("0.01000000", text(home.findViewById(R.id.wallet_btc)));
        assertEquals("2000000", text(home.findViewById(R.id.ed_btc_amt)));
        assertEquals("1950000", text(home.findViewById(R.id.txt_btc_rate)));
        assertEquals("2000000", text(home.findViewById(R.id.btchigh)));
        assertEquals("2000000", text(home.findViewById(R.id.btclow)));
        // Volume is compared with >= because the 0.01 BTC this user bought is only its lower bound
        // when other trades exist.
        assertTrue(Double.parseDouble(text(home.findViewById(R.id.btcvolume))) >= 0.01);
        assertEquals(View.VISIBLE, home.findViewById(R.id.animateLinearmain).getVisibility());
        // the banner's slide ends (taken to its last frame, as drawing would) and it slides back
        View banner = home.findViewById(R.id.animateLinear);
        Animation slide = banner.getAnimation();
        // Asking for a frame 1500 ms past now ends the animation; idling the main looper then runs
        // what its end queued, after which the banner holds a new animation.
        slide.getTransformation(AnimationUtils.currentAnimationTimeMillis() + 1500, new Transformation());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNotSame(slide, banner.getAnimation());

        // a home screen that goes takes its socket listener with it
        int listening = Splashscreen.skthnd.socket.listeners("response").size();
        View send = open(md, home.findViewById(R.id.linearbtcsend), SendBtcFrag.class);
        open(md, send.findViewById(R.id.back), MainDashBoardFrg.class);
        assertEquals(listening, Splashscreen.skthnd.socket.listeners("response").size());
    }

    @Test
    public void walletBalancesShowEachCurrency() throws Exception {
        MainDashboard md = dashboard(funded("100000", "0.01"));
        View w = open(md, shown(md).getView().findViewById(R.id.wallet_balances), WalletFrgments.class);
        until("balances", () -> "0.01000000 BTC".equals(text(w.findViewById(R.id.txtBtcBal))));
        // Rs.20000 is the 0.01 BTC at the 2000000 buy price; BTC 0.0399 is the 79800 INR divided
        // by 2000000.
        assertEquals("Rs.20000", text(w.findViewById(R.id.txtbtcinINR)));
        assertEquals("79800 INR", text(w.findViewById(R.id.txtINrBal)));
        assertEquals("BTC 0.0399", text(w.findViewById(R.id.inrtoBTC)));
        // OXY and USD hold nothing and are printed with eight and two places.
        assertEquals("0.00000000 OXY", text(w.findViewById(R.id.txtoxyBal)));
        assertEquals("0.00 USD", text(w.findViewById(R.id.txtUSDBal)));
    }

    @Test
    public void buyingEstimatesQuotesConfirmsAndMovesTheBalances() throws Exception {
        JSONObject u = funded("100000", null);
        MainDashboard md = dashboard(u);
        View buy = open(md, shown(md).getView().findViewById(R.id.btnbtcBuy), BuyFragments.class);
        // The fee arrives as the feecharges tag, so waiting for it means the rates reply has been
        // handled before anything is typed.
        until("buy fee", () -> "1".equals(buy.findViewById(R.id.feecharges).getTag()));
        assertEquals("1 BTC = ₹  2000000", text(buy.findViewById(R.id.onebtcamount)));
        assertEquals("₹ 100000", text(buy.findViewById(R.id.txt_avail_balance)));
        type(buy.findViewById(R.id.edamount), "0.01");
        // calculatedinr follows the typed amount: 0.01 × 2000000 = 20000, plus 1 % makes 20200.
        assertEquals("20200", text(buy.findViewById(R.id.calculatedinr)));
        Dialog quote = quote(buy.findViewById(R.id.btncell));
        // The quote prints the volume with eight places and the money with two: price 2000000.00,
        // fee 200.00, total 20200.00.
        assertEquals("0.01000000", text(quote.findViewById(R.id.buyVolumePrice)));
        assertEquals("2000000.00", text(quote.findViewById(R.id.txtbuyPrice)));
        assertEquals("200.00", text(quote.findViewById(R.id.txtBuyFees)));
        assertEquals("20200.00", text(quote.findViewById(R.id.buyTotal)));
        click(quote.findViewById(R.id.btn_confirm));
        until("order toast", () -> String.valueOf(toast()).startsWith("Bought 0.01000000 BTC at 2000000.00 INR (order #"));
        // The balance is read again only after the refresh image is clicked: 100000 − 20200 =
        // 79800.
        click(buy.findViewById(R.id.refreshimg));
        until("balance after", () -> "₹ 79800".equals(text(buy.findViewById(R.id.txt_avail_balance))));
        // funded placed no BTC order here, so the 0.01 BTC on the server comes from this screen's
        // order.
        assertEquals("0.01000000", rates(u).getJSONObject("balances").getString("BTC"));
    }

    @Test
    public void sellingQuotesConfirmsAndMovesTheBalances() throws Exception {
        JSONObject u = funded("100000", "0.01");
        MainDashboard md = dashboard(u);
        View sell = open(md, shown(md).getView().findViewById(R.id.btnbtcsell), SellFragments.class);
        until("sell fee", () -> "1".equals(sell.findViewById(R.id.feecharges).getTag()));
        // Selling uses the lower price of 1950000.
        assertEquals("1 BTC = ₹  1950000", text(sell.findViewById(R.id.onebtcamount)));
        assertEquals("BTC 0.01", text(sell.findViewById(R.id.txt_avail_balance)));
        type(sell.findViewById(R.id.edamount), "0.01");
        Dialog quote = quote(sell.findViewById(R.id.btncell));
        assertEquals("SELL", text(quote.findViewById(R.id.ordertype)));
        assertEquals("0.01000000", text(quote.findViewById(R.id.buyVolumePrice)));
        assertEquals("1950000.00", text(quote.findViewById(R.id.txtbuyPrice)));
        assertEquals("195.00", text(quote.findViewById(R.id.txtBuyFees)));
        // 0.01 × 1950000 = 19500, less the 1 % fee of 195, gives the 19305 credited.
        assertEquals("19305.00", text(quote.findViewById(R.id.buyTotal)));
        click(quote.findViewById(R.id.btn_confirm));
        until("order toast", () -> String.valueOf(toast()).startsWith("Sold 0.01000000 BTC at 1950000.00 INR (order #"));
        click(sell.findViewById(R.id.refreshimg));
        until("balance after", () -> "BTC 0".equals(text(sell.findViewById(R.id.txt_avail_balance))));
        // INR after selling is the 79800 left after funding plus 19305, so 99105.00, while the BTC
        // balance falls to BTC 0.
        assertEquals("99105.00", rates(u).getJSONObject("balances").getString("INR"));
    }

    @Test
    public void sendingToAScannedAddressReachesTheOtherUser() throws Exception {
        JSONObject other = newUser();
        String to = rates(other).getJSONObject("address").getString("address");
        JSONObject u = funded("100000", "0.01");
        MainDashboard md = dashboard(u);
        View send = open(md, shown(md).getView().findViewById(R.id.linearbtcsend), SendBtcFrag.class);
        // The send fee is 0.0005 BTC, given as a bare number in the tag.
        until("send fee", () -> "0.0005".equals(send.findViewById(R.id.feecharges).getTag()));
        assertEquals("BTC :0.01000000", text(send.findViewById(R.id.mybtcbalance)));
        // The scan button starts the ZXing scan intent with request code 105; returning a
        // SCAN_RESULT extra through receiveResult fills the address field as a real scan would.
        click(send.findViewById(R.id.scanBarcode));
        ShadowActivity.IntentForResult scan = shadowOf(md).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        assertEquals(105, scan.requestCode);
        shadowOf(md).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", to));
        assertEquals(to, text(send.findViewById(R.id.edbtcAddress)));
        type(send.findViewById(R.id.edamount), "0.004");
        Dialog quote = quote(send.findViewById(R.id.brnSEND));
        assertEquals("0.00400000", text(quote.findViewById(R.id.buyVolumePrice)));
        assertEquals("0.00050000", text(quote.findViewById(R.id.txtBuyFees)));
        // Total is amount plus fee: 0.004 + 0.0005 = 0.0045.
        assertEquals("0.00450000", text(quote.findViewById(R.id.buyTotal)));
        click(quote.findViewById(R.id.btn_confirm));
        untilToast("Sent 0.00400000 BTC to " + to + " (fee 0.00050000 BTC)");
        // A successful send moves on to the transaction history screen.
        until("history after sending", () -> shown(md) instanceof TransactionHistoryFrg);
        assertEquals("0.00400000", rates(other).getJSONObject("balances").getString("BTC"));
        // The receiver gets the 0.004 without the fee, while the sender keeps 0.01 − 0.0045 =
        // 0.0055.
        assertEquals("0.00550000", rates(u).getJSONObject("balances").getString("BTC"));
    }

    @Test
    public void receivingShowsTheAddressAsTextAndQrAndCopiesIt() throws Exception {
        JSONObject u = newUser();
        String address = rates(u).getJSONObject("address").getString("address");
        MainDashboard md = dashboard(u);
        View rec = open(md, shown(md).getView().findViewById(R.id.linearbtcrecive), ReceiveBtcFrg.class);
        until("address", () -> address.equals(text(rec.findViewById(R.id.txtqrcodeAdsress))));
        assertEquals(address, qr(rec.findViewById(R.id.qrImage)));
        click(rec.findViewById(R.id.imageCopy));
        // The copy button's toast is checked at once, with no wait.
        assertEquals("Address copied !", toast());
        ClipboardManager clip = (ClipboardManager) md.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(address, clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void transactionHistoryListsEachCurrencyTab() throws Exception {
        MainDashboard md = dashboard(funded("100000", "0.01"));
        View h = open(md, shown(md).getView().findViewById(R.id.lineartxnHistory), TransactionHistoryFrg.class);
        RecyclerView list = h.findViewById(R.id.recycler_view);
        // The list has no adapter until the first reply, so a non-null adapter marks the BTC rows
        // as loaded.
        until("BTC rows", () -> list.getAdapter() != null);
        // The only BTC entry is the buy funded placed, still unconfirmed.
        assertEquals(1, rows(list));
        View btc = list.getChildAt(0);
        assertEquals("Sent From", text(btc.findViewById(R.id.txtSend)));
        assertEquals("0.01000000 BTC", text(btc.findViewById(R.id.txtETh)));
        assertEquals("buy", text(btc.findViewById(R.id.txtReceived)));
        assertEquals("Pending", text(btc.findViewById(R.id.confirm_status)));
        assertEquals("FEES 0.00 BTC", text(btc.findViewById(R.id.txtFees)));
        tab(list, h.findViewById(R.id.inrHistory));
        // INR rows come newest first: the 20200 buy, whose second column holds its 200 fee, then
        // the 100000 deposit.
        assertEquals(2, rows(list));
        assertEquals("Rs.20200", text(list.getChildAt(0).findViewById(R.id.inr_inrAmount)));
        assertEquals("Rs.200", text(list.getChildAt(0).findViewById(R.id.inr_order_id)));
        assertEquals("buy", text(list.getChildAt(0).findViewById(R.id.inr_status)));
        assertEquals("Rs.100000", text(list.getChildAt(1).findViewById(R.id.inr_inrAmount)));
        assertEquals("deposit", text(list.getChildAt(1).findViewById(R.id.inr_status)));
        tab(list, h.findViewById(R.id.usdHistory));
        // A currency with nothing gives an empty list, and for USD a no-data toast as well.
        assertEquals(0, rows(list));
        assertEquals("Sorry no data found !", toast());
        tab(list, h.findViewById(R.id.oxyHistory));
        assertEquals(0, rows(list));
    }

    @Test
    public void orderHistoryListsBuyAndSellOrders() throws Exception {
        JSONObject u = funded("100000", "0.01");
        // The sell is placed after funded's buy, so it is newest and comes first.
        post("hit_order_btc", "user_id", u.getString("user_id"), "amount", "0.005", "side", "sell", "is_confirmed", "true");
        MainDashboard md = dashboard(u);
        View o = open(md, md.findViewById(R.id.side_txt_orderhistory), OrderHistoryFragment.class);
        RecyclerView list = o.findViewById(R.id.recycler_view);
        until("order rows", () -> list.getAdapter() != null);
        assertEquals(2, rows(list));
        View sell = list.getChildAt(0), buy = list.getChildAt(1);
        assertEquals("sell", text(sell.findViewById(R.id.order_type)));
        assertEquals("0.00500000", text(sell.findViewById(R.id.order_btcbalance)));
        assertEquals("Rs.1950000", text(sell.findViewById(R.id.order_btc_price)));
        // 0.005 × 1950000 = 9750, the 1 % fee is 97.5, and the total is 9750 − 97.5 = 9652.5.
        assertEquals("Rs.97.5", text(sell.findViewById(R.id.order_btc_fee)));
        assertEquals("Rs.9652.5", text(sell.findViewById(R.id.order_btc_total)));
        // Sell rows carry the red arrow, buy rows the green one.
        assertEquals(R.mipmap.redarrow, arrow(sell));
        assertEquals("buy", text(buy.findViewById(R.id.order_type)));
        assertEquals("Rs.20200", text(buy.findViewById(R.id.order_btc_total)));
        assertEquals(R.mipmap.greenarrow, arrow(buy));
        // Order numbers run consecutively: the sell's is one past the buy's, read after the #
        // sign.
        int first = Integer.parseInt(text(buy.findViewById(R.id.order_no)).substring(1));
        assertEquals("#" + (first + 1), text(sell.findViewById(R.id.order_no)));
    }

    // ---- set-up and reading

    /** A new user with a deposit of inr INR and, if btc is given, that much BTC bought with it. */
    static JSONObject funded(String inr, String btc) throws Exception {
        JSONObject u = newUser();
        String id = u.getString("user_id");
        // System.nanoTime gives each call a fresh transaction id.
        post("deposit_request", "user_id", id, "amount", inr, "transactionid", "T" + System.nanoTime(), "remark", "test");
        // With btc null no order is placed and the whole deposit stays in INR; otherwise a
        // confirmed buy takes its cost plus fee out of it.
        if (btc != null) {
            post("hit_order_btc", "user_id", id, "amount", btc, "side", "buy", "is_confirmed", "true");
        }
        return u;
    }

    static JSONObject rates(JSONObject user) throws Exception {
        // The reply carries the user's address and balances, read by the tests as address.address
        // and balances.BTC or balances.INR.
        return post("get_current_currency_rate", "user_id", user.getString("user_id"));
    }

    /** Types the text one character at a time, as a keyboard does. */
    static void type(View field, String s) {
        // append fires the field's text watchers once per character, so a screen that recalculates
        // while typing sees each step, such as 0, 0., 0.0 and 0.01.
        for (char c : s.toCharArray()) {
            ((EditText) field).append(String.valueOf(c));
        }
    }

    /** Clicks the button and waits for the quote dialog the server's reply shows. */
    private Dialog quote(View button) throws Exception {
        click(button);
        final Dialog[] d = new Dialog[1];
        // Only a showing dialog whose buyTotal text is all digits and points counts, so one still
        // showing other text there is passed over; if several match, the last in the list wins.
        until("quote", () -> {
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown.isShowing() && shown.findViewById(R.id.buyTotal) != null
                        && text(shown.findViewById(R.id.buyTotal)).matches("[0-9.]+")) {
                    d[0] = shown;
                }
            }
            return d[0] != null;
        });
        return d[0];
    }

    /** The text a QR image holds, decoded with ZXing. */
    static String qr(View image) throws Exception {
        // The ImageView must hold a BitmapDrawable; its pixels are copied out as ARGB ints for
        // ZXing's luminance source.
        Bitmap b = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), px);
        // a drawn code, not a photo: read as such, which the general finder sometimes misreads
        Map<DecodeHintType, Object> pure = Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        // decode throws when it finds no code, which fails the calling test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), pure).getText();
    }

    /** Lays the list out so its rows are made; the number of rows. */
    static int rows(RecyclerView list) {
        // Measuring and laying out at an exact 1080×4000 lets every row fit and be created; the
        // assert fails if any adapter item got no row view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        assertEquals(list.getAdapter().getItemCount(), list.getChildCount());
        return list.getChildCount();
    }

    private void tab(RecyclerView list, View tab) throws Exception {
        // A tab click must install a new adapter; waiting for a different instance, not an item
        // count, also covers a tab that gives the same number of rows.
        RecyclerView.Adapter<?> before = list.getAdapter();
        click(tab);
        until("rows of " + text(tab), () -> list.getAdapter() != before);
    }

    private static int arrow(View row) {
        // Returns the resource id the order image's drawable was created from, for comparison with
        // the arrow mipmaps.
        return shadowOf(((ImageView) row.findViewById(R.id.order_image)).getDrawable()).getCreatedFromResId();
    }
}
