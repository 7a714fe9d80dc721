/*
 * Robolectric unit tests of two utilities: AppPreferences.saveBeginData, which caches the init
 * reply, and DateUtils conversions between strings, timestamps and Dates. The first test parses
 * hand-written init JSON with Gson, wraps it in a Retrofit success Response, and checks which
 * cached values each reply replaces or keeps. The second test checks a round trip for one local
 * date-time and the fallback results for bad input.
 */
package com.seltevo.portal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.seltevo.portal.data.response.UnitResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDateTime;
import java.time.ZoneId;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    private static Response<UnitResponse> init(String json) {
        // Gson maps the JSON onto UnitResponse, and Response.success wraps it as a 200 reply, the
        // form saveBeginData takes.
        return Response.success(new Gson().fromJson(json, UnitResponse.class));
    }

    @Test
    public void initDataCacheRules() {
        AppPreferences pref = new AppPreferences(RuntimeEnvironment.getApplication());
        // With no init data saved yet, the check-in timeout reads 30.
        assertEquals(30, pref.getTimeoutCheckIn());

        pref.saveBeginData(init("{\"back_date\":1,\"is_show_other\":true,\"checkin\":{\"timeout\":45},"
                + "\"offices\":[{\"officeID\":1,\"officeName\":\"Central\"}],"
                + "\"crTypes\":[{\"crTypeID\":1,\"code\":\"CHECK_IN\"},{\"crTypeID\":2,\"code\":\"CHECK_OUT\"}],"
                + "\"holidays\":[{\"solarDate\":1700000000000}],\"noc_times\":[{\"nocTimeId\":4,\"fromTime\":1700000000,\"toTime\":1700028800}]}"));
        assertEquals("Central", pref.getListOffice().get(0).getOfficeName());
        assertEquals(2, pref.getListCRType().size());
        assertEquals(1700000000000L, pref.getListHoliday().get(0).getSolarDate());
        // noc_times fromTime was sent as 1700000000 seconds and reads back as 1700000000000, a
        // factor of 1000, while the holiday solarDate reads back as sent.
        assertEquals(1700000000000L, (long) pref.getNOCListTime().get(0).getFromTime());
        assertEquals(45, pref.getTimeoutCheckIn());
        assertTrue(pref.isSelectBackDate());
        assertTrue(pref.isShowOtherNOCTime());

        // Empty or missing lists keep the cache, but an empty holiday list replaces it.
        pref.saveBeginData(init("{\"back_date\":2,\"offices\":[],\"crTypes\":null,\"noc_times\":[],\"holidays\":[]}"));
        // The empty office list left the cached Central entry, and crTypes null left both cached
        // types.
        assertEquals(1, pref.getListOffice().size());
        assertEquals(2, pref.getListCRType().size());
        assertEquals(1, pref.getNOCListTime().size());
        assertTrue(pref.getListHoliday().isEmpty());
        assertEquals("no check-in unit keeps the timeout", 45, pref.getTimeoutCheckIn());
        assertFalse("only back_date 1 allows back dates", pref.isSelectBackDate());
        assertFalse("a missing flag is stored false", pref.isShowOtherNOCTime());

        // A reply without a holidays key keeps the list empty; back_date 1 and is_show_other true
        // turn both flags on again.
        pref.saveBeginData(init("{\"back_date\":1,\"is_show_other\":true}"));
        assertTrue(pref.isSelectBackDate());
        assertTrue(pref.getListHoliday().isEmpty());
        // back_date 0 turns back dates off again.
        pref.saveBeginData(init("{\"back_date\":0}"));
        assertFalse(pref.isSelectBackDate());
    }

    @Test
    public void dateUtilsConversions() {
        // The expected seconds come from the JVM's default zone, so the test holds in whatever
        // zone it runs.
        long seconds = LocalDateTime.of(1990, 5, 12, 7, 45).atZone(ZoneId.systemDefault()).toEpochSecond();
        assertEquals(seconds, DateUtils.convertDateStringToTimeStamp("12/05/1990 07:45", DateUtils.DATE_TIME_FORMAT));
        // The string conversion takes milliseconds, hence seconds * 1000.
        assertEquals("12/05/1990 07:45", DateUtils.convertTimeStampToString(seconds * 1000, DateUtils.DATE_TIME_FORMAT));
        assertEquals(seconds * 1000, DateUtils.formatStringToDate("12/05/1990 07:45", DateUtils.DATE_TIME_FORMAT).getTime());
        // Converting from FULL_TIME_FORMAT to TIME_FORMAT drops the seconds: 14:05:30 becomes
        // 14:05.
        assertEquals("14:05", DateUtils.formatDateToString("14:05:30", DateUtils.FULL_TIME_FORMAT, DateUtils.TIME_FORMAT));
        // DATE reads year/month/day and DATE_DAY_MONTH writes day/month, so 1990/05/12 gives
        // 12/05.
        assertEquals("12/05", DateUtils.formatDateToString(DateUtils.formatStringToDate("1990/05/12", DateUtils.DATE), DateUtils.DATE_DAY_MONTH));

        // Bad input reads as now (or "" for string to string).
        long now = System.currentTimeMillis();
        // Since now is read before the calls, results are matched within a margin: 2 for second
        // timestamps, 2000 for millisecond Dates.
        assertEquals(now / 1000, DateUtils.convertDateStringToTimeStamp("not a date", DateUtils.DATE_FORMAT), 2);
        assertEquals(now / 1000, DateUtils.convertDateStringToTimeStamp(null, DateUtils.DATE_FORMAT), 2);
        assertEquals(now, DateUtils.formatStringToDate("", DateUtils.DATE_FORMAT).getTime(), 2000);
        // "31-12" does not fit DATE_FORMAT, so it also falls back to the current time.
        assertEquals(now, DateUtils.formatStringToDate("31-12", DateUtils.DATE_FORMAT).getTime(), 2000);
        assertEquals("", DateUtils.formatDateToString("nope", DateUtils.FULL_TIME_FORMAT, DateUtils.TIME_FORMAT));
        // A null Date gives the empty string.
        assertEquals("", DateUtils.formatDateToString((java.util.Date) null, DateUtils.TIME_FORMAT));
    }
}
