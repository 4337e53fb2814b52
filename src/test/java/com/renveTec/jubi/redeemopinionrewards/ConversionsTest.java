/*
 * Checks that the Conversions screen lists, under a header row, only the conversions of the mobile
 * number kept in MyPref. It also checks that an unreachable backend produces an error toast.
 */
package com.renveTec.jubi.redeemopinionrewards;

import static org.junit.Assert.assertEquals;

import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ConversionsTest extends ScreenTest {

    /**
     * Row 0 is the header, so data rows start at 1.
     */
    private static String cell(TableLayout table, int row, int column) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    @Test
    public void listsTheStoredNumbersConversionsUnderAHeader() throws Exception {
        backend.conversions.put("9876543210", List.of(
                Map.of("conversion_date", "2026-12-01", "amount", "Rs.50"),
                Map.of("conversion_date", "2026-12-02", "amount", "Rs.500")));
        // These rows belong to another number and must not appear: the expected row count of 3 is
        // the header plus the stored number's two rows.
        backend.conversions.put("1111111111", List.of(Map.of("conversion_date", "2026-12-03", "amount", "Rs.2000")));
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0).edit()
                .putString("mobileNo", "9876543210").commit();
        Conversions activity = Robolectric.buildActivity(Conversions.class).setup().get();
        TableLayout table = activity.findViewById(R.id.table_main);
        // Rows appear only once Volley's answer reaches the main looper, so the table is polled
        // until it has rows.
        await(() -> table.getChildCount() > 0);

        assertEquals("Conversions", activity.getSupportActionBar().getTitle());
        assertEquals(3, table.getChildCount());
        assertEquals(" Conversion Date ", cell(table, 0, 1));
        assertEquals("2026-12-01", cell(table, 1, 1));
        assertEquals("Rs.50", cell(table, 1, 2));
        assertEquals("2026-12-02", cell(table, 2, 1));
        assertEquals("Rs.500", cell(table, 2, 2));
    }

    @Test
    public void backendDownIsToldCouldNotFindTheDetail() throws Exception {
        // The server is stopped before the activity starts, so its request fails and the error
        // toast is the only visible result.
        backend.stop();
        Robolectric.buildActivity(Conversions.class).setup();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Could not find the detail!", ShadowToast.getTextOfLatestToast());
    }
}
