/*
 * Stand-in for the android-xmlrpc client library (org.xmlrpc.android.XMLRPCClient), which no
 * package registry serves. It has only the two members that the app calls and hands each call on
 * to Apache XML-RPC's client (org.apache.xmlrpc:xmlrpc-client). Structs come back as HashMap,
 * arrays as Object[].
 */
package org.xmlrpc.android;

import java.net.MalformedURLException;
import java.net.URI;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class XMLRPCClient
{
	private final XmlRpcClient client=new XmlRpcClient();

	public XMLRPCClient(URI uri)
	{
		XmlRpcClientConfigImpl config=new XmlRpcClientConfigImpl();
		try
		{
			config.setServerURL(uri.toURL());
		}
		catch(MalformedURLException e)
		{
			throw new IllegalArgumentException(e);
		}
		// Floats and nulls are sent, which plain XML-RPC lacks
		config.setEnabledForExtensions(true);
		client.setConfig(config);
	}

	public Object callEx(String method, Object[] params) throws XmlRpcException
	{
		return client.execute(method, params);
	}
}
