/*
 * Plain JUnit checks, run without Robolectric, of static helpers in Decodeutils, TitleUtil,
 * CheckUtil and TimeUtil against fixed expected values. They cover the password cipher and MD5,
 * date parsing, grouping and de-duplication of gates and assets, phone and door checks, and the
 * chat time label. No test depends on another.
 */
package com.wp.jiajia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wp.jiajia.model.Assets;
import com.wp.jiajia.model.Gate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class UtilTest {

    @Test
    public void passwordCipherIsLowerHexRc4WithConstractKey() {
        // 服务端按同一规则解出明文 (RC4 密钥 "YOUR_KEY")
        assertEquals("c82c714d093a", Decodeutils.setRC4PW("123456"));
        // 18 hex digits means 9 bytes: the two Chinese characters take 3 bytes each in UTF-8, plus
        // 3 for abc, so the text is encoded as UTF-8 before encryption.
        assertEquals("1cb1c49e9c8db03d25", Decodeutils.setRC4PW("密码abc"));
    }

    @Test
    public void md5IsHexOfUtf8() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Decodeutils.MD5("123456"));
    }

    @Test
    public void stringToDayKeepsTheDayAndRejectsBadInput() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The time of day is dropped: 12:30 on 2024-05-06 becomes midnight of that day, and a date
        // without a time is accepted too.
        assertEquals(f.parse("2024-05-06 00:00"), Decodeutils.stringToDay("2024-05-06 12:30"));
        assertEquals(f.parse("2024-05-06 00:00"), Decodeutils.stringToDay("2024-05-06"));
        assertNull(Decodeutils.stringToDay(""));
        assertNull(Decodeutils.stringToDay("abc"));
        // 2024 is a leap year, so February ends on the 29th. The test requires null here, where a
        // lenient SimpleDateFormat would roll over to 1 March.
        assertNull(Decodeutils.stringToDay("2024-02-30"));
        assertEquals(f.parse("2024-05-06 12:30"), Decodeutils.stringToDate("2024-05-06 12:30"));
    }

    @Test
    public void groupsByProjectNameInOrderAndDropsRepeatedGates() {
        // The third gate repeats the first one's id and project and is expected to be dropped,
        // leaving 3.
        List<Gate> gates = Arrays.asList(gate("g1", "B"), gate("g2", "A"), gate("g1", "B"), gate("g3", "B"));
        List<Gate> unique = TitleUtil.removeDuplicate(gates);
        assertEquals(3, unique.size());
        Map<String, List<Gate>> byProject = TitleUtil.groupGatesByProject(unique);
        // Keys must follow first appearance (B before A), not sorted order.
        assertEquals(Arrays.asList("B", "A"), new ArrayList<String>(byProject.keySet()));
        // B holds g1 and g3 once the repeated g1 is removed.
        assertEquals(2, byProject.get("B").size());

        List<Assets> assets = new ArrayList<Assets>();
        for (String p : new String[]{"P2", "P1", "P2"}) {
            Assets a = new Assets();
            a.setProjectName(p);
            assets.add(a);
        }
        Map<String, List<Assets>> houses = TitleUtil.groupAssetsByProject(assets);
        // No de-duplication happens here: P2 comes first and keeps both of its entries.
        assertEquals(Arrays.asList("P2", "P1"), new ArrayList<String>(houses.keySet()));
        assertEquals(2, houses.get("P2").size());
    }

    @Test
    public void phoneNumberAndDoorRights() {
        assertTrue(CheckUtil.isValidPhoneNumber("13800138000"));
        // Eleven digits starting with 13 pass. A second digit of 2 fails, as do 10 digits and
        // letters.
        assertFalse(CheckUtil.isValidPhoneNumber("12800138000"));
        assertFalse(CheckUtil.isValidPhoneNumber("1380013800"));
        assertFalse(CheckUtil.isValidPhoneNumber("admin"));
        ArrayList<String> doors = new ArrayList<String>(Arrays.asList("ly0001a", "ly0002b"));
        assertTrue(CheckUtil.getLY(doors, "ly0002b"));
        assertFalse(CheckUtil.getLY(doors, "ly0003c"));
    }

    /**
     * Sets only the id and the project name, the two fields the grouping and de-duplication checks
     * use.
     */
    private static Gate gate(String id, String project) {
        Gate g = new Gate();
        g.setGatingId(id);
        g.setProjectName(project);
        return g;
    }

    @Test
    public void chatTimeOfTheSameDayLastMonthIsNotToday() {
        // Calendar moves back one month and clamps the day if needed. For a time that old,
        // getChatTime must match the full getTime format.
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        long time = lastMonth.getTimeInMillis();
        assertEquals(TimeUtil.getTime(time), TimeUtil.getChatTime(time));
        // Exactly 24 hours earlier must be labelled as yesterday, followed by the hour and minute.
        long yesterday = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
        assertEquals("昨天 " + TimeUtil.getHourAndMin(yesterday), TimeUtil.getChatTime(yesterday));
    }
}
