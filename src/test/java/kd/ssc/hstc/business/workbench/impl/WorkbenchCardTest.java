/*
 * Checks the workbench card services: the date ranges they use for the current and previous
 * periods, and the counts, averages, ranks and ratios they compute from task_task and
 * task_taskhistory rows. Rows are saved with a personid, a coefficient and times. In the data
 * below a coefficient of 0 is weighed as 1. A time efficiency is the summed costwaittime over the
 * summed coefficients, rounded to two places: (3+4)/(2+1) gives 2.33.
 */
package kd.ssc.hstc.business.workbench.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.*;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.StandIn;
import kd.ssc.hstc.common.entity.MonthInfo;
import kd.ssc.hstc.common.entity.WeekInfo;
import kd.ssc.hstc.common.workbench.entity.TaskOverdueRatio;
import kd.ssc.hstc.common.workbench.entity.TaskProAnalysis;
import kd.ssc.hstc.common.workbench.entity.UserTaskSituaton;
import kd.ssc.hstc.util.DateUtils;

class WorkbenchCardTest {

    @BeforeEach
    void setUp() {
        StandIn.reset();
        StandIn.login(1L);
    }

    /**
     * Month is 1-based here; minutes and smaller fields are zero, in the default time zone.
     */
    private static Date d(int y, int m, int day, int h) {
        return new GregorianCalendar(y, m - 1, day, h, 0).getTime();
    }

    private static BigDecimal w(String v) {
        return v == null ? null : new BigDecimal(v);
    }

    private static DynamicObject task(Object... nv) {
        return StandIn.save("task_task", nv);
    }

    private static DynamicObject hist(Object... nv) {
        return StandIn.save("task_taskhistory", nv);
    }

    private static QFilter person(long id) {
        return new QFilter("personid", "=", id);
    }

    /**
     * BigDecimal zeros of any scale print as 0, and other BigDecimals lose trailing zeros and
     * print without an exponent (2.330 becomes 2.33, 1E+1 becomes 10). Any other value goes
     * through String.valueOf, so null prints as null.
     */
    private static String s(Object[] values) {
        return Arrays.stream(values).map(v -> v instanceof BigDecimal && ((BigDecimal) v).signum() == 0 ? "0"
                : v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : String.valueOf(v))
                .collect(Collectors.joining(","));
    }

    private static Calendar today() {
        Calendar c = new GregorianCalendar();
        c.setTime(DateUtils.truncateDate(new Date()));
        return c;
    }

    @Test
    void j25CardDateRanges() {
        WbTaskSituationDomainServiceImpl card = WbTaskSituationDomainServiceImpl.getInstance();
        Date before = new Date();
        // Each range ends at the moment of the call, which lies between before and after. The
        // starts are today's truncated date, this week's Monday (found by walking back a day at a
        // time, staying put on a Monday) and the 1st of the month. An unknown tab gives two nulls.
        Tuple<Date, Date> day = card.getDatarangeValue("today");
        Tuple<Date, Date> week = card.getDatarangeValue("thisweek");
        Tuple<Date, Date> month = card.getDatarangeValue("thismonth");
        Date after = new Date();
        for (Tuple<Date, Date> t : Arrays.asList(day, week, month)) {
            assertFalse(t.item2.before(before) || t.item2.after(after));
        }
        assertEquals(today().getTime(), day.item1);
        Calendar monday = today();
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            monday.add(Calendar.DAY_OF_MONTH, -1);
        }
        assertEquals(monday.getTime(), week.item1);
        Calendar first = today();
        first.set(Calendar.DAY_OF_MONTH, 1);
        assertEquals(first.getTime(), month.item1);
        Tuple<Date, Date> unknown = card.getDatarangeValue("custom");
        assertNull(unknown.item1);
        assertNull(unknown.item2);

        Calendar last = today();
        last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
        for (String tab : Arrays.asList("today", "thisweek", "other")) {
            // This card ignores the tab: every value gives the whole current month, ending at the
            // start of its last day, e.g. 2024-02-01 to 2024-02-29 00:00.
            Tuple<Date, Date> whole = WbTaskNumAndTimeEffDomainServiceImpl.getInstance().getDatarangeValue(tab);
            assertEquals(first.getTime(), whole.item1);
            assertEquals(last.getTime(), whole.item2);
        }
    }

    @Test
    void chainRangesAcrossMonthAndYearEnd() {
        WbTaskSituationDomainServiceImpl card = WbTaskSituationDomainServiceImpl.getInstance();
        // For today, the previous range is the day before, ending where the current one starts:
        // 2023-12-31 to 2024-01-01.
        Tuple<Date, Date> chain = card.getChainDatarangeValue("today", d(2024, 1, 1, 0), d(2024, 1, 1, 0));
        assertEquals(d(2023, 12, 31, 0), chain.item1);
        assertEquals(d(2024, 1, 1, 0), chain.item2);
        // Monday 2024-01-01 -> the week before starts Monday 2023-12-25
        chain = card.getChainDatarangeValue("thisweek", d(2024, 1, 1, 0), d(2024, 1, 3, 10));
        assertEquals(d(2023, 12, 25, 0), chain.item1);
        assertEquals(d(2024, 1, 1, 0), chain.item2);
        Calendar first = today();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // For thismonth, the previous range runs from the previous month's first day up to this
        // month's first day.
        chain = card.getChainDatarangeValue("thismonth", first.getTime(), new Date());
        assertEquals(first.getTime(), chain.item2);
        first.add(Calendar.MONTH, -1);
        assertEquals(first.getTime(), chain.item1);
        // 4 calendar days (less than 4*24h) across the year's end; the time of day is kept
        chain = card.getChainDatarangeValue("custom", d(2023, 12, 30, 10), d(2024, 1, 2, 9));
        assertEquals(d(2023, 12, 26, 10), chain.item1);
        assertEquals(d(2023, 12, 30, 0), chain.item2);
        // Feb 27 to Mar 1 2024 covers 4 calendar days including the leap day. The previous range
        // therefore starts 4 days earlier on Feb 23 and ends at midnight of the start day.
        chain = card.getChainDatarangeValue("custom", d(2024, 2, 27, 0), d(2024, 3, 1, 0));
        assertEquals(d(2024, 2, 23, 0), chain.item1);
        assertEquals(d(2024, 2, 27, 0), chain.item2);
    }

    @Test
    void j26CostTimeTop() {
        DynamicObject a = StandIn.save("bos_entityobject", "name", "A");
        DynamicObject b = StandIn.save("bos_entityobject", "name", "B");
        DynamicObject c = StandIn.save("bos_entityobject", "name", "C");
        // A averages (3+5)/(1+1) = 4, with its coefficient 0 weighed as 1. B's only row has no
        // costwaittime and yields 0.01, and C gives 10/1. The sscid 2 row is filtered out, and the
        // result comes largest first.
        hist("sscid", 1L, "billtype", a, "coefficient", 1, "costwaittime", w("3"));
        hist("sscid", 1L, "billtype", a, "coefficient", 0, "costwaittime", w("5"));
        hist("sscid", 1L, "billtype", b, "coefficient", 2, "costwaittime", null);
        hist("sscid", 1L, "billtype", c, "coefficient", 1, "costwaittime", w("10"));
        hist("sscid", 2L, "billtype", b, "coefficient", 1, "costwaittime", w("99"));
        Tuple<String, BigDecimal>[] top = WbCostTimeTopDomainServiceImpl.getInstance()
                .queryData(new QFilter("sscid", "=", 1L), true);
        assertEquals("C,A,B", Arrays.stream(top).map(t -> t.item1).collect(Collectors.joining(",")));
        assertEquals("10,4,0.01", s(Arrays.stream(top).map(t -> t.item2).toArray()));
    }

    @Test
    void j27TaskActivityLevel() {
        task("personid", 1L, "coefficient", 2, "createtime", d(2024, 1, 3, 7));
        task("personid", 1L, "coefficient", 0, "createtime", d(2024, 1, 3, 9));
        task("personid", 1L, "coefficient", 1, "createtime", new GregorianCalendar(2024, 0, 3, 9, 30).getTime());
        task("personid", 1L, "coefficient", 5, "createtime", d(2024, 1, 3, 11));
        task("personid", 2L, "coefficient", 5, "createtime", d(2024, 1, 3, 9));
        hist("personid", 1L, "coefficient", 3, "createtime", d(2024, 1, 3, 8), "completetime", d(2024, 1, 3, 10));
        hist("personid", 1L, "coefficient", 0, "createtime", d(2024, 1, 3, 9), "completetime", d(2024, 1, 3, 9));
        hist("personid", 1L, "coefficient", 4, "createtime", d(2024, 1, 3, 8), "completetime", d(2024, 1, 3, 11));
        hist("personid", 2L, "coefficient", 5, "createtime", d(2024, 1, 3, 8), "completetime", d(2024, 1, 3, 9));
        // Three points make two buckets: up to 9:00 inclusive, then after 9:00 up to 10:00. The
        // 7:00 task still lands in the first bucket, so its created weight is 2+1+3+1+4 = 11
        // across both tables. The 9:30 task gives 1 in the second bucket, and the 11:00 rows fall
        // outside. The completed weights are 1 for the 9:00 finish and 3 for the 10:00 finish.
        Tuple<Integer[], Integer[]> r = WbTaskActivityLevelDomainServiceImpl.getInstance().queryData(person(1L), person(1L),
                Arrays.asList(d(2024, 1, 3, 8), d(2024, 1, 3, 9), d(2024, 1, 3, 10)));
        assertEquals("11,1", s(r.item1));
        assertEquals("1,3", s(r.item2));
    }

    @Test
    void j28EfficiencyRank() {
        DynamicObject[] u = new DynamicObject[5];
        for (long id = 1; id <= 4; id++) {
            u[(int) id] = StandIn.save("bos_user", "id", id, "name", "u" + id);
        }
        // Amount is the summed coefficient: u1 1+1 = 2, u2 3, u3 1, u4 3. Efficiency is wait over
        // coefficient: u1 6/2 = 3, u2 3/3 = 1, u3 5, u4 6/3 = 2.
        hist("personid", 1L, "coefficient", 1, "costwaittime", w("2"));
        hist("personid", 1L, "coefficient", 1, "costwaittime", w("4"));
        hist("personid", 2L, "coefficient", 3, "costwaittime", w("3"));
        hist("personid", 3L, "coefficient", 1, "costwaittime", w("5"));
        hist("personid", 4L, "coefficient", 3, "costwaittime", w("6"));
        WbTaskEfficiencyRankDomainServiceImpl card = WbTaskEfficiencyRankDomainServiceImpl.getInstance();
        QFilter all = new QFilter("coefficient", ">", -1);
        Map<BigDecimal, Set<DynamicObject>> map = new HashMap<>();
        // With the third argument false, amounts come smallest first. The map groups users by
        // value, so it has three keys and the tied 3 holds u2 and u4.
        List<Tuple<DynamicObject, BigDecimal>> rank = card.queryData("amountrank", all, false, false, null, map);
        assertEquals("1,2,3,3", s(rank.stream().map(t -> t.item2).toArray()));
        assertSame(u[3], rank.get(0).item1);
        assertEquals(3, map.size());
        assertEquals(new HashSet<>(Arrays.asList(u[2], u[4])), map.get(rank.get(3).item2));
        rank = card.queryData("amountrank", all, true, false, null, new HashMap<>());
        assertEquals("3,3,2,1", s(rank.stream().map(t -> t.item2).toArray()));

        map = new HashMap<>();
        // In these efficiencyrank calls, the third argument false puts the largest value first and
        // true the smallest. The id list keeps only users 1 and 3.
        rank = card.queryData("efficiencyrank", all, false, true, null, map);
        assertEquals("5,3,2,1", s(rank.stream().map(t -> t.item2).toArray()));
        assertEquals(Arrays.asList(u[3], u[1], u[4], u[2]), rank.stream().map(t -> t.item1).collect(Collectors.toList()));
        assertEquals(Collections.singleton(u[4]), map.get(rank.get(2).item2));
        rank = card.queryData("efficiencyrank", all, true, true, Arrays.asList(1L, 3L), new HashMap<>());
        assertEquals(Arrays.asList(u[1], u[3]), rank.stream().map(t -> t.item1).collect(Collectors.toList()));

        map = new HashMap<>();
        assertTrue(card.queryData("amountrank", person(9L), true, false, null, map).isEmpty());
        assertTrue(map.isEmpty());
    }

    @Test
    void j29NumAndTimeEffPerson() {
        List<WeekInfo> weeks = Arrays.asList(DateUtils.getWeekInfo(d(2023, 12, 27, 10)),
                DateUtils.getWeekInfo(d(2024, 1, 3, 10)), DateUtils.getWeekInfo(d(2024, 1, 14, 23)));
        // getWeekInfo maps a day to its Monday-to-Sunday week with both ends at midnight; Sunday
        // 2024-01-14 23:00 falls in the week starting 2024-01-08.
        assertEquals(d(2023, 12, 25, 0), weeks.get(0).getStartDate());
        assertEquals(d(2023, 12, 31, 0), weeks.get(0).getEndDate());
        assertEquals(d(2024, 1, 8, 0), weeks.get(2).getStartDate());
        // Week 1 holds both of user 1's December rows, including the 23:00 one even though the
        // week's end date is midnight. Its count is 2 + 1 = 3 and its efficiency (3+4)/3 = 2.33.
        // Week 2 is empty, and week 3's single row without costwaittime gives 0.02.
        hist("personid", 1L, "coefficient", 2, "completetime", d(2023, 12, 25, 0), "costwaittime", w("3"));
        hist("personid", 1L, "coefficient", 0, "completetime", d(2023, 12, 31, 23), "costwaittime", w("4"));
        hist("personid", 1L, "coefficient", 1, "completetime", d(2024, 1, 9, 10), "costwaittime", null);
        hist("personid", 2L, "coefficient", 5, "completetime", d(2024, 1, 3, 10), "costwaittime", w("9"));
        Tuple<Integer[], BigDecimal[]> r = WbTaskNumAndTimeEffDomainServiceImpl.getInstance()
                .queryDataWithWeek(weeks, null, 100L, 1L, false, null, false);
        assertEquals("3,0,1", s(r.item1));
        assertEquals("2.33,0,0.02", s(r.item2));
    }

    @Test
    void j29NumAndTimeEffLeader() {
        DynamicObject group = StandIn.save("task_usergroup", "createorg", 100L);
        group.getDynamicObjectCollection("entryentity").addNew().set("userfield", 1L);
        hist("personid", 1L, "sscid", 100L, "coefficient", 2, "completetime", d(2023, 12, 25, 0), "costwaittime", w("3"));
        hist("personid", 1L, "sscid", 100L, "coefficient", 0, "completetime", d(2023, 12, 31, 23), "costwaittime", w("4"));
        hist("personid", 1L, "sscid", 100L, "coefficient", 1, "completetime", d(2024, 2, 29, 10), "costwaittime", null);
        hist("personid", 2L, "sscid", 100L, "coefficient", 5, "completetime", d(2024, 1, 3, 10), "costwaittime", w("9"));
        hist("personid", 3L, "sscid", 200L, "coefficient", 4, "completetime", d(2023, 12, 26, 10), "costwaittime", w("1"));
        List<MonthInfo> months = Arrays.asList(new MonthInfo(2023, 12, d(2023, 12, 1, 0)),
                new MonthInfo(2024, 1, d(2024, 1, 1, 0)), new MonthInfo(2024, 2, d(2024, 2, 1, 0)));
        WbTaskNumAndTimeEffDomainServiceImpl card = WbTaskNumAndTimeEffDomainServiceImpl.getInstance();
        List<Long> groups = Collections.singletonList(group.getLong("id"));
        // The group at org 100 lists only user 1, and the caller 9 is not in it. With the last
        // argument false only group members count. With true every user at org 100 counts, which
        // adds user 2's January row: 9/5 = 1.8. User 3 is at org 200 and never counts, and the
        // leap-day row lands in February.
        Tuple<Integer[], BigDecimal[]> r = card.queryDataWithMonth(months, null, 100L, 9L, true, groups, false);
        assertEquals("3,0,1", s(r.item1));
        assertEquals("2.33,0,0.02", s(r.item2));
        r = card.queryDataWithMonth(months, null, 100L, 9L, true, groups, true);
        assertEquals("3,5,1", s(r.item1));
        assertEquals("2.33,1.8,0.02", s(r.item2));
        // The extra filter keeps both December rows, since each completes before 2024-01-01.
        r = card.queryDataWithWeek(Collections.singletonList(DateUtils.getWeekInfo(d(2023, 12, 25, 0))),
                new QFilter("completetime", "<", d(2024, 1, 1, 0)), 100L, 9L,
                true, groups, false);
        assertEquals("3", s(r.item1));
    }

    @Test
    void j30OverdueRatio() {
        // Five tasks for user 1 give counts 2,1,2, so every state, null included, lands in exactly
        // one bucket; the percentages are count/5*100.
        for (String state : new String[] {"2", "2", "3", "1", null}) {
            task("personid", 1L, "expirestate", state);
        }
        task("personid", 2L, "expirestate", "2");
        TaskOverdueRatio r = WbTaskOverdueRatioDomainServiceImpl.getInstance().queryData(person(1L));
        assertEquals("2,1,2", s(new Object[] {r.getCountOvered(), r.getCountToOver(), r.getCountNoOver()}));
        assertEquals("40,20,40", s(new Object[] {r.getPercentOvered(), r.getPercentToOver(), r.getPercentNoOver()}));
        // A person with no tasks gets zero counts and zero percentages rather than a division by
        // zero.
        r = WbTaskOverdueRatioDomainServiceImpl.getInstance().queryData(person(9L));
        assertEquals("0,0,0,0,0,0", s(new Object[] {r.getCountOvered(), r.getCountToOver(), r.getCountNoOver(),
                r.getPercentOvered(), r.getPercentToOver(), r.getPercentNoOver()}));
    }

    @Test
    void j31ProAnalysis() {
        // The pooltype 1 task awaits assignment and the two pooltype 2 tasks await handling. The
        // pooltype 3 task counts nowhere, so the total is 1+2+7 = 10 and the shares are 10, 20 and
        // 70 percent.
        for (String pool : new String[] {"1", "2", "2", "3"}) {
            task("personid", 1L, "pooltype", pool);
        }
        task("personid", 2L, "pooltype", "1");
        for (int i = 0; i < 8; i++) {
            hist("personid", i < 7 ? 1L : 2L);
        }
        TaskProAnalysis r = WbTaskProAnalysisDomainServiceImpl.getInstance().queryData(person(1L), person(1L));
        assertEquals("1,2,7,10,20,70", s(new Object[] {r.getCountWaitAssign(), r.getCountWaitDeal(), r.getCountDone(),
                r.getPercentWaitAssign(), r.getPercentWaitDeal(), r.getPercentDone()}));
        r = WbTaskProAnalysisDomainServiceImpl.getInstance().queryData(person(9L), person(9L));
        assertEquals("0,0,0,0,0,0", s(new Object[] {r.getCountWaitAssign(), r.getCountWaitDeal(), r.getCountDone(),
                r.getPercentWaitAssign(), r.getPercentWaitDeal(), r.getPercentDone()}));
    }

    @Test
    void j32TaskSituation() {
        task("personid", 1L, "coefficient", 2, "receivetime", d(2024, 1, 2, 10));
        task("personid", 1L, "coefficient", 0, "receivetime", d(2023, 12, 27, 10));
        task("personid", 1L, "coefficient", 5, "receivetime", d(2023, 12, 20, 10));
        hist("personid", 1L, "coefficient", 1, "receivetime", d(2024, 1, 1, 0), "completetime", d(2024, 1, 3, 10));
        hist("personid", 1L, "coefficient", 3, "receivetime", d(2023, 12, 26, 10), "completetime", d(2023, 12, 29, 10));
        hist("personid", 2L, "coefficient", new BigDecimal("0.5"), "receivetime", d(2024, 1, 2, 9), "completetime", d(2024, 1, 2, 10));
        // done exactly at the current start counts now; done before the earlier period counts nowhere
        hist("personid", 3L, "coefficient", 2, "receivetime", d(2024, 1, 1, 0), "completetime", d(2024, 1, 1, 0));
        hist("personid", 3L, "coefficient", 4, "receivetime", d(2024, 1, 1, 0), "completetime", d(2023, 12, 1, 0));
        WbTaskSituationDomainServiceImpl card = WbTaskSituationDomainServiceImpl.getInstance();
        Date start = d(2024, 1, 1, 0);
        // The previous range for this week is 2023-12-25 to 2024-01-01.
        Tuple<Date, Date> last = card.getChainDatarangeValue("thisweek", start, d(2024, 1, 3, 12));
        QFilter all = new QFilter("coefficient", ">", -1);
        Map<Long, UserTaskSituaton> map = card.queryData(all, all, start, last.item1, last.item2);
        assertEquals(3, map.size());
        // User 1 received 2 (Jan 2 task) + 1 (history row) = 3 in the current period and finished
        // 1, giving 1/3 = 0.33. In the previous period user 1 received 1 (Dec 27, coefficient 0 as
        // 1) + 3 = 4 and finished 3, giving 0.75. The Dec 20 task falls in neither period.
        UserTaskSituaton p = map.get(1L);
        assertEquals("3,1,0.33,4,3,0.75", s(new Object[] {p.getCurrReceiveNum(), p.getCurrDoneNum(),
                p.getCurrEfficiency(), p.getLastReceiveNum(), p.getLastDoneNum(), p.getLastEfficiency()}));
        // A fractional coefficient is kept as is: 0.5 received and 0.5 done gives 1.
        p = map.get(2L);
        assertEquals("0.5,0.5,1,0,0,0", s(new Object[] {p.getCurrReceiveNum(), p.getCurrDoneNum(),
                p.getCurrEfficiency(), p.getLastReceiveNum(), p.getLastDoneNum(), p.getLastEfficiency()}));
        // User 3 received 2 + 4 = 6 in the current period, but only the row completed on Jan 1
        // counts as done, so the efficiency is 2/6 = 0.33.
        p = map.get(3L);
        assertEquals("6,2,0.33,0,0,0", s(new Object[] {p.getCurrReceiveNum(), p.getCurrDoneNum(),
                p.getCurrEfficiency(), p.getLastReceiveNum(), p.getLastDoneNum(), p.getLastEfficiency()}));
    }
}
