/*
 * Main menu screen with buttons that hand navigation and rating to MainActivity, plus an upgrade
 * button for a one-time ad-free purchase through the Play Billing Library. If the purchase flag is
 * already stored in default preferences, billing is never started and the button stays hidden.
 * Otherwise the client connects, queries the product details for "sight.adfree", and reveals the
 * button with its price. Completed purchases arrive in onPurchasesUpdated, which records the flag,
 * hides the button, acknowledges the purchase and then consumes it.
 */
package com.dalroto.sightread.ui.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dalroto.sightread.MainActivity;
import com.dalroto.sightread.R;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends Fragment implements PurchasesUpdatedListener {

    private MenuViewModel mViewModel;

    private Button rateUsBtn, upgradeBtn;
    private Button noteDetectorBtn, exerciseBtn;
    private Context mContext;
    private BillingClient billingClient;
    /**
     * Set only when the details query returns "sight.adfree"; a click while it is null does
     * nothing.
     */
    private SkuDetails adFreeDetails;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;

    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.menu_fragment, container, false);
        mContext = getActivity();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = sharedPref.edit();

        mViewModel = new ViewModelProvider(this).get(MenuViewModel.class);

        noteDetectorBtn = root.findViewById(R.id.note_detector_btn);
        noteDetectorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).onMenuClick(1);
            }
        });

        exerciseBtn = root.findViewById(R.id.exercises_btn);
        exerciseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).onMenuClick(2);
            }
        });

        rateUsBtn = root.findViewById(R.id.rate_btn);
        rateUsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).rateUs();
            }
        });

        upgradeBtn = root.findViewById(R.id.upgrade_btn);
        // Stays invisible until the details query supplies a price to show.
        upgradeBtn.setVisibility(View.INVISIBLE);
        upgradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is made visible only by the details response, which needs the client
                // created in initBilling.
                if (billingClient.isReady()) {
                    if(adFreeDetails != null) {
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(adFreeDetails)
                                .build();
                        billingClient.launchBillingFlow(getActivity(), flowParams);
                    }
                }
            }
        });

        // The flag is written by adFreePurchased, so a stored purchase skips the billing
        // connection entirely.
        if(sharedPref.getBoolean(getString(R.string.purchaseKey), false)) {
            adFreeViewChanges();
        } else {
            initBilling();
        }

        return root;
    }

    public void initBilling() {
        // The library requires enablePendingPurchases before build; registering this fragment as
        // listener routes purchase results to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(getActivity())
                .enablePendingPurchases()
                .setListener(MenuFragment.this)
                .build();
        // The connection is asynchronous, so the details query waits for a setup result of OK.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    List<String> skuList = new ArrayList<>();
                    skuList.add("sight.adfree");
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    // INAPP marks a one-time product, as opposed to a subscription.
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            Log.e("IAP", "DONE");
                            // 0 is the value of BillingResponseCode.OK.
                            if(billingResult.getResponseCode() == 0) {
                                if(skuDetailsList != null) {
                                    Log.e("IAP", "Got response");
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        String sku = skuDetails.getSku();
                                        String price = skuDetails.getPrice();
                                        String title = skuDetails.getTitle();
                                        Log.e("IAP", "SKU:" + sku);
                                        Log.e("IAP", "Price:" + price);

                                        if("sight.adfree".equals(sku)) {
                                            adFreeDetails = skuDetails;
                                            Log.e("IAP", "Title:" + title);
                                            Log.e("IAP", "Price:" + price);
                                            // The price string comes from the details response as
                                            // Play formats it, currency included.
                                            upgradeBtn.setText("Remove Ads" + " (" + price + ")");
                                            upgradeBtn.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        // Purchases in a state other than PURCHASED, such as pending ones, are skipped here.
        if (responseCode == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    acknowledgePurchase(purchase);
                }
            }
        }
    }

    /**
     * The flag is stored and the button hidden before the acknowledge response arrives; once it
     * responds, the same purchase token is consumed.
     */
    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        adFreePurchased();
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                ConsumeResponseListener listener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        billingResult.getResponseCode();
                    }
                };

                billingClient.consumeAsync(consumeParams, listener);
            }
        });
    }

    /**
     * commit writes the flag synchronously, so it is already stored when onCreateView next checks
     * it.
     */
    public void adFreePurchased() {
        Toast.makeText(getActivity(), getActivity().getString(R.string.purchase_message), Toast.LENGTH_LONG).show();
        editor.putBoolean(getString(R.string.purchaseKey), true);
        editor.commit();
        adFreeViewChanges();
    }

    public void adFreeViewChanges() {
        upgradeBtn.setVisibility(View.INVISIBLE);
    }
}
