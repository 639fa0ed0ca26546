/*
 * Checks how AccountInfo.fromJson combines the portal account object, the user-info object and a
 * fallback time zone into expiry time and connection counts. The cases cover epoch strings,
 * date-only text, named-zone resolution and the phone-field fallback.
 */
package stalker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.TimeZone;
import org.json.JSONObject;
import org.junit.Test;

public class AccountInfoTest {
    /**
     * Passed as the fallback zone, so results that do not depend on the portal's zone stay fixed.
     */
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    @Test
    public void portalAccountGivesExpiryAndConnections() throws Exception {
        // active_cons is 9 in the account but 2 in user info, and the expected 2 shows user info
        // wins. max_connections comes from the account as the string "5".
        JSONObject account = new JSONObject().put("max_connections", "5").put("active_cons", "9");
        JSONObject userInfo = new JSONObject().put("exp_date", "1700000000").put("active_cons", 2);
        AccountInfo info = AccountInfo.fromJson(account, userInfo, UTC);
        // An exp_date of 1700000000 seconds gives 1700000000000 ms.
        assertEquals(Long.valueOf(1700000000000L), info.expiryMillis);
        assertEquals(Integer.valueOf(2), info.activeConnections);
        assertEquals(Integer.valueOf(5), info.maxConnections);
    }

    @Test
    public void accountTimeZoneAndFallbacksApply() throws Exception {
        // A date-only end_date is read at midnight in the portal's default_timezone
        JSONObject account = new JSONObject().put("default_timezone", "Europe/Paris");
        JSONObject userInfo = new JSONObject().put("end_date", "2024-01-02 (paid)");
        // The expected value is 3600000 ms less than midnight UTC of that day, so the date is read
        // in the Paris zone, not the UTC fallback, and the "(paid)" suffix is ignored.
        assertEquals(Long.valueOf(1704150000000L), AccountInfo.fromJson(account, userInfo, UTC).expiryMillis);
        // phone is the last resort and never read as an epoch
        JSONObject phoneOnly = new JSONObject().put("phone", "1700000000");
        assertNull(AccountInfo.fromJson(new JSONObject(), phoneOnly, UTC).expiryMillis);
        // Phone text that is a date is parsed in the passed UTC zone, giving midnight UTC of that
        // day.
        assertEquals(Long.valueOf(1704067200000L),
                AccountInfo.fromJson(new JSONObject(), new JSONObject().put("phone", "Jan 1, 2024"), UTC).expiryMillis);
    }
}
