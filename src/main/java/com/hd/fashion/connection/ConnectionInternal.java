/*
 * Declares, as abstract methods, operations on OkHttp's connection pool, header builders, TLS
 * socket setup, response builder and call exceptions, for a subclass to supply. Callers use
 * whichever subclass is stored in the static instance field. The class holds no other state and
 * does no work itself.
 */
package com.hd.fashion.connection;

import okhttp3.Address;
import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.connection.RouteDatabase;
import okhttp3.internal.connection.StreamAllocation;

import java.io.IOException;
import java.net.Socket;

import javax.annotation.Nullable;
import javax.net.ssl.SSLSocket;

/**
 * Shared entry point for internal operations on the connection and header types.
 */
public abstract class ConnectionInternal {
    /**
     * This field is public, static and mutable, and it stays null until some code assigns a
     * subclass, so any call through it fails before then.
     */
    public static ConnectionInternal instance;

    public abstract RouteDatabase getRouteDatabase(ConnectionPool connectionPool);

    public abstract void addHeaderLine(Headers.Builder builder, String line);

    public abstract void addHeader(Headers.Builder builder, String fieldName, String value);

    public abstract void applyConnectionSpec(ConnectionSpec tlsConfiguration, SSLSocket sslSocket, boolean isFallback);

    public abstract int responseCode(Response.Builder responseBuilder);

    public abstract Socket findSocket(ConnectionPool connectionPool, Address address,
                                      StreamAllocation streamAllocation);

    public abstract RealConnection getConnection(
            ConnectionPool connectionPool, Address address, StreamAllocation streamAllocation,
            Request request);

    public abstract boolean addressesEqual(Address first, Address second);

    public abstract void putConnection(ConnectionPool connectionPool, RealConnection connection);

    public abstract boolean onConnectionIdle(ConnectionPool pool, RealConnection connection);

    /**
     * Both the returned exception and the argument may be null.
     */
    @Nullable
    public abstract IOException wrapException(Call call, @Nullable IOException e);
}
