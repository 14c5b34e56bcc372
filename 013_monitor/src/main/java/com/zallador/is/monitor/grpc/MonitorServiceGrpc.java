/*
 * Provides the client and server bindings for a gRPC service named is_monitor.MonitorService,
 * which has seven calls: five unary calls, one server-streaming cursor read and one
 * client-streaming insert. Each call has a MethodDescriptor that is built on first use and then
 * cached; it fixes the call's full name, its call type and its protobuf marshallers. The three
 * client stub classes and the server base class all route through these descriptors. On the server
 * side, bindService pairs every descriptor with a MethodHandlers instance, whose integer id
 * selects the overridable method of MonitorServiceImplBase that receives the call. The service
 * descriptor gathers all seven method descriptors and links them to the protobuf schema taken from
 * MonitorAPIProto.
 */
package com.zallador.is.monitor.grpc;

import static io.grpc.MethodDescriptor.generateFullMethodName;
import static io.grpc.stub.ClientCalls.asyncClientStreamingCall;
import static io.grpc.stub.ClientCalls.asyncServerStreamingCall;
import static io.grpc.stub.ClientCalls.asyncUnaryCall;
import static io.grpc.stub.ClientCalls.blockingServerStreamingCall;
import static io.grpc.stub.ClientCalls.blockingUnaryCall;
import static io.grpc.stub.ClientCalls.futureUnaryCall;
import static io.grpc.stub.ServerCalls.asyncClientStreamingCall;
import static io.grpc.stub.ServerCalls.asyncServerStreamingCall;
import static io.grpc.stub.ServerCalls.asyncUnaryCall;
import static io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall;
import static io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall;

import com.google.protobuf.Empty;

/**
 * <pre>
 * Search service
 * </pre>
 */
public final class MonitorServiceGrpc {

  /**
   * The private constructor means no instance of this holder is ever created; callers obtain stubs
   * only through the newStub, newBlockingStub and newFutureStub factories.
   */
  private MonitorServiceGrpc() {}

  /**
   * Every method path starts with this qualified name; generateFullMethodName joins it to a method
   * name with a slash, giving for example "is_monitor.MonitorService/Search". That is the same
   * string the RpcMethod annotations spell out by hand. Client and server must use the same name
   * for a call to be routed.
   */
  public static final String SERVICE_NAME = "is_monitor.MonitorService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<SearchRequest,
      SearchResults> getSearchMethod;

  /**
   * The annotation repeats the name, the request and response types and the call type that the
   * builder below sets, so both must be changed together.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Search",
      requestType = SearchRequest.class,
      responseType = SearchResults.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<SearchRequest,
      SearchResults> getSearchMethod() {
    // The volatile field is read once into this local, so a call that finds the descriptor already
    // built costs a single volatile read.
    io.grpc.MethodDescriptor<SearchRequest, SearchResults> getSearchMethod;
    // Unlocked first check: once the descriptor is published, every later call returns from here
    // without taking the class lock.
    if ((getSearchMethod = MonitorServiceGrpc.getSearchMethod) == null) {
      // Locks the class object, which is the same monitor used by every other descriptor getter
      // and by getServiceDescriptor.
      synchronized (MonitorServiceGrpc.class) {
        // Second check under the lock: two threads that both saw null cannot each build a
        // descriptor and publish a different one.
        if ((getSearchMethod = MonitorServiceGrpc.getSearchMethod) == null) {
          // The volatile field is written only after build returns, so a thread reading it without
          // the lock sees either null or a complete descriptor. Each marshaller uses the message
          // type's default instance to parse and serialize protobuf bytes.
          MonitorServiceGrpc.getSearchMethod = getSearchMethod =
              io.grpc.MethodDescriptor.<SearchRequest, SearchResults>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "Search"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  SearchRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  SearchResults.getDefaultInstance()))
              .setSchemaDescriptor(new MonitorServiceMethodDescriptorSupplier("Search"))
              .build();
        }
      }
    }
    // Returns the local copy rather than reading the field again, which avoids a second volatile
    // read.
    return getSearchMethod;
  }

  /**
   * Cache for the Metadata descriptor; Metadata takes an Empty request but answers with the same
   * SearchResults type as Search.
   */
  private static volatile io.grpc.MethodDescriptor<Empty,
      SearchResults> getMetadataMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Metadata",
      requestType = Empty.class,
      responseType = SearchResults.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Empty,
      SearchResults> getMetadataMethod() {
    io.grpc.MethodDescriptor<Empty, SearchResults> getMetadataMethod;
    // Same double-checked build as getSearchMethod, with Empty as the request type.
    if ((getMetadataMethod = MonitorServiceGrpc.getMetadataMethod) == null) {
      synchronized (MonitorServiceGrpc.class) {
        if ((getMetadataMethod = MonitorServiceGrpc.getMetadataMethod) == null) {
          MonitorServiceGrpc.getMetadataMethod = getMetadataMethod =
              io.grpc.MethodDescriptor.<Empty, SearchResults>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "Metadata"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Empty.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  SearchResults.getDefaultInstance()))
              .setSchemaDescriptor(new MonitorServiceMethodDescriptorSupplier("Metadata"))
              .build();
        }
      }
    }
    return getMetadataMethod;
  }

  /**
   * Cache for the ServerInfo descriptor; ServerInfo is the only call whose response type is
   * ServerDetails.
   */
  private static volatile io.grpc.MethodDescriptor<Empty,
      ServerDetails> getServerInfoMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "ServerInfo",
      requestType = Empty.class,
      responseType = ServerDetails.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Empty,
      ServerDetails> getServerInfoMethod() {
    io.grpc.MethodDescriptor<Empty, ServerDetails> getServerInfoMethod;
    // Same lazy, locked build; the descriptor is published through the volatile field only once it
    // is complete.
    if ((getServerInfoMethod = MonitorServiceGrpc.getServerInfoMethod) == null) {
      synchronized (MonitorServiceGrpc.class) {
        if ((getServerInfoMethod = MonitorServiceGrpc.getServerInfoMethod) == null) {
          MonitorServiceGrpc.getServerInfoMethod = getServerInfoMethod =
              io.grpc.MethodDescriptor.<Empty, ServerDetails>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "ServerInfo"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Empty.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ServerDetails.getDefaultInstance()))
              .setSchemaDescriptor(new MonitorServiceMethodDescriptorSupplier("ServerInfo"))
              .build();
        }
      }
    }
    return getServerInfoMethod;
  }

  /**
   * Cache for the SearchCursorOpen descriptor. Its response type, SearchResultsCursor, is the
   * request type of SearchCursorRead and SearchCursorClose, so a client passes the cursor it
   * received from open into those two calls.
   */
  private static volatile io.grpc.MethodDescriptor<SearchRequest,
      SearchResultsCursor> getSearchCursorOpenMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SearchCursorOpen",
      requestType = SearchRequest.class,
      responseType = SearchResultsCursor.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<SearchRequest,
      SearchResultsCursor> getSearchCursorOpenMethod() {
    io.grpc.MethodDescriptor<SearchRequest, SearchResultsCursor> getSearchCursorOpenMethod;
    // Same double-checked pattern as the other getters; the fast path takes no lock.
    if ((getSearchCursorOpenMethod = MonitorServiceGrpc.getSearchCursorOpenMethod) == null) {
      synchronized (MonitorServiceGrpc.class) {
        if ((getSearchCursorOpenMethod = MonitorServiceGrpc.getSearchCursorOpenMethod) == null) {
          MonitorServiceGrpc.getSearchCursorOpenMethod = getSearchCursorOpenMethod =
              io.grpc.MethodDescriptor.<SearchRequest, SearchResultsCursor>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "SearchCursorOpen"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  SearchRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  SearchResultsCursor.getDefaultInstance()))
              .setSchemaDescriptor(new MonitorServiceMethodDescriptorSupplier("SearchCursorOpen"))
              .build();
        }
      }
    }
    return getSearchCursorOpenMethod;
  }

  /**
   * Cache for the SearchCursorClose descriptor, which takes a cursor and answers Empty.
   */
  private static volatile io.grpc.MethodDescriptor<SearchResultsCursor,
      Empty> getSearchCursorCloseMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SearchCursorClose",
      requestType = SearchResultsCursor.class,
      responseType = Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<SearchResultsCursor,
      Empty> getSearchCursorCloseMethod() {
    io.grpc.MethodDescriptor<SearchResultsCursor, Empty> getSearchCursorCloseMethod;
    if ((getSearchCursorCloseMethod = MonitorServiceGrpc.getSearchCursorCloseMethod) == null) {
      synchronized (MonitorServiceGrpc.class) {
        if ((getSearchCursorCloseMethod = MonitorServiceGrpc.getSearchCursorCloseMethod) == null) {
          MonitorServiceGrpc.getSearchCursorCloseMethod = getSearchCursorCloseMethod =
              io.grpc.MethodDescriptor.<SearchResultsCursor, Empty>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "SearchCursorClose"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  SearchResultsCursor.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Empty.getDefaultInstance()))
              .setSchemaDescriptor(new MonitorServiceMethodDescriptorSupplier("SearchCursorClose"))
              .build();
        }
      }
    }
    return getSearchCursorCloseMethod;
  }

  private static volatile io.grpc.MethodDescriptor<SearchResultsCursor,
      SearchResult> getSearchCursorReadMethod;

  /**
   * Declared SERVER_STREAMING: one SearchResultsCursor request may yield any number of
   * SearchResult messages, including none, before the server ends the call.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "SearchCursorRead",
      requestType = SearchResultsCursor.class,
      responseType = SearchResult.class,
      methodType = io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
  public static io.grpc.MethodDescriptor<SearchResultsCursor,
      SearchResult> getSearchCursorReadMethod() {
    io.grpc.MethodDescriptor<SearchResultsCursor, SearchResult> getSearchCursorReadMethod;
    if ((getSearchCursorReadMethod = MonitorServiceGrpc.getSearchCursorReadMethod) == null) {
      synchronized (MonitorServiceGrpc.class) {
        if ((getSearchCursorReadMethod = MonitorServiceGrpc.getSearchCursorReadMethod) == null) {
          // The type set here must match both the annotation above and the server adapter that
          // bindService uses for this call, asyncServerStreamingCall.
          MonitorServiceGrpc.getSearchCursorReadMethod = getSearchCursorReadMethod =
              io.grpc.MethodDescriptor.<SearchResultsCursor, SearchResult>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "SearchCursorRead"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  SearchResultsCursor.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  SearchResult.getDefaultInstance()))
              .setSchemaDescriptor(new MonitorServiceMethodDescriptorSupplier("SearchCursorRead"))
              .build();
        }
      }
    }
    return getSearchCursorReadMethod;
  }

  /**
   * Cache for the InsertData descriptor. InsertData is the only CLIENT_STREAMING call: the client
   * sends a sequence of MonitorEvent messages and the server replies with a single Empty.
   */
  private static volatile io.grpc.MethodDescriptor<MonitorEvent,
      Empty> getInsertDataMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "InsertData",
      requestType = MonitorEvent.class,
      responseType = Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.CLIENT_STREAMING)
  public static io.grpc.MethodDescriptor<MonitorEvent,
      Empty> getInsertDataMethod() {
    io.grpc.MethodDescriptor<MonitorEvent, Empty> getInsertDataMethod;
    if ((getInsertDataMethod = MonitorServiceGrpc.getInsertDataMethod) == null) {
      synchronized (MonitorServiceGrpc.class) {
        if ((getInsertDataMethod = MonitorServiceGrpc.getInsertDataMethod) == null) {
          // CLIENT_STREAMING here must agree with the asyncClientStreamingCall adapter in
          // bindService and with the streaming invoke overload in MethodHandlers.
          MonitorServiceGrpc.getInsertDataMethod = getInsertDataMethod =
              io.grpc.MethodDescriptor.<MonitorEvent, Empty>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.CLIENT_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "InsertData"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  MonitorEvent.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Empty.getDefaultInstance()))
              .setSchemaDescriptor(new MonitorServiceMethodDescriptorSupplier("InsertData"))
              .build();
        }
      }
    }
    return getInsertDataMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static MonitorServiceStub newStub(io.grpc.Channel channel) {
    // The stub is bound to the given channel with default call options. The AbstractStub
    // with-methods, such as the one that sets a deadline, produce new stub instances through
    // build.
    return new MonitorServiceStub(channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static MonitorServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // The blocking stub has no insertData method, because a client-streaming call is available
    // only through the async stub.
    return new MonitorServiceBlockingStub(channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static MonitorServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // The future stub covers only the five unary calls. searchCursorRead is available through the
    // async or blocking stub, and insertData only through the async stub.
    return new MonitorServiceFutureStub(channel);
  }

  /**
   * <pre>
   * Search service
   * </pre>
   */
  public static abstract class MonitorServiceImplBase implements io.grpc.BindableService {

    /**
     * <pre>
     * Return a snapshot of the data as returned by a search request
     * </pre>
     */
    public void search(SearchRequest request,
        io.grpc.stub.StreamObserver<SearchResults> responseObserver) {
      // Until a subclass overrides it, each handler answers with an UNIMPLEMENTED status through
      // responseObserver, so a server can override just the calls it supports.
      asyncUnimplementedUnaryCall(getSearchMethod(), responseObserver);
    }

    /**
     * <pre>
     * Return the monitor metadata
     * </pre>
     */
    public void metadata(Empty request,
        io.grpc.stub.StreamObserver<SearchResults> responseObserver) {
      // An override of a unary handler should call onNext once and then onCompleted, or call
      // onError to report a failure.
      asyncUnimplementedUnaryCall(getMetadataMethod(), responseObserver);
    }

    /**
     * <pre>
     * Return server details
     * </pre>
     */
    public void serverInfo(Empty request,
        io.grpc.stub.StreamObserver<ServerDetails> responseObserver) {
      asyncUnimplementedUnaryCall(getServerInfoMethod(), responseObserver);
    }

    /**
     * <pre>
     * Start a streaming search cursor. Return a cursor key to be used below
     * </pre>
     */
    public void searchCursorOpen(SearchRequest request,
        io.grpc.stub.StreamObserver<SearchResultsCursor> responseObserver) {
      // An override should reply with exactly one SearchResultsCursor; the client then hands that
      // cursor to the read and close calls.
      asyncUnimplementedUnaryCall(getSearchCursorOpenMethod(), responseObserver);
    }

    /**
     * <pre>
     * Close streaming search cursor. 
     * </pre>
     */
    public void searchCursorClose(SearchResultsCursor request,
        io.grpc.stub.StreamObserver<Empty> responseObserver) {
      // An override answers with a single Empty and completes, or fails the call with onError.
      asyncUnimplementedUnaryCall(getSearchCursorCloseMethod(), responseObserver);
    }

    /**
     * <pre>
     * Read streaming search cursor
     * </pre>
     */
    public void searchCursorRead(SearchResultsCursor request,
        io.grpc.stub.StreamObserver<SearchResult> responseObserver) {
      // For this server-streaming call an override may call onNext any number of times and must
      // finish with onCompleted or onError; the default still reports UNIMPLEMENTED.
      asyncUnimplementedUnaryCall(getSearchCursorReadMethod(), responseObserver);
    }

    /**
     * <pre>
     * Insert data into a monitor 
     * </pre>
     */
    public io.grpc.stub.StreamObserver<MonitorEvent> insertData(
        io.grpc.stub.StreamObserver<Empty> responseObserver) {
      // Unlike the other handlers, this one returns the observer that receives the client's
      // MonitorEvent messages. An override returns its own observer and sends the single Empty
      // reply through responseObserver.
      return asyncUnimplementedStreamingCall(getInsertDataMethod(), responseObserver);
    }

    /**
     * Final, so subclasses cannot change the wiring. Each descriptor is paired with a
     * MethodHandlers that carries this instance and the matching METHODID, and the adapter used
     * (asyncUnaryCall, asyncServerStreamingCall or asyncClientStreamingCall) must fit that
     * descriptor's call type.
     */
    @Override public final io.grpc.ServerServiceDefinition bindService() {
      // Starting from getServiceDescriptor means that binding also triggers the lazy construction
      // of the service descriptor if it has not run yet.
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getSearchMethod(),
            asyncUnaryCall(
              new MethodHandlers<
                SearchRequest,
                SearchResults>(
                  this, METHODID_SEARCH)))
          .addMethod(
            getMetadataMethod(),
            asyncUnaryCall(
              new MethodHandlers<
                Empty,
                SearchResults>(
                  this, METHODID_METADATA)))
          .addMethod(
            getServerInfoMethod(),
            asyncUnaryCall(
              new MethodHandlers<
                Empty,
                ServerDetails>(
                  this, METHODID_SERVER_INFO)))
          .addMethod(
            getSearchCursorOpenMethod(),
            asyncUnaryCall(
              new MethodHandlers<
                SearchRequest,
                SearchResultsCursor>(
                  this, METHODID_SEARCH_CURSOR_OPEN)))
          .addMethod(
            getSearchCursorCloseMethod(),
            asyncUnaryCall(
              new MethodHandlers<
                SearchResultsCursor,
                Empty>(
                  this, METHODID_SEARCH_CURSOR_CLOSE)))
          .addMethod(
            getSearchCursorReadMethod(),
            asyncServerStreamingCall(
              new MethodHandlers<
                SearchResultsCursor,
                SearchResult>(
                  this, METHODID_SEARCH_CURSOR_READ)))
          .addMethod(
            getInsertDataMethod(),
            asyncClientStreamingCall(
              new MethodHandlers<
                MonitorEvent,
                Empty>(
                  this, METHODID_INSERT_DATA)))
          .build();
    }
  }

  /**
   * <pre>
   * Search service
   * </pre>
   */
  public static final class MonitorServiceStub extends io.grpc.stub.AbstractStub<MonitorServiceStub> {
    /**
     * The constructors are private, so instances come only from newStub or from build below.
     */
    private MonitorServiceStub(io.grpc.Channel channel) {
      super(channel);
    }

    private MonitorServiceStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls build when a caller derives a stub with changed call options, for example
     * a deadline, so the derived stub keeps this concrete type.
     */
    @Override
    protected MonitorServiceStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new MonitorServiceStub(channel, callOptions);
    }

    /**
     * <pre>
     * Return a snapshot of the data as returned by a search request
     * </pre>
     */
    public void search(SearchRequest request,
        io.grpc.stub.StreamObserver<SearchResults> responseObserver) {
      // Every call opens a new ClientCall on the channel with this stub's current call options.
      // The reply or the error is delivered later on responseObserver rather than returned.
      asyncUnaryCall(
          getChannel().newCall(getSearchMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * Return the monitor metadata
     * </pre>
     */
    public void metadata(Empty request,
        io.grpc.stub.StreamObserver<SearchResults> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(getMetadataMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * Return server details
     * </pre>
     */
    public void serverInfo(Empty request,
        io.grpc.stub.StreamObserver<ServerDetails> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(getServerInfoMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * Start a streaming search cursor. Return a cursor key to be used below
     * </pre>
     */
    public void searchCursorOpen(SearchRequest request,
        io.grpc.stub.StreamObserver<SearchResultsCursor> responseObserver) {
      // The cursor arrives through responseObserver.onNext; a caller that needs it for the read
      // must wait for that callback before calling searchCursorRead.
      asyncUnaryCall(
          getChannel().newCall(getSearchCursorOpenMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * Close streaming search cursor. 
     * </pre>
     */
    public void searchCursorClose(SearchResultsCursor request,
        io.grpc.stub.StreamObserver<Empty> responseObserver) {
      asyncUnaryCall(
          getChannel().newCall(getSearchCursorCloseMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * Read streaming search cursor
     * </pre>
     */
    public void searchCursorRead(SearchResultsCursor request,
        io.grpc.stub.StreamObserver<SearchResult> responseObserver) {
      // The server's SearchResult messages arrive one at a time through responseObserver.onNext,
      // followed by onCompleted or onError.
      asyncServerStreamingCall(
          getChannel().newCall(getSearchCursorReadMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * Insert data into a monitor 
     * </pre>
     */
    public io.grpc.stub.StreamObserver<MonitorEvent> insertData(
        io.grpc.stub.StreamObserver<Empty> responseObserver) {
      // Returns the observer for outgoing MonitorEvent messages. The caller sends events with
      // onNext and must finish with onCompleted, or call onError to cancel; after that, the single
      // Empty reply or the failure reaches responseObserver.
      return asyncClientStreamingCall(
          getChannel().newCall(getInsertDataMethod(), getCallOptions()), responseObserver);
    }
  }

  /**
   * <pre>
   * Search service
   * </pre>
   */
  public static final class MonitorServiceBlockingStub extends io.grpc.stub.AbstractStub<MonitorServiceBlockingStub> {
    private MonitorServiceBlockingStub(io.grpc.Channel channel) {
      super(channel);
    }

    private MonitorServiceBlockingStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Same role as build in the async stub: stubs derived with new call options stay blocking.
     */
    @Override
    protected MonitorServiceBlockingStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new MonitorServiceBlockingStub(channel, callOptions);
    }

    /**
     * <pre>
     * Return a snapshot of the data as returned by a search request
     * </pre>
     */
    public SearchResults search(SearchRequest request) {
      // Blocks the calling thread until the reply arrives; a failed call surfaces as a
      // StatusRuntimeException instead of a return value.
      return blockingUnaryCall(
          getChannel(), getSearchMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * Return the monitor metadata
     * </pre>
     */
    public SearchResults metadata(Empty request) {
      return blockingUnaryCall(
          getChannel(), getMetadataMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * Return server details
     * </pre>
     */
    public ServerDetails serverInfo(Empty request) {
      return blockingUnaryCall(
          getChannel(), getServerInfoMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * Start a streaming search cursor. Return a cursor key to be used below
     * </pre>
     */
    public SearchResultsCursor searchCursorOpen(SearchRequest request) {
      // Blocks until the server returns the cursor, which can then be passed straight to
      // searchCursorRead and later to searchCursorClose.
      return blockingUnaryCall(
          getChannel(), getSearchCursorOpenMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * Close streaming search cursor. 
     * </pre>
     */
    public Empty searchCursorClose(SearchResultsCursor request) {
      return blockingUnaryCall(
          getChannel(), getSearchCursorCloseMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * Read streaming search cursor
     * </pre>
     */
    public java.util.Iterator<SearchResult> searchCursorRead(
        SearchResultsCursor request) {
      // The returned iterator blocks in hasNext or next until the next SearchResult arrives or the
      // stream ends. An error from the server is thrown from the iterator as a
      // StatusRuntimeException.
      return blockingServerStreamingCall(
          getChannel(), getSearchCursorReadMethod(), getCallOptions(), request);
    }
  }

  /**
   * <pre>
   * Search service
   * </pre>
   */
  public static final class MonitorServiceFutureStub extends io.grpc.stub.AbstractStub<MonitorServiceFutureStub> {
    private MonitorServiceFutureStub(io.grpc.Channel channel) {
      super(channel);
    }

    private MonitorServiceFutureStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Keeps stubs derived with new call options in the future style.
     */
    @Override
    protected MonitorServiceFutureStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new MonitorServiceFutureStub(channel, callOptions);
    }

    /**
     * <pre>
     * Return a snapshot of the data as returned by a search request
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<SearchResults> search(
        SearchRequest request) {
      // Returns at once; the ListenableFuture completes with the reply or fails with the call's
      // status exception, and cancelling the future cancels the call.
      return futureUnaryCall(
          getChannel().newCall(getSearchMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * Return the monitor metadata
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<SearchResults> metadata(
        Empty request) {
      return futureUnaryCall(
          getChannel().newCall(getMetadataMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * Return server details
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<ServerDetails> serverInfo(
        Empty request) {
      return futureUnaryCall(
          getChannel().newCall(getServerInfoMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * Start a streaming search cursor. Return a cursor key to be used below
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<SearchResultsCursor> searchCursorOpen(
        SearchRequest request) {
      // The cursor is available only once the future completes, so a read must be chained after it
      // rather than started alongside it.
      return futureUnaryCall(
          getChannel().newCall(getSearchCursorOpenMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * Close streaming search cursor. 
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<Empty> searchCursorClose(
        SearchResultsCursor request) {
      return futureUnaryCall(
          getChannel().newCall(getSearchCursorCloseMethod(), getCallOptions()), request);
    }
  }

  /**
   * Each id selects a case in the MethodHandlers switches and must be unique and equal to the
   * value passed for that descriptor in bindService. METHODID_INSERT_DATA is served by the
   * streaming invoke overload, not the unary one.
   */
  private static final int METHODID_SEARCH = 0;
  private static final int METHODID_METADATA = 1;
  private static final int METHODID_SERVER_INFO = 2;
  private static final int METHODID_SEARCH_CURSOR_OPEN = 3;
  private static final int METHODID_SEARCH_CURSOR_CLOSE = 4;
  private static final int METHODID_SEARCH_CURSOR_READ = 5;
  private static final int METHODID_INSERT_DATA = 6;

  /**
   * A single handler class implements all four server call shapes, so bindService can hand it to
   * any adapter; the adapter decides which invoke overload runs.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The service instance that bindService was called on; every dispatched call goes to its
     * overridable methods.
     */
    private final MonitorServiceImplBase serviceImpl;
    private final int methodId;

    MethodHandlers(MonitorServiceImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * Runs for unary and server-streaming calls. The unchecked casts hold only because bindService
     * pairs each id with a descriptor whose request and response types match the target method.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        case METHODID_SEARCH:
          serviceImpl.search((SearchRequest) request,
              (io.grpc.stub.StreamObserver<SearchResults>) responseObserver);
          break;
        case METHODID_METADATA:
          serviceImpl.metadata((Empty) request,
              (io.grpc.stub.StreamObserver<SearchResults>) responseObserver);
          break;
        case METHODID_SERVER_INFO:
          serviceImpl.serverInfo((Empty) request,
              (io.grpc.stub.StreamObserver<ServerDetails>) responseObserver);
          break;
        case METHODID_SEARCH_CURSOR_OPEN:
          serviceImpl.searchCursorOpen((SearchRequest) request,
              (io.grpc.stub.StreamObserver<SearchResultsCursor>) responseObserver);
          break;
        case METHODID_SEARCH_CURSOR_CLOSE:
          serviceImpl.searchCursorClose((SearchResultsCursor) request,
              (io.grpc.stub.StreamObserver<Empty>) responseObserver);
          break;
        case METHODID_SEARCH_CURSOR_READ:
          serviceImpl.searchCursorRead((SearchResultsCursor) request,
              (io.grpc.stub.StreamObserver<SearchResult>) responseObserver);
          break;
        // Any id without a case here, including METHODID_INSERT_DATA, throws AssertionError;
        // reaching it means an id was paired with the wrong adapter in bindService.
        default:
          throw new AssertionError();
      }
    }

    /**
     * Runs for the client-streaming call; the observer returned by insertData receives the
     * incoming MonitorEvent messages.
     */
    @Override
    @SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        case METHODID_INSERT_DATA:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.insertData(
              (io.grpc.stub.StreamObserver<Empty>) responseObserver);
        // Any other id reaching this overload means bindService paired it with the
        // client-streaming adapter, so it throws.
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Supplies the protobuf file and service descriptors that the setSchemaDescriptor calls attach
   * to the gRPC descriptors; both lookups start from MonitorAPIProto's file descriptor.
   */
  private static abstract class MonitorServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    MonitorServiceBaseDescriptorSupplier() {}

    @Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return MonitorAPIProto.getDescriptor();
    }

    @Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // Looks the service up by the short name "MonitorService" declared in the proto file, not by
      // the package-qualified SERVICE_NAME.
      return getFileDescriptor().findServiceByName("MonitorService");
    }
  }

  /**
   * Attached to the whole service descriptor; it adds nothing to the base lookups.
   */
  private static final class MonitorServiceFileDescriptorSupplier
      extends MonitorServiceBaseDescriptorSupplier {
    MonitorServiceFileDescriptorSupplier() {}
  }

  /**
   * Attached to each method descriptor; it holds the short method name, such as "Search", used to
   * find the protobuf method when it is requested.
   */
  private static final class MonitorServiceMethodDescriptorSupplier
      extends MonitorServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    private final String methodName;

    MonitorServiceMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    @Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // Resolves the method on every call instead of caching it. The name must equal one of the
      // seven RPC names passed in the descriptor getters above.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Cached with the same double-checked, volatile publication as the method descriptors.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Builds the service descriptor once, with all seven method descriptors. It calls the method
   * getters while holding the class lock, which they also take; this works because Java monitors
   * are reentrant.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (MonitorServiceGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          // The set of methods added here must equal the set bound in bindService; otherwise
          // ServerServiceDefinition's build rejects the definition during its consistency check.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new MonitorServiceFileDescriptorSupplier())
              .addMethod(getSearchMethod())
              .addMethod(getMetadataMethod())
              .addMethod(getServerInfoMethod())
              .addMethod(getSearchCursorOpenMethod())
              .addMethod(getSearchCursorCloseMethod())
              .addMethod(getSearchCursorReadMethod())
              .addMethod(getInsertDataMethod())
              .build();
        }
      }
    }
    // Returns the local copy so the volatile field is read only once on the fast path.
    return result;
  }
}
