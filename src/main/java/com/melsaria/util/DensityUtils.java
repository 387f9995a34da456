package com.melsaria.util;

import android.content.Context;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class DensityUtils {

    // 250dp at density 3.0 gives 750px.
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // Groups the digits by thousands: "1500000" gives "1,500,000", "1234.5" gives "1,234.5".
    public static String formatAmount(String amount) {
        return new DecimalFormat("#,##0.##").format(new BigDecimal(amount.trim()));
    }
}
