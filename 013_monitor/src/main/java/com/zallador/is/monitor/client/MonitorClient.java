/*
 * Calls the monitor service over gRPC through one channel and the blocking stub built on it. Build
 * it from the module's host and port configuration or from a prepared channel builder. Then call
 * serverInfo, listMetadata, search or streamSearch, and finally shutdown to close the channel.
 * doREPL only logs the server version and the metadata results. Both search methods send a fixed
 * category expression and ask for results without text.
 */
package com.zallador.is.monitor.client;

import com.google.protobuf.Empty;
import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.conf.module.ModuleGrpcConfig;
import com.zallador.is.monitor.grpc.MonitorServiceGrpc;
import com.zallador.is.monitor.grpc.SearchQuery;
import com.zallador.is.monitor.grpc.SearchRequest;
import com.zallador.is.monitor.grpc.SearchResult;
import com.zallador.is.monitor.grpc.SearchResults;
import com.zallador.is.monitor.grpc.SearchResultsCursor;
import com.zallador.is.monitor.grpc.ServerDetails;
import com.zallador.is.monitor.lucene.Utils;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class MonitorClient {
    private ManagedChannel channel = null;
    private MonitorServiceGrpc.MonitorServiceBlockingStub blockingStub = null;
    private MonitorServiceGrpc.MonitorServiceStub asyncStub = null;

    private ModuleGrpcConfig grpcConfig = null;

    public MonitorClient(ModuleGrpcConfig grpcConfig) {
        // The configuration constructor opens a plaintext channel, without TLS, to the configured
        // host and port. grpcConfig is assigned only after the delegated constructor has built the
        // stubs.
        this(ManagedChannelBuilder.forAddress(grpcConfig.getHost(), grpcConfig.getPort()).usePlaintext());
        this.grpcConfig = grpcConfig;
    }

    public MonitorClient(ManagedChannelBuilder<?> channelBuilder) {
        channel = channelBuilder.build();
        blockingStub = MonitorServiceGrpc.newBlockingStub(channel);
        asyncStub = MonitorServiceGrpc.newStub(channel);
    }

    public void shutdown() throws InterruptedException {
        Utils.logInternalEvent(EventType.INFO, null, "45.9999", new Object[] { "gRPC client channel shutdown..." });
        if (channel != null) {
            // Waits up to five seconds for calls in flight. The method returns after that time
            // whether or not termination has finished.
            channel.shutdown().awaitTermination(5, TimeUnit.SECONDS);
        }
    }

    public void doREPL() {
        // client says hello
        Utils.logInternalEvent(EventType.INFO, null, "45.1", new Object[] { serverInfo().getVersion() });

        SearchResults sResults = listMetadata();
        Utils.logInternalEvent(EventType.INFO, null, "45.9999", new Object[] { "Results: " + sResults });
    }

    public SearchResults listMetadata() {
        Empty request = Empty.getDefaultInstance();
        return blockingStub.metadata(request);
    }

    public ServerDetails serverInfo() {
        Empty request = Empty.getDefaultInstance();
        return blockingStub.serverInfo(request);
    }

    public SearchResults search() {
        // Asks for at most 20 hits for the fixed expression.
        String expr = "cat:quakes";
        SearchQuery.Builder qBuilder = SearchQuery.newBuilder().setExpr(expr);
        SearchRequest.Builder reqBuilder = SearchRequest.newBuilder();
        reqBuilder.setIncludeText(false).setMaxResults(20).setSQuery(qBuilder.build());
        return blockingStub.search(reqBuilder.build());

    }

    public SearchResultsCursor streamSearch() {
        String expr = "cat:quakes";
        SearchQuery.Builder qBuilder = SearchQuery.newBuilder().setExpr(expr);
        SearchRequest.Builder reqBuilder = SearchRequest.newBuilder();
        reqBuilder.setIncludeText(false).setMaxResults(200).setSQuery(qBuilder.build());
        SearchResultsCursor cursor = null;
        try {
            // A cursor is opened on the server first. Its results then arrive as a blocking
            // iterator that ends when the server finishes the stream.
            cursor = blockingStub.searchCursorOpen(reqBuilder.build());
            Iterator<SearchResult> it = blockingStub.searchCursorRead(cursor);
            int idx=0;                    
            while (it.hasNext()) {
                idx++;
                SearchResult sr = it.next();
                // Only the first two results (idx 1 and 2) are traced, and only when trace logging
                // is enabled.
                if (idx < 3 && Utils.isLogLevel(EventType.TRACE)) {
                    Utils.logInternalEvent(EventType.TRACE, null, "45.9999", new Object[] {
                            String.format("%s. %s", idx, sr)});                    
                }
                // Prints one progress dot per 10,000 results read, e.g. 3 dots after 30,000.
                if (idx % 10000 == 0) {
                    System.out.print(".");
                }                  
            }            
        } finally {
            if (cursor != null) {
                // The cursor is closed on the server even when reading fails, so the cursor
                // returned has already been closed.
                blockingStub.searchCursorClose(cursor);
            }
        }
        return cursor;
    }

}
