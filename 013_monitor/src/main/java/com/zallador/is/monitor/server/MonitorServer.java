/*
 * Runs a gRPC server on the configured port that answers monitor requests from the LuceneManager
 * singleton. The constructor may override the index directory; start() opens LuceneManager, starts
 * the server with MonitorServiceImpl, registers a shutdown hook that calls stop(), and then blocks
 * the calling thread until the server terminates. The inner service offers metadata, a version
 * query, one-shot search, and a cursor protocol. In that protocol, searchCursorOpen runs a search
 * and parks the results in cursorMap under a counter-generated id, searchCursorRead removes them
 * and streams them one by one, and searchCursorClose discards them. The static build* helpers
 * convert API result objects into proto messages.
 */
package com.zallador.is.monitor.server;

import com.google.protobuf.Empty;
import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.api.ISearchResult;
import com.zallador.is.monitor.api.ISearchResults;
import com.zallador.is.monitor.api.MonitorException;
import com.zallador.is.monitor.conf.module.ModuleGrpcConfig;
import com.zallador.is.monitor.grpc.MonitorServiceGrpc;
import com.zallador.is.monitor.grpc.Resource;
import com.zallador.is.monitor.grpc.ResourceCategory;
import com.zallador.is.monitor.grpc.SearchRequest;
import com.zallador.is.monitor.grpc.SearchResult;
import com.zallador.is.monitor.grpc.SearchResults;
import com.zallador.is.monitor.grpc.SearchResultsCursor;
import com.zallador.is.monitor.grpc.ServerDetails;
import com.zallador.is.monitor.lucene.Constants;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.Utils;
import com.zallador.is.monitor.lucene.ingester.IndigestionException;

import io.grpc.Context;
import io.grpc.Server;
import io.grpc.ServerBuilder;
import io.grpc.stub.ServerCallStreamObserver;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class MonitorServer {

	private Server server;
	private ModuleGrpcConfig grpcConfig = null;
	/**
	 * Source of cursor ids: incrementAndGet yields "1", "2", and so on, distinct even when opens
	 * run concurrently.
	 */
	private AtomicLong cursorCounter = new AtomicLong();
	/**
	 * Cap on entries in cursorMap, checked by searchCursorOpen; field initializers run before the
	 * constructor body, so this is read before any index directory override.
	 */
	private int maxOpenCursors = LuceneManager.instance().getSearcherThreadCount();
	/**
	 * Results opened by searchCursorOpen and not yet read or closed; each entry holds results that
	 * must be closed when removed, and the concurrent map lets handler threads share it.
	 */
	private Map<String, ISearchResults> cursorMap = null; 
	
	public MonitorServer(ModuleGrpcConfig grpcConfig) throws IOException {
		if (grpcConfig == null) {
			throw new IllegalArgumentException("'grpcConfig' is a required parameter");
		}
		
		if (grpcConfig.getIndexDir() != null) {
			// if explicitly configured, this default indexFileDir will be enforced
			LuceneManager.instance().setIndexFileDir(grpcConfig.getIndexDir());
		}

		this.grpcConfig = grpcConfig;
		cursorMap = new ConcurrentHashMap<String, ISearchResults>();
	}
	
	/**
	 * Package-level access to the open cursors
	 * 
	 * @return Map<String, ISearchResults>
	 */
	Map<String, ISearchResults> getCursorMap() {
		return cursorMap;
	}
	
	/**
	 * Package-level access to the open cursor limit
	 * 
	 * @return int
	 */
	int getMaxOpenCursors() {
		return maxOpenCursors;
	}
	
	/**
	 * @throws MonitorException
	 */
	public void start() throws MonitorException {
		// The order matters: the index is opened before the server accepts calls, and
		// blockUntilShutdown keeps start() from returning until the server has terminated.
		try {
			
			Utils.logInternalEvent(EventType.INFO, null, "45.9999", 
				new Object[]{ String.format("Starting MonitorServer on port %s", grpcConfig.getPort()) });

			Utils.logInternalEvent(EventType.DEBUG, null, "45.9999", 
				new Object[]{ String.format("MonitorServer's java.util.logging config: %s", System.getProperty("java.util.logging.config.file")) });
			
			LuceneManager.instance().open();
			
			server = ServerBuilder.forPort(grpcConfig.getPort())
					.addService(new MonitorServiceImpl())
					.build()
					.start();

			// On JVM exit (for example Ctrl/C) the hook runs stop(), whose server shutdown lets
			// awaitTermination in blockUntilShutdown return.
			Runtime.getRuntime().addShutdownHook(new Thread() {
				@Override
				public void run() {
					MonitorServer.this.stop();
				}
			});

			blockUntilShutdown();
			
		} catch (IndigestionException ide) {
			ide.printStackTrace();
			throw ide;
			
		} catch (Exception e) {
			e.printStackTrace();
			MonitorException me = new MonitorException("45.300", new Object[] { e.getMessage() }, e);
			Utils.logInternalEvent(EventType.FATAL, null, me);
			throw me;
		}
	}
	
	/**
	 * shutdown() only begins a graceful stop and does not wait; LuceneManager is then closed, and
	 * failures there are swallowed, with only non-MonitorExceptions logged at DEBUG.
	 */
	public void stop() {
		Utils.logInternalEvent(EventType.INFO, null, "45.9999", 
				new Object[]{ String.format("Stopping gRPC server on port %s", grpcConfig.getPort()) });
		
		if (server != null) {
			server.shutdown();
		}
		
		try {
			LuceneManager.instance().close();
			
		} catch (Exception e) {
			if (!(e instanceof MonitorException)) {
				Utils.logInternalEvent(EventType.DEBUG, null, e);
			}
		}
	}

	/**
	 * Await termination on the main thread.
	 * 
	 * @throws InterruptedException
	 */
	private void blockUntilShutdown() throws InterruptedException {
		// If start() failed before the server was built, this returns at once instead of waiting.
		if (server != null) {
			Utils.logInternalEvent(EventType.INFO, null, "45.9999", 
				new Object[]{ String.format("\n\nListening on port %s and blocking until shutdown... (Press Ctrl/C)\n\n", grpcConfig.getPort()) });
			
			server.awaitTermination();
		}
	}

	/**
	 * Copies delta and status, sets info only when present because protobuf setters reject null,
	 * then converts each result in iteration order.
	 */
	public static SearchResults buildSearchResults(ISearchResults searchResults) {
		SearchResults.Builder builder = SearchResults.newBuilder();
		builder.setSearchDelta(searchResults.getSearchDelta())
			.setStatus(searchResults.getStatus());
		
		if (searchResults.getInfo() != null) {
			builder.setInfo(searchResults.getInfo());
		}
		
		while (searchResults.iterator().hasNext()) {
			com.zallador.is.monitor.api.ISearchResult sr = searchResults.iterator().next();
			builder.addResults(buildSearchResult(sr));
		}
		return builder.build();
	}
	
	/**
	 * A null result yields an empty SearchResult instead of failing; stored properties pass
	 * through getNonNullProps first.
	 */
	public static SearchResult buildSearchResult(ISearchResult searchResult) {
		SearchResult.Builder builder = SearchResult.newBuilder();
		if (searchResult != null) {
			builder.addAllText(searchResult.getText())
				.setLineCount(searchResult.getLineCount())
				.setResource(buildResource(searchResult.getResource()))
				.setLoadDelta(searchResult.getLoadDelta())
				.setIndexDelta(searchResult.getIndexDelta())
				.putAllStoredProps(getNonNullProps(searchResult.getStoredProps()));
		}
		return builder.build();
	}

	/**
	 * A null resource yields a default, empty Resource message.
	 */
	public static Resource buildResource(com.zallador.is.monitor.api.Resource resource) {
		Resource.Builder builder = Resource.newBuilder();
		if (resource != null) {
			builder.setCat(buildResourceCategory(resource.getResourceCategory()))
			.setName(resource.getName())
			.setPath(resource.getPath());
		}
		return builder.build();
	}
	
	/**
	 * cat is dereferenced directly, so it must be non-null.
	 */
	public static ResourceCategory buildResourceCategory(com.zallador.is.monitor.lucene.ResourceCategory cat) {
		ResourceCategory.Builder builder = ResourceCategory.newBuilder();
		builder.setIsAggregated(cat.shouldAggregateTimestamp());
		builder.setName(cat.getCat());
		return builder.build();
	}
	
	/**
	 * Filters out any null props so that proto conversion will not fail later
	 * 
	 * @param origProps
	 * @return the non-null props
	 */
	private static Map<String, String> getNonNullProps(Map<String, Serializable> origProps) {
		// Example: {"a": 5, "b": null} becomes {"a": "5"}, since the proto map cannot hold null
		// values.
		HashMap<String, String> props = new HashMap<String, String>();
		
		if (origProps != null) {
			for (Iterator<String> keys = origProps.keySet().iterator(); keys.hasNext();) {
				String key = keys.next();
				// Numbers and other Serializable values are sent as their text.
				String value = origProps.get(key) == null ? null : origProps.get(key).toString();
				if (value != null) {
					props.put(key, value);
				}
			}
		}
		return props;
	}
	
	
	///////////////////////////////////////
	// Inner Classes
	///////////////////////////////////////
	
	class MonitorServiceImpl extends MonitorServiceGrpc.MonitorServiceImplBase {

		/**
		 * The results are closed in the finally block whether or not conversion and sending
		 * succeeded.
		 */
		@Override
		public void metadata(Empty request, StreamObserver<SearchResults> responseObserver) {

			ISearchResults metaResults = null;
			try {
				metaResults = LuceneManager.instance().listMetadata();
				responseObserver.onNext(buildSearchResults(metaResults));
				responseObserver.onCompleted();
				
			} catch (Exception e) {
				// Every handler follows this pattern: exceptions other than MonitorException are
				// logged at DEBUG, and every failure is sent to the client through onError.
				if (!(e instanceof MonitorException)) {
					Utils.logInternalEvent(EventType.DEBUG, null, e);
				}
				responseObserver.onError(e);
				
			} finally {
				if (metaResults != null) {
					metaResults.close();
				}
			}
		}
		
		@Override
		public void serverInfo(Empty request, StreamObserver<ServerDetails> responseObserver) {
	
			try {
				ServerDetails.Builder builder = ServerDetails.newBuilder();
				// Replies only with the constant server version; no index access is needed.
				builder.setVersion(Constants.GRPC_SERVER_VERSION);
				responseObserver.onNext(builder.build());
				responseObserver.onCompleted();
				
			} catch (Exception e) {
				if (!(e instanceof MonitorException)) {
					Utils.logInternalEvent(EventType.DEBUG, null, e);
				}
				responseObserver.onError(e);
			}
		}
		
		/**
		 * One-shot search: all results go out in a single SearchResults message, and they are
		 * closed even if onNext throws, before onCompleted is sent.
		 */
		@Override
		public void search(SearchRequest request, StreamObserver<SearchResults> responseObserver) {
			
			try {
				ISearchResults sResults = null;
				if (request == null) {
					throw new IllegalArgumentException("'request' parameter is required");
				}

				// Maps the proto query expression and both limits onto the Lucene-side request.
				com.zallador.is.monitor.lucene.search.SearchRequest sRequest = 
						new com.zallador.is.monitor.lucene.search.SearchRequest(request.getSQuery().getExpr());
				sRequest.setMaxResults(request.getMaxResults());
				sRequest.setMaxTextRows(request.getMaxTextRows());
				
				sResults = LuceneManager.instance().search(sRequest);

				try {
					responseObserver.onNext(buildSearchResults(sResults));
				} finally {
					sResults.close();
				}
				responseObserver.onCompleted();
				
			} catch (Exception e) {
				if (!(e instanceof MonitorException)) {
					Utils.logInternalEvent(EventType.DEBUG, null, e);
				}
				responseObserver.onError(e);
			}
		}
		
		@Override
		public void searchCursorOpen(SearchRequest request, StreamObserver<SearchResultsCursor> responseObserver) {
			
			try {
				// A cheap early rejection before running a search; it is not atomic with the put,
				// hence the second check below.
				if (cursorMap.size()+1 > maxOpenCursors) {
					throw new IllegalStateException(String.format("Exceeded open cursor limit (%s).  Consider increasing LuceneManager.instance().getSearcherThreadCount()", maxOpenCursors));
				}
				
				ISearchResults sResults = null;
				if (request == null) {
					throw new IllegalArgumentException("'request' parameter is required");
				}

				// The id is taken before the search, so a failed open still consumes a number:
				// with the counter at 3, a failure uses 4 and the next success gets "5".
				String key = ""+cursorCounter.incrementAndGet();

				com.zallador.is.monitor.lucene.search.SearchRequest sRequest = 
						new com.zallador.is.monitor.lucene.search.SearchRequest(request.getSQuery().getExpr());
				sRequest.setMaxResults(request.getMaxResults());
				sRequest.setMaxTextRows(request.getMaxTextRows());

				sResults = LuceneManager.instance().search(sRequest);
				
				// Makes the size check and put atomic among opens. With a limit of 4 and two opens
				// that both saw size 3, only the first to enter stores its results; the second
				// closes its results and fails. Removals in read and close only shrink the map, so
				// they cannot break the cap.
				synchronized (cursorMap) {
					if (cursorMap.size()+1 > maxOpenCursors) {
						sResults.close();
						throw new IllegalStateException(String.format("Exceeded open cursor limit (%s).  Consider increasing LuceneManager.instance().getSearcherThreadCount()", maxOpenCursors));
					}
					cursorMap.put(key, sResults);
				}
				
				SearchResultsCursor.Builder builder = SearchResultsCursor.newBuilder();
				// size lets the client know how many results a later searchCursorRead will stream.
				builder.setId(key).setSize(sResults.size());
				responseObserver.onNext(builder.build());
				responseObserver.onCompleted();
				
			} catch (Exception e) {
				if (!(e instanceof MonitorException)) {
					Utils.logInternalEvent(EventType.DEBUG, null, e);
				}
				responseObserver.onError(e);
			}
		}

		@Override
		public void searchCursorClose(SearchResultsCursor request, StreamObserver<Empty> responseObserver) {
			try {
				if (request == null) {
					throw new IllegalArgumentException("'request' parameter is required");
				}

				// An unknown or already-read id is not an error; the client still receives Empty.
				String key = request.getId();
				ISearchResults removed = cursorMap.remove(key);
				if (removed != null) {
					removed.close();
				}
				responseObserver.onNext(Empty.newBuilder().build());
				responseObserver.onCompleted();
				
			} catch (Exception e) {
				if (!(e instanceof MonitorException)) {
					Utils.logInternalEvent(EventType.DEBUG, null, e);
				}
				responseObserver.onError(e);
			}
		}

		@Override
		public void searchCursorRead(SearchResultsCursor request, StreamObserver<SearchResult> responseObserver) {
			ISearchResults sResults = null;
			try {
				if (request == null) {
					throw new IllegalArgumentException("'request' parameter is required");
				}

				int idx = 0;
				String key = request.getId();
				// Removing before streaming makes every cursor single-use: a second read or close
				// of the same id finds nothing, and the finally block closes these results.
				sResults = cursorMap.remove(key);
				
				// A missing id completes the stream with zero results instead of reporting an
				// error.
				if (sResults == null) {
					if (Utils.isLogLevel(EventType.TRACE)) {
						Utils.logInternalEvent(EventType.TRACE, null, "45.9999", 
							new Object[]{ "Unexpected: Search result is null." });
					}
				} else {
					boolean ok2Go = true;
					
					// ok2Go turns false once the client cancels, which ends the loop at the next
					// check.
					while (sResults.iterator().hasNext() && ok2Go) {
						++idx;
						
						// Backpressure is only available through ServerCallStreamObserver; any
						// other observer is written to without waiting.
						if (responseObserver instanceof ServerCallStreamObserver<?>) {
					    	@SuppressWarnings("unchecked")
							ServerCallStreamObserver<SearchResult> serverCallObserver = (ServerCallStreamObserver<SearchResult>) responseObserver;
					    	
					    	// flow control: wait until the client is ready to receive more
				    	    while (!serverCallObserver.isReady()) {
			    	    		try {
				    	    		if (Utils.isLogLevel(EventType.TRACE)) {
										Utils.logInternalEvent(EventType.TRACE, null, "45.9999", 
												new Object[]{ "Thread is sleeping for 1000 milliseconds." });
				    	    		}
			    	    			// Readiness is polled once per second; an interruption is
			    	    			// logged at TRACE and polling continues.
			    	    			Thread.sleep(1000);  //ms
			    	    		} catch (InterruptedException ie) {
									Utils.logInternalEvent(EventType.TRACE, null, "45.9998", 
											new Object[]{ "Interrupted FLow Control thread. Details: " + ie.getLocalizedMessage() });
			    	    		}
				    	    	
				    	    	// client has dropped the connection
					    	    if (Context.current().isCancelled()) {
									if (Utils.isLogLevel(EventType.TRACE)) {
										Utils.logInternalEvent(EventType.TRACE, null, "45.9999", 
											new Object[]{ "Client connection dropped." });
					    	    	}
						    	    // break leaves only the readiness loop, and clearing ok2Go is
						    	    // what stops the outer loop.
						    	    ok2Go = false;
						    		break;
						    	}
				    	    }
						} else {
							if (Utils.isLogLevel(EventType.TRACE)) {
								Utils.logInternalEvent(EventType.TRACE, null, "45.9999", 
									new Object[]{ String.format("%s is not instanceof ServerCallStreamObserver.", responseObserver) });
							}
						}
	
						com.zallador.is.monitor.api.ISearchResult sr = sResults.iterator().next();
						// Console progress: one dot after every 10000 results, for example at
						// 10000 and 20000.
						if (idx % 10000 == 0) {
							System.out.print('.');
						}
						
						responseObserver.onNext(buildSearchResult(sr));
					}
				}
				// Reached after the loop ends, whether the results are exhausted or the client
				// cancelled, and also when the id was missing.
				responseObserver.onCompleted();
				
			} catch (Exception e) {
				if (!(e instanceof MonitorException)) {
					Utils.logInternalEvent(EventType.DEBUG, null, e);
				}
				responseObserver.onError(e);
			} finally {
				if (sResults != null) {
					sResults.close();
				}
			}
		}
	}	

}
