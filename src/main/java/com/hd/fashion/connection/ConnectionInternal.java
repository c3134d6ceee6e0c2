package com.hd.fashion.connection;

import com.hd.fashion.http.Address;
import com.hd.fashion.http.Call;
import com.hd.fashion.http.ConnectionPool;
import com.hd.fashion.http.ConnectionSpec;
import com.hd.fashion.http.Headers;
import com.hd.fashion.http.Request;
import com.hd.fashion.http.Response;
import com.hd.fashion.transport.RealConnection;
import com.hd.fashion.transport.RouteDatabase;
import com.hd.fashion.transport.StreamAllocation;

import java.io.IOException;
import java.net.Socket;

import javax.annotation.Nullable;
import javax.net.ssl.SSLSocket;

/**
 * Shared entry point for internal operations on the connection and header types.
 */
public abstract class ConnectionInternal {
    /**
     * Holds the single implementation; callers read this field directly, so it has to be assigned
     * before any method here is used.
     */
    public static ConnectionInternal instance;

    public abstract RouteDatabase getRouteDatabase(ConnectionPool connectionPool);

    public abstract void addHeaderLine(Headers.HeadersBuilder builder, String line);

    public abstract void addHeader(Headers.HeadersBuilder builder, String fieldName, String value);

    public abstract void applyConnectionSpec(ConnectionSpec tlsConfiguration, SSLSocket sslSocket, boolean isFallback);

    public abstract int responseCode(Response.ResponseBuilder responseBuilder);

    /**
     * The StreamAllocation is passed with the address so the pool lookup works on that
     * allocation's behalf.
     */
    public abstract Socket findSocket(ConnectionPool connectionPool, Address address,
                                      StreamAllocation streamAllocation);

    public abstract RealConnection getConnection(
            ConnectionPool connectionPool, Address address, StreamAllocation streamAllocation,
            Request request);

    public abstract boolean addressesEqual(Address first, Address second);

    public abstract void putConnection(ConnectionPool connectionPool, RealConnection connection);

    public abstract boolean onConnectionIdle(ConnectionPool pool, RealConnection connection);

    /**
     * Both the argument and the result may be null.
     */
    @Nullable
    public abstract IOException wrapException(Call call, @Nullable IOException e);
}
