/*
 * Collects API statistics for the dashboard as three chart lists, a table of per-API rows, paging
 * data and a response time threshold, and turns them into IData. getIData walks each list and
 * builds one IData row per entry under fixed key names, and it adds a list's key to the output
 * only when that list has entries. getPageData sends the paging fields apart from that output, and
 * only when table rows exist. setIData does nothing, so conversion works one way only. The nested
 * Api, ApiTable and PageInfo classes are the rows and paging holder that these lists and methods
 * read.
 */
package com.zallador.is.admin.res.dashboard.model;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.util.coder.IDataCodable;

import java.util.ArrayList;
import java.util.List;

public class APIinfo implements IDataCodable {

    /**
     * The lists start empty, not null, so isEmpty and getIData work on a new object; passing null
     * to a setter makes both throw NullPointerException.
     */
    private List<Api> apiByRespTimeList = new ArrayList<Api>();

    private List<Api> apiByApiTypeList = new ArrayList<Api>();

    private List<Api> apiByRespCodeList = new ArrayList<Api>();

    private List<ApiTable> apiTableList = new ArrayList<ApiTable>();

    private PageInfo pageInfo = new PageInfo();

    /**
     * Sent as apiRespTimeThresholdPct, and only when apiTableList has rows.
     */
    private int apiThresholdRespTime;

    public List<Api> getApiByRespTimeList() {

        return apiByRespTimeList;
    }

    public void setApiByRespTimeList(List<Api> apiByRespTimeList) {

        this.apiByRespTimeList = apiByRespTimeList;
    }

    public List<Api> getApiByApiTypeList() {

        return apiByApiTypeList;
    }

    public void setApiByApiTypeList(List<Api> apiByApiTypeList) {

        this.apiByApiTypeList = apiByApiTypeList;
    }

    public List<Api> getApiByRespCodeList() {

        return apiByRespCodeList;
    }

    public void setApiByRespCodeList(List<Api> apiByRespCodeList) {

        this.apiByRespCodeList = apiByRespCodeList;
    }

    public List<ApiTable> getApiTableList() {

        return apiTableList;
    }

    public void setApiTableList(List<ApiTable> apiTableList) {

        this.apiTableList = apiTableList;
    }

    public PageInfo getPageInfo() {

        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {

        this.pageInfo = pageInfo;
    }

    public int getApiThresholdRespTime() {

        return apiThresholdRespTime;
    }

    public void setApiThresholdRespTime(int apiThresholdRespTime) {

        this.apiThresholdRespTime = apiThresholdRespTime;
    }

    /**
     * Adds up the four list sizes, so the result is true only when every list is empty; pageInfo
     * and the threshold play no part.
     */
    public boolean isEmpty() {

        int count = 0;
        count += apiByRespTimeList.size();
        count += apiByApiTypeList.size();
        count += apiByRespCodeList.size();
        count += apiTableList.size();

        return count == 0;
    }

    /**
     * Has an empty body: input IData is ignored and the object keeps its current values.
     */
    @Override
    public void setIData(IData data) {

    }

    /**
     * Builds four IData arrays, sized up front from the list sizes, fills them in index order,
     * then adds each non-empty one to the output under a fixed key.
     */
    @Override
    public IData getIData() {

        IDataMap idmOut = new IDataMap();
        IData[] apiByRespArray = new IData[this.getApiByRespTimeList().size()];
        IData[] apiByApiTypeArray = new IData[this.getApiByApiTypeList().size()];
        IData[] apiByRespCodeArray = new IData[this.getApiByRespCodeList().size()];
        IData[] apiTableArray = new IData[this.getApiTableList().size()];

        // One counter serves all four loops; each for statement sets it back to 0.
        int i = 0;

        // Response time rows take respTime from avgVal; hits is not sent.
        for (i = 0; i < this.getApiByRespTimeList().size(); i++) {
            Api api = this.getApiByRespTimeList().get(i);
            IDataMap dm = new IDataMap();
            dm.put("apiName", api.getApiName());
            dm.put("respTime", api.getAvgVal());
            apiByRespArray[i] = dm.getIData();
        }

        // Type rows send the type with its request count taken from total.
        for (i = 0; i < this.getApiByApiTypeList().size(); i++) {
            Api api = this.getApiByApiTypeList().get(i);
            IDataMap dm = new IDataMap();
            dm.put("apiType", api.getApiType());
            dm.put("reqCount", api.getTotal());
            apiByApiTypeArray[i] = dm.getIData();
        }

        // Status code rows send respCode as an int with its count from total.
        for (i = 0; i < this.getApiByRespCodeList().size(); i++) {
            Api api = this.getApiByRespCodeList().get(i);
            IDataMap dm = new IDataMap();
            dm.put("respCode", api.getRespCode());
            dm.put("reqCount", api.getTotal());
            apiByRespCodeArray[i] = dm.getIData();
        }

        // Table rows send reqSize and respSize rather than the totals, and the stored
        // avgResponseTime field is not read, since the average is computed below.
        for (i = 0; i < this.getApiTableList().size(); i++) {
            ApiTable apiTable = this.getApiTableList().get(i);
            IDataMap dm = new IDataMap();
            dm.put("apiName", apiTable.getApiName());
            dm.put("type", apiTable.getType());
            dm.put("count", apiTable.getCount());
            // A row whose minimum was never set sends Integer.MAX_VALUE here, and likewise
            // Integer.MIN_VALUE for the maximum below.
            dm.put("minRespTime", apiTable.getMinResponseTime());
            // Integer division truncates: a total of 250 over 3 hits gives 83. A row with zero
            // hits is emitted with an average of 0.
            dm.put("avgRespTime", apiTable.getHits() == 0 ? 0 : apiTable.getTotalResponseTime() / apiTable.getHits());
            dm.put("maxRespTime", apiTable.getMaxResponseTime());
            dm.put("reqSize", apiTable.getReqSize());
            dm.put("respSize", apiTable.getRespSize());
            dm.put("successCount", apiTable.getSuccessCount());
            dm.put("failureCount", apiTable.getFailureCount());
            dm.put("lastExec", apiTable.getLastExecTS());
            apiTableArray[i] = dm.getIData();
        }

        // An empty list adds no key at all rather than an empty array, so readers must treat a
        // missing key as no data.
        if (this.getApiByRespTimeList().size() > 0) {
            idmOut.put("byResponseTime", apiByRespArray);
        }

        if (this.getApiByApiTypeList().size() > 0) {
            idmOut.put("byApiType", apiByApiTypeArray);
        }

        if (this.getApiByRespCodeList().size() > 0) {
            idmOut.put("byResponseCode", apiByRespCodeArray);
        }

        // The threshold goes out only with table rows; with no rows neither key appears.
        if (this.getApiTableList().size() > 0) {
            idmOut.put("apiRespTimeThresholdPct", this.getApiThresholdRespTime());
            idmOut.put("apiTable", apiTableArray);
        }

        return idmOut.getIData();
    }

    /**
     * Returns an empty IData when there are no table rows, even if pageInfo holds values;
     * otherwise it copies the four PageInfo values as they are.
     */
    public IData getPageData() {

        IDataMap idmOut = new IDataMap();

        if (this.getApiTableList().size() > 0) {
            idmOut.put("pageSize", this.getPageInfo().getPageSize());
            idmOut.put("totalRecords", this.getPageInfo().getTotalRecords());
            idmOut.put("totalPages", this.getPageInfo().getTotalPages());
            idmOut.put("currentPage", this.getPageInfo().getCurrentPage());
        }

        return idmOut.getIData();
    }

    /**
     * One entry in a chart list; each list reads only some fields: name and avgVal for response
     * time, type and total for API type, code and total for response code.
     */
    public static class Api {

        private String apiName;

        private String apiType;

        private int respCode;

        private int total;

        /**
         * Sent as respTime in the response time list.
         */
        private int avgVal;

        /**
         * Not read by getIData.
         */
        private int hits;

        public String getApiName() {

            return apiName;
        }

        public void setApiName(String apiName) {

            this.apiName = apiName;
        }

        public String getApiType() {

            return apiType;
        }

        public void setApiType(String apiType) {

            this.apiType = apiType;
        }

        public int getRespCode() {

            return respCode;
        }

        public void setRespCode(int respCode) {

            this.respCode = respCode;
        }

        public int getTotal() {

            return total;
        }

        public void setTotal(int total) {

            this.total = total;
        }

        public int getAvgVal() {

            return avgVal;
        }

        public void setAvgVal(int avgVal) {

            this.avgVal = avgVal;
        }

        public int getHits() {

            return hits;
        }

        public void setHits(int hits) {

            this.hits = hits;
        }
    }

    /**
     * One table row; getIData reads its counts, sizes, extremes and last run time, and divides
     * totalResponseTime by hits for the average.
     */
    public static class ApiTable {

        private String apiName;

        private String type;

        private int count;

        /**
         * Starts at Integer.MAX_VALUE, and maxResponseTime at Integer.MIN_VALUE, so an untouched
         * row reports these extremes.
         */
        private int minResponseTime = Integer.MAX_VALUE;

        /**
         * Divided by hits in getIData to give avgRespTime, with a hits value of 0 giving 0.
         */
        private int totalResponseTime;

        /**
         * Not read by getIData, which works out the average itself.
         */
        private int avgResponseTime;

        private int maxResponseTime = Integer.MIN_VALUE;

        /**
         * Not read by getIData; reqSize is the value sent, and the same holds for totalRespSize
         * and respSize.
         */
        private int totalReqSize;

        private int reqSize;

        private int totalRespSize;

        private int respSize;

        private int successCount;

        private int failureCount;

        /**
         * A long, sent as lastExec.
         */
        private long lastExecTS;

        /**
         * Divisor for the table average; it is separate from count, which is sent on its own.
         */
        private int hits;

        public String getApiName() {

            return apiName;
        }

        public void setApiName(String apiName) {

            this.apiName = apiName;
        }

        public String getType() {

            return type;
        }

        public void setType(String type) {

            this.type = type;
        }

        public int getCount() {

            return count;
        }

        public void setCount(int count) {

            this.count = count;
        }

        public int getMinResponseTime() {

            return minResponseTime;
        }

        public void setMinResponseTime(int minResponseTime) {

            this.minResponseTime = minResponseTime;
        }

        public int getTotalResponseTime() {

            return totalResponseTime;
        }

        public void setTotalResponseTime(int totalResponseTime) {

            this.totalResponseTime = totalResponseTime;
        }

        public int getAvgResponseTime() {

            return avgResponseTime;
        }

        public void setAvgResponseTime(int avgResponseTime) {

            this.avgResponseTime = avgResponseTime;
        }

        public int getMaxResponseTime() {

            return maxResponseTime;
        }

        public void setMaxResponseTime(int maxResponseTime) {

            this.maxResponseTime = maxResponseTime;
        }

        public int getTotalReqSize() {

            return totalReqSize;
        }

        public void setTotalReqSize(int totalReqSize) {

            this.totalReqSize = totalReqSize;
        }

        public int getReqSize() {

            return reqSize;
        }

        public void setReqSize(int reqSize) {

            this.reqSize = reqSize;
        }

        public int getTotalRespSize() {

            return totalRespSize;
        }

        public void setTotalRespSize(int totalRespSize) {

            this.totalRespSize = totalRespSize;
        }

        public int getRespSize() {

            return respSize;
        }

        public void setRespSize(int respSize) {

            this.respSize = respSize;
        }

        public int getSuccessCount() {

            return successCount;
        }

        public void setSuccessCount(int successCount) {

            this.successCount = successCount;
        }

        public int getFailureCount() {

            return failureCount;
        }

        public void setFailureCount(int failureCount) {

            this.failureCount = failureCount;
        }

        public long getLastExecTS() {

            return lastExecTS;
        }

        public void setLastExecTS(long lastExecTS) {

            this.lastExecTS = lastExecTS;
        }

        public int getHits() {

            return hits;
        }

        public void setHits(int hits) {

            this.hits = hits;
        }
    }

    /**
     * Plain paging holder; nothing here checks or derives the values, and getPageData copies them
     * out as they are.
     */
    public static class PageInfo {

        private int totalRecords;

        private int totalPages;

        private int currentPage;

        private int pageSize;

        public int getTotalRecords() {

            return totalRecords;
        }

        public void setTotalRecords(int totalRecords) {

            this.totalRecords = totalRecords;
        }

        public int getTotalPages() {

            return totalPages;
        }

        public void setTotalPages(int totalPages) {

            this.totalPages = totalPages;
        }

        public int getCurrentPage() {

            return currentPage;
        }

        public void setCurrentPage(int currentPage) {

            this.currentPage = currentPage;
        }

        public int getPageSize() {

            return pageSize;
        }

        public void setPageSize(int pageSize) {

            this.pageSize = pageSize;
        }
    }
}
