/*
 * Runs a prize draw for one product. The product id comes from the "p_id" extra, a local
 * ProductDao record is created for it when missing, and DrawView receives the id and the stored
 * draw count. Draw outcomes arrive as Tuples.IntStringPair events on the main thread through
 * EventBus, registered in initView and unregistered in onDestroy. Each outcome opens a result
 * dialog. Only winning outcomes, meaning any code other than 0 and -1, send the result to the
 * server when the user confirms.
 */
package com.melsaria.luckykoi.product;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.melsaria.luckykoi.ProductDao;
import com.melsaria.luckykoi.R;
import com.melsaria.luckykoi.Tuples;
import com.melsaria.luckykoi.api.BaseObserver;
import com.melsaria.luckykoi.custom.DialogCallback;
import com.melsaria.luckykoi.custom.DialogUtil;
import com.melsaria.luckykoi.custom.DrawView;
import com.melsaria.luckykoi.custom.PopupMenu;
import com.melsaria.luckykoi.entity.BaseResponse;
import com.melsaria.luckykoi.main.BaseActivity;
import com.melsaria.luckykoi.main.TitleBarHolder;
import com.yanzhenjie.sofia.Sofia;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawActivity extends BaseActivity {

    public TitleBarHolder titleBar;
    private TextView ruleView;
    private DrawView drawView;
    private int productId;

    /**
     * Code 1 is sent as isWinning true with extractCredit 0; any other code is sent as isWinning
     * false with the code as extractCredit. For example, code 50 yields isWinning false,
     * extractCredit 50 and the product id. If building the JSON throws, the body is the empty
     * string. A successful response is ignored and a failure shows its message.
     */
    private void submitDraw(final int code) {
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject();
            if (code == 1) {
                jsonObject.put("isWinning", true);
                jsonObject.put("extractCredit", 0);
            } else {
                jsonObject.put("isWinning", false);
                jsonObject.put("extractCredit", code);
            }
            jsonObject.put("productId", productId);

            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);

        subscribe(apiService.extractPrize(body),
                new BaseObserver(this, false) {
                    @Override
                    public void onSuccess(BaseResponse response) {
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        showToast(errorMsg);
                    }
                }
        );
    }

    @Override
    protected void initListeners() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ruleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu.getInstance().with(DrawActivity.this).show(v);
            }
        });
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_draw);
        Sofia.with(this).statusBarDarkIcons().statusBarColor(Color.WHITE);
        // The check keeps a second initView call from registering the same subscriber twice, which
        // EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        titleBar = new TitleBarHolder(getWindow().getDecorView());
        ruleView = findViewById(R.id.tv_draw_rule);
        drawView = findViewById(R.id.view_draw);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleLayout.setBackgroundResource(R.color.white);
        titleBar.backLayout.setVisibility(View.VISIBLE);
        titleBar.titleText.setText(getResources().getString(R.string.title_draw));
        titleBar.titleText.setTextColor(getResources().getColor(R.color.gray33));

        if (getIntent() != null) {
            // Defaults to 0 when the extra is missing, so id 0 is then looked up and inserted like
            // any other product.
            productId = getIntent().getIntExtra("p_id", 0);

            // Inserting with a count of 0 guarantees a row exists before getDrawCount reads it.
            if (!ProductDao.hasProduct(productId)) {
                ProductDao.insertProduct(productId, 0);
            }
            drawView.setProductId(productId);
            drawView.setDrawCount(ProductDao.getDrawCount(productId));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDrawResultEvent(final Tuples.IntStringPair pair) {
        String msg, btn;
        if (pair.getCode() == 0) {
            msg = getResources().getString(R.string.result_draw_no);
            btn = getResources().getString(R.string.btn_again);
        } else if (pair.getCode() == -1) {
            msg = getResources().getString(R.string.result_draw_no_count);
            btn = getResources().getString(R.string.btn_ok);
        } else {
            msg = getResources().getString(R.string.result_draw_have) + pair.getMessage();
            btn = getResources().getString(R.string.btn_again);

            DialogUtil.show(
                    this,
                    msg,
                    btn,
                    new DialogCallback() {
                        @Override
                        public void onConfirm() {
                            submitDraw(pair.getCode());
                        }
                    }
            );
            return;
        }

        DialogUtil.show(this, msg, btn, null);
    }
}
