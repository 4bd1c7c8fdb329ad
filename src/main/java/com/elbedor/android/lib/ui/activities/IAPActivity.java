package com.elbedor.android.lib.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.iap.ElbedorIAPHandler;
import com.elbedor.android.lib.common.iap.ElbedorProduct;
import com.elbedor.android.lib.ui.activities.supertypes.ElbedorActivity;

/**
 * The in-app purchase screen: offers one product and buys it through ElbedorIAPHandler.
 */
public class IAPActivity extends ElbedorActivity {

    private static final String EXTRA_PRODUCT = "product";
    private static final String EXTRA_TRIGGER = "trigger";
    private static final String EXTRA_CAMPAIGN = "campaign";

    public static Intent getIntentForProduct(Context ctx, ElbedorProduct product, String trigger, String campaign) {
        return new Intent(ctx, IAPActivity.class)
                .putExtra(EXTRA_PRODUCT, product)
                .putExtra(EXTRA_TRIGGER, trigger)
                .putExtra(EXTRA_CAMPAIGN, campaign);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ElbedorProduct product = (ElbedorProduct) getIntent().getSerializableExtra(EXTRA_PRODUCT);
        final ElbedorIAPHandler handler = ElbedorIAPHandler.getInstance();
        if (product == null || handler == null) {
            finish();
            return;
        }
        setTitle(R.string.buy_plus_title);
        setContentView(R.layout.activity_iap);
        handler.init(this);
        handler.setTrigger(getIntent().getStringExtra(EXTRA_TRIGGER));
        handler.setCampaign(getIntent().getStringExtra(EXTRA_CAMPAIGN));
        findViewById(R.id.iap_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.purchase(ElbedorIAPHandler.getSku(product), IAPActivity.this);
            }
        });
    }
}
