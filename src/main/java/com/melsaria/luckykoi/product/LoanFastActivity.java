/*
 * Shows a loan product page with a white title bar and a back button that finishes the activity.
 * The amount text is a fixed string run through DensityUtils.formatAmount. The guide row opens
 * WebActivity, passing the page title and link in the "title" and "link" extras that WebActivity
 * reads. initListeners dereferences the title bar, guide row and button fields, so it must run
 * after initView has assigned them.
 */
package com.melsaria.luckykoi.product;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsaria.util.DensityUtils;
import com.melsaria.luckykoi.R;
import com.melsaria.luckykoi.main.BaseActivity;
import com.melsaria.luckykoi.main.TitleBarHolder;
import com.yanzhenjie.sofia.Sofia;

public class LoanFastActivity extends BaseActivity {

    private TitleBarHolder titleBar;
    private TextView amountView;
    private TextView rateView;
    private TextView requirementsView;
    private TextView instructionView;
    private FrameLayout guideLayout;
    private Button applyButton;

    private void showAmount() {
        String testStr = "1500000";
        // Formats the fixed string "1500000" with DensityUtils.formatAmount; no request or intent
        // data affects the amount.
        amountView.setText(DensityUtils.formatAmount(testStr));
    }

    @Override
    protected void initListeners() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        guideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same "title" and "link" extra keys that WebActivity.initData reads.
                Intent intent = new Intent(LoanFastActivity.this, WebActivity.class);
                intent.putExtra("title", getResources().getString(R.string.loan_guide_title));
                intent.putExtra("link", "");
                startActivity(intent);
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The layout must be set before the TitleBarHolder and findViewById lookups below, which
        // search the inflated view tree.
        setContentView(R.layout.activity_loan_fast);
        Sofia.with(this).statusBarDarkIcons().statusBarColor(Color.WHITE);

        titleBar = new TitleBarHolder(getWindow().getDecorView());
        amountView = findViewById(R.id.tv_loan_amount);
        rateView = findViewById(R.id.tv_loan_monthly_rate);
        requirementsView = findViewById(R.id.tv_loan_requirements);
        instructionView = findViewById(R.id.tv_loan_instruction);
        guideLayout = findViewById(R.id.fl_loan_guid);
        applyButton = findViewById(R.id.btn_loan_apply);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleLayout.setBackgroundResource(R.color.white);
        titleBar.backLayout.setVisibility(View.VISIBLE);
        titleBar.titleText.setText(getResources().getString(R.string.loan_fast_title));
        titleBar.titleText.setTextColor(getResources().getColor(R.color.gray33));

        showAmount();
    }
}
