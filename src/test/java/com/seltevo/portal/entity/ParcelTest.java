/*
 * Checks that a CR, with its nested User and Auth, and an Office come back unchanged after being
 * written to an Android Parcel and rebuilt through their CREATORs. Robolectric makes Parcel usable
 * on the JVM. Every setter gets a distinct value, so if two fields are read in a different order
 * than they were written, the wrong number appears at a known position. The roundTrip helper also
 * requires the read to consume exactly the bytes written.
 */
package com.seltevo.portal.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    /**
     * Writes p with no flags, then rewinds to position 0 so the creator reads from the start.
     * Without the rewind, createFromParcel would start at the end of the data and see only
     * defaults.
     */
    private static <T> T roundTrip(Parcelable p, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T back = creator.createFromParcel(parcel);
        // If the reader takes fewer bytes than the writer wrote, dataPosition stays below
        // dataSize. So write and read lists that drift apart fail here even when the checked
        // values happen to match.
        assertEquals("all bytes read", parcel.dataSize(), parcel.dataPosition());
        // Recycled only after the size check, because that check reads the parcel's position and
        // size.
        parcel.recycle();
        return back;
    }

    @Test
    public void parcelsRoundTripFieldByField() {
        Auth auth = new Auth();
        // The Auth values 31..36 have their own range, so after decoding they cannot be mistaken
        // for User values (21..27) or CR values (1..11).
        auth.setAuthorizationID(31); auth.setStaffID(32); auth.setEmployeeID(33);
        auth.setFromDateTime(34); auth.setToDateTime(35); auth.setStatus(36);
        User u = new User();
        u.setEmployeeID(21); u.setDni("20000002B"); u.setEmployeeName("Tomas Okafor"); u.setAvatar("http://h/a.png");
        u.setPhone("600100102"); u.setEmail("t@example.com"); u.setBirthDay("640000000000"); u.setAddress("8 Birch Lane");
        u.setCountry("ES"); u.setDeptName("Operations"); u.setDeptID(22); u.setUserType(1); u.setPassword("pw");
        u.setOfficeName("Central"); u.setOfficeID(23); u.setRoleId(24); u.setRoleName("STAFF"); u.setStatus(25);
        // Chief is true and authorized is false, so swapping the two booleans fails the asserts
        // below.
        u.setSecurityID(26); u.setChief(true); u.setAuthorized(false); u.setAuthorization(auth); u.setByPass(27);
        u.setEmployeeType(3);
        CR cr = new CR();
        cr.setCrID(1); cr.setCrTypeID(2); cr.setFromDateTime(3); cr.setToDateTime(4); cr.setRequester(5); cr.setOfficeID(6);
        cr.setActualFromDateTime(7); cr.setActualToDateTime(8); cr.setCreateDateTime(9); cr.setStatus(10);
        cr.setReason("reason"); cr.setRejectReason("reject"); cr.setEmployee(u); cr.setSubCRTypeID(11);
        cr.setCertificate("http://h/c.jpg");

        CR c = roundTrip(cr, CR.CREATOR);
        // Collected in setter order, so the string compare points at a misplaced field by the
        // number at its index. For example, swapped fromDateTime and toDateTime would print as [1,
        // 2, 4, 3, ...].
        long[] got = {c.getCrID(), c.getCrTypeID(), c.getFromDateTime(), c.getToDateTime(), c.getRequester(), c.getOfficeID(),
                c.getActualFromDateTime(), c.getActualToDateTime(), c.getCreateDateTime(), c.getStatus(), c.getSubCRTypeID()};
        assertEquals("[1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11]", java.util.Arrays.toString(got));
        assertEquals("reason", c.getReason());
        assertEquals("reject", c.getRejectReason());
        assertEquals("http://h/c.jpg", c.getCertificate());

        User e = c.getEmployee();
        // Gson prints both arrays the same way, so one JSON string compare checks twenty User
        // values at once. It compares values without regard to whether a getter returns int or
        // long.
        assertEquals(new Gson().toJson(new Object[]{21L, "20000002B", "Tomas Okafor", "http://h/a.png", "600100102", "t@example.com",
                        "640000000000", "8 Birch Lane", "ES", "Operations", 22L, 1, "pw", "Central", 23L, 24L, "STAFF", 25, 26L, 27}),
                new Gson().toJson(new Object[]{e.getEmployeeID(), e.getDni(), e.getEmployeeName(), e.getAvatar(), e.getPhone(), e.getEmail(),
                        e.getBirthDay(), e.getAddress(), e.getCountry(), e.getDeptName(), e.getDeptID(), e.getUserType(), e.getPassword(),
                        e.getOfficeName(), e.getOfficeID(), e.getRoleId(), e.getRoleName(), e.getStatus(), e.getSecurityID(), e.getByPass()}));
        // Compared as an Integer object, so a null employee type after the round trip fails the
        // assert instead of throwing while unboxing.
        assertEquals(Integer.valueOf(3), e.getEmployeeType());
        assertTrue(e.isChief());
        assertFalse(e.isAuthorized());
        Auth a = e.getAuthorization();
        assertEquals("[31, 32, 33, 34, 35, 36]", java.util.Arrays.toString(new long[]{a.getAuthorizationID(), a.getStaffID(),
                a.getEmployeeID(), a.getFromDateTime(), a.getToDateTime(), a.getStatus()}));

        // Built by Gson from JSON field names rather than from setters. It has a two-element
        // departments list and different hour and minute values for each check-in and check-out.
        Office o = new Gson().fromJson("{\"officeID\":1,\"officeName\":\"Central Office\",\"branch\":\"Main\",\"address\":\"12 Harbour Street\","
                + "\"latitude\":40.4168,\"longitude\":-3.7038,\"checkInAmHour\":8,\"checkInAmMinute\":30,\"checkOutAmHour\":12,"
                + "\"checkOutAmMinute\":45,\"checkInPmHour\":14,\"checkInPmMinute\":5,\"checkOutPmHour\":18,\"checkOutPmMinute\":35,"
                + "\"departments\":[{\"deptID\":10,\"deptName\":\"Operations\"},{\"deptID\":11,\"deptName\":\"Finance\"}]}", Office.class);
        Office b = roundTrip(o, Office.CREATOR);
        // Comparing the Gson output of the original and the copy covers every serialised Office
        // field. The later asserts spot-check the second department, one PM time pair and a
        // negative double.
        assertEquals(new Gson().toJson(o), new Gson().toJson(b));
        assertEquals(11, b.getListDepartment().get(1).getDeptID());
        assertEquals("Finance", b.getListDepartment().get(1).getDeptName());
        assertEquals(14, b.getCheckInPmHour());
        assertEquals(35, b.getCheckOutPmMinute());
        // A delta of 0 requires the exact double back, and the negative value also shows that the
        // sign survives.
        assertEquals(-3.7038, b.getLongitude(), 0);
    }
}
