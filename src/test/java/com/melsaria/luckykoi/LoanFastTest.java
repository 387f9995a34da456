/*
 * Opens the fast-loan screen with a plain intent. It checks that the amount shows with comma
 * grouping and that tapping the guide row opens WebActivity with the guide's title.
 */
package com.melsaria.luckykoi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.melsaria.luckykoi.product.LoanFastActivity;
import com.melsaria.luckykoi.product.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public class LoanFastTest extends AppTestBase {
    @Test
    public void showsFormattedAmountAndOpensTheGuide() {
        LoanFastActivity loan = Robolectric.buildActivity(LoanFastActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoanFastActivity.class)).setup().get();
        assertEquals("1,500,000", ((TextView) loan.findViewById(R.id.tv_loan_amount)).getText().toString());

        loan.findViewById(R.id.fl_loan_guid).performClick();
        // The guide opens as an ordinary started activity, so the shadow's next started intent
        // holds it.
        Intent guide = Shadows.shadowOf(loan).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("借款攻略", guide.getStringExtra("title"));
    }
}
