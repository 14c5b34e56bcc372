/*
 * Static helpers behind the dashboard admin API, covering request input, time ranges, service
 * totals, sorting, paging and index lookups. Request maps become an InputVO or are checked in
 * place, and a relative range such as "t-5h" is resolved by parseTimeRange, which writes
 * startTimeStamp, endTimeStamp and ticks back into the map. partitionTimeRange then splits that
 * span into one SearchRange per tick, and search results are folded into per-service totals that
 * are sorted, trimmed to a top N, or sorted and paged as API tables. The one shared state is the
 * iso8601 formatter, which formatTimestamp guards by synchronizing on it.
 */
package com.zallador.is.admin.res.dashboard;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.res.dashboard.model.APIinfo;
import com.zallador.is.admin.res.dashboard.model.InputVO;
import com.zallador.is.admin.res.dashboard.model.ServiceInfo;
import com.zallador.is.admin.res.dashboard.model.TimeSeriesInfo;
import com.zallador.is.monitor.api.API;
import com.zallador.is.monitor.api.IMonitorAPI;
import com.zallador.is.monitor.api.ISearchRequest;
import com.zallador.is.monitor.api.ISearchResult;
import com.zallador.is.monitor.api.ISearchResults;
import com.zallador.is.monitor.api.MonitorException;
import com.zallador.is.monitor.api.SearchException;
import com.zallador.is.monitor.api.SearchRange;
import com.zallador.is.monitor.api.StatisticsDataCollectorMBean;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.search.SearchRequest;
import com.zallador.util.IDataMap;
import com.wm.util.JournalLogger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DurationFormatUtils;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;

/**
 * All members are static and the constructor is private, so the class is never instantiated.
 */
public final class DashboardHelper {

  /**
   * SimpleDateFormat keeps mutable state, so formatTimestamp synchronizes on this instance, and
   * any other user of the field needs the same lock. Output is the date, a literal T, the time, a
   * space and a numeric zone offset such as +0000.
   */
  public static SimpleDateFormat iso8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss Z");

  private DashboardHelper() {

  }

  /**
   * Splits the range of time represented by the start and end time into
   * incremental time slots based on the given number of ticks.
   *
   * @return List of query ranges
   */

  public static List<SearchRange> partitionTimeRange(long start, long end, int ticks) {
    // The window is rounded down by integer division, and ticks must be at least 1. For example,
    // start 0, end 1000 and ticks 3 give a window of 333, and the overload below yields [0,333],
    // [333,666] and [666,1000].
    long window = (end - start) / ticks;

    return partitionTimeRange(start, end, window, ticks);
  }

  /**
   * Builds contiguous ranges: each range's end becomes the next range's start, so neighbours share
   * a boundary value. At most ticks ranges are produced when the window came from the overload
   * above.
   */
  public static List<SearchRange> partitionTimeRange(long start, long end, long window, int ticks) {

    List<SearchRange> searchRangeList = new ArrayList<>();

    // A span no wider than one window, including start == end, yields a single range covering it.
    if ((end - start) <= window) {
      searchRangeList.add(new SearchRange(start, end));
      return searchRangeList;
    }

    while (start < end) {
      long updatedEnd;

      // Clamps the final step so no range runs past end.
      if (start + window > end) {
        updatedEnd = end;
      } else {
        updatedEnd = start + window;
      }

      // the last tick absorbs whatever remains of the range
      if (searchRangeList.size() == ticks - 1 && updatedEnd < end) {
        // Without this step, the remainder left by the rounded-down window would become an extra,
        // narrower range beyond ticks. In the 0..1000 example, the third range would stop at 999
        // and a fourth [999,1000] would follow.
        updatedEnd = end;
      }
      SearchRange range = new SearchRange(start, updatedEnd);

      searchRangeList.add(range);

      start = updatedEnd;

    }
    return searchRangeList;
  }

  /**
   * Folds each result into a map keyed by service name, then flattens it. The list order of the
   * results does not affect the totals.
   */
  public static List<ServiceInfo> convertIteratorToServiceListOnMetricWithoutGroup(List<ISearchResult> iSearchList, String metric, boolean reqAvg, boolean excludeSystemSvc) {

    Map<String, ServiceInfo> serviceMap = new HashMap<>();

    for (ISearchResult sr : iSearchList) {
      serviceHelperWithoutGroup(serviceMap, sr, metric, excludeSystemSvc);
    }

    return svcToListWithoutGroup(serviceMap, reqAvg);

  }

  /**
   * Same aggregation as the list overload, but it consumes the iterator, which is exhausted
   * afterwards.
   */
  public static List<ServiceInfo> convertIteratorToServiceListOnMetricWithoutGroup(Iterator<ISearchResult> iSearchIterator, String metric, boolean reqAvg, boolean excludeSystemSvc) {

    Map<String, ServiceInfo> serviceMap = new HashMap<>();

    ISearchResult sr = null;
    while (iSearchIterator.hasNext()) {
      sr = iSearchIterator.next();
      serviceHelperWithoutGroup(serviceMap, sr, metric, excludeSystemSvc);
    }

    return svcToListWithoutGroup(serviceMap, reqAvg);

  }

  /**
   * Mutates and returns the map it was given. A result counts only if its package and service
   * names pass validateService and execStat is non-null and not "U" in any case. The metric is
   * read as an int and widened to long.
   */
  public static Map<String, ServiceInfo> serviceHelperWithoutGroup(Map<String, ServiceInfo> serviceMap, ISearchResult sr, String metric, boolean excludeSystemSvc) {

    String svcName = sr.getStringValue("nsName");
    String pkgName = sr.getStringValue("pkg");
    long totalCount = sr.getIntValue(metric);
    String execStat = sr.getStringValue("execStat");

    if (validateService(pkgName, svcName, excludeSystemSvc)) {
      if (execStat != null) {
        if (!"U".equalsIgnoreCase(execStat)) {
          // putIfAbsent guarantees an entry, so computeIfPresent always runs. For example, two
          // results for one service with metric values 5 and 7 leave hits 2 and totalCount 12.
          serviceMap.putIfAbsent(svcName, new ServiceInfo());

          serviceMap.computeIfPresent(svcName, (key, svcObj) -> {
            svcObj.setServiceName(svcName);
            svcObj.setHits(svcObj.getHits() + 1L);
            svcObj.setTotalCount(svcObj.getTotalCount() + totalCount);

            return svcObj;
          });
        }

      }

    }
    return serviceMap;
  }

  /**
   * When reqAvg is set, totalCount is replaced by the integer average totalCount / hits. For
   * example, 12 / 2 gives 6 and 13 / 2 also gives 6. This changes the ServiceInfo objects held in
   * the map, so a second call with reqAvg divides again. Entries made by serviceHelperWithoutGroup
   * always have hits of at least 1. Output order follows HashMap iteration, which is why callers
   * sort afterwards.
   */
  public static List<ServiceInfo> svcToListWithoutGroup(Map<String, ServiceInfo> serviceMap, boolean reqAvg) {
    ArrayList<ServiceInfo> serviceList = new ArrayList<>();

    for (Map.Entry<String, ServiceInfo> serviceByExecEntry : serviceMap.entrySet()) {
      ServiceInfo svcInfo = serviceByExecEntry.getValue();
      if (reqAvg) {
        svcInfo.setTotalCount(svcInfo.getTotalCount() / svcInfo.getHits());
      }

      serviceList.add(svcInfo);
    }
    return serviceList;
  }

  /**
   * Sorts the given list in place by totalCount through customSort, then keeps the first max
   * entries. "asc" sorts ascending and any other value descending. An empty input returns a new
   * empty list, and Stream.limit rejects a negative max with IllegalArgumentException.
   */
  public static List<ServiceInfo> topServiceFilter(List<ServiceInfo> svcList, int max, String sortOrder) {

    List<ServiceInfo> firstNElementsList = new ArrayList<>();
    if (!svcList.isEmpty()) {

      svcList = customSort(svcList, sortOrder, false);
      firstNElementsList = svcList.stream().limit(max).collect(Collectors.toList());
    }

    return firstNElementsList;
  }

  public static boolean validateService(String pkgName, String svcName, boolean excludeSystemSvc) {

    // Both names must be non-null and not the text "null" in any case. The "Wm" prefix test
    // applies only when excludeSystemSvc is set and is case-sensitive.
    return svcName != null && pkgName != null && !"null".equalsIgnoreCase(svcName) && !"null".equalsIgnoreCase(pkgName) && (!excludeSystemSvc || !pkgName.startsWith("Wm"));

  }

  /**
   * Drains the iterator into a new list, leaving the iterator exhausted.
   */
  public static List<ISearchResult> convertIteratorToISearchResultList(Iterator<ISearchResult> iterator) {
    ArrayList<ISearchResult> iSearchList = new ArrayList<>();
    while (iterator.hasNext()) {
      ISearchResult sr = iterator.next();
      iSearchList.add(sr);
    }
    return iSearchList;
  }

  /**
   * Runs one distinct-value search on serverId per category and unions the values, which are read
   * from each result's GroupName field. Unlike the no-argument overload, it neither adds the local
   * server id nor drops null or blank values. A status of -1 closes the results and raises
   * SearchException with their info.
   */
  public static Set<String> getServerId(List<String> categoryList) throws SearchException {
    IMonitorAPI iMonitorApi = API.get();
    HashSet<String> serverIdSet = new HashSet<>();
    for (String cat : categoryList) {
      ISearchRequest serverIdRequest = API.get().createSearch(new SearchRange())
          .addTerm("cat", cat).getDistinctValueOfField("serverId", false);
      ISearchResults serverIdResults = iMonitorApi.search(serverIdRequest);
      if (-1 == serverIdResults.getStatus()) {
        serverIdResults.close();
        throw new SearchException(serverIdResults.getInfo());
      }
      Iterator<ISearchResult> serverIdIterator = serverIdResults.iterator();
      ISearchResult serverIdResult = null;
      while (serverIdIterator.hasNext()) {
        serverIdResult = serverIdIterator.next();
        serverIdSet.add(serverIdResult.getStringValue("GroupName"));
      }
      if (serverIdResults != null) {
        serverIdResults.close();
      }
    }


    return serverIdSet;
  }

  /**
   * Seeds the set with the local server id, then adds every distinct serverId found across the
   * index. validateServerId checks requests against this set, so each validation costs one search.
   */
  public static Set<String> getServerId() throws SearchException {
    IMonitorAPI iMonitorApi = API.get();
    HashSet<String> serverIdSet = new HashSet<>();

    serverIdSet.add(API.get().getServerId());

    ISearchRequest serverIdRequest = API.get().createSearch(new SearchRange())
        .getDistinctValueOfField("serverId", false);
    ISearchResults serverIdResults = iMonitorApi.search(serverIdRequest);
    if (-1 == serverIdResults.getStatus()) {
      serverIdResults.close();
      throw new SearchException(serverIdResults.getInfo());
    }
    Iterator<ISearchResult> serverIdIterator = serverIdResults.iterator();
    ISearchResult serverIdResult = null;
    while (serverIdIterator.hasNext()) {
      serverIdResult = serverIdIterator.next();
      String serverId = serverIdResult.getStringValue("GroupName");
      // Skips null, the text "null" and blank values, so only usable ids can match a request.
      if (serverId != null && !"null".equalsIgnoreCase(serverId) && !StringUtils.isBlank(serverId)) {
        serverIdSet.add(serverIdResult.getStringValue("GroupName"));
      }
    }
    if (serverIdResults != null) {
      serverIdResults.close();
    }

    return serverIdSet;
  }


  /**
   * Copies request fields into an InputVO without validating them. excludeSystemServices defaults
   * to true, pageNumber to 0, sortColumn to "apiName" and sortAscending to true. The other fields
   * stay null when absent, and validateTimeSeriesSearch(InputVO) checks them separately.
   */
  public static InputVO convertIdataToInputVO(IDataMap in) {
    InputVO inputVo = new InputVO();
    Long startTS = in.getAsLong("startTimeStamp");
    Long endTS = in.getAsLong("endTimeStamp");
    Integer ticks = in.getAsInteger("ticks");
    Integer top = in.getAsInteger("top");
    String serverId = in.getAsString("serverId");
    Boolean excludeSystemServices = in.getAsBoolean("excludeSystemServices", true);
    Integer pageNumber = in.getAsInteger("pageNumber", 0);
    Integer pageSize = in.getAsInteger("pageSize");
    String sortColumn = in.getAsNonEmptyString("sortColumn", "apiName");
    Boolean sortAscending = in.getAsBoolean("sortAscending", true);

    inputVo.setStartTimeStamp(startTS);
    inputVo.setEndTimeStamp(endTS);
    inputVo.setTicks(ticks);
    inputVo.setTop(top);
    inputVo.setServerId(serverId);
    inputVo.setExcludeSystemServices(excludeSystemServices);
    inputVo.setPageNumber(pageNumber);
    inputVo.setPageSize(pageSize);
    inputVo.setSortColumn(sortColumn);
    inputVo.setSortAscending(sortAscending);

    return inputVo;
  }

  //Custom sort method for sorting both service and API information
  public static <T> List customSort(List<T> sortList, String sortOrder, boolean isAvgSort) {
    Collections.sort(sortList, new Comparator<T>() {
      @Override
      public int compare(T obj1, T obj2) {
        return compareValue(obj1, obj2);
      }

      private int compareValue(T obj1, T obj2) {
        int returnValue = 0;

        if (obj1 instanceof ServiceInfo && obj2 instanceof ServiceInfo) {
          ServiceInfo s1 = (ServiceInfo) obj1;
          ServiceInfo s2 = (ServiceInfo) obj2;
          if ("asc".equals(sortOrder)) {
            returnValue = Long.compare(s1.getTotalCount(), s2.getTotalCount());
          } else {
            returnValue = Long.compare(s2.getTotalCount(), s1.getTotalCount());
          }
        }

        if (obj1 instanceof APIinfo.Api && obj2 instanceof APIinfo.Api) {
          APIinfo.Api s1 = (APIinfo.Api) obj1;
          APIinfo.Api s2 = (APIinfo.Api) obj2;
          if (isAvgSort) {
            if ("asc".equals(sortOrder)) {
              // Math.toIntExact throws ArithmeticException for values outside int range, so such
              // values abort the sort.
              returnValue = Math.toIntExact(s1.getAvgVal()) - Math.toIntExact(s2.getAvgVal());
            } else {
              returnValue = Math.toIntExact(s2.getAvgVal()) - Math.toIntExact(s1.getAvgVal());
            }
          } else {
            if ("asc".equals(sortOrder)) {
              returnValue = Math.toIntExact(s1.getTotal()) - Math.toIntExact(s2.getTotal());
            } else {
              returnValue = Math.toIntExact(s2.getTotal()) - Math.toIntExact(s1.getTotal());
            }
          }
        }

        return returnValue;
      }
    });

    return sortList;
  }

  /**
   * Returns a newly collected list and leaves the input untouched. An unrecognised sortColumn
   * returns the input unchanged, and a null sortColumn throws NullPointerException at the switch.
   * Ties on the chosen key break by apiName, except the apiName column, which breaks ties by type.
   * reversed() applies only to the primary key, so tiebreakers stay ascending even when
   * descending.
   */
  public static List customSort(List<APIinfo.ApiTable> sortList, String sortOrder, String sortColumn) {

    switch (sortColumn) {
      case "apiName":
        // With sortOrder "asc", rows run A to Z. With anything else they run Z to A, while rows
        // sharing a name still order by type ascending.
        sortList = "asc".equals(sortOrder) ? sortList.stream().sorted(Comparator.comparing(APIinfo.ApiTable::getApiName).thenComparing(APIinfo.ApiTable::getType)).collect(Collectors.toList()) : sortList.stream().sorted(Comparator.comparing(APIinfo.ApiTable::getApiName).reversed().thenComparing(APIinfo.ApiTable::getType)).collect(Collectors.toList());
        break;
      case "type":
        sortList = "asc".equals(sortOrder) ? sortList.stream().sorted(Comparator.comparing(APIinfo.ApiTable::getType).thenComparing(APIinfo.ApiTable::getApiName)).collect(Collectors.toList()) : sortList.stream().sorted(Comparator.comparing(APIinfo.ApiTable::getType).reversed().thenComparing(APIinfo.ApiTable::getApiName)).collect(Collectors.toList());
        break;
      case "count":
        sortList = "asc".equals(sortOrder) ? sortList.stream().sorted(Comparator.comparingInt(APIinfo.ApiTable::getCount).thenComparing(APIinfo.ApiTable::getApiName)).collect(Collectors.toList()) : sortList.stream().sorted(Comparator.comparingInt(APIinfo.ApiTable::getCount).reversed().thenComparing(APIinfo.ApiTable::getApiName)).collect(Collectors.toList());
        break;
      case "minRespTime":
        sortList = "asc".equals(sortOrder) ? sortList.stream().sorted(Comparator.comparingInt(APIinfo.ApiTable::getMinResponseTime).thenComparing(APIinfo.ApiTable::getApiName)).collect(Collectors.toList()) : sortList.stream().sorted(Comparator.comparingInt(APIinfo.ApiTable::getMinResponseTime).reversed().thenComparing(APIinfo.ApiTable::getApiName)).collect(Collectors.toList());
        break;
      case "avgRespTime":
        sortList = "asc".equals(sortOrder) ? sortList.stream().sorted(Comparator.comparingInt(APIinfo.ApiTable::getAvgResponseTime).thenComparing(APIinfo.ApiTable::getApiName)).collect(Collectors.toList()) : sortList.stream().sorted(Comparator.comparingInt(APIinfo.ApiTable::getAvgResponseTime).reversed().thenComparing(APIinfo.ApiTable::getApiName)).collect(Collectors.toList());
        break;
      case "maxRespTime":
        sortList = "asc".equals(sortOrder) ? sortList.stream().sorted(Comparator.comparingInt(APIinfo.ApiTable::getMaxResponseTime).thenComparing(APIinfo.ApiTable::getApiName)).collect(Collectors.toList()) : sortList.stream().sorted(Comparator.comparingInt(APIinfo.ApiTable::getMaxResponseTime).reversed().thenComparing(APIinfo.ApiTable::getApiName)).collect(Collectors.toList());
        break;
      case "reqSize":
        sortList = "asc".equals(sortOrder) ? sortList.stream().sorted(Comparator.comparingInt(APIinfo.ApiTable::getReqSize).thenComparing(APIinfo.ApiTable::getApiName)).collect(Collectors.toList()) : sortList.stream().sorted(Comparator.comparingInt(APIinfo.ApiTable::getReqSize).reversed().thenComparing(APIinfo.ApiTable::getApiName)).collect(Collectors.toList());
        break;
      case "respSize":
        sortList = "asc".equals(sortOrder) ? sortList.stream().sorted(Comparator.comparingInt(APIinfo.ApiTable::getRespSize).thenComparing(APIinfo.ApiTable::getApiName)).collect(Collectors.toList()) : sortList.stream().sorted(Comparator.comparingInt(APIinfo.ApiTable::getRespSize).reversed().thenComparing(APIinfo.ApiTable::getApiName)).collect(Collectors.toList());
        break;
      case "successCount":
        sortList = "asc".equals(sortOrder) ? sortList.stream().sorted(Comparator.comparingInt(APIinfo.ApiTable::getSuccessCount).thenComparing(APIinfo.ApiTable::getApiName)).collect(Collectors.toList()) : sortList.stream().sorted(Comparator.comparingInt(APIinfo.ApiTable::getSuccessCount).reversed().thenComparing(APIinfo.ApiTable::getApiName)).collect(Collectors.toList());
        break;
      case "failureCount":
        sortList = "asc".equals(sortOrder) ? sortList.stream().sorted(Comparator.comparingInt(APIinfo.ApiTable::getFailureCount).thenComparing(APIinfo.ApiTable::getApiName)).collect(Collectors.toList()) : sortList.stream().sorted(Comparator.comparingInt(APIinfo.ApiTable::getFailureCount).reversed().thenComparing(APIinfo.ApiTable::getApiName)).collect(Collectors.toList());
        break;
      case "lastExec":
        // lastExec is a long timestamp, so this column uses comparingLong rather than
        // comparingInt.
        sortList = "asc".equals(sortOrder) ? sortList.stream().sorted(Comparator.comparingLong(APIinfo.ApiTable::getLastExecTS).thenComparing(APIinfo.ApiTable::getApiName)).collect(Collectors.toList()) : sortList.stream().sorted(Comparator.comparingLong(APIinfo.ApiTable::getLastExecTS).reversed().thenComparing(APIinfo.ApiTable::getApiName)).collect(Collectors.toList());
        break;
    }

    return sortList;
  }

  //Custom findpage method for paginating the sorted API table list
  public static List findPage(List<APIinfo.ApiTable> sortList, int pageNumber, int pageSize) throws AdminAPIException {
    if (sortList == null || sortList.size() == 0) {
      return new ArrayList<>();
    } else {
      int fromIndex = (pageNumber) * pageSize;
      int toIndex = (pageNumber + 1) * pageSize;
      if (fromIndex >= sortList.size()) {
        throw new AdminAPIException("30.388", new Object[] {"pageNumber"}, 400);

      }
      if (toIndex > sortList.size()) {
        toIndex = sortList.size();
      }
      return sortList.subList(fromIndex, toIndex);
    }

  }

  /**
   * Checks run in a fixed order, and the first failure wins. Both timestamps missing is reported
   * once, naming both fields. Equal start and end are accepted. ticks and top must be at least 1
   * only when given. The serverId check runs a search and can throw SearchException.
   */
  public static void validateTimeSeriesSearch(InputVO inputVo) throws AdminAPIException, SearchException {
    if (inputVo.getStartTimeStamp() == null && inputVo.getEndTimeStamp() == null) {
      throw new AdminAPIException("30.381", new Object[] {"startTimeStamp", "endTimeStamp"}, 400);
    }
    if (inputVo.getStartTimeStamp() == null) {
      throw new AdminAPIException("30.382", new Object[] {"startTimeStamp"}, 400);
    }
    if (inputVo.getEndTimeStamp() == null) {
      throw new AdminAPIException("30.382", new Object[] {"endTimeStamp"}, 400);
    }
    if (inputVo.getStartTimeStamp() < 0) {
      throw new AdminAPIException("30.383", new Object[] {"startTimeStamp"}, 400);
    }
    if (inputVo.getEndTimeStamp() < 0) {
      throw new AdminAPIException("30.383", new Object[] {"endTimeStamp"}, 400);
    }
    if (inputVo.getStartTimeStamp() > inputVo.getEndTimeStamp()) {
      throw new AdminAPIException("30.386", new Object[] {"startTimeStamp", "endTimeStamp"}, 400);
    }
    if (inputVo.getTicks() != null && inputVo.getTicks() < 1) {
      throw new AdminAPIException("30.384", new Object[] {"ticks"}, 400);
    }
    if (inputVo.getTop() != null && inputVo.getTop() < 1) {
      throw new AdminAPIException("30.384", new Object[] {"top"}, 400);
    }
    validateServerId(inputVo.getServerId());
    validatePagination(inputVo.getPageNumber(), inputVo.getPageSize());
  }

  /**
   * Checks only ticks, top and serverId. Timestamps in the map are checked by validateTimeStamps
   * instead.
   */
  public static void validateTimeSeriesSearch(IDataMap in) throws AdminAPIException, SearchException {

    Integer ticks = in.getAsInteger("ticks");
    Integer top = in.getAsInteger("top");
    String serverId = in.getAsString("serverId");

    if (ticks != null && ticks < 1) {
      throw new AdminAPIException("30.384", new Object[] {"ticks"}, 400);
    }
    if (top != null && top < 1) {
      throw new AdminAPIException("30.384", new Object[] {"top"}, 400);
    }
    validateServerId(serverId);
  }

  // method to parse time range field values
  public static boolean parseTimeRange(String catName, TimeSeriesInfo timeSeriesInfo, IDataMap in) {
    boolean found = false;
    int interval = 0;
    // Millisecond factors are computed in int before widening. The largest, 1000 * 60 * 60 * 24 =
    // 86,400,000, fits in int.
    long minutes = 1000 * 60;
    long hours = 1000 * 60 * 60;
    long days = 1000 * 60 * 60 * 24;
    long oldestTS;
    long begin;

    int ticks;

    String range = in.getAsString("range");
    if (StringUtils.isNotEmpty(range)) {

      String timeUnit;
      // The whole string must match: t or T, a hyphen, one to three digits, then m, h or d in
      // either case. For example, "T-15m" gives interval 15 and unit "m", while "t-1000h" is
      // rejected for having four digits.
      Pattern pRange = Pattern.compile("[Tt]-[0-9]{1,3}[mMhHdD]");
      Matcher mRange = pRange.matcher(range);
      if (mRange.matches()) {
        try {
          interval = Integer.parseInt(range.substring(2, range.length() - 1));
        } catch (NumberFormatException e) {
          // will throw the IllegalArgumentException below.
        }
        // A ticks value of 0, which is also the default, means the unit's default tick count
        // chosen below.
        ticks = in.getAsInteger("ticks", 0);
        timeUnit = range.substring(range.length() - 1);
      } else {
        throw new IllegalArgumentException(String.format("Time range %s is an invalid expression. Try t-5m or t-5h, or t-5d for last 5 minutes, 5 hours or 5 days. The letters are not case sensitive.", range));
      }

      // Catches ranges such as "t-0m" or "t-000h", which match the pattern but parse to 0.
      if (interval <= 0) {
        throw new IllegalArgumentException(String.format("Time range %s is too small.", range));
      }

      try {
        // Failure to read the oldest document timestamp is only logged. When a timestamp is found,
        // it is written to the map as oldestDocTS and later used to clamp begin.
        Date dt = API.get().getStatsDataCollectorMBean().getOldestDocTS();
        if (dt != null) {
          in.put("oldestDocTS", formatTimestamp(dt.getTime(), true));
          timeSeriesInfo.setOldestRecordTS(dt);
        }
      } catch (Exception e) {
        if (JournalLogger.isLogEnabled(30, 10)) {
          JournalLogger.log(DashboardHelper.getJustTheMsgCode("30.858"), 30, 10,
              String.format("Error getting last indexed timestamp for %s category. Details: %s", catName, DashboardHelper.stackTraceToString(e)));
        }
      }

      // end is the category's last indexed timestamp. A failed lookup or missing metadata leaves
      // it 0, which falls back to the current time.
      long end = 0;
      try {
        IDataMap lastIndexMap = getLastIndexedMetadata(catName);
        end = lastIndexMap.getAsLong("ts", 0L);
      } catch (Exception e) {
        if (JournalLogger.isLogEnabled(30, 10)) {
          JournalLogger.log(DashboardHelper.getJustTheMsgCode("30.858"), 30, 10,
              String.format("Error getting last indexed timestamp for %s category. Details: %s", catName, DashboardHelper.stackTraceToString(e)));
        }
      }
      if (end == 0) {
        end = System.currentTimeMillis();
      }
      oldestTS = 0L;
      begin = 0L;

      if (timeSeriesInfo.getOldestRecordTS() != null) {
        oldestTS = timeSeriesInfo.getOldestRecordTS().getTime();
      }
      // Default ticks give one tick per minute, four per hour, or four in total for days. For
      // example, "t-2h" gives begin = end - 7,200,000 and 8 ticks of 900,000 ms, or 15 minutes
      // each.
      switch (timeUnit) {
        case "m":
        case "M":
          begin = end - interval * minutes;
          if (ticks == 0) {
            ticks = interval;
          }
          break;
        case "h":
        case "H":
          begin = end - interval * hours;
          if (ticks == 0) {
            ticks = interval * 4;
          }
          break;
        case "d":
        case "D":
          begin = end - interval * days;
          if (ticks == 0) {
            ticks = 4;
          }
          break;
        default:
          throw new IllegalArgumentException(String.format("%s in time range %s is not supported. Try [Dd]ays, [Hh]ours or [Mm]inutes.", timeUnit, range));
      }
      // A negative begin means the span reaches back past time zero, so the range is rejected
      // rather than clamped.
      if (begin < 0) {
        throw new IllegalArgumentException(String.format("Time range %s is too large.", range));
      }
      // Moves begin forward so the span starts no earlier than the oldest indexed record. oldestTS
      // stays 0 when unknown, so this then has no effect.
      if (begin < oldestTS) {
        begin = oldestTS;
      }
      // Zero was already replaced by a default, so only a negative ticks supplied by the caller
      // reaches here.
      if (ticks < 1) {
        throw new IllegalArgumentException(String.format("The %s parameter value is %s.  It must be greater than 0.", "ticks", ticks));
      }

      // Overwrites any explicit startTimeStamp, endTimeStamp and ticks in the map, so later
      // readers see the resolved values.
      in.put("startTimeStamp", begin);
      in.put("endTimeStamp", end);
      in.put("ticks", ticks);
      // The per-tick duration is (end - begin) / ticks in words, with zero units dropped. The
      // "t-2h" example gives "15 minutes".
      in.put("tickInterval", String.format("%s -> range is %s -> %s composed of %s ticks spanning %s intervals.", range, new Date(begin), new Date(end), ticks, DurationFormatUtils.formatDurationWords((end - begin) / ticks, true, true)));

      StatisticsDataCollectorMBean mbean = API.get().getStatsDataCollectorMBean();
      if (mbean != null && mbean.getOldestDocTS() != null) {
        // Writes under the second key OldestDocTimestamp, alongside the oldestDocTS written
        // earlier.
        in.put("OldestDocTimestamp", formatTimestamp(mbean.getOldestDocTS().getTime(), true));
      }
      in.put("lastIndexedTS", formatTimestamp(end, true));
      // excludeSystemServices defaults to false here, unlike the true default in
      // convertIdataToInputVO. Both values are set only when absent.
      in.putIfAbsent("excludeSystemServices", false);
      in.putIfAbsent("suppressEmptyTicks", true);

      timeSeriesInfo.setLastIndexTS(new Date(end));
      timeSeriesInfo.setTickInterval(in.getAsString("tickInterval"));
      timeSeriesInfo.setExcludeSystemServices(in.getAsBoolean("excludeSystemServices", false));
      timeSeriesInfo.setSuppressEmptyIntervals(in.getAsBoolean("suppressEmptyTicks"));
      found = true;
    }
    if (timeSeriesInfo != null) {
      timeSeriesInfo.setRangeIncluded(found);
    }

    return found;
  }

  /**
   * The ISO path holds the shared formatter's lock for each call. The other path uses
   * Date.toString in the JVM's default time zone.
   */
  public static String formatTimestamp(long ts, boolean useISOformat) {
    if (useISOformat) {
      synchronized (iso8601) {
        return iso8601.format(ts);
      }
    }
    return new Date(ts).toString();
  }

  /**
   * Searches metadata documents, which have cat "meta", sorted by ts newest first. The search is
   * narrowed to name == catName and one hit when catName is given, otherwise it takes up to ten
   * hits. Results are closed in the finally block, and a status other than 1 yields an empty map.
   */
  public static IDataMap getLastIndexedMetadata(String catName) throws MonitorException {
    ISearchResult catMetadata = null;
    int maxResults = StringUtils.isNotEmpty(catName) ? 1 : 10;

    SortField[] sortFields = {new SortField("ts", SortField.Type.LONG, true)};

    Query query1 = new TermQuery(new Term("cat", "meta"));

    BooleanQuery.Builder queryBuilder = new BooleanQuery.Builder().add(query1, BooleanClause.Occur.MUST);
    if (StringUtils.isNotEmpty(catName)) {
      queryBuilder.add(new TermQuery(new Term("name", catName)), BooleanClause.Occur.MUST);
    }
    BooleanQuery searchQuery = queryBuilder.build();

    SearchRequest msgRequest = new SearchRequest(searchQuery, new Sort(sortFields), maxResults, false);
    ISearchResults msgResults = LuceneManager.instance().search(msgRequest);

    long lastIndexTS = Long.MAX_VALUE;
    String cat;
    Set<String> checkedCats = new HashSet<>();
    try {
    if (msgResults.getStatus() == 1) {
      Iterator<ISearchResult> it = msgResults.iterator();
      while (it.hasNext()) {
        ISearchResult result = it.next();

        cat = result.getStringValue("cat");

        // A hit is kept only if its cat has not been seen and its ts is below the smallest so far.
        // Given the newest-first sort, this takes the first hit for each cat.
        if (!checkedCats.contains(cat)) {
          long l = result.getLongValue("ts");

          if (l < lastIndexTS) {
            checkedCats.add(cat);
            catMetadata = result;
            lastIndexTS = l;
          }
        }
      }
    }

    return DashboardHelper.indexMetadataToIData(catMetadata);
    } finally {
      msgResults.close();
    }
  }

  /**
   * Copies the listed fields only when non-empty, plus ts as a long. A null result gives an empty
   * map, so getAsLong("ts", 0L) reads 0 and parseTimeRange falls back to the current time.
   */
  private static IDataMap indexMetadataToIData(ISearchResult searchResult) {
    IDataMap map = new IDataMap();

    if (null != searchResult) {
      String val = null;
      for (String field : new String[] {"first", "last", "totCount", "lastErr", "indexDelta", "name", "path"}) {
        val = searchResult.getStringValue(field);
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(val)) {
          map.put(field, val);
        }
      }
      map.put("ts", searchResult.getLongValue("ts"));
    }

    return map;
  }

  /**
   * Renders the full stack trace into a string, returning an empty string for null.
   */
  public static String stackTraceToString(Throwable t) {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    if (t != null) {
      t.printStackTrace(pw);
    }
    return sw.toString();
  }

  /**
   * A range, when present, takes precedence and is validated by parseTimeRange. Only without one
   * are explicit startTimeStamp and endTimeStamp required, checked in the same order and with the
   * same codes as the InputVO overload.
   */
  public static void validateTimeStamps(String catName, TimeSeriesInfo timeSeriesInfo, IDataMap in) throws AdminAPIException, SearchException {
    if (!parseTimeRange(catName, timeSeriesInfo, in)) {
      Long startTS = in.getAsLong("startTimeStamp");
      Long endTS = in.getAsLong("endTimeStamp");
      if (startTS == null && endTS == null) {
        throw new AdminAPIException("30.381", new Object[] {"startTimeStamp", "endTimeStamp"}, 400);
      }
      if (startTS == null) {
        throw new AdminAPIException("30.382", new Object[] {"startTimeStamp"}, 400);
      }
      if (endTS == null) {
        throw new AdminAPIException("30.382", new Object[] {"endTimeStamp"}, 400);
      }
      if (startTS < 0) {
        throw new AdminAPIException("30.383", new Object[] {"startTimeStamp"}, 400);
      }
      if (endTS < 0) {
        throw new AdminAPIException("30.383", new Object[] {"endTimeStamp"}, 400);
      }
      if (startTS > endTS) {
        throw new AdminAPIException("30.386", new Object[] {"startTimeStamp", "endTimeStamp"}, 400);
      }
    }
  }

  /**
   * A null serverId means no server filter. Otherwise it must be the local server id or one found
   * in the index.
   */
  public static void validateServerId(String serverId) throws AdminAPIException, SearchException {

    if (serverId != null) {
      Set<String> serverIdSet = getServerId();
      if (!serverIdSet.contains(serverId)) {
        throw new AdminAPIException("30.387", new Object[] {serverId}, 400);
      }
    }

  }

  /**
   * Null values are skipped. pageNumber may be 0 because pages are zero-based, while pageSize must
   * be at least 1.
   */
  public static void validatePagination(Integer pageNumber, Integer pageSize) throws AdminAPIException {

    if (pageNumber != null && pageNumber < 0) {
      throw new AdminAPIException("30.384", new Object[] {"pageNumber"}, 400);
    }
    if (pageSize != null && pageSize < 1) {
      throw new AdminAPIException("30.384", new Object[] {"pageSize"}, 400);
    }
  }

  public static void logInfo(String in) {
    // Logs at message code 858, since getJustTheMsgCode turns "30.858" into 858.
    JournalLogger.logInfo(DashboardHelper.getJustTheMsgCode("30.858"), 30, in);
  }

  /**
   * Drops everything up to and including the first dot and parses the rest, so "30.858" gives 858.
   * A key without a dot is parsed whole, and a key such as "1.2.3" leaves "2.3", which throws
   * NumberFormatException.
   */
  public static int getJustTheMsgCode(String bundleKey) {

    int idx = bundleKey.indexOf('.');
    if (idx > -1) {
      bundleKey = bundleKey.substring(idx + 1);
    }

    return Integer.parseInt(bundleKey);

  }

}
