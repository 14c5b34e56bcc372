/*
 * Adapts Jetty's ClientUpgradeRequest to the WmClientUpgradeRequest interface. Header,
 * sub-protocol and extension calls are forwarded to the wrapped request. The same instance is
 * exposed through the wrapper interface so the client factory can hand it to Jetty when
 * connecting. Cookies are the only case with logic: a raw cookie header is parsed and merged into
 * the cookies the request already holds.
 */
package com.zallador.is.websocket.client.impl;

import com.zallador.is.websocket.client.WmClientUpgradeRequest;
import com.zallador.is.websocket.client.WmClientUpgradeRequestWrapper;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.websocket.client.ClientUpgradeRequest;

public class WmClientUpgradeRequestImpl implements WmClientUpgradeRequest, WmClientUpgradeRequestWrapper
{
    /**
     * Held by reference, so changes made through this object show up in the request Jetty later
     * sends.
     */
    private ClientUpgradeRequest clientUpgradeRequest;

    public WmClientUpgradeRequestImpl(ClientUpgradeRequest clientUpgradeRequest)
    {
        this.clientUpgradeRequest = clientUpgradeRequest;
    }

    @Override
    public void setHeader(String name, String value)
    {
        this.clientUpgradeRequest.setHeader(name, value);
    }

    @Override
    public void setHeader(String name, List<String> values)
    {
        this.clientUpgradeRequest.setHeader(name, values);
    }

    @Override
    public void setSubProtocol(List<String> subProtocols)
    {
        this.clientUpgradeRequest.setSubProtocols(subProtocols);
    }

    @Override
    public ClientUpgradeRequest getClientUpgradeRequest()
    {
        return this.clientUpgradeRequest;
    }

    @Override
    public void addExtensions(String extension)
    {
        this.clientUpgradeRequest.addExtensions(extension);
    }

    @Override
    public void addCookies(String header)
    {
       // HttpCookie.parse throws IllegalArgumentException for a header it cannot parse, before the
       // request's cookies are touched.
       List<HttpCookie> parsed = HttpCookie.parse(header);
       // setCookies replaces any list set before, so the cookies already on the request are
       // copied first and the cookies parsed from this header are added to them.
       List<HttpCookie> cookies = new ArrayList<HttpCookie>();
       List<HttpCookie> existing = this.clientUpgradeRequest.getCookies();
       if (existing != null)
       {
           cookies.addAll(existing);
       }
       cookies.addAll(parsed);
       this.clientUpgradeRequest.setCookies(cookies);
    }
}
